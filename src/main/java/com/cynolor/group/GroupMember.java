/*
 * Lists the members of one group and lets the user locate an online member. onCreate copies the
 * group extras into a GroupInfo and starts GetMemberTask, which shows a spinner, fetches members
 * natively off the UI thread, then reads each member into a GroupUser and builds a matching list
 * row. groupUsers and the rows are filled in the same order, so a row's index picks its GroupUser
 * in the click listener. Tapping an online member other than the logged-in user stores the index
 * in MainActivity, brings ParentActivity forward, sets GroupMain's result to 1 and closes this
 * screen.
 */
package com.cynolor.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.cynolor.chat.ChatActivity;
import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupMember extends Activity {
	private ExpandableListView listView;
	private CldListViewAdapter listAdapter;
	private CldListViewDataSet listItems;
	private Button btnRet;
	private Button btnAllGroup;

	private ProgressDialog mProgressDialog; 
	private List<GroupUser> groupUsers;
	public native static int getLoginID();

public native static int getMemberCount();
	
	/**
	 * Called with indexes 0 to getMemberCount()-1 after a fetch that returned 0, filling the
	 * passed GroupUser.
	 */
	public native static void getMemberInfo(int index,GroupUser user);
	
	public native static int getSysAndGeneralGroupMembers(int groupid);

	private int memberCount;
	private CldListViewItem.CldListViewItemElement itemChild = null;
	private GroupInfo info = new GroupInfo();
	/**
	 * Static flag set to 1 by the all-group button just before this screen finishes; nothing in
	 * this class sets it back.
	 */
	static public int ALLGROUP = 0;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.groupmember);
		Intent i = getIntent();
		if (i != null) {
			info.GroupID = i.getIntExtra("groupId", 0);
			System.out.println("info.GroupID "+info.GroupID);
			info.Count = i.getShortExtra("count", (short)0);
			info.EndTime = i.getIntExtra("endTime", 0);
			info.Name = i.getStringExtra("name");
			// The boolean extra is stored as char 1 or 0.
			info.TeamIn = (char) (i.getBooleanExtra("isJoinGroup", false)?1:0);
			
			init();
			new GetMemberTask().execute();
		}
	}
	/**
	 * Fills a three-element row template from MemberInfo: element 0 is the status icon, 1 the name
	 * and 2 the join date, each with its view id, action and type and no per-element listener.
	 */
	private CldListViewItem CreateMemberItem(MemberInfo mi)
	{
		CldListViewItem templateItem = new CldListViewItem(mi.layoutId, mi.elementCount);
		itemChild = templateItem.getElement(mi.imv);
		itemChild.setId(mi.imvId);
		itemChild.setAction(mi.imvAction);
		itemChild.setType(mi.imvType);
		itemChild.setDrawable(mi.imvDrawable);
		itemChild.setListener(null);
		itemChild = templateItem.getElement(mi.name);
		itemChild.setId(mi.nameId);
		itemChild.setAction(mi.nameAction);
		itemChild.setText(mi.nameContent);
		itemChild.setType(mi.nameType);
		itemChild.setListener(null);
		itemChild = templateItem.getElement(mi.date);
		itemChild.setId(mi.dateId);
		itemChild.setAction(mi.dateAction);
		itemChild.setType(mi.dateType);
		itemChild.setText(mi.dateContent);
		itemChild.setListener(null);
		
		return templateItem;
	}
	class MemberInfo
	{
		int uuid;
		int layoutId = R.layout.groupmember_item;
		int elementCount = 3;

		int imv = 0;
		int imvId = R.id.sex_iv;
		int imvAction = 1;
		int imvType = 1;	
		int imvDrawable;

		int name = 1;
		int nameId = R.id.group_member_name;
		int nameAction = 1;
		int nameType = 2;
		String nameContent;

		int date = 2;
		int dateId = R.id.add_date;
		int dateAction = 1;
		int dateType = 2;	
		String dateContent;
		
		public MemberInfo(int uuid, GroupUser gu)
		{
			this.uuid = uuid;
			// States 1, 3 and 4 get the _1 icons and state 2 the _5 icons, picked by sex 0, 1 or
			// 2; any other state or sex leaves imvDrawable at 0.
			if(gu.isOnline == 1 || gu.isOnline == 3 || gu.isOnline == 4){
				if(gu.sex == 0)
					imvDrawable = R.drawable.btn_1494_1;
				else if(gu.sex == 1)
					imvDrawable = R.drawable.btn_1490_1;
				else if(gu.sex == 2)
					imvDrawable = R.drawable.btn_1489_1;
			}else if(gu.isOnline == 2){
				if(gu.sex == 0)
					imvDrawable = R.drawable.btn_1494_5;
				else if(gu.sex == 1)
					imvDrawable = R.drawable.btn_1490_5;
				else if(gu.sex == 2)
					imvDrawable = R.drawable.btn_1489_5;
			}
			
			nameContent = gu.name;
			ChatActivity mChatActivity = new ChatActivity();
			long currentdate = mChatActivity.nativeGetCurrentSvrTime();
			// Both times are in seconds, so 86400 is one day and 30*86400 a 30-day month.
			long diff = currentdate-gu.registerTime;
			String time=null;
			// 不足30天按天显示, 否则按月显示
			if(diff/(30*86400)<1){
			 diff /= 86400;
			 if(diff<1)
				time = "今日";
			 else
				time = diff+"天"+"前";
			}
			else{
				diff /= (30*86400);
				time = diff+"个月"+"前";
			}
			System.out.println(time);
			 dateContent = time+"加入";
		}
	}
	CldListViewItem.OnCldListItemClickListener mMemberClickListener
	= new CldListViewItem.OnCldListItemClickListener() {
	 CldListViewItem.CldListViewItemArg child ;
		@Override
		public void OnClick(final int argType,
			final CldListViewItem.CldListViewItemArg args, final Object launcher) {
			super.OnClick(argType, args, launcher);
			this.commitTrans();
			// getChild resolves the tapped row; only argType 1 with a resolved row acts.
			child = this.getChild(args);
			Log.e("onclick","argType="+argType);
			switch (argType) {

			case 1:
				if(child != null)
				{
					GroupUser tUser = groupUsers.get(child.getIndex());
					if(getLoginID() == tUser.id){//点到自己时不弹出定位 
					}else{
						// Only states 1 and 4 can be located; state 3 shows the online icon but
						// still gets the offline toast.
						if(1 == tUser.isOnline || 4 == tUser.isOnline){
							// The tapped row index and POI type 2 are left in MainActivity's
							// static fields before ParentActivity is brought to the front.
							MainActivity.mSearchIndex = child.getIndex();
							MainActivity.mPoiType = 2;					
							Intent it = new Intent(GroupMember.this, ParentActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							GroupMember.this.startActivity(it);		
							// Sets result 1 on the GroupMain instance through its static
							// reference, then this screen finishes.
							GroupMain.setResultCode(1);
							GroupMember.this.finish();
						}
						else
						{
							Toast.makeText(GroupMember.this, "群友离线,无法定位", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;			
			default:
				break;
			}
		}
	};
	private void init() {
		groupUsers = new ArrayList<GroupUser>();
		btnRet = (Button) findViewById(R.id.ret);
		btnRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnAllGroup = (Button)findViewById(R.id.all_group);
		btnAllGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ALLGROUP = 1;
				finish();
			}
		});
		listView = (ExpandableListView)findViewById(R.id.lsv_group_member);
		listItems = new CldListViewDataSet();
	}

	class GetMemberTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(GroupMember.this);
			mProgressDialog.setTitle("等待");
			mProgressDialog.setMessage("正在加载群成员");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
			
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Runs off the UI thread; onPostExecute treats 0 as success.
			return getSysAndGeneralGroupMembers(info.GroupID);
		}
		@Override
		protected void onPostExecute(Integer result) {
			// On a nonzero result no rows are built and the cancelable spinner stays up until the
			// user dismisses it.
			if (result==0){
				mProgressDialog.cancel();
				memberCount = getMemberCount();
				// getMemberCount is read only after the fetch, and each GroupUser is appended in
				// the same loop as its row, which keeps the indexes aligned.
				for (int i=0; i<memberCount; ++i) {
					GroupUser gu = new GroupUser();
					getMemberInfo(i,gu);
					groupUsers.add(gu);
					listItems.add(CreateMemberItem(new MemberInfo(i, gu)));
				}
				listAdapter = new CldListViewAdapter(listView,listItems);
				listAdapter.setItemClickListener(mMemberClickListener);
				listView.setAdapter(listAdapter);
			}
			super.onPostExecute(result);
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onResume(){
		MainActivity.mMainActivity.setMediaPlayState(1);
		super.onResume();
	}
	 @Override
		protected void onStop(){
			if(CommonHelper.isAppOnForeground(this)== false){
				MainActivity.mMainActivity.appOnBackgroundAction();
			}
			// Clears the index that a member click stores in MainActivity.
			MainActivity.mSearchIndex = -1;
			super.onStop();
		}
	class GroupUser {
		   int id;//用户ID
		   int sex;//性别
		   String name;//昵称
		   int isOnline;//在线状态
		   /**
		    * Seconds, subtracted from the server time to build the join text.
		    */
		   int registerTime;//注册时间
		}
}
