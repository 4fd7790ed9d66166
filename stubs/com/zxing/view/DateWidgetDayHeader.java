// Stands in for the calendar header cell bundled with the app's zxing classes
// (com.zxing.view.DateWidgetDayHeader): shows the short name of one weekday in the colours that
// CalendarActivity sets.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belbetra.cm.ui.search.mode.CalendarActivity;

public class DateWidgetDayHeader extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mWeekDay;

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(height / 2f);
	}

	public void setData(int weekDay) {
		mWeekDay = weekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(CalendarActivity.Calendar_WeekBgColor);
		mPaint.setColor(CalendarActivity.Calendar_WeekFontColor);
		float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		canvas.drawText(DateUtils.getDayOfWeekString(mWeekDay, DateUtils.LENGTH_SHORTEST), getWidth() / 2f, y, mPaint);
	}
}
