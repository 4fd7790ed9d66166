/*
 * Hosts three group tabs (notice, members, chat) and switches between them from a radio group. On
 * create it checks membership of the group given by the groupId extra and starts group chat mode
 * on a result of 1, while finish always ends that mode. The member and chat tabs are refused while
 * the check returns 0. The last created instance sits in a static field so other screens can set
 * its result, and the volume keys drive the music stream.
 */
package com.cynolor.group;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.kgroup.GroupChat;
import com.cynolor.utils.CommonHelper;

public class GroupMain extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup radioderGroup;
	private String isMember;
	private int groupId;
	private int count;
	private int endTime;
	
	private TabHost mHost;
	private ProgressDialog mProgressDialog; 
	private AudioManager mAudioManager = null;
	
	private Button btnReturn;
	/**
	 * Set at the end of onCreate and read by setResultCode; stays null until the first instance
	 * has been created.
	 */
	static GroupMain mGroup = null;
	
	/**
	 * The code treats a return of 1 as membership (chat mode starts) and 0 as non-membership (tabs
	 * refused).
	 */
	public native static int isInGroup(int groupid);
	public native static void startGroupChatMode();
	public native static void endGroupChatMode();
	@Override
	protected void onStop(){
		// When the app as a whole has left the foreground, the main activity is told before this
		// activity stops.
		if(CommonHelper.isAppOnForeground(this)== false){
			MainActivity.mMainActivity.appOnBackgroundAction();
		}
		super.onStop();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		MainActivity.mMainActivity.getScreenHeight();
		setContentView(R.layout.groupmain);
		MainActivity.mMainActivity.setMediaPlayState(1);
		
	    Intent intent = getIntent();  	
	    isMember =  intent.getStringExtra("isMember");
	    groupId =  intent.getIntExtra("groupId", 0);
	    
	    if(1==isInGroup(groupId)){
	    	startGroupChatMode();
	    }
		
		mHost = this.getTabHost();
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		// The launch intent itself is retargeted, so the notice and member tabs get the same
		// extras, including groupId.
		intent.setClass(this, GroupNotice.class);
		// "ONE"为标签
		mHost.addTab(mHost.newTabSpec("ONE").setIndicator("公告", getResources().getDrawable(R.drawable.btn_1516_1b)).setContent(intent));
			
		intent.setClass(this, GroupMember.class);
		mHost.addTab(mHost.newTabSpec("TWO").setIndicator("群成员", getResources().getDrawable(R.drawable.btn_1516_1b)).setContent(intent));
			
		// The chat tab gets a fresh intent that carries only the invisible extra, not the group
		// extras.
		mHost.addTab(mHost.newTabSpec("THREE").setIndicator("群聊天", getResources().getDrawable(R.drawable.btn_1516_1b)).setContent(
						new Intent(this, GroupChat.class).putExtra("invisible", "invisible")));
					

		radioderGroup = (RadioGroup)findViewById(R.id.main_radio);
		radioderGroup.setOnCheckedChangeListener(this);
		
		mGroup = this;
		
	}
	
	/**
	 * Lets GroupMember set this screen's result (it passes 1 after starting location); does
	 * nothing until an instance exists.
	 */
	public static void setResultCode(int resultCode){
		if(mGroup != null){
			mGroup.setResult(resultCode);
		}
	}
		
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId)
		{
			case R.id.radio_button0:
				mHost.setCurrentTabByTag("ONE");
				break;
			case R.id.radio_button1:
				if (isInGroup(groupId) == 0) {//如果不在自己所在群
					Toast.makeText(this, "只有该群成员才有此权限 ", Toast.LENGTH_SHORT).show();
					// Checking the first button fires this listener again and shows the notice
					// tab, so the selection and the tab stay in step.
					radioderGroup.check(R.id.radio_button0);
					return;
		        }
				mHost.setCurrentTabByTag("TWO");
				break;
			case R.id.radio_button2:
				if (isInGroup(groupId) == 0) {//如果不在自己所在群
					Toast.makeText(this, "只有该群成员才有此权限 ", Toast.LENGTH_SHORT).show();
					radioderGroup.check(R.id.radio_button0);
					return;
		        }
				mHost.setCurrentTabByTag("THREE");
				break;
		}
	}
	@Override
	protected void onPause(){
		// Media play state is 0 while paused and 1 again in onResume, matching the value set in
		// onCreate.
		MainActivity.mMainActivity.setMediaPlayState(0);
		super.onPause();
	}
	@Override
	protected void onResume(){
		MainActivity.mMainActivity.setMediaPlayState(1);
		super.onResume();
	}
	// 音量键直接调节音乐流音量
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// KEYCODE_HOME and KEYCODE_MUTE always take the default path.
		if(KeyEvent.KEYCODE_HOME == event.getKeyCode() || KeyEvent.KEYCODE_MUTE == event.getKeyCode())	
			return super.dispatchKeyEvent(event);
		

		// KEYCODE_VOLUME_UP on ACTION_DOWN raises STREAM_MUSIC by one step with the volume UI
		// shown. At maximum the press is consumed without sound. ACTION_UP, or a null manager,
		// goes to the default handling.
		if(KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode()){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(this.mAudioManager != null){
					int nMaxVolum = this.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int nCurrent = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(nMaxVolum == nCurrent)
						return true;
					else{
						this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
						// A volume of -1 makes playSoundEffect use the default effect volume.
						this.mAudioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, -1.0F);
						
						return true;
					}
				
				}
			}
			
			return super.dispatchKeyEvent(event);
		}
		
		else if(KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode()){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(this.mAudioManager != null){
					// At volume 0 the press is consumed without sound.
					int nCurrent = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(nCurrent == 0){
						return true;
					}else{
						this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						this.mAudioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN, -1.0F);
						
						return true;
					}
				}
			}
			// ACTION_UP, or a press with no audio manager, goes to the default handling.
			return super.dispatchKeyEvent(event);
		}
		
		
		// Every other key keeps its default dispatch.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void finish() {
		// Runs on every finish, whether or not onCreate started chat mode.
		endGroupChatMode();
		super.finish();
		System.out.println("GroupMain finish");
	}
	
	
}
