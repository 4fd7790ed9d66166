/*
 * Dialog that lets the user pick a time of day on two wheels and reports the choice through
 * OnBirthListener when the confirm button is tapped. The hour wheel runs from 00 to 23 and the
 * minute wheel steps by ten. Callers can preset the time with either setDate overload, but only
 * before onCreate runs, which happens when the dialog is first shown; otherwise initData supplies
 * 12:00. onCreate fills the lists and builds one CalendarTextAdapter per wheel. It then hooks
 * change and scroll listeners that keep selectHour and selectMinute current and restyle the
 * selected label. Changing the hour rebuilds the minute wheel and moves it back to 00.
 */
package com.belbetra.cm.ui.feedback.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.wheel.AbstractWheelTextAdapter;
import com.belbetra.cm.util.wheel.OnWheelChangedListener;
import com.belbetra.cm.util.wheel.OnWheelScrollListener;
import com.belbetra.cm.util.wheel.WheelView;

import java.util.ArrayList;

/**
 * 营业时间切换选择器
 */
public class ChangeTimeDialog extends Dialog  implements View.OnClickListener{
	private TextView btnSure, btnCancel;
	private CalendarTextAdapter mHourAdapter;
	private CalendarTextAdapter mMinuteAdapter;
	/**
	 * Hour labels 00 to 23, appended by initHours.
	 */
	private ArrayList<String> arry_hours = new ArrayList<String>();
	/**
	 * Minute labels, held as one list object that initMinutes clears and refills and that every
	 * minute adapter shares by reference.
	 */
	private ArrayList<String> arry_minutes = new ArrayList<String>();
	private int hour;
	private int minute;
	/**
	 * Set by setDate as plain digits and by the wheel listeners as the selected label, which may
	 * carry the " 点" suffix; removeHour strips it before the confirm callback parses it.
	 */
	private String selectHour;
	private String selectMinute;
	/**
	 * Starts at 12 from getHour and is overwritten by setDate and by the hour listener; onCreate
	 * uses it directly as the hour row.
	 */
	private int currentHour=getHour();
	/**
	 * A minute value, not a row: setMonth divides it by 10 to find the minute wheel position.
	 */
	private int currentMinute=1;
	/**
	 * Both sizes are 15, so setTextviewSize changes only the color and the suffix, not the size.
	 */
	private int maxTextSize = 15;
	private int minTextSize = 15;
	private OnBirthListener onBirthListener;
	private Context context;
	/**
	 * Set by setDate so that onCreate skips the 12:00 default from initData.
	 */
	private boolean issetdata=false;
	private int type=0;//0代表开始时间 1代表结束时间

	/**
	 * type is read only in onCreate to pick the title: 0 gives the start-time title, any other
	 * value the end-time title.
	 */
	public ChangeTimeDialog(Context context, int type) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.type = type;
	}

	private View vChangeBirth, vChangeBirthChild;
	private WheelView wvHour, wvMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_myinfo_changebirth);

		wvHour = (WheelView) findViewById(R.id.wv_address_hour);
		wvMinute = (WheelView) findViewById(R.id.wv_address_minute);
		vChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
		vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
		TextView tv=(TextView) findViewById(R.id.tv_share_title);
		if(type==0){
			tv.setText("选择开始营业时间");
		}else{
			tv.setText("选择结束营业时间");
		}

		vChangeBirth.setOnClickListener(this);
		vChangeBirthChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		if (!issetdata) {
			initData();

		}
		initHours();

		// The hour value doubles as its row because the hour list starts at 00.
		mHourAdapter = new CalendarTextAdapter(0, context, arry_hours, setHour(currentHour), maxTextSize, minTextSize);
		wvHour.setVisibleItems(5);
		wvHour.setViewAdapter(mHourAdapter);
		wvHour.setCurrentItem(setHour(currentHour));
		// The argument is not read; the minute list is rebuilt the same way every time.
		initMinutes(hour);

		// Example: a preset minute of 35 gives row 3, so the wheel opens on 30.
		mMinuteAdapter = new CalendarTextAdapter(1, context, arry_minutes, setMonth(currentMinute), maxTextSize, minTextSize);
		wvMinute.setVisibleItems(5);
		wvMinute.setViewAdapter(mMinuteAdapter);
		wvMinute.setCurrentItem(setMonth(currentMinute));

		wvHour.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
				selectHour = currentText;
				setTextviewSize(0, currentText, mHourAdapter);
				// The selected row's label has the " 点" suffix from getItemText, so the suffix is
				// removed before parseInt.
				currentHour = Integer.parseInt(removeHour(currentText));
				setHour(currentHour);
				initMinutes(hour);
				// A new hour resets the minute wheel to its first row, 00.
				mMinuteAdapter = new CalendarTextAdapter(1, context, arry_minutes, 0, maxTextSize, minTextSize);
				wvMinute.setVisibleItems(5);
				wvMinute.setViewAdapter(mMinuteAdapter);
				wvMinute.setCurrentItem(0);
			}
		});

		wvHour.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(0, currentText, mHourAdapter);
			}
		});

		wvMinute.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
				// The current row's label has the " 分" suffix, which removeMinute strips before
				// the confirm callback parses it.
				selectMinute = currentText;
				setTextviewSize(1, currentText, mMinuteAdapter);
				setMonth(Integer.parseInt(removeMinute(currentText)));
			}
		});

		wvMinute.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(1, currentText, mMinuteAdapter);
			}
		});

	}

	public void initHours() {
		for (int i = 0; i < 24; i++) {
			String day = String.format("%02d", i);
			arry_hours.add(day);
		}
	}

	public void initMinutes(int hour) {
		arry_minutes.clear();
		// Steps of ten give six rows: 00, 10, 20, 30, 40, 50.
		for (int i = 0; i < 60; i+=10) {
			String day = String.format("%02d", i);
			arry_minutes.add(day);
		}
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	/**
	 * Confirm reports the selection and then dismisses. Taps on the inner panel return early so
	 * they do not close the dialog, and taps on the outer area or on cancel just dismiss.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (onBirthListener != null) {
				// Example: labels "09 点" and "30 分" become 9 and 30; with the default preset, "12"
				// and "0" become 12 and 0.
				onBirthListener.onClick(Integer.valueOf(removeHour(selectHour)), Integer.valueOf(removeMinute(selectMinute)));
			}
		} else if (v == vChangeBirthChild) {
			return;
		}
		dismiss();
	}

	/**
	 * Walks the label views the adapter has created and compares each with the selected text, with
	 * either suffix stripped. The match gets the suffix and turns green, and every other label
	 * loses its suffix and turns grey. type 0 uses the hour suffix and 1 uses the minute suffix.
	 */
	public void setTextviewSize(int type,String currientText, CalendarTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (remove(currientText).equals(remove(currentText))) {
				if(type==0){//时
					textvew.setText(addHour(currentText));
				}else{//分
					textvew.setText(addMinute(currentText));
				}
				textvew.setTextSize(maxTextSize);
				textvew.setTextColor(Color.parseColor("#00be3a"));
			} else {
				if(type==0){//时
					textvew.setText(removeHour(currentText));
				}else{//分
					textvew.setText(removeMinute(currentText));
				}
				textvew.setTextColor(Color.parseColor("#757575"));
				textvew.setTextSize(minTextSize);
			}
		}
	}

	/**
	 * Stores the defaults 12 and 0 through setDate, which also sets issetdata.
	 */
	public void initData() {
		int year = getHour();
		int month = getMinute();
		setDate(year, month);
	}

	/**
	 * Appends " 点" only when it is absent, so repeated restyling does not stack suffixes.
	 */
	private String addHour(String currentText) {
		if (currentText.contains("点")) {

		} else {
			currentText += " 点";
		}
		return currentText;
	}

	private String removeHour(String currentText) {
		if (currentText.contains("点")) {
			currentText = currentText.replace("点", "").trim();
		} 
		return currentText;
	}
	
	/**
	 * Strips whichever suffix it finds first, checking 点 before 分, so labels from either wheel
	 * compare by their digits.
	 */
	private String remove(String currentText) {
		if (currentText.contains("点")) {
			currentText = currentText.replace("点", "").trim();
		} else if (currentText.contains("分")) {
			currentText = currentText.replace("分", "").trim();
		}
		return currentText;
	}
	private String removeMinute(String currentText) {
		if (currentText.contains("分")) {
			currentText = currentText.replace("分", "").trim();
		} 
		return currentText;
		
	}
	private String addMinute(String currentText) {
		if (currentText.contains("分")) {
			
		} else {
			currentText += " 分";
		}
		return currentText;
		
	}

	public void setDate(int hour, int minute) {
		selectHour = hour + "";
		selectMinute = minute + "";
		issetdata = true;
		currentHour = hour;
		currentMinute = minute;
	}

	/**
	 * Takes minutes since midnight, for example 570 gives hour 9 and minute 30, which select rows
	 * 09 and 30. Values of 1440 or more give an hour past 23, outside the hour list.
	 */
	public void setDate(int minute) {
		int hour=minute/60;
		selectHour = hour + "";
		minute=minute%60;
		selectMinute = minute + "";
		issetdata = true;
		currentHour = hour;
		currentMinute = minute;
	}

	/**
	 * Maps a minute value to its minute wheel row by integer division: 35 gives row 3, whose label
	 * is 30.
	 */
	public int setMonth(int currentMinute) {
		return currentMinute / 10;
	}

	public int getHour() {
		return 12;
	}

	public int getMinute() {
		return 0;
	}

	/**
	 * Returns the hour unchanged, which serves as its row because the hour list starts at 00.
	 */
	public int setHour(int currentHour) {
		return currentHour;
	}

	/**
	 * 选中的时、分回调
	 */
	public interface OnBirthListener {
		public void onClick(int hour, int minute);
	}

	/**
	 * Text adapter for one wheel: the row currently selected on its wheel shows the hour or minute
	 * suffix, and other rows show the bare two-digit value.
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;
		int type;//0代表小时  1代表分钟

		/**
		 * type 0 ties the adapter to wvHour and 1 to wvMinute. The list is kept by reference, so
		 * refills done by initMinutes show up here.
		 */
		protected CalendarTextAdapter(int type,Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			this.type = type;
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
			if(type==0){//时
				/**
				 * 仿ios 编辑时间 选中的文字 加 点
				 */
				if (wvHour.getCurrentItem() == index) {
					return addHour(list.get(index));
				} else {
					return "" + list.get(index);
				}
			}else{//分
				if (wvMinute.getCurrentItem() == index) {
					return addMinute(list.get(index));
				} else {
					return "" + list.get(index);
				}
			}
		}
	}

}
