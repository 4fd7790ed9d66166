/*
 * Shows a full-width dialog, docked to the bottom of the screen, that lists map spots: fellows,
 * road-condition events and corporate warnings. Each row shows an icon, a title and the spot's
 * distance from the current map center. Creating the dialog shows it at once, and onCreate binds a
 * CldKclanAdapter over a copy of the list. Tapping a row dismisses the dialog and passes the row
 * position to the listener. The adapter reads the map view and the math API from the global
 * environment when it is built, and it reads the map center again every time it binds a row.
 */
package com.belbetra.cm.ui.navi.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序框——listview布局
 */
public class CldKuEventListDialog extends Dialog{
	private Context mContext;
	private String title;
	private List<CldSpot> hotSpots;
	private CldKuEventListClickListener clickListener;

	/**
	 * Static factory that discards the new instance, because the constructor already shows the
	 * dialog. After that, only the user's actions close it.
	 */
	public static void createKuEventListDialog(Context context, String title, List<CldSpot> hotspots,final CldKuEventListClickListener clickListener) {
		new CldKuEventListDialog(context, title,hotspots,clickListener);
	}

	/**
	 * Looks up the title text from the resource id, then builds the dialog the same way as the
	 * string overload.
	 */
	public static void createKuEventListDialog(Context context, int titleId, List<CldSpot> hotSpots,final CldKuEventListClickListener clickListener) {
		new CldKuEventListDialog(context,
				context.getResources().getString(titleId), hotSpots, clickListener);
	}
	
	/**
	 * show() runs onCreate before the constructor returns, so every field must be assigned above
	 * it, because onCreate reads hotSpots and clickListener.
	 */
	public CldKuEventListDialog(Context context, String title,List<CldSpot> hotSpots,final CldKuEventListClickListener clickListener) {
		super(context);
		this.mContext = context;
		this.title = title;
		this.hotSpots = hotSpots;
		this.clickListener = clickListener;
		this.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Applies the menu dialog theme to the dialog context after the base onCreate.
	    this.getContext().setTheme(R.style.menu_dialog);
	    this.setCanceledOnTouchOutside(true);
	    Window window = getWindow();
	    // Zero padding on the decor view combines with MATCH_PARENT width and bottom gravity so
	    // the panel spans the screen edge to edge.
	    window.getDecorView().setPadding(0, 0, 0, 0);
	    // 设置窗口宽度为充满全屏  
	    WindowManager.LayoutParams lp = window.getAttributes();  
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//新高度  
	    lp.gravity = Gravity.BOTTOM;
	    window.setAttributes(lp);
	    // The content view is set only after the window attributes have been applied.
	    this.setContentView(R.layout.dialog_ku_event_layout);
	    ((Button)findViewById(R.id.popup_text_2)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
	    });
	    final ListView list = (ListView) findViewById(R.id.content_list);
	    CldKclanAdapter adapter = new CldKclanAdapter(mContext, hotSpots);
	    list.setAdapter(adapter);
		// Built-in dividers are removed because rows draw their own bottom line through the
		// lastLine view.
		list.setDividerHeight(0);
		list.setDivider(null);

	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,
					long arg3) {
				// Dismisses before the callback. The index is zero-based and matches the caller's
				// list, because the adapter copies that list in order.
				dismiss();
				if (clickListener != null) {
					clickListener.onDialogItemClick(position);
				}
				list.requestFocus();
			}
		});
	}
	
	public interface CldKuEventListClickListener{
		/**
		 * 回到方法
		 * @param index 所点击按钮的位置 0开始
		 */
		public void onDialogItemClick(int index);
	}
	
	public static class CldKclanAdapter extends BaseAdapter {
		private Context context;
		private List<CldSpot> hotSpots;
		private HPSysEnv mSysEnv;
		private HPMapView mMapView;

		/**
		 * Copies the list, so later changes to the caller's list do not alter the rows, and a null
		 * list fails here.
		 */
		public CldKclanAdapter(Context context, List<CldSpot> list) {
			this.context = context;
			mSysEnv = CldNvBaseEnv.getHpSysEnv();
			mMapView = mSysEnv.getMapView();
			hotSpots = new ArrayList<CldSpot>();
			hotSpots.addAll(list);
		}

		@Override
		public int getCount() {
			return hotSpots != null ? hotSpots.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return hotSpots != null ? hotSpots.get(arg0) : null;
		}

		@Override	
		public long getItemId(int position) {
			// Every row has id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when there is no recycled view, and keeps the looked-up child views in
			// the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				if (hotSpots != null) {
					convertView = View.inflate(context, R.layout.dialog_ku_event_list_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.alert_dlg_menu_list_item_img);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_title);
					holder.tvContent = (TextView) convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_content);
					holder.tvDistance = (TextView) convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_distance);
					holder.layLastLine = (LinearLayout) convertView.findViewById(R.id.lastLine);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (hotSpots != null) {
				// Scales the 40-unit icon size by baseScal, so a baseScal of 1.5 gives 60 by 60.
				// The cast requires the icon's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
                if (params != null) {
                    params.width = (int) (CldBaseGlobalvas.getInstance().baseScal * 40);
                    params.height = (int) (CldBaseGlobalvas.getInstance().baseScal * 40);
                    holder.img.setLayoutParams(params);
                }
				convertView.findViewById(R.id.view).setVisibility(View.GONE);
				// Only the final row shows the bottom line. With 3 spots, only position 2 shows
				// it. Both branches are set because a recycled view keeps its old visibility.
				if(position == hotSpots.size() - 1){
					convertView.findViewById(R.id.lastLine).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.lastLine).setVisibility(View.GONE);
				}

				CldSpot hotSpot = hotSpots.get(position);
				HPDefine.HPWPoint centerPoint = new HPDefine.HPWPoint();
				// The map center is read again for each row, so distances follow the map's
				// position when the row is bound.
				mMapView.getCenter(0, centerPoint);
				HPMathAPI mathAPI = mSysEnv.getMathAPI();
				switch (hotSpot.getType()) {
				case KFELLOW:
					//好友
					CldKFellow kFellow = (CldKFellow) hotSpot.getData();
					// The picture id is the fellow icon value multiplied by 100. If no drawable is
					// found, the row's views are not updated.
					Drawable drawable = CldMapApi.getPicDrawable(CldKclanUtil.getKFellowIcon(kFellow) * 100);
			    	if(drawable == null)
			    		break;
					// Distance in meters from the fellow to the map center, truncated to an int,
					// then formatted as text by getStrByMeterDis.
					int dis_fellow = (int) (float) mathAPI.getLengthByMeter(kFellow.getX(),kFellow.getY(),(int)centerPoint.x,(int)centerPoint.y);
					holder.img.setImageDrawable(drawable);
					holder.tvTitle.setText(kFellow.getKuName());
					holder.tvContent.setVisibility(View.GONE);
					holder.tvDistance.setText(CldSearchUtils.getStrByMeterDis(dis_fellow,false));
					break;
				case REPORT:
			    case POINTRC:
			    case LINERC:
			    //rc
			    	CldEventInfo rc_info = (CldEventInfo) hotSpot.getData();
			    	// The road description becomes the second line only when it is non-empty.
			    	// Otherwise the content view is hidden.
			    	String strRoadInfo = rc_info.eventDesc.RoadDesc;
			    	// Measures from the event's Start point, so line events are placed by their
			    	// starting coordinate.
			    	int dis_rc = (int) (float) mathAPI.getLengthByMeter((int)rc_info.Start.getX(),(int)rc_info.Start.getY(),(int)centerPoint.x,(int)centerPoint.y);
			    	Drawable rcDrawable = CldKclanUtil.getRcEventIcon(rc_info,2, false);
					holder.img.setImageDrawable(rcDrawable);
					holder.img.setVisibility(View.VISIBLE);
					
					String titleRc = CldKclanUtil.getRcDescribe(rc_info);
				    
					holder.tvTitle.setText(titleRc);
					holder.tvTitle.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(strRoadInfo)){
						holder.tvContent.setVisibility(View.GONE);
					}else{
						holder.tvContent.setText(strRoadInfo);
						holder.tvContent.setVisibility(View.VISIBLE);
					}
					holder.tvDistance.setText(CldSearchUtils.getStrByMeterDis(dis_rc,false));
					break;
			    case CORPWARNING:
			    	//企业通知
			    	if(CldNvBaseEnv.getProjectType() != 2)
			    		break;
			   		CldSapKDeliveryParam.CldDeliCorpWarning corpWarning = (CldSapKDeliveryParam.CldDeliCorpWarning) hotSpot.getData();
			   		int dis = (int) (float) mathAPI.getLengthByMeter(corpWarning.x,corpWarning.y,(int)centerPoint.x,(int)centerPoint.y);
			   		// Every warning uses this one fixed picture id, whatever it says.
			   		Drawable drawableTram = CldMapApi.getPicDrawable(7453000);
			    	
			   		holder.img.setImageDrawable(drawableTram);
			   		holder.img.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(corpWarning.voiceContent);
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvContent.setVisibility(View.GONE);
					holder.tvDistance.setText(CldSearchUtils.getStrByMeterDis(dis,false));
					break;
				// Spot types not listed above leave the row's views as inflated or recycled.
				default:
					break;
				}
			}
			return convertView;
		}

		/**
		 * Holds the child views found at inflation, so rebinding a recycled row needs no new
		 * findViewById calls for them.
		 */
		public static class ViewHolder {
			public ImageView img;
			public TextView tvTitle;
			public TextView tvContent;
			public TextView tvDistance;
			public LinearLayout layLastLine ;
			int type;
			TextView text;
		}
	}
	
}
