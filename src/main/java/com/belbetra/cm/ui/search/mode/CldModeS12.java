/*
 * Shows a district picker backed by an expandable list and filters it as the user types. onInit
 * loads the province list, builds districts_new through getListdata, wires the widgets in
 * initControls, then shows the full list through updateAssociAte. Each non-blank text change runs
 * setDisplayAssotionate, which collects matching top-level rows and matching child districts into
 * districts_associate. It passes that list to updateAssociAte, which also stretches the list over
 * the positioning layer while filtering. Group clicks either expand a group, caching its children
 * in the adapter, or hand the district to CldPoiSearchUtil.switchDistrict. The return button and
 * the back key both send message 2087 with the location label text and leave the mode.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldGBK2Alpha;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class CldModeS12 extends BaseHFModeFragment {
    /**
     * Widget IDs passed to CldModeUtils.initControl; HMIOnCtrlClickListener switches on them, so
     * they must stay distinct.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_EDIT_SEARCH = 2;
    private final int WIDGET_ID_BTN_LOCATION = 3;

    private HFExpandableListWidget mListSearch = null;
    private HMILstAdapter mAdapter = null;
    /**
     * Province list from CldSearchUtils.getProvinceList; when it is null or empty, getListdata
     * leaves districts_new empty and the list shows layNone.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
    /**
     * Unfiltered rows: an ID-0 header, the entries with IDs 10000, 20000, 30000 and 40000 in
     * source order, a second ID-0 header, then every other province sorted by Mcompator. It is
     * built once in onInit and reused whenever the edit text is cleared.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_new = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
    /**
     * Filtered rows, cleared and rebuilt by each setDisplayAssotionate call.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts_associate = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();

    /**
     * True while the unfiltered list is shown; updateAssociAte reads it to choose between the
     * original list geometry and the enlarged one.
     */
    private boolean isHistory = true;
    /**
     * Latest edit text, stored before filtering; isContains compares every candidate name against
     * it.
     */
    String searchKey = "";

    HFLayerWidget laySearch = null;
    HFLayerWidget layPositioning = null;
    HFLayerWidget layList = null;
    HFLayerWidget layNone = null;

    /**
     * Bounds captured once in initControls before any resizing, so updateAssociAte can return the
     * list to its first geometry when filtering ends.
     */
    int layPositioningTop = 0;
    int layPositioningBottom = 0;
    int layPositioningHeight = 0;
    int layListHeight = 0;
    int layListTop = 0;
    private HFEditWidget edtSearch = null;
    private boolean isLoc = false;

    @Override
    protected boolean onInit() {
        // Order matters: getListdata needs districts, and updateAssociAte needs the widgets and
        // bounds found in initControls. The list is therefore loaded first and filled last, with
        // isHistory forced true so the first display keeps the positioning layer.
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        districts = CldSearchUtils.getProvinceList();
        getListdata();
        initControls();
        isHistory = true;
        updateAssociAte(districts_new);
        return super.onInit();
    }

    /**
     * Makes two passes over districts. The first appends the four pinned IDs and counts them; the
     * second copies every other non-null entry into an array that is sorted and appended after the
     * second header. Example: with 34 provinces including the four pinned ones, num goes from 4 to
     * 34 - 4 = 30, and districts_new ends with 2 + 4 + 30 = 36 rows.
     */
    private void getListdata() {
        if (districts != null && districts.size() > 0) {
            HPPOISearchAPI.HPPSDistrictInfo district = new HPPOISearchAPI.HPPSDistrictInfo();
            district.ID = 0;
            district.Name = "热门城市";
            districts_new.add(district);
            int num = 0;
            for (int i = 0; i < districts.size(); i++) {
                HPPOISearchAPI.HPPSDistrictInfo dis = districts.get(i);
                if (dis != null) {
                    int id = (int) dis.ID;
                    if (id == 10000 || id == 20000 || id == 30000 || id == 40000) {
                        districts_new.add(dis);
                        num++;
                    }
                }
            }
            // 警告 请不要调整此处
            HPPOISearchAPI.HPPSDistrictInfo distinfo = new HPPOISearchAPI.HPPSDistrictInfo();
            distinfo.ID = 0;
            distinfo.Name = "全部省市";
            districts_new.add(distinfo);
            // num changes meaning here, from the pinned count to the size of the sorted remainder.
            num = districts.size() - num;
            HPPOISearchAPI.HPPSDistrictInfo[] distArr = new HPPOISearchAPI.HPPSDistrictInfo[num];
            int index = 0;
            for (int i = 0; i < districts.size(); i++) {
                HPPOISearchAPI.HPPSDistrictInfo dis = districts.get(i);
                if (dis != null) {
                    int id = (int) dis.ID;
                    if (id != 10000 && id != 20000 && id != 30000 && id != 40000) {
                        distArr[index] = dis;
                        index++;
                    }
                }
            }
            // Skips sorting when every province was pinned and the array is empty.
            if (num > 0) {
                Arrays.sort(distArr, new Mcompator());
                for (int i = 0; i < num; i++) {
                    districts_new.add(distArr[i]);
                }
            }
        }
    }

    @Override
    protected boolean onClose() {
        CldModeUtils.hideEdit(getContext(), edtSearch);
        return super.onClose();
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    @Override
    protected boolean initControls() {
        // Widget and layer names must match the layout. The bounds read below are the baseline
        // that updateAssociAte restores, so they are recorded before onInit makes its first
        // updateAssociAte call.
        setOnMessageListener(new HMIOnMessageListener());
        HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
        mListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
        mListSearch.setOnChildClickListener(new OnListChildClickGroupInterface());
        mListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", ctrlClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_LOCATION, this, "btnLocation", ctrlClickListener, true, true);
        edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtText");
        CldModeUtils.editLoadInit(edtSearch, getContext());
        CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtText", new CMOnTextChangedListener());

        layPositioning = getLayer("layPositioning");
        layNone = getLayer("layNone");
        layList = getLayer("layList");
        layPositioningTop = layPositioning.getBound().getTop();
        layPositioningHeight = layPositioning.getBound().getHeight();
        layListHeight = layList.getBound().getHeight();
        layListTop = layList.getBound().getTop();
        layPositioningBottom = layPositioningTop + layPositioningHeight;
        // Starts a location request with the flag false on entry; the location button repeats the
        // call with true.
        CldPoiSearchUtil.location(false, getContext(), this);
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Message 2087 puts msg.obj's text into lblLocation, shows imgLocation, and hides the
            // animated imgIsAccessTo and stops its animation. msg.obj must be non-null because
            // toString is called on it.
            switch (msg.what) {
            case 2087:
                HFLabelWidget lblLocation = (HFLabelWidget) CldModeUtils.findWidgetByName(CldModeS12.this,
                        "lblLocation");
                HFImageWidget imgIsAccessTo = (HFImageWidget) CldModeUtils.findWidgetByName(CldModeS12.this,
                        "imgIsAccessTo");
                HFImageWidget imgLocation = (HFImageWidget) CldModeUtils.findWidgetByName(CldModeS12.this,
                        "imgLocation");
                lblLocation.setText((msg.obj).toString());
                imgLocation.setVisible(true);
                imgIsAccessTo.setVisible(false);
                ((ImageView) imgIsAccessTo.getObject()).clearAnimation();
                break;
            default:
                break;
            }
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
            case WIDGET_ID_BTN_RETURN:
                // Leaves the mode first and then sends 2087 with the label text; the back key in
                // onMessageProc does the same two steps in the reverse order.
                HFModesManager.returnMode();
                HFLabelWidget rLocation = (HFLabelWidget) CldModeUtils.findWidgetByName(CldModeS12.this,
                        "lblLocation");
                HFModesManager.sendMessage(null, 2087, rLocation.getText().toString(),
                        null);
                break;
            case WIDGET_ID_BTN_LOCATION:
                // Marks a user-started location and requests it with the flag true.
                isLoc = true;
                CldPoiSearchUtil.location(true, getContext(), CldModeS12.this);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Feeds group rows from groupList and loads children lazily. childMapList and expandList are
     * both keyed by group position written as a string, so they are only valid for the current
     * groupList, and updateAssociAte clears them whenever it replaces the rows.
     */
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> groupList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        private HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>>();
        private ArrayList<String> expandList = new ArrayList<String>();

        public ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getGroupList() {
            return groupList;
        }

        public HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> getChildMapList() {
            return childMapList;
        }

        public ArrayList<String> getExpandList() {
            return expandList;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            // Styles a row by its ID: ID-0 rows are 60-unit grey headers with the arrow and both
            // lines hidden, and other rows are 100 units tall. The bottom line replaces the middle
            // divider on the last row and on any row followed by a header. Example: in
            // districts_new, the last pinned row sits just before the second header, so it gets
            // the bottom line.
            int id = (int) groupList.get(groupPosition).ID;
            HFLayerWidget layerGroup = (HFLayerWidget) groupView;
            HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils.findWidgetByName(layerGroup, "lblAreaName1");
            HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(layerGroup, "imgAll");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(layerGroup, "imgMiddleLine1");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils.findWidgetByName(layerGroup, "imgBottomLine2");

            HFWidgetBound boundGroup = layerGroup.getBound();
            HFWidgetBound boundlblAreaName = lblAreaName.getBound();
            HFWidgetBound boundimgMiddleLine = imgMiddleLine.getBound();
            // 实际高度
            int groupHeight = CldModeUtils.getScaleY(100);
            boundlblAreaName.setHeight(groupHeight);
            // Places the middle divider at the bottom edge of a 100-unit label, with the scaling
            // done by CldModeUtils.getScaleY.
            boundimgMiddleLine.setTop(boundlblAreaName.getTop() + CldModeUtils.getScaleY(100)
                    - boundimgMiddleLine.getHeight());
            imgMiddleLine.setBound(boundimgMiddleLine);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) layerGroup.getLayoutParams();
            if (id == 0) { // 标题
                groupHeight = CldModeUtils.getScaleY(60);
                layerGroup.setBackgroundColor(getResources().getColor(R.color.c_eeeeee));
                ((TextView) lblAreaName.getObject()).setTextColor(getResources().getColor(R.color.six_a0a0a0));
                ((TextView) lblAreaName.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                boundlblAreaName.setHeight(groupHeight);
                imgAll.setVisible(false);
                imgMiddleLine.setVisible(false);
                imgBottomLine.setVisible(false);
            } else {
                layerGroup.setBackgroundResource(R.drawable.city_first_selector);
                ((TextView) lblAreaName.getObject()).setTextColor(getResources().getColor(R.color.c_676767));
                ((TextView) lblAreaName.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The pinned IDs and 853000 and 852000 never show the arrow, matching the group
                // click handler that switches to them directly; other rows show it only at
                // district level 1.
                if (id == 10000 || id == 20000 || id == 30000 || id == 40000 || id == 853000 || id == 852000) {
                    imgAll.setVisible(false);
                } else {
                    if (CldSearchUtils.getDistrictLevel(id) == 1) {
                        imgAll.setVisible(true);
                    } else {
                        imgAll.setVisible(false);
                    }
                }
                if (groupPosition == groupList.size() - 1) {
                    imgMiddleLine.setVisible(false);
                    imgBottomLine.setVisible(true);
                } else {
                    if (groupList.get(groupPosition + 1).ID == 0) {
                        imgMiddleLine.setVisible(false);
                        imgBottomLine.setVisible(true);
                    } else {
                        imgMiddleLine.setVisible(true);
                        imgBottomLine.setVisible(false);
                    }
                }
            }
            // An expanded group hides both lines, and imgAll gets drawable 44510 instead of 44500.
            if (expandList.contains(String.valueOf(groupPosition))) {
                imgMiddleLine.setVisible(false);
                imgBottomLine.setVisible(false);
            }
            lblAreaName.setBound(boundlblAreaName);
            // Reuses existing list layout params when present, so only the height changes.
            if (params == null) {
                params = new AbsListView.LayoutParams(boundGroup.getWidth(), groupHeight);
            } else {
                params.height = groupHeight;
            }
            layerGroup.setLayoutParams(params);
            lblAreaName.setText(groupList.get(groupPosition).Name);
            if (expandList.contains(String.valueOf(groupPosition))) {
                HFModesManager.setDrawable(imgAll, 44510);
            } else {
                HFModesManager.setDrawable(imgAll, 44500);
            }
            return groupView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Returns 0 for collapsed groups even when their children are cached, so collapsing
            // keeps the cache for the next expansion.
            if (!expandList.contains(String.valueOf(groupPosition)))// 组合不展开
                return 0;
            if (childMapList.containsKey(String.valueOf(groupPosition))) {
                return childMapList.get(String.valueOf(groupPosition)).size();
            }
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
            // Only the last child gets the bottom line. If the group has no cached list, the label
            // text and lines are left as the recycled view had them.
            HFLayerWidget layerChild = (HFLayerWidget) childView;
            HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils.findWidgetByName(layerChild, "lblAreaName2");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(layerChild, "imgMiddleLine2");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils.findWidgetByName(layerChild, "imgBottomLine3");
            layerChild.setBackgroundResource(R.drawable.city_second_selector);
            if (childMapList.containsKey(String.valueOf(groupPosition))) {
                lblAreaName.setText(childMapList.get(String.valueOf(groupPosition)).get(childPosition).Name);
                if (childPosition == childMapList.get(String.valueOf(groupPosition)).size() - 1) {
                    imgMiddleLine.setVisible(false);
                    imgBottomLine.setVisible(true);
                } else {
                    imgMiddleLine.setVisible(true);
                    imgBottomLine.setVisible(false);
                }
            }
            return childView;
        }

    }

    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget linearLayout, int groupPosition) {
            HPPOISearchAPI.HPPSDistrictInfo info = mAdapter.getGroupList().get(groupPosition);
            if (info.ID == 0) {
                return;
            }
            int id = (int) info.ID;
            if (id == 10000 || id == 20000 || id == 30000 || id == 40000 || id == 853000 || id == 852000) {
                isLoc = false;
                CldPoiSearchUtil.switchDistrict(info);
                return;
            }
            switch (CldSearchUtils.getDistrictLevel(id)) {
            default:// 按当前行政区id 得到对应下级集合
                if (!mAdapter.getChildMapList().containsKey(String.valueOf(groupPosition))) {
                    ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = CldSearchUtils.getChildrenList((int) info.ID);
                    mAdapter.getChildMapList().put(String.valueOf(groupPosition), list);
                }
                if (mAdapter.getExpandList().contains(String.valueOf(groupPosition))) {
                    mAdapter.getExpandList().remove(String.valueOf(groupPosition));
                    mAdapter.getExpandList().clear();
                } else {
                    mAdapter.getExpandList().clear();
                    mAdapter.getExpandList().add(String.valueOf(groupPosition));
                }
                ((ExpandableListView) mListSearch.getObject()).setSelectedGroup(groupPosition);
                mListSearch.expandGroup(-1);
                mListSearch.notifyDataChanged();
                break;
            case 2:// 切换到当前行政区
                isLoc = false;
                CldPoiSearchUtil.switchDistrict(info);
                break;
            }
        }
    }

    public class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget linearLayout, int groupPosition, int childPosition) {
            // The child list exists here because child rows only appear after the group click has
            // cached it under the same position key.
            HPPOISearchAPI.HPPSDistrictInfo info = mAdapter.getChildMapList().get(String.valueOf(groupPosition)).get(childPosition);
            isLoc = false;
            CldPoiSearchUtil.switchDistrict(info);
        }
    }

    protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {
        @Override
        public void onTextChanged(HFEditWidget widget, Editable s) {
            // Non-blank text filters the list. Text made only of spaces is wiped from the widget
            // and the full list comes back, as it does for empty text.
            String str = widget.getText().toString();
            CldModeUtils.displayEditClear(edtSearch);
            searchKey = str;
            if (!TextUtils.isEmpty(str)) {
                if (str.trim().length() > 0) {
                    setDisplayAssotionate();
                } else {
                    widget.setText("");
                    isHistory = true;
                    updateAssociAte(districts_new);
                }
            } else if (str == null || str.equals("")) {
                isHistory = true;
                updateAssociAte(districts_new);
            }
        }
    }

    /**
     * Makes three passes, always skipping ID-0 headers. The first adds each row of districts_new
     * whose name matches searchKey, in list order. The second looks at the rest, except the six
     * listed IDs, fetches each one's children and collects the matching ones. The third sorts
     * those children with Mcompator and appends them. Example: a key matching a province name adds
     * that province but does not search its children.
     */
    private void setDisplayAssotionate() {
        isHistory = false;
        districts_associate.clear();
        String name = null;
        String hotCity;
        int num = 0, id;
        boolean flag = false;
        for (int i = 0; i < districts_new.size(); i++) {
            HPPOISearchAPI.HPPSDistrictInfo dis = districts_new.get(i);
            id = (int) dis.ID;
            name = dis.Name;
            if (id == 0)// 热门城市
                continue;
            else if (id == 10000 || id == 20000 || id == 30000 || id == 40000 || id == 853000 || id == 852000) {
                flag = isContains(name, searchKey);
                if (flag)
                    districts_associate.add(dis);
            } else {
                // hotCity is searchKey on a match and null otherwise, and searchKey is non-empty
                // here, so the isEmpty test is the match test.
                hotCity = isContains(name, searchKey) ? searchKey : null;
                if (!TextUtils.isEmpty(hotCity)) {
                    districts_associate.add(dis);
                }
            }
        }
        ArrayList<HPPOISearchAPI.HPPSDistrictInfo> listName = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        for (int i = 0; i < districts_new.size(); i++) {
            HPPOISearchAPI.HPPSDistrictInfo dis = districts_new.get(i);
            id = (int) dis.ID;
            name = dis.Name;
            if (id == 0 || id == 10000 || id == 20000 || id == 30000 || id == 40000 || id == 853000 || id == 852000 || isContains(name, searchKey))
                continue;
            else {

                // Children are fetched through CldSearchUtils for each such row on every filtering
                // text change.
                ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = CldSearchUtils.getChildrenList((int) dis.ID);
                for (int j = 0; j < list.size(); j++) {
                    HPPOISearchAPI.HPPSDistrictInfo info = list.get(j);
                    if (info != null) {
                        hotCity = isContains(info.Name, searchKey) ? searchKey : null;
                        if (!TextUtils.isEmpty(hotCity)) {
                            listName.add(info);
                        }
                    }
                }
            }
        }
        // Every entry in listName already matched the same key, so the recheck keeps them all and
        // distArr is filled completely before sorting.
        if (listName.size() > 0) {
            num = listName.size();
            HPPOISearchAPI.HPPSDistrictInfo[] distArr = new HPPOISearchAPI.HPPSDistrictInfo[num];
            int index = 0;
            for (int i = 0; i < listName.size(); i++) {
                HPPOISearchAPI.HPPSDistrictInfo info = listName.get(i);
                if (info != null) {
                    String Name = info.Name;
                    hotCity = isContains(Name, searchKey) ? searchKey : null;
                    if (hotCity != null) {
                        distArr[index] = info;
                        index++;
                    }
                }
            }
            if (num > 0) {
                Arrays.sort(distArr, new Mcompator());
                for (int i = 0; i < num; i++) {
                    districts_associate.add(distArr[i]);
                }
            }
        }

        updateAssociAte(districts_associate);
    }

    /**
     * Orders districts by their lowercased names after CldGBK2Alpha.gbk2kp conversion, compared as
     * strings. A null on either side counts as equal, and the casts assume HPPSDistrictInfo items.
     */
    class Mcompator<T> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            if (o1 != null && o2 != null) {
                String name1 = "";
                name1 = ((HPPOISearchAPI.HPPSDistrictInfo) o1).Name;
                String name2 = ((HPPOISearchAPI.HPPSDistrictInfo) o2).Name;
                name1 = name1.toLowerCase();
                name2 = name2.toLowerCase();
                return CldGBK2Alpha.gbk2kp(name1).compareTo(CldGBK2Alpha.gbk2kp(name2));
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns false for an empty name, an empty key, or a key longer than the name. A key that
     * CldModeUtils.isChinese accepts is a plain substring test on the name. Any other key and the
     * name both go through gbk2kp and lowercasing, and the name is cut to the key's converted
     * length, which makes the test a prefix match. Example: a converted name "abcd" with key "ab"
     * is cut to "ab" and matches, while "xabc" is cut to "xa" and does not.
     */
    public static boolean isContains(String Name, String s1) {
        boolean isChinese = false;
        if (TextUtils.isEmpty(Name)) {
            return false;
        } else if (TextUtils.isEmpty(s1)) {
            return false;
        }
        String str = "";
        String referStr = "";
        if (Name.length() >= s1.length()) {
            if (CldModeUtils.isChinese(s1)) {
                str = Name;
                referStr = s1;
                isChinese = true;
            }
            if (!isChinese) {
                referStr = CldGBK2Alpha.gbk2kp(s1);
                referStr = referStr.toLowerCase();
                str = CldGBK2Alpha.gbk2kp(Name);
                str = str.toLowerCase().substring(0, referStr.length());
            }
        } else {
            return false;
        }
        if (str.indexOf(referStr) != -1) {
            return true;
        } else
            return false;
    }

    /**
     * Sets layList and the list widget from the recorded bounds. Unfiltered rows keep the original
     * top and height and show the positioning layer. Filtered rows start at layPositioningTop with
     * both heights added, and the positioning layer is hidden. Example: with the positioning layer
     * at top 100, height 80 and the list at top 180, height 500, the filtered list sits at top 100
     * with height 580.
     */
    private void updateAssociAte(ArrayList<HPPOISearchAPI.HPPSDistrictInfo> distList) {
        HFWidgetBound boundlayList = new HFWidgetBound();
        HFWidgetBound boundListSearch = new HFWidgetBound();
        HFWidgetBound boundwidget = layList.getBound();
        // Both new bounds start from layList's current bound before their top and height are
        // overwritten.
        boundlayList.setBound(boundwidget);
        mListSearch.getBound();
        boundListSearch.setBound(boundwidget);
        if (isHistory) {
            // 常去定位layout显示
            boundlayList.setTop(layListTop);
            boundlayList.setHeight(layListHeight);
            boundListSearch.setTop(layListTop);
            boundListSearch.setHeight(layListHeight);
            layPositioning.setVisible(true);
        } else {
            boundlayList.setTop(layPositioningTop);
            boundlayList.setHeight(layListHeight + layPositioningHeight);
            boundListSearch.setTop(layPositioningTop);
            boundListSearch.setHeight(layListHeight + layPositioningHeight);
            layPositioning.setVisible(false);
        }
        layList.setBound(boundlayList);
        mListSearch.setBound(boundListSearch);
        // The first call creates and attaches the adapter. Later calls reuse it and clear the
        // expansion and child caches, because their position keys would point at the wrong rows in
        // the new list.
        if (mAdapter == null) {
            mAdapter = new HMILstAdapter();
            mAdapter.getGroupList().addAll(distList);
            mListSearch.setAdapter(mAdapter);
        } else {
            mAdapter.getGroupList().clear();
            mAdapter.getExpandList().clear();
            mAdapter.getChildMapList().clear();
            mAdapter.getGroupList().addAll(distList);
        }
        mListSearch.notifyDataChanged();
        mListSearch.expandGroup(-1);
        if (mAdapter == null) {
            return;
        }
        // layNone shows only when the new row list is empty.
        if (mAdapter.getGroupList().size() > 0) {
            layNone.setVisible(false);
        } else {
            layNone.setVisible(true);
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msg) {
        // On back-key release, sends 2087 with the location label text and then returns from the
        // mode; every other event goes to the base class.
        if (msg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && msg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            if (msg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                HFLabelWidget rLocation = (HFLabelWidget) CldModeUtils.findWidgetByName(CldModeS12.this,
                        "lblLocation");
                HFModesManager.sendMessage(null, 2087, rLocation.getText().toString(),
                        null);
                HFModesManager.returnMode();
                return true;
            }
        }
        return super.onMessageProc(msg);
    }

    @Override
    protected String getModeName() {
        return "S8.lay";// 选择热门城市
    }

}
