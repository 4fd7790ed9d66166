/*
 * Shows a hotel's booking block in a place's detail screen: its type text and starting price,
 * check-in and check-out dates, and an expandable list with one group per booking source, whose
 * children are that source's rooms. setInfo fills the header and, for a bookable hotel, asks for
 * the source list for the chosen dates. When the sources arrive, the cheapest one is expanded,
 * which requests that source's rate plan and caches the returned rooms by source id. Date taps are
 * passed to the CldModeP1 owner, and setSelectData takes a chosen date back and fetches the
 * sources again. Selection, the loading spinner and each source's "show all" state live in fields
 * shared by the view and its inner adapter, and every adapter refresh also resizes the list to fit
 * its rows.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.mode.CldModeP4.CheckType;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRatePlan;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRateSourceList;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.HotelRoom;
import com.belbetra.utils.CldNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiHotelView extends RelativeLayout implements OnClickListener {
	private final static long ONE_DAY = 1000l * 60l * 60l * 24l;
	/**
	 * Static, so this is captured once when the class is first initialised, and TOMORROW is
	 * exactly one day later. Both only seed the default date strings.
	 */
	private final static long TODAY = System.currentTimeMillis();
	private final static long TOMORROW = System.currentTimeMillis() + ONE_DAY;
	private BDListAdapter bdListAdapter;
	/**
	 * Kept so the booking page title can append the hotel name.
	 */
	private CldSapKBDevelopParm.CldNearBean mPoiDetail;
	/**
	 * Its uid is the hotel key sent with both the source-list and the rate-plan requests.
	 */
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	private int poiType;
	private CustomTextView txtInTime;
	private CustomTextView txtOutTime;
	private CustomTextView txtPrice;
	private CustomTextView txtLevel;

	private RelativeLayout layoutIn;
	private RelativeLayout layoutOut;
	private ExpandableListView epdlsv;

	private LinearLayout layoutDate;

	private int calendarTag = -1;
	/**
	 * Date strings as produced by CldHotelDetailUtil.getDate. They are sent with every request and
	 * are never null after init.
	 */
	private String selectedIn;
	private String selectedOut;

	private List<HotelRoom> rooms = new ArrayList<HotelRoom>();
	private List<CldDataSource> sources = new ArrayList<CldDataSource>();
	/**
	 * Rooms per source, keyed by the source id turned into a string. An entry appears only once
	 * that source's rate plan has returned, and the adapter shows no child rows until then.
	 */
	private Map<String, List<HotelRoom>> cacheRooms = new HashMap<String, List<HotelRoom>>();
	private Map<String, Long> cacheTimes = new HashMap<String, Long>();
	private String currentSrcid = "";

	/**
	 * Index of the group opened last, or -1 when none is open. A source-list result resets it to
	 * -1.
	 */
	private int selectedItem = -1;
	/**
	 * Sources whose full room list is shown instead of the first five. It is keyed by source name,
	 * so sources that share a name share this state.
	 */
	private HashMap<String, Boolean> expandMap = new HashMap<String, Boolean>();
	/**
	 * True while the open group has been closed by tapping its header again. It stops
	 * notifyDataSetChanged from reserving height for that group's children.
	 */
	private boolean hasCollapsed = false;
	/**
	 * Group whose row shows a spinner while its rate plan loads, or -1.
	 */
	private int loadingIndex = -1;
	private CldModeP1 modeP1;

	public PoiHotelView(Context context) {
		super(context);
		init();
	}

	public PoiHotelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bd_hotel, null);
		addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The check-in and check-out rows act as buttons that open date selection through onClick.
		layoutIn = (RelativeLayout) view.findViewById(R.id.layout_in);
		layoutOut = (RelativeLayout) view.findViewById(R.id.layout_out);
		epdlsv = (ExpandableListView) view.findViewById(R.id.epdlsv);
		txtLevel = (CustomTextView) view.findViewById(R.id.txt_level);
		txtPrice = (CustomTextView) view.findViewById(R.id.txt_price);
		txtInTime = (CustomTextView) view.findViewById(R.id.txt_in_time);
		txtOutTime = (CustomTextView) view.findViewById(R.id.txt_out_time);

		selectedIn = CldHotelDetailUtil.getDate(TODAY);
		selectedOut = CldHotelDetailUtil.getDate(TOMORROW);

		layoutIn.setOnClickListener(this);
		layoutOut.setOnClickListener(this);

		bdListAdapter = new BDListAdapter();
		epdlsv.setAdapter(bdListAdapter);
		epdlsv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				expandGroup(groupPosition);
				// Returning true consumes the click so the list does not toggle the group itself,
				// and expandGroup keeps sole control of which group is open.
				return true;
			}
		});

		epdlsv.setSelector(getResources().getDrawable(R.drawable.selector_item));

		layoutDate = (LinearLayout) view.findViewById(R.id.layout_date);
	}

	/**
	 * Handles a tap on a group header. A second tap on the open group closes it without a request.
	 * Any other tap closes the previous group, opens this one and asks for its rate plan, so rooms
	 * are reloaded each time a source is opened.
	 */
	private void expandGroup(int groupPosition) {
		// Example: group 2 is open and is tapped again, so it closes and hasCollapsed becomes
		// true. A third tap on group 2 skips this branch and opens it again.
		if (selectedItem == groupPosition && !hasCollapsed) {
			epdlsv.collapseGroup(groupPosition);
			hasCollapsed = true;
			bdListAdapter.notifyDataSetChanged();
			return;
		}

		hasCollapsed = false;

		// The bound check covers a stale index left over after the source list shrank.
		if (selectedItem != -1 && selectedItem < bdListAdapter.getGroupCount()) {
			epdlsv.collapseGroup(selectedItem);
		}

		selectedItem = groupPosition;
		epdlsv.expandGroup(groupPosition);

		if (mPoiSpec != null && sources != null && sources.size() >= groupPosition) {
			// Set before the request so the next group redraw shows this source's spinner. The
			// rate-plan callback clears it.
			loadingIndex = groupPosition;
			currentSrcid = "" + sources.get(groupPosition).getSrcId();
			getHotelRoomInfos(mPoiSpec.uid, selectedIn, selectedOut, "" + sources.get(groupPosition).getSrcId(), CheckType.GET_RATE_PLAN);
		}
	}

	/**
	 * The owner is stored even when the data is null, so date taps still reach it. With a null
	 * place or detail the rest is skipped and the view keeps its earlier content.
	 */
	public void setInfo(CldPoiInfo poi, CldNearBean poiDetail, CldModeP1 m) {
		modeP1 = m;
		if (poiDetail == null || poi == null) {
			return;
		}
		mPoiDetail = poiDetail;
		mPoiSpec = poi;

		txtLevel.setText(poiDetail.getType());
		// A price of "0" shows the fixed no-price text. Otherwise the two-character suffix is
		// greyed. For price "199" the text has length 6, and the span covers characters 4 to 6.
		if ("0".equals(poiDetail.getPrice())) {
			txtPrice.setText("暂无价格");
		} else {
			String sString = poiDetail.getPrice() + "元起";
			SpannableString spannableString = new SpannableString(sString);
			spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), (sString.length() - 2), sString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtPrice.setText(spannableString);
		}
		// getBook() 0 disables the check-in row, and 1 shows the dates and loads the sources.
		// Other values only hide the list header.
		if (poiDetail.getBook() == 0) {
			layoutIn.setEnabled(false);
			txtInTime.setEnabled(false);
		} else if (poiDetail.getBook() == 1) {
			if (selectedIn == null) {
				selectedIn = CldHotelDetailUtil.getDate(TODAY);
				txtInTime.setText(CldHotelDetailUtil.formatTime(selectedIn));
			} else {
				txtInTime.setText(CldHotelDetailUtil.formatTime(selectedIn));
			}
			if (selectedOut == null) {
				selectedOut = CldHotelDetailUtil.getDate(TOMORROW);
				txtOutTime.setText(CldHotelDetailUtil.formatTime(selectedOut));
			} else {
				txtOutTime.setText(CldHotelDetailUtil.formatTime(selectedOut));
			}
		}
		// The date row stays hidden until a source list with at least one entry arrives.
		layoutDate.setVisibility(View.GONE);
		if (poiDetail != null && poiDetail.getBook() == 1) {
			getHotelRoomInfos(poi.uid, selectedIn, selectedOut, "", CheckType.GET_RATE_SOURCE);
		}
	}

	/**
	 * Sends one of two requests depending on checkType: the source list for the whole date range,
	 * or one source's rooms. Both need a network connection; without one, a toast is shown and
	 * nothing is sent.
	 */
	private void getHotelRoomInfos(String uid, String startDate, String endDate, final String srcid, final CheckType checkType) {
		if (CldModeUtils.isPromptNoNet()) {
			CldHotelDetailUtil.showToast(R.string.common_network_abnormal);
			return;
		}
		if (checkType.equals(CheckType.GET_RATE_SOURCE)) {
			CldKBDevelopAPI.getInstance().getRateSourceList(uid, startDate, endDate, new IGetRateSourceList() {
				@Override
				public void onGetResult(int arg0, List<CldDataSource> arg1) {
					// A new source list makes every index-based state stale, so selection, the
					// spinner and the "show all" flags are all reset before the groups are
					// replaced.
					loadingIndex = -1;
					selectedItem = -1;

					expandMap.clear();

					sources.clear();
					// The refresh after clearing also shrinks the list when the new result is
					// empty.
					bdListAdapter.notifyDataSetChanged();

					if (null != arg1 && arg1.size() > 0) {
						sources.addAll(arg1);
						bdListAdapter.notifyDataSetChanged();
						layoutDate.setVisibility(View.VISIBLE);
						// expand the cheapest source
						int cheapestIndex = 0;
						int minPrice = 0;
						for (int i = 0; i < arg1.size(); i++) {
							int price = CldNumber.parseInt(arg1.get(i).getPrice());
							if (minPrice == 0) {
								cheapestIndex = i;
								minPrice = price;
							} else {
								if (price < minPrice) {
									cheapestIndex = i;
									minPrice = price;
								}
							}
						}
						// Because selectedItem was just reset to -1, this opens the group without
						// closing another, and it starts that source's rate-plan request.
						expandGroup(cheapestIndex);
					} else {
						layoutDate.setVisibility(View.GONE);
					}
				}
			});
		}

		if (checkType.equals(CheckType.GET_RATE_PLAN)) {
			CldKBDevelopAPI.getInstance().getRatePlan(uid, startDate, endDate, srcid, new IGetRatePlan() {
				@Override
				public void onGetResult(int arg0, List<HotelRoom> arg1) {
					if (null != arg1 && null != arg1) {
						expandMap.clear();
						loadingIndex = -1;
						// Replacing the cached list lets later openings show the old rooms at once
						// until the new request answers. Clearing expandMap returns every source
						// to its first five rooms.
						cacheRooms.put(srcid, arg1);
						bdListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Records which date is being edited and asks the owner to pick one. For check-out, the shown
	 * check-in text goes along with the current check-out date.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_in:
			calendarTag = 0;
			if (null != modeP1)
				modeP1.selectData(0, selectedIn, "");
			break;
		case R.id.layout_out:
			calendarTag = 1;
			if (null != modeP1)
				modeP1.selectData(1, selectedOut, txtInTime.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Type 0 sets check-in and any other type sets check-out. The comparison is on the strings, so
	 * when check-out does not sort after check-in it becomes the day after check-in. The check-out
	 * text is always refreshed after that adjustment, and the sources are fetched again for the
	 * new range.
	 */
	public void setSelectData(int type, String date) {
		if (type == 0) {
			selectedIn = date;
			txtInTime.setText(CldHotelDetailUtil.formatTime(date));
		} else {
			selectedOut = date;
		}
		if (selectedIn.compareTo(selectedOut) >= 0) {
			selectedOut = CldHotelDetailUtil.getNextDate(selectedIn);
		}
		txtOutTime.setText(CldHotelDetailUtil.formatTime(selectedOut));
		getHotelRoomInfos(mPoiSpec.uid, selectedIn, selectedOut, "", CheckType.GET_RATE_SOURCE);
	}

	/**
	 * Groups are the sources in sources, and children are rows built from cacheRooms. The fixed
	 * row heights below are also used to size the list as a whole.
	 */
	private class BDListAdapter extends BaseExpandableListAdapter {
		private int heightGroup = CldModeUtils.dip2px(50);
		private int heightItem = CldModeUtils.dip2px(60);
		/**
		 * The number of rooms shown before a "show all" row is added.
		 */
		private int expandSize = 5;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Example with 8 cached rooms: collapsed gives 6 rows (5 rooms plus the "show all" row),
		 * and expanded gives 9 (8 rooms plus the "collapse" row). With 5 or fewer rooms there is
		 * no toggle row, so 3 rooms give 3.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			CldDataSource source = sources.get(groupPosition);
			if (source != null) {
				List<HotelRoom> rooms = cacheRooms.get("" + source.getSrcId());
				if (rooms != null) {
					int count = rooms.size();

					if (count > expandSize) {
						if (expandMap.containsKey(source.getSrcName())) {

							return count + 1;
						}
						return expandSize + 1;
					}
					return count;
				}
			}

			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return sources.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Uses the usual holder pattern: views are looked up once per inflated row and reused
		 * through the tag. Every field is reset on each bind because rows are recycled.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bd_hotel_group, null);
				holder = new GroupHolder();
				holder.txtName = (CustomTextView) convertView.findViewById(R.id.txt_name);
				holder.txtPrice = (CustomTextView) convertView.findViewById(R.id.txt_price);
				holder.txtCount = (CustomTextView) convertView.findViewById(R.id.txt_count);
				holder.pointer = convertView.findViewById(R.id.view_pointer);
				holder.loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.pointer.setSelected(isExpanded);
			holder.loading.setVisibility(View.GONE);
			final CldDataSource source = sources.get(groupPosition);

			if (source != null) {
				if (groupPosition == loadingIndex) {
					holder.loading.setVisibility(View.VISIBLE);
				}
				holder.txtName.setText(source.getSrcName());

				// The "起" character is the last one, so the span greys only that character. For
				// price "88" the text "￥88起" has length 4, and the span covers index 3 to 4.
				String sString = "￥" + source.getPrice() + "起";
				if (!"0".equals(source.getPrice())) {
					SpannableString spannableString = new SpannableString(sString);
					spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), (sString.length() - 1), sString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.txtPrice.setText(spannableString);
				} else {
					holder.txtPrice.setText("暂无价格");
				}

				// The count appears only after the source's rate plan has been cached.
				List<HotelRoom> rooms = cacheRooms.get("" + source.getSrcId());
				if (rooms != null && rooms.size() > 0) {
					holder.txtCount.setText("预定信息(" + rooms.size() + ")");
				} else {
					holder.txtCount.setText("预定信息");
				}
			}
			// Each group row is forced to heightGroup so the list height computed in
			// notifyDataSetChanged matches what is drawn.
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, heightGroup);
			}
			params.height = heightGroup;
			convertView.setLayoutParams(params);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Chooses one of three layouts per row: the "collapse" row at index rooms.size() when
		 * expanded, the "show all" row at index expandSize when collapsed, or a room row. With 8
		 * rooms collapsed, index 5 is "show all". Expanded, index 8 is "collapse" and 0 to 7 are
		 * rooms.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bd_hotel_group_item, null);
				holder = new ItemHolder();
				holder.txtName = (CustomTextView) convertView.findViewById(R.id.txt_name);
				holder.txtPrice = (CustomTextView) convertView.findViewById(R.id.txt_price);
				holder.btnBook = (CustomButton) convertView.findViewById(R.id.btn_book);
				holder.txtShowMore = (CustomTextView) convertView.findViewById(R.id.txt_show_more);
				holder.layoutBookContent = (ViewGroup) convertView.findViewById(R.id.layout_book_content);
				holder.layoutShowMore = (ViewGroup) convertView.findViewById(R.id.layout_show_more);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final CldDataSource source = sources.get(groupPosition);
			// Restores the default colour, since a recycled row may still carry the grey of a
			// fully booked room.
			holder.btnBook.setTextColor(Color.WHITE);
			if (source != null) {
				List<HotelRoom> rooms = cacheRooms.get("" + source.getSrcId());
				if (rooms != null) {
					boolean isExpanded = false;
					if (expandMap.containsKey(source.getSrcName())) {
						isExpanded = true;
					}
					// The listener is cleared first so a recycled room row cannot keep an earlier
					// toggle handler.
					holder.layoutShowMore.setOnClickListener(null);
					if (isExpanded && childPosition == rooms.size()) {
						holder.layoutShowMore.setVisibility(View.VISIBLE);
						holder.layoutBookContent.setVisibility(View.GONE);
						holder.txtShowMore.setText("收起");
						final Drawable drawable = getResources().getDrawable(R.drawable.an_icon_up);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						holder.txtShowMore.setCompoundDrawables(null, null, drawable, null);
						holder.layoutShowMore.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								expandMap.remove(source.getSrcName());
								bdListAdapter.notifyDataSetChanged();
							}
						});
					} else if (!isExpanded && childPosition == expandSize) {
						holder.layoutShowMore.setVisibility(View.VISIBLE);
						holder.layoutBookContent.setVisibility(View.GONE);
						holder.txtShowMore.setText("全部" + rooms.size() + "条预定信息");
						final Drawable drawable = getResources().getDrawable(R.drawable.an_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						holder.txtShowMore.setCompoundDrawables(null, null, drawable, null);
						holder.layoutShowMore.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								expandMap.put(source.getSrcName(), true);
								bdListAdapter.notifyDataSetChanged();
							}
						});
					} else {
						holder.layoutShowMore.setVisibility(View.GONE);
						holder.layoutBookContent.setVisibility(View.VISIBLE);
						final HotelRoom room = rooms.get(childPosition);
						if (room != null) {
							holder.txtName.setText(room.getTypeName());
							holder.txtPrice.setText("￥" + room.getPrice());
							// Status 1 means bookable. Tapping opens the source's booking link,
							// trimmed, in the in-app browser with a title of the source name and
							// hotel name. A missing or empty link does nothing.
							if (room.getStatus() == 1) {
								holder.btnBook.setTextColor(Color.WHITE);
								holder.btnBook.setText("预订");
								holder.btnBook.setEnabled(true);
								holder.btnBook.setSelected(false);

								holder.btnBook.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										String url = room.getBookUrl();
										if (url != null && !url.equals("")) {
											url = url.trim();
											CldModeUtils.enterCldModeWebBrowse(getContext(), url, room.getFromName() + "——" + mPoiDetail.getName());
										}
									}
								});
							} else {
								// Other statuses grey out and disable the button, so it cannot
								// fire an earlier click handler.
								holder.btnBook.setTextColor(Color.rgb(99, 99, 99));
								holder.btnBook.setEnabled(false);
								holder.btnBook.setText("订完");
							}
						}
					}
				}
			}
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, heightItem);
			}
			params.height = heightItem;
			convertView.setLayoutParams(params);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * After each data change, gives the list an exact pixel height: one group height per
		 * source plus the open group's children. Example: 3 sources and an open group with 6 rows
		 * give 3×50dp + 6×60dp = 510dp. The cast requires the list's parent to be a LinearLayout.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) epdlsv.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			params.height = heightGroup * getGroupCount();
			// A group closed by a second tap adds no child height, even though selectedItem still
			// points at it.
			if (getGroupCount() > 0 && selectedItem >= 0 && !hasCollapsed) {
				params.height += heightItem * getChildrenCount(selectedItem);
			}
			epdlsv.setLayoutParams(params);
		}

		private final class GroupHolder {
			public CustomTextView txtName;
			public CustomTextView txtPrice;
			public CustomTextView txtCount;
			public View pointer;
			public ProgressBar loading;
		}

		private final class ItemHolder {
			public CustomTextView txtName;
			public CustomTextView txtPrice;
			public CustomButton btnBook;
			public CustomTextView txtShowMore;
			public ViewGroup layoutBookContent;
			public ViewGroup layoutShowMore;
		}
	}

}
