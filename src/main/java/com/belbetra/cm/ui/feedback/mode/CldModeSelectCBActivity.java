/*
 * Shows a list of names taken from the string array R.array.provinces, sorted by pinyin, with a
 * letter sidebar for jumping through it. The name the user taps, or one typed into an edit dialog,
 * comes back as the "mCarBrandName" extra with RESULT_OK, and the activity then finishes. The list
 * is built on a background task behind a progress dialog. The sidebar index and the adapter are
 * then set on the UI thread. The top-left image finishes without setting a result.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.feedback.util.CitySortModel;
import com.belbetra.cm.ui.feedback.util.PinyinComparator;
import com.belbetra.cm.ui.feedback.util.PinyinUtils;
import com.belbetra.cm.ui.feedback.util.SideBar;
import com.belbetra.cm.util.api.CldStringUtil;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CldModeSelectCBActivity extends Activity {

    private ListView mBrandList;
    private TextView mCenterDialog;
    private SideBar mSlideBar;
    private TextView top_right;
    private ImageView top_left;
    private SortAdapter mListAdapter;
    private List<CitySortModel> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cld_select_car_brand_layout);
        // Pans the window instead of resizing it when a keyboard appears, and keeps the keyboard
        // hidden on entry.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
        mSlideBar.setTextView(mCenterDialog);
        mSlideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Finds the first list position for the touched letter. Not found (-1) and
                // position zero both scroll to the top.
                int position = mListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1 && position>0) {
                    mBrandList.setSelection(position);
                } else {
                    mBrandList.setSelection(0);
                }
            }
        });
        mBrandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CitySortModel model = (CitySortModel) mListAdapter.getItem(position);
                returnForSel(model.getName());
            }
        });
        setAdapter();
    }
    
    /**
     * Single exit for both a tapped item and a typed name. The caller reads the name from the
     * mCarBrandName extra.
     */
    private void returnForSel(String carBrandName){
        Intent mIntent=new Intent();
        mIntent.putExtra("mCarBrandName",carBrandName);
        setResult(RESULT_OK, mIntent);
        finish();
    }
    
    private void initViews() {
        mSlideBar = (SideBar) findViewById(R.id.sidrbar);
        mCenterDialog = (TextView) findViewById(R.id.dialog);
        top_right = (TextView) findViewById(R.id.top_right);
        top_left = (ImageView) findViewById(R.id.top_left);
        mBrandList = (ListView) findViewById(R.id.country_lvcountry);
        top_right.setOnClickListener(mListener);
        top_left.setOnClickListener(mListener);
    }

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.top_right) {
                // Opens a text-entry dialog for a custom name. Only a non-empty entry without
                // special characters, as CldStringUtil judges them, reaches onSure and is
                // returned.
                CldEditDialog.createEditDialog(CldModeSelectCBActivity.this, new CldEditDialog.ICldCheckVaild() {

                    @Override
                    public boolean isValid(String text) {
                        if (TextUtils.isEmpty(text) || CldStringUtil.getInstance().isContainSpecChar(text)) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public String getInValidContent(String text) {
                        // Messages are checked in order: no network first, then empty input, then
                        // special characters. An empty string means nothing to report, and isValid
                        // itself does not check the network.
                        if (!CldPhoneNet.isNetConnected()) {
                            return CldNaviUtil.getString(R.string.common_network_abnormal);
                        }
                        if (TextUtils.isEmpty(text)) {
                            return "输入不能为空";
                        }
                        if (CldStringUtil.getInstance().isContainSpecChar(text)) {
                            return "不能输入特殊字符(包括空格)";
                        }
                        return "";
                    }

                    @Override
                    public boolean isToast() {
                        return true;
                    }
                }, "商家品牌", CldNaviUtil.getString(R.string.save), CldNaviUtil.getString(R.string.cancel), "", "请输入品牌名称", 14, new CldEditDialog.EditDialogListener() {

                    @Override
                    public void onSure(String s, int onClickCount) {
                        returnForSel(s);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (v.getId() == R.id.top_left) {
                finish();
            }
        }
    };

    private void setAdapter() {
        CldProgress.showProgress(CldModeSelectCBActivity.this, "正在加载...", null);
        // The array is read on the UI thread before the task starts. Pinyin conversion and sorting
        // run on the CldTask thread, and only the adapter work returns to the UI thread.
        final String[] mPro = getResources().getStringArray(R.array.provinces);
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                mDataList = filledData(mPro);
                // Sorts with PinyinComparator after filledData has set each item's sort letter.
                Collections.sort(mDataList, new PinyinComparator());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog is closed and the sidebar shown only once the
                        // adapter is attached.
                        CldProgress.cancelProgress();
                        mListAdapter = new SortAdapter(CldModeSelectCBActivity.this, mDataList);
                        mBrandList.setAdapter(mListAdapter);
                        mSlideBar.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }

    /**
     * Wraps each name in a CitySortModel and collects the distinct A–Z initials for the sidebar.
     * It runs on the background thread, so it posts the sidebar update with runOnUiThread.
     */
    private List<CitySortModel> filledData(String[] data) {
        List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
        final ArrayList<String> indexString = new ArrayList<String>();
        // 将输入的数据转换为拼音存放在集合中
        for (int i = 0; i < data.length; i++) {
            CitySortModel sortModel = new CitySortModel();
            sortModel.setName(data[i]);
            
            // 汉字转换成拼音
            String pinYinString =PinyinUtils.getPingYin(data[i]);
            // Only the first pinyin letter, upper-cased, is used; e.g. a name whose pinyin starts
            // with "c" gets sort letter C. An initial outside A–Z leaves the sort letter unset and
            // adds no index entry.
            String sortString = pinYinString.substring(0,1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }
        // Sorted so the sidebar lists letters alphabetically, whatever the order of names in the
        // array.
        Collections.sort(indexString);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSlideBar.setIndexText(indexString);
            }
        });
        return mSortList;
    }
}
