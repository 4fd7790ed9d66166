/*
 * Sizes and draws a row of lane-arrow images with divider lines between them. update resizes the
 * image and its layer to fit laneSize lanes, centred on the screen. draw paints each lane picture
 * and divider onto a canvas using the same scaled widths and margins, so the drawing matches the
 * bound update set.
 */
package com.belbetra.cm.ui.edog.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;

public class CldRoamLineDrawer {

	private final int SINGAL_LANE_PIC_WIDTH = CldModeUtils.getScaleX(48);
	private final int SINGAL_DIVIDELINE_WIDTH = CldModeUtils.getScaleX(2);
	private final int SINGAL_LANE_PIC_HEIGHT = CldModeUtils.getScaleY(60);
	private final int SINGAL_DIVIDELINE_HEIGHT = CldModeUtils.getScaleY(56);
	
	private final int MARGINLEFT = CldModeUtils.getScaleX(6);
	private final int MARGINRIGHT = CldModeUtils.getScaleX(6);
	private final int MARGINTOP = CldModeUtils.getScaleY(10);
	

	public void update(HFImageWidget laneImage, HFLayerWidget scrLayerWidget, int laneSize) {
		if (laneSize <= 0) {
			return;
		}
		HFWidgetBound bound = laneImage.getBound();
		
		// Each lane takes its picture plus left and right margins, with one divider between
		// neighbours. In unscaled units three lanes give 60*3 + 2*2 = 184, leaving (screenWidth -
		// 184)/2 on each side.
		int width = (SINGAL_LANE_PIC_WIDTH + MARGINLEFT + MARGINRIGHT)* laneSize + (laneSize-1)*SINGAL_DIVIDELINE_WIDTH;
		int screenWidth = HFModesManager.getScreenWidth();
        int margin;
		// A row wider than the screen is clamped to the screen width with no margin.
		if (width >= screenWidth) {
			width = screenWidth;
			margin = 0;
		} else {
			margin = (screenWidth - width) / 2;
		}
		
		bound.setWidth(width);
		bound.setLeft(margin);
		// The same bound object goes to both the layer and the image before the layer is redrawn.
		scrLayerWidget.setBound(bound);
		laneImage.setBound(bound);
		scrLayerWidget.invalidate();
	}
	public boolean draw(Canvas cv, int laneNum, byte[] laneInfo) {
		// Returns false only when lanes are requested and laneInfo is null. A zero or negative
		// laneNum draws nothing and returns true. laneInfo needs at least laneNum entries.
		if (laneNum > 0) {
			int laneLeft = MARGINLEFT;
			if (laneInfo == null)
				return false;
			for (int i = 0; i < laneNum; i++) {
				// The top bit of each lane byte is set before the image id is looked up.
				Drawable laneDr = HFModesManager.getDrawable(CldGuideUtils.getLaneImage((byte) (0x80 | laneInfo[i])));
				if (laneDr != null) {
					BitmapDrawable lane = (BitmapDrawable) laneDr;
					// The right edge is the picture width minus one. The picture spans from
					// MARGINTOP down by its height.
					lane.setBounds(laneLeft, MARGINTOP, SINGAL_LANE_PIC_WIDTH
							+ laneLeft - 1, SINGAL_LANE_PIC_HEIGHT + MARGINTOP);
					lane.draw(cv);

					if( i != (laneNum-1)){
						// divider line between two lanes
						Drawable lineDr = HFModesManager
								.getDrawable(50230);
						if (lineDr != null) {
							BitmapDrawable line = (BitmapDrawable) lineDr;
							// The divider sits one MARGINLEFT past the lane picture. In unscaled
							// units lane i starts at 6 + 62i and its divider at 60 + 62i.
							int left = laneLeft + SINGAL_LANE_PIC_WIDTH + MARGINLEFT;
							line.setBounds(left, MARGINTOP, SINGAL_DIVIDELINE_WIDTH + left,
									SINGAL_DIVIDELINE_HEIGHT	+ MARGINTOP);
							line.draw(cv);
						}
					}
					
					// The unscaled step of 62 matches update's per-lane width plus one divider. A
					// missing lane drawable skips this step, so the next lane is drawn in the same
					// slot.
					laneLeft += SINGAL_LANE_PIC_WIDTH + SINGAL_DIVIDELINE_WIDTH + MARGINLEFT + MARGINRIGHT;
				}
			}
		}
		return true;
	}
}
