/*
 * Holds one image widget with its image id and a visibility flag.
 */
package com.belbetra.hy.truck.limit;

import cnv.hf.widgets.HFImageWidget;

public class CldLimitItemBean {
	
	public HFImageWidget mImageWidget;
	public int mImageId = 0;
	public boolean isVisable = false;

}
