/*
 * Shows a list of groups from a native data source and lets the user open, join or leave them.
 * LoadTask calls load() off the main thread, then reads each entry through getDataCount() and
 * getData() and builds the list. Clicks either open GroupMain or start a worker thread that calls
 * the native join or drop methods, calls load() again and posts the integer result to handler. The
 * handler dismisses the spinner, shows a toast or dialog and rebuilds the list. Every worker is
 * started right after showProgressDlg, because the handler cancels mProgressDialog on each
 * message.
 */
package com.cynolor.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.kgroup.GroupChat;
import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list follows a fixed positional layout that the click listener relies on: position 0 is the
 * own-group header, position 1 is either the joined group or a placeholder text, position 2 is the
 * other-groups header, and positions 3 and up are the groupBases entries in order.
 */
public class NewGroup extends Activity {

    /**
     * Message text shown in the confirmation dialog for result codes -6 and -3, before the current
     * membership is dropped and the join is retried.
     */
    public static final String joinGroupTips = "暂时只能加入一个队伍,加入该群将退出你已加入的群组或K友结伴,确定继续?";
    /**
     * Maximum length of the join code typed into the verification dialog, applied as an
     * InputFilter.LengthFilter.
     */
    public static final int PWD_MAX_INPUT_NUM = 6;
    /**
     * Request code for GroupMain launched from a tap or after a successful join; onActivityResult
     * finishes on result code 1 and otherwise rebuilds the list.
     */
    private final static int ACTIVITY_RESULT_CODE_GRUOPMAIN_FEEDBACK = 1000;
    /**
     * Request code for the GroupMain launch made automatically after the first load when a joined
     * group exists; onActivityResult checks the ALLGROUP flags of other screens before deciding
     * whether to finish.
     */
    private final static int ACTIVITY_RESULT_CODE_TOMAIN_FEEDBACK = 1001;
    private RelativeLayout rlLoad;
    /**
     * Scratch reference reused by the Create* builders for the element currently being filled; it
     * is not read anywhere else.
     */
    private CldListViewItem.CldListViewItemElement itemChild = null;
    /**
     * Set once LoadTask finishes, so onResume runs the initial load only once per activity
     * instance.
     */
    private boolean isEndLoad = false;
    /**
     * Counts consecutive -5 results since the last fresh join tap (reset at that tap); the error
     * toast only appears from the second one on.
     */
    private int JoinFailed = 0;
    /**
     * Holds the code last typed into the verification dialog so a following exit-and-join can pass
     * it on; cleared once handed to ExitAndJoinThread.
     */
    private String joinPwd = "";
    /**
     * Non-null between onCreate and finish(); the handler uses it to avoid showing dialogs after
     * finish() has been called.
     */
    private NewGroup mNewGroup = null;
    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * views and dialogs posted from the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends a wait started by showProgressDlg, so the spinner is dismissed
            // before any result is shown.
            cancleProgressDlg();
            switch (msg.what) {
                case -254:
                    Toast.makeText(NewGroup.this,
                            "用户验证失败", Toast.LENGTH_LONG).show();
                    break;
                case -7:
                    Toast.makeText(NewGroup.this,
                            "用户退出群组失败", Toast.LENGTH_LONG).show();
                    break;
                // The user confirms leaving the current group, then ExitAndJoinThread in mode 1
                // drops joinedGroupBase.GroupID and joins JoinGroupID with the saved code.
                case -6:
                    if (mNewGroup == null) {
                        break;
                    }
                    new AlertDialog.Builder(NewGroup.this)
                            .setTitle("加入群组:")
                            .setMessage(joinGroupTips)
                            .setPositiveButton("继续",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            showProgressDlg("正在加入,请稍候...");
                                            new Thread(new ExitAndJoinThread(joinedGroupBase.GroupID, JoinGroupID, joinPwd, 1)).start();
                                            joinPwd = "";
                                        }
                                    })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                // Asks for a join code and retries JoinGroupID with it. Example: a tap joins with
                // "" and gets -5, JoinFailed becomes 1 and only the prompt appears; a wrong code
                // returns -5 again, JoinFailed becomes 2 and the error toast is shown along with a
                // new prompt.
                case -5:
                    if (mNewGroup == null) {
                        break;
                    }
                    JoinFailed++;
                    if (JoinFailed > 1) {
                        Toast.makeText(NewGroup.this,
                                "群组验证码输入错误", Toast.LENGTH_LONG).show();
                    }
                    final EditText edit = new EditText(NewGroup.this);
                    InputFilter[] filters = {new InputFilter.LengthFilter(PWD_MAX_INPUT_NUM)};
                    edit.setFilters(filters);
                    AlertDialog.Builder editDialog = new AlertDialog.Builder(NewGroup.this)
                            .setTitle("请输入验证码:")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(edit)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            showProgressDlg("正在加入,请稍候...");
                                            // Kept so that a later -6 confirmation can reuse the
                                            // same code in ExitAndJoinThread.
                                            joinPwd = edit.getText().toString();
                                            new Thread(
                                                    new JoinGroupThread(
                                                            JoinGroupID,
                                                            edit.getText()
                                                                    .toString()))
                                                    .start();
                                        }
                                    }).setNegativeButton("取消", null);
                    editDialog.show();
                    break;
                case -4:
                    Toast.makeText(NewGroup.this,
                            "该群已满", Toast.LENGTH_LONG).show();
                    break;
                // Like -6, but ExitAndJoinThread runs in mode 2, which calls dropGT() instead of
                // dropGroup() before joining.
                case -3:
                    if (mNewGroup == null) {
                        break;
                    }
                    new AlertDialog.Builder(NewGroup.this)
                            .setTitle("加入群组:")
                            .setMessage(joinGroupTips)
                            .setPositiveButton("继续",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            showProgressDlg("正在加入,请稍候...");
                                            new Thread(new ExitAndJoinThread(joinedGroupBase.GroupID, JoinGroupID, joinPwd, 2)).start();
                                            joinPwd = "";
                                        }
                                    })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                case -2:
                    Toast.makeText(NewGroup.this,
                            "群组已终止", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(NewGroup.this,
                            "加入失败", Toast.LENGTH_LONG).show();
                    break;
                // Result 0 comes from setDropOutErrCode after a successful drop; the list is
                // rebuilt from the data reloaded by the worker, and GroupNotice's chat is closed.
                case 0:
                    Toast.makeText(NewGroup.this,
                            "退出群成功", Toast.LENGTH_LONG).show();
                    isJoinGroup = false;
                    upDateList();
                    GroupNotice.closeGroupChat();
                    break;
                // The list must be rebuilt before the Intent is filled, because upDateList sets
                // joinedGroupBase from the freshly loaded data and the new group is only known
                // there.
                case 1:
                    Toast.makeText(NewGroup.this,
                            "加入成功", Toast.LENGTH_LONG).show();
                    upDateList();
                    Intent i = new Intent(NewGroup.this, GroupMain.class);
                    putExtraToIt(i, joinedGroupBase.GroupID,
                            joinedGroupBase.Count,
                            joinedGroupBase.Max,
                            joinedGroupBase.EndTime,
                            joinedGroupBase.Name,
                            joinedGroupBase.Desc, "isMember");
                    startActivityForResult(i, ACTIVITY_RESULT_CODE_GRUOPMAIN_FEEDBACK);
            }
            super.handleMessage(msg);
        }

    };
    private boolean isJoinGroup;
    private GroupBase joinedGroupBase;
    private Button btnReturn;
    private int JoinGroupID;
    private List<GroupBase> groupBases;
    private CldListViewDataSet listItems;
    private CldListViewAdapter listAdapter;
    private LoadTask mLoadTask;
    private ProgressDialog mProgressDialog;
    private ExpandableListView listView;
    /**
     * Dispatches list clicks. argType 1 opens GroupMain for the tapped entry, and argType 2 joins
     * or leaves based on the parent entry's index, both using the positional layout built in
     * upDateList and LoadTask.
     */
    CldListViewItem.OnCldListItemClickListener mOnListItemClickListener = new CldListViewItem.OnCldListItemClickListener() {
        @Override
        public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher) {
            super.OnClick(argType, args, launcher);
            commitTrans();
            // child is checked for argType 1 and parent for argType 2.
            CldListViewItem.CldListViewItemArg child = getChild(args);
            CldListViewItem.CldListViewItemArg parent = getParent(args);
            Log.e("onclick", "argType=" + argType);
            switch (argType) {
                case 1:
                    if (child != null) {
                        int index = child.getIndex();
                        Intent intent = new Intent(NewGroup.this, GroupMain.class);
                        // Index 1 is the joined group only when isJoinGroup is true; otherwise it
                        // is the placeholder text and, like the headers at 0 and 2, is ignored.
                        if (isJoinGroup) {
                            if (index == 1) {
                                putExtraToIt(intent, joinedGroupBase.GroupID,
                                        joinedGroupBase.Count,
                                        joinedGroupBase.Max,
                                        joinedGroupBase.EndTime,
                                        joinedGroupBase.Name,
                                        joinedGroupBase.Desc, "isMember");
                            } else if (index >= 3) {
                                // Position minus 3 maps to groupBases. Example: with two other
                                // groups they sit at positions 3 and 4, so tapping 4 opens
                                // groupBases.get(1).
                                putExtraToIt(intent, groupBases.get(index - 3).GroupID,
                                        groupBases.get(index - 3).Count,
                                        groupBases.get(index - 3).Max,
                                        groupBases.get(index - 3).EndTime,
                                        groupBases.get(index - 3).Name,
                                        groupBases.get(index - 3).Desc, "notMember");
                            } else {
                                break;
                            }
                        } else {
                            if (index >= 3) {
                                putExtraToIt(intent, groupBases.get(index - 3).GroupID,
                                        groupBases.get(index - 3).Count,
                                        groupBases.get(index - 3).Max,
                                        groupBases.get(index - 3).EndTime,
                                        groupBases.get(index - 3).Name,
                                        groupBases.get(index - 3).Desc, "notMember");
                            } else {
                                break;
                            }
                        }
                        // joinID carries joinedGroupBase.GroupID even when not a member; it is 0
                        // from the empty GroupBase made in init until a joined group has been
                        // read.
                        intent.putExtra("isJoinGroup", isJoinGroup);
                        intent.putExtra("joinID", joinedGroupBase.GroupID);
                        startActivityForResult(intent, ACTIVITY_RESULT_CODE_GRUOPMAIN_FEEDBACK);
                    }
                    break;
                case 2:
                    if (parent != null) {
                        if (null != child) {
                            // The action is chosen from the parent row's index, not the child's:
                            // index 1 drops the joined group, 3 and up join groupBases.get(index -
                            // 3), and 0 or 2 do nothing.
                            int index = parent.getIndex();
                            switch (index) {
                                case 1:
                                    // DropGroupThread reads JoinGroupID, so it is set here before
                                    // the thread starts.
                                    JoinGroupID = joinedGroupBase.GroupID;
                                    showProgressDlg("正在退出群,请稍候...");
                                    new Thread(new DropGroupThread()).start();
                                    break;
                                default:
                                    if (index >= 3) {
                                        JoinGroupID = groupBases
                                                .get(index - 3).GroupID;
                                        // A fresh join tap restarts the -5 counter, so the first
                                        // code prompt shows no error toast.
                                        JoinFailed = 0;
                                        showProgressDlg("正在加入,请稍候...");
                                        // The first attempt sends an empty code; a -5 reply makes
                                        // the handler ask for one.
                                        new Thread(new JoinGroupThread(
                                                JoinGroupID, "")).start();
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a one-element row: element 0 (ti.text) receives the view id, action, type and text
     * from the TextItem. The uuid is not passed to the list item.
     */
    private CldListViewItem CreateTextItem(TextItem ti) {
        CldListViewItem templateItem = new CldListViewItem(ti.layoutId,
                ti.elementCount);

        int number = ti.text;
        itemChild = templateItem.getElement(number);
        itemChild.setId(ti.textId);
        itemChild.setAction(ti.textAction);
        itemChild.setType(ti.textType);
        itemChild.setText(ti.textContent);
        itemChild.setListener(null);
        return templateItem;
    }

    /**
     * Settings for a header or plain text row; isTitle selects layout new_group_item_b or
     * new_group_item_c.
     */
    class TextItem {
        int uuid;
        int layoutId = R.layout.new_group_item_b;
        int elementCount = 1;
        int text = 0;
        int textId = R.id.txv_group_name;
        int textAction = 1;
        int textType = 2;
        String textContent;

        public TextItem(int uuid, String textContent, boolean isTitle) {
            this.uuid = uuid;
            this.textContent = textContent;
            if (isTitle) {
                layoutId = R.layout.new_group_item_b;
            } else {
                layoutId = R.layout.new_group_item_c;
            }
        }
    }

    /**
     * Settings for a four-element group row: name at element 0, member count at 1, description at
     * 2 and a button at 3, whose action 5 and type 6 differ from the text elements' 1 and 2.
     */
    class GroupItem {
        private final String add = " 加  入 ";
        private final String leave = "退出群";
        private final String full = "成员已满";
        int uuid;
        int layoutId = R.layout.new_group_item;
        int elementCount = 4;
        int name = 0;
        int nameId = R.id.txv_group_name;
        int nameAction = 1;
        int nameType = 2;
        int number = 1;
        int numberId = R.id.txv_group_memnum;
        int numberAction = 1;
        int numberType = 2;
        int notice = 2;
        int noticeId = R.id.txv_group_notice_content;
        int noticeAction = 1;
        int noticeType = 2;
        int btn = 3;
        int btnId = R.id.btn_new_group_item;
        int btnAction = 5;
        int btnType = 6;
        String nameContent;
        String numberContent;
        String noticeContent;
        String btnContent;
        private boolean isExisit;

        /**
         * The button label comes from the two flags: a member row always shows the leave text, and
         * a non-member row shows the full text when isFull and the join text otherwise. Example:
         * Count 20 and Max 20 for a group not joined gives the full label.
         */
        public GroupItem(int uuid, String nameContent, String numberContent,
                         String noticeContent, boolean isExisit, boolean isFull) {
            super();
            this.uuid = uuid;
            this.nameContent = nameContent;
            this.numberContent = numberContent;
            this.noticeContent = noticeContent;
            if (!isExisit) {
                if (isFull) {
                    this.btnContent = full;
                } else {
                    this.btnContent = add;
                }
            } else {
                this.btnContent = leave;
            }
            this.isExisit = isExisit;
        }
    }

    /**
     * Same four-element shape as GroupItem but on layout new_group_item_a, with the last element
     * as plain text (action 1, type 2) whose label is passed in directly.
     */
    class GroupItema {
        int uuid;
        int layoutId = R.layout.new_group_item_a;
        int elementCount = 4;
        int name = 0;
        int nameId = R.id.txv_group_name;
        int nameAction = 1;
        int nameType = 2;
        int number = 1;
        int numberId = R.id.txv_group_memnum;
        int numberAction = 1;
        int numberType = 2;
        int notice = 2;
        int noticeId = R.id.txv_group_notice_content;
        int noticeAction = 1;
        int noticeType = 2;
        int full = 3;
        int fullId = R.id.btn_new_group_item;
        int fullAction = 1;
        int fullType = 2;
        String nameContent;
        String numberContent;
        String noticeContent;
        String fullContent;

        public GroupItema(int uuid, String nameContent, String numberContent,
                          String fullContent) {
            super();
            this.uuid = uuid;
            this.nameContent = nameContent;
            this.numberContent = numberContent;
            this.fullContent = fullContent;
        }
    }

    /**
     * Fills elements 0 to 3 from GroupItem. Only the button element gets a background drawable and
     * action 5, which is what lets its click reach the listener as a different argType from the
     * text elements.
     */
    private CldListViewItem CreateGroupItem(GroupItem gi) {
        CldListViewItem templateItem = new CldListViewItem(gi.layoutId,
                gi.elementCount);
        int number = gi.name;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.nameId);
        itemChild.setAction(gi.nameAction);
        itemChild.setType(gi.nameType);
        itemChild.setText(gi.nameContent);
        itemChild.setListener(null);

        number = gi.number;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.numberId);
        itemChild.setType(gi.numberType);
        itemChild.setAction(gi.numberAction);
        itemChild.setText(gi.numberContent);

        number = gi.notice;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.noticeId);
        itemChild.setType(gi.noticeType);
        itemChild.setAction(gi.noticeAction);
        itemChild.setText(gi.noticeContent);

        number = gi.btn;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.btnId);
        itemChild.setType(gi.btnType);
        itemChild.setText(gi.btnContent);
        itemChild.setDrawable(R.drawable.cld_login_skip_bg);
        itemChild.setAction(gi.btnAction);
        return templateItem;
    }

    /**
     * Same filling as CreateGroupItem, except the last element is plain text with no drawable.
     */
    private CldListViewItem CreateGroupItema(GroupItema gi) {
        CldListViewItem templateItem = new CldListViewItem(gi.layoutId,
                gi.elementCount);
        int number;
        number = gi.name;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.nameId);
        itemChild.setAction(gi.nameAction);
        itemChild.setType(gi.nameType);
        itemChild.setText(gi.nameContent);
        itemChild.setListener(null);

        number = gi.number;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.numberId);
        itemChild.setType(gi.numberType);
        itemChild.setAction(gi.numberAction);
        itemChild.setText(gi.numberContent);

        number = gi.notice;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.noticeId);
        itemChild.setType(gi.noticeType);
        itemChild.setAction(gi.noticeAction);
        itemChild.setText(gi.noticeContent);

        number = gi.full;
        itemChild = templateItem.getElement(number);
        itemChild.setId(gi.fullId);
        itemChild.setType(gi.fullType);
        itemChild.setText(gi.fullContent);
        itemChild.setAction(gi.fullAction);
        return templateItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this call comes before
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group);
        // Marks the activity live for the handler's dialog cases; finish() clears it.
        mNewGroup = this;
        init();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish() so late handler messages skip the dialog-opening cases.
        mNewGroup = null;
    }

    /**
     * Copies one group's fields into the extras GroupMain reads; isMember is the string "isMember"
     * or "notMember". It returns the same Intent for chaining.
     */
    Intent putExtraToIt(Intent intent, int GroupID, short Count, short max,
                        int EndTime, String Name, String Desc, String isMember) {
        intent.putExtra("groupId", GroupID);
        intent.putExtra("count", Count);
        intent.putExtra("max", max);
        intent.putExtra("endTime", EndTime);
        intent.putExtra("name", Name);
        intent.putExtra("desc", Desc);
        intent.putExtra("isMember", isMember);
        return intent;
    }

    /**
     * Turns a native drop result into a handler code: 1 becomes 0 (the success case) and any other
     * value becomes -7 (the failure toast).
     */
    private int setDropOutErrCode(int ret) {
        if (1 == ret) {
            ret = 0;
        } else {
            ret = -7;
        }
        return ret;
    }

    /**
     * Rebuilds the whole list from the native data currently loaded; it does not call load()
     * itself, so callers rely on a worker thread or LoadTask having reloaded first. It produces
     * the same positional layout as LoadTask and re-derives isJoinGroup, joinedGroupBase and
     * groupBases.
     */
    private void upDateList() {
        // Reset so that it ends true only if some entry has TeamIn == 1 in this pass.
        isJoinGroup = false;
        listItems.clear();
        groupBases.clear();
        listItems = new CldListViewDataSet();
        listAdapter.notifyDataSetChanged();
        listItems.add(CreateTextItem(new TextItem(0, "我的群", true)));
        for (int i = 0; i < getDataCount(); i++) {
            GroupBase gb = new GroupBase();
            NewGroup.getData(i, gb);
            // An entry with TeamIn equal to 1 becomes the row at position 1 and the stored joined
            // group; all others go to groupBases in native order.
            if (gb.TeamIn == 1) {
                listItems.add(CreateGroupItem(new GroupItem(1, gb.Name,
                        gb.Count + "", gb.Desc, true, true)));
                isJoinGroup = true;
                joinedGroupBase = gb;
            } else {
                groupBases.add(gb);
            }
        }
        // Keeps position 1 occupied when there is no joined group, so other groups still start at
        // position 3.
        if (!isJoinGroup) {
            listItems.add(CreateTextItem(new TextItem(2, getResources().getString(R.string.nonunion),
                    false)));
        }
        listItems.add(CreateTextItem(new TextItem(2, "其他群", true)));
        for (int i = 0; i < groupBases.size(); i++) {
            listItems.add(CreateGroupItem(new GroupItem(i + 3, groupBases
                    .get(i).Name, groupBases.get(i).Count + "",
                    groupBases.get(i).Desc, false, groupBases.get(i).Count == groupBases
                    .get(i).Max)));
        }
        // A new adapter is created because listItems was replaced by a new data set above.
        listAdapter = new CldListViewAdapter(listView, listItems);
        listAdapter.setItemClickListener(mOnListItemClickListener);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
    }

    /**
     * Looks up views and creates the empty containers that LoadTask and upDateList fill.
     * joinedGroupBase starts as an empty GroupBase so its GroupID reads as 0 before any joined
     * group is found.
     */
    private void init() {
        btnReturn = (Button) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlLoad = (RelativeLayout) findViewById(R.id.rl_new_group_progressbar);
        listView = (ExpandableListView) findViewById(R.id.lsv_new_group);
        listItems = new CldListViewDataSet();
        listItems.setChoiceMode(CldListViewDataSet.CldListViewChoice.CCSingle);
        groupBases = new ArrayList<GroupBase>();
        joinedGroupBase = new GroupBase();
    }

    @Override
    protected void onStop() {
        // Undoes setVisible(false) from LoadTask, which hides this window while GroupMain is
        // opened automatically.
        setVisible(true);
        // When the whole app is no longer in the foreground, MainActivity's background handling
        // runs.
        if (!CommonHelper.isAppOnForeground(this)) {
            MainActivity.mMainActivity.appOnBackgroundAction();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        mLoadTask.cancel(true);
        super.onPause();
    }

    /**
     * For the GroupMain requests. A tap-launched GroupMain returning result 1 closes this screen
     * too; any other result rebuilds the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("hello", "from groupNotice " + requestCode);
        switch (requestCode) {
            case ACTIVITY_RESULT_CODE_GRUOPMAIN_FEEDBACK:
                if (resultCode == 1) {
                    finish();
                } else {
                    upDateList();
                }
                break;
            // After the automatic launch, a raised GroupNotice flag keeps this screen and rebuilds
            // the list, a raised GroupChat or GroupMember flag keeps it unchanged, and otherwise
            // this screen closes as well. Each flag is reset once consumed, and these early
            // returns skip super.onActivityResult.
            case ACTIVITY_RESULT_CODE_TOMAIN_FEEDBACK:
                if (GroupNotice.ALLGROUP == 1) {
                    GroupNotice.ALLGROUP = 0;
                    upDateList();
                    return;
                }
                if (GroupChat.ALLGROUP == 1) {
                    GroupChat.ALLGROUP = 0;
                    return;
                }
                if (GroupMember.ALLGROUP == 1) {
                    GroupMember.ALLGROUP = 0;
                    return;
                }
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new dialog is created on each call and replaces the reference that cancleProgressDlg later
     * cancels.
     */
    public void showProgressDlg(String text) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("等待");
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    /**
     * Called by the handler for every message; it expects showProgressDlg to have run first, since
     * mProgressDialog is null until then.
     */
    public void cancleProgressDlg() {
        mProgressDialog.cancel();
    }

    @Override
    protected void onResume() {
        MainActivity.mMainActivity.setMediaPlayState(1);
        // Runs the first load when resumed, until LoadTask has completed once.
        if (!isEndLoad) {
            mLoadTask = new LoadTask();
            mLoadTask.execute();
        }
        super.onResume();
    }

    /**
     * Native entry points. load() is called before getDataCount() and getData(), and again after
     * each join or drop so the next rebuild sees current data; getData() fills the passed
     * GroupBase.
     */
    public static native int load();

    public static native int getData(int index, GroupBase groupBase);

    public static native int joinGroup(int groupId, String pwd);

    public static native int dropGroup(int groupId);

    public static native int getDataCount();

    public static native int dropGT();

    public static native int GetJoinedGroupID();

    public static native void relaseDataList();

    /**
     * One group as filled by the native getData(). TeamIn equal to 1 marks the group the user
     * belongs to, and Count and Max are compared to decide the full label.
     */
    class GroupBase {
        int ID;
        int GroupID;
        short Count;
        short Max;
        int EndTime;
        char TeamIn;
        char Reserved1;
        char Reserved2;
        char Type;
        String Name;
        String Desc;
    }

    /**
     * Initial load: load() runs in the background while the loading layout is shown, and the list
     * is built on the main thread afterwards.
     */
    class LoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            rlLoad.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return NewGroup.load();
        }

        @Override
        protected void onPostExecute(Integer result) {
            rlLoad.setVisibility(View.INVISIBLE);
            // Only result 0 builds the list; any other result just hides the loading view, but
            // isEndLoad is still set so onResume will not retry.
            if (result == 0) {
                listItems.add(CreateTextItem(new TextItem(0, "我的群", true)));
                for (int i = 0; i < getDataCount(); i++) {
                    GroupBase gb = new GroupBase();
                    NewGroup.getData(i, gb);
                    if (gb.TeamIn == 1) {
                        // If the user already belongs to a group this screen is hidden and
                        // GroupMain is opened for it below; onStop shows the window again.
                        setVisible(false);
                        listItems.add(CreateGroupItem(new GroupItem(1, gb.Name,
                                gb.Count + "", gb.Desc, true, true)));
                        isJoinGroup = true;
                        joinedGroupBase = gb;
                    } else {
                        groupBases.add(gb);
                    }
                }
                if (!isJoinGroup) {
                    listItems.add(CreateTextItem(new TextItem(2, getResources().getString(R.string.nonunion),
                            false)));
                }
                listItems.add(CreateTextItem(new TextItem(2, "其他群", true)));
                for (int i = 0; i < groupBases.size(); i++) {
                    listItems.add(CreateGroupItem(new GroupItem(i + 3, groupBases
                            .get(i).Name, groupBases.get(i).Count + "", groupBases
                            .get(i).Desc, false, groupBases.get(i).Count == groupBases
                            .get(i).Max)));
                }
                listAdapter = new CldListViewAdapter(listView, listItems);
                listAdapter.setItemClickListener(mOnListItemClickListener);
                listView.setAdapter(listAdapter);
                listView.setDivider(null);
                // Runs after the list is built so joinedGroupBase refers to the group found in
                // this pass.
                if (isJoinGroup) {
                    Intent intent = new Intent(NewGroup.this, GroupMain.class);
                    putExtraToIt(intent, joinedGroupBase.GroupID,
                            joinedGroupBase.Count,
                            joinedGroupBase.Max,
                            joinedGroupBase.EndTime,
                            joinedGroupBase.Name,
                            joinedGroupBase.Desc, "isMember");
                    intent.putExtra("ModeFrom", "main");
                    startActivityForResult(intent, ACTIVITY_RESULT_CODE_TOMAIN_FEEDBACK);
                }
            }
            isEndLoad = true;
            super.onPostExecute(result);
        }
    }

    /**
     * Joins one group with the given code, reloads the native data and posts the join result
     * unchanged as the handler's message code.
     */
    class JoinGroupThread implements Runnable {
        private int GroupID;
        private String pwd;

        JoinGroupThread(int GroupID, String pwd) {
            this.GroupID = GroupID;
            this.pwd = pwd;
        }

        @Override
        public void run() {
            int ret = joinGroup(GroupID, pwd);
            System.out.println("ret is " + ret);
            // Reloaded before posting, so the handler's upDateList sees the state after the join.
            NewGroup.load();
            handler.sendEmptyMessage(ret);
        }
    }

    /**
     * Leaves the current membership and then joins another group. Mode 1 drops exitID with
     * dropGroup(), and any other mode uses dropGT(). The join only runs if the drop returned 1;
     * otherwise the drop result is mapped through setDropOutErrCode to 0 or -7.
     */
    class ExitAndJoinThread implements Runnable {
        private int exitID;
        private int joinID;
        private long groupOrGT;
        private String pwd;

        ExitAndJoinThread(int exitID, int joinID, String pwd, long groupOrGT) {
            this.exitID = exitID;
            this.joinID = joinID;
            this.groupOrGT = groupOrGT;
            this.pwd = pwd;
        }

        @Override
        public void run() {
            if (1 == groupOrGT) {
                int ret = dropGroup(exitID);
                // On a successful drop the posted code is the join result, so the handler shows
                // the join outcome rather than the exit outcome.
                if (1 == ret) {
                    ret = joinGroup(joinID, pwd);
                } else {
                    ret = setDropOutErrCode(ret);
                }
                NewGroup.load();
                handler.sendEmptyMessage(ret);
            } else {
                int ret = dropGT();
                if (1 == ret) {
                    ret = joinGroup(joinID, "");
                } else {
                    ret = setDropOutErrCode(ret);
                }
                NewGroup.load();
                handler.sendEmptyMessage(ret);
            }
        }
    }

    /**
     * Drops the group in JoinGroupID, which the click listener sets just before starting this
     * thread. It posts 0 on a native result of 1 and -7 otherwise, after reloading the data.
     */
    class DropGroupThread implements Runnable {
        @Override
        public void run() {
            int ret = dropGroup(JoinGroupID);
            ret = setDropOutErrCode(ret);
            NewGroup.load();
            handler.sendEmptyMessage(ret);
        }
    }

}
