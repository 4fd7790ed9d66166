/*
 * Draws icons for route fellows beside a vertical distance bar inherited from CldTrafficLight.
 * updateIconList loads the route's fellow list into kFellows, and drawIcon then places one bitmap
 * per fellow at a height proportional to that fellow's distance. Because drawIcon reads kFellows
 * directly, updateIconList has to run before it. showIcon decides from a route preference whether
 * these icons are shown at all.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.ArrayList;

public class CldCMTrafficLight extends CldTrafficLight {

    private ArrayList<CldKFellow> kFellows;

    public CldCMTrafficLight(BaseHFModeFragment mode) {
        super(mode);
    }

    /**
     * Resolves the fellow's traffic-light drawable id through CldKclanUtil and casts the result,
     * so the id must refer to a bitmap drawable.
     */
    public BitmapDrawable getKuBmp(CldKFellow fellow) {
        return (BitmapDrawable) HFModesManager
                .getDrawable(CldKclanUtil.getKFellowTrifficLight(fellow));
    }

    @Override
    protected boolean drawIcon(Canvas canvas, int leftDis) {
        int index = kFellows.size() - 1;
        CldKFellow fellow;
        // Walks from the last entry to the first, so earlier entries are drawn later and sit on
        // top where icons overlap.
        for (; index >= 0; index--) {
            fellow = kFellows.get(index);
            BitmapDrawable bmp = getKuBmp(fellow);
            int fellowIconWidth = bmp.getBitmap().getWidth();
            int fellowIconHeight = bmp.getBitmap().getHeight();

            // 按最小缩放比例计算图标尺寸
            fellowIconWidth = (int) (fellowIconWidth * HFModesManager.getMinScale());
            fellowIconHeight = (int) (fellowIconHeight * HFModesManager.getMinScale());
            // When at most 60000 remains, the bar spans the last 60000 of totalDis. For example,
            // with totalDis 100000, leftDis 20000 and dis 50000, the offset is
            // (50000+20000-40000)*height/60000, which is half the height. If totalDis is under
            // 60000, the bar spans totalDis instead.
            if (remainDis <= 60000) {
                int limitDis = 60000;
                int remainCenterY = this.height;
                int dis = 0;
                dis = fellow.getDis();
                float imgY = totalDis > limitDis ? (int) ((dis + leftDis - (totalDis - limitDis))
                        * remainCenterY / (float) limitDis) : (dis + leftDis) * remainCenterY / (float) totalDis;
                // Converts the offset measured up from the bar's bottom (top + height) into a
                // screen y. Icons that land above the screen are skipped, and icons that land
                // above the bar are clamped to its top.
                imgY = top + this.height - imgY;
                if (imgY < 0) {
                    continue;
                }
                if (imgY < top) {
                    imgY = top;
                }
                HFWidgetBound lightImgBound = lightImg.getBound();
                HFWidgetBound rcIconImgBound = rcIconImgBg.getBound();
                // Puts the icon's right edge at lightImg's left, taken relative to rcIconImgBg's
                // left.
                int imgX = lightImgBound.getLeft() - rcIconImgBound.getLeft() - fellowIconWidth;
                final int h = fellowIconHeight / 2;
                bmp.setBounds(imgX, (int) (imgY - h), imgX + fellowIconHeight, (int) (imgY + h));
                bmp.draw(canvas);
            } else {
                int remainCenterY = this.height;
                int dis = fellow.getDis();
                // With more than 60000 remaining, the bar is a fixed 0..60000 scale of the
                // fellow's own distance, so dis 30000 lands at half the height; fellows outside
                // that range are not drawn.
                if (dis <= 0 || dis > 60000) {
                    continue;
                }
                int curY = dis;
                float imgY = remainCenterY * curY / 60000.0F;
                imgY = top + this.height - imgY;
                if (imgY < top) {
                    imgY = top;
                }
                HFWidgetBound lightImgBound = lightImg.getBound();
                HFWidgetBound rcIconImgBound = rcIconImgBg.getBound();
                int imgX = lightImgBound.getLeft() - rcIconImgBound.getLeft() - fellowIconWidth;
                float h = fellowIconHeight / 2;
                int topY = (int) (imgY - h);
                // Unlike the first branch, this one skips an icon whose top edge would rise above
                // the bar rather than clamping it.
                if (imgY < 0 || topY < top) {
                    continue;
                }
                bmp.setBounds(imgX, topY, imgX + fellowIconHeight, (int) (imgY + h));
                bmp.draw(canvas);
            }
        }
        // Always reports false once every fellow has been handled.
        return false;
    }

    @Override
    protected boolean updateIconList() {
        kFellows = (ArrayList<CldKFellow>) CldKNvUser.getInstance().getRouteKFellow();
        // True only when the route has at least one fellow, so a null or empty list means nothing
        // to draw.
        return kFellows != null && !kFellows.isEmpty();
    }

    @Override
    protected boolean showIcon() {
        return CldRoutePreUtil.getShowKYou();
    }
}
