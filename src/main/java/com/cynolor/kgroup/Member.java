/*
 * Shows the current group's members in a list filled from native code, and lets the user pick a
 * member, open settings, leave the group or go back. onCreate binds the native side through
 * nativeInitFiledIdAndMethod before loadMembers asks it for the count and the entries. Tapping a
 * row turns the displayed position back into the native order through the adapter, reports it and
 * closes the screen. The leave and return buttons both close the screen after storing a result
 * code in Group: 1 after leaving, 0 on return. notifyMemListRefresh reloads the array and swaps in
 * a new adapter on the activity's handler thread.
 */
package com.cynolor.kgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class Member extends Activity {
    public native int nativeInitFiledIdAndMethod();

    public native int GetMemberCount();

    public native int GetMemberList(MemberItem[] memberItems, int count);

    public native int ItemClicked(int index);

    public native int LeaveGroup();

    private ListView groupLv; // 成员列表
    /**
     * Bound to the thread that created the activity, so work posted from notifyMemListRefresh runs
     * on the thread that may touch the views.
     */
    private Handler mhandler = new Handler();

    private MemberAdapter memberAdapter;
    private MemberItem[] srcMemberItems;

    private List<MemberItem> members = new ArrayList<MemberItem>();

    private Button opt;// 设置
    private Button leave;// 退出结伴游
    private Button ret;// 返回

    private int selfIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twoactivity);
        // Must run before loadMembers, whose native calls come right after.
        nativeInitFiledIdAndMethod();

        groupLv = (ListView) findViewById(R.id.group_lv);

        opt = (Button) findViewById(R.id.option);
        leave = (Button) findViewById(R.id.leave);
        ret = (Button) findViewById(R.id.ret);

        opt.setOnClickListener(bottomListener);
        leave.setOnClickListener(bottomListener);
        ret.setOnClickListener(bottomListener);

        loadMembers();

        memberAdapter = new MemberAdapter(this, srcMemberItems);
        groupLv.setAdapter(memberAdapter);

        groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                onMemberListItemClick(position);
            }
        });
    }

    private void loadMembers() {
        // members becomes null in onDestroy, so a reload that arrives after that leaves
        // srcMemberItems as it was.
        if (members == null)
            return;
        members.clear();

        int membercnt = GetMemberCount();
        // A new array is made on each load and filled with empty objects, because GetMemberList is
        // handed existing MemberItem instances to fill; a count of 0 gives an empty list.
        srcMemberItems = new MemberItem[membercnt];
        for (int i = 0; i < membercnt; i++) {
            srcMemberItems[i] = new MemberItem();
        }
        GetMemberList(srcMemberItems, membercnt);
    }

    private void onMemberListItemClick(int index) {
        // The adapter may move the captain to the top and reorder others, so the row position is
        // mapped back to the index in the native array before it is reported.
        int actualIndex = memberAdapter.getActualIndex(index);
        ItemClicked(actualIndex);
        finish();
    }

    // 底部功能按钮点击事件监听
    View.OnClickListener bottomListener = new Button.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.option:
                option();
                break;
            case R.id.leave:
                showDialog();
                break;
            case R.id.ret:
                Group.setResultCode(0);
                finish();
                break;
            default:
                break;
            }
        }
    };

    private void option() {
        Intent i = new Intent(this, Option.class);
        startActivity(i);

    }

    public void notifyMemListRefresh() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                loadMembers();
                // Builds a new adapter rather than calling notifyDataSetChanged, because
                // loadMembers has just replaced srcMemberItems while the old adapter holds a list
                // built from the previous array; after onDestroy memberAdapter is null and no view
                // is touched.
                if (memberAdapter != null) {
                    memberAdapter = new MemberAdapter(Member.this, srcMemberItems);
                    groupLv.setAdapter(memberAdapter);
                }
            }
        });
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要退出结伴游");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Native code leaves the group first, then result code 1 is stored for Group
                // before the screen closes.
                LeaveGroup();
                Group.setResultCode(1);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }

    @Override
    protected void onDestroy() {
        if (memberAdapter != null) {
            memberAdapter = null;
        }
        if (members != null) {
            members.clear();
            members = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
    	MainActivity.mMainActivity.setMediaPlayState(1);
        super.onResume();
    }

    @Override
    protected void onStop() {
    	// Only when the whole app is no longer in the foreground is the main activity's background
    	// action run.
    	if (!CommonHelper.isAppOnForeground(this)) {
    		MainActivity.mMainActivity.appOnBackgroundAction();
    	}
        super.onStop();
    }
}
