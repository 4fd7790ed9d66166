/*
 * Shows one group's details, read from the launching Intent, and lets the user join or leave that
 * group. Each tap that starts a join or leave first opens a progress dialog and then starts a
 * worker thread that calls NewGroup's static methods. That thread posts a result code to
 * groupHandler. The handler closes the dialog and then updates the count and button, asks for a
 * verification code, or offers to leave the current group or companion before joining. Because the
 * handler cancels mProgressDialog on every message, showProgressDlg must run before any of these
 * threads is started.
 */
package com.cynolor.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

import java.util.Date;

public class GroupNotice extends Activity {
	public  static int ALLGROUP = 0;
	public static int isgetdata = 0;
	public static boolean isJoinedGroup = false;
	private Button ret,btnAllGroup;
	private TextView txvName, txvCount, txvEndTime, txvNotice;
	private Button btnAction;
	private GroupInfo info = new GroupInfo();
	private ProgressDialog mProgressDialog;

	private int JoinFailed = 0; //验证码输入失败次数
	/**
	 * ID of the group the user is already in, from the "joinID" extra; ExitAndJoinThread only uses
	 * it when leaving a group (mode 1), not a companion.
	 */
	private int JoinedID = 0;

	/**
	 * Set in onCreate and cleared in finish; the handler cases that open dialogs check it so no
	 * dialog is built once the activity has finished.
	 */
	private GroupNotice mGroupNotice = null;


	public native int  GetNoticeCount();
	public native int  GetGroupMembers();

	public native int  InitFiledIdAndMethod();
	public static native void  closeGroupChat();

	public native int LeaveGroup();
	public native void getGroupInfo( GroupInfo info );
	
	View.OnClickListener mGroupClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			// Branches on the button label, so a tap while it reads "该群已满" matches neither branch
			// and does nothing.
			String btnText = btn.getText().toString();
			
			if( btnText.equals("加入") ) {
				// Reset so that the first -5 reply to this tap only shows the code dialog, without
				// the error toast.
				JoinFailed = 0;
				
				showProgressDlg("正在加入,请稍候...");
				// The first attempt sends an empty code; a -5 reply makes the handler ask the user
				// for one.
				new Thread(new JoinGroupThread(info.GroupID, "" )).start();
			}
			else if( btnText.equals("退出群") ) {
				showProgressDlg("正在退出群,请稍候...");
				new Thread(new DropGroupThread(info.GroupID)).start();
			}
		}
	};
	
	/**
	 * Created during activity construction, so it is bound to the main thread's looper and
	 * handleMessage can touch views.
	 */
	private Handler groupHandler = new Handler() {
		
		public void handleMessage( Message msg) {
			// Cancelled before the switch, so the dialog also closes for codes that match no case.
			cancleProgressDlg();
			
			switch( msg.what ) {
			case -3: //本用户已加入其他队伍
				if( null == mGroupNotice ) break;
				
				new AlertDialog.Builder(GroupNotice.this)
				   .setTitle("加入群组:")
				   .setMessage("暂时只能加入一个队伍,加入该群将退出你已加入的群组或K友结伴,确定继续?")
				   .setPositiveButton("继续", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick( DialogInterface dialog, int which ) {
						   
						   // 退出原有的K友结伴,再加入当前的群组
						   showProgressDlg("正在加入,请稍候...");
						   // Mode 2 makes the thread call dropGT instead of dropping JoinedID,
						   // then join this group.
						   new Thread(new ExitAndJoinThread(JoinedID, info.GroupID, 2)).start();
					   }
				   })
				   .setNegativeButton("取消", null)
				   .show();
				break;
				
			case -4: //该群已达人数上限
				Toast.makeText(GroupNotice.this, "该群已满", Toast.LENGTH_LONG).show();
				break;
				
			case -5: //验证码错误
				if( null == mGroupNotice ) break;
				
				// Counts -5 replies since the last Join tap. For example, the tap sets 0, the
				// server asks for a code (1, no toast), and a wrong code then gives 2 and a toast.
				if( ++JoinFailed > 1 )
					Toast.makeText(GroupNotice.this, "群组验证码错误,请重新输入", Toast.LENGTH_LONG).show();
				
				final EditText edit =new EditText(GroupNotice.this);
				// The code field accepts at most 6 characters.
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6)});
				
				new AlertDialog.Builder(GroupNotice.this)
				   .setTitle("请输入验证码:")
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setView(edit)
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick( DialogInterface dialog, int which ) {
						   
						   showProgressDlg("正在加入,请稍候...");
						   new Thread(new JoinGroupThread(info.GroupID, edit.getText().toString() )).start();
					   }
				   })
				   .setNegativeButton("取消", null)
				   .show();
				break;
				
			case -6: //本用户已加入了一个群组
				if( null == mGroupNotice ) break;
				
				new AlertDialog.Builder(GroupNotice.this)
				   .setTitle("加入群组:")
				   .setMessage("暂时只能加入一个队伍,加入该群将退出你已加入的群组或K友结伴,确定继续?")
				   .setPositiveButton("继续", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick( DialogInterface dialog, int which ) {
						   
						   // 退出原有的群组,再加入当前的群组
						   showProgressDlg("正在加入,请稍候...");
						   // Mode 1 drops the group JoinedID, then joins this one.
						   new Thread(new ExitAndJoinThread(JoinedID, info.GroupID, 1)).start();
					   }
				   })
				   .setNegativeButton("取消", null)
				   .show();
				break;
				
			case -7: // 退群失败
				Toast.makeText(GroupNotice.this, "用户退出群组失败", Toast.LENGTH_LONG).show();

				break;
			case -2: // 群组已终止
				Toast.makeText(GroupNotice.this, "群组已终止", Toast.LENGTH_LONG).show();
				break;
				
			case -1: //加入失败
				Toast.makeText(GroupNotice.this, "加入失败", Toast.LENGTH_LONG).show();
				break;
				
			case -254:  //用户验证失败
				Toast.makeText(GroupNotice.this, "用户验证失败", Toast.LENGTH_LONG).show();
				break;
				
			// Comes from setDropOutErrCode, which turns a successful drop result of 1 into 0.
			case 0: //退出群
				isJoinedGroup = false;
				Toast.makeText(GroupNotice.this, "退出群成功", Toast.LENGTH_LONG).show();

				btnAction.setText("加入");

				--info.Count;

				// The label is only updated while the count is not negative; a count of 0 becomes
				// -1 and the label keeps showing "0人".
				if( info.Count > -1 )
					txvCount.setText(info.Count + "人");

				closeGroupChat();
				
				break;
				
			// JoinGroupThread and ExitAndJoinThread pass the join result through unchanged, so 1
			// here means a successful join.
			case 1: //加入成功
				isJoinedGroup = true;
				Toast.makeText(GroupNotice.this, "加入成功", Toast.LENGTH_LONG).show();

				++info.Count;
				
				txvCount.setText(info.Count + "人");			
				
				
				btnAction.setText("退出群");
				
				GroupMain.startGroupChatMode();
				
				break;

			default:
				break;				
			}

			super.handleMessage(msg);
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_group_notice);
		
		mGroupNotice = this;
		
		Intent intent = getIntent();
		if( intent != null ) {
			info.GroupID = intent.getIntExtra( "groupId", 0 );
			// Count and max are read as short extras and fall back to 0 when absent.
			info.Count = intent.getShortExtra( "count", (short)0 );
			info.EndTime = intent.getIntExtra( "endTime", 0 );
			info.Name = intent.getStringExtra( "name" );
			info.Desc = intent.getStringExtra( "desc" );
			// TeamIn is 1 only when the "isMember" extra equals the literal "isMember".
			info.TeamIn = (char)((intent.getStringExtra( "isMember" ).equals("isMember")) ? 1 : 0);
			info.Max = intent.getShortExtra( "max", (short)0 );
			JoinedID = intent.getIntExtra("joinID", 0);
			
			init();
		}
	}
	
	private void init() {
		txvName = (TextView)findViewById(R.id.txv_group_name);
		txvName.setText(info.Name + "");

		txvCount = (TextView)findViewById(R.id.txv_group_mem);
		txvCount.setText( info.Count + "人" );
		
		txvEndTime = (TextView)findViewById(R.id.txv_group_end_date);
		long lTime = info.EndTime;
		// 秒乘1000得到毫秒时间戳
		Date timeDate = new Date(lTime * 1000+8*3600);
		// The deprecated Date getters work in the default time zone; the year counts from 1900 and
		// the month from 0, so a getMonth of 0 prints as 1.
		String t = String.format("%d年%d月%d日",
				timeDate.getYear() + 1900, timeDate.getMonth() + 1,
				timeDate.getDate());
		txvEndTime.setText(t + "");
		
		txvNotice = (TextView)findViewById(R.id.txv_group_notice);
		txvNotice.setText( info.Desc + "" );
		
		btnAllGroup = (Button)findViewById(R.id.all_group);
		// Users who are not members cannot see the all-groups button.
		if(info.TeamIn == 0){
			btnAllGroup.setVisibility(View.INVISIBLE);
		}
		
		btnAllGroup.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before finishing so code outside this activity can read which exit was
				// taken.
				ALLGROUP = 1;
				finish();
			}

		});
		
		ret = (Button)findViewById(R.id.ret);
		ret.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});;
		
		btnAction = (Button)findViewById(R.id.btn_notice);	
		if(info.TeamIn == 1){
			btnAction.setText("退出群");
		}else{
			// The full label appears only when both count and max are 0; every other case offers
			// to join.
			if( (0 == info.Count) && (0 == info.Max) && (info.Max == info.Count)  )
				btnAction.setText("该群已满");
			else
				btnAction.setText("加入");
		}
		
		btnAction.setOnClickListener(mGroupClickListener);
	}
	
	// 退群操作
	class DropGroupThread implements Runnable {
		private int GroupID;
		
		DropGroupThread( int GroupID ) {
			this.GroupID = GroupID;
		}
		
		public void run() {
			int ret = NewGroup.dropGroup( GroupID );
			// A drop result of 1 becomes 0, which the handler treats as a successful exit, and any
			// other result becomes -7.
			ret = setDropOutErrCode(ret);
			groupHandler.sendEmptyMessage(ret);
		}
	}
	
	
	// 加群操作
	class JoinGroupThread implements Runnable {
		private int GroupID;
		String  pwd;
		
		JoinGroupThread( int GroupID, String pwd ) {
			this.GroupID = GroupID;
			this.pwd = pwd;
		}
		
		public void run() {
			int ret = NewGroup.joinGroup( GroupID, pwd );
			// The group data is reloaded after every join attempt, whatever the result.
			NewGroup.load();
			groupHandler.sendEmptyMessage(ret);
		}
	}
	
	// 先退出原有的群组(1)或K友结伴(2),再加群
	class ExitAndJoinThread implements Runnable {
		private int exitID;
		private int joinID;
		private long groupOrGT;
		
		ExitAndJoinThread( int exitID, int joinID, long groupOrGT ) {
			this.exitID  = exitID;
			this.joinID  = joinID;
			this.groupOrGT = groupOrGT;
		}
		
		@Override
		public void run() {
			// A value of 1 leaves the group exitID, and any other value leaves the companion. The
			// join is attempted only when that drop returned 1; otherwise -7 is posted and the
			// user stays out of this group.
			if( 1 == groupOrGT ) {
				int ret = NewGroup.dropGroup( exitID );
				if( 1 == ret ) ret = NewGroup.joinGroup( joinID, "" );
				else           ret = setDropOutErrCode( ret );
				groupHandler.sendEmptyMessage(ret);
			}
			else {
				int ret = NewGroup.dropGT();
				if( 1 == ret ) ret = NewGroup.joinGroup(joinID, "" );
				else           ret = setDropOutErrCode( ret );
				groupHandler.sendEmptyMessage(ret);
				
			}
						
		}		
	}
	
	private int setDropOutErrCode( int ret ) {
		int iRet;
		
		if( 1 == ret )
			iRet = 0;
		else
			iRet = -7;
		
		return iRet;
	}
	
	public void showProgressDlg( String text ) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("等待");
		mProgressDialog.setMessage(text);
		// The user can dismiss the spinner, but the worker thread still finishes and posts its
		// result.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		mProgressDialog.show();
	}
	
	public void cancleProgressDlg() {
		mProgressDialog.cancel();
	}
	
	@Override
	protected void onResume()
	{
		MainActivity.mMainActivity.setMediaPlayState(1);
		
		super.onResume();
	}
	
	public void finish() {
		super.finish();
		
		// Cleared after the base finish so handler messages that arrive later open no dialogs.
		mGroupNotice = null;
	}
	
	@Override
	protected void onStop() {
		// The background action runs only when stopping this screen leaves the app out of the
		// foreground.
		if(!CommonHelper.isAppOnForeground(this)) {
			MainActivity.mMainActivity.appOnBackgroundAction();
		}
		
		super.onStop();
	}
}
