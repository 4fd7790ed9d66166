/*
 * Fills one row of the route-detail list from a CldBaseRDBean. The position fields and preview
 * type come from CldModeBaseA21. The row's position picks the layout: the first row is the start,
 * the last (roadNums - 1) is the end, and any other is a step. perviewType 0 or 1 then picks
 * between separate name and distance labels and one combined content label. Parts of the text are
 * greyed with ForegroundColorSpans at computed character offsets. The row icon is always set from
 * the bean's icon type.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA21;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldBaseRDBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;

public class CldModeA21 extends CldModeBaseA21 {

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        // Handles no primary messages.
        return false;
    }

    @Override
    protected void updataContent(CldBaseRDBean bean) {
        // Label 8 holds combined text, 7 the road name, and 4 the distance.
        HFLabelWidget itemContent = getLabel(8);
        HFLabelWidget lblName = getLabel(7);
        HFLabelWidget lblDistance = getLabel(4);

        SpannableStringBuilder span = new SpannableStringBuilder();
        // The start row is tested first, so when roadNums is 1 the single row is treated as the
        // start.
        if (hmi_gvp_position == 0) { //起点
            itemContent.setVisible(true);
            lblName.setVisible(false);
            lblDistance.setVisible(false);

            if (perviewType == 0) {
                String start = "起点(" + bean.getStartedInfo() + ")";
                span.append(start);
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#a0a0a0")),
                        4 + bean.getStartedInfo().length(), start.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (perviewType == 1) {
                // Greys the first three characters, the start label plus the space.
                span.append("起点 ").append(bean.getStartedInfo());
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#a0a0a0")),
                        0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            getLabel(8).setText(span);
        } else if (hmi_gvp_position == roadNums - 1) { //终点
            itemContent.setVisible(true);
            lblName.setVisible(false);
            lblDistance.setVisible(false);

            if (perviewType == 0) {
                // In preview type 0 the end row gets no grey span.
                span.append("终点(" + bean.getItemContent() + ")");
            } else if (perviewType == 1) {
                String content = bean.getItemContent();
                span.append("终点 ").append(content);
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#a0a0a0")),
                        0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            getLabel(8).setText(span);
        } else {
            // Name and distance go in separate labels, each limited to one line.
            if (perviewType == 0) { //普通多道路
                itemContent.setVisible(false);
                lblName.setVisible(true);
                lblDistance.setVisible(true);
                CldRouteUtil.setLineNum(lblDistance, 1);
                CldRouteUtil.setLineNum(lblName, 1);

                // For this icon type, and only when a passed frame exists, the name reads "经过"
                // plus the frame's uiName with the first two characters greyed.
                if (bean.getIconType() == 14270
                        && CldDriveRouteUtil.getFramePassed() != null) {
                    span.append("经过").append(
                            CldDriveRouteUtil.getFramePassed().uiName);
                    span.setSpan(new ForegroundColorSpan(Color
                                    .parseColor("#a0a0a0")), 0, 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) lblName.getObject()).setText(span);
                    lblDistance.setText(bean.getDistance());
                } else {
                    lblName.setText(bean.getItemContent());
                    lblDistance.setText(bean.getDistance());
                }
            } else if (perviewType == 1) { //详情路口
                itemContent.setVisible(true);
                lblName.setVisible(false);
                lblDistance.setVisible(false);
                // Step text goes in the combined label, allowed two lines.
                CldRouteUtil.setLineNum(itemContent, 2);
                String turnContent = bean.getItemContent();
                String distance = bean.getDistance();
                // Taken from the raw route info. It drives text trimming, while the image uses
                // bean.getIconType().
                short iconType = bean.getHpRDinfo().eIconType;
                // The first step after the start row. Its direction is computed from the step
                // point relative to the walk start point, and "前" is used when that is empty.
                if (hmi_gvp_position == 1) { //起点
                    String direction = CldWalkRouteUtil.getDirection(
                            bean.getHpRDinfo().getPoint(),
                            CldWalkRouteUtil.getStart().getPoint()); //获取路口方向
                    if (TextUtils.isEmpty(direction)) {
                        direction = "前";
                    }
                    // The offsets assume the resource text has one character before turnContent
                    // and two between turnContent and direction. For example, with turnContent of
                    // length 4 and direction of length 1, it greys 0–1, 5–7 and 8 to the end.
                    span.append(getString(R.string.walk_a21_go_along,
                            turnContent, direction, distance));
                    span.setSpan(new ForegroundColorSpan(Color
                                    .parseColor("#a0a0a0")), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(Color
                                    .parseColor("#a0a0a0")),
                            turnContent.length() + 1,
                            turnContent.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#a0a0a0")),
                            turnContent.length() + direction.length() + 3,
                            span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // For these icon types the leading character is removed after the spans are
                    // set.
                    if (iconType == 17
                            || iconType == 18
                            || iconType == 19) {
                        span.delete(0, 1);
                    }
                } else { //普通道路
                    // Other steps use the format with road name, turn text and distance. For
                    // example, with a name of length 2 and turnContent of length 4, it greys 2–5
                    // and 9 to the end.
                    String name = bean.getTurnContent();
                    span.append(getString(R.string.walk_rodeinfo_go_detail, name,
                            turnContent, distance));
                    span.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#a0a0a0")),
                            name.length(), name.length() + 3,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#a0a0a0")),
                            name.length() + turnContent.length() + 3,
                            span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (iconType == 17
                            || iconType == 18
                            || iconType == 19) {
                        // For these icon types it cuts everything from the end of the name through
                        // turnContent and its three extra characters, which is 2–9 in the example
                        // above.
                        span.delete(name.length(), name.length()
                                + turnContent.length() + 3);
                    }
                    // Runs after the deletion above. An empty name drops the first character of
                    // the span.
                    if (TextUtils.isEmpty(name)) {
                        span.delete(0, 1);
                    }
                }
                itemContent.setText(span);
            }

        }

        // Set for every row, whatever branch ran above.
        CldModeUtils.setWidgetDrawable(getImage(5), bean.getIconType());
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget uiWidget) {
        // Consumes no primary clicks.
        return false;
    }

}
