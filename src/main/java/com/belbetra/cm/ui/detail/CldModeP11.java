/*
 * Builds the detail page for a parking lot on top of the POI detail base. initDateBefore copies
 * the shared park record into the base detail data and keeps it in mParkDetail. That record then
 * decides which optional list rows exist: images, space count, reference price, charging hours,
 * price description and data source. Optional rows start at list position 3. The has* predicates
 * must be checked in the same order in updateOtherMaping and getIndexType, or positions and row
 * types will not match. getPoiGroupData then fills each row's widgets by the type that
 * getIndexType returns.
 */
package com.belbetra.cm.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.utils.CldNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场
 */
public class CldModeP11 extends CldModePoiDetailBase {
	
	/**
	 * Park record shown by this page. It is set in initDateBefore and read by every has* predicate
	 * and row filler, so those run only after it is assigned.
	 */
	public CldSapKBDevelopParm.CldParkDetail mParkDetail;

	
	@Override
	protected CldDetailBaseData initDateBefore() {
		// When no record has been shared, the page asks to return to the previous mode. It still
		// creates an empty record, so the getters below and the later row code have an object to
		// read.
		mParkDetail = CldSuperCarUtil.mParkDetail;
		if (mParkDetail == null) {
			HFModesManager.returnMode();
			mParkDetail = new CldSapKBDevelopParm.CldParkDetail();
		}
		CldDetailBaseData detail = new CldDetailBaseData();
		detail.uid = mParkDetail.getHuid();
		detail.name = mParkDetail.getName();
		detail.address = mParkDetail.getAddr();
		// Longitude and latitude arrive as strings and are parsed to ints for the base x/y fields.
		detail.x = CldNumber.parseInt(mParkDetail.getLongitude());
		detail.y = CldNumber.parseInt(mParkDetail.getLatitude());
		// 这里为空，导航到这里时，把电话号码添上
		String telNum = CldModeUtils.poispec.phoneNum;
		if (!TextUtils.isEmpty(telNum)) {
			List<String> list = new ArrayList<String>();
			list.add(telNum);
			detail.telNum = list;
		}
		return detail;
	}
	
	@Override
	public int[] updateOtherMaping(int[] index) {
		// Fills the layout-code slots after the three common rows, but only when the list is
		// longer than three. Each present row writes its code, and code 9 goes one slot past the
		// last one. Example: with only images and source present, index[3]=3, index[4]=7 and
		// index[5]=9.
		int toatalIndex = 3;
		if (getListSize() > toatalIndex) {
			if (hasImageUrl()) {
				index[toatalIndex++] = 3;
			}
			if (hasPark()) {
				index[toatalIndex++] = 4;
			}
			if (hasReferencePrice()) {
				index[toatalIndex++] = 5;
			}
			if (hasPriceTime()) {
				index[toatalIndex++] = 8;
			}
			if (hasParkPrice()) {
				index[toatalIndex++] = 6;
			}
			if (hasSource()) {
				index[toatalIndex++] = 7;
			}
			index[toatalIndex] = 9;
		}
		return index;
	}
	
	@Override
	public int getListOtherSize() {
		// Counts the optional rows. It uses the same predicates as updateOtherMaping, so the list
		// size matches the number of mapped slots.
		int otherSize = 0;
		if (hasImageUrl()) {
			otherSize++;
		}
		if (hasPark()) {
			otherSize++;
		}
		if (hasReferencePrice()) {
			otherSize++;
		}
		if (hasParkPrice()) {
			otherSize++;
		}
		if (hasSource()) {
			otherSize++;
		}
		if (hasPriceTime()) {
			otherSize++;
		}
		return otherSize;
	}

	
	@Override
	protected void onClickItem(HFBaseWidget widget, final HFLayerWidget layer, final int position) {
		// The computed type is discarded, so tapping an item has no further effect here.
		getIndexType(position);
	}
	
	
	/**
	 * 获取每个控件对应的数据
	 */
	@Override
	public void getPoiGroupData(final int position, View view) {
		HFLayerWidget layer = (HFLayerWidget) view;
		if (layer == null) {
			return;
		}
		int type = getIndexType(position);
		switch (type) {
		case SUPERCAR_ITEM_TYPE.PARK_IMAGE_LIST:
			boolean hasImg = mParkDetail.getImgurl() != null && mParkDetail.getImgurl().size() > 0;
			if (hasImg) {
				HFButtonWidget btn = (HFButtonWidget) layer.findWidgetByName("btnPicture");
				btn.setId(WIDGET_ID_BTN_PICTURE);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showImagePage(mParkDetail.getImgurl());
					}
				});
				HFImageWidget image = (HFImageWidget) layer.findWidgetByName("imgtime");
				HFLabelWidget empty = (HFLabelWidget) layer.findWidgetByName("lbltime");
				HFLabelWidget loading = (HFLabelWidget) layer.findWidgetByName("lblLoading");
				// Loads only the first image URL and uses the same drawable for the placeholder
				// and the error image. The label then shows the total picture count followed by
				// "张".
				CldHttpClient.loadImageView((String) mParkDetail.getImgurl().get(0), (ImageView) image.getObject(),
						HFModesManager.getDrawable(53400), HFModesManager.getDrawable(53400));
				empty.setText(mParkDetail.getImgurl().size() + "张");
				((ImageView) image.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
				loading.setVisible(false);
			}
			break;
		case SUPERCAR_ITEM_TYPE.PARK_NUM:
			HFLabelWidget lblNumber = (HFLabelWidget) layer.findWidgetByName("lblNumber1");
			// Missing or unparsable counts fall back to 0. A total of 0 therefore yields empty
			// text and the default grey color.
			int freeNum = CldNumber.parseInt(mParkDetail.getLeftNum(), 0);
			int totalNum = CldNumber.parseInt(mParkDetail.getTotal(), 0);
			int color = Color.parseColor("#a0a0a0");// 显示的颜色值
			String str = "";
			// For this one source only the total is shown, e.g. "共50个". Other sources show
			// "free/total", e.g. "12/50".
			if ("喜泊客".equals(mParkDetail.getSrc())) {
				if (totalNum > 0) {
					str = "共" + mParkDetail.getTotal() + "个";
				}
			} else {
				if (freeNum >= 0 && totalNum > 0) {
					str = freeNum + "/" + totalNum;
				}
			}
			if (freeNum >= 0 && totalNum > 0) {
				// The free share is measured in whole tenths using integer division. Examples:
				// 20/50 gives 4, which is green; 12/50 gives 2, which is orange; 1/50 gives 0,
				// which is red.
				int leftNumProportion = (freeNum * 10) / totalNum;
				if (leftNumProportion >= 4) {
					color = Color.parseColor("#00c600");
				} else if (leftNumProportion >= 2 && leftNumProportion < 4) {
					color = Color.parseColor("#ffb74d");
				} else {
					color = Color.parseColor("#e43939");
				}
			}

			// 剩余字体变色。
			String leftNum = freeNum + "";
			// Colors the first place the free count appears in the text. If it is not found, start
			// is -1 and the text is set without a span.
			int start = str.indexOf(leftNum);
			int end = start + leftNum.length();
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			if (start >= 0 && start < end && end <= str.length()) {
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
				builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				lblNumber.setText(builder);
			} else {
				lblNumber.setText(builder);
			}
			break;
		case SUPERCAR_ITEM_TYPE.REFERENCE_PRICE:
			final HFLabelWidget Price1 = (HFLabelWidget) layer.findWidgetByName("lblReferencePrice1");
			if (Price1 != null) {
				Price1.setText(mParkDetail.getPrice() + mParkDetail.getPriceUnit());
			}

			break;
		case SUPERCAR_ITEM_TYPE.SOURCE:
			final HFLabelWidget Source = (HFLabelWidget) layer.findWidgetByName("lblDataSource1");
			if (Source != null) {
				Source.setText(mParkDetail.getSrcname());
			}
			break;
		case SUPERCAR_ITEM_TYPE.PARK_PRICE:
			HFLabelWidget specificDesc = (HFLabelWidget) layer.findWidgetByName("lblSpecific");
			if (specificDesc != null) {
				specificDesc.setText(mParkDetail.getPriceDesc());
				CldModeUtils.measureView(specificDesc.getObject());
				TextPaint paint = ((TextView) specificDesc.getObject()).getPaint();
				float wid = paint.measureText(mParkDetail.getPriceDesc());
				// Estimates the line count as the text width plus 10, divided by the scaled 660
				// width, plus one. Example: at scale 1, a width of 1000 gives 1010/660 = 1, plus 1
				// = 2 lines. That makes a height of 26*2 + 52 = 104.
				int line = (int) (wid + 10) / CldModeUtils.getScaleX(660) + 1;
				// 默认2行的高度。超出时无提示
				int defaultHeight = CldModeUtils.getScaleY(26) * line + CldModeUtils.getScaleY(52);
				HFWidgetBound bound = specificDesc.getBound();
				// The label never gets shorter than the scaled 100 height.
				if (defaultHeight < CldModeUtils.getScaleY(100)) {
					defaultHeight = CldModeUtils.getScaleY(100);
				}
				bound.setHeight(defaultHeight);
				specificDesc.setBound(bound);
				// The row height is the label height plus a scaled 56 for the rest of the row. It
				// is written to existing layout params or to new ones.
				defaultHeight += CldModeUtils.getScaleY(56);
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) layer.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, defaultHeight);
				} else {
					layoutParams.height = defaultHeight;
				}
				layer.setLayoutParams(layoutParams);
			}
			break;
		case SUPERCAR_ITEM_TYPE.PRICE_TIME:
			HFLabelWidget priceTime = (HFLabelWidget) layer.findWidgetByName("layBusName");
			if (priceTime != null) {
				priceTime.setText(mParkDetail.getPriceTime());
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Row types returned by getIndexType. They are separate from the layout codes 3–9 written by
	 * updateOtherMaping.
	 */
	interface SUPERCAR_ITEM_TYPE {
		int PARK_IMAGE_LIST = 11;
		int PARK_NUM = 12;
		int REFERENCE_PRICE = 13;
		int PARK_PRICE = 14;
		int SOURCE = 15;
		int PRICE_TIME = 16;
	}
	

	/**
	 * 获取列表项对应的类型，公共项或未匹配时返回 -1
	 */
	private int getIndexType(final int position) {
		if (isCommonItem(position)) {
			return -1;
		}
		// Counts up from position 3 and advances only for rows that are present, in the same order
		// as updateOtherMaping. Example: with no images but a space count, position 3 is PARK_NUM.
		int tempIndex = 3;

		if (hasImageUrl()) {
			if (position == tempIndex++) {
				return SUPERCAR_ITEM_TYPE.PARK_IMAGE_LIST;
			}
		}
		if (hasPark()) {
			if (position == tempIndex++) {
				return SUPERCAR_ITEM_TYPE.PARK_NUM;
			}
		}
		if (hasReferencePrice()) {
			if (position == tempIndex++) {
				return SUPERCAR_ITEM_TYPE.REFERENCE_PRICE;
			}
		}
		if (hasPriceTime()) {
			if (position == tempIndex++) {
				return SUPERCAR_ITEM_TYPE.PRICE_TIME;
			}
		}
		if (hasParkPrice()) {
			if (position == tempIndex++) {
				return SUPERCAR_ITEM_TYPE.PARK_PRICE;
			}
		}
		if (hasSource()) {
			if (position == tempIndex++) {
				return SUPERCAR_ITEM_TYPE.SOURCE;
			}
		}

		return -1;
	}
	
	private boolean hasImageUrl() {
		return mParkDetail.getImgurl() != null && mParkDetail.getImgurl().size() > 0;
	}

	private boolean hasPark() {
		// A total of "0" counts as having no space information, so no row is shown.
		return !TextUtils.isEmpty(mParkDetail.getTotal()) && !mParkDetail.getTotal().equals("0");
	}

	private boolean hasReferencePrice() {
		return !TextUtils.isEmpty(mParkDetail.getPrice()) && !TextUtils.isEmpty(mParkDetail.getPriceUnit());
	}

	private boolean hasParkPrice() {
		return !TextUtils.isEmpty(mParkDetail.getPriceDesc());
	}

	private boolean hasSource() {
		return !TextUtils.isEmpty(mParkDetail.getSrcname());
	}

	private boolean hasPriceTime() {
		return !TextUtils.isEmpty(mParkDetail.getPriceTime());
	}
	
	private String logourl;
	private String mStoreUrl;
	private String mLogoDesc;
	@Override
	protected String getModeName() {
		// Name of the layout file loaded for this mode.
		return "P11.lay";
	}

	@Override
	public boolean hasImagePageControl() {
		return true;
	}
	
	@Override
	public boolean onClickPrimary(HFBaseWidget widget) {
		widget.getId();
		// Returns false, so the primary click is not treated as handled here.
		return false;
	}
	
	@Override
	public boolean onHanderPrimaryMsg(Context context, Message msg) {
		// Handles no primary messages and always returns false.
		return false;
	}

}
