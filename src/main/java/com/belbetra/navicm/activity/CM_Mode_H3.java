/*
 * Shows one hotel's details as an expandable list that an adapter fills row by row: a description
 * row, an info and booking row, one middle row per rate source with the shown source's rooms
 * placed after its title, and a last groupon or coupon row. On init it reads the hotel from the
 * intent and sets default check-in and check-out dates. For bookable hotels it then requests the
 * rate source list. That callback posts a message that picks the cheapest source and requests its
 * rate plan, and the rate plan callback posts another message that caches the rooms and rebuilds
 * the list. Taps on source rows switch sources or collapse them, using a per-source flag map and a
 * 60-second room cache, and a calendar result restarts the source request with the new dates.
 * Dialog choices for routing, calling, sending and sharing, and the back key for the image
 * overlay, are handled here too.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.mode.CalendarActivity;
import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIModeUtils.OnAlertSelectId;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldImageLoader;
import com.belbetra.navicm.util.ShareMethod;
import com.belbetra.navicm.util.device.CldPhoneCall;
import com.belbetra.navicm.view.HotelGallery;
import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.api.CldKBDevelopAPI.IGetRatePlan;
import com.belbetra.ols.api.CldKBDevelopAPI.IGetRateSourceList;
import com.belbetra.ols.api.CldKBDevelopAPI.IPoiGC;
import com.belbetra.ols.sap.bean.CldSapKBDParm.CldDataSource;
import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearBean;
import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearCoupon;
import com.belbetra.ols.sap.bean.CldSapKBDParm.HotelRoom;
import com.belbetra.wifiap.ProtocalData.ApPoiInfo;
import com.belbetra.wifiap.WifiApOp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CM_Mode_H3 extends BaseHFModeFragment implements OnAlertSelectId {
	public boolean updateForCalendar;

	/**
	 * Handles only the return button registered in initControls under WIDGET_ID_RETURN; any other
	 * widget id is ignored.
	 */
	private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_RETURN:
				HFModesManager.returnMode();
				break;

			default:
				break;
			}
		}
	}

	private static final int WIDGET_ID_RETURN = 1;
	/**
	 * TODAY and TOMORROR are set once, when the class loads, not each time the screen opens.
	 * initCalendar therefore seeds the dates from load time, and TOMORROR is that instant plus
	 * 86,400,000 ms.
	 */
	private static final long TODAY = System.currentTimeMillis();
	private static final long TOMORROR = System.currentTimeMillis()
			+ 24 * 3600 * 1000;
	/**
	 * Used as the calendar_type extra and also as the startActivityForResult request code.
	 * onActivityResult reads the calendar_type extra back to decide which date to replace.
	 */
	public static final int CALENDAR_TYPE_IN = 100;
	public static final int CALENDAR_TYPE_OUT = 102;
	private static final long ONE_DAY = 24 * 3600 * 1000;
	/**
	 * Set true after the first image tap has sized the gallery and installed its adapter, so later
	 * taps only show the overlay.
	 */
	protected boolean setLayoutWidthHeight;

	@Override
	protected String getModeName() {
		return "H3.lay";
	}

	/**
	 * Drives the rate-fetch sequence: 10139 follows a non-empty source list and starts the room
	 * request, and 10137 follows a non-empty room list, caches it and redraws.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 10052 and 10053 only show a toast. 10015 closes any progress and opens CldModeA3.
			// 10017 closes the progress and passes the integer in msg.obj to
			// HMIRouteUtils.onRoutePlanFailed.
			case 10052:
				CldDialog.showToast(getContext(), "已收藏");
				break;
			case 10053:
				CldDialog.showToast(getContext(), "已达最多收藏个数");
				break;
			case 10015:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}

				Intent intent = new Intent();
				intent.setClass(mMode.getActivity(), CldModeA3.class);
				HFModesManager.createMode(intent);
				break;
			case 10017:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}

				int result = (Integer) msg.obj;
				HMIRouteUtils.onRoutePlanFailed(mMode, result);
				break;
			// 成功获取了房间信息
			case 10137:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.cancelProgress();
				}

				// rooms is copied into a new list before caching because later source switches
				// call rooms.clear(), which would otherwise empty the cached entry too. The key is
				// the fromName of the first room, and the time stamp lets getRoomsFromCache reuse
				// the list for 60 seconds.
				if (rooms != null && rooms.size() > 0) {
					long time = System.currentTimeMillis();
					String fromName = rooms.get(0).getFromName();
					List<HotelRoom> hotelrooms = new ArrayList<HotelRoom>();
					for (HotelRoom r : rooms) {
						hotelrooms.add(r);
					}
					cacheRooms.put(fromName, hotelrooms);
					cacheTimes.put(fromName, time);
				}

				// Builds a new adapter so the rooms appear right after the shown source's title
				// row.
				updateHotelDetail();
				break;
			// 获取了资源Id到了这里
			case 10139:
				// Each source's flag in pMap is reset to false, and only a copy of sources is
				// sorted, so sources keeps the server order that setShowHotelRooms computes row
				// positions from. Example: sources priced 300, 180 and 250 stay in that order in
				// sources, but the copy starts with the 180 source, which becomes show_fromname
				// and gets the first rate plan request.
				List<CldDataSource> sources_temp = new ArrayList<CldDataSource>();
				for (CldDataSource source : sources) {
					pMap.put(source.getSrcName(), false);
					sources_temp.add(source);
				}

				if (sources_temp != null && sources_temp.size() > 0) {
					if (sources_temp.size() > 1) {
						Collections.sort(sources_temp, new SourceComparator());
					}
					CldDataSource source = sources_temp.get(0);
					show_fromname = source.getSrcName();
					// Old rooms are dropped before the request, so rows bound before the reply
					// show no rooms from the previous source.
					if (rooms != null) {
						rooms.clear();
					}
					getRatePlan(hotel.getUid(), selectedIn, selectedOut, ""
							+ source.getSrcId(), CheckType.GET_RATE_PLAN);
				}
				break;
			}
		}
	}

	/**
	 * Local handler for the empty-result cases posted by the rate callbacks. 10140 (empty source
	 * list) only shows a toast. 10138 (empty room list) also closes the progress and rebuilds the
	 * list, so the emptied rooms disappear from view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10140:
				CldDialog.showToast(getContext(), "未获取到酒店资源信息");
				break;
			case 10138:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.cancelProgress();
				}

				CldDialog.showToast(getContext(), "未获取到酒店房间信息");
				updateHotelDetail();
				break;

			default:
				break;
			}
		}
	};

	private CM_Mode_H3 mMode;
	private HFExpandableListWidget mLstDetails;
	private HFButtonWidget btnDetails_Page_Call;
	private HFImageWidget lblDetails_Page_Icon;
	private HFLabelWidget lblDetails_Page_ImageCount;
	private HFLabelWidget lblDetails_Page_ImageCount_1;
	private HFButtonWidget lblDetails_Page_Datein;
	private HFButtonWidget lblDetails_Page_Dateout;
	private HFLabelWidget lblDetails_Page_Name;
	private HFLabelWidget lblDetails_Page_Area;
	private HFLabelWidget lblDetails_Page_Call;
	private HFLabelWidget lblDetails_Page_Score;
	private HFLabelWidget lblDetails_Page_noScore;
	private HFLabelWidget lblDetails_Page_Type;
	private HFLabelWidget lblDetails_Page_Since;
	private HFLabelWidget lblDetails_Page_K;
	private HFLabelWidget lblDetails_Page_Distence;
	private HFLabelWidget lblDetails_Page_Yuan;
	private HFLabelWidget lblDetails_Page_Bearing;

	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private HPMapView mapView;

	private HPAddressBookAPI addressBookApi = null;
	private CldNearBean hotel;

	private InitializationBeansKey initializationBeansKey = null;
	/**
	 * Rooms of the source named by show_fromname; they are drawn right after that source's title
	 * row.
	 */
	private List<HotelRoom> rooms = new ArrayList<HotelRoom>();
	/**
	 * Rate sources in the order the server returned them; middle row positions index into this
	 * list.
	 */
	private List<CldDataSource> sources = new ArrayList<CldDataSource>();
	/**
	 * Per-source flag toggled by repeated taps on the source already shown. It is true while that
	 * source's rooms are collapsed and false once they are loaded again.
	 */
	private Map<String, Boolean> pMap = new HashMap<String, Boolean>();
	private HFLayerWidget layFrosting;
	private HotelGallery images_ga;
	private View llImages;
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	/**
	 * Multiplier applied to each room price; this class never changes it from 1.
	 */
	private int liveDays = 1;
	private long locPointX;
	private long locPointY;
	/**
	 * Check-in and check-out dates as yyyyMMdd strings. In this fixed-width form, string
	 * comparison orders them by date, which onActivityResult relies on.
	 */
	private String selectedIn;
	private String selectedOut;
	private String Distance = null;
	/**
	 * Name of the source whose rooms are listed; it stays empty until the first source list
	 * message picks one.
	 */
	private String show_fromname = "";
	public HFLayerWidget collectionLayer;
	private final int LIST_COUNT = 3;
	private ImageLoader imageLoader = null;
	/**
	 * Room lists per source name, with cacheTimes holding the millisecond time each list arrived.
	 * Both maps are emptied whenever the dates change.
	 */
	private Map<String, List<HotelRoom>> cacheRooms = new HashMap<String, List<HotelRoom>>();
	private Map<String, Long> cacheTimes = new HashMap<String, Long>();

	public CM_Mode_H3() {
		super();
	}

	@Override
	protected boolean onInit() {
		// Order matters here. initIntent loads hotel and initCalendar sets the dates before
		// initControls runs, because initControls reads hotel.getBook() and passes selectedIn and
		// selectedOut to the first rate request.
		mMode = this;
		imageLoader = ImageLoader.getInstance();
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		initIntent();
		initCalendar();
		initControls();
		return true;
	}

	private void initControls() {
		mapView = sysEnv.getMapView();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		addressBookApi = sysEnv.getAddrBookAPI();

		HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The gallery view is inflated once and added to the frosting layer. It gets an adapter
		// only on the first image tap.
		llImages = inflater
				.inflate(R.layout.view_hotel_detail_images, null);
		images_ga = (HotelGallery) llImages.findViewById(R.id.gallery_images);
		HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);
		layFrosting = HMIModeUtils.findLayerByName(this, "layFrosting");
		layFrosting.setVisible(false);
		lblDetails_Page_ImageCount = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNum");
		lblDetails_Page_ImageCount_1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNum1");
		lblDetails_Page_ImageCount.setVisible(false);
		lblDetails_Page_ImageCount_1.setVisible(false);

		layFrosting.addView(llImages);// 添加滑动Gallery图片
		// A tap anywhere on the overlay hides it together with both image counter labels.
		layFrosting.setClickable(true);
		layFrosting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layFrosting.setVisible(false);
				lblDetails_Page_ImageCount.setVisible(false);
				lblDetails_Page_ImageCount_1.setVisible(false);
			}
		});

		mLstDetails = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstDetail");
		// Only a hotel whose getBook() is 1 requests rate sources; other hotels show just the
		// fixed rows.
		if (hotel.getBook() == 1) {
			getRatePlan(hotel.getUid(), selectedIn, selectedOut, "",
					CheckType.GET_RATE_SOURCE);
		}

		// This listener receives the 10137 and 10139 messages that the rate callbacks post through
		// HFModesManager.
		setOnMessageListener(new HMIOnMessageListener());
		updateHotelDetail();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads the hotel, the distance text and an origin point from the caller's intent. locPointX
	 * and locPointY default to 0 and are only forwarded to the groupon and coupon screens.
	 */
	public void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			hotel = (CldNearBean) intent.getSerializableExtra("hotel");
			Distance = intent.getStringExtra("Distance");
			locPointX = intent.getLongExtra("locPointX", 0);
			locPointY = intent.getLongExtra("locPointY", 0);
		}
	}

	public void initCalendar() {
		selectedIn = getDate(TODAY);
		selectedOut = getDate(TOMORROR);
	}

	/**
	 * Rebuilds the group-to-layout mapping and makes a new adapter on each call, because the row
	 * count depends on the current sources and rooms. Index 0 maps to layout 0, index 1 to layout
	 * 1, the last index to layout 3 and every middle row to layout 2. Example: 2 sources and 3
	 * rooms give 8 rows mapped 0,1,2,2,2,2,2,3. With no sources and no rooms there are 3 rows,
	 * mapped 0,1,3.
	 */
	public void updateHotelDetail() {
		if (mLstDetails != null) {
			int mlen = sources.size() + rooms.size() + 3;
			int[] groupIndexsMapping = new int[mlen];
			groupIndexsMapping[0] = 0;
			groupIndexsMapping[1] = 1;
			groupIndexsMapping[mlen - 1] = 3;

			for (int i = 2; i < mlen - 1; i++) {
				if (mlen != 3) {
					groupIndexsMapping[i] = 2;
				}
			}

			mLstDetails.setGroupIndexsMapping(groupIndexsMapping);
			hotelAdapter = new HMIHotelsAdapter();
			mLstDetails.setAdapter(hotelAdapter);
			mLstDetails.notifyDataChanged();
		}
	}

	private HMIHotelsAdapter hotelAdapter;

	/**
	 * Fills the first list row from hotel and wires its buttons. It runs each time the adapter
	 * binds row 0, so the favorite state is looked up again on every bind.
	 */
	public View setShowHotelDes(HFLayerWidget layer) {
		if (layer == null) {
			return null;
		} else {
			lblDetails_Page_Name = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblDetails_Page_Name");
			if (lblDetails_Page_Name != null) {
				((TextView) lblDetails_Page_Name.getObject()).setMaxLines(2);
				((TextView) lblDetails_Page_Name.getObject())
						.setEllipsize(TruncateAt.valueOf("END"));
				lblDetails_Page_Name.setText(hotel.getName());
			}

			lblDetails_Page_Bearing = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblDetails_Page_Bearing");
			if (lblDetails_Page_Bearing != null) {
				lblDetails_Page_Bearing.setText(hotel.getAddr());
			}

			lblDetails_Page_K = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblDetails_Page_K");
			if (lblDetails_Page_K != null) {
				HPWPoint pt = new HPWPoint();
				pt.setX(hotel.getX());
				pt.setY(hotel.getY());
				String txtKCode = HMIModeUtils.getFavoritesKCode(pt);
				// The K-code text is cut to what lies between the first ':' and the first ')',
				// then split into three groups of three characters. Example: '(x:123456789)'
				// yields '123 456 789'. A code shorter than nine characters makes substring throw.
				txtKCode = txtKCode.substring(
						txtKCode.indexOf(":") + 1,
						txtKCode.indexOf(")"));

				String kcodestr = txtKCode.substring(0, 3) + " "
						+ txtKCode.substring(3, 6) + " "
						+ txtKCode.substring(6, 9);
				lblDetails_Page_K.setText(kcodestr);
			}

			lblDetails_Page_Distence = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblDetails_Page_Distence");

			if (lblDetails_Page_Distence != null) {
				// A purely numeric Distance is treated as meters: it is parsed, truncated to an
				// int, formatted by meterDisToString, and the field is overwritten with that text.
				// The formatted text no longer matches either pattern, so later binds show it
				// without converting again. Example: '1234.7' becomes the text for 1234 meters.
				if (!TextUtils.isEmpty(Distance)) {
					if (Distance.matches("[\\d]+")
							|| Distance.matches("[\\d.]+")) {
						int d = (int) Double.parseDouble(Distance);
						Distance = NaviAppUtil.meterDisToString(d, true);
					}
					lblDetails_Page_Distence.setText("约" + Distance);
				} else {
					lblDetails_Page_Distence.setText("暂无距离");
				}
			}

			lblDetails_Page_Area = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblDetails_Page_Area");
			if (lblDetails_Page_Area != null) {
				HPWPoint wPoint = new HPWPoint(), wPoint_ = new HPWPoint();
				// The direction label comes from the hotel point relative to the map center, read
				// with mode 2, passed to getDirection with -1 as its last argument. An empty
				// direction string leaves the label unchanged.
				mapView.getCenter(2, wPoint_);
				wPoint.setX(hotel.getX());
				wPoint.setY(hotel.getY());
				HPMathAPI mathAPI = sysEnv.getMathAPI();
				int direction = mathAPI.getDirection(wPoint, wPoint_,
						(short) -1);
				String directionStr = HMIModeUtils.getDirection(direction);
				if (directionStr != null && directionStr.length() > 0)
					lblDetails_Page_Area.setText(directionStr);
			}
			HFButtonWidget btnNavigation = (HFButtonWidget) HMIModeUtils.findWidgetByName(
					layer, "btnNavigation");
			if (btnNavigation != null) {
				btnNavigation.setOnClickListener(new HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget arg0) {
						// If the stored setting says to calculate the path, the route is planned
						// at once with the current route way. Otherwise dialog 0 asks for a
						// condition, and onDialogItemClick plans with the choice. Nothing happens
						// when initializationBeansKey is null.
						if (initializationBeansKey != null) {
							if (initializationBeansKey
									.isCalculationPathValue()) {
								int condition = HMIMapSurround
										.getCurrentSelectRouteWays();
								planRoute(condition);
							} else {
								CldCustomDialogUtil.showDialog(getContext(),
										0, mMode);
							}
						}
					}
				});
			}
			HFButtonWidget btnMap = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
					"btnMap");
			if (btnMap != null) {
				btnMap.setOnClickListener(new HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget arg0) {
						locateToMap(hotel.getX(), hotel.getY(), hotel.getName());
					}
				});
			}
			HFButtonWidget btnSurrounding = (HFButtonWidget) HMIModeUtils.findWidgetByName(
					layer, "btnSurrounding");
			if (btnSurrounding != null) {
				btnSurrounding
						.setOnClickListener(new HFOnWidgetClickInterface() {
							@Override
							public void onClick(HFBaseWidget arg0) {
								// The global from-mode value is set before opening CM_Mode_N1 with
								// the hotel name and coordinates.
								HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 27;
								Intent intent = new Intent(mMode.getActivity(),
										CM_Mode_N1.class);
								intent.putExtra("poiName",
										NaviAppUtil.getPoiName(hotel.getName()));
								intent.putExtra("pointX", hotel.getX());
								intent.putExtra("pointY", hotel.getY());
								HFModesManager.createMode(intent);
							}
						});
			}
			HFButtonWidget btnCollection = (HFButtonWidget) HMIModeUtils.findWidgetByName(
					layer, "btnCollection");
			final HPWPoint point = new HPWPoint();
			point.setX(hotel.getX());
			point.setY(hotel.getY());
			if (btnCollection != null) {
				btnCollection
						.setOnClickListener(new HFOnWidgetClickInterface() {
							@Override
							public void onClick(HFBaseWidget arg0) {
								CldFavoritesUtil.collectProcess(mMode, point,
										hotel.getName(), 2);
							}
						});

			}
			HFImageWidget imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(
					layer, "imgCollection");
			// The address book is searched, sorted and checked for the name before poiIsCollected
			// reads the collected state. The first drawable is used only when both the name and
			// the point match; otherwise the second is used.
			addressBookApi.search(-1, "", 0, null);
			addressBookApi.sort(0, true);
			addressBookApi.isSameName(hotel.getName(), -1);

			Object[] values = CldFavoritesUtil.poiIsCollected(point,
					hotel.getName());
			boolean isSanmeName = (Boolean) values[0];
			boolean isSamePoint = (Boolean) values[1];
			if (isSanmeName && isSamePoint) {
				HMIModeUtils.setWidgetDrawable(imgCollection, 0x0000B50F);
			} else {
				HMIModeUtils.setWidgetDrawable(imgCollection, 0x0000B50E);
			}

			HFButtonWidget btnShare = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
					"btnShare");
			if (btnShare != null) {
				btnShare.setOnClickListener(new HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget arg0) {
						CldCustomDialogUtil.showDialog(getContext(), 87, mMode);
					}
				});
			}
			return layer;
		}
	}

	/**
	 * Fills the second row: type, score, phone, price, cover image and the two date buttons.
	 */
	public View setShowHotelOrder(HFLayerWidget layer) {
		if (layer == null) {
			return null;
		} else {

			HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetByName(
					layer, "btnHotel");
			if (buttonWidget != null) {
				((Button) buttonWidget.getObject()).setClickable(false);
			}

			lblDetails_Page_Type = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblAddress");
			if (lblDetails_Page_Type != null) {
				lblDetails_Page_Type.setText(hotel.getType());
			}

			lblDetails_Page_Score = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblScore");
			lblDetails_Page_noScore = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblNone");

			String grade = ShareMethod.formatGrade(hotel.getGrade());
			// When formatGrade returns '0', the no-score label replaces the score label; any other
			// grade is shown with the points suffix.
			if (grade.equals("0")) {
				if (lblDetails_Page_noScore != null) {
					lblDetails_Page_noScore.setVisible(true);
				}
				if (lblDetails_Page_Score != null) {
					lblDetails_Page_Score.setVisible(false);
				}
			} else {
				if (lblDetails_Page_noScore != null) {
					lblDetails_Page_noScore.setVisible(false);
				}
				if (lblDetails_Page_Score != null) {
					lblDetails_Page_Score.setVisible(true);
					lblDetails_Page_Score.setText(grade + "分");
				}
			}
			lblDetails_Page_Call = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblCall");
			if (lblDetails_Page_Call != null) {
				lblDetails_Page_Call.setText(hotel.getTel());
			}
			btnDetails_Page_Call = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
					"btnCall");
			if (btnDetails_Page_Call != null) {
				btnDetails_Page_Call
						.setOnClickListener(new HFOnWidgetClickInterface() {
							public void onClick(HFBaseWidget sender) {
								// The number is read back from the label, not from hotel. The
								// placeholder text is only toasted. A real number opens
								// confirmation dialog 65 when the SIM is ready, and
								// onDialogItemClick turns that into a call.
								if (lblDetails_Page_Call != null) {
									String phone = lblDetails_Page_Call
											.getText().toString();
									if (!phone.equals("暂无号码")) {

										if (CldPhoneManager.isSimReady()) {
											CldCustomDialogUtil.showDialog(
													mMode.getContext(), phone,
													65, mMode);
										} else {
											CldDialog.showToast(getContext(),
													"无sim卡");
										}
									} else {

										CldDialog.showToast(getContext(), phone);
									}
								}
							}
						});
			}
			lblDetails_Page_Since = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblSince");
			if (lblDetails_Page_Since != null) {
				// A price of '0' hides the 'from' suffix and shows the no-price text in lblYuan;
				// any other value shows the price after a yuan sign.
				if (!"0".equals(hotel.getPrice())) {
					lblDetails_Page_Since.setText("元起");
					lblDetails_Page_Since.setVisible(true);
				} else {
					lblDetails_Page_Since.setVisible(false);
				}
			}
			lblDetails_Page_Yuan = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblYuan");
			if (lblDetails_Page_Yuan != null) {
				String strPrice;
				if ("0".equals(hotel.getPrice())) {
					strPrice = "暂无价格";
				} else {
					strPrice = "￥" + hotel.getPrice();
				}
				lblDetails_Page_Yuan.setText(strPrice);
			}
			lblDetails_Page_Icon = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgGroupPhoto");
			if (lblDetails_Page_Icon != null) {
				((ImageView) lblDetails_Page_Icon.getObject())
						.setScaleType(ImageView.ScaleType.FIT_XY);
				// The placeholder icon is set first, so the row shows an image while the first
				// detail image loads, or when there is none.
				Drawable draw = new BitmapDrawable(BitmapFactory
						.decodeResource(getResources(), R.drawable.no_icon));
				lblDetails_Page_Icon.setImageDrawable(draw);

				if (hotel.getDetailsImages() != null
						&& hotel.getDetailsImages().length > 0) {

					imageLoader.displayImage(hotel.getDetailsImages()[0],
							((ImageView) lblDetails_Page_Icon.getObject()),
							CldImageLoader.getOption());
				}

				lblDetails_Page_Icon
						.setOnClickListener(new HFOnWidgetClickInterface() {
							@Override
							public void onClick(HFBaseWidget arg0) {
								if (hotel.getDetailsImages() != null
										&& hotel.getDetailsImages().length != 0) {

									// First tap only: the gallery container is sized to the full
									// screen, then the adapter and a selection listener that
									// writes 'position+1' and '/total' are installed. Example:
									// selecting the third of five images shows '3' and '/5'.
									if (!setLayoutWidthHeight) {
										DisplayMetrics dm = new DisplayMetrics();
										getActivity().getWindowManager()
												.getDefaultDisplay()
												.getMetrics(dm);
										int screenWidth = dm.widthPixels;
										int screenHeigh = dm.heightPixels;
										LinearLayout layout = (LinearLayout) llImages
												.findViewById(R.id.ll_hotel_images);
										ViewGroup.LayoutParams lp = layout
												.getLayoutParams();
										lp.width = screenWidth;
										lp.height = screenHeigh;
										layout.setLayoutParams(lp);
										ImageAdapter imageAdapter = new ImageAdapter(
												hotel.getDetailsImages(),
												getContext());
										images_ga.setSpacing(10);
										images_ga.setAdapter(imageAdapter);
										images_ga
												.setOnItemSelectedListener(new OnItemSelectedListener() {
													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														int currentIndex = position + 1;
														int allImages = hotel
																.getDetailsImages().length;
														lblDetails_Page_ImageCount
																.setText(""
																		+ currentIndex);
														lblDetails_Page_ImageCount_1
																.setText("/"
																		+ allImages);
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parent) {
													}
												});
										setLayoutWidthHeight = true;
									}

									// The overlay and counters are shown only when the overlay
									// reports INVISIBLE; at any other visibility the tap does
									// nothing more.
									if (layFrosting.getVisibility() == View.INVISIBLE) {
										layFrosting.setVisible(true);
										lblDetails_Page_ImageCount
												.setVisible(true);
										lblDetails_Page_ImageCount_1
												.setVisible(true);
									}

								} else {
									CldDialog.showToast(getContext(), "无可查看图片");
								}

							}

						});
			}
			lblDetails_Page_Datein = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
					"btnDate1");
			if (lblDetails_Page_Datein != null) {
				// getBook() 0 disables the date buttons, and 1 shows the date as yyyy-MM-dd,
				// setting a default first if the field is null. Other values leave the text as it
				// is. The click listener is attached in every case.
				if (hotel.getBook() == 0) {
					lblDetails_Page_Datein.setEnabled(false);
				} else if (hotel.getBook() == 1) {

					if (selectedIn == null) {
						selectedIn = getDate(TODAY);
						lblDetails_Page_Datein.setText(formatTime(selectedIn));
					} else {
						lblDetails_Page_Datein.setText(formatTime(selectedIn));
					}
				}
				lblDetails_Page_Datein
						.setOnClickListener(new HFOnWidgetClickInterface() {
							@Override
							public void onClick(HFBaseWidget arg0) {
								// The request code equals the calendar type, and the current
								// selection is passed along as selected_date.
								Intent intent = new Intent(getContext(),
										CalendarActivity.class);
								intent.putExtra("calendar_type", CALENDAR_TYPE_IN);
								intent.putExtra("selected_date", selectedIn);
								startActivityForResult(intent, CALENDAR_TYPE_IN);
							}
						});
			}

			lblDetails_Page_Dateout = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
					"btnDate2");
			if (lblDetails_Page_Dateout != null) {
				if (hotel.getBook() == 0) {
					lblDetails_Page_Dateout.setEnabled(false);
				} else if (hotel.getBook() == 1) {
					if (selectedOut == null) {
						selectedOut = getDate(TOMORROR);
						lblDetails_Page_Dateout
								.setText(formatTime(selectedOut));
					} else {
						lblDetails_Page_Dateout
								.setText(formatTime(selectedOut));
					}
				}
				lblDetails_Page_Dateout
						.setOnClickListener(new HFOnWidgetClickInterface() {
							@Override
							public void onClick(HFBaseWidget arg0) {
								Intent intent = new Intent(getContext(),
										CalendarActivity.class);
								intent.putExtra("calendar_type",
										CALENDAR_TYPE_OUT);
								intent.putExtra("selected_date", selectedOut);
								// The check-out picker also receives the check-in text as
								// displayed, in yyyy-MM-dd form, not the yyyyMMdd field.
								intent.putExtra("in_date",
										lblDetails_Page_Datein.getText()
												.toString());
								startActivityForResult(intent,
										CALENDAR_TYPE_OUT);
							}
						});
			}
			return layer;
		}
	}

	/**
	 * Fills the last row. Groupons take precedence over coupons, both for the label and for the
	 * button. The label is the discount text, then the count, then a suffix, so 2 groupons with
	 * discount text D give 'D2条团购'. The row is hidden when the hotel has neither.
	 */
	public void setShowHotelGroupon(HFLayerWidget layer) {
		if (layer != null) {
			HFButtonWidget btnBulk = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
					"btnBulk");
			HFImageWidget imgBulk = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgBulk");

			HFImageWidget widget = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgArrow2");

			HFImageWidget widget1 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgline8");

			HFLabelWidget lblBulk = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblBulk");

			if (hotel.getGroupons() > 0 || hotel.getCoupons() > 0) {
				String str_label = "";
				// If the groupon discount text is null, the coupon branch can still fill the
				// label; if neither branch applies, the label is set to the empty string.
				if (hotel.getGroupons() > 0 && hotel.getGrouponDiscount() != null) {
					str_label = hotel.getGrouponDiscount()
							+ hotel.getGroupons() + "条团购";
					HMIModeUtils.setWidgetDrawable(imgBulk, 0x0000B946);
				} else if (hotel.getCoupons() > 0
						&& hotel.getCouponDiscount() != null) {
					str_label = hotel.getCouponDiscount() + hotel.getCoupons()
							+ "条优惠";
					HMIModeUtils.setWidgetDrawable(imgBulk, 0x0000B950);

				}
				if (lblBulk != null) {
					lblBulk.setText(str_label);
				}
			} else {
				if (layer != null) {
					layer.setVisible(false);
				}
			}

			if (btnBulk != null) {

				btnBulk.setOnClickListener(new HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget arg0) {
						if (hotel.getGroupons() > 0) {
							getGroupORCoupon(CheckType.GET_DES_GROUP);
						} else if(hotel.getCoupons() > 0){
							getGroupORCoupon(CheckType.GET_DES_COUPON);
						}
					}
				});
			}
		}

	}

	/**
	 * Binds one middle row, which is either a source title or a room. tPos is the row of the shown
	 * source's title: rows 2 to tPos are sources 0 to tPos-2, the next rLen rows are rooms, and
	 * each later row is source position-rLen-2. Example: sources A, B and C with B shown and 2
	 * rooms give tPos 3. Rows 2 and 3 are A and B, rows 4 and 5 are rooms 0 and 1, and row 6 is C.
	 */
	public void setShowHotelRooms(HFLayerWidget layer, final int position) {
		if (layer != null) {
			HFImageWidget imgArrow1 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgArrow1");
			HFImageWidget imgLogo = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgLogo");
			HFLabelWidget lblRoomType = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblRoomType");
			HFButtonWidget btnBooking = (HFButtonWidget) HMIModeUtils.findWidgetByName(
					layer, "btnBooking");

			HFLabelWidget lblPrice = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblPrice");
			HFLabelWidget lblSince1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblSince1");

			HFLabelWidget lblCashBack = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblCashBack");
			HFImageWidget imgline3 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgline3");
			HFImageWidget imgline4 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
					"imgline4");

			// All optional widgets are hidden first, because layout 2 serves both kinds of row and
			// each branch then shows only its own widgets.
			setWidgetUnVisible(imgLogo, lblRoomType, btnBooking, lblSince1);

			setWidgetUnVisible(lblPrice, lblCashBack, imgline3, imgline4);

			final int rLen = rooms.size();
			final int sLen = sources.size();
			final int tPos = getShowTitlePos(sources, show_fromname) + 2;
			if (position <= tPos || position > (tPos + rLen)) {

				setWidgetVisible(imgLogo, lblSince1, lblPrice, imgline3);

				int source_position = 0;
				if (position <= tPos) {
					source_position = position - 2;
				}

				if (position > (tPos + rLen)) {
					source_position = position - rLen - 2;
				}

				// Only the shown source's title gets the first arrow drawable, and only while its
				// flag is false and rooms exist. Collapsed titles, titles with no rooms and every
				// other source row use the second.
				if (position == tPos) {
					boolean isShow_sameFromName = pMap.get(show_fromname);
					HMIModeUtils.setWidgetDrawable(imgArrow1, 0x0000CC60);
					if (isShow_sameFromName || rLen == 0) {
						HMIModeUtils.setWidgetDrawable(imgArrow1, 0x0000CC56);
					}
				} else {
					HMIModeUtils.setWidgetDrawable(imgArrow1, 0x0000CC56);
				}

				if (!sources.isEmpty() && source_position >= 0
						&& source_position < sLen) {
					CldDataSource hotelSource = sources.get(source_position);

					if (imgLogo != null) {
						ImageView logoView = (ImageView) imgLogo.getObject();
						logoView.setImageResource(getFromIconId(hotelSource
								.getSrcName()));
					}

					int minPrice = (int) hotelSource.getPrice();
					if (lblPrice != null) {
						lblPrice.setText(new StringBuilder("￥").append(minPrice)
								.toString());
					}

					if (lblSince1 != null) {
						lblSince1.setTag("元起");
					}
					if (layer != null) {
						layer.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tap goes on only when NaviAppUtil.isFastDoubleClick()
								// returns true. The source index is then recomputed from position
								// in the same way as during binding.
								if (NaviAppUtil.isFastDoubleClick()) {
									int source_position = 0;
									if (position <= tPos) {
										source_position = position - 2;
									}

									if (position > (tPos + rLen)) {
										source_position = position - rLen - 2;
									}
									CldDataSource hotelSource = sources
											.get(source_position);
									int srcId = hotelSource.getSrcId();
									String fromName = hotelSource.getSrcName();

									// rooms is cleared first in every case. Tapping another source
									// makes it the shown one, resets its flag and loads its rooms
									// from the cache or the network. Tapping the shown source
									// toggles its flag: if the flag was true, the rooms are
									// reloaded and it becomes false; if it was false, the rooms
									// stay cleared and it becomes true, which collapses them.
									rooms.clear();

									if (!show_fromname.equals(fromName)) {
										show_fromname = fromName;
										if (pMap.containsKey(fromName)) {
											boolean isShow_sameFromName = pMap
													.get(fromName);
											if (isShow_sameFromName) {
												pMap.put(fromName, false);
											}
										}
										getRoomsFromCache(srcId, fromName);

									} else if (show_fromname
											.equals(fromName)) {
										if (pMap.containsKey(fromName)) {
											boolean isShow_sameFromName = pMap
													.get(show_fromname);
											if (isShow_sameFromName) {
												getRoomsFromCache(srcId,
														fromName);
											}

											if (isShow_sameFromName) {
												isShow_sameFromName = false;
											} else {
												isShow_sameFromName = true;
											}
											pMap.put(show_fromname,
													isShow_sameFromName);
										}

									}

									// The rebuild happens at once, so a network reload first shows
									// the title with no rooms until 10137 arrives.
									updateHotelDetail();

								}
							}
						});
					}

				}

			} else {
				setWidgetVisible(lblRoomType, lblPrice, lblCashBack, btnBooking,imgline4);
				// The last room row shows imgline3 in place of imgline4 as its separator.
				if (position == (tPos + rLen)) {
					setWidgetUnVisible(imgline4);
					setWidgetVisible(imgline3);
				}

				// The room index is position - tPos - 1, so the row right after the title is room
				// 0.
				final HotelRoom hotelRoom = rooms.get(position - tPos - 1);

				if (lblRoomType != null) {
					// Spaces are stripped from the room type before formatString adds spaces back
					// at digit boundaries only.
					lblRoomType.setText(formatString(hotelRoom.getTypeName()
							.replaceAll(" ", "")));
				}

				if (lblPrice != null) {
					lblPrice.setText("￥" + hotelRoom.getPrice() * liveDays);
				}

				if (lblCashBack != null) {
					lblCashBack.setText("返现￥" + hotelRoom.getRebate());
				}

				if (btnBooking != null) {
					Button btnBook = ((Button) btnBooking.getObject());
					// Status 1 enables and selects the button with the booking text. Any other
					// status disables it and shows the sold-out text.
					if (hotelRoom.getStatus() == 1) {
						btnBook.setEnabled(true);
						btnBook.setSelected(true);
						btnBook.setText("预订");
					} else {
						btnBook.setEnabled(false);
						btnBook.setSelected(false);
						btnBook.setText("订完");
					}
					btnBooking.setOnClickListener(new HFOnWidgetClickInterface() {
						@Override
						public void onClick(HFBaseWidget arg0) {
							// A null or empty booking URL does nothing. Otherwise the trimmed URL
							// goes to HMIModeUtils.enterWebBrowse, titled with the source and
							// hotel names, and an analytics event is logged.
							String bookUrl = hotelRoom.getBookUrl();
							if (bookUrl != null && !bookUrl.equals("")) {
								bookUrl = bookUrl.trim();
								HMIModeUtils.enterWebBrowse(getContext(),
										bookUrl, hotelRoom.getFromName()
												+ "——" + hotel.getName());
								NaviAppUtil.onUmengEvent("CMHO_ORDER");
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Acts only on back-key release and closes things in order: the image overlay first, then any
	 * progress, and only then the mode. Every back release is consumed; all other events return
	 * false.
	 */
	protected boolean onMessageProc(HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
				if (layFrosting.getVisibility() == View.VISIBLE) {
					layFrosting.setVisible(false);
					lblDetails_Page_ImageCount.setVisible(false);
					lblDetails_Page_ImageCount_1.setVisible(false);
					return true;
				} else if (HFModesManager.isShowingProgress()) {
					HFModesManager.cancelProgress();
					return true;
				}

				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

	/**
	 * Null entries are skipped, so callers can pass widgets whose lookup by name found nothing.
	 */
	public void setWidgetVisible(HFBaseWidget... widgets) {
		for (HFBaseWidget w : widgets) {
			if (w != null) {
				w.setVisible(true);
			}
		}
	}

	public void setWidgetUnVisible(HFBaseWidget... widgets) {
		for (HFBaseWidget w : widgets) {
			if (w != null) {
				w.setVisible(false);
			}
		}
	}

	/**
	 * Returns the index of the last source whose name equals name, or 0 when none matches or the
	 * list is null.
	 */
	public int getShowTitlePos(List<CldDataSource> ss, String name) {
		int pos = 0;
		if (ss != null) {
			int l = ss.size();
			for (int i = 0; i < l; i++) {
				CldDataSource hotelSource = ss.get(i);
				if (hotelSource.getSrcName().equals(name)) {
					pos = i;
				}
			}
			return pos;
		}

		return pos;
	}

	/**
	 * Counts are read once, in the constructor, which is why updateHotelDetail creates a new
	 * adapter after sources or rooms change. Groups have no children. getGroupData sends each row
	 * to the filler for its index and keeps row 0's layer in collectionLayer.
	 */
	public class HMIHotelsAdapter implements HFExpandableAdapterWidget {

		private int sLen = 0;
		private int rLen = 0;
		private int mlen = 0;

		public HMIHotelsAdapter() {
			initHotelAdapter();
		}

		public void initHotelAdapter() {
			if (sources != null) {
				sLen = sources.size();
			}

			if (rooms != null) {
				rLen = rooms.size();
			}

			mlen = sLen + rLen + 3;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View listItem) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return mlen;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			layer.setClickable(true);
			if (groupIndex == 0) {
				collectionLayer = layer;
				setShowHotelDes(layer);
			} else if (groupIndex == 1) {
				setShowHotelOrder(layer);
			} else if (mlen != 3 && groupIndex > 1 && groupIndex < mlen - 1) {
				// With only 3 rows there are no middle rows, and index 2 goes to the groupon row.
				setShowHotelRooms(layer, groupIndex);
			} else if (groupIndex == mlen - 1) {
				setShowHotelGroupon(layer);
			}

			return listItem;
		}
	}

	/**
	 * Inserts a space after each character that ends a digit run or comes right before one.
	 * Example: 'ab12cd' becomes 'ab 12 cd'. A boundary at index 0 gets no space, because
	 * arrayContainsNum ignores 0, the value held by unused slots of num. num has room for 30
	 * boundary positions.
	 */
	public String formatString(String content) {
		StringBuilder builder = new StringBuilder();
		char[] cs = content.toCharArray();
		int[] num = new int[30];
		int count = 0;
		for (int i = 0; i < cs.length; i++) {
			if (Character.isDigit(cs[i])) {
				if (i + 1 < cs.length && !Character.isDigit(cs[i + 1])) {
					num[count] = i;
					count++;
				}
			}
			if (!Character.isDigit(cs[i])) {
				if (i + 1 < cs.length && Character.isDigit(cs[i + 1])) {
					num[count] = i;
					count++;
				}
			}
		}

		for (int i = 0; i < cs.length; i++) {
			if (arrayContainsNum(num, i)) {
				builder.append(cs[i]).append(" ");
			} else {
				builder.append(cs[i]);
			}
		}

		return builder.toString();
	}

	/**
	 * Linear search that never reports 0 as found, so zero-filled slots do not count as matches.
	 */
	private boolean arrayContainsNum(int[] array, int number) {
		boolean contains = false;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == number && number != 0) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Chooses a source logo by which of three fixed substrings the source name contains, checked
	 * in order, with the app icon as the fallback.
	 */
	public int getFromIconId(String fromName) {
		if (fromName.contains("携程")) {
			return R.drawable.icon_xiecheng;
		} else if (fromName.contains("艺龙")) {
			return R.drawable.icon_yilong;
		} else if (fromName.contains("同程")) {
			return R.drawable.icon_tongcheng;
		} else {
			return R.drawable.app_icon;
		}
	}

	/**
	 * Opens map mode CldModeB1 on the hotel. It first sets the global from-mode value and sets
	 * hmiGvp.position to -1, then passes a near-by entity with type code 1201 plus the coordinates
	 * and name.
	 */
	public void locateToMap(long x, long y, String name) {
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
		hmiGvp.position = -1;
		Intent intent = new Intent(getContext(), CldModeB1.class);
		CldNearByentity byentity = new CldNearByentity();
		byentity.setDistance(hotel.getDistance());
		byentity.setGroupons(hotel.getGroupons());
		byentity.setKuid(hotel.getUid());
		byentity.setName(hotel.getName());
		byentity.setTypeCode(1201);
		intent.putExtra("CldNearByentity", byentity);
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		intent.putExtra("name", name);
		HFModesManager.createMode(intent);
	}

	/**
	 * Gallery adapter over image URLs. Each item image is sized to the full screen width and half
	 * the screen height, then stretched to fit.
	 */
	public class ImageAdapter extends BaseAdapter {
		private String[] imageUrls;
		private Context context;

		public ImageAdapter(String[] imageUrls, Context context) {
			this.imageUrls = imageUrls;
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return imageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap image = null;
			boolean showProgress = false;

			// A view is inflated and its image loaded only when convertView is null. A recycled
			// view is returned as it is, after reading its tag back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.hotel_image_item, null);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.gallery_image);

				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeigh = dm.heightPixels;
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeigh / 2);
				imageView.setLayoutParams(lp);

				imageView.setScaleType(ScaleType.FIT_XY);

				if (!TextUtils.isEmpty(imageUrls[position])) {
					imageLoader.displayImage(imageUrls[position], imageView,
							CldImageLoader.getOptionForHotel(),
							new SimpleImageLoadingListener(),
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
								}
							});
				}
				convertView.setTag(image);

			} else {
				image = (Bitmap) convertView.getTag();
			}

			ProgressBar bar = (ProgressBar) convertView
					.findViewById(R.id.pb_hotel_image_item);
			// showProgress is never set true in this method, so the progress bar is always hidden.
			if (!showProgress) {
				bar.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public enum CheckType {
		GET_RATE_PLAN, GET_RATE_SOURCE, GET_DES_GROUP, GET_DES_COUPON
	}

	/**
	 * Dispatches on the dialog type this class passes to CldCustomDialogUtil.showDialog: 0 for the
	 * route condition choice, 30 for rename, 65 for call confirmation, 78 for sending to the
	 * device and 87 for sharing.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case 0:
			// Only the first four buttons map to route conditions through
			// getClickRoutePlanContion; higher buttons are ignored.
			if (whichButton < 4) {
				int condition = HMIMapSurround
						.getClickRoutePlanContion(whichButton);
				planRoute(condition);
			}
			break;

		case 30:
			if (whichButton == 0) {
				HPWPoint wPoint = new HPWPoint();
				mapView.getCenter(2, wPoint);
				CldFavoritesUtil.renamePoiCollected(hotel.getName(), mMode,
						wPoint);
			}
			break;
		case 65:
			if (whichButton == 0) {
				CldPhoneCall.makePhoneCalls(mMode.getContext(),
						lblDetails_Page_Call.getText().toString());
				NaviAppUtil.onUmengEvent("CMHO_DIA");
			}
			break;
		case 78:
			// Button 4 opens share dialog 87. Any other button sends the point to the device with
			// type whichButton + 1, so button 0 sends type 1.
			if (whichButton == 4) {
				CldCustomDialogUtil.showDialog(getContext(), 87, mMode);
			} else {
				sendConnectedMessage(whichButton + 1);
			}
			break;
		case 87:
			// Name and district are read from the labels that setShowHotelDes fills, so row 0 must
			// have been bound first.
			String poiName = lblDetails_Page_Name.getText().toString();

			String districtName = lblDetails_Page_Bearing.getText().toString();

			if (WifiApOp.isConnected()) {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(poiName, districtName, 0);
					break;
				case 1:
					HMIModeUtils.sharePos(poiName, districtName, 1);
					break;
				case 2:
					HMIModeUtils.sharePos(poiName, districtName, 2);
					break;
				case 3:
					HMIModeUtils.sharePos(poiName, districtName, 3);
					break;
				case 4:
					HMIModeUtils.sharePos(poiName, districtName, 4);
					break;
				}
			} else {
				// 未连接时列表中没有第一项，序号后移一位
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(poiName, districtName, 1);
					break;
				case 1:
					HMIModeUtils.sharePos(poiName, districtName, 2);
					break;
				case 2:
					HMIModeUtils.sharePos(poiName, districtName, 3);
					break;
				case 3:
					HMIModeUtils.sharePos(poiName, districtName, 4);
					break;
				}
			}
			break;
		}

	}

	/**
	 * Builds the point message from label text. The spaces added to the K-code for display are
	 * removed again, so '123 456 789' is sent as '123456789'.
	 */
	private void sendConnectedMessage(int type) {
		ApPoiInfo poi = new ApPoiInfo();
		poi.name = lblDetails_Page_Name.getText().toString();
		poi.kcode = lblDetails_Page_K.getText().toString().replaceAll(" ", "");
		poi.addr = lblDetails_Page_Bearing.getText().toString();
		poi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(poi, getActivity());
	}

	/**
	 * Routes from the map center, read with mode 0 and named with the my-location string, to the
	 * hotel point. The trailing 3 is passed unchanged to calcRoute.
	 */
	private void planRoute(int condition) {
		HPRPPosition started = new HPRPPosition();
		HPRPPosition destination = new HPRPPosition();
		HPWPoint sPoint = new HPWPoint(), dPoint = new HPWPoint();
		mapView.getCenter(0, sPoint);
		dPoint.setX(hotel.getX());
		dPoint.setY(hotel.getY());
		started.setPoint(sPoint);
		destination.setPoint(dPoint);
		started.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
		destination.setName(NaviAppUtil.getPoiName(hotel.getName()));

		CldRouteUtil.calcRoute(this, started, null, destination, condition,
				3);
	}

	/**
	 * Turns yyyyMMdd into yyyy-MM-dd; input shorter than 8 characters throws.
	 */
	public String formatTime(String time) {
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8);
	}

	/**
	 * Formats the instant as yyyyMMdd in the default time zone.
	 */
	private String getDate(long mills) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return String.valueOf(dateFormat.format(mills));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If a share SSO handler is registered for this request code, it gets the result first;
		// the calendar branch below runs regardless.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// 101 is the result code checked for a calendar pick. A check-out date on or before
		// check-in is replaced by the day after check-in, so check-in ...0315 with check-out
		// ...0314 gives check-out ...0316. For bookable hotels both branches then empty the room
		// cache, restart the source request with the new dates and rebuild the list.
		if (resultCode == 101) {
			int calendar_type = data.getIntExtra("calendar_type",
					CALENDAR_TYPE_IN);

			if (calendar_type == CALENDAR_TYPE_IN) {
				selectedIn = data.getStringExtra("selecteddate");
			} else if (calendar_type == CALENDAR_TYPE_OUT) {
				selectedOut = data.getStringExtra("selecteddate");
			}

			if (selectedIn != null && selectedOut != null) {
				if (selectedIn.compareTo(selectedOut) >= 0) {
					selectedOut = getNextDate(selectedIn);
					if (hotel.getBook() == 1) {
						clearRoomsCache();
						getRatePlan(hotel.getUid(), selectedIn, selectedOut,
								"", CheckType.GET_RATE_SOURCE);
						updateForCalendar = true;
						updateHotelDetail();
					}
				} else {
					if (hotel.getBook() == 1) {
						clearRoomsCache();
						getRatePlan(hotel.getUid(), selectedIn, selectedOut,
								"", CheckType.GET_RATE_SOURCE);
						updateForCalendar = true;
						updateHotelDetail();

					}
				}
			}
		}
	}

	/**
	 * Parses yyyyMMdd and returns the next day in the same form. One is subtracted from month
	 * because Calendar months are zero-based. Example: '...0331' sets Calendar month 2, which is
	 * March, day 31; adding one day gives '...0401'.
	 */
	private String getNextDate(String today) {
		int year = Integer.parseInt(today.substring(0, 4));
		int month = Integer.parseInt(today.substring(4, 6));
		// Calendar 的月份从0开始；1月时借助宽松模式回滚到下一年
		if (month != 1) {
			month--;
		} else {
			year--;
			month = 12;
		}
		int day = Integer.parseInt(today.substring(6));

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		calendar.set(year, month, day);
		calendar.add(Calendar.DAY_OF_YEAR, 1);

		Date date = calendar.getTime();
		return sdf.format(date);
	}

	/**
	 * Fetches the hotel's groupons or coupons, then opens CM_Mode_N11 or CM_Mode_N12 on the UI
	 * thread with a copy of the list. A null list does nothing. A NullPointerException while
	 * posting, for example from getActivity, is caught and printed, and the result is dropped.
	 */
	public void getGroupORCoupon(CheckType type) {
		if (type.equals(CheckType.GET_DES_GROUP)) {
			CldKBDevelopAPI.getInstance().getPoiGroups(hotel.getUid(),
					new IPoiGC() {
						@Override
						public void onGetResult(int arg0,
								final List<CldNearCoupon> groupons) {

							if (groupons != null) {
								try {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(mMode
													.getContext(),
													CM_Mode_N11.class);
											intent.putExtra("grouponslist",
													new ArrayList<CldNearCoupon>(
															groupons));
											intent.putExtra("poiuid",
													hotel.getUid());
											intent.putExtra("poitype", 1201);
											intent.putExtra("Distance",
													Distance);
											intent.putExtra("pointX", locPointX);
											intent.putExtra("pointY", locPointY);
											HFModesManager.createMode(intent);
										}
									});
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else if (type.equals(CheckType.GET_DES_COUPON)) {
			CldKBDevelopAPI.getInstance().getPoiCoupons(hotel.getUid(),
					new IPoiGC() {
						@Override
						public void onGetResult(int arg0,
								final List<CldNearCoupon> coupons) {
							if (coupons != null) {
								try {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent(mMode
													.getContext(),
													CM_Mode_N12.class);
											intent.putExtra("couponslist",
													new ArrayList<CldNearCoupon>(
															coupons));
											intent.putExtra("Distance",
													Distance);
											intent.putExtra("pointX", locPointX);
											intent.putExtra("pointY", locPointY);
											HFModesManager.createMode(intent);
										}
									});
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Does nothing when isPromptNoNet returns true. Otherwise it cancels any progress and shows a
	 * new one before starting the request. GET_RATE_SOURCE fills sources and GET_RATE_PLAN fills
	 * rooms. A null list from the API changes nothing; a non-empty one posts 10139 or 10137
	 * through HFModesManager, and an empty one posts 10140 or 10138 to the local handler.
	 */
	private void getRatePlan(String uid, String checkindate,
			String checkoutdate, String checkSrcid, CheckType type) {
		if (!HMIModeUtils.isPromptNoNet()) {
			HFModesManager.cancelProgress();
			HFModesManager.showProgress("正在获取酒店房间信息...");
			if (type.equals(CheckType.GET_RATE_SOURCE)) {
				CldKBDevelopAPI.getInstance().getRateSourceList(uid,
						checkindate, checkoutdate, new IGetRateSourceList() {
							@Override
							public void onGetResult(int arg0,
									List<CldDataSource> list) {
								if (list != null) {
									// sources is cleared and refilled in place, so it stays the
									// same list object that the adapter and the row binders read.
									sources.clear();
									sources.addAll(list);

									if (sources != null && sources.size() > 0) {
										handler.removeMessages(10139);
										HFModesManager.sendMessage(null, 10139,
												null, null);
									} else {
										handler.removeMessages(10140);
										handler.sendEmptyMessage(10140);
										System.out.println("标题资源为空");
									}
								}
							}
						});
			}

			if (type.equals(CheckType.GET_RATE_PLAN)) {
				CldKBDevelopAPI.getInstance().getRatePlan(uid, checkindate,
						checkoutdate, checkSrcid, new IGetRatePlan() {
							@Override
							public void onGetResult(int arg0,
									List<HotelRoom> list) {
								if (list != null) {
									rooms.clear();
									rooms.addAll(list);

									if (rooms != null && rooms.size() > 0) {
										handler.removeMessages(10137);
										HFModesManager.sendMessage(null, 10137,
												null, null);
									} else {
										handler.removeMessages(10138);
										handler.sendEmptyMessage(10138);
										System.out.println("房间信息为空");
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Orders sources by ascending price using Float.compareTo.
	 */
	public class SourceComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			CldDataSource source1 = (CldDataSource) o1;
			CldDataSource source2 = (CldDataSource) o2;
			Float s1 = source1.getPrice();
			Float s2 = source2.getPrice();
			return s1.compareTo(s2);
		}
	}

	/**
	 * Returns true only when lasttime lies within the last 60,000 ms, that is, while the cache
	 * entry is fresh. A difference of 0 returns false, and a lasttime of 0, used when no time is
	 * stored, also returns false.
	 */
	public boolean isCacheOutTime(long lasttime) {
		long time = System.currentTimeMillis();
		long timeD = time - lasttime;
		if (0 < timeD && timeD < 60000) {
			return true;
		}
		return false;
	}

	/**
	 * Appends the cached rooms when an entry exists and is under a minute old; otherwise it
	 * requests the rate plan for srcId with the current dates. Callers clear rooms first, because
	 * this only appends.
	 */
	public void getRoomsFromCache(int srcId, String fromName) {
		long lasttime = 0;
		if (cacheTimes.containsKey(fromName)) {
			lasttime = cacheTimes.get(fromName);
		}

		if (cacheRooms.containsKey(fromName) && isCacheOutTime(lasttime)) {
			rooms.addAll(cacheRooms.get(fromName));
		} else {
			getRatePlan(hotel.getUid(), selectedIn, selectedOut, "" + srcId,
					CheckType.GET_RATE_PLAN);
		}
	}

	/**
	 * Called when the dates change, since the cached rooms belong to the previous date range.
	 */
	public void clearRoomsCache() {
		if (cacheTimes != null) {
			cacheTimes.clear();
		}
		if (cacheRooms != null) {
			cacheRooms.clear();
		}
	}
}
