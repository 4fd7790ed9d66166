// Stands in for the calendar day cell bundled with the app's zxing classes
// (com.zxing.view.DateWidgetDayCell): keeps and shows one date. A day is active (can be picked)
// from CalendarActivity's today on, for PRE_DAY_COUNT days.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.belbetra.cm.ui.search.mode.CalendarActivity;

import java.util.Calendar;

public class DateWidgetDayCell extends View {
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	public int iDateYear;
	public int iDateMonth;
	public int iDateDay;
	public boolean bIsActiveDay;

	private final Calendar mDate = Calendar.getInstance();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mToday;
	private OnItemClick mItemClick;

	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(height / 3f);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClick != null) {
					mItemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		mItemClick = itemClick;
	}

	/** month is 0-based, as in Calendar. */
	public void setData(int year, int month, int day, boolean today, boolean holiday) {
		iDateYear = year;
		iDateMonth = month;
		iDateDay = day;
		mToday = today;
		mDate.clear();
		mDate.set(year, month, day);
		Calendar todayDate = Calendar.getInstance();
		todayDate.clear();
		todayDate.set(CalendarActivity.calToday.get(Calendar.YEAR), CalendarActivity.calToday.get(Calendar.MONTH),
				CalendarActivity.calToday.get(Calendar.DAY_OF_MONTH));
		long days = Math.round((mDate.getTimeInMillis() - todayDate.getTimeInMillis()) / (double) DAY_MS);
		bIsActiveDay = days >= 0 && days < CalendarActivity.PRE_DAY_COUNT;
	}

	public Calendar getDate() {
		return mDate;
	}

	/** Two digits, as in "05". */
	public static String formatDate(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSelected()) {
			canvas.drawColor(CalendarActivity.special_Reminder);
			mPaint.setColor(CalendarActivity.Calendar_DayBgColor);
		} else {
			canvas.drawColor(mToday ? CalendarActivity.isToday_BgColor : CalendarActivity.Calendar_DayBgColor);
			mPaint.setColor(bIsActiveDay ? CalendarActivity.isPresentMonth_FontColor
					: CalendarActivity.unPresentMonth_FontColor);
		}
		float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		canvas.drawText(String.valueOf(iDateDay), getWidth() / 2f, y, mPaint);
	}
}
