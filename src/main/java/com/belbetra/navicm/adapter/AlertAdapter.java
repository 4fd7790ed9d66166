/*
 * Feeds a dialog list with either plain text entries or map hot spots. The constructor picks the
 * mode once, from the runtime type of the first element. getCount, getItem and getView all branch
 * on whether hotSpots is non-null, so that field fixes the mode for the adapter's whole life. In
 * hot-spot mode each row shows an icon, a title, optional content and its distance from the
 * current map center, measured through the system environment's math API. In text mode a row's
 * colour and background depend on its position, the mode name captured at construction, the list
 * size and the label text; setDisenable marks one position that is styled apart.
 */
package com.belbetra.navicm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.utils.CldSerializer;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertAdapter extends BaseAdapter {

	/**
	 * Read only in text mode; the constructor gives it an empty list when the input array is null
	 * or empty.
	 */
	private List<String> items;
	private Context context;
	private Resources resources;

	/**
	 * When true, isEnabled reports row 0 as not clickable.
	 */
	private boolean isTitle = false;

	public final static int TYPE_BUTTON = 0;
	public final static int TYPE_TITLE = 1;
	public final static int TYPE_EXIT = 2;
	public final static int TYPE_CANCEL = 3;
	/**
	 * Rows 0 through customItem get white text in text mode, except the row at disenablePosition;
	 * the default -1 turns this off.
	 */
	private int customItem = -1;
	/**
	 * -1 means no row is marked; a D1 delete row at this position is drawn gray.
	 */
	private int disenablePosition = -1;
	/**
	 * Read from HFModesManager once in the constructor, so later mode switches do not change how
	 * rows are styled.
	 */
	private String modeName = null;

	/**
	 * The first element decides the mode. A String array is copied into a new String[] and turned
	 * into the list by CldSerializer; a HotSpot array is copied into hotSpots, and the map view is
	 * cached for distance work. For example, {"A","B"} gives text mode with a count of 2.
	 */
	public AlertAdapter(Context context, String title, Object[] items, String cancle, int customItem) {
		this.context = context;
		this.resources = context.getResources();
		if (items == null || items.length == 0) {
			this.items = new ArrayList<String>();
		} else {
			List<Object> objs = Arrays.asList(items);
			if (items[0] instanceof String) {
				String[] item = new String[items.length];
				objs.toArray(item);
				this.items = CldSerializer.stringsToList(item);
			} else if (items[0] instanceof HotSpot) {
				this.hotSpots = new HotSpot[items.length];
				objs.toArray(this.hotSpots);
				mSysEnv = NaviAppCtx.getHPSysEnv();
				mMapView = mSysEnv.getMapView();
			}
		}

		modeName = HFModesManager.getCurrentMode().getName();
		this.customItem = customItem;
	}

	@Override
	public int getCount() {
		// The count comes from whichever source the constructor filled.
		return hotSpots != null ? hotSpots.length : items.size();
	}

	@Override
	public Object getItem(int position) {
		return hotSpots != null ? hotSpots[position] : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the title row can be refused here; every other row falls back to BaseAdapter, which
		// enables all rows.
		if (position == 0 && isTitle) {
			return false;
		}
		return super.isEnabled(position);
	}

	/**
	 * Only getView reads the stored position, so rows already on screen keep their look until they
	 * are drawn again.
	 */
	public void setDisenable(int position) {
		this.disenablePosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The layout is picked by mode. In text mode the last position binds popup_text_1 and
		// every other position binds popup_text, and the unused one is hidden.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (hotSpots != null) {
				convertView = View.inflate(context, R.layout.alert_dialog_menu_list_item_hotspot, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.alert_dlg_menu_list_item_img);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_title);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_content);
				viewHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.alert_dlg_menu_list_item_tv_distance);
			} else {
				convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_cancel, null);
				if (position == items.size() - 1) {
					viewHolder.text = (TextView) convertView.findViewById(R.id.popup_text_1);
					viewHolder.text.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.popup_text).setVisibility(View.GONE);
				} else {
					viewHolder.text = (TextView) convertView.findViewById(R.id.popup_text);
					viewHolder.text.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.popup_text_1).setVisibility(View.GONE);
				}
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (hotSpots != null) {
			// The divider view is hidden on the final hot-spot row, so no separator shows under
			// the list.
			if (position == hotSpots.length - 1) {
				convertView.findViewById(R.id.view).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.view).setVisibility(View.VISIBLE);
			}
			HotSpot hotSpot = hotSpots[position];
			int iconIdex = (Integer) hotSpot.getDefaultImgData();
			Drawable drawable = new HFDynamicDrawable(null, iconIdex, false, null);
			if (drawable != null) {
				HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
				// The map center is read again for each row, so distances follow the current
				// center, not the one at construction.
				mMapView.getCenter(0, cPoint);
				HPMathAPI mathAPI = mSysEnv.getMathAPI();
				switch (hotSpot.getType()) {
				// A fellow row measures the meters between the fellow's coordinates and the
				// center, shows it as a rounded string under the fellow's name, and hides the
				// content line.
				case KFELLOW:
					CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow) hotSpot.getData();
					float distance = 0;
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					wPoint.setX(kUserInfo.getX());
					wPoint.setY(kUserInfo.getY());
					distance = (float) mathAPI.getLengthByMeter(kUserInfo.getX(), kUserInfo.getY(),
							(int) cPoint.getX(), (int) cPoint.getY());
					viewHolder.img.setImageDrawable(drawable);
					viewHolder.tvTitle.setText(kUserInfo.getKuName());
					viewHolder.tvContent.setVisibility(View.GONE);
					viewHolder.tvDistance.setText(NaviAppUtil.meterDisToRoundString((int) distance));
					break;
				// The title is a direction description built from the direct field, and the
				// content is the record's name.
				case NORVITIA:
					CldNorvitiaInfo norvitiaInfo = (CldNorvitiaInfo) hotSpot.getData();
					float dist = (float) mathAPI.getLengthByMeter(norvitiaInfo.x, norvitiaInfo.y, (int) cPoint.getX(),
							(int) cPoint.getY());
					viewHolder.img.setImageDrawable(drawable);
					viewHolder.tvTitle.setText(CldNorvitiaApi.getDirectionDesc(norvitiaInfo.direct));
					viewHolder.tvContent.setText(norvitiaInfo.Name);
					viewHolder.tvDistance.setText(NaviAppUtil.meterDisToRoundString((int) dist));
					break;
				// Report and RC events share this branch. The icon comes from the event itself,
				// not from the default image, and the road text is shown only when non-empty, so a
				// recycled row never keeps an old address.
				case REPORT:
				case RC:
					CldEventInfo kEventInfo = (CldEventInfo) hotSpot.getData();
					CldKtmcUtil.getReportEventDescribe(kEventInfo.Reason);
					String address = kEventInfo.eventDesc.RoadDesc;
					float dis = (float) mathAPI.getLengthByMeter((int) kEventInfo.Start.getX(),
							(int) kEventInfo.Start.getY(), (int) cPoint.getX(), (int) cPoint.getY());
					drawable = CldKtmcUtil.getIconDrawable(kEventInfo, 6);
					viewHolder.img.setImageDrawable(drawable);
					viewHolder.img.setVisibility(View.VISIBLE);
					String kEventTitle = CldKtmcUtil.getRcDescByEvent(kEventInfo, 1);
					viewHolder.tvTitle.setText(kEventTitle);
					viewHolder.tvTitle.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(address)) {
						viewHolder.tvContent.setVisibility(View.GONE);
					} else {
						viewHolder.tvContent.setText(address);
						viewHolder.tvContent.setVisibility(View.VISIBLE);
					}
					viewHolder.tvDistance.setText(NaviAppUtil.meterDisToRoundString((int) dis));
					break;
				default:
					break;
				}
			}
		} else {
			String text = (String) getItem(position);
			// Example: with customItem 1 and disenablePosition 1, row 0 turns white and row 1
			// keeps its layout colour at this step.
			if (customItem > -1 && position <= customItem) {
				if (position != this.disenablePosition) {
					int color = resources.getColor(R.color.white);
					viewHolder.text.setTextColor(color);
				}
			}
			viewHolder.text.setText(text);
			// Delete rows are matched by mode name, list size and label together. They override
			// the colour set above and use background_two. In D1 the row at disenablePosition
			// instead turns gray on background_four. For example, D1 with 3 items puts row 1,
			// labelled "删除", in gray when disenablePosition is 1.
			if (((modeName.equals("M1") && text.equals("删除经由地") && 3 == items.size())
					|| (modeName.equals("M2") && 4 == items.size() && text.equals("删除"))
					|| (modeName.equals("D1") && 3 == items.size() && text.equals("删除"))
					|| (modeName.equals("D1") && 2 == items.size() && text.equals("删除")))) {
				if (modeName.equals("D1")) {
					if (position == disenablePosition && text.equals("删除")) {// 删除按钮为灰色
						viewHolder.text.setTextColor(resources.getColor(R.color.six_b8b8b8));
						viewHolder.text.setBackgroundResource(R.drawable.dialog_item_background_four);
					} else {
						viewHolder.text.setTextColor(resources.getColor(R.color.white));
						viewHolder.text.setBackgroundResource(R.drawable.dialog_item_background_two);
					}
				} else {
					viewHolder.text.setTextColor(resources.getColor(R.color.white));
					viewHolder.text.setBackgroundResource(R.drawable.dialog_item_background_two);
				}
			} else if (position == (items.size() - 1)) {
				viewHolder.text.setTextColor(resources.getColorStateList(R.drawable.route_textcolor_cance_selector));
				viewHolder.text.setBackgroundResource(R.drawable.dialog_item_cancel_background);
			} else {
				viewHolder.text.setTextColor(resources.getColorStateList(R.drawable.route_textcolor_selector));
				viewHolder.text.setBackgroundResource(R.drawable.dialog_item_background);
			}
		}

		return convertView;
	}

	/**
	 * Hot-spot rows fill img and the three tv fields; text rows use only text.
	 */
	static class ViewHolder {
		TextView text;
		int type;

		public TextView tvTitle, tvContent, tvDistance;
		public ImageView img;
	}

	/**
	 * Both map fields are set only in hot-spot mode, where the distance code reads them.
	 */
	private HPSysEnv mSysEnv;
	private HPMapView mMapView;
	/**
	 * Non-null only in hot-spot mode, and its presence is what every method checks to choose the
	 * mode.
	 */
	private HotSpot[] hotSpots;
}
