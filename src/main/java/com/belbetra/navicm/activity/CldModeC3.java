/*
 * Shows a single expandable list of system messages; each group is a CldSystemMsg from the
 * adapter's systemListAdt, and no group has children. Entries come either from CldMessageHelper
 * requests, whose replies arrive as mode messages 114 to 121 in HMIOnMessageListener, or from
 * local caches read through CldNewsApi, whose outcome is posted to myHandler as a CMM_* code.
 * Stopping a scroll at the bottom or top of the list pages in up to PAGESIZE more entries. Tapping
 * an entry sets its read mark to 3 and queues it in the static clickListInternet and
 * clickListNative lists. setMsgReadStatus drains both lists when the screen is left, sending
 * server entries when online or storing them in CallBackMsgTable when offline;
 * keepPaceWithNativeMsgStatus replays that table before the next online load.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.update.CldUpdateAlertDialog;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.message.CldMessageHelper;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.view.Sys_CustomDialog;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.bll.CldBllUtil;
import com.belbetra.ols.sap.bean.CldSapKMParm;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CldModeC3 extends BaseHFModeFragment
{
	private HPSysEnv sysEnv;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private HFButtonWidget btnReturn, btnMap, btnPlace, btnSystem;
	private HFExpandableListWidget lstPlace, lstRoute, lstSystem;
	private CldMessageHelper cldMsgHelper; // 消息接口类
	private CldNewsApi cldNewsApi;
	public static ArrayList<String> clickListInternet = new ArrayList<String>(); // 传递到服务器的点击列表
	public static ArrayList<String> clickListNative = new ArrayList<String>(); // 传递到本地的点击列表
	private ArrayList<CldSapKMParm> cldParmList1; // 消息体参数
	private MsgAdapter msgAdapter2;
	private String Tag;// 消息类型
	/**
	 * Result codes posted to myHandler by the local loading paths; only myHandler.handleMessage
	 * reads them.
	 */
	public static final int CMM_INIT_DATA_SUCCESSED = 26; // 刷新数据成功
	public static final int CMM_INIT_DATA_FAILED = 27; // 刷新数据失败
	public static final int CMM_UP_DATA_SUCCESSED = 28; // 刷新数据成功
	public static final int CMM_UP_DATA_FAILED = 29; // 刷新数据失败
	public static final int CMM_DOWN_DATA_SUCCESSED = 30; // 刷新数据成功
	public static final int CMM_DOWN_DATA_FAILED = 31; // 刷新数据失败
	public static final int CMM_UPDATE_MSGSTATUS_SUCCESSED = 32;// 同步消息状态成功
	public static final int CMM_UPDATE_MSGSTATUS_FAILED = 33;// 同步消息状态失败
	private HMIOnCtrlClickListener listener;
	/**
	 * Kept current by onScroll: firstItem is the index of the first visible row and lastItem is
	 * one past the last visible row; onScrollStateChanged compares both with the list size.
	 */
	private int firstItem = 0;
	private int lastItem = 0;
	private MsgListItemClickListener mListItemClickLis;
	private MsgListViewScrollListener mLvScrollLis;
	private boolean isClickSys;
	/**
	 * Number of entries asked for per load, both for the first page and for each scroll page.
	 */
	private final int PAGESIZE = 10;
	/**
	 * Widget IDs given to HMIModeUtils so that HMIOnCtrlClickListener can tell senders apart
	 * through getId; each value in this block is distinct.
	 */
	private static final int WIDGET_ID_BTN_CLOUD = 1;
	private static final int WIDGET_ID_BTN_AKEY = 2;
	private static final int WIDGET_ID_BTN_SYSTEM = 3;
	private static final int WIDGET_ID_LAY_CLOUD_LIST = 4;
	private static final int WIDGET_ID_LAY_AKEY_LIST = 5;
	private static final int WIDGET_ID_LAY_SYSTEM_LIST = 6;
	private static final int WIDGET_ID_LAY_BTN = 7;
	private static final int WIDGET_ID_LAY_CLOUD_UNLOGINED = 8;
	private static final int WIDGET_ID_LAY_AKEY_UNLOGINED = 9;
	private static final int WIDGET_ID_LAY_SYSTEM_UNLOGINED = 10;
	private static final int WIDGET_ID_LBL_CLOUD_UNLOGINED = 11;
	private static final int WIDGET_ID_LBL_AKEY_UNLOGINED = 12;
	private static final int WIDGET_ID_LBL_SYSTEM_UNLOGINED = 13;
	private static final int WIDGET_ID_LBL_CLOUD_UNLOGINED1 = 14;
	private static final int WIDGET_ID_LBL_AKEY_UNLOGINED1 = 15;
	private static final int WIDGET_ID_LBL_SYSTEM_UNLOGINED1 = 16;
	private static final int WIDGET_ID_IMAGE_NO_DATA_PLACE = 17;
	private static final int WIDGET_ID_IMAGE_NO_DATA_ROUTE = 19;
	private static final int WIDGET_ID_IMAGE_NO_DATA_SYSTEM = 18;
	private static final int WIDGET_ID_IMAGE_NO_DATA_PLACE1 = 20;
	private static final int WIDGET_ID_IMAGE_NO_DATA_ROUTE1 = 21;
	private static final int WIDGET_ID_IMAGE_NO_DATA_SYSTEM1 = 22;
	private static final int WIDGET_ID_IMAGE_IS_READ_PLACE = 23;
	private static final int WIDGET_ID_IMAGE_IS_READ_ROUTE = 24;
	private static final int WIDGET_ID_IMAGE_IS_READ_SYSTEM = 25;
	@Override
	protected String getModeName()
	{
		return "C3.lay";
	}
	/**
	 * The order matters: initVar creates the adapter and listeners that initControls wires up, and
	 * switchTitle needs lstSystem, which initControls looks up.
	 */
	@Override
	protected boolean onInit()
	{
		initVar();
		initControls();
		switchTitle();
		return true;
	}
	/**
	 * Only the listener objects are created here; the list widget has no adapter until switchTitle
	 * sets it.
	 */
	private void initVar()
	{
		sysEnv = NaviAppCtx.getHPSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		Tag = "1,2,3,4";// 定义消息类型
		cldMsgHelper = CldMessageHelper.getInstance(getApplication());
		cldNewsApi = CldNewsApi.getinstance();
		cldParmList1 = new ArrayList<CldSapKMParm>(); // 消息体存储列表
		msgAdapter2 = new MsgAdapter();
		mListItemClickLis = new MsgListItemClickListener();
		mLvScrollLis = new MsgListViewScrollListener();
		setOnMessageListener(new HMIOnMessageListener());
		listener = new HMIOnCtrlClickListener();
		isClickSys = false;
	}

	private void initControls()
	{
		// Hides the button layer and the empty-state layers for the place and route lists, so only
		// the system list area can show.
		HMIModeUtils.initLayer(WIDGET_ID_LAY_BTN, this, "layInformation", false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CLOUD_UNLOGINED, this, "layNotloggedPlace", false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_AKEY_UNLOGINED, this, "layNotloggedRoute", false);
		HMIModeUtils.initControl(WIDGET_ID_BTN_CLOUD, this, "btnMap", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_AKEY, this, "btnPlace", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SYSTEM, this, "btnSystem", listener);
		lstSystem = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstSystem");
		lstSystem.setOnGroupClickListener(mListItemClickLis);
		((ExpandableListView) lstSystem.getObject()).setOnScrollListener(mLvScrollLis);
		btnReturn = (HFButtonWidget) HMIModeUtils.findWidgetByName(CldModeC3.this, "btnReturn");
		// The touch listener handles the return button itself: press swaps in an icon bitmap as
		// background, release flushes queued read marks and returns to mode A1.
		btnReturn.getObject().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						Bitmap bitmap = HMIModeUtils.getIconBitmap(53181);
						Drawable drawable = new BitmapDrawable(bitmap);
						btnReturn.getObject().setBackgroundDrawable(drawable);
						break;
					case MotionEvent.ACTION_UP:
						if (HFModesManager.isShowingProgress())
						{
							HFModesManager.closeProgress();
						}
						setMsgReadStatus(cldMsgHelper);
						HFModesManager.returnToMode("A1");
						break;
				}
				// Returning true consumes every touch event, so the view's own touch handling,
				// including its click detection, is skipped.
				return true;
			}
		});
		// Because the touch listener consumes touches, this click handler runs only when a click
		// is performed another way, such as performClick; it repeats the release path.
		btnReturn.getObject().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (HFModesManager.isShowingProgress())
				{
					HFModesManager.closeProgress();
				}
				setMsgReadStatus(cldMsgHelper);
				HFModesManager.returnToMode("A1");
			}
		});

	}

	/**
	 * Switches between the list and the empty panel. On an empty list the list layer is hidden,
	 * the layNotloggedSystem panel is shown with a tappable label and image, and tapping either
	 * one (IDs 11 and 17) reaches HMIOnCtrlClickListener, which calls initData. In both branches
	 * the "2" label and image get a null listener and are hidden.
	 */
	private void setNoDataUI()
	{
		if (msgAdapter2.systemListAdt.size() == 0)
		{
			// 隐藏系统消息列表
			setListViewVisiable(false);
			HMIModeUtils.initLayer(WIDGET_ID_LAY_SYSTEM_UNLOGINED, this, "layNotloggedSystem", true);
			HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNotloggedSystem");
			if (lblPlace != null)
			{
				lblPlace.setVisible(true);
				lblPlace.setEnabled(true);
				String text = "暂无系统消息," + "点击图标刷新";
				lblPlace.setText(text);
				lblPlace.setOnClickListener(listener);
			}
			HMIModeUtils.initControl(WIDGET_ID_LBL_CLOUD_UNLOGINED1, this, "lblNotloggedSystem2", null, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMAGE_NO_DATA_PLACE1, this, "imgNotloggedSystem2", null, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMAGE_NO_DATA_PLACE, this, "imgNotloggedSystem", listener, true, true);
			HMIModeUtils.initControl(WIDGET_ID_LBL_CLOUD_UNLOGINED, this, "lblNotloggedSystem", listener, true, true);
		}
		else
		{
			// 显示系统消息列表
			setListViewVisiable(true);
			HMIModeUtils.initControl(WIDGET_ID_LBL_CLOUD_UNLOGINED1, this, "lblNotloggedSystem2", null, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMAGE_NO_DATA_PLACE1, this, "imgNotloggedSystem2", null, false, false);
			HMIModeUtils.initControl(WIDGET_ID_IMAGE_NO_DATA_PLACE, this, "imgNotloggedSystem", listener, false, false);
			HMIModeUtils.initControl(WIDGET_ID_LBL_CLOUD_UNLOGINED, this, "lblNotloggedSystem", listener, false, false);
		}
	}

	// 初始化数据
	private void initData()
	{
		// Only an empty list starts a load; a filled list just posts a success code so the UI and
		// badge are refreshed without fetching.
		if (msgAdapter2.systemListAdt.size() == 0)
		{
			// The progress dialog opened here is closed by myHandler or by the mode message
			// handler once a result code or reply arrives.
			HFModesManager.showProgress("正在加载...");
			// 登陆状态
			if (CldUserCenterUtil.getInstance(getApplication()).isLogined())
			{
				// 网络是否可用
				if (NaviAppUtil.isNetConnected())
				{
					// Online, queued or stored read marks are synced first; if there are none, the
					// FAILED code leads to getData, which requests fresh messages.
					keepPaceWithNativeMsgStatus();
				}
				else
				{
					// 读取缓存的系统消息
					@SuppressWarnings("unchecked")
					ArrayList<CldSystemMsg> sysMsgList = (ArrayList<CldSystemMsg>) cldNewsApi
							.getCldMsgCachebyMsgId(3, 0L, PAGESIZE);
					if (sysMsgList != null && sysMsgList.size() > 0)
					{
						msgAdapter2.systemListAdt.clear();
						msgAdapter2.systemListAdt = sysMsgList;
						CldLog.i("initData", "msgAdapter2.systemListAdt = " + msgAdapter2.systemListAdt.size());
						myHandler.sendEmptyMessage(CMM_INIT_DATA_SUCCESSED);
					}
					else
					{
						myHandler.sendEmptyMessage(CMM_INIT_DATA_FAILED);
					}
				}
			}
			else
			{
				// 读取本地缓存的系统消息
				ArrayList<CldSystemMsg> sysMsgList = cldNewsApi.getDeviceSystemMsg(0L, 1, PAGESIZE);
				if (sysMsgList != null && sysMsgList.size() > 0)
				{
					msgAdapter2.systemListAdt.clear();
					msgAdapter2.systemListAdt = sysMsgList;
					myHandler.sendEmptyMessage(CMM_INIT_DATA_SUCCESSED);
				}
				else
				{
					myHandler.sendEmptyMessage(CMM_INIT_DATA_FAILED);
				}
			}
		}
		else
		{
			myHandler.sendEmptyMessage(CMM_INIT_DATA_SUCCESSED);
		}
	}

	/**
	 * 对比本地和服务器的最新消息
	 */
	private void keepPaceWithNativeMsgStatus()
	{
		CMDataBaseQuery database = CMDataBaseQuery.getInstance();
		int counts = database.getCount("CallBackMsgTable");
		if (counts > 0)
		{
			Cursor mCursor = null;
			mCursor = database.query("CallBackMsgTable");
			if (mCursor != null && mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast())
				{
					String name = mCursor.getString(mCursor.getColumnIndex("name"));
					clickListInternet.add(name);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			database.close();
		}
		if (clickListInternet.size() > 0)
		{
			// initData calls this only after confirming the network, so setMsgReadStatus takes its
			// online branch and sends the queue.
			setMsgReadStatus(cldMsgHelper);
		}
		else
		{
			// Nothing to sync, so myHandler goes straight to getData for the normal load.
			myHandler.sendEmptyMessage(CMM_UPDATE_MSGSTATUS_FAILED);
		}
	}

	/**
	 * Binds the adapter and picks a state. For example, on first entry with an empty list, the
	 * list layer is shown, then setNoDataUI hides it behind the empty panel, and initData starts
	 * loading.
	 */
	private void switchTitle()
	{
		lstSystem.setAdapter(msgAdapter2);
		// 系统消息选项
		if (msgAdapter2.systemListAdt.size() == 0 && !isClickSys)
		{
			setListViewVisiable(true);
			setNoDataUI();
			initData();
		}
		else if (msgAdapter2.systemListAdt.size() == 0)
		{
			setNoDataUI();
		}
		else
		{
			setListViewVisiable(true);
			lstSystem.getObject().requestLayout();
			lstSystem.notifyDataChanged();
		}
	}

	// 设置显示列表
	private void setListViewVisiable(boolean system)
	{
		HMIModeUtils.initLayer(WIDGET_ID_LAY_CLOUD_LIST, this, "layPlace", false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_AKEY_LIST, this, "layRoute", false);
		HMIModeUtils.initLayer(WIDGET_ID_LAY_SYSTEM_LIST, this, "laySystem", system);
	}

	/**
	 * Empties the adapter list and asks CldMessageHelper for all four message types; the result
	 * comes back through HMIOnMessageListener, where 114 fills the list.
	 */
	private void getData()
	{
		String Tag_ = "1,2,3,4";// 定义消息类型
		msgAdapter2.systemListAdt.clear();
		CldMessageHelper.getInstance(getApplication()).initData(Tag_);
	}

	/**
	 * 系统消息弹窗
	 */
	public void showSysMsg(CldSystemMsg cldSysMsg, final Context context, final String webUrl)
	{
		Resources resource = context.getResources();
		int screenWidth = resource.getDisplayMetrics().widthPixels;
		int screenHeight = resource.getDisplayMetrics().heightPixels;
		final Sys_CustomDialog dialog = new Sys_CustomDialog(context, screenWidth * 8 / 12, screenHeight * 4 / 6,
				R.layout.sys_web_xml, R.style.sys_dialog);
		dialog.setOnCancelListener(new DialogListener());
		Button btn_floatView = (Button) dialog.findViewById(R.id.cld_sms_posotive);
		TextView title = (TextView) dialog.findViewById(R.id.cld_sms_title);
		TextView msgTxv = (TextView) dialog.findViewById(R.id.cld_sms_detail);
		title.setText(cldSysMsg.getTitle() == null ? null : cldSysMsg.getTitle());
		msgTxv.setText(cldSysMsg.getContent() == null ? null : cldSysMsg.getContent());
		TextView linker = (TextView) dialog.findViewById(R.id.link);
		linker.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		if (!TextUtils.isEmpty(webUrl))
		{
			String strUrl = webUrl;
			// Long links are shown as their first 40 characters plus "...", but the click handler
			// still opens the full webUrl.
			if (strUrl.length() > 40)
			{
				strUrl = strUrl.substring(0, 40) + "...";
			}
			linker.setText(strUrl);
		}
		linker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!TextUtils.isEmpty(webUrl))
				{
					dialog.dismiss();
					String url = webUrl;
					if (!url.startsWith("http"))
					{
						url = "http://" + url;
					}

					HMIModeUtils.enterWebBrowse(context, url, cldSysMsg.getTitle());
				}
			}
		});

		// The confirm button and the cancel listener both refresh the list after closing, so
		// redrawn rows pick up any read-mark change.
		btn_floatView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (lstSystem != null)
				{
					lstSystem.getObject().requestLayout();
					lstSystem.notifyDataChanged();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Dialog监听类
	 */
	public class DialogListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (dialog != null)
			{
				dialog.dismiss();
				if (lstSystem != null)
				{
					lstSystem.getObject().requestLayout();
					lstSystem.notifyDataChanged();
				}
			}
		}
	}

	/**
	 * 系统消息对话框
	 */
	public void showMsg(CldSystemMsg cldSysMsg, Context context, String webUrl)
	{
		CldUpdateAlertDialog builder = new CldUpdateAlertDialog(context, 2);
		builder.setTitle(cldSysMsg.getTitle() == null ? null : cldSysMsg.getTitle());
		builder.setMessage(cldSysMsg.getContent() == null ? null : cldSysMsg.getContent());
		builder.setNegativeButton("确定", new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				builder.dismiss();
			}
		});
	}

	/**
	 * 拼凑url
	 */
	public static String eggUrl(String url)
	{
		CldKAccountAPI cka = CldKAccountAPI.getInstance();
		long user_id = cka.getKuidLogin();
		String session_id = cka.getSession();
		int business = cka.getBusinessid();
		String username = cka.getUserName();
		// Only a user name that CldBitmapsHelper.isChinese accepts is URL-encoded as UTF-8; the
		// other values are added as they are.
		if (CldBitmapsHelper.isChinese(username))
		{
			try
			{
				username = URLEncoder.encode(username, "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		String apptype = CldBllUtil.getInstance().getApptype() + "";
		String appver = NaviAppCtx.getAppVersion();
		String eggUrl = url + "?userid=" + user_id + "&session=" + session_id + "&business=" + business + "&username="
				+ username + "&apptype=" + apptype + "&appver=" + appver;
		CldLog.i("SysMsg", "拼凑url 1 = " + url);
		return eggUrl;
	}

	/**
	 * Turns a millisecond timestamp into a short label by its distance from now. Example at 15:00:
	 * 14:30 gives "刚刚", 09:05 today gives "今天 09:05", any time the previous day gives "昨天", and
	 * older times give the "MM月dd号" form. Any exception leaves the empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDisplayTime(long time)
	{
		String display = "";
		final int tMin = 1 * 60 * 1000;
		final int tHour = tMin * 60;
		// 86,400,000 ms fits in an int, so the day length does not overflow.
		final int tDay = tHour * 24;
		try
		{
			Date tDate = new Date();
			tDate.setTime(time);
			Date today = new Date();
			SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting and re-parsing the date truncates it to midnight, so despite its name
			// "yesterday" holds the start of the current day and beforeYes the start of the
			// previous day.
			Date yesterday = new Date(todayDf.parse(todayDf.format(today)).getTime());
			Date beforeYes = new Date(yesterday.getTime() - tDay);
			if (tDate != null)
			{
				SimpleDateFormat dayDf = new SimpleDateFormat(" HH:mm");
				SimpleDateFormat halfDf = new SimpleDateFormat("MM月dd号");
				long dTime = today.getTime() - tDate.getTime();
				// Both tests are needed: under 24 hours old and after today's midnight. A future
				// timestamp has a negative gap and shows "刚刚"; a time exactly at midnight matches
				// neither range and falls to the date form.
				if (dTime < tDay && tDate.after(yesterday))
				{
					if (dTime < tHour)
					{
						display = "刚刚";
					}
					else
					{
						display = "今天" + dayDf.format(tDate);
					}
				}
				else if (tDate.after(beforeYes) && tDate.before(yesterday))
				{
					display = "昨天";
				}
				else
				{
					display = halfDf.format(tDate);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return display;
	}

	/**
	 * Colours the labels black (read) or grey (unread) in array order and stops at the first null.
	 * For {name, null, content}, only name is coloured. The read branch also sets fake bold on the
	 * first label's paint.
	 */
	private void setIsReadColor(HFLabelWidget[] names, boolean isRead)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (isRead && null != names[i])
			{
				names[i].setNormalColor(Color.parseColor("#000000"));
				((TextView) names[0].getObject()).getPaint().setFakeBoldText(true);// 文字加粗
			}
			else if (!isRead && null != names[i])
			{// 未读
				names[i].setNormalColor(Color.parseColor("#707070"));
			}
			else
			{
				break;
			}
		}

	}

	/**
	 * Shows the imgUpdate3 badge when any entry has a read mark other than 3; an empty list hides
	 * it. The list is then relaid out and redrawn.
	 */
	private void updateSystemReadMark()
	{
		boolean isHasNews = false;
		for (int i = 0; i < msgAdapter2.systemListAdt.size(); i++)
		{
			if (3 != msgAdapter2.systemListAdt.get(i).getReadMark())
			{
				isHasNews = true;
			}
		}
		if (isHasNews)
		{
			HMIModeUtils.initControl(WIDGET_ID_IMAGE_IS_READ_SYSTEM, this, "imgUpdate3", null, true, false);
		}
		else
		{
			HMIModeUtils.initControl(WIDGET_ID_IMAGE_IS_READ_SYSTEM, this, "imgUpdate3", null, false, false);
		}
		lstSystem.getObject().requestLayout();
		lstSystem.notifyDataChanged();
	}

	// 消息适配类
	private class MsgAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget
	{
		private ArrayList<CldSystemMsg> systemListAdt;

		public MsgAdapter()
		{
			systemListAdt = new ArrayList<CldSystemMsg>();
		}

		@Override
		public int getChildCount(int arg0)
		{
			return 0;
		}

		@Override
		public View getChildData(int arg0, int arg1, View arg2)
		{
			return null;
		}

		@Override
		public int getGroupCount()
		{
			return systemListAdt.size();
		}

		/**
		 * The recycled row is cast to HFLayerWidget and its child labels are found by name, so row
		 * layouts must contain imgSystem, lblTitle, lblTime3 and lblContent for the fields to
		 * fill; a missing label is skipped.
		 */
		@Override
		public View getGroupData(int position, View convertView)
		{
			HFLayerWidget view = (HFLayerWidget) convertView;
			HFImageWidget image = (HFImageWidget) HMIModeUtils.findWidgetByName(view, "imgSystem");
			HFLabelWidget name = (HFLabelWidget) HMIModeUtils.findWidgetByName(view, "lblTitle");
			HFLabelWidget time = (HFLabelWidget) HMIModeUtils.findWidgetByName(view, "lblTime3");
			HFLabelWidget content = (HFLabelWidget) HMIModeUtils.findWidgetByName(view, "lblContent");
			if(content!=null)
			{
				((TextView) content.getObject()).setLines(1);
				((TextView) content.getObject()).setEllipsize(TextUtils.TruncateAt.END);	
			}
			if (systemListAdt.get(position) != null && position < systemListAdt.size())
			{
				CldSystemMsg csm1 = systemListAdt.get(position);
				HMIModeUtils.setWidgetDrawable(image, 51590);// 系统消息
				// 时间转换
				long mTime = (csm1.getDownloadTime() * 1000L);
				String strTitle, strContent;
				if (csm1.getTitle() == null)
				{
					strTitle = " ";
				}
				else
				{
					strTitle = csm1.getTitle();
				}
				if (csm1.getContent() == null)
				{
					strContent = "  ";
				}
				else
				{
					strContent = csm1.getContent();
				}
				String timestr = formatDisplayTime(mTime);
				HFLabelWidget[] lbls =
				{ name, time, content };
				// Read marks 1 and 2 use the black style; every other mark, including 3, uses
				// grey.
				if (csm1.getReadMark() == 1 || csm1.getReadMark() == 2)
				{
					setIsReadColor(lbls, true);
				}
				else
				{
					setIsReadColor(lbls, false);
				}

				if (name != null)
				{
					name.setText("标题：" + strTitle);
				}
				if (content != null)
				{
					content.setText("内容：" + strContent);
				}
				if (time != null)
				{
					time.setText(timestr);
				}
			}
			else
			{
				// A null entry yields a null view instead of a filled row.
				view = null;
			}
			return view;
		}

		/**
		 * Shows the first array and hides the second when isVisable is true, and does the reverse
		 * when false; null entries are skipped.
		 */
		private void setPoiOrRouteVisable(HFLabelWidget[] lbls, HFLabelWidget[] lbl2s, boolean isVisable)
		{
			for (int i = 0; i < lbls.length; i++)
			{
				if (lbls[i] != null)
				{
					lbls[i].setVisible(isVisable);
				}
			}
			for (int j = 0; j < lbl2s.length; j++)
			{
				if (lbl2s[j] != null)
				{
					lbl2s[j].setVisible(!isVisable);
				}
			}
		}
	}

	// list适配器的点击事件监听器
	private class MsgListItemClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface
	{
		/**
		 * Ignores fast repeat taps. The first tap on an entry sets read mark 3 and queues two
		 * records: "id,createtime,createType" for the server and "id,createtime,3" for local
		 * storage. For example, id 42, createtime 1000 and type 1 give "42,1000,1" and
		 * "42,1000,3". Later taps on the same entry queue nothing.
		 */
		@Override
		public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1, int position)
		{
			if (!CldBitmapsHelper.isFastDoubleClick())
			{
				if (msgAdapter2.systemListAdt.get(position).getReadMark() != 3)
				{
					msgAdapter2.systemListAdt.get(position).setReadMark(3);
					String str = msgAdapter2.systemListAdt.get(position).getMessageId() + ","
							+ msgAdapter2.systemListAdt.get(position).getCreatetime() + ","
							+ msgAdapter2.systemListAdt.get(position).getCreateType();
					String strNative = msgAdapter2.systemListAdt.get(position).getMessageId() + ","
							+ msgAdapter2.systemListAdt.get(position).getCreatetime() + "," + "3";
					// 添加到本地点击集合
					clickListNative.add(strNative);
					// 添加到服务器点击集合
					clickListInternet.add(str);
				}
				updateSystemReadMark();
				NaviAppUtil.onUmengEvent("CMOK_MSG_LOC");
				CldSystemMsg sm = msgAdapter2.systemListAdt.get(position);
				if (sm != null)
				{
					String url = sm.getHyperlink();
					InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
					boolean isOpenTmc = initializationBeansKey.getRcmode();
					// Only types 1 and 4 with a link open a page; every other case shows the
					// message through showMsg.
					if ((sm.getMsgType() == 1 || sm.getMsgType() == 4)
							&& !TextUtils.isEmpty(url))
					{
						if (!url.startsWith("http"))
						{
							url = "http://" + url;
						}
						// 判断是否登陆
						if (CldUserCenterUtil.getInstance(getApplication()).isLogined())
						{
							// A logged-in user opens type 1 links always and type 4 links only
							// when initializationBeansKey's rcmode is set; the page URL gets the
							// account parameters from eggUrl.
							if (sm.getMsgType() == 1
									|| (sm.getMsgType() == 4 && isOpenTmc))
							{
								// 拼凑URL 以及界面跳转
								HMIModeUtils.enterWebBrowse(CldModeC3.this.getContext(), eggUrl(url), sm.getTitle());
							}
							else
							{
								showMsg(sm, CldModeC3.this.getContext(), "");
							}
						}
						else
						{
							// A logged-out user is sent to CM_Mode_M23 with the bare link and
							// title under "isEgg" and "isEggTitle".
							Intent intent = new Intent(CldModeC3.this.getContext(), CM_Mode_M23.class);
							intent.putExtra("isEgg", url);
							intent.putExtra("isEggTitle", sm.getTitle());
							HFModesManager.createMode(intent, 0);
						}
					}
					else
					{
						showMsg(sm, CldModeC3.this.getContext(), url);
					}
				}
				else
				{
					Toast.makeText(CldModeC3.this.getContext(), "无更多详情", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Empty-panel IDs fall into two groups: the first reloads through initData, the second opens
	 * CM_Mode_M23 with whichMsg 2. IDs not listed, such as the three buttons, do nothing here.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface
	{
		@Override
		public void onClick(HFBaseWidget sender)
		{
			int id = sender.getId();
			switch (id)
			{
				case WIDGET_ID_LBL_AKEY_UNLOGINED:
				case WIDGET_ID_IMAGE_NO_DATA_ROUTE:
				case WIDGET_ID_LBL_CLOUD_UNLOGINED:
				case WIDGET_ID_IMAGE_NO_DATA_PLACE:
				case WIDGET_ID_LBL_SYSTEM_UNLOGINED:
				case WIDGET_ID_IMAGE_NO_DATA_SYSTEM:
					initData();
					break;
				case WIDGET_ID_LBL_AKEY_UNLOGINED1:
				case WIDGET_ID_IMAGE_NO_DATA_ROUTE1:
				case WIDGET_ID_LBL_CLOUD_UNLOGINED1:
				case WIDGET_ID_IMAGE_NO_DATA_PLACE1:
				case WIDGET_ID_LBL_SYSTEM_UNLOGINED1:
				case WIDGET_ID_IMAGE_NO_DATA_SYSTEM1:
					Intent intent = new Intent(CldModeC3.this.getActivity(), CM_Mode_M23.class);
					intent.putExtra("whichMsg", 2);
					HFModesManager.createMode(intent, 0);
					break;
			}
		}
	}

	// 列表滚动监听器
	private class MsgListViewScrollListener implements AbsListView.OnScrollListener
	{
		/**
		 * Works only when scrolling stops. The bottom check runs first, then the top check; a list
		 * whose rows all fit on screen meets both and issues both loads.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				// The bottom is reached when lastItem equals the size, e.g. 10 entries, first
				// visible 4 and 6 visible give 10. A list shorter than PAGESIZE means no more
				// pages, so nothing loads.
				if (lastItem == msgAdapter2.systemListAdt.size() && msgAdapter2.systemListAdt.size() >= PAGESIZE)
				{
					HFModesManager.showProgress("正在加载...");
					if (CldUserCenterUtil.getInstance(getApplication()).isLogined())
					{
						if (NaviAppUtil.isNetConnected())
						{
							if (msgAdapter2.systemListAdt != null && msgAdapter2.systemListAdt.size() > 0)
							{
								Tag = "1,2,3,4";// 定义消息类型
								// The request is anchored on the last shown entry's id and
								// download time; the reply arrives as message 118 or 119.
								int lastIndex = msgAdapter2.getGroupCount() - 1;
								int lastid = (int) msgAdapter2.systemListAdt.get(lastIndex).getMessageId();
								int lastTime = (int) msgAdapter2.systemListAdt.get(lastIndex).getDownloadTime();
								CldMessageHelper.getInstance(getApplication()).upData(Tag, 0, PAGESIZE, lastid,
										lastTime);
							}
							else
							{
								initData();
							}
						}
						else
						{
							// 读取本地存储信息
							@SuppressWarnings("unchecked")
							ArrayList<CldSystemMsg> listPass = (ArrayList<CldSystemMsg>) cldNewsApi
									.getCldMsgCachebyMsgId(3, msgAdapter2.systemListAdt.get(
											msgAdapter2.systemListAdt.size() - 1).getMessageId(), PAGESIZE);
							if (listPass != null && listPass.size() > 0)
							{
								// 加入cacheList中
								msgAdapter2.systemListAdt.addAll(listPass);
								myHandler.sendEmptyMessage(CMM_UP_DATA_SUCCESSED);
							}
							else
							{
								myHandler.sendEmptyMessage(CMM_UP_DATA_FAILED);
							}
						}
					}
					else
					{
						// 取出本地存储信息
						ArrayList<CldSystemMsg> sysMsgList = cldNewsApi.getDeviceSystemMsg(msgAdapter2.systemListAdt
								.get(msgAdapter2.systemListAdt.size() - 1).getMessageId(), 1, PAGESIZE);
						if (sysMsgList != null && sysMsgList.size() > 0)
						{
							msgAdapter2.systemListAdt.addAll(sysMsgList);
							myHandler.sendEmptyMessage(CMM_UP_DATA_SUCCESSED);
						}
						else
						{
							myHandler.sendEmptyMessage(CMM_UP_DATA_FAILED);
						}
					}
				}
				// 判断滚动到头部
				if (firstItem == 0 && msgAdapter2.systemListAdt.size() > 0)
				{
					HFModesManager.showProgress("正在加载...");
					// 登陆状态
					if (CldUserCenterUtil.getInstance(getApplication()).isLogined())
					{
						// 网络
						if (NaviAppUtil.isNetConnected())
						{
							Tag = "1,2,3,4";// 定义消息类型
							if (msgAdapter2.systemListAdt != null && msgAdapter2.systemListAdt.size() > 0)
							{
								long lastVisId = msgAdapter2.systemListAdt.get(0).getMessageId();
								long lastTime = msgAdapter2.systemListAdt.get(0).getDownloadTime();
								// Reply arrives as message 116, which puts the new entries in
								// front, or 117.
								CldMessageHelper.getInstance(getApplication()).downData(Tag, 0, PAGESIZE, lastVisId,
										lastTime);
							}
							else
							{
								myHandler.sendEmptyMessage(CMM_UP_DATA_FAILED);
							}
						}
						else
						{
							// The progress dialog opened above is closed here, since no request is
							// sent.
							HFModesManager.closeProgress();
							CldDialog.showToast(getContext(), "网络异常，请检查网络连接");
						}
					}
					else
					{
						// 取出本地存储的系统消息
						ArrayList<CldSystemMsg> sysMsgList = null;
						if (msgAdapter2.systemListAdt != null && msgAdapter2.systemListAdt.size() > 0)
						{
							// Middle argument 2 is used for entries before the first id, 1 for
							// entries after the last id.
							sysMsgList = cldNewsApi.getDeviceSystemMsg(msgAdapter2.systemListAdt.get(0).getMessageId(),
									2, PAGESIZE);
						}
						if (sysMsgList != null && sysMsgList.size() > 0)
						{
							// Puts the newer entries first and builds a new list that replaces the
							// adapter's.
							ArrayList<CldSystemMsg> cldSysMsg = new ArrayList<CldSystemMsg>();
							cldSysMsg.addAll(sysMsgList);
							cldSysMsg.addAll(msgAdapter2.systemListAdt);
							msgAdapter2.systemListAdt = cldSysMsg;
							myHandler.sendEmptyMessage(CMM_UP_DATA_SUCCESSED);
						}
						else
						{
							myHandler.sendEmptyMessage(CMM_UP_DATA_FAILED);
						}
					}

				}
			}
		}

		/**
		 * Called for every scroll frame; it only records positions and the loading happens on
		 * idle.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			firstItem = firstVisibleItem;
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}

	/**
	 * A Handler made with no arguments binds to the creating thread's Looper, so these cases run
	 * on that thread.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CMM_INIT_DATA_SUCCESSED:// 刷新数据
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					setNoDataUI();
					updateSystemReadMark();
					break;
				case CMM_INIT_DATA_FAILED:
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					updateSystemReadMark();
					setNoDataUI();
					break;
				case CMM_UP_DATA_SUCCESSED:// 上滑刷新成功
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					updateSystemReadMark();
					break;
				case CMM_UP_DATA_FAILED:// 上滑刷新失败
				case CMM_DOWN_DATA_FAILED:// 下滑刷新失败
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					CldDialog.showToast(getContext(), "无更多消息");
					break;
				case CMM_DOWN_DATA_SUCCESSED:// 下接刷新成功
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					updateSystemReadMark();
					break;
				// Routes through HFModesManager as message 120 so the mode handler empties
				// CallBackMsgTable before reloading.
				case CMM_UPDATE_MSGSTATUS_SUCCESSED:// 同步消息状态成功以后，通知清除点击记录并重新拉取消息
					HFModesManager.sendMessage(null, 120, null, null);
					break;
				case CMM_UPDATE_MSGSTATUS_FAILED:
					getData();
					break;
			}
		}
	};

	/**
	 * 消息更新处理类
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
	{
		/**
		 * Handles replies from CldMessageHelper; msg.obj carries an ArrayList of CldSapKMParm for
		 * the data cases.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void OnHandleMessage(Context context, Message msg)
		{
			switch (msg.what)
			{
				// 系统消息拉取成功
				case 114:
				{
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					msgAdapter2.systemListAdt.clear();
					ArrayList<CldSystemMsg> listSysNew = new ArrayList<CldSystemMsg>();
					cldParmList1 = (ArrayList<CldSapKMParm>) msg.obj;
					// maxLength is a static on CldMessageHelper read and then reset to 0, so a
					// second 114 with no new request compares against 0 and counts as a full page.
					int maxLength1 = CldMessageHelper.maxLength;
					CldMessageHelper.maxLength = 0;
					cldNewsApi.ConvertMessageFormat(cldParmList1, null, null, listSysNew);
					// A full page replaces the cache: message type 3 is cleared and the new
					// entries saved. A short page is saved and topped up from the cache after the
					// last returned id, e.g. 4 of 10 asks the cache for 6 more.
					if (cldParmList1.size() >= maxLength1)
					{
						cldNewsApi.clearMsg(3);
						cldNewsApi.saveUserSystemMsgCache(2, listSysNew);
						msgAdapter2.systemListAdt.addAll(listSysNew);
					}
					else
					{
						if (cldParmList1 != null && cldParmList1.size() > 0)
						{
							cldNewsApi.saveUserSystemMsgCache(2, listSysNew);// 保存新拉取的消息
							// 不足一页时从本地缓存补足
							long msgId = cldParmList1.get(cldParmList1.size() - 1).getMessageId();
							ArrayList<CldSystemMsg> listLocal = (ArrayList<CldSystemMsg>) cldNewsApi
									.getCldMsgCachebyMsgId(3, msgId, maxLength1
											- cldParmList1.size());
							if (listLocal != null && listLocal.size() > 0)
							{
								listSysNew.addAll(listLocal);
							}
							msgAdapter2.systemListAdt.addAll(listSysNew);
						}
					}
					updateSystemReadMark();
					// With zero returned entries the list stays empty and setNoDataUI shows the
					// empty panel.
					setNoDataUI();
				}
					break;
				// Closes the progress dialog and refreshes the badge and panel without touching
				// the data.
				case 115:
				{
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					updateSystemReadMark();
					setNoDataUI();
				}
					break;
				// 下接
				case 116:// 下滑数据
				{
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					ArrayList<CldSystemMsg> listClouNew2 = new ArrayList<CldSystemMsg>();
					cldParmList1 = (ArrayList<CldSapKMParm>) msg.obj;
					cldParmList1.size();
					cldNewsApi.ConvertMessageFormat(cldParmList1, null, null, listClouNew2);
					if (listClouNew2.size() > 0)
					{
						cldNewsApi.saveUserSystemMsgCache(2, listClouNew2);
					}
					// New entries go in front of the current ones, and the combined result is
					// copied back into the existing adapter list.
					listClouNew2.addAll(msgAdapter2.systemListAdt);
					msgAdapter2.systemListAdt.clear();
					msgAdapter2.systemListAdt.addAll(listClouNew2);
					updateSystemReadMark();
				}
					break;
				// 上接
				case 118:// 上滑数据
				{
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					ArrayList<CldSystemMsg> listClouNew3 = new ArrayList<CldSystemMsg>();
					cldParmList1 = (ArrayList<CldSapKMParm>) msg.obj;
					cldNewsApi.ConvertMessageFormat(cldParmList1, null, null, listClouNew3);
					if (listClouNew3.size() > 0)
					{
						// Appended entries are cached with argument 1, while the prepended ones in
						// 116 use 2.
						cldNewsApi.saveUserSystemMsgCache(1, listClouNew3);
					}
					msgAdapter2.systemListAdt.addAll(listClouNew3);
					updateSystemReadMark();
				}
					break;
				case 117:// 下滑刷新失败
				case 119:// 上滑刷新失败
					if (HFModesManager.isShowingProgress())
					{
						HFModesManager.closeProgress();
					}
					CldDialog.showToast(getContext(), "无更多消息");
					break;
				// Rows in CallBackMsgTable were already replayed by keepPaceWithNativeMsgStatus,
				// so the table is emptied before the fresh load.
				case 120:// 同步本地消息的已读状态，成功后刷新列表
				{
					// 清除点击列表
					CMDataBaseQuery databse = CMDataBaseQuery.getInstance();
					databse.empty("CallBackMsgTable");
					databse.close();
					getData();
				}
					break;
				case 121:
					getData();
					break;
				default:
					break;
			}
		}
	}

	// 批量更新消息状态
	public static void setMsgReadStatus(CldMessageHelper cldMsgHelper)
	{
		if (NaviAppUtil.isNetConnected())
		{
			// 有网络时
			if (clickListInternet != null && clickListInternet.size() > 0)
			{
				// A copy goes to the helper so that clearing clickListInternet just after does not
				// empty the list that was handed over.
				ArrayList<String> list = new ArrayList<String>();
				list.clear();
				list.addAll(clickListInternet);
				cldMsgHelper.setMsgReadStatus(list);
				clickListInternet.clear();
			}
			if (clickListNative != null && clickListNative.size() > 0)
			{
				CldLog.i("Akey", "nativeMsg = " + clickListNative.size());
				CldNewsApi.updateMsgStatus(clickListNative);
				CldNewsApi.getinstance().updateNativeSystemMsgStatus(clickListNative);
				clickListNative.clear();
			}
		}
		else
		{
			// 无网络时,将点击的消息ID保存到数据库
			if (clickListInternet != null && clickListInternet.size() > 0)
			{
				ArrayList<String> list = new ArrayList<String>();
				list.clear();
				list.addAll(clickListInternet);
				// 存储到数据库
				CMDataBaseQuery database = CMDataBaseQuery.getInstance();
				for (int i = 0; i < list.size(); i++)
				{
					String name = list.get(i);
					database.insert("CallBackMsgTable", name);
				}
				database.close();
				clickListInternet.clear();
			}
			if (clickListNative != null && clickListNative.size() > 0)
			{
				CldNewsApi.updateMsgStatus(clickListNative);
				CldNewsApi.getinstance().updateNativeSystemMsgStatus(clickListNative);
				clickListNative.clear();
			}
		}

	}

	/**
	 * Only the release of the back key leaves the screen, by the same path as the return button:
	 * close progress, flush read marks, return to A1. All other events go to the base class.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event)
	{
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key)
		{
			// 按键事件
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up)
			{
				if (HFModesManager.isShowingProgress())
				{
					HFModesManager.closeProgress();
				}
				setMsgReadStatus(cldMsgHelper);
				HFModesManager.returnToMode("A1");
				return true;
			}
		}
		return super.onMessageProc(event);
	}
	/**
	 * initData refetches only when the list is empty; otherwise it just posts a success code that
	 * redraws the list and badge.
	 */
	@Override
	protected boolean onReEnter()
	{
		initData();
		lstSystem.expandGroup(-1);
		return super.onReEnter();
	}
}
