/*
 * Positions and sizes the lane image widget, then paints one icon per lane into it. The
 * constructor and resetPosition store the starting width, left and top of the main and JV lane
 * images. update() picks the main image with layer 5004, or the JV image with layer 5006 when
 * CldGuide.isDisplayJvPic is true. It sizes that image from the lane count, centres it within the
 * stored width and may move it below layer 5002. draw() paints up to nine lane icons, with a
 * divider between neighbours, at fixed scaled sizes; both methods read the displayer's current
 * gdInfo.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;

import hmi.packages.HPGuidanceAPI;

public class CldGuideLineDrawer {
    /**
     * Both update and draw cut the lane count to this value, so any lanes past nine are neither
     * sized nor drawn.
     */
    public  final int MAX_LANE_NUM = 9;
    
    /**
     * Each lane slot is MARGINLEFT + icon + MARGINRIGHT wide, and one divider width separates
     * neighbouring slots.
     */
    private final int SINGAL_LANE_PIC_WIDTH=CldModeUtils.getScaleX(48);
    private final int SINGAL_DIVIDELINE_WIDTH=CldModeUtils.getScaleX(2);
    
    private final int SINGAL_LANE_PIC_HEIGHT=CldModeUtils.getScaleY(60);
    private final int SINGAL_DIVIDELINE_HEIGHT=CldModeUtils.getScaleY(56);

    private final int MARGINLEFT=CldModeUtils.getScaleX(6);
    private final int MARGINRIGHT=CldModeUtils.getScaleX(6);
    
    private final int MARGINTOP=CldModeUtils.getScaleY(10); 
    
    //主线车道线图片
    private HFImageWidget laneWidget;
    //JV车道线图片
    private HFImageWidget jvLaneWidget;

    private CldGuideDisplayer guideDisplayer;
    private BaseHFModeFragment pobjMode;


    /**
     * update centres against these stored values rather than the current bounds, which update
     * itself overwrites with setBound.
     */
    private int laneSrcWidth=0;
    private int jvLaneSrcWidth=0;

    private int laneSrcLeft=0;
    private int jvLaneSrcLeft=0;

    private int laneSrcTop=0;
    private int jvLaneSrcTop=0;
    
    CldGuideLineDrawer(CldGuideDisplayer  guideDisplayer ,HFImageWidget laneWidget, HFImageWidget jvLaneWidget) {
        this.laneWidget = laneWidget;
        this.jvLaneWidget = jvLaneWidget;
        this.guideDisplayer = guideDisplayer;
        pobjMode=guideDisplayer.pobjMode;
        this.laneSrcWidth=laneWidget.getBound().getWidth();
        this.jvLaneSrcWidth=jvLaneWidget.getBound().getWidth();
        CldLog.i("GD", "laneSrcWidth:"+this.laneSrcWidth);
        this.laneSrcLeft=laneWidget.getBound().getLeft();
        this.jvLaneSrcLeft=jvLaneWidget.getBound().getLeft();
        this.laneSrcTop=laneWidget.getBound().getTop();
        this.jvLaneSrcTop=jvLaneWidget.getBound().getTop();
    }
    
    public void resetPosition(HFImageWidget laneWidget, HFImageWidget jvLaneWidget) {
        this.laneWidget = laneWidget;
        this.jvLaneWidget = jvLaneWidget;
        laneSrcWidth = laneWidget.getBound().getWidth();
        jvLaneSrcWidth = jvLaneWidget.getBound().getWidth();
        CldLog.i("GD", "laneSrcWidth:" + laneSrcWidth);
        laneSrcLeft = laneWidget.getBound().getLeft();
        jvLaneSrcLeft = jvLaneWidget.getBound().getLeft();
        laneSrcTop = laneWidget.getBound().getTop();
        jvLaneSrcTop = jvLaneWidget.getBound().getTop();
    }
    
    //仅在高度大于0时更新JV车道线顶部位置
    public void resetJVLineTop(int height) {
        if (height > 0) {
            // The new top takes effect on the next update while the JV picture is displayed,
            // unless a visible layer 5002 sets the top instead.
            jvLaneSrcTop = height;
        }
    }
    
    public void update(){
        HPGuidanceAPI.HPGDInfo guideInfo = guideDisplayer.gdInfo;
        HPGuidanceAPI.HPGDJV _JV=guideInfo.getJv();
        
        // If there is no JV data or no lanes, the widget keeps its previous bounds.
        if(_JV == null) {
            return;
        }

        int laneCount=_JV.b5NumOfLanes;
        if(laneCount<=0){
            return;
        }
        if(laneCount>MAX_LANE_NUM){
            laneCount=MAX_LANE_NUM;
        }
        HFWidgetBound w = null;
        HFImageWidget img = null;
        HFLayerWidget lay = null;
		if (!CldGuide.isDisplayJvPic()) {
			img = laneWidget;
			lay = CldModeUtils.findLayerById(pobjMode, 5004);
		} else {
			img = jvLaneWidget;
			lay = CldModeUtils.findLayerById(pobjMode, 5006);
		}
		w = img.getBound();

        // Unscaled example for 3 lanes: (48+6+6)*3 + 2*2 = 184.
        int totalWidth=(SINGAL_LANE_PIC_WIDTH+MARGINLEFT+MARGINRIGHT)*laneCount+SINGAL_DIVIDELINE_WIDTH*(laneCount-1);
        
        float imgSrcWidth = CldGuide.isDisplayJvPic() ? jvLaneSrcWidth : laneSrcWidth;         
        // This equals (source width - totalWidth) / 2; with a source width of 300 and a total of
        // 184 it gives 58. A lane row wider than the source goes negative and is clamped to 0, so
        // the row starts at the stored left and runs past it to the right.
        int marginLeftRight = (int) (imgSrcWidth * (1 - (float)totalWidth / imgSrcWidth) / 2);
        if (marginLeftRight < 0) {
            marginLeftRight = 0;
        }
        
        w.setWidth(totalWidth);
        w.setLeft((CldGuide.isDisplayJvPic() ? jvLaneSrcLeft : laneSrcLeft)+marginLeftRight);
        w.setTop(CldGuide.isDisplayJvPic() ? jvLaneSrcTop : laneSrcTop);

        // When layer 5002 is visible, landscape always places the lanes 10 scaled units below it;
        // portrait does so only for the main lane image.
        HFLayerWidget laySmall=CldModeUtils.findLayerById(pobjMode, 5002);
        if(laySmall.getVisible()){
            //横屏
            if(!CldModeUtils.isPortraitScreen()){
                w.setTop(laySmall.getBound().getTop()+laySmall.getBound().getHeight()+CldModeUtils.getScaleY(10));
            }else{//竖屏缩放,要求如果放大图片时车道线显示大图下，否则在缩放图下
                if(!CldGuide.isDisplayJvPic())
                    w.setTop(laySmall.getBound().getTop()+laySmall.getBound().getHeight()+CldModeUtils.getScaleY(10));
            }
        }
        // The layer and the image get the same bound, and invalidating the layer redraws them with
        // it.
        lay.setBound(w);
        img.setBound(w);
        lay.invalidate();
    }

    /**
     * Returns false if a widget, the guide info or the JV data is missing, and true with nothing
     * drawn if there are no lanes.
     */
    public boolean draw(Canvas canvas){
        if(this.laneWidget==null||this.jvLaneWidget==null){
            return false;
        }
        HPGuidanceAPI.HPGDInfo guideInfo = guideDisplayer.gdInfo;
        if(guideInfo == null){
            return false;
        }
        HPGuidanceAPI.HPGDJV hpgd=guideInfo.getJv(); 
        if(hpgd == null) {
            return false;
        }
        
        int laneCount= hpgd.b5NumOfLanes;
        if(laneCount<=0){
            return true;
        }
        
        if(laneCount>MAX_LANE_NUM){
            laneCount=MAX_LANE_NUM;
        }
        
        int begin;
        BitmapDrawable bd;
        
        begin=MARGINLEFT;
        //绘制车道线
        for(int i=0;i<laneCount;i++){
            // The lane's state byte selects the icon. A null drawable skips that lane without
            // advancing begin, so the lanes after it shift left.
            Drawable d=HFModesManager.getDrawable(CldGuideUtils.getLaneImage(guideInfo.getJv().getByteLaneStates(i)));
            if(d!=null){
                bd=((BitmapDrawable)d);
                bd.setBounds(begin, MARGINTOP,begin+SINGAL_LANE_PIC_WIDTH-1,MARGINTOP+SINGAL_LANE_PIC_HEIGHT);
                bd.draw(canvas);
                // Each lane but the last gets a divider, set MARGINLEFT past the icon's right edge
                // and 4 unscaled units shorter than the icon.
                if(i!=laneCount-1){
                    bd=((BitmapDrawable)HFModesManager.getDrawable(50230));
                    bd.setBounds(begin+SINGAL_LANE_PIC_WIDTH+MARGINLEFT,MARGINTOP,begin+SINGAL_LANE_PIC_WIDTH+MARGINLEFT+SINGAL_DIVIDELINE_WIDTH,MARGINTOP+SINGAL_DIVIDELINE_HEIGHT);
                    bd.draw(canvas);
                }
                // The unscaled step is 48+2+6+6 = 62, the same per-lane share that update uses in
                // totalWidth.
                begin+=SINGAL_LANE_PIC_WIDTH+SINGAL_DIVIDELINE_WIDTH+MARGINLEFT+MARGINRIGHT;
            }
        }            
        return true;
    }
}
