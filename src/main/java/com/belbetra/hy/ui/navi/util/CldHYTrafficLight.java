/*
 * Draws route restriction icons beside the guidance traffic light bar, each placed by how far it
 * lies ahead along the route. updateIconList rebuilds limitList from the current route attributes,
 * and drawIcon later reads that list together with the base class's drawing state (top, height,
 * totalDis, remainDis and the bound widgets) to place each icon vertically. isShowLight and
 * showIcon adjust when the base class shows the bar and the icons.
 */
package com.belbetra.hy.ui.navi.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;

import java.util.ArrayList;
import java.util.List;

public class CldHYTrafficLight extends CldTrafficLight {
	
    /**
     * Shared between updateIconList, which refills it, and drawIcon, which reads it; it holds only
     * the points returned by the last update.
     */
    private List<RouLimitObject> limitList = new ArrayList<RouLimitObject>();

    public CldHYTrafficLight(BaseHFModeFragment fragment) {
        super(fragment);
    }
    
    /**
     * The drawable id comes from the restriction object, and the result is cast to BitmapDrawable
     * because drawIcon needs its bitmap size.
     */
    private BitmapDrawable getLimitIcon(RouLimitObject obj) {
        int id = CldLimitUtils.getTrafficLinghtIcon(obj);
        return (BitmapDrawable) HFModesManager.getDrawable(id);
    }

    /**
     * 从路线属性更新限行列表
     * @return 是否有限行点
     */
    @Override
    protected boolean updateIconList() {
        RouteAttInfo info = CldRouteLimit.getIns().getRouteAtt();
        if(limitList == null){
        	limitList = new ArrayList<RouLimitObject>();
        }
        limitList.clear();
        if(info != null) {    
            // Entries are appended. The list is cleared first, so the result counts only
            // entries from this call.
            limitList.addAll(info.getRouLimitList(CldDisLimit.getIns().isHideNotImpact()));
        }
        // Returns false when no route attributes are available, since the list was just cleared.
        return !limitList.isEmpty();
    }

    @Override
    public boolean isShowLight(boolean isTmc, boolean isCity) {
    	boolean flag = super.isShowLight(isTmc, isCity);
    	CldGuideUtils.GuideSHOW guideShow = CldGuideUtils.getGuideType(gdInfo);
    	// Forces the bar on when isTmc is set, isPassBridgeJv is false and the guide picture is
    	// not FULL_JVPIC, regardless of the base decision.
    	if(isTmc && !CldGuide.isPassBridgeJv() && guideShow != CldGuideUtils.GuideSHOW.FULL_JVPIC){
    		flag = true;
    	}
        return flag;
    }
    
    @Override
    protected boolean showIcon() {
        return CldLimitUtils.showLimitTraffic();
    }
    
    @Override
    protected boolean drawIcon(Canvas canvas, int route_passed_distance) {
        //从最后一个要素开始展示，这样，第一个要素展示在最上面
        for (int i = limitList.size() - 1; i >= 0; i--) {
            RouLimitObject obj = limitList.get(i);
            BitmapDrawable bd = getLimitIcon(obj);
            // Icon size is the bitmap size minus 5 pixels, scaled by the minimum scale factor.
            int oriWidth = bd.getBitmap().getWidth() - 5;
            int oriHeight = bd.getBitmap().getHeight() - 5;
            int edIconWidth = (int) (oriWidth * HFModesManager.getMinScale());
            int edIconHeight = (int) (oriHeight * HFModesManager.getMinScale());
            float startheight;
            float yTop;
            int routePassDis = route_passed_distance;//路线已经走过的路程
            int left = obj.disToStart - routePassDis;//限行点距当前位置的距离
            int line2 = 60 * 1000;  //只展示60公里内的限行点
            int line3 = totalDis;   //总距离
            // Points already passed (left of zero or less) are not drawn.
            if(left>0){//限行点还没有路过
                HFWidgetBound bound = lightImg.getBound();
                HFWidgetBound bound2 = rcIconImgBg.getBound();
                
                 // With 60 km or less remaining, the bar spans the last 60 km of the route, or the
                 // whole route when it is shorter than 60 km.
                 if(remainDis <= line2){ //剩余距离在60公里内
                        if (line3 > line2) {
                        	// The point's distance from the start of that last 60 km window, as a
                        	// fraction of the bar height; for example with totalDis 100000, 50000
                        	// passed and left 20000, (70000 - 40000) * height / 60000 gives half
                        	// the height.
                        	startheight = (int) ((routePassDis + left - (line3 - line2)) * height / (float)line2);
                        } else {
                        	startheight = (routePassDis + left) * height / (float)line3;
                        }
                        yTop = top + height - startheight;
                        // Points whose position falls above the canvas are skipped; ones above the
                        // bar top are clamped to it.
                        if(yTop < 0){
                            continue;
                        }
                        if(yTop < top){
                            yTop = top;
                        }
                        // The x position is the light image's left edge relative to the bar
                        // background, shifted left by one icon width so the icon sits beside the
                        // light.
                        int left1 = bound.getLeft() - bound2.getLeft() - edIconWidth;
						bd.setBounds(left1, (int) (yTop - edIconHeight / 2),
								left1 + edIconHeight, (int) (yTop + edIconHeight / 2));
                        bd.draw(canvas);
                    }else { 
                    	// With more than 60 km left, the bar shows only the next 60 km, so a point
                    	// 30 km ahead lands at half the bar height.
                    	if (left > 0 && left <= line2) {
                            startheight = left * height / (float) line2;
                            yTop = top + height - startheight;
                            
                            if (yTop < top) {
                                yTop = top;
                            }
							int left1 = bound.getLeft() - bound2.getLeft() - edIconWidth;
                            int top1 = (int) (yTop - edIconHeight / 2);
                            // Here an icon whose upper edge would rise above the bar top is
                            // skipped rather than clamped.
                            if (yTop < 0 || top1 < top ) {
                                continue;
                            }
							bd.setBounds(left1, top1, left1 + edIconHeight,
									(int) (yTop + edIconHeight / 2));
                            bd.draw(canvas);
                        }
                    }
            }
        }
        return false;
    }
}
