/*
 * Draws a route as a horizontal strip on a Canvas: a start label and icon, then a fixed-length
 * green bar for each leg with the next item's name and its distance beneath it, optional icons and
 * labels for middle items, and finally an end label and icon. SetInfo must be called first. It
 * stores the item list, converts the dp-based size fields to pixels once through init, estimates
 * the start and end label widths, records the display size, and asks for a new measure and draw.
 * onMeasure adds up the same spans that onDraw steps through with its running x position, so the
 * width grows with the item count while the height stays the display height. The two text helpers
 * wrap long labels to two lines or draw them at a smaller size.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;

import java.util.List;

/**
 * 类描述：代查刷新订单状态View
 *
 */
public class OrderStateView extends View {

    /** View的左边间距*/
    private float          mLeft        = 27;
    /** View顶端间距*/
    private float          mTop         = 83;

    /** 起终点、方案名称左右间距*/
    private float          mdivider     = 5;
    /** 线的高度*/
    private float          mVeticalLineHeight    = 15;
    /** 线的宽度*/
    private float          mVeticalLineWidth     = 1;
    /** 线的长度*/
    private float          mHorLineWidth = 90;
    /** 线的高度*/
    private float          mHorLineHeight = 4;
    /**
     * 圆点的大小
     */
    private float mCircleSize = 24;

    /**
     * mPaintTextLeft is only handed to drawBitmap for the icons. mPaintTextCenter draws every
     * label and road name at textSize with centred alignment, so each x passed to the text helpers
     * is a centre, not a left edge.
     */
    private Paint          mPaintTextLeft;
    private Paint          mPaintTextCenter;
    /**
     * Paints the thin tick rectangles. Its font metrics share textSize, and they also set the
     * baseline offset for road names.
     */
    private Paint          mVerticalLineFill;
    /**
     * 绿色横线
     */
    private Paint          mHorLineGreen;

    /**
     * Passed to CldModeUtils.getStringWidth whenever the text helpers measure a label.
     */
    private Context        mContext;
    /**
     * 屏幕宽度
     */
    private int            screenWidth;
    /**
     * 屏幕高度
     */
    private int            screenHeight;
    /**
     * 文字大小
     */
    private int            textSize     = 18;

    /**
     * Item 0 supplies the start label through getStartedInfo, and the last item supplies the end
     * label through getItemContent. Each item after the first gives the name printed under the bar
     * that leads to it. The list is null until SetInfo is called.
     */
    private List<CldHmiRDBean> mRoadList = null;
    /**
     * 是否已初始化
     */
    private boolean        isInitData   = false;

    /**
     * 起点名称长度
     */
    private float          mStartInfoWidth;
    /**
     * 终点名称长度
     */
    private float          mEndInfoWidth;

    /**
     * Only a Context constructor is given. Until SetInfo runs the list is null, so onDraw draws
     * nothing and onMeasure reports zero width.
     */
    public OrderStateView(Context context) {
        super(context);
        mContext = context;
    }

    private void initLayout() {
        // The paints take textSize after it has been converted to pixels, because initLayout is
        // only called at the end of the first pass of init.
        mPaintTextLeft = new Paint();
        mPaintTextLeft.setStyle(Paint.Style.FILL);
        mPaintTextLeft.setAntiAlias(true);
        mPaintTextLeft.setColor(Color.parseColor("#8996a2"));
        mPaintTextLeft.setTextSize(textSize);
        mPaintTextLeft.setTextAlign(Paint.Align.LEFT);

        mPaintTextCenter = new Paint();
        mPaintTextCenter.setStyle(Paint.Style.FILL);
        mPaintTextCenter.setAntiAlias(true);
        mPaintTextCenter.setColor(Color.parseColor("#8996a2"));
        mPaintTextCenter.setTextSize(textSize);
        mPaintTextCenter.setTextAlign(Paint.Align.CENTER);

        mVerticalLineFill = new Paint();
        mVerticalLineFill.setStyle(Paint.Style.FILL);
        mVerticalLineFill.setAntiAlias(true);
        mVerticalLineFill.setColor(Color.parseColor("#8996a2"));
        mVerticalLineFill.setTextSize(textSize);
        mVerticalLineFill.setTextAlign(Paint.Align.LEFT);

        mHorLineGreen = new Paint();
        mHorLineGreen.setStyle(Paint.Style.FILL);
        mHorLineGreen.setAntiAlias(true);
        mHorLineGreen.setColor(Color.parseColor("#0bdf7d"));
        mHorLineGreen.setTextSize(textSize);
        mHorLineGreen.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * init runs before the display size is read and before requestLayout, so onMeasure and onDraw
     * see pixel sizes and label widths taken from this list.
     */
    public void SetInfo(Display display, List<CldHmiRDBean> roadList) {
        this.mRoadList = roadList;
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        init();
        this.screenHeight = display.getHeight();
        this.screenWidth = display.getWidth();
        // The width follows the list, so the view is measured again as well as redrawn.
        this.requestLayout();
        this.postInvalidate();
    }

    /**
     * 初始化
     */
    private void init() {
        // dip2px scales the fields in place, so a second pass would scale them again. SetInfo
        // calls init on every call, and this guard keeps the conversion to the first call. The
        // start and end widths are computed on every call, from the list just given.
        if (!isInitData) {
            // Up to here each field holds a dp value, and the converted result replaces it in the
            // same field.
            mLeft = CldModeUtils.dip2px(mLeft);
            mTop = CldModeUtils.dip2px(mTop);
            textSize = CldModeUtils.dip2px(textSize);
            mdivider = CldModeUtils.dip2px(mdivider);
            mVeticalLineWidth = CldModeUtils.dip2px(mVeticalLineWidth);
            mVeticalLineHeight = CldModeUtils.dip2px(mVeticalLineHeight);
            mHorLineHeight = CldModeUtils.dip2px(mHorLineHeight);
            mHorLineWidth = CldModeUtils.dip2px(mHorLineWidth);
            mCircleSize = CldModeUtils.dip2px(mCircleSize);
            isInitData = true;
            initLayout();
        }
        // With fewer than two items, mStartInfoWidth and mEndInfoWidth keep their values (0 on a
        // first call, when the start label is centred on mLeft).
        if (null != mRoadList && mRoadList.size() > 1) {
//            计算起点终点信息的长度
            String startStr = mRoadList.get(0).getStartedInfo();
            // The width is estimated as character count times textSize rather than measured, then
            // capped at one bar length. For example, with textSize 18 and mHorLineWidth 90, a
            // 3-character name gives 54 and a 7-character name gives 126, which is capped to 90.
            float startInfoWidth = startStr.length() * textSize;
            mStartInfoWidth = startInfoWidth > mHorLineWidth ? mHorLineWidth : startInfoWidth;
            String endStr = mRoadList.get(mRoadList.size() - 1).getItemContent();
            float endInfoWidth = endStr.length() * textSize;
            mEndInfoWidth = endInfoWidth > mHorLineWidth ? mHorLineWidth : endInfoWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no list there is nothing to draw. An empty list falls through to a loop that never
        // runs.
        if (null == mRoadList) {
            return;
        }
        // leftRoad is the left edge of the current item. Every branch but the end moves it one
        // span right, by the same amounts onMeasure adds up.
        float leftRoad = mLeft;
        float topRoad = mTop;
        for (int index = 0; index < mRoadList.size(); index++) {
            CldHmiRDBean bean = mRoadList.get(index);
            // The text under an item's bar is the next item's content, so the bar reads as the leg
            // towards that item. The last item has no bar and keeps the empty string.
            String firstCldHmiRDBeanName = "";
            if (mRoadList.size() > index + 1) {
                CldHmiRDBean mCurrentItem = mRoadList.get(index + 1);
                firstCldHmiRDBeanName = mCurrentItem.getItemContent();
            }
            // index 0 is tested first, so a single-item list draws only the start part, with an
            // empty road name under its bar.
            if (index == 0) {
//                起点
//                绘制起点类型 中心X坐标
                float startCenterPointX = leftRoad + mStartInfoWidth / 2;
//                绘制竖线中心X坐标
                float startVerLineCenterX = startCenterPointX - mVeticalLineWidth / 2;
//                绘制竖线中心Y坐标
                float startVerCenterY = topRoad;
//                绘制起点类型以及竖线需要的Y坐标
                float startIconTop = topRoad + mVeticalLineHeight + mdivider;
//                绘制绿色横线需要的X坐标
                float horNameCenterX = startCenterPointX + mCircleSize / 2 + mdivider;
//                绘制绿色横线需要的Y坐标
                float horNameCenterY = startIconTop + mCircleSize / 2 - mHorLineHeight / 2;
//                绘制竖线需要的X坐标
                float veticalLineX = horNameCenterX + mHorLineWidth / 2 - mVeticalLineWidth / 2;
//                绘制竖线需要的Y坐标
                float veticalLineY = horNameCenterY + mHorLineHeight + mdivider;

                //起点中心X坐标  起点中心Y坐标
                drawStartOrDesOrThorName(canvas, bean.getStartedInfo(), leftRoad + mStartInfoWidth / 2, mTop);

//                绘制起点竖线需要
                canvas.drawRect(startVerLineCenterX, startVerCenterY, startVerLineCenterX + mVeticalLineWidth,
                        startVerCenterY + mVeticalLineHeight, mVerticalLineFill);

//                绘制起点类型
                canvas.drawBitmap(drawable2Bitmap(HFModesManager.getDrawable(14260)), startCenterPointX - mCircleSize / 2, startIconTop, mPaintTextLeft);
                // The green bar starts one gap right of the start icon's right edge. It is centred
                // on the icon's vertical middle, because horNameCenterY adds half the icon size
                // and subtracts half the bar height.
                canvas.drawRect(horNameCenterX, horNameCenterY, horNameCenterX + mHorLineWidth,
                        horNameCenterY + mHorLineHeight, mHorLineGreen);
                // A short tick hangs one gap below the bar's midpoint, and the road name begins
                // one gap below the tick's end.
                canvas.drawRect(veticalLineX, veticalLineY, veticalLineX + mVeticalLineWidth, veticalLineY + mVeticalLineHeight, mVerticalLineFill);


//                横线文字需要距离顶部的距离
                float firstCldHmiRDBeanNameStartY = veticalLineY + mVeticalLineHeight + mdivider;
//                绘制文字需要的X坐标
                float roadNameCenterX = horNameCenterX + mHorLineWidth / 2;

                drawFirstRoadName(canvas, firstCldHmiRDBeanName, firstCldHmiRDBeanNameStartY, roadNameCenterX, bean);
                // The next item's left edge is one gap past the end of this bar.
                leftRoad = horNameCenterX + mHorLineWidth + mdivider;

            } else if (index == mRoadList.size() - 1) {
//                终点
//                设置竖线的X坐标
                float startVerLineCenterX = leftRoad + mCircleSize / 2 - mVeticalLineWidth / 2;
//                设置竖线的Y坐标
                float startVerCenterY = topRoad + mVeticalLineHeight + mdivider;
//                终点中心X坐标  起点中心Y坐标
                drawStartOrDesOrThorName(canvas, bean.getItemContent(), leftRoad + mCircleSize / 2, mTop);
//                绘制起点竖线需要
                canvas.drawRect(startVerLineCenterX, topRoad, startVerLineCenterX + mVeticalLineWidth,
                        topRoad + mVeticalLineHeight, mVerticalLineFill);

                // The end icon is drawn with its left edge at leftRoad. Its centre therefore lines
                // up with the end label and tick at leftRoad + mCircleSize / 2, at the same height
                // as the other icons.
                canvas.drawBitmap(drawable2Bitmap(HFModesManager.getDrawable(14280)), leftRoad, startVerCenterY, mPaintTextLeft);

            } else {
//                中间点
//                绘制中间点类型 中心X坐标
                float startCenterPointX = leftRoad + mCircleSize / 2;
//                绘制竖线中心X坐标
                float startVerLineCenterX = startCenterPointX - mVeticalLineWidth / 2;
//                绘制起点类型以及竖线需要的Y坐标
                float startIconTop = topRoad + mVeticalLineHeight + mdivider;
//                绘制绿色横线需要的X坐标
                float horNameCenterX = leftRoad + mCircleSize + mdivider;
//                绘制绿色横线需要的Y坐标
                float horNameCenterY = startIconTop + mCircleSize / 2 - mHorLineHeight / 2;
//                绘制竖线需要的X坐标
                float veticalLineX = horNameCenterX + mHorLineWidth / 2 - mVeticalLineWidth / 2;
//                绘制竖线需要的Y坐标
                float veticalLineY = horNameCenterY + mHorLineHeight + mdivider;
                // Middle icons come from the item's own icon type and use the start icon's
                // vertical layout. Here the bar begins mCircleSize + mdivider to the right of
                // leftRoad.
                canvas.drawBitmap(drawable2Bitmap(HFModesManager.getDrawable(bean.getIconType())), leftRoad, startIconTop, mPaintTextLeft);
                canvas.drawRect(horNameCenterX, horNameCenterY, horNameCenterX + mHorLineWidth,
                        horNameCenterY + mHorLineHeight, mHorLineGreen);
                canvas.drawRect(veticalLineX, veticalLineY, veticalLineX + mVeticalLineWidth, veticalLineY + mVeticalLineHeight, mVerticalLineFill);
//                横线文字需要距离顶部的距离
                float firstCldHmiRDBeanNameStartY = veticalLineY + mVeticalLineHeight + mdivider;
//                绘制文字需要的X坐标
                float roadNameCenterX = horNameCenterX + mHorLineWidth / 2;
                drawFirstRoadName(canvas, firstCldHmiRDBeanName, firstCldHmiRDBeanNameStartY, roadNameCenterX, bean);

                // Only middle items whose icon type equals 14270 also get a label and a tick above
                // their icon, laid out like the start label.
                if (14270 == bean.getIconType()) {
                    drawStartOrDesOrThorName(canvas, bean.getItemContent(), startCenterPointX, mTop);
                    canvas.drawRect(startVerLineCenterX, topRoad, startVerLineCenterX + mVeticalLineWidth,
                            topRoad + mVeticalLineHeight, mVerticalLineFill);
                }
                // Each middle item moves leftRoad by mCircleSize + 2 * mdivider + mHorLineWidth,
                // which matches mCenterInfoLength in onMeasure.
                leftRoad = horNameCenterX + mHorLineWidth + mdivider;
            }
        }
    }

    /**
     * 绘制起点名称
     * <p>
     * 最长显示到路线满，满一行的情况下，再绘制
     * 绿色线宽长为90dp
     * 当达到一行能显示的文字，再绘制
     *
     * @param canvas
     * @param text
     * @param startX    起点x坐标
     * @param startY    起点y坐标
     */
    private void drawStartOrDesOrThorName(Canvas canvas, String text, float startX, float startY) {
//        1行
        boolean isOnlyLine = checkIsOnlyOnLine(text, textSize);
        if (isOnlyLine) {
            // Labels sit above startY. Subtracting the font's bottom metric puts the lowest
            // descent on startY.
            canvas.drawText(text, startX,
                    startY - mPaintTextCenter.getFontMetrics().bottom
                    , mPaintTextCenter);
            return;
        }
//        大于2行
        boolean isGreatTwoLi = checkIsNeedChangeTextSize(text, textSize);
//      2行
        if (!isGreatTwoLi) {
            startY = startY - mPaintTextCenter.getFontMetrics().bottom;
            // The cast applies before the division, so this is whole characters per line from the
            // truncated bar width: 90 and 18 give 5. The first line takes that many characters and
            // the second line takes all the rest, whatever its length; the second line ends at
            // startY and the first sits textSize above it.
            int subCount = (int) mHorLineWidth / textSize;
            canvas.drawText(text.subSequence(0, subCount).toString(), startX
                    , startY - textSize
                    , mPaintTextCenter);
            canvas.drawText(text.subSequence(subCount, text.length()).toString()
                    , startX
                    , startY
                    , mPaintTextCenter);
        } else {
//            大文字，一行，2行大于
//            应显示的字号
            int endTextSize = getApproPrateSize(text);
            // This paint is local to the call and carries the reduced size from getApproPrateSize,
            // while the shared centred paint keeps textSize.
            Paint lastPaint = new Paint();
            lastPaint.setStyle(Paint.Style.FILL);
            lastPaint.setAntiAlias(true);
            lastPaint.setColor(Color.parseColor("#8996a2"));
            lastPaint.setTextSize(endTextSize);
            lastPaint.setTextAlign(Paint.Align.CENTER);
            //            根据2行高度 第一行的起始点坐标
            float textStartY = startY - lastPaint.getFontMetrics().bottom;
            // Characters per line at the smaller size; for example 90 / 12 = 7.
            int subCount = (int) mHorLineWidth / endTextSize;
            canvas.drawText(text.subSequence(0, subCount).toString(),
                    startX
                    , textStartY - endTextSize
                    , lastPaint);
//             判断文字长度小于等于两行
            if (text.length() > subCount * 2) {
                // Text longer than two lines at this size is cut. The second line keeps characters
                // subCount to subCount * 2 - 2 and then " ...", so with subCount 7 and 20
                // characters it shows characters 7 to 12.
                canvas.drawText(text.subSequence(subCount, subCount * 2 - 1).toString() + " ...", startX
                        , textStartY
                        , lastPaint);
            } else {
                // The rest fits within two lines, so it is shown whole.
                canvas.drawText(text.subSequence(subCount, text.length()).toString(), startX
                        , textStartY
                        , lastPaint);
            }

        }
    }

    /**
     * 绘制第一个项目的道路名称以及公里数
     *
     * @param canvas
     * @param text
     * @param textStartY  文字距离顶端的距离
     * @param startX    道路名称的X坐标
     * @param bean
     */
    private void drawFirstRoadName(Canvas canvas, String text, float textStartY, float startX, CldHmiRDBean bean) {
//        1行
        boolean isOnlyLine = checkIsOnlyOnLine(text, textSize);
        if (isOnlyLine) {
            // Road names hang below textStartY, so the first baseline is one textSize down minus
            // the font's bottom metric. This is the reverse of the label helper, which builds
            // upward.
            textStartY = textStartY + textSize - mVerticalLineFill.getFontMetrics().bottom;
            canvas.drawText(text, startX
                    , textStartY
                    , mPaintTextCenter);
            // The distance always takes the line directly below the name, which here is the second
            // line.
            canvas.drawText(bean.getDistance(), startX
                    , textStartY + textSize
                    , mPaintTextCenter);
            return;
        }
//        大于2行
        boolean isGreatTwoLi = checkIsNeedChangeTextSize(text, textSize);
//      2行
        if (!isGreatTwoLi) {
            // Same first baseline as the one-line case, with the split following the five-per-line
            // style count from drawStartOrDesOrThorName.
            textStartY = textStartY + textSize - mVerticalLineFill.getFontMetrics().bottom;
            int subCount = (int) mHorLineWidth / textSize;
            canvas.drawText(text.subSequence(0, subCount).toString(), startX
                    , textStartY
                    , mPaintTextCenter);
            canvas.drawText(text.subSequence(subCount, text.length()).toString(), startX
                    , textStartY + textSize
                    , mPaintTextCenter);
            // With the name on two lines, the distance moves down to the third line.
            canvas.drawText(bean.getDistance(), startX
                    , textStartY + textSize + textSize
                    , mPaintTextCenter);
        } else {
//            大文字，一行，2行大于
//            第一行
//            应显示的字号
            int endTextSize = getApproPrateSize(text);
            Paint lastPaint = new Paint();
            lastPaint.setStyle(Paint.Style.FILL);
            lastPaint.setAntiAlias(true);
            lastPaint.setColor(Color.parseColor("#8996a2"));
            lastPaint.setTextSize(endTextSize);
            lastPaint.setTextAlign(Paint.Align.CENTER);
//            根据2行高度 第一行的起始点坐标
            textStartY = textStartY + endTextSize - lastPaint.getFontMetrics().bottom;
            // The split matches the shrunk-label case, using the reduced size in place of
            // textSize.
            int subCount = (int) mHorLineWidth / endTextSize;
            canvas.drawText(text.subSequence(0, subCount).toString(), startX
                    , textStartY
                    , lastPaint);

            // The same two-line cut with " ..." applies as for labels. The distance is then drawn
            // on a third line at the reduced size.
            if (text.length() > subCount * 2) {
                canvas.drawText(text.subSequence(subCount, subCount * 2 - 1).toString() + " ...", startX
                        , textStartY + endTextSize
                        , lastPaint);
            } else {
                canvas.drawText(text.subSequence(subCount, text.length()).toString(), startX
                        , textStartY + endTextSize
                        , lastPaint);
            }
//            第三行 公里数
            canvas.drawText(bean.getDistance(), startX
                    , textStartY + endTextSize + endTextSize
                    , lastPaint);
        }
    }

    /**
     * 获取应该显示的字号
     *
     * @param text 显示的文的长度
     * @return 应该显示的字号
     */
    private int getApproPrateSize(String text) {
//        最小字号
        int endTextSize = CldModeUtils.dip2px(12);
//        文字总长度
        int textLength = text.length();
//        最大字号
        int bigTextSize = textSize;
        // Steps down one pixel at a time from textSize, stopping above the 12 dp floor. It keeps
        // the first size whose characters-per-line count lets two lines hold the whole text. With
        // mHorLineWidth 90 and textSize 18, a 12-character text fails at 18, 17 and 16 (5 per
        // line) and passes at 15 (6 per line), so 15 is returned.
        for (int index = bigTextSize; index > endTextSize; index--) {
//            新字号显示的文字信息
            int subCount = (int) mHorLineWidth / index;
//             判断文字长度小于等于两行
            if (subCount * 2 >= textLength) {
                endTextSize = index;
                break;
            }
        }
        // If no size passes, or textSize is not above the floor, the floor itself is returned and
        // the caller truncates the second line.
        return endTextSize;
    }

    /**
     * 检查文字长度是否应该在一行
     *
     * @param text      需要检查的文字
     * @param textSize  文字大小
     * @return
     */
    private boolean checkIsOnlyOnLine(String text, int textSize) {
        // The size is passed explicitly, and both helpers call this with the base textSize rather
        // than a paint's size.
        float textWidth = CldModeUtils.getStringWidth(mContext, text, textSize, 0);
        // A width exactly equal to the bar length still counts as one line.
        if (textWidth > mHorLineWidth) {
            return false;
        }
        return true;
    }

    /**
     * 检查文字长度是否是过长
     *
     * @param text      需要检查的文字
     * @param textSize  文字大小
     * @return
     */
    private boolean checkIsNeedChangeTextSize(String text, int textSize) {
        float textWidth = CldModeUtils.getStringWidth(mContext, text, textSize, 0);
        // This returns true only past twice the bar length. Between one and two bar lengths the
        // caller wraps at the base size instead.
        if (textWidth > mHorLineWidth * 2) {
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until SetInfo gives the items nothing is drawn, so the view takes no width.
        if (null == mRoadList) {
            setMeasuredDimension(0, screenHeight);
            return;
        }
//        终点需要的长度
        float mStartInfoRightLength = mdivider + mCircleSize / 2;
        // The right part runs from the end item's leftRoad: half an icon to its centre, half the
        // estimated end label width, and one gap of margin.
        float endRouteLength = mStartInfoRightLength + mEndInfoWidth / 2;

        // One middle span, the same step onDraw adds to leftRoad for each middle item.
        float mCenterInfoLength = mdivider + mCircleSize + mdivider + mHorLineWidth;
        // The start span differs from a middle span because the start icon is centred on the start
        // label rather than placed at leftRoad. It works out to mStartInfoWidth / 2 + mCircleSize
        // / 2 + 2 * mdivider + mHorLineWidth.
        float mStartInfoLength = mCenterInfoLength + mStartInfoWidth / 2 - mCircleSize / 2;
        // Every item other than the first and the last counts as one middle span.
        float mcenterLength = mCenterInfoLength * (mRoadList.size() - 2);
//        最终长度
        endRouteLength = mLeft + mStartInfoLength + endRouteLength + mcenterLength + mLeft;
        // Example with mLeft 27, mdivider 5, mCircleSize 24, mHorLineWidth 90, start width 90, end
        // width 54 and 4 items: the middle span is 124, the start 157, the end 44 and the middles
        // 248, so the total is 27 + 157 + 44 + 248 + 27 = 503. The height is always the display
        // height stored by SetInfo.
        setMeasuredDimension((int) (endRouteLength), screenHeight);
    }

    /**
     * Renders a drawable into a new square bitmap of mCircleSize pixels each side, scaled to those
     * bounds. Non-opaque drawables get ARGB_8888 so transparency is kept, and opaque ones get
     * RGB_565. onDraw calls this for each icon on every draw.
     */
    public Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                (int) mCircleSize,
                (int) mCircleSize,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
        // already had.
        drawable.setBounds(0, 0, (int) mCircleSize, (int) mCircleSize);
        drawable.draw(canvas);
        return bitmap;
    }
}
