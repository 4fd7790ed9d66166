/*
 * Shows a single information marker on the map when the user taps a freight restriction: a road
 * limit, a checkpoint or a narrow road. clickLimit checks the type, clears any previous marker,
 * builds an Android view describing the object with the matching builder, and hands it to the
 * custom marker manager as the marker image. The one shared instance keeps the current marker in a
 * field, so isShowMarker reports whether one is on screen and clear removes it; isNeedClear tells
 * callers, from a screen mode's id, whether the marker should be removed.
 */
package com.belbetra.hy.truck;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.map.MarkerOptions;
import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;

public class CldHyClickMarkerApi {

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static CldHyClickMarkerApi mMarkerApi = new CldHyClickMarkerApi();

    /**
     * Marker currently on the map, or null when none is shown; replaced on each accepted click and
     * set to null by clear.
     */
    private Marker marker;
    
    private CldHyClickMarkerApi() {
        
    }
    
    public static CldHyClickMarkerApi getInstance() {
        return mMarkerApi;
    }


    public void clickLimit(Object object) {
        // Objects of any other type are ignored without touching the map or the current marker, so
        // the type chain below always matches one branch.
        if(!isMarker(object)){
            return ;
        }
        // Before drawing, resumeSelectNRHot is called with true on both search utilities, the map
        // cursor mode is set to 1 and the watermark is hidden.
        CldNRPoiSearchUtil.resumeSelectNRHot(true);
        CldDNPoiSearchUtil.resumeSelectNRHot(true);
        CldMapApi.setMapCursorMode(1);
        CldWaterManager.setVisible(false);
        // The old marker is removed first so at most one marker from this class is shown at a
        // time.
        clear();
        marker = new Marker();
        MarkerOptions tempMarkerOptions = new MarkerOptions();
        // Shifts the image by a screen-scaled 18 units in the negative y direction.
        tempMarkerOptions.yOffset(-CldModeUtils.getScaleY(18));
        if(object instanceof RouLimitObject){
            RouLimitObject limitObject = (RouLimitObject) object;
            tempMarkerOptions.getImageDesc().setImageData(createLimitMarkerView(limitObject));
            marker.setPosition(limitObject.wpt);
        }else if(object instanceof CheckPoint){
            CheckPoint point = (CheckPoint) object;
            tempMarkerOptions.getImageDesc().setImageData(createCheckMarkerView(point));
            marker.setPosition(point.mHPWPoint);
        }else if(object instanceof NarrowRoad){
            NarrowRoad road = (NarrowRoad) object;
            tempMarkerOptions.getImageDesc().setImageData(createNaviMarkerView(road));
            marker.setPosition(road.mHPWPoint);
        }
        // The marker takes its image, alignment and remaining display settings from the options
        // object, of which only the image and vertical offset were changed here.
        marker.setImageDesc(tempMarkerOptions.getImageDesc());
        marker.setInitImage(tempMarkerOptions.getImageDesc());
        marker.setAlignType(512);
        marker.setzIndex(tempMarkerOptions.getZIndex());
        marker.setxScreenOffset(tempMarkerOptions.getXOffset());
        marker.setyScreenOffset(tempMarkerOptions.getYOffset());
        marker.setRotate(tempMarkerOptions.getRotate());
        marker.setAlpha(tempMarkerOptions.getAlpha());
        marker.setBundle(tempMarkerOptions.getExtraInfo());
        
        // Only Integer, Bitmap or BitmapDrawable data counts as directly usable; anything else,
        // including a null from a builder given an empty rule list, also gets the fixed default
        // icon id.
        Object tempObject = marker.getImageDesc().getImageData();
        // 图片数据不可直接使用时设置默认图标id
        if (!(tempObject instanceof Integer) && !(tempObject instanceof Bitmap) && !(tempObject instanceof BitmapDrawable))
            marker.setImageNdzResouceId(1494000);

        CldCustomMarkManager.getInstatnce().addOverlayCustom(marker);
    }
    
    /**
     * True from a successful clickLimit until the next clear.
     */
    public boolean isShowMarker() {
        return marker != null;
    }
    
    /**
     * Accepts exactly the three types that clickLimit knows how to draw; null fails every
     * instanceof test and so returns false.
     */
    private boolean isMarker(Object obj) {
        if(obj instanceof RouLimitObject){
            return true;
        }else if(obj instanceof CheckPoint){
            return true;
        }else if(obj instanceof NarrowRoad){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns null for a null checkpoint; otherwise fills the shared single-marker layout with the
     * checkpoint icon, a fixed title and the road name.
     */
    private View createCheckMarkerView(CheckPoint point) {
        if (point == null)
            return null;

        View markerView = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.hy_cld_limit_marker, null);
        ImageView iv = (ImageView) markerView.findViewById(R.id.limit_icon);
        TextView limit_name = (TextView) markerView.findViewById(R.id.limit_name);
        TextView limit_adress = (TextView) markerView.findViewById(R.id.limit_adress);
        HFModesManager.setDrawable(iv, 74680);
        limit_name.setText("超限检查站");
        limit_adress.setText(point.roadName);
        return markerView;
    }
    
    /**
     * Same layout as the checkpoint view, differing only in icon and fixed text; null input gives
     * null.
     */
    private View createNaviMarkerView(NarrowRoad road) {
        if (road == null)
            return null;

        View markerView = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.hy_cld_limit_marker, null);
        ImageView iv = (ImageView) markerView.findViewById(R.id.limit_icon);
        TextView limit_name = (TextView) markerView.findViewById(R.id.limit_name);
        TextView limit_adress = (TextView) markerView.findViewById(R.id.limit_adress);
        HFModesManager.setDrawable(iv, 74670);
        limit_name.setText("道路较窄,请小心驾驶");
        limit_adress.setText(road.roadName);
        return markerView;
    }
    
    /**
     * Returns null when the rule list is null or empty; one rule uses the single-marker layout,
     * two or more use the list layout with one inflated row per rule, e.g. three rules give three
     * rows under the road-name header.
     */
    private View createLimitMarkerView(RouLimitObject limitObject) {
        if (limitObject == null || limitObject.lstRules == null || limitObject.lstRules.size() <= 0)
            return null;
        int size = limitObject.lstRules.size();
        View markerView = null;
        if (size == 1) {
            markerView = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.hy_cld_limit_marker, null);
            ImageView iv = (ImageView) markerView.findViewById(R.id.limit_icon);
            TextView limit_name = (TextView) markerView.findViewById(R.id.limit_name);
            TextView limit_adress = (TextView) markerView.findViewById(R.id.limit_adress);
            // The later call with the rule-type icon replaces this icon.
            HFModesManager.setDrawable(iv, 49660);
            // 设置地址
            limit_adress.setText(limitObject.roadName);

            HFModesManager.setDrawable(iv, CldLimitUtils.getLimitIcon( limitObject.lstRules.get(0).type, 1));
            // The generated description stays only for rule types other than 1, 2 and 6; those
            // three overwrite it with a fixed label.
            limit_name.setText(CldLimitUtils.getLimitDesc(limitObject, 0));
            if(limitObject.lstRules.get(0).type == 1){
              limit_name.setText(Html.fromHtml("限高"));
            }else if(limitObject.lstRules.get(0).type == 2){
              limit_name.setText(Html.fromHtml("限宽"));
            }else if(limitObject.lstRules.get(0).type == 6){
              limit_name.setText(Html.fromHtml("限重"));
            }

        } else {
            markerView = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.hy_cld_limit_marker_list, null);
            // 设置地址
            TextView limit_list_top_name = (TextView) markerView.findViewById(R.id.limit_list_top_name);
            limit_list_top_name.setText(limitObject.roadName);

            LinearLayout list_lin = (LinearLayout) markerView.findViewById(R.id.list_lin);
            // Rows follow the order of lstRules and each gets the same icon-and-label treatment as
            // the single-rule case.
            for (int count = 0; count < size; count++) {
                View markerItem = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.hy_cld_limit_marker_item, null);

                ImageView item_icon = (ImageView) markerItem.findViewById(R.id.limit__item_icon);
                TextView item_name = (TextView) markerItem.findViewById(R.id.limit_item_adress);
                HFModesManager.setDrawable(item_icon, CldLimitUtils.getLimitIcon(limitObject.lstRules.get(count).type, 1));
                item_name.setText(CldLimitUtils.getLimitDesc(limitObject, count));
                if(limitObject.lstRules.get(count).type == 1){
                    item_name.setText(Html.fromHtml("限高"));
                }else if(limitObject.lstRules.get(count).type == 2){
                    item_name.setText(Html.fromHtml("限宽"));
                }else if(limitObject.lstRules.get(count).type == 6){
                    item_name.setText(Html.fromHtml("限重"));
                }

                list_lin.addView(markerItem);
            }
        }

        return markerView;
    }
    
    /**
     * Returns false for mode ids 10000, 10001, 10004, 10005 and 2009 and true for any other; mode
     * must not be null.
     */
    public boolean isNeedClear(HFBaseWidget mode) {
        return 10000 != mode.getId() && !(10001 == mode.getId() || 10005 == mode.getId())
                && !(10004 == mode.getId()) && 2009 != mode.getId();
    }

    
    /**
     * Removes the current marker from the manager and forgets it; clickLimit calls this before
     * every new marker, so it also runs when marker is already null.
     */
    public void clear () {
        CldCustomMarkManager.getInstatnce().removeCustom(marker);
        marker = null;
    }
    
}
