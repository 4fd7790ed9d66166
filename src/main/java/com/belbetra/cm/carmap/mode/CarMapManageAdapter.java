/*
 * Feeds an expandable list of offline map download tasks. Each group row is one CldCarMapProvince
 * from a flat list built from all lists in the city map, in the map's iteration order. Each child
 * row is one city bean of a downloaded province, and one extra last group row shows system
 * storage. A choose mode, entered through the delete button and left through cancel, turns status
 * labels into check boxes and keeps mChooseNums and mChooseBeanList in step with the isSelect
 * flags, reporting the count to the CldModeD3 mode. updateListView fills the per-version header
 * data, so it must run before any group row past the first is drawn.
 */
package com.belbetra.cm.carmap.mode;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.misc.wifisync.CldCarMapBean;
import com.belbetra.cm.misc.wifisync.CldCarMapProvince;
import com.belbetra.cm.misc.wifisync.CldPndAppBean;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 下载管理界面
 */

public class CarMapManageAdapter extends BaseExpandableListAdapter {

	private final String TAG = "CarMapManageAdapter";
	private LayoutInflater inflater;
	private Context context;
	private CldPndAppBean mAppBean;
	/**
	 * Per-version count, matched by upper-cased key, that becomes the first number of a header's
	 * "(n/total)" suffix.
	 */
	private HashMap<String, Integer> mNumofVersionHash;
	/**
	 * Per-version total, matched the same way, that becomes the second number of that suffix.
	 */
	private HashMap<String, Integer> mTotalNumofVerHashMap;
	/**
	 * Version key to its provinces; the concatenation of its values, in iteration order, becomes
	 * downdloadList.
	 */
	private HashMap<String, List<CldCarMapProvince>> mCityHash;
	/**
	 * Flat province list whose index is the group position; rows of one version sit next to each
	 * other.
	 */
	private List<CldCarMapProvince> downdloadList = new ArrayList<CldCarMapProvince>();
	/**
	 * Number of provinces added to downdloadList; getGroupCount adds one row to this for the
	 * storage row.
	 */
	private int num;
	/**
	 * Passed to CldMapmgrUtil.updateSystemMemory when the last row is drawn; only the
	 * four-argument updateListView sets it to true.
	 */
	private boolean updateSystemSize;
	private int[] nums;
	/**
	 * Set from outside the adapter; while true, every drawn group row shows the delete button
	 * greyed and not clickable.
	 */
	public boolean mIsZiping;
	/**
	 * Set to 0 each time the first group row draws its header.
	 */
	private int mOtherVersionIndex = -1;
	private CldModeD3 mMode;
	/**
	 * True while the list is in choose mode; every change is mirrored into mMode.mBooleanChoose so
	 * the mode and adapter agree.
	 */
	private boolean mBooleanChoose;
	private boolean mBooleanAllChoose;
	/**
	 * Beans picked for deletion; a bean whose getNo() is "1" is inserted at the front, every other
	 * bean is appended.
	 */
	public List<CldCarMapBean> mChooseBeanList = new ArrayList<CldCarMapBean>();
	/**
	 * Count of picked beans, kept in step with mChooseBeanList and passed to
	 * mMode.refreshDeleteButton after each change.
	 */
	private int mChooseNums;
	/**
	 * Filled only by updateListView, index-aligned with numsofItem, so versions[i] names the run
	 * of numsofItem[i] rows.
	 */
	private String[] versions; //存放各分组的版本，用于处理头部
	private int[] numsofItem;//记录列表中不同版本的个数

	/**
	 * Builds downdloadList and num from cityHash but leaves versions and numsofItem unset, so
	 * headers past row 0 need updateListView first.
	 */
	public CarMapManageAdapter(Context context, CldModeD3 mode,
			HashMap<String, Integer> versionHash,
			HashMap<String, Integer> mTotalNumofVerHashMap,
			HashMap<String, List<CldCarMapProvince>> cityHash) {
		this.context = context;
		this.mMode = mode;
		this.inflater = LayoutInflater.from(context);
		this.updateSystemSize = false;
		// The shared download manager's app bean; its map title supplies the header text for each
		// version.
		this.mAppBean = CldPndCarMapDownloadMgr.getInstance().mAppBean;
		this.mNumofVersionHash = versionHash;
		this.mTotalNumofVerHashMap = mTotalNumofVerHashMap;
		this.mCityHash = cityHash;
		int i = 0;
		// versionHash must not be null: its size is read here before the null check below.
		nums = new int[versionHash.size()];
		if (mNumofVersionHash != null) {
			Set<Entry<String, Integer>> ses = mNumofVersionHash.entrySet();
			if (ses != null) {
				for (Entry<String, Integer> en : ses) {
					nums[i] = en.getValue();
					 
					i++;
				}
			}
		}

		if (mCityHash != null) {
			Set<Entry<String, List<CldCarMapProvince>>> ses = mCityHash.entrySet();
			if (ses != null) {
				for (Entry<String, List<CldCarMapProvince>> en : ses) {
					// Appends in entry order, so group positions follow the iteration order of
					// cityHash.
					downdloadList.addAll(en.getValue()); 
					num += en.getValue().size();
				}
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getGroupCount() {
		// With no provinces the storage row is hidden too; otherwise, e.g. num 4 gives 5 rows and
		// row 4 shows storage.
		if (num == 0) {
			return 0;
		}
		return num + 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The storage row, at position num, has no province behind it, so it has no children.
		if (groupPosition >= downdloadList.size())
			return 0;
		CldCarMapProvince p = downdloadList.get(groupPosition);
		// Only provinces flagged downloaded expand into their city list.
		if (!p.downloaded) {
			return 0;
		} else {
			return p.city.size();
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			// A fresh row starts with the layout defaults; recycled rows are reset below instead.
			convertView = inflater.inflate(R.layout.car_offlinemap_downloadlist_item, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row may come from any position, so header, buttons, progress bar and
			// status text are hidden or cleared before this row sets only what it needs.
			holder = (ViewHolder) convertView.getTag();
			holder.layoutHead.setVisibility(View.GONE);
			holder.cancel.setVisibility(View.GONE);
			holder.allChoose.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.offlinemap_other_progress_background));
			holder.status.setText("");
		}
		// Entering choose mode: the mode stops its list work first, then both flags are set before
		// refreshLayer and refreshDeleteButton, and notifyDataSetChanged redraws every row with
		// check boxes.
		holder.delete.setOnClickListener(new OnClickListener() {//删除按钮
			@Override
			public void onClick(View view) {
				CldProgress.showProgress(R.string.please_later);
				mMode.stopChooseList(); 
				 
				mBooleanChoose = true;
				mBooleanAllChoose = false;
				mMode.mBooleanAllChoose = false;
				mMode.mBooleanChoose = true;
				mMode.refreshLayer();
				mMode.refreshDeleteButton(mChooseNums);
				notifyDataSetChanged();
			}
		});
		// Leaving choose mode drops all picked beans before cancel() restores the mode.
		holder.cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mBooleanChoose = false;
				mMode.mBooleanChoose = false;
				mChooseBeanList.clear();
				cancel();
			}
		});

		// Flips the select-all state, mirrors it into the mode, and lets allChoose rebuild the
		// picked list from scratch.
		holder.allChoose.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View view) {
				mBooleanAllChoose = !mBooleanAllChoose;
				mMode.mBooleanAllChoose = mBooleanAllChoose;
				allChoose(mBooleanAllChoose);
			}
		});
		// Delete is kept off while unzipping is in progress.
		if (mIsZiping) {// 压缩时 暂不能删除
			holder.delete.setClickable(false);
			holder.delete.setTextColor(context.getResources().getColor(R.color.six_757575));
		} else {
			holder.delete.setClickable(true);
			holder.delete.setTextColor(context.getResources().getColor(
					R.color.downloading_status_text_color));
		}
		// The last position is the storage row: the province layout is hidden and the method
		// returns before touching downdloadList.
		if (groupPosition == getGroupCount() - 1) {
			holder.layout.setVisibility(View.GONE);
			holder.systemsize.setVisibility(View.VISIBLE);
			CldMapmgrUtil.updateSystemMemory(holder.systemsize, updateSystemSize);
			return convertView;
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			holder.systemsize.setVisibility(View.GONE);
		}
		// Snapshot of num; positions at or past it have no province bean, so the row is returned
		// as is.
		final int jichu=num;
		
		
		final CldCarMapProvince p = downdloadList.get(groupPosition);
		int index = groupPosition;
		final CldCarMapBean task_info = (index > -1 && index < jichu) ? p.self : null;
		if (task_info == null) {
			return convertView;
		}
		// The next row's status decides the divider width; with no next row lastStatus stays -1.
		CldCarMapBean task_nextinfo = null;
		int nextIndex = index + 1;
		int lastStatus = -1;
		if ((nextIndex) < jichu && nextIndex > -1) {
			CldCarMapProvince nextinfo = downdloadList.get(nextIndex);
			task_nextinfo = nextinfo.self;
		}
		if (task_nextinfo != null) {
			lastStatus = task_nextinfo.getStatus();
		}
		if (task_info != null) {
			int currStatus = task_info.getStatus();
			// Both statuses are shifted by 16 so their signs can be compared: e.g. current 16 and
			// next 4 give 0 and -12, different signs, so the wider scaled 720 is used; same sides
			// use 680.
			currStatus = currStatus - 16;
			lastStatus = lastStatus - 16;
			int dark = CldModeUtils.getScaleX(680);
			if (currStatus >= 0 && lastStatus >= 0 || currStatus < 0 && lastStatus < 0) {
				dark = CldModeUtils.getScaleX(680);
			} else {
				dark = CldModeUtils.getScaleX(720);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
			// Centres the divider by splitting the spare screen width into equal left and right
			// margins.
			int leftOffet = CldModeUtils
					.getScaleX((context.getResources().getDisplayMetrics().widthPixels - dark) / 2);
			params.setMargins(leftOffet, 0, leftOffet, 0);
			params.width = dark;
			holder.divider.setLayoutParams(params);
			if (groupPosition > 0) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}
			
			// Percent downloaded from downloaded and zipped sizes, e.g. 512 of 1024 gives 50.0; a
			// zero zip size leaves 0, and the cap keeps an unfinished task below 100.
			float downloadItem = 0F;
			if (task_info.getZipSize() != 0) {
				downloadItem = task_info.getDownSize() * 100.0F / task_info.getZipSize();
			}
			CldLog.p(TAG + "---MapTaskInfo---downsize--" + task_info.getDownSize() + "size--"
					+ task_info.getSize());
			if (downloadItem > 99.9) {
				downloadItem = 99.9f;
			}
			// 各版本分组的首项显示版本标题及下载个数
			if(groupPosition!=0 ){
				// Walks the version runs to see whether this row starts one: with numsofItem {3,
				// 2}, row 3 passes run 0 (start becomes 3) and matches run 1, so versions[1]'s
				// header shows; row 1 stops once start 3 exceeds it.
				int startPosition=0;
				for(int i=0;i<numsofItem.length;i++){
					if(groupPosition>=startPosition){
						if(groupPosition==startPosition){
							String str="";
							// The map title is a comma-separated list; the segment containing the
							// upper-cased version is split on "-" and its second part is used,
							// e.g. "V1-Maps" gives "Maps".
							if (!TextUtils.isEmpty(mAppBean.getMapTitle())) {
								String[] splits = mAppBean.getMapTitle().split(",");
								for (int j = 0; j < splits.length; j++) {
									if (splits[j].contains(versions[i].toUpperCase())) {
										String strs[] = splits[j].split("-");
										str = strs[1];
									}
								}
							} else {
								str = "下载完成";
							}
							// Builds "(count/total)", e.g. 3 and 5 give "(3/5)"; without a count
							// entry for the version the total is not appended either.
							String str_num = "";
							Set<Entry<String, Integer>> ses = mNumofVersionHash.entrySet();
							if (ses != null) {
								for (Entry<String, Integer> en : ses) {
									if(en.getKey().toUpperCase().equals(versions[i].toUpperCase())){
										str_num = str_num + "(" + en.getValue() + "/";
									}
								}
							}
							Set<Entry<String, Integer>> setSts = mTotalNumofVerHashMap
									.entrySet();
							if (setSts != null) {
								for (Entry<String, Integer> en : setSts) {
									if(en.getKey().toUpperCase().equals(versions[i].toUpperCase())){
										if (!TextUtils.isEmpty(str_num)) {
											str_num = str_num + en.getValue() + ")";
										}
									}
								}
							}
							str = str + str_num;
							holder.letter.setText(str);
							holder.layoutHead.setVisibility(View.VISIBLE);
							break;
						}else{
							startPosition+=numsofItem[i];
						}
					}else{
						break;
					}
				}
 			} else{
				// Row 0 always shows the header; a status-16 first row names its own version, any
				// other status shows the downloading label.
				String str = "";
				String str_num = "";
				if (task_info.getStatus() == 16) {
					if (!TextUtils.isEmpty(mAppBean.getMapTitle())) {
						String[] splits = mAppBean.getMapTitle().split(",");
						for (int j = 0; j < splits.length; j++) {
							if (splits[j].contains(task_info.getVersion().toUpperCase())) {
								String strs[] = splits[j].split("-");
								str = strs[1];
							}
						}
						Set<Entry<String, Integer>> ses = mNumofVersionHash.entrySet();
						if (ses != null) {
							for (Entry<String, Integer> en : ses) {
								if(en.getKey().toUpperCase().equals(task_info.getVersion().toUpperCase())){
									str_num = str_num + "(" + en.getValue() + "/";
								}
							}
						}
						Set<Entry<String, Integer>> setSts = mTotalNumofVerHashMap
								.entrySet();
						if (setSts != null) {
							for (Entry<String, Integer> en : setSts) {
								if(en.getKey().toUpperCase().equals(task_info.getVersion().toUpperCase())){
									if (!TextUtils.isEmpty(str_num)) {
										str_num = str_num + en.getValue() + ")";
									}
								}
							}
						}
						str = str + str_num;
						holder.letter.setText(str);
					} else {
						holder.letter.setText("下载完成");
					}
				} else {
					holder.letter.setText("正在下载");
				}
 				holder.layoutHead.setVisibility(View.VISIBLE);
				// In choose mode the header offers select-all, cancel and a divider line instead
				// of delete.
				if(mBooleanChoose){
					holder.delete.setVisibility(View.GONE);
					holder.allChoose.setVisibility(View.VISIBLE);
					holder.cancel.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
				}else{
					holder.delete.setVisibility(View.VISIBLE);
					holder.allChoose.setVisibility(View.GONE);
					holder.cancel.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
				}
				mOtherVersionIndex=groupPosition;
			}
			// Beans numbered "-1" format their size with the KB-based helper, others with the
			// byte-based one; status 16 shows the unzipped size, other statuses the zipped size,
			// and E mode appends the version.
			if (task_info.getNo().equals("-1")) {
				if (task_info.getStatus() == 16) {
					if(CldNvBaseEnv.isEMode()){
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.kbEXChangeMBOrGB(task_info.getSize())
								+ task_info.getVersion());
					}else{
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.kbEXChangeMBOrGB(task_info.getSize()));
					}
				} else {
					if(CldNvBaseEnv.isEMode()){
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.kbEXChangeMBOrGB(task_info.getZipSize())
								+ task_info.getVersion());
					}else{
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.kbEXChangeMBOrGB(task_info.getZipSize()));
					}
				}

			} else {
				if (task_info.getStatus() == 16) {
					if(CldNvBaseEnv.isEMode()){
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.byteToMBOrGBWithParentheses(task_info.getSize()) 
								+ task_info.getVersion());
					}else{
						holder.title.setText(task_info.getName());
					
					}
				} else {
					if(CldNvBaseEnv.isEMode()){
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.byteToMBOrGBWithParentheses(task_info.getZipSize())
								+ task_info.getVersion());
					}else{
						holder.title.setText(task_info.getName()
								+ CldMapmgrUtil.byteToMBOrGBWithParentheses(task_info.getZipSize()));
					
					}
				
				}
			}

			// The expand arrow only appears on provinces that can expand, and its drawable follows
			// the expanded state.
			if (downdloadList.get(groupPosition).downloaded) {
				holder.up_down.setVisibility(View.VISIBLE);
			} else {
				holder.up_down.setVisibility(View.GONE);
			}
			if (isExpanded) {
				holder.up_down.setBackgroundResource(R.drawable.offlinemap_expand_up_selector);
			} else {
				holder.up_down.setBackgroundResource(R.drawable.offlinemap_expand_down_selector);
			}

			// 选择
			if (mBooleanChoose) { 
				// A downloaded province whose dlSize equals phoneSize gets no check box and cannot
				// be picked.
				if (p.dlSize == p.phoneSize && p.downloaded) {// 已下载的省包,不可选
					holder.status.setClickable(false);
					holder.status.setBackgroundResource(0);
				} else {
					if (p.isSelect) {
						holder.status
								.setBackgroundResource(R.drawable.car_offlinemap_choose_selector);
					} else {
						holder.status
								.setBackgroundResource(R.drawable.car_offlinemap_unchoose_selector);
					}
					holder.status.setClickable(true);
					holder.status.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggling a province cascades: with no cities the province bean
							// itself is added or removed; otherwise each non-share city whose flag
							// differs is added or removed, and only then takes the province's
							// flag, so counts never double.
							p.isSelect = !p.isSelect; 
							// Unpicking any province ends the select-all state.
							if (!p.isSelect) {
								mBooleanAllChoose = false;
								mMode.mBooleanAllChoose = false;
							} 
							if (p.city.size() == 0) {
								if (p.isSelect) {
									mChooseNums += 1;
									if (p.self.getNo().equals("1")) {
										mChooseBeanList.add(0, p.self);
									} else {
										mChooseBeanList.add(p.self);
									} 
									CldLog.i("mChooseBeanList.size:"
											+ mChooseBeanList.size()); 
								} else { 
									mChooseBeanList.remove(p.self);
									CldLog.i("mChooseBeanList.size:"
											+ mChooseBeanList.size());
									mChooseNums -= 1;
								}
							}
							for (int i = 0; i < p.city.size(); i++) {
								if (!p.city.get(i).isShare()) {
									if (p.city.get(i).isSelect != p.isSelect) {
										if (p.isSelect) {
											mChooseNums += 1;
											if (p.city.get(i).getNo().equals("1")) {
												mChooseBeanList.add(0, p.city.get(i));
											} else { 
												mChooseBeanList.add(p.city.get(i));
											}
											CldLog.i("mChooseBeanList.size:"
													+ mChooseBeanList.size());
										} else {
											mChooseNums -= 1;
											mChooseBeanList.remove(p.city.get(i));
											CldLog.i("mChooseBeanList.size:"
													+ mChooseBeanList.size());
										}
									}
									p.city.get(i).isSelect = p.isSelect;
								}
							} 
							mMode.refreshDeleteButton(mChooseNums); 
							notifyDataSetChanged();
						}
					});
				}
			} else {
				holder.status.setClickable(false);
				holder.status.setBackgroundResource(0);
			}
			// In choose mode no status text or progress is drawn, leaving the check box alone; a
			// status not listed here keeps the cleared text.
			final int status = task_info.getStatus();
			switch (status) {
			case 1:
				if (!mBooleanChoose) {
					holder.status.setText("等待下载");
					holder.status.setTextColor(context.getResources().getColor(
							R.color.waiting_status_text_color));

					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if (!mBooleanChoose) {
					holder.status.setText(CldMapmgrUtil.formatPressent(downloadItem) + "正在下载");
					holder.status.setTextColor(context.getResources().getColor(
							R.color.downloading_status_text_color));
					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
							R.drawable.offlinemap_downmanage_progress_background));
				}
				break;
			case 2:
				if (!mBooleanChoose) {
					holder.status.setText(CldMapmgrUtil.formatPressent(downloadItem) + "已暂停");
					holder.status.setTextColor(context.getResources().getColor(
							R.color.pause_status_text_color));
					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				if (!mBooleanChoose) {
					holder.status.setText("下载失败");
					holder.status.setTextColor(context.getResources().getColor(
							R.color.pause_status_text_color));
				}
				break;
			// Unzipping reuses the downloading drawable and the last percent.
			case 1024:
				if (!mBooleanChoose) {
					holder.status.setText("正在解压");
					holder.status.setTextColor(context.getResources().getColor(
							R.color.downloading_status_text_color));
					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
							R.drawable.offlinemap_downmanage_progress_background));
				}
				break;
			case 2048:
				if (!mBooleanChoose) {
					holder.status.setText("解压失败");

					holder.status.setTextColor(context.getResources().getColor(
							R.color.pause_status_text_color));
				}
				break;
			}
		}

		return convertView;
	}

	/**
	 * Draws one city of a downloaded province with its check box or status label; views are looked
	 * up by the group and child positions the list passes in.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		final ViewChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_offlinemap_downloadlist_child_item, parent,
					false);
			holder = new ViewChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled child rows lose their old status text and background, and the bar's maximum
			// goes back to 100.
			holder = (ViewChildHolder) convertView.getTag();
			holder.status.setText("");
			holder.status.setBackgroundResource(0);
			holder.progressBar.setMax(100);
		}
		holder.childdivider.setVisibility(View.VISIBLE);
		// Centres the divider at a scaled width of 680 with equal side margins, as group rows do.
		int left = context.getResources().getDisplayMetrics().widthPixels;
		int WidthGth = CldModeUtils.getScaleX(680);
		int rights = CldModeUtils.getScaleX((left - WidthGth) / 2);
		ViewGroup.LayoutParams paramsBottom = holder.divider.getLayoutParams();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
		params.setMargins(rights, 0, rights, 0);
		paramsBottom.width = WidthGth;
		params.width = CldModeUtils.getScaleX(680);

		holder.divider.setLayoutParams(params);
		holder.layoutDownloading.setVisibility(View.VISIBLE);
		holder.layoutFinish.setVisibility(View.GONE);
		final CldCarMapProvince p = downdloadList.get(groupPosition);
		final CldCarMapBean task_info = p.city.get(childPosition);

		if (task_info != null) {
			float downloadItem = 0F;
			if (task_info.getZipSize() != 0) {
				downloadItem = task_info.getDownSize() * 100.0F / task_info.getZipSize();
			}
			if (downloadItem > 99.9) {
				downloadItem = 99.9f;
			}
			if (mBooleanChoose) {
				// Cities flagged as share show a fixed label and are never selectable, matching
				// the province cascade that skips them.
				if (task_info.isShare()) { // 手机离线图，不可选
					holder.statusDownloading.setText("手机离线数据");
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.complete_status_text_color));
					holder.statusDownloading.setBackgroundResource(0);
					holder.statusDownloading.setClickable(false);
				} else {
					if (task_info.isSelect) {
						holder.statusDownloading
								.setBackgroundResource(R.drawable.car_offlinemap_choose_selector);
						holder.statusDownloading.setText("");
					} else {
						holder.statusDownloading
								.setBackgroundResource(R.drawable.car_offlinemap_unchoose_selector);
						holder.statusDownloading.setText("");
					}
					holder.statusDownloading.setClickable(true);
					holder.statusDownloading.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Picking a city adds it and marks the province picked only if every
							// city in it is now picked; unpicking clears the province and
							// select-all flags.
							task_info.isSelect = !task_info.isSelect;
							if (task_info.isSelect) {
								mChooseNums += 1;
								if (task_info.getNo().equals("1")) {
									mChooseBeanList.add(0, task_info);
								} else {
									mChooseBeanList.add(task_info);
								}
								CldLog.i("mChooseBeanList.size:" + mChooseBeanList.size());
								List<CldCarMapBean> city = p.city;
								boolean isAllSelect = true;
								for (int i = 0; i < city.size(); i++) {
									if (!city.get(i).isSelect) {
										isAllSelect = false;
										break;
									}
								}
								p.isSelect = isAllSelect;
							} else {
								p.isSelect = false;
								mBooleanAllChoose = false;
								mMode.mBooleanAllChoose = false;
								mChooseNums -= 1;
								mChooseBeanList.remove(task_info);
								CldLog.i("mChooseBeanList.size:" + mChooseBeanList.size());
							} 
							mMode.refreshDeleteButton(mChooseNums);
							notifyDataSetChanged();
						}
					});
				}
			} else {
				holder.statusDownloading.setClickable(false);
				holder.statusDownloading.setBackgroundResource(0);
			}

			// Child titles always show the unzipped size with the byte-based formatter.
			holder.titleDownloading.setText(task_info.getName()
					+ CldMapmgrUtil.byteToMBOrGBWithParentheses(task_info.getSize()));
			final int status = task_info.getStatus();
			switch (status) {
			case 16:
				if (!mBooleanChoose) {
					holder.statusDownloading.setText("已下载");
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.complete_status_text_color));
				}
				break;
			case 1:
				if (!mBooleanChoose) {
					// A waiting city with partial data shows its percent before the label; with
					// none, only the label.
					if (downloadItem > 0) {
						holder.statusDownloading.setText(CldMapmgrUtil
								.formatPressent(downloadItem) + "等待下载");
					} else {
						holder.statusDownloading.setText("等待下载");
					}
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.waiting_status_text_color));
					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if (!mBooleanChoose) {
					holder.statusDownloading.setText(CldMapmgrUtil
							.formatPressent(downloadItem) + "正在下载");
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.downloading_status_text_color));
					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
							R.drawable.offlinemap_downmanage_progress_background));
				}
				break;
			case 2:
				if (!mBooleanChoose) {
					holder.statusDownloading.setText(CldMapmgrUtil.formatPressent(downloadItem)
							+ "已暂停");
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.pause_status_text_color));
					holder.progressBar.setProgress((int) downloadItem);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				if (!mBooleanChoose) {
					holder.statusDownloading.setText("下载失败");
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.pause_status_text_color));
					holder.progressBar.setVisibility(View.GONE);
				}
				break;
			case 1024:
				if (!mBooleanChoose) {
					holder.statusDownloading.setText("正在解压");
					// Unzipping shows a full bar.
					holder.progressBar.setProgress(100);
					holder.statusDownloading.setTextColor(context.getResources().getColor(
							R.color.downloading_status_text_color));
				}
				break;
			}
		}
		return convertView;
	}

	/**
	 * Caches the group row's views once per inflated row so binding avoids repeated findViewById
	 * calls.
	 */
	class ViewHolder {
		TextView letter = null;
		TextView title = null;
		TextView up_down = null;
		TextView status = null;
		TextView systemsize = null;
		TextView divider = null;
		ProgressBar progressBar;
		RelativeLayout layout = null;
		RelativeLayout layoutHead = null;
		TextView delete = null;
		TextView allChoose = null;
		TextView cancel = null;
		View line = null;

		public ViewHolder(View view) {
			letter = (TextView) view.findViewById(R.id.letter);
			title = (TextView) view.findViewById(R.id.title);
			up_down = (TextView) view.findViewById(R.id.up_down);
			status = (TextView) view.findViewById(R.id.state);
			systemsize = (TextView) view.findViewById(R.id.systemsize);
			divider = (TextView) view.findViewById(R.id.divider);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			layout = (RelativeLayout) view.findViewById(R.id.item);
			layoutHead = (RelativeLayout) view.findViewById(R.id.layout_head);
			delete = (TextView) view.findViewById(R.id.delete);
			allChoose = (TextView) view.findViewById(R.id.allchoose);
			cancel = (TextView) view.findViewById(R.id.cancel);

			line = view.findViewById(R.id.line);

		}
	}

	/**
	 * Caches the child row's views; both layouts are looked up, and binding shows the downloading
	 * one and hides the finish one.
	 */
	class ViewChildHolder {
		TextView title = null;
		TextView size = null;
		TextView status = null;
		TextView childdivider = null;

		RelativeLayout layoutFinish = null;
		RelativeLayout layoutDownloading = null;
		TextView titleDownloading = null;
		TextView sizeDownloading = null;
		TextView statusDownloading = null;
		TextView divider = null;
		ProgressBar progressBar;

		public ViewChildHolder(View view) {
			title = (TextView) view.findViewById(R.id.child_title);
			size = (TextView) view.findViewById(R.id.child_size);
			status = (TextView) view.findViewById(R.id.child_status);
			childdivider = (TextView) view.findViewById(R.id.child_divider);
			layoutFinish = (RelativeLayout) view.findViewById(R.id.layout_finish);
			layoutDownloading = (RelativeLayout) view.findViewById(R.id.layout_downloading);
			titleDownloading = (TextView) view.findViewById(R.id.title);
			sizeDownloading = (TextView) view.findViewById(R.id.size);
			statusDownloading = (TextView) view.findViewById(R.id.state);
			divider = (TextView) view.findViewById(R.id.divider);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);

		}
	}

	/**
	 * Rebuilds every derived structure from new maps and redraws; the picked count goes to zero
	 * while mChooseBeanList is left unchanged, and updateSystemSize is reset to false.
	 */
	public void updateListView(HashMap<String, Integer> versionHash,
			HashMap<String, List<CldCarMapProvince>> cityHash,
			HashMap<String, Integer> mTotalNumofVerHashMap) {
		mChooseNums = 0;
		int i = 0;
		nums = new int[versionHash.size()];
		this.mNumofVersionHash = versionHash;
		this.mCityHash = cityHash;
		this.mTotalNumofVerHashMap = mTotalNumofVerHashMap;
		if (mNumofVersionHash != null) {
			Set<Entry<String, Integer>> ses = mNumofVersionHash.entrySet();
			if (ses != null) {
				for (Entry<String, Integer> en : ses) {
					// Fills nums with the per-version counts in map order.
					nums[i] = en.getValue();
					 
					i++;
				}
			}
		}

		// num, versions and numsofItem are rebuilt together so run j of versions matches run j of
		// numsofItem and the order of downdloadList.
		num = 0;
		versions  = new String[mCityHash.size()];
		numsofItem =new int[mCityHash.size()];
		int j = 0;
		if (mCityHash != null) {
			Set<Entry<String, List<CldCarMapProvince>>> ses = mCityHash.entrySet();
			if (ses != null) {
				// The flat list is cleared first so repeated updates do not stack old provinces.
				downdloadList.clear();
				for (Entry<String, List<CldCarMapProvince>> en : ses) { 
					downdloadList.addAll(en.getValue());
					num += en.getValue().size();
					numsofItem[j]=en.getValue().size();
					versions[j]=en.getKey();
					j++;
				}
			}
		}

		this.updateSystemSize = false;
		notifyDataSetChanged();
	}

	/**
	 * Same rebuild as the three-argument form, but entries with a null list are skipped and the
	 * storage row refresh flag comes from the caller.
	 */
	public void updateListView(HashMap<String, Integer> versionHash,
			HashMap<String, List<CldCarMapProvince>> cityHash,
			HashMap<String, Integer> mTotalNumofVerHashMap, boolean _updateSystemSize) {
		mChooseNums = 0;
		int i = 0;
		nums = new int[versionHash.size()];
		this.mNumofVersionHash = versionHash;
		this.mTotalNumofVerHashMap = mTotalNumofVerHashMap;
		this.mCityHash = cityHash;
		if (mNumofVersionHash != null) {
			Set<Entry<String, Integer>> ses = mNumofVersionHash.entrySet();
			if (ses != null) {
				for (Entry<String, Integer> en : ses) {
					nums[i] = en.getValue();
					 
					i++;
				}
			}
		}

		num = 0;
		versions  = new String[mCityHash.size()];
		numsofItem =new int[mCityHash.size()];
		int j = 0;
		if (mCityHash != null) {
			Set<Entry<String, List<CldCarMapProvince>>> ses = mCityHash.entrySet();
			if (ses != null) {
				downdloadList.clear();
				for (Entry<String, List<CldCarMapProvince>> en : ses) {
					// j only advances for kept entries, so the kept runs stay packed at the front
					// of versions and numsofItem.
					if (en != null && en.getValue() != null) {
						downdloadList.addAll(en.getValue());
						num += en.getValue().size();
						numsofItem[j]=en.getValue().size();
						versions[j]=en.getKey();
						j++;
					}
				}
			}
		}

		// Takes effect when the storage row is next drawn.
		this.updateSystemSize = _updateSystemSize;
		notifyDataSetChanged();
	}

	/**
	 * allChoose:全选
	 * **/
	public void allChoose(boolean choose) {
		// Rebuilds the picked list from zero: every province without cities adds its own bean and
		// every non-share city is added, then all flags take the new value.
		mChooseNums = 0;
		mChooseBeanList.clear();
		CldLog.i("mChooseBeanList.size:" + mChooseBeanList.size());
		for (int i = 0; i < downdloadList.size(); i++) {
			CldCarMapProvince p = downdloadList.get(i);
			p.isSelect = choose; 
			List<CldCarMapBean> city = p.city;
			// A province without cities is picked as a whole through its own bean.
			if (city.size() == 0) {//没有城市的情况
				mChooseNums += 1;
				if (p.self.getNo().equals("1")) {
					mChooseBeanList.add(0, p.self);
				} else {
					mChooseBeanList.add( p.self);
				}
				CldLog.i("mChooseBeanList.size:" + mChooseBeanList.size());
			}
			for (int j = 0; j < city.size(); j++) {
				if (!city.get(j).isShare()) {
					mChooseNums += 1;
					if (city.get(j).getNo().equals("1")) {
						mChooseBeanList.add(0, city.get(j));
					} else {
						mChooseBeanList.add( city.get(j));
					} 
					CldLog.i("mChooseBeanList.size:" + mChooseBeanList.size());
				}
				// Share cities get the flag as well, though they are never counted.
				city.get(j).isSelect = choose;
			}

		}
		/**全不选时，清空bean列表**/
		if(choose==false){
			// For unselect-all the list built above is discarded, so count and list both end
			// empty.
			mChooseBeanList.clear();
			CldLog.i("mChooseBeanList.size:"+mChooseBeanList.size());
			mChooseNums=0;
		}  
		mMode.refreshDeleteButton(mChooseNums); 
		notifyDataSetChanged();
	}

	/**
	 * Leaves choose mode: the mode restarts its list work before the flags are cleared and the
	 * layer, delete button and rows are refreshed.
	 */
	public void cancel() {
		mMode.startChooseList();
		mBooleanChoose = false;
		mMode.mBooleanChoose = false;
		mMode.refreshLayer();
		mMode.refreshDeleteButton(mChooseNums);
		notifyDataSetChanged();
	}
}
