/*
 * Shows a dialog with three linked wheels (year, month and day) for picking a date from 1949 up to
 * today, and hands the picked values to a registered listener when the confirm button is tapped.
 * onCreate fills the year list once, from server time when the network is connected and the device
 * clock otherwise, and then builds the month and day lists for the starting selection. The change
 * listener on each wheel reads the picked text back into mChooseYear, mChooseMonth or mChooseDay.
 * Year and month changes also refill the shared month and day lists in place, rebuild the adapters
 * below them and clamp their positions. In the current year, months stop at the current month; in
 * the current month, days stop at today.
 */
package com.belbetra.cm.ui.ucenter.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.wheel.AbstractWheelTextAdapter;
import com.belbetra.cm.util.wheel.OnWheelChangedListener;
import com.belbetra.cm.util.wheel.OnWheelScrollListener;
import com.belbetra.cm.util.wheel.WheelView;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.utils.CldNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DateDialog extends Dialog implements View.OnClickListener {
	
	private WheelView mWvYear;
	private WheelView mWvMonth;
	private WheelView mWvDay;

	private View lyChangeAddress;
	private View lyChangeAddressChild;

	private Context context;

	private TextView btnSure;
	private TextView btnCancel;

	private String[] mProvinceDatas;
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	private ArrayList<String> arrProvinces = new ArrayList<String>();
	private ArrayList<String> arrCitys = new ArrayList<String>();
	private JSONObject mJsonObj;

	/**
	 * Starting selection, also the fallback: onCreate resets any year at or below 1949, or after
	 * the current year, to 1949.
	 */
	private int mChooseYear = 1949;
	private int mChooseMonth = 1;
	private int mChooseDay = 1;
	/**
	 * Stays 0 until initYearList runs; every range check against it depends on that call coming
	 * first.
	 */
	private int mCurrYear;
	private int mCurrMonth;
	private int mCurrDay;

	private List<String> mListYear = new ArrayList<String>();
	private List<String> mListMonth = new ArrayList<String>();
	private List<String> mListDay = new ArrayList<String>();

	private AddressTextAdapter mYearAdapter;
	private AddressTextAdapter mMonthAdapter;
	private AddressTextAdapter mDayAdapter;

	/**
	 * Passed to each adapter, while setTextviewSize applies the sizes 20 and 15 directly.
	 */
	private int maxsize = 20;
	private int minsize = 15;

	public DateDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	public DateDialog(Context context, int year, int month, int day) {
		super(context, R.style.ShareDialog);
		this.context = context;
		mChooseYear = year;
		mChooseMonth = month;
		mChooseDay = day;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_birthday);
		mWvYear = (WheelView) findViewById(R.id.wv_year);
		mWvMonth = (WheelView) findViewById(R.id.wv_month);
		mWvDay = (WheelView) findViewById(R.id.wv_day);

		lyChangeAddress = findViewById(R.id.ly_myinfo_birthday);
		lyChangeAddressChild = findViewById(R.id.ly_myinfo_changebirth_child);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);

		lyChangeAddress.setOnClickListener(this);
		lyChangeAddressChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Must run before the checks below, because it sets mCurrYear, the upper bound they test.
		initYearList();
		if (mChooseYear <= 1949 || mChooseYear > mCurrYear) {
			mChooseYear = 1949;
			initMonthList(1949);
		} else {
			initMonthList(mChooseYear);
		}
		// A month outside 1 to the number of listed months falls back to month 1's day list, so
		// the day wheel always has entries.
		if (mChooseMonth <= 0 || mChooseMonth > mListMonth.size()) {
			initDayList(mChooseYear, 1);
		} else {
			initDayList(mChooseYear, mChooseMonth);
		}
		// 确定第一次滚动位置
		if (mChooseYear <= 1949 || mChooseYear > mCurrYear) {
			mYearAdapter = new AddressTextAdapter(context, mListYear, 0, maxsize, minsize);
			mWvYear.setVisibleItems(10);
			mWvYear.setViewAdapter(mYearAdapter);
			mWvYear.setCurrentItem(0);
		} else {
			// The year list starts at 1949, so the index is the year minus 1949; for example, 1990
			// gives index 41.
			mYearAdapter = new AddressTextAdapter(context, mListYear, mChooseYear - 1949, maxsize, minsize);
			mWvYear.setVisibleItems(10);
			mWvYear.setViewAdapter(mYearAdapter);
			mWvYear.setCurrentItem(mChooseYear - 1949);
		}

		mMonthAdapter = new AddressTextAdapter(context, mListMonth, mChooseMonth - 1, maxsize, minsize);
		mWvMonth.setVisibleItems(10);
		mWvMonth.setViewAdapter(mMonthAdapter);
		mWvMonth.setCurrentItem(mChooseMonth - 1);

		mDayAdapter = new AddressTextAdapter(context, mListDay, mChooseDay - 1, maxsize, minsize);
		mWvDay.setVisibleItems(10);
		mWvDay.setViewAdapter(mDayAdapter);
		mWvDay.setCurrentItem(mChooseDay - 1);

		mWvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int olValue, int newValue) {

				// The item text has a unit suffix, for example "1990年", which getNumFormString
				// strips to 1990.
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter);
				mChooseYear = getNumFormString(currentText);
				int maxMonth = initMonthList(mChooseYear);
				// If the new year is the current one and has fewer months than mChooseMonth, the
				// day list is built for its last month instead.
				int maxDay = initDayList(mChooseYear, Math.min(mChooseMonth, maxMonth));
				// Clamps the month position to the new range. For example, if the current month is
				// 5 and month 8 was chosen, the wheel moves to index 4.
				if (mChooseMonth < maxMonth) {
					mMonthAdapter = new AddressTextAdapter(context, mListMonth, mChooseMonth - 1, maxsize, minsize);
				} else {
					mMonthAdapter = new AddressTextAdapter(context, mListMonth, maxMonth - 1, maxsize, minsize);
				}
				mWvMonth.setVisibleItems(5);
				mWvMonth.setViewAdapter(mMonthAdapter);
				if (mChooseMonth < maxMonth) {
					mWvMonth.setCurrentItem(mChooseMonth - 1);
				} else {
					mWvMonth.setCurrentItem(maxMonth - 1);
				}

				// Same clamp for days. For example, a chosen day of 31 in a 29-day February puts
				// the wheel on index 28 (day 29).
				if (mChooseDay < maxDay) {
					mDayAdapter = new AddressTextAdapter(context, mListDay, mChooseDay - 1, maxsize, minsize);
				} else {
					mDayAdapter = new AddressTextAdapter(context, mListDay, maxDay - 1, maxsize, minsize);
				}
				mWvDay.setVisibleItems(5);
				mWvDay.setViewAdapter(mDayAdapter);
				if (mChooseDay < maxDay) {
					mWvDay.setCurrentItem(mChooseDay - 1);
				} else {
					mWvDay.setCurrentItem(maxDay - 1);
				}
			}
		});
		mWvYear.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Restyles once scrolling settles, so the item that ends centred gets the
				// highlight.
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter);
			}
		});

		mWvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int olValue, int newValue) {

				String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mMonthAdapter);
				// Rebuilds only the day wheel; the year is unchanged, so the month list stays
				// valid.
				mChooseMonth = getNumFormString(currentText);
				int maxDay = initDayList(mChooseYear, mChooseMonth);
				if (mChooseDay < maxDay) {
					mDayAdapter = new AddressTextAdapter(context, mListDay, mChooseDay - 1, maxsize, minsize);
				} else {
					mDayAdapter = new AddressTextAdapter(context, mListDay, maxDay - 1, maxsize, minsize);
				}
				mWvDay.setVisibleItems(5);
				mWvDay.setViewAdapter(mDayAdapter);
				if (mChooseDay < maxDay) {
					mWvDay.setCurrentItem(mChooseDay - 1);
				} else {
					mWvDay.setCurrentItem(maxDay - 1);
				}
			}
		});
		mWvMonth.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mMonthAdapter);
			}
		});

		mWvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int olValue, int newValue) {

				String currentText = (String) mDayAdapter.getItemText(wheel.getCurrentItem());
				// The day wheel has no wheel below it, so only the stored day and the styling
				// change.
				mChooseDay = getNumFormString(currentText);
				setTextviewSize(currentText, mDayAdapter);
			}
		});
		mWvDay.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mDayAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mDayAdapter);
			}
		});
	}

	/**
	 * Wraps one of the dialog's lists by reference. Because initMonthList and initDayList clear
	 * and refill those same lists, an adapter reports the refilled contents through getItemsCount
	 * and getItemText.
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		List<String> list;

		protected AddressTextAdapter(Context context, List<String> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Appending "" turns the stored string into the CharSequence the wheel expects.
			return list.get(index) + "";
		}
	}

	/**
	 * Walks the item views that the adapter gathers through getTestViews. Views whose text equals
	 * the picked item become size 20 and green; all others become size 15 and grey. A match is by
	 * text, so it works whatever view position the item sits in.
	 */
	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(20);
				textvew.setTextColor(Color.parseColor("#00be3a"));
			} else {
				textvew.setTextSize(15);
				textvew.setTextColor(Color.parseColor("#757575"));
			}
		}
	}

	private OnBirthDayClistener mOnBirthDayClistener;

	public void setBrithDayListener(OnBirthDayClistener mOnBirthDayClistener) {
		this.mOnBirthDayClistener = mOnBirthDayClistener;
	}

	public interface OnBirthDayClistener {
		public void onClick(int year, int month, int day);
	}

	@Override
	public void onClick(View v) {
		// Confirm logs the values and reports them, then falls through to dismiss(). Cancel goes
		// straight to dismiss().
		if (v == btnSure) {
			CldLog.d("year:" + mChooseYear + ",month:" + mChooseMonth + ",day:" + mChooseDay);
			if (mOnBirthDayClistener != null) {
				mOnBirthDayClistener.onClick(mChooseYear, mChooseMonth, mChooseDay);
			}
		} else if (v != btnCancel) {
			// Taps inside the inner panel return early, so only taps on the outer area close the
			// dialog.
			if (v == lyChangeAddressChild) {
				return;
			}
			dismiss();
		}
		dismiss();
	}

	/**
	 * Turns wheel labels back into numbers by dropping the last character, the unit suffix. For
	 * example, "12月" becomes 12. Empty or one-character text gives 1, and the special label "今年"
	 * maps to mCurrYear.
	 */
	private int getNumFormString(String value) {
		if (TextUtils.isEmpty(value)) {
			return 1;
		}
		if (value.equals("今年")) {
			return mCurrYear;
		}
		if (value.length() > 1) {
			return CldNumber.parseInt(value.substring(0, value.length() - 1));
		} else {
			return 1;
		}
	}

	private void initYearList() {

		// Server time is in seconds, so it is multiplied by 1000 to get milliseconds. The device
		// clock is used when there is no network or the server value is not positive.
		long curSvrTime = System.currentTimeMillis();
		if (CldPhoneNet.isNetConnected()) {
			long svrTime = CldKDeviceAPI.getSvrTime();
			if (svrTime > 0) {
				curSvrTime = svrTime * 1000;
			} else {
				curSvrTime = System.currentTimeMillis();
			}
		}

		mCurrYear = CldNumber.parseInt(new SimpleDateFormat("yyyy").format(curSvrTime));
		mCurrMonth = CldNumber.parseInt(new SimpleDateFormat("M").format(curSvrTime));
		mCurrDay = CldNumber.parseInt(new SimpleDateFormat("d").format(curSvrTime));
		// Years run upward from 1949, which keeps the index at year minus 1949 as onCreate and the
		// year listener assume.
		for (int i = 1949; i <= mCurrYear; i++) {
			mListYear.add(i + "年");
		}
	}

	/**
	 * Returns the month count. In the current year it reads the time again and also refreshes
	 * mCurrMonth and mCurrDay, which the current-month check in initDayList relies on. For
	 * example, when the current month is 5, the list is 1 to 5 and the method returns 5.
	 */
	private int initMonthList(int year) {
		mListMonth.clear();
		if (year == mCurrYear) {

			long curSvrTime = System.currentTimeMillis();
			if (CldPhoneNet.isNetConnected()) {
				long svrTime = CldKDeviceAPI.getSvrTime();
				if (svrTime > 0) {
					curSvrTime = svrTime * 1000;
				} else {
					curSvrTime = System.currentTimeMillis();
				}
			}

			mCurrMonth = CldNumber.parseInt(new SimpleDateFormat("M").format(curSvrTime));
			mCurrDay = CldNumber.parseInt(new SimpleDateFormat("d").format(curSvrTime));
			for (int i = 1; i <= mCurrMonth; i++) {
				mListMonth.add(i + "月");
			}
			return mCurrMonth;
		} else {
			for (int i = 1; i <= 12; i++) {
				mListMonth.add(i + "月");
			}
			return 12;
		}
	}

	private int initDayList(int year, int month) {
		mListDay.clear();
		int dayCount = 31;
		// Stopping at today's day also uses a fresh time read; this branch returns before the
		// length rules below.
		if (year == mCurrYear && month == mCurrMonth) {

			long curSvrTime = System.currentTimeMillis();
			if (CldPhoneNet.isNetConnected()) {
				long svrTime = CldKDeviceAPI.getSvrTime();
				if (svrTime > 0) {
					curSvrTime = svrTime * 1000;
				} else {
					curSvrTime = System.currentTimeMillis();
				}
			}

			mCurrDay = CldNumber.parseInt(new SimpleDateFormat("d").format(curSvrTime));
			for (int i = 1; i <= mCurrDay; i++) {
				mListDay.add(i + "日");
			}
			return mCurrDay;
		} else {
			if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
				dayCount = 31;
			} else if (month == 2) {
				// Gregorian leap rule: 1996 and 2000 give 29 days, while 1999 and 2100 give 28.
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					dayCount = 29;
				} else {
					dayCount = 28;
				}
			} else {
				dayCount = 30;
			}
		}
		for (int i = 1; i <= dayCount; i++) {
			mListDay.add(i + "日");
		}
		return dayCount;
	}
}
