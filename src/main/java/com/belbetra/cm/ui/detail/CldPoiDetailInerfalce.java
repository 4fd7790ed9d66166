/*
 * Contract for detail screens: list-mapping and size hooks, group-view binding, and flags that
 * choose claim buttons and the image pager.
 */
package com.belbetra.cm.ui.detail;

import android.view.View;

public interface CldPoiDetailInerfalce {

    int[] updateOtherMaping(int[] otherMaping);

    void getPoiGroupData(int groupPosition, View convertView);

    int getListOtherSize();
    
    boolean isShowClaim();
    
    /**
     * 是否有图片翻页控件
     */
    boolean hasImagePageControl();

}
