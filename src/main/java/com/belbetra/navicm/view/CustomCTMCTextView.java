/*
 * Draws the view's text with its own Paint, sized from the current HF mode's smaller scale factor,
 * splitting at newlines and centring each piece horizontally. The constructor derives a font
 * height that sets both the measured square size and the step to the last line's baseline.
 */
package com.belbetra.navicm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.widget.TextView;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

public class CustomCTMCTextView extends TextView {
    private Paint      paint    = new Paint();
    private String     text;
    int                m_iFontHeight;

    public CustomCTMCTextView(Context context) {
        super(context);

        HFModeWidget hfModeWidget = HFModesManager.getCurrentMode();
        // Scale the base text size to the current display mode
        paint.setTextSize(18.0F * Math.min(hfModeWidget.getXScaleFactor(), hfModeWidget.getYScaleFactor()));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        FontMetrics fontMetrics = paint.getFontMetrics();
        // Top-to-descent height, rounded up; onMeasure uses it for the size and onDraw uses it as
        // the line step.
        m_iFontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Parent specs are ignored: font height 24 always gives a 48 by 48 view.
        setMeasuredDimension(m_iFontHeight * 2, m_iFontHeight * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int measuredWidth = getMeasuredWidth();
        int lineCount = 0;
        /**
         * 2.Paint.FontMetrics
         * 作用：获得画出全部字符(由多个字符组成的字符串)需要的高和宽，如：把当前画笔的字体大小设置为20f，那么字符串"helloworld"高和宽我可以通过FontSetrics获得
         */
		int iStartPosX = 0;
		int lineBefore = 0;
		// Ascent is negative, so this is the full ascent-plus-descent distance, placing the first
		// baseline below the top edge.
		float y = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        text = this.getText().toString();
        if (text != null) {
            char[] charArray = text.toCharArray();
            final int line = charArray.length;
            for (int i = 0; i < charArray.length; i++) {

                if (charArray[i] == '\n') {
                    lineCount++;
                    // 通过画笔测量到绘制某字符串需要的总长度，如：helloworld0需要的总长度，即知道它能测量出这个字符串需要多长，最后返回一个长度值
                    float textWidth = paint.measureText(charArray, iStartPosX, i - lineBefore);
                    canvas.drawText(charArray, iStartPosX, i - lineBefore, (measuredWidth - textWidth) / 2, y, paint);
					iStartPosX = i + 1;
					// Leaves lineBefore at i + 1, matching the new start index.
					lineBefore += (i - lineBefore + 1);
                }

                // On the last char the rest is drawn one font height lower, e.g. "CD" (count 5 -
                // 3); a trailing newline leaves a count of zero.
                if (i == line - 1) {
                    y = y + m_iFontHeight;
                    float textWidth = paint.measureText(charArray, iStartPosX, line - lineBefore);
                    // 按照剩下的字符串长度来居中绘制字符串
					canvas.drawText(charArray, iStartPosX, line - lineBefore, (measuredWidth - textWidth) / 2, y, paint);
                }
            }
        }
    }
}
