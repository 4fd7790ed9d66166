/*
 * Feeds an expandable list of downloadable maps and decides whether a chosen map may be
 * downloaded. Group and child rows are built from string-keyed maps in the caller's lists, read
 * through keys such as "type", "value" and "layoutid". A download click flows from DownButton to
 * DownDetect, which compares the target with the maps in use via CheckMapDown and CheckMapContain.
 * It then either shows a dialog, or checks storage space and network before GetDownToolsAsynctask
 * reads the native download-tool flag and opens the next screen. The shared intent, downtype,
 * lDistID and softsize fields carry the choice from click to launch.
 */
package cld.hmi.mapdl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.hmi.device.CldPhoneManagerItem;
import cld.navi.mainframe.KldPhoneManager;
import cld.navi.mainframe.R;

import com.cynolor.utils.AlertDialogAttribute;
import com.cynolor.utils.CommonHelper;
import com.cynolor.xldl.CustomLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownMapListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private List<Map<String, Object>> pclist = new ArrayList<Map<String, Object>>();
    /**
     * Holds the children per group: index i holds the rows under pclist entry i, so both lists
     * must stay the same length for getChildrenCount and getChild to line up.
     */
    private List<List<Map<String, Object>>> pcchildlist = new ArrayList<List<Map<String, Object>>>();
    private LayoutInflater inflater;
    /**
     * Shared by every launch from this adapter, so extras set by earlier clicks (lDistID, value,
     * DownType, choosedDlType) stay on it until they are overwritten.
     */
    Intent intent = new Intent();

    /**
     * Scratch value overwritten by every getGroupView and getChildView call; it holds the current
     * row's "type" as text.
     */
    private String typetemp;

    private KldPhoneManager kldphonem;

    private DownMapListActivity mDownMapListActivity;

    private CldPhoneManagerItem mCldPhoneManagerItem;

    public DownMapListAdapter(Activity context, List<Map<String, Object>> pclist, List<List<Map<String, Object>>> pcchildlist) {

        this.context = context;
        this.pclist = pclist;
        this.pcchildlist = pcchildlist;

        // Storage and network helper; ChckeSpace is called on it by DownDetect and
        // ContinueListener.
        kldphonem = new KldPhoneManager(context);

        mDownMapListActivity = new DownMapListActivity();

        // Supplies getScreenHeight for the letter padding in getGroupView.
        mCldPhoneManagerItem = new CldPhoneManagerItem(context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is never reused. The layout is the
        // row's "layoutid" parsed as an int resource id, falling back to change_city_type1_item.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;

        // 判断Adapter传递过来的对象是否为空
        if (pclist.get(groupPosition).get("layoutid") != null) {

            view = inflater.inflate(Integer.parseInt(String.valueOf(pclist.get(groupPosition).get("layoutid"))), null);
        } else {

            view = inflater.inflate(R.layout.change_city_type1_item, null);
        }

        // String.valueOf turns a missing "type" into "null", which matches none of the three
        // branches, so such a row is shown as the bare inflated layout.
        typetemp = String.valueOf(pclist.get(groupPosition).get("type"));

        if ("title".equals(typetemp)) {

            TextView downtitle = (TextView) view.findViewById(R.id.change_city_type1_item);
            downtitle.setText(String.valueOf(pclist.get(groupPosition).get("value")));
        } else if ("list1not".equals(typetemp)) {

            /** 一级列表(无子节点) */
            TextView downprovince = (TextView) view.findViewById(R.id.txt_downprovince);
            downprovince.setText(String.valueOf(pclist.get(groupPosition).get("value")));

            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.downmanage_downmaplist_itemnot);

            // Expanded groups get the btn_442 background and collapsed ones get btn_listview_item.
            if (isExpanded) {

                rl.setBackgroundResource(R.drawable.btn_442);
            } else {

                rl.setBackgroundResource(R.drawable.btn_listview_item);
            }

            /** GPS定位 */
            if ("正在等待定位...".equals(downprovince.getText())) {

                // GPS
                rl.setBackgroundResource(R.drawable.btn_507);
            }

        } else if ("list1".equals(typetemp)) {

            /** 一级列表(有子节点) */
            TextView downprovince = (TextView) view.findViewById(R.id.txt_downprovince);
            downprovince.setText(String.valueOf(pclist.get(groupPosition).get("value")));

            TextView letters = (TextView) view.findViewById(R.id.txt_downletters);

            String lettersstr = String.valueOf(pclist.get(groupPosition).get("letters"));

            // String.valueOf never returns null here. A missing "letters" key yields the text
            // "null", which this check filters out, so no letter is shown.
            if (lettersstr != null && (!"".equals(lettersstr)) && (!"null".equals(lettersstr))) {

                letters.setText(String.valueOf(pclist.get(groupPosition).get("letters")));


                /** 屏幕高度大于等于1024时，字母进行特殊处理 */
                if ("J".equals(String.valueOf(pclist.get(groupPosition).get("letters")))) {

                    try {

                        if (mCldPhoneManagerItem.getScreenHeight() >= 1024) {

                            letters.setPadding(5, letters.getPaddingTop(), letters.getPaddingRight(), letters.getPaddingBottom());
                        }
                    } catch (Exception e) {

                        letters.setPadding(5, letters.getPaddingTop(), letters.getPaddingRight(), letters.getPaddingBottom());
                    }
                }
            }

            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.downmanage_downmaplist_item);

            if (isExpanded) {

                rl.setBackgroundResource(R.drawable.btn_442);
            } else {

                rl.setBackgroundResource(R.drawable.btn_listview_item);
            }

        }

        return view;

    }

    /***********************************************************************
     * 
     * 根据地图编号得到父区域id.
     * 
     */
    private String getMapNoParentId(String curMapNo) {

        // Maps a map number to a parent region id. The four lettered codes are matched first, e.g.
        // "9b" and "9c" both give "94". Anything else goes through Integer.parseInt, so "34" gives
        // "94" and "07" parses to 7 and gives null. A non-numeric string other than those four
        // throws NumberFormatException. A null result means no parent region, and CheckMapDown and
        // CheckMapContain test for it.
        String strParentId;

        if (curMapNo.compareTo("9a") == 0)
            strParentId = "91";
        else if (curMapNo.compareTo("9b") == 0)
            strParentId = "94";
        else if (curMapNo.compareTo("9c") == 0)
            strParentId = "94";
        else if (curMapNo.compareTo("9d") == 0)
            strParentId = "97";
        else {
            switch (Integer.parseInt(curMapNo)) {
            case 1:
            case 2:
            case 15:
            case 21:
            case 22:
            case 23:
                strParentId = "91";
                break;
            case 3:
            case 34:
                strParentId = "94";
                break;
            case 4:
            case 62:
            case 63:
            case 64:
            case 65:
            case 51:
            case 52:
            case 53:
            case 54:
                strParentId = "98";
                break;
            case 45:
            case 46:
            case 81:
            case 82:
                strParentId = "97";
                break;
            case 14:
            case 61:
                strParentId = "92";
                break;
            case 36:
            case 35:
                strParentId = "96";
                break;
            case 37:
            case 41:
                strParentId = "93";
                break;
            case 42:
                strParentId = "95";
                break;
            case 43:
                strParentId = "99";
                break;
            // Both "0" and "00" parse to 0 and give "00".
            case 0:
                strParentId = "00";
                break;
            default:
                strParentId = null;
            }
        }

        return strParentId;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // If inflating throws, convertView is returned unchanged, because every exception is
        // caught and ignored below. An exception after inflating returns the partly filled new
        // view.
        View view = convertView;
        try {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 判断Adapter传递过来的对象是否为空
            if (pcchildlist.get(groupPosition).get(childPosition).get("layoutid") != null) {

                view = inflater.inflate(Integer.parseInt(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("layoutid"))), null);
            } else {

                view = inflater.inflate(R.layout.downmanage_downmaplist_child2, null);
            }

            typetemp = String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("type"));

            // "list2" rows offer only a download button, while "list2details" rows add a details
            // button. Any other type leaves the inflated layout unfilled.
            if ("list2".equals(typetemp)) {
                /** 省级（二级列表，可以进行下载操作） */
                TextView downprovince = (TextView) view.findViewById(R.id.txt_dp_child1_province);
                downprovince.setText(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("value")));

                TextView softsize = (TextView) view.findViewById(R.id.txt_dp_child1__softsize);
                softsize.setText(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("softsize")));

                // A "code" of "1" marks the row with the btn_442_1 background.
                if ("1".equals(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("code")))) {

                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.downmanage_downmaplist_child1);
                    rl.setBackgroundResource(R.drawable.btn_442_1);
                }

                ImageButton btn_down = (ImageButton) view.findViewById(R.id.child1_btn_down);

                // Each button gets its own DownButton bound to this row's map, so the click
                // handler reads the row data without needing positions.
                btn_down.setOnClickListener(new DownButton(pcchildlist.get(groupPosition).get(childPosition)));

            } else if ("list2details".equals(typetemp)) {

                /** 市 级（二级列表，可以进行下载操作并可以查看详细信息） */
                TextView downprovince = (TextView) view.findViewById(R.id.txt_dp_child2_province);
                downprovince.setText(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("value")));

                TextView softsize = (TextView) view.findViewById(R.id.txt_dp_child2__softsize);
                softsize.setText(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("softsize")));

                if ("1".equals(String.valueOf(pcchildlist.get(groupPosition).get(childPosition).get("code")))) {

                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.downmanage_downmaplist_child2);
                    rl.setBackgroundResource(R.drawable.btn_442_1);
                }

                ImageButton btn_down = (ImageButton) view.findViewById(R.id.child2_btn_down);

                btn_down.setOnClickListener(new DownButton(pcchildlist.get(groupPosition).get(childPosition)));

                Button btn_details = (Button) view.findViewById(R.id.child2_btn_details);

                // The details button uses the same listener class; onClick tells it apart from the
                // download button by view id.
                btn_details.setOnClickListener(new DownButton(pcchildlist.get(groupPosition).get(childPosition)));
            }
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return pcchildlist.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return pcchildlist.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return pclist.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return pclist.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A null child map makes the row unselectable.
        return pcchildlist.get(groupPosition).get(childPosition) != null;
    }

    /** DB有下载详细列表 */
    private int checkMapDown;

    /***********************************************************************
     * 
     * 判断Msp文件是否存在.
     * 
     */
    public int CheckMapDown(int downtype, long lDistID, long out_plDistID, long out_plFlag) {

        // With equal ids, downtype 2 with flag 2 gives 1, downtype 0 with flag 0 gives 3, and
        // downtype 1 with flag 1 gives 2. Every other combination, including differing ids, gives
        // -1; e.g. (2, 7, 7, 1) returns -1.
        if (lDistID == out_plDistID) {

            if (downtype == 2 && out_plFlag == 2)
                return 1; // 该省地图已存在

            if (downtype == 0 && out_plFlag == 0)
                return 3; // 全国地图已存在

            if (downtype == 1 && out_plFlag == 1)
                return 2; // 该区域地图已存在
        }

        return -1; // 未完全下载
    }

    /** 需要下载的地图文件是否被包含在已下载的msp中 */
    public int CheckMapDown(int downtype, long lDistID) {

        // Loads the target's details into a fresh bean through DownDetailsActivity.GetDistInfo. It
        // then compares the target's map image code against each code in
        // DownMapListActivity.mCurrUserMap; an empty array gives -1.
        DownInfoBean downinfobean = new DownInfoBean();
        DownDetailsActivity details = new DownDetailsActivity();

        details.GetDistInfo(lDistID, downinfobean);

        for (int i = 0; i < DownMapListActivity.mCurrUserMap.length; ++i) {

            // For an area download (downtype 1), the target counts as present when its parent
            // region is already in use. An exact match of the target's own code does not return
            // for downtype 1.
            if (1 == downtype) {
                if (getMapNoParentId(downinfobean.getMapimg()) != null && getMapNoParentId(downinfobean.getMapimg()).compareTo(DownMapListActivity.mCurrUserMap[i]) == 0) {

                    return 2; // 该区域地图已存在
                }
            }

            // On an exact code match, a national download (0) returns 3 and a province download
            // (2) returns 1.
            if (downinfobean.getMapimg().compareTo(DownMapListActivity.mCurrUserMap[i]) == 0) {
                if (downtype == 0)
                    return 3; // 全国地图已存在

                if (2 == downtype)
                    return 1; // 该省地图已存在
            }
        }
        return -1; // 未完全下载
    }

    /** 需要下载的地图文件是否包含已下载的msp */
    public int CheckMapContain(int downtype, long lDistID) {

        // Returns 1 only for a province download (downtype 2) whose parent region id equals a code
        // already in use. Every other downtype gives -1.
        DownInfoBean downinfobean = new DownInfoBean();
        DownDetailsActivity details = new DownDetailsActivity();

        details.GetDistInfo(lDistID, downinfobean);

        for (int i = 0; i < DownMapListActivity.mCurrUserMap.length; ++i) {

            if (2 == downtype) {
                if (getMapNoParentId(downinfobean.getMapimg()) != null && getMapNoParentId(downinfobean.getMapimg()).compareTo(DownMapListActivity.mCurrUserMap[i]) == 0) {

                    return 1;
                }
            }
        }

        return -1;
    }

    /***********************************************************************
     * 
     * 判断Msp文件是否包含已下载的地图文件.
     * 
     */
    public boolean CheckMapContain(int downtype, long lDistID, long out_plDistID, long out_plFlag) {

        // 地图替换逻辑
        if (lDistID == out_plDistID) {

            // With equal ids: flag 2 gives false, flag 1 gives true only for downtype 2, and flag
            // 0 gives true. Differing ids or any other flag give false.
            if (out_plFlag == 2)
                return false;

            else if (out_plFlag == 1) {

                if (downtype == 1)
                    return false;

                else if (downtype == 2) {

                    return true;
                }
            } else if (out_plFlag == 0) {

                return true;
            }
        }

        return false;
    }

    /**
     * Result of CheckMapContain(int, long) for the latest DownDetect call; a positive value leads
     * to the replace prompt.
     */
    private long out_ExistFlag = 0;

    private void DownDetect(final int downtype, final long lDistID, final long softsize) {
        // Stored so startDownManageActiviy and startDownChooseTypeActivity can put it on the
        // intent as DownType after the background task.
        this.downtype = downtype;
        DownInfoBean downinfo = new DownInfoBean();
        mDownMapListActivity.GetCurUseMapInfo(downinfo);
        // Computed before the out_plHave test, so GetDistInfo runs even when no map is in use yet.
        checkMapDown = CheckMapDown(downtype, lDistID);

        // Decisions are taken in this order. No map in use leads to a direct download. A target
        // already present (codes 1 to 3) shows a one-button notice and stops. A target whose
        // parent region is in use shows a two-button replace prompt. Exactly one map in use shows
        // a two-button notice about multiple maps. Anything else downloads. The two-button prompts
        // go on only through ContinueListener.
        if (downinfo.getOut_plHave() == 0) {// 没有msp时直接下载
            toActivity = true;
        } else {
            if (checkMapDown > 0) {// 已经下载地图，提示已存在
                if (checkMapDown == 1) {

                    popupDialog("地图已存在", "该省地图已存在.", CommonHelper.ALERT_ONE_BTN);
                } else if (checkMapDown == 2) {

                    popupDialog("地图已存在", "该区域地图已存在.", CommonHelper.ALERT_ONE_BTN);
                } else if (checkMapDown == 3) {

                    popupDialog("地图已存在", "全国地图已存在.", CommonHelper.ALERT_ONE_BTN);
                }

                toActivity = false;
            } else {

                out_ExistFlag = CheckMapContain(downtype, lDistID);
                toActivity = false;
                if (out_ExistFlag > 0) {// 地图替换逻辑判断

                    Log.v("TEST", "Out_plFlag:" + downinfo.getOut_plFlag());
                    popupDialog("替换地图", "该省地图已存在,是否继续下载并替换已有地图？", CommonHelper.ALERT_TWO_BTN);
                } else if (1 == DownMapListActivity.mCurrUserMap.length) {// 目前导航
                    // 只支持同时使用一份地图
                    toActivity = false;
                    popupDialog("下载地图", "导航暂时只支持使用一份地图，下载多份地图后需要您在启动导航时选择所需使用的地图。", CommonHelper.ALERT_TWO_BTN);

                } else {
                    toActivity = true;
                }
            }
        }

        // ChckeSpace(softsize) must pass, and then the network type must differ from NT_UNKNOWN,
        // before GetDownToolsAsynctask starts. Each failure shows a toast instead.
        if (toActivity) {

            if (kldphonem.ChckeSpace(softsize)) {

                KldPhoneManager mPhoneManager = new KldPhoneManager(context);
                if (mPhoneManager.getNetworkType() == KldPhoneManager.NT_UNKNOWN) {// 无网络
                    Toast.makeText(context, "无网络连接，请检查网络情况", Toast.LENGTH_SHORT).show();
                } else {
                    new GetDownToolsAsynctask().execute((String[]) null);
                }
            } else {

                Toast.makeText(context, R.string.downmanage_dml_info4, 2000).show();
            }
        }
    }

    // 子项点击事件
    class DownButton implements View.OnClickListener {

        /**
         * Row data of the clicked item; onClick reads its lDistID, value and softsizenum keys.
         */
        private Map<String, Object> childdb;

        public DownButton(Map<String, Object> childdb) {

            this.childdb = childdb;
        }

        @Override
        public void onClick(View v) {

            // A missing or empty lDistID is skipped here. lDistID
            // and softsize keep the previous click's values when this row lacks them.
            if (childdb.get("lDistID") != null && (!"".equals(String.valueOf(childdb.get("lDistID"))))) {

                lDistID = Long.parseLong(String.valueOf(childdb.get("lDistID")));
            }
            
            // Both extras are put as text even when the key is absent, in which case the extra is
            // "null".
            intent.putExtra("lDistID", String.valueOf(childdb.get("lDistID")));
            intent.putExtra("value", String.valueOf(childdb.get("value")));

            // Like lDistID, softsize keeps the previous click's value when this row has no size.
            if (childdb.get("softsizenum") != null && (!"".equals(childdb.get("softsizenum")))) {

                softsize = Long.parseLong(String.valueOf(childdb.get("softsizenum")));
            }

            switch (v.getId()) {
            case R.id.child1_btn_down:
                // 二级地图下载（省级）
                if ("全国".equals(childdb.get("value"))) {

                    DownDetect(0, lDistID, softsize);
                } else {

                    DownDetect(2, lDistID, softsize);
                }

                break;
            case R.id.child2_btn_down:
                // 三级地图下载（区域级）
                DownDetect(1, lDistID, softsize);

                break;
            case R.id.child2_btn_details:
                // 显示二级地图的详细信息（市级）
                intent.setClass(context, DownDetailsActivity.class);
                context.startActivity(intent);

                break;

            default:
                break;
            }

        }

    }

    /**
     * Flag read from the native GetDownToolCfgFlag in the background task. A value of 2 opens
     * DownChooseTypeActivity, and any other value is passed straight on as choosedDlType.
     */
    public static int downtools = 0;
    /**
     * Request code for DownChooseTypeActivity; the result goes to the Activity given to the
     * constructor.
     */
    public static final int REQUSET = 1;
    
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
        };
    };
    
    public class GetDownToolsAsynctask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            // Shown before the background work and closed in doInBackground; touches outside it do
            // not dismiss it.
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.downmanage_connectserve));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Waits one second before reading the tool flag.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            downtools = GetDownToolCfgFlag();

            CustomLog.e("downtools", downtools + "");

           
            if (dialog!=null) {
                  dialog.dismiss();
              }
              

            // Opens the next screen once the flag is known; the task's result is always null.
            startDownChooseTypeActivity();

            return null;
        }

    }
    
  
    
    /**
     * Launches DownManageActivity with the download type and choosedDlType, which stays 3 until
     * setDlType changes it.
     */
    public void startDownManageActiviy() {
        intent.putExtra("WinTitle", "地图下载"); 
        intent.putExtra("DownType", String.valueOf(downtype));
        intent.putExtra("choosedDlType", choosedDlType+"");
        intent.setClass(context, DownManageActivity.class);
        context.startActivity(intent);
    }
    
    public void startDownChooseTypeActivity() {
        intent.putExtra("WinTitle", "地图下载"); 
        intent.putExtra("DownType", String.valueOf(downtype));
        
        // For example, a flag of 2 opens the choose screen with request code 1, while a flag of 0
        // opens DownManageActivity with choosedDlType "0".
        if(downtools==2){
            intent.setClass(context, DownChooseTypeActivity.class);
            context.startActivityForResult(intent, REQUSET);
        }
        else{
            intent.putExtra("choosedDlType", downtools+"");
            intent.setClass(context, DownManageActivity.class);
            context.startActivity(intent);
        }
    }

    private int downtype;
    boolean toActivity = false;
    private long lDistID = 0;// 产品ID
    private long softsize = 0;// 产品大小

    // 获取下载工具配置文件
    public static native int GetDownToolCfgFlag();
    private int choosedDlType = 3;// 选择下载方式
    
    public void setDlType(int type){
        choosedDlType = type;
    }

    public void popupDialog(String Title, String DialogMsg, int type) {

        // The two-button form offers 继续 wired to ContinueListener and 取消 wired to
        // ExitNaviListener. The one-button form shows a single 确定 with no listener and the fixed
        // title 地图已存在 in place of Title. Both forms clear toActivity, so nothing launches unless
        // 继续 is pressed.
        if (CommonHelper.ALERT_TWO_BTN == type) {
            AlertDialogAttribute[] alertdialogs = { new AlertDialogAttribute(), new AlertDialogAttribute() };

            alertdialogs[0].setBtnName("继续");
            alertdialogs[0].setOnclick(ContinueListener);

            alertdialogs[1].setBtnName("取消");
            alertdialogs[1].setOnclick(ExitNaviListener);

            toActivity = false;

            CommonHelper.CreateAlertDialog(context, type, Title, DialogMsg, alertdialogs);
        } else {

            AlertDialogAttribute[] alertdialogs = { new AlertDialogAttribute() };

            alertdialogs[0].setBtnName("确定");
            alertdialogs[0].setOnclick(null);

            CommonHelper.CreateAlertDialog(context, type, "地图已存在", DialogMsg, alertdialogs);

            toActivity = false;
        }

    }

    // 继续按钮
    DialogInterface.OnClickListener ContinueListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // Repeats the space and network checks of DownDetect's download path. It uses the
            // softsize and downtype left by the click that opened the dialog.
            if (kldphonem.ChckeSpace(softsize)) {
                toActivity = true;

                KldPhoneManager mPhoneManager = new KldPhoneManager(context);
                if (mPhoneManager.getNetworkType() == KldPhoneManager.NT_UNKNOWN) {// 无网络
                    Toast.makeText(context, "无网络连接，请检查网络情况", Toast.LENGTH_SHORT).show();
                } else {
                    new GetDownToolsAsynctask().execute((String[]) null);
                }
                
               
            } else {

                Toast.makeText(context, R.string.downmanage_dml_info4, 2000).show();
            }

        }
    };

    // 取消按钮
    DialogInterface.OnClickListener ExitNaviListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {

            // Cancel only clears the flag, so no download starts.
            toActivity = false;
        }
    };
}
