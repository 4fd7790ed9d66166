/*
 * Shows the group's details and its notice list, both read from native code, with buttons for
 * settings, leaving and going back. onCreate binds the native side first, starts GetGroupInfoTask
 * and then loads the notices synchronously into noticeItem, the same list the adapter reads. The
 * task shows a progress dialog, asks native code for the members and waits on a background thread
 * until the static isgetdata flag is set through isGetKclanData. It then reads GroupInfo and fills
 * the header views on the UI thread. notifyNoticeListRefresh refills the list in place on the
 * handler's thread and tells the adapter to redraw.
 */
package com.cynolor.kgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class Notice extends Activity {
    public native int InitFiledIdAndMethod();

    public native int GetGroupMembers();

    public native void getGroupInfo(GroupInfo info);

    public native int GetNoticeCount();

    public native int GetNoticeList(NoticeItem[] noticeItems, int count);

    public native int LeaveGroup();

    private TextView team_id;
    private TextView captain;
    private TextView teamname;
    private TextView team_date;
    private TextView tv_notice;
    private ListView NoticeLv;

    private Button opt;// 设置
    private Button leave;// 退出结伴游
    private Button ret;// 返回

    private GroupInfo info = new GroupInfo();

    private int isGetGroupMembers = 0;
    private NoticeAdapter noticeAdapter;

    private List<NoticeItem> noticeItem = new ArrayList<NoticeItem>();
    private Handler mhandler = new Handler();
    public static int isgetdata = 0;

    private static final int DIALOG_KEY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen without a title bar, and the screen stays on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.oneactivity);
        // Must come before the first native call, which the task and loadNotices make right after.
        InitFiledIdAndMethod();

        team_id = (TextView) findViewById(R.id.teamid);
        captain = (TextView) findViewById(R.id.captain);
        teamname = (TextView) findViewById(R.id.teamname);
        team_date = (TextView) findViewById(R.id.team_date);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        NoticeLv = (ListView) findViewById(R.id.noticeitem_lv);
        opt = (Button) findViewById(R.id.option);
        leave = (Button) findViewById(R.id.leave);
        ret = (Button) findViewById(R.id.ret);

        new GetGroupInfoTask().execute("");

        loadNotices();

        // The adapter keeps this very list, so later refills by loadNotices show up after
        // notifyDataSetChanged.
        noticeAdapter = new NoticeAdapter(this, noticeItem);
        NoticeLv.setAdapter(noticeAdapter);

        opt.setOnClickListener(bottomListener);
        leave.setOnClickListener(bottomListener);
        ret.setOnClickListener(bottomListener);
    }

    private void loadNotices() {
        // noticeItem is null after onDestroy, which makes a late refresh do nothing.
        if (noticeItem == null)
            return;

        noticeItem.clear();
        int membercnt = GetNoticeCount();
        // GetNoticeList fills objects that already exist, so each slot gets an empty NoticeItem
        // first; a count of 0 leaves the list empty.
        NoticeItem[] memberItems = new NoticeItem[membercnt];
        for (int i = 0; i < membercnt; i++) {
            memberItems[i] = new NoticeItem();
        }
        GetNoticeList(memberItems, membercnt);

        for (int i = 0; i < membercnt; i++) {
            noticeItem.add(memberItems[i]);
        }
    }

    // 底部功能按钮点击事件监听
    View.OnClickListener bottomListener = new Button.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.option:
                Intent i = new Intent(Notice.this, Option.class);
                startActivity(i);
                break;

            case R.id.leave:
                // This is the private no-argument showDialog, the leave confirmation, not
                // Activity.showDialog(int), which is used for the progress dialog.
                showDialog();
                break;
            case R.id.ret:
                Group.setResultCode(0);
                finish();
                break;

            }
        }
    };

    public void notifyNoticeListRefresh() {
        // Runs on the thread that created the activity, because the Handler was made during
        // construction; the list has to change there since the ListView reads it.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                loadNotices();
                if (noticeAdapter != null) {
                    noticeAdapter.notifyDataSetChanged();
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
                LeaveGroup();
                // Resets the static flag so a later Notice instance waits for fresh data again;
                // while it stays 1, later instances skip the wait.
                isgetdata = 0;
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_KEY:
            dialog = new ProgressDialog(Notice.this);
            ((ProgressDialog) dialog)
                    .setMessage(getString(R.string.get_group_tips));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(true);
            break;
        }
        return dialog;
    }

    // isgetdata 由native调用
    public void isGetKclanData() {
        // isgetdata is static, so all instances share it and it outlives this one.
        isgetdata = 1;
    }

    private class GetGroupInfoTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            isGetGroupMembers = GetGroupMembers();

            // Polls every 50 ms with no timeout: the task waits as long as isgetdata stays 0, and
            // the progress dialog stays up until then unless cancelled.
            while ((0 == isgetdata)
                    && isgetdata == 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached only once the flag is set, so GroupInfo is read after the data has arrived.
            getGroupInfo(info);

            return "";
        }

        protected void onPreExecute() {
            Log.i("Notice", "GetGroupInfoTask::onPreExecute");
            showDialog(DIALOG_KEY);
        }

        public void onPostExecute(String result) {
            Log.i("Notice", "GetGroupInfoTask::onPostExecute,GroupName:"
                    + info.GroupName);

            // GroupID is joined to an empty string so setText gets text; an int argument would be
            // taken as a resource id.
            team_id.setText("" + info.GroupID);
            captain.setText(info.CreatorName);
            teamname.setText(info.GroupName);
            team_date.setText(info.EndTime);
            tv_notice.setText(info.Desc);

            // removeDialog also discards the managed dialog, so the next showDialog(DIALOG_KEY)
            // builds a new one through onCreateDialog.
            removeDialog(DIALOG_KEY);
        }
    }

    @Override
    protected void onDestroy() {
        if (noticeAdapter != null) {
            noticeAdapter = null;
        }
        if (noticeItem != null) {
            noticeItem.clear();
            noticeItem = null;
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
    	if (!CommonHelper.isAppOnForeground(this)) {
    		MainActivity.mMainActivity.appOnBackgroundAction();
    	}
        super.onStop();
    }
}
