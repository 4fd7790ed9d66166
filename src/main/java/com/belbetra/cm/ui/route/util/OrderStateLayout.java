/*
 * Builds a horizontal route strip from a list of route beans: a start column, a marker and a green
 * bar for each later point that is not last, and an end marker, with point names above the markers
 * and road names and distances under the bars. setInfos stores the list and sizes the start
 * column, then drawViews places every piece in a fresh RelativeLayout with absolute left and top
 * margins while a running x cursor moves right. The finished RelativeLayout travels in a Handler
 * message, and the handler swaps it in as this LinearLayout's only child. Sizes are scaled once in
 * the constructors, before any drawing.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;

import java.util.List;

/**
 * 按顺序绘制起点、途经点、终点及各路段信息的布局
 */
public class OrderStateLayout extends LinearLayout{
    private Context mContext;
    
    /** 传入的数据 */
    private List<CldHmiRDBean> mRoadList;
    
    /** 竖线 */
    private Paint mVerticalLineFill;
    /** 居中文字画笔 */
    private Paint mPaintTextCenter;
    
    /**
     * Width of the start column, which centres the start tick, label and marker. init sets it to
     * the first bean's start-info length times textSize, capped at mHorLineWidth; it keeps its old
     * value (0 at first) when the list has fewer than two items.
     */
    private int mStartInfoWidth;
    /**
     * Raw design sizes, replaced by scaled pixel values in initData; mLeft is both the left edge
     * of the strip and the width of the spacer view added after the end label.
     */
    private int mLeft = 54;
    private int mTop = 0;
    /**
     * Gap in pixels after dip2px, placed between a marker, its bar, the tick under the bar and the
     * text.
     */
    private int mdivider = 5;// dp
    
    // 竖线尺寸
    private int mVeticalLineHeight = 30;
    private int	mVeticalLineWidth = 2;
    // 横线尺寸
    private int	mHorLineWidth = 180;
    private int	mHorLineHeight = 8;
    // 图标大小
    private int mCircleSize = 24;
    
    /**
     * Overwritten in initData with the scaled value of 36, so 18 is never used for drawing.
     */
    private int textSize = 18;
    
    private final int 	MSG_ADD_VIEW=100;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * built it; onDetachedFromWindow sets it to null.
     */
    private Handler mHandler;
    
    
    /**
     * initData runs first so every size is in pixels before setInfos can use it.
     */
    public OrderStateLayout(Context context) {
        super(context);
        this.mContext = context;
        initData();
        
        mHandler = newHandler();
    }
    
    public OrderStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        
        initData();
        
        mHandler = newHandler();
    }
    
    /**
     * Consumes one MSG_ADD_VIEW carrying the finished RelativeLayout; any other message is
     * ignored.
     */
    private Handler newHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(msg!=null){
                    switch(msg.what){
                        case MSG_ADD_VIEW:
                            if(msg.obj!=null){
                                // Clears the previous strip so repeated setInfos calls replace the
                                // diagram instead of stacking copies.
                                removeAllViews();
                                
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                addView((View)msg.obj, layoutparams);
                                
                                // postInvalidate requests a redraw of this layout after its only
                                // child has been swapped.
                                postInvalidate();
                            }
                            break;
                    }
                }
            }
        };
    }
    
    /**
     * Converts every design size to pixels once; calling it again would scale values that are
     * already scaled.
     */
    private void initData(){
        mLeft = CldModeUtils.getScaleX(mLeft);
        mTop = CldModeUtils.getScaleY(mTop);
        textSize = CldModeUtils.getScaleTextSize(36);
        mdivider = CldModeUtils.dip2px(mdivider);
        mVeticalLineWidth = CldModeUtils.getScaleX(mVeticalLineWidth);
        mVeticalLineHeight = CldModeUtils.getScaleY(mVeticalLineHeight);
        mHorLineHeight = CldModeUtils.getScaleX(mHorLineHeight);
        mHorLineWidth = CldModeUtils.getScaleX(mHorLineWidth);
        mCircleSize = CldModeUtils.dip2px(mCircleSize);
        
        
        // Used only to measure text bounds for centring; setTextView and setTextFirstLast reset
        // its text size before each measurement.
        mPaintTextCenter = new Paint();
        mPaintTextCenter.setStyle(Paint.Style.FILL);
        mPaintTextCenter.setAntiAlias(true);
        mPaintTextCenter.setColor(Color.parseColor("#8996a2"));
        mPaintTextCenter.setTextSize(textSize);
        mPaintTextCenter.setTextAlign(Paint.Align.CENTER);
        
        // Read only for its font metrics in drawFirstRoadName, so its text size must match
        // textSize.
        mVerticalLineFill = new Paint();
        mVerticalLineFill.setStyle(Paint.Style.FILL);
        mVerticalLineFill.setAntiAlias(true);
        mVerticalLineFill.setColor(Color.parseColor("#8996a2"));
        mVerticalLineFill.setTextSize(textSize);
        mVerticalLineFill.setTextAlign(Paint.Align.LEFT);
    }
    
    /**
     * Keeps the caller's list reference and rebuilds at once; the new views appear only when the
     * handler runs.
     */
    public void setInfos(List<CldHmiRDBean> roadList){
        this.mRoadList = roadList;
        
        init();
    }
    
    private void init(){
        // With textSize 36 and mHorLineWidth 180, a four-character start info gives 144; a
        // six-character one gives 216 and is capped at 180.
        if(mRoadList!=null&&mRoadList.size()>1){
            int itemWidth = mRoadList.get(0).getStartedInfo().length()*textSize;
            mStartInfoWidth = itemWidth>mHorLineWidth?mHorLineWidth:itemWidth;
        }
        
        initLayout();
    }
    
    private void initLayout(){
        drawViews();// 绘制图案
    }
    
    /**
     * Every child gets absolute margins inside one RelativeLayout; drawLeft is the x cursor that
     * each point moves past its marker and bar.
     */
    private void drawViews(){
        RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
        mRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        if(mRoadList!=null ){
            int drawLeft = mLeft;
            int drawTop = mTop;
            int size = mRoadList.size();
            String endName = "";
            for (int index = 0; index < size; index++) {
                CldHmiRDBean bean = mRoadList.get(index);
                // endName is the next item's content, printed under the bar that leads to that
                // item; the last item gets an empty string.
                if(mRoadList.size()>index+1){
                    endName = mRoadList.get(index+1).getItemContent();
                }else{
                    endName = "";
                }
                
                // Index 0 is tested first, so a one-item list draws the start column with its bar
                // and never reaches the end branch.
                if (index == 0){// 起点
                    int verticalLineLeft = drawLeft+(mStartInfoWidth-mVeticalLineWidth)/2;
                    int imageViewLeft = drawLeft+(mStartInfoWidth-mCircleSize)/2;
                    int imageViewTop = drawTop + mVeticalLineHeight+mdivider;
                    
                    // Example: with drawLeft 54, mStartInfoWidth 108, mCircleSize 24 and mdivider
                    // 5, the marker sits at 96 and the bar starts at 54+66+5=125; with
                    // mHorLineWidth 180 the cursor then moves to 180+125+5=310.
                    int horizonLineLeft = drawLeft+(mStartInfoWidth+mCircleSize)/2+mdivider;
                    int horizonLineTop = imageViewTop+(mCircleSize-mHorLineHeight)/2;
                    
                    int vertiLineLeft = horizonLineLeft+(mHorLineWidth-mVeticalLineWidth)/2;
                    int vertiLineTop = horizonLineTop+mHorLineHeight+mdivider;
                    int textViewLeft = horizonLineLeft+mHorLineWidth/2;
                    
                    setVeticalLine(mRelativeLayout, verticalLineLeft, drawTop);// 绘制直线1
                    drawStartOrDesOrThorName(mRelativeLayout, bean.getStartedInfo(),
                            drawLeft +mStartInfoWidth/2, drawTop,false); // 绘制直线1上的文字
                    setImage(mRelativeLayout, 14260, imageViewLeft, imageViewTop);// 绘制起点icon
                    setHorizonLine(mRelativeLayout, horizonLineLeft, horizonLineTop);// 绘制横线
                    setVeticalLine(mRelativeLayout, vertiLineLeft, vertiLineTop);// 绘制竖线
                    drawFirstRoadName(mRelativeLayout, endName, vertiLineTop + mdivider	+ mVeticalLineHeight,textViewLeft,bean);// 绘制竖线下的文字
                    
                    drawLeft = mHorLineWidth+horizonLineLeft+mdivider;
                }else if (index == mRoadList.size()-1){// 终点
                    int verticalLineLeft = drawLeft+mCircleSize/2-mVeticalLineWidth/2;
                    int imageViewLeft = drawLeft;
                    int imageViewTop = drawTop + mVeticalLineHeight+mdivider;
                    
                    setVeticalLine(mRelativeLayout, verticalLineLeft, drawTop);// 绘制直线1
                    drawStartOrDesOrThorName(mRelativeLayout, bean.getItemContent(),
                            drawLeft+mCircleSize/2,drawTop,true);//绘制终点文字
                    setImage(mRelativeLayout, 14280, imageViewLeft, imageViewTop);// 绘制终点icon
                }else{// 中间点
                    int verticalLineLeft = drawLeft+mCircleSize/2-mVeticalLineWidth/2;
                    int imageViewLeft = drawLeft;
                    int imageViewTop = drawTop + mVeticalLineHeight+mdivider;
                    
                    int horizonLineLeft = drawLeft+mCircleSize+mdivider;
                    int horizonLineTop = imageViewTop+(mCircleSize-mHorLineHeight)/2;
                    
                    int vertiLineLeft = horizonLineLeft+(mHorLineWidth-mVeticalLineWidth)/2;
                    int vertiLineTop = horizonLineTop+mHorLineHeight+mdivider;
                    int textViewLeft = horizonLineLeft+mHorLineWidth/2;
                    
                    
                    setImage(mRelativeLayout, bean.getIconType(), imageViewLeft, imageViewTop);// 绘制中间点icon
                    setHorizonLine(mRelativeLayout, horizonLineLeft, horizonLineTop);// 绘制横线
                    setVeticalLine(mRelativeLayout, vertiLineLeft, vertiLineTop);// 绘制竖线
                    drawFirstRoadName(mRelativeLayout, endName, vertiLineTop + mdivider	+ mVeticalLineHeight,textViewLeft,bean);// 绘制竖线下的文字
                    // A name label and an upper tick are added only when the icon type equals
                    // 14270; other middle points show only a marker, a bar and the road text.
                    if(14270 == bean.getIconType()){
                        drawStartOrDesOrThorName(mRelativeLayout, bean.getItemContent(),
                                drawLeft+mCircleSize/2,drawTop,false);//绘制途经点文字
                        setVeticalLine(mRelativeLayout, verticalLineLeft, drawTop);// 绘制直线1
                    }
                    drawLeft = horizonLineLeft+mHorLineWidth+mdivider;
                }
            }
        }
        
        // Views are attached from the handler rather than directly inside setInfos. A handler
        // released on detach is made again here, on the looper of the calling thread.
        if(mHandler==null){
            mHandler = newHandler();
        }
        // A layout still queued is older than this one, so only the newest is attached.
        mHandler.removeMessages(MSG_ADD_VIEW);
        // obtainMessage takes a pooled Message bound to mHandler; obj carries the strip to attach.
        Message message = mHandler.obtainMessage();
        message.what=MSG_ADD_VIEW;
        message.obj = mRelativeLayout;
        mHandler.sendMessage(message);
    }
    
    /**     
     * 描述：绘制竖线下的文字.
     * @param layout
     * @param endName
     * @param drawTop
     * @param textViewLeft
     * @param bean
     */
    private void drawFirstRoadName(RelativeLayout layout,String endName,int drawTop,int textViewLeft,CldHmiRDBean bean){
        // Places the road name under the bar's tick and the distance below it, with each line
        // centred on textViewLeft.
        String endText = "";
        int offset = 10;
        int fisrtTextOffset = 0;
        int endTextOffset = 0;
        // 计算基准点
        int base = (int)(textSize+drawTop-mVerticalLineFill.getFontMetrics().bottom);
        if(checkIsOnlyOnLine(endName)){// 如果可以直接放下
            // setTextView returns the negative name height; adding it to base and then the
            // 10-pixel offset, with the distance's own height added back in setTextView, gives for
            // equal heights of 30 and base 200 a name top of 170 and a distance top of 210.
            fisrtTextOffset = setTextView(layout, endName, textViewLeft,base,false, textSize);
            setTextView(layout, bean.getDistance(), textViewLeft,
                    base+fisrtTextOffset+offset,true, textSize);
        }else{// 如果不能直接放下
            // Names longer than seven characters split after character 7; past 14 characters the
            // second line keeps characters 7 to 12 plus " ...", so a 16-character name shows 7
            // characters, then 6 and the ellipsis.
            String firstStr = endName.subSequence(0, 7).toString();
            String secondStr = endName.subSequence(7, endName.length()).toString();
            if(endName.length()>7*2){
                endText = endName.subSequence(7, 13).toString()+" ...";
            }else{
                endText = endName.subSequence(7, endName.length()).toString();
            }
            fisrtTextOffset += setTextView(layout, firstStr, textViewLeft,base,false, textSize);
            endTextOffset = fisrtTextOffset+setTextView(layout, endText, textViewLeft,
                    base+fisrtTextOffset+offset,true, textSize);
            // The extra 5 pixels keep the distance clear of the second name line.
            setTextView(layout, bean.getDistance(), textViewLeft,
                    base+endTextOffset+offset+5,true, textSize);
        }
    }
    
    /**     
     * 描述：绘制文字.
     * @param layout
     * @param text
     */
    private int setTextView(RelativeLayout layout,String text,int textViewLeft,int textViewTop,boolean isBottom,
            int TextSize){
        // Measures the text with mPaintTextCenter so the left margin can centre it on
        // textViewLeft, since RelativeLayout offers no centre anchor for absolute margins.
        TextView mTextView = new TextView(mContext);
        mTextView.setText(text);
        mTextView.setTextColor(Color.parseColor("#8996a2"));// 设置文本颜色
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
        Rect rect = new Rect();
        mPaintTextCenter.setTextSize(TextSize);// 设置画笔文字的大小
        mPaintTextCenter.getTextBounds(text, 0, text.length(), rect);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = textViewLeft - rect.width() / 2;
        // The return value is the vertical shift that was applied, positive for isBottom and
        // negative otherwise, so callers can stack the next line.
        int textTop = isBottom ? rect.height():-rect.height();
        params.topMargin = textViewTop+ textTop;
        layout.addView(mTextView, params);
        return textTop;
    }
    
    /**
     * Square view of mCircleSize on each side, with the looked-up drawable as its stretched
     * background.
     */
    private void setImage(RelativeLayout layout, int imageId, int left, int top) {
        Drawable drawable = HFModesManager.getDrawable(imageId);
        ImageView backImageView = new ImageView(mContext);
        backImageView.setBackgroundDrawable(drawable);
        backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mCircleSize, mCircleSize);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layout.addView(backImageView, layoutParams);
    }
    
    /**     
     * 描述：绘制竖线.
     * @param layout
     * @param left
     * @param top
     */
    private void setVeticalLine(RelativeLayout layout,int left,int top){
        // A fixed-size gray tick whose top edge is at top; every tick in the strip has the same
        // length.
        View mView = new View(mContext);
        mView.setBackgroundColor(Color.parseColor("#8996a2"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mVeticalLineWidth, mVeticalLineHeight);
        params.leftMargin = left;
        params.topMargin = top;
        layout.addView(mView, params);
    }
    
    /**     
     * 描述：绘制横线.
     * @param layout
     * @param left
     * @param top
     */
    private void setHorizonLine(RelativeLayout layout,int left,int top){
        // Green bar of mHorLineWidth by mHorLineHeight that marks the road between two points.
        View mView = new View(mContext);
        mView.setBackgroundColor(Color.parseColor("#0bdf7d"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mHorLineWidth, mHorLineHeight);
        params.leftMargin = left;
        params.topMargin = top;
        layout.addView(mView, params);
    }
    
    /**     
     * 描述：绘制起点或者终点，途经点名称.
     * @param layout
     * @param style  true 表示终点
     */
    private void drawStartOrDesOrThorName(RelativeLayout layout,String startStr,int drawLeft,int drawTop,boolean style){
        // Labels go above the tick drawn at drawTop, so the reference point is raised by one tick
        // height first.
        String endText = "";
        int offset = 10;
        int fisrtTextOffset = 0;
        int endTextOffset = 0;
        // 计算基准点
        drawTop = drawTop-mVeticalLineHeight;
        if(checkIsOnlyOnLine(startStr)){// 如果可以直接放下
            setTextFirstLast(layout, startStr, style, drawLeft,
                    drawTop, textSize, 0);
        }else{// 如果不能直接放下
            String firstStr = startStr.subSequence(0, 7).toString();
            if(startStr.length()>7*2){
                endText = startStr.subSequence(7, 13).toString()+" ...";
            }else{
                endText = startStr.subSequence(7, startStr.length()).toString();
            }
            fisrtTextOffset = 0;
            // For two lines the lower line is drawn first with no offset, and its negative height
            // minus 10 lifts the upper line: with a height of 30, the lower line's top is at
            // drawTop-30 and the upper line's top at drawTop-70.
            endTextOffset = setTextFirstLast(layout, endText, style, drawLeft,
                    drawTop, textSize, fisrtTextOffset);
            fisrtTextOffset +=  endTextOffset- offset;
            setTextFirstLast(layout, firstStr, style, drawLeft,
                    drawTop, textSize, fisrtTextOffset);
        }
    }
    
    /**     
     * 描述：绘制起点、终点或途经点名称的一行文字.
     * @param layout
     * @param startInfo
     * @param isend
     * @param drawLeft
     * @param drawTop
     * @return
     */
    private int setTextFirstLast(RelativeLayout layout,String startInfo,boolean isend,int drawLeft,int drawTop,
            int textSize,int offsetTop){
        // Places one label line centred on drawLeft with its bottom near drawTop+offsetTop.
        TextView mTextView = new TextView(mContext);
        mTextView.setText(startInfo);
        mTextView.setTextColor(Color.parseColor("#8996a2"));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Rect rect = new Rect();
        mPaintTextCenter.setTextSize(textSize);// 设置画笔文字的大小
        mPaintTextCenter.getTextBounds(startInfo, 0, startInfo.length(), rect);
        params.leftMargin = drawLeft - rect.width() / 2;
        params.topMargin = drawTop - rect.height()+offsetTop;
        layout.addView(mTextView, params);
        
        // For the end label an empty view, mLeft wide and 10 high, is added right after the text,
        // so the laid-out area reaches past the label's right edge.
        if(isend){//绘制直线横线长度
            View mView = new View(mContext);
            params = new RelativeLayout.LayoutParams(
                    mLeft, 10);
            params.leftMargin = drawLeft + rect.width() / 2;
            params.topMargin = drawTop + offsetTop;
            layout.addView(mView, params);
        }
        // Returns the negative text height so drawStartOrDesOrThorName can stack the next line
        // above this one.
        return -rect.height();
    }
    
    /**     
     * 描述：检查是不是只要一行显示 .
     * @param startInfo
     * @return
     */
    private boolean checkIsOnlyOnLine(String startInfo){
        // 文字为空，或者不超过7个字符时一行即可显示
        if (CldRouteUtil.isEmpty(startInfo)) {
            return true;
        }
        // Seven characters is the same limit at which both name-drawing methods split text into
        // two lines.
        if (startInfo.length() <= 7) {
            return true;
        }
        return false;
    }
    
    /**     
     * 描述：检查是否需要调整文字大小，根据文字的长度和横线的长度，
     *          保证字符的长度不超出横线长度的两倍
     * @param text
     */
    private boolean checkIsNeedChangeTextSize(String text,int mtextSize){
        int textWidth = CldModeUtils.getStringWidth(mContext, text,mtextSize,0);
        if (textWidth > 2 * mHorLineWidth) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a layout that is still pending once the view leaves the window. After this
        // mHandler is null until drawViews makes it again.
        if(mHandler!=null){
            mHandler.removeMessages(MSG_ADD_VIEW);
            mHandler = null;
        }
    }
    
}
