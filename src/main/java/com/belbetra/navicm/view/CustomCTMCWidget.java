/*
 * Draws a vertical strip that shows the road ahead, with distance rising from a baseline near the
 * bottom edge. The widget stacks two full-size children: RoadNewsView paints coloured traffic
 * segments, event icons and fellow icons, and RuleLinearLayout on top of it draws the scale ticks,
 * alternating km labels and the start and destination icons. Both children map a distance d in km
 * to the pixel row startedY - d * rullHeight / rullDistance, using the layout fields that the
 * outer onLayout and calculateScaleCount fill in. Callers call drawRules with the route length to
 * build the scale, feed traffic events through updateWidget or reDrawWidget and fellow positions
 * through setkFellowDataLst, and release the data with recycleUnuseless.
 */
package com.belbetra.navicm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.entity.CTMCentity;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class CustomCTMCWidget extends RelativeLayout {
    /**
     * Route length in km; it picks the scale step in calculateScaleCount and positions the
     * destination icon.
     */
    private double totalDistance = 0;
    // 一块规则的颜色定义
    private int[] colors = null;
    // 图标的bitmap对应集合
    private LinkedHashMap<Integer, Bitmap> hashMap = null;
    // 要显示的规则说明条目集合
    private List<String> rullTextLst = null;
    // 实时交通点的自定义对象集合
    private List<CldEventInfo> cldEventInfos;


    /**
     * Optional listener; the click handler set in init forwards to it only when it is non-null.
     */
    private CustomCTMCWidget.onCTMCWidgetClicker ctmcWidgetClicker;

    private Context context = null;

    public Resources resources;

    private HFModeWidget modeWidget = null;
    /**
     * Caps the number of scale labels; with the 10 km step this limits the scale to 60 km.
     */
    private static final int MAX_RULL_COUNT = 6;
    private static final int TYPE_POINT = 0;
    private static final int TYPE_REPORT = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_NONE = 3;
    
    private static final int IMG_STARTED_ICON      = 41030;   //起点ICON
    private static final int IMG_DESTINATION_ICON  = 0xA050;   //目的地ICON
    private static final int IMG_POINT_ICON        = 52150;
    private static final int IMG_LINE_ICON         = 52160;
    private static final int IMG_REPORT_ICON       = 52170;

    // 所有子view的集合
    private List<View> viewLst = null;
    // 规则条目的布局
    private CustomCTMCWidget.RuleLinearLayout ruleLayout = null;
    // 自定义实时交通布局
    private CustomCTMCWidget.RoadNewsView roadLayout = null;
    /**
     * Kilometres per scale step, set to 1, 5 or 10 by calculateScaleCount.
     */
    private int rullDistance;
    
    /**
     * Traffic entries built by updateWidget; RoadNewsView reads it on every draw, and it stays
     * null until the first call with a positive count.
     */
    private List<CTMCentity>  ctmcDataLst = null;
    
    //康也部分：
    private List<CldSapKPParm.CldKFellow> kFellowDataLst=null;

    /**
     * Both constructors do the same setup; init must run before any layout pass because onMeasure
     * and onLayout walk viewLst.
     */
    public CustomCTMCWidget(Context context, int headIconHeight, HFModeWidget widget) {
        super(context);
        this.context = context;
        this.modeWidget = widget;
        init();
    }

    public CustomCTMCWidget(Context context,HFModeWidget widget) {
        super(context);
        this.context = context;
        this.modeWidget = widget;
        init();
    }
    
    public void setCtmcWidgetClicker(CustomCTMCWidget.onCTMCWidgetClicker listener) {
        this.ctmcWidgetClicker = listener;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
       
       return super.onTouchEvent(event);
    }

    /**
     * Pixel geometry recomputed on each layout and shared by both child views for horizontal
     * placement.
     */
    private int widgetWidth = 0;
    private int widgetHeight = 0;
    private int rullWidth;
    private int barWidth;
    private int barLeft;
    private int tickStart;
    private int fellowColumnWidth;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        widgetWidth = getMeasuredWidth();
        widgetHeight = getMeasuredHeight();
        // Runs before the children are laid out so that rullHeight and startedY match the current
        // height.
        calculateScaleCount();
        // The width is split into 41ths. At width 410 this gives rullWidth 80, barWidth 50,
        // barLeft 160, tickStart 40 and fellowColumnWidth 200.
        rullWidth = widgetWidth * 8 / 41;
        barWidth = widgetWidth * 5 / 41;
        barLeft = widgetWidth * 16 / 41;
        tickStart = widgetWidth * 4 / 41;
        fellowColumnWidth = widgetWidth * 20 / 41;

        View child;
        int childCounts = viewLst.size();
        for (int i = 0; i < childCounts; i++) {
            child = viewLst.get(i);
            // Each visible child gets the whole widget area, so both children draw in the same
            // coordinate space.
            if (child.getVisibility() != View.GONE) {
                child.layout(0, 0, widgetWidth, widgetHeight);
            }
        }
    }

    /**
     * Children are measured with the parent's own specs, which keeps them the same size as the
     * widget.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child;
        int childCounts = viewLst.size();
        for (int i = 0; i < childCounts; i++) {
            child = viewLst.get(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Pixel row for distance zero: the widget height minus the start icon's height, or 99% of the
     * height when that icon is missing.
     */
    private int startedY = 0;

    /**
     * Sets up the level colour table, creates both children and the click forwarding; the children
     * are created here and never replaced.
     */
    private void init() {
        colors = new int[]{Color.parseColor("#13ab22"),
                Color.parseColor("#ec2327"),
                Color.parseColor("#ffde00"),
                Color.parseColor("#7d7d7d"),
                Color.parseColor("#070707")};
        hashMap = new LinkedHashMap<>();
        
        viewLst = new LinkedList<View>();
		
		{
		     ruleLayout = new RuleLinearLayout(context);
		     roadLayout = new RoadNewsView(context);
		     // roadLayout is added first, so ruleLayout is drawn above it and the ticks and labels
		     // stay visible over the coloured bars.
		     addView(roadLayout);
		     addView(ruleLayout);
		     viewLst.add(roadLayout);
		     viewLst.add(ruleLayout);
		     setBackgroundResource(R.drawable.ctmcwidget_background_normal);
        }
        setOnClickListener(new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (ctmcWidgetClicker != null)
                ctmcWidgetClicker.onClick();
        }
    });
    }
    
    /**
     * Takes a resource id, which keeps it apart from the View overload that takes a Drawable.
     */
    protected void setBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Rebuilds the scale for a new route length; the label views are discarded and recreated each
     * time.
     */
    public void drawRules(double totalDistance) {
        this.totalDistance = totalDistance;
        calculateScaleCount();
        ruleLayout.removeAllViews();
        ruleLayout.updateRules();
        ruleLayout.requestLayout();
    }

    /**
     * Pixel height of one scale step, derived from the widget height and the label count.
     */
    private int rullHeight;
    /** 上一次刷新数据的时候，距离总长度 **/
    private double lastTotalDistance;

    /**
     * Rebuilds ctmcDataLst from the first count entries of infos, which must hold at least count
     * elements; a count of zero or less leaves the previous data in place.
     */
    public void updateWidget(CldEventInfo[] infos, Integer count) {
        if (count > 0) {
            if (ctmcDataLst == null) {
                ctmcDataLst = new LinkedList<CTMCentity>();
            }else {
                ctmcDataLst.clear();
            }
            for (int j =0;j < count;j++) {
                // Null entries are skipped, and so are entries whose Source is 0 unless the
                // details setting is on, so the list may end up shorter than count.
                if (infos[j] != null && (HMIModeUtils.initializationBeansKey.isDetatilsValue() || infos[j].Source != 0)) {
                    CTMCentity ctmCentity = new CTMCentity();
                    double distance = (double) infos[j].Distance;
                    
                    // Distances and lengths are divided by 1000 to match the km units of the
                    // scale.
                    distance = distance / 1000;
                    // Type 10000 marks a road segment that keeps its type and uses Property as its
                    // level; every other event becomes TYPE_POINT with its own Level.
                    if (infos[j].Type == 10000) {
                        ctmCentity.setLevel(infos[j].Property);
                        ctmCentity.setType(infos[j].Type);
                        ctmCentity.setLength((double)infos[j].Length/1000);
                    }else {
                        ctmCentity.setType(TYPE_POINT);
                        ctmCentity.setLevel(infos[j].Level);
                    }
                    ctmCentity.setLength((double)infos[j].Length/1000);
                    ctmCentity.setDistance(distance);
                    ctmCentity.setCldEventInfo(infos[j]);
                    ctmcDataLst.add(ctmCentity);
                }
            }
            // Only a repaint is needed, since the scale does not depend on this data.
            this.roadLayout.updataIcons();
            this.roadLayout.invalidate();
            
        }
    }
    
    /**
     * Refreshes distances in place when the same events have moved, without rebuilding the list.
     */
    public void reDrawWidget(CldEventInfo[] infos, Integer count) {
        if (count > 0 && ctmcDataLst != null) {
        	// Index i is assumed to match entry i of ctmcDataLst, which holds only when
        	// updateWidget skipped no entries; if the size differs, nothing is updated.
        	if (ctmcDataLst.size() == count) {
        		CTMCentity ctmCentity;
        		for (int i = 0; i < count; i++) {
        			ctmCentity = ctmcDataLst.get(i);
    				double distance = (double) infos[i].Distance;
    				distance = distance / 1000;
    				ctmCentity.setDistance(distance);
    				ctmCentity.setCldEventInfo(infos[i]);
				}
        		this.roadLayout.requestLayout();
        	}
        }
    }
    
    /**
     * Stores the caller's list by reference, so recycleRoadDatas later clears that same list
     * object.
     */
    public void setkFellowDataLst(
            List<CldSapKPParm.CldKFellow> kFellowDataLst) {
        this.kFellowDataLst = kFellowDataLst;
        this.roadLayout.invalidate();
    }

    /**
     * Copies the array into a fresh list; a null array makes the for-each loop throw.
     */
    public void setCTMCDatas(CldEventInfo[] mDatas) {
        this.cldEventInfos = new LinkedList<CldEventInfo>();
        for (CldEventInfo info : mDatas) {
            this.cldEventInfos.add(info);
        }
    }

  
    /**
     * Fills rullTextLst with one label per scale step and sets rullDistance, rullHeight and
     * lastTotalDistance; it also runs on every outer layout.
     */
    private void calculateScaleCount() {
        if (rullTextLst == null) {
            rullTextLst = new LinkedList<String>();
        } else {
            rullTextLst.clear();
        }
        lastTotalDistance = totalDistance;
        int rullCount = 0;
        // Under 6 km the step is 1 km; e.g. 3.4 km gives 4 labels, 1 to 4 km.
        if (totalDistance < MAX_RULL_COUNT) {
            rullDistance = 1;
            rullCount = (int) (totalDistance / rullDistance) + 1;
            for (int i = 0; i < rullCount; i++) {
                rullTextLst.add(String.valueOf((i + 1)) + "\nkm");
            }
        } else if (totalDistance >= MAX_RULL_COUNT && totalDistance < 30) {
            // From 6 up to 30 km the step is 5 km; e.g. 12 km gives 3 labels: 5, 10 and 15 km.
            rullDistance = 5;
            rullCount = (int) (totalDistance / rullDistance) + 1;
            for (int i = 0; i < rullCount; i++) {
                rullTextLst.add(String.valueOf((i + 1) * rullDistance) + "\nkm");
            }
        } else if (totalDistance >= 30) {
            // From 30 km the step is 10 km; e.g. 42 km gives 5 labels, 10 to 50 km, while 80 km
            // would give 9 and is cut to 6.
            rullDistance = 10;
            rullCount = (int) (totalDistance / rullDistance) + 1;
            if (rullCount >= MAX_RULL_COUNT)
                rullCount = MAX_RULL_COUNT;
            for (int i = 0; i < rullCount; i++) {
                rullTextLst.add(String.valueOf((i + 1) * rullDistance) + "\nkm");
            }
        }
        // Spreads the labels over 11/15 of the height; e.g. height 600 with 5 labels gives 600 *
        // 11 / 15 / 5 = 88 px per step.
        this.rullHeight = widgetHeight * 11 / 15 / rullCount;
        Bitmap startBitmapp = getIconBitmap(IMG_STARTED_ICON);
        startedY = startBitmapp == null ? widgetHeight * 99 / 100 :widgetHeight - startBitmapp.getHeight() ;
    }

    /**
     * Loads a mode drawable by id and scales it to the current mode, returning null when the mode
     * has no drawable for that id.
     */
    private Bitmap getIconBitmap(int imgId) {
    	 Bitmap ret = null;
         Drawable ntFellowOtherNormal = HFModesManager.getDrawable(imgId);
         if (ntFellowOtherNormal != null) {
 	            // The cast assumes the mode supplies a BitmapDrawable for this id.
 	            Bitmap bitmap = ((BitmapDrawable) ntFellowOtherNormal).getBitmap();
 	            float xscale = 1f;
 	            float yscale = 1f;
 	            if (modeWidget != null) {
 	                xscale = modeWidget.getXScaleFactor();
 	                yscale = modeWidget.getYScaleFactor();
 	                xscale = Math.min(xscale, yscale);
 	                yscale = xscale;
 	            }
 	            // Both factors equal the smaller one here, so this only passes when modeWidget is
 	            // non-null and its smaller factor is not 1.
 	            if (Math.min(xscale, yscale) != 1f) {
 	                Matrix matrix = new Matrix();
 	                // The matrix takes each axis factor separately, while the check above uses
 	                // only the smaller one.
 	                matrix.postScale(modeWidget.getXScaleFactor(), modeWidget.getYScaleFactor());
 	                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
 	            }
 	             ret =  bitmap;
         }
         return ret;
    
    }
    
    /**
     * Asks for a new layout pass, which also recomputes the scale through onLayout.
     */
    public void reDrawWidget() {
        this.requestLayout();
    }

    /**
     * Maps a traffic level to a colours entry: 0 to index 3, 1 to index 2, 2 to index 1, 3 to
     * index 4; level 4 and any other value fall back to index 0.
     */
    private int getTmcColor(int color) {
        int ret = 0;
        switch (color) {
            case 0:
                ret = colors[3];
                break;
            case 1:
                ret = colors[2];
                break;
            case 2:
                ret = colors[1];
                break;
            case 3:
                ret = colors[4];
                break;
            case 4:
                ret = colors[0];
                break;

            default:
            	ret = colors[0];
                break;
        }
        return ret;
    }

    /**
     * 判断是否 数据改变了一次
     */
    public boolean checkIsDataChanged(double totalDistance) {
        boolean ret = false;
        if (lastTotalDistance > 0) {
            // The threshold is a quarter of the step rounded down, so 0, 1 or 2 km; e.g. step 10,
            // last 40 and new 42.5 gives 2.5 > 2, which is true. Shrinking distances never count,
            // and nothing counts before the first positive scale.
            int tmp = rullDistance >> 2;
            if ( (totalDistance - lastTotalDistance) > tmp) {
                ret = true;
            }
        }   
        return ret;
    }

    /**
     * Drops the label and road data; after this the scale comes back only once calculateScaleCount
     * recreates rullTextLst.
     */
    public void recycleUnuseless() {
        ruleLayout.recycleRuleDatas();    
        roadLayout.recycleRoadDatas();
    }
    
    public void clearRoadDatas() {
        roadLayout.clearRoadDatas();    
    }

    // REMIND 规则条目的布局
    public class RuleLinearLayout extends RelativeLayout {
        /**
         * Child views in draw order: the start icon, one label per scale step, then the
         * destination icon.
         */
        private List<View> ruleViewLst = null;
        private Paint drawRulePaint = new Paint();
        private int firstX;
        private int firstY;
        /**
         * Height of a label view, read from the first label in onMeasure and used to offset the
         * labels in onLayout.
         */
        private int rullTxtHeight;

        public RuleLinearLayout(Context context) {
            super(context);
            drawRulePaint.setAntiAlias(true);
            drawRulePaint.setColor(Color.BLACK);
            drawRulePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            drawRulePaint.setStrokeWidth(0.5f);
            drawRulePaint.setTextAlign(Paint.Align.CENTER);
            // The current mode is used without a null check, so a mode must be active when this
            // view is created.
            HFModeWidget modeWidget = HFModesManager.getCurrentMode();
            drawRulePaint.setTextSize(17f * Math.min(modeWidget.getXScaleFactor(), modeWidget.getYScaleFactor()));
            drawRulePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        /**
         * Does nothing while rullTextLst is null; drawRules removes the old views before calling
         * it so that they do not pile up.
         */
        public void updateRules() {
            if (rullTextLst != null) {
                if (ruleViewLst != null) {
                    ruleViewLst.clear();
                } else {
                    ruleViewLst = new LinkedList<View>();
                }
                CustomCTMCTextView ruleDataTxv;
                ImageView startImageView = new ImageView(context);
                Bitmap startBitmapp = getIconBitmap(IMG_STARTED_ICON);
                if (startBitmapp != null)
                    startImageView.setImageBitmap(startBitmapp);
                addView(startImageView);
                ruleViewLst.add(startImageView);
               
                HFModeWidget modeWidget = HFModesManager.getCurrentMode();
                // Labels whose index parity differs from the parity of the count stay visible, so
                // every other label shows and the top one always does; e.g. 5 labels show indices
                // 0, 2 and 4, and 4 labels show 1 and 3.
                int oddEven = rullTextLst.size() & 1;
                for (int i = 0; i < rullTextLst.size(); i++) {
                    ruleDataTxv = new CustomCTMCTextView(context);
                    ruleDataTxv.setText(rullTextLst.get(i));
                    ruleDataTxv.setTextSize(12.0f * (Math.min(modeWidget.getXScaleFactor(), modeWidget.getYScaleFactor())));
                    ruleDataTxv.setTextColor(Color.BLACK);
                    // INVISIBLE rather than GONE keeps the hidden labels measured, so every step
                    // keeps its slot.
                    ruleDataTxv.setVisibility(oddEven == (i & 1) ? View.INVISIBLE: View.VISIBLE);
                    addView(ruleDataTxv);
                    ruleViewLst.add(ruleDataTxv);
                }

                ImageView desImageView = new ImageView(context);
                Bitmap desBitmapp = getIconBitmap(IMG_DESTINATION_ICON);
                if (desBitmapp != null)
                    desImageView.setImageBitmap(desBitmapp);
                // Beyond 60 km the route end lies above the largest scale value, so the
                // destination icon is hidden.
                if (totalDistance > 60)
                    desImageView.setVisibility(View.GONE);
                addView(desImageView);
                ruleViewLst.add(desImageView);

            }
        }

        public List<View> getLst() {
            return ruleViewLst;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first so that the tick lines lie over them.
            super.dispatchDraw(canvas);
            firstX = tickStart;
            if (ruleViewLst != null && ruleViewLst.size() > 0) {
                firstY = startedY;
                int oddEven = rullTextLst.size() & 1;
                for (int i = 0; i < rullTextLst.size(); i++) {
                    firstY -= rullHeight;
                    // One tick per label, each a step higher; at width 410 a tick runs from x 40
                    // to x 120.
                    canvas.drawLine(firstX, firstY, firstX + rullWidth, firstY, drawRulePaint);
                }
            }
        }
        
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (ruleViewLst != null) {
                // Walks upward from startedY, one step per label, and places the start icon, the
                // labels and then the destination icon.
                int offsetY =  startedY;
                for (int i = 0; i < ruleViewLst.size(); i++) {
                    View child = ruleViewLst.get(i);
                    if (i == 0) { // REMIND 第一个是起点
                        int offsetYY = startedY;
                        // Centres the icon on the bar; e.g. barLeft 160, barWidth 50 and icon
                        // width 30 give left 170 and centre 185, the bar's middle.
                        int offsetXX =  barLeft - (child.getMeasuredWidth() - barWidth)/ 2;
                        child.layout(offsetXX, offsetYY, offsetXX + child.getMeasuredWidth(),
                                offsetYY + child.getMeasuredHeight());
                        offsetY -= rullTxtHeight/2;
                    } else {
                        offsetY -= rullHeight;
                        // Labels are centred in the space left of the bar and raised by 24 px
                        // scaled to the mode.
                        int childLeft = (barLeft - child.getMeasuredWidth())/2;
                        float xscale = 1f;
    		            float yscale = 1f;
    			        HFModeWidget modeWidget =HFModesManager.getCurrentMode();
    			        if (modeWidget != null) {
    			            xscale = modeWidget.getXScaleFactor();
    				        yscale = modeWidget.getYScaleFactor();
    			        }
    			        int yoffset = (int)(24.0f*Math.min(xscale,yscale));
    			        child.layout(childLeft,offsetY-yoffset,childLeft+child.getMeasuredWidth(),offsetY-yoffset+child.getMeasuredHeight());
                    }

                    // Moves the destination icon so its bottom sits at the route length; e.g. 12
                    // km, step 5 and 88 px per step put it 211 px above startedY.
                    if (i == ruleViewLst.size() - 1 && totalDistance > 0) {
                        int offsetXX =  barLeft - (child.getMeasuredWidth() - barWidth)/ 2;
                        int tmp = (int) (totalDistance * rullHeight / rullDistance);
                        int offsetYY =  startedY - tmp - child.getMeasuredHeight();
                        child.layout(offsetXX, offsetYY , offsetXX + child.getMeasuredWidth(),
                                offsetYY + child.getMeasuredHeight());
                    }

                }

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (ruleViewLst != null) {
                View child;
                for (int i = 0; i < ruleViewLst.size(); i++) {
                    child = ruleViewLst.get(i);
                    // UNSPECIFIED lets each icon and label take its natural size.
                    int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(wSpec, hSpec);
                }
                // updateRules always adds the start and destination views, so a non-empty list has
                // at least two entries and index 1 exists.
                if (ruleViewLst.size()> 0){
                	rullTxtHeight = ruleViewLst.get(1).getMeasuredHeight();
                }
            }
        }

        /**
         * Clears both lists and nulls them; the views already added stay attached until the next
         * drawRules.
         */
        private void recycleRuleDatas() {
            if (ruleViewLst != null) {
                ruleViewLst.clear();
                ruleViewLst = null;
            }

            if (rullTextLst != null) {
                rullTextLst.clear();
                rullTextLst = null;
            }
        }
    }

   
    // REMIND 实时交通路段布局
    public class RoadNewsView extends View {
        /**
         * Reused for every bar, with its colour reset per entry from the level.
         */
        private Paint drawRulePaint = new Paint();

        public RoadNewsView(Context context) {
            super(context);
            drawRulePaint.setColor(Color.MAGENTA);
            drawRulePaint.setAntiAlias(true);
            drawRulePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * Only repaints; onDraw reads the shared lists directly.
         */
        public void updataIcons() {
            invalidate();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
        	int color;
        	if (CustomCTMCWidget.this.ctmcDataLst != null) {
        		CTMCentity ctmCentity;
        		double height;
        		// First pass paints road segments only, walking from the last entry so that
        		// earlier entries paint over later ones.
        		for (int i = CustomCTMCWidget.this.ctmcDataLst.size()-1; i >= 0; i--){
    				ctmCentity = CustomCTMCWidget.this.ctmcDataLst.get(i);   
    				if (ctmCentity.getType() != 10000) 
    					continue;
    				// Level 4 segments are not painted.
    				if (ctmCentity.getLevel() == 4)
    					continue;
    				//确定当前ICON绘制位置
    				height = ctmCentity.getDistance() * rullHeight / rullDistance;
    				int iconId = ctmCentity.getIconId();
    				Bitmap bmpIcon = null;
    				if (iconId != 0)
    					bmpIcon = CustomCTMCWidget.this.hashMap.get(iconId);
    				
    				// A cached icon for the entry raises the bar by half its height; otherwise the
    				// bar starts at the point itself.
    				height = startedY - height - (bmpIcon == null ? 0 :(bmpIcon.getHeight() >> 1));
        			//颜色值区分
        			color = getTmcColor(ctmCentity.getLevel());
        			drawRulePaint.setColor(color);
        			// The bar grows upward by its length in pixels; e.g. 0.5 km at 88 px per km is
        			// 44 px.
        			double lineLength = (ctmCentity.getLength() / rullDistance) * rullHeight;
        			canvas.drawRect(barLeft, (float) (height - lineLength), barLeft + barWidth, (float) (height ), drawRulePaint);
    			
   				}
        		
    			// Second pass draws icons for point events, so they appear above the segment bars.
    			for (int i = CustomCTMCWidget.this.ctmcDataLst.size()-1; i >= 0; i--){
    				ctmCentity = CustomCTMCWidget.this.ctmcDataLst.get(i);
    				if (ctmCentity.getType() == 10000) 
    					continue;
    				// Events at zero or negative distance are not drawn.
    				if (ctmCentity.getDistance() <= 0)  
    					continue;
    				height = ctmCentity.getDistance() * rullHeight / rullDistance;
    				// The cast below assumes the returned drawable is a BitmapDrawable.
    				Drawable drawable = CldKtmcUtil.getIconDrawable(ctmCentity.getCldEventInfo(), 2);
    				if (drawable != null) {
    				
    				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    				HFModeWidget modeWidget = HFModesManager.getCurrentMode();
    				if (modeWidget != null) {
    					float xscale = modeWidget.getXScaleFactor();
    					float yscale = modeWidget.getYScaleFactor();
    					float scale = Math.min(xscale, yscale);
    					// Scales by the smaller factor on both axes, so the icon keeps its aspect
    					// ratio.
    					if (scale != 0 && scale != 0) {
    						Matrix matrix = new Matrix();
    						matrix.postScale(scale,scale);
    						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    					}
    				}
    				// Centres the icon vertically on the event's row; for an odd height the extra
    				// pixel lies below.
    				double offsetY = startedY - height- bitmap.getHeight() + bitmap.getHeight()/2;
    				// Centres the icon over the bar column, which spans barLeft to barLeft
    				// + barWidth.
    				double offsetX = barLeft -  (bitmap.getWidth() - barWidth)/2;
    				canvas.drawBitmap(bitmap, (float)offsetX, (float)offsetY, null);
    				}
    			}
    			
    			
        	}
        	//康也部分：
        	if (CustomCTMCWidget.this.kFellowDataLst != null) {
        		// Fellows are drawn after the traffic data even when ctmcDataLst is null.
        		CldSapKPParm.CldKFellow kFellow;
        		int height;
        		for (int i = CustomCTMCWidget.this.kFellowDataLst.size()-1; i >= 0; i--) { 	   
    				kFellow = CustomCTMCWidget.this.kFellowDataLst.get(i);
    				// Only fellows nearer than the route end are drawn.
    				if (kFellow.getDistance() < totalDistance) {
    					height = (int) (kFellow.getDistance() * rullHeight / rullDistance);
    					// The speed is mapped to a mode icon id through the fellow speed helpers
    					// before loading it.
    					long tmpSpeed = HMIModeUtils.getKspeed(kFellow.getSpeed());
        				Bitmap bmt = getIconBitmap(CldKUserUtil.getKFellowIcon((int)tmpSpeed));
        				if (bmt != null) {
        					// The shift binds after the subtraction, so this centres the icon
        					// within the fellow column to the right of the bar.
        					int offsetX =  barWidth + barLeft  + (fellowColumnWidth - bmt.getWidth() >> 1);

        					// The icon's bottom sits on the fellow's row; e.g. with bar 50, bar
        					// left 160, column 200 and icon width 40, x is 290, centred at 310 in
        					// the 210 to 410 column.
        					int offsetY = startedY - height - bmt.getHeight();
        					canvas.drawBitmap(bmt, offsetX, offsetY, null);
        				}

    			}
    		}
            }
        }

        
        /**
         * Empties the list but keeps the object, so later reDrawWidget calls still see it.
         */
        private void clearRoadDatas(){
            if (ctmcDataLst != null) {
                ctmcDataLst.clear();
            }
            roadLayout.invalidate();
        }
        
        /**
         * Nulls both lists, so nothing is drawn until updateWidget or setkFellowDataLst supplies
         * new data.
         */
        private void recycleRoadDatas() {
            
            if (ctmcDataLst != null) {
                ctmcDataLst.clear();
                ctmcDataLst = null;
            }
            if (kFellowDataLst != null) {
                kFellowDataLst.clear();
                kFellowDataLst = null;
            }
            roadLayout.invalidate();
        }
    }

    /**
     * Callback fired when the whole widget is clicked.
     */
    public interface onCTMCWidgetClicker {
        
        void onClick();
    }
}
