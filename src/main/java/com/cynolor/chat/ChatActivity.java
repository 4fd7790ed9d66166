/*
 * Drives a tabbed chat screen over a native chat engine: it reads sessions and messages from
 * native methods into the `session` and `messages` lists, which `SessionAdapter` and
 * `ChattingAdapter` display. Up to four tab buttons show the sessions. With more than four, the
 * fourth becomes a "more users" tab and the host tab switches between the chat list (tab 0) and
 * the user list (tab 1). Native callbacks such as `receivedAMesasage`, `textMsgUpdataFinish`,
 * `voiceMsgUpdataFinish` and `RefreshKFriedInfo` update those lists and post UI refreshes through
 * `mhandler`. Push-to-talk recording runs through a small state machine (`chatbool`,
 * `record_flag`, `timer`) whose timer callbacks hop back to the main thread before touching views.
 * `onCreate` must build the adapters, tab buttons and session list before the first `setTabFocus`,
 * because that call reads all of them.
 */
package com.cynolor.chat;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cld.navi.mainframe.HWActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tab activity that keeps one live instance in the static `mChatActivity` and shares the static
 * `loginUsrID` and `mbChatStatus` across instances.
 */
public class ChatActivity extends TabActivity {
	
	protected static final String TAG = "MainActivity";
	
    public static final String MSG_TAB1 = "msgtab0";
    
    public static final String MSG_TAB2 = "msgtab1";
    
    public static final String MSG_TAB3 = "msgtab2";
    
    public static final String MSG_TAB4 = "msgtab3";
    
    public static final String USR_TAB1 = "usrtab1";
    
    public static final short CST_SIMPlE = 0;
    
    public static final short CST_GROUP = 1;
    
    /**
     * Values of a message's raw `ucContentType`; `setMsgType` compares them with it to choose text
     * or voice display.
     */
    public static final short TextMSG = 0;
    
    public static final short VoiceMSG = 1;
    
    /**
     * The three results of `nativeGetUsrPositionable` that the location handlers branch on; any
     * other value only dismisses the dialog or does nothing.
     */
    private static final int POSITION_FAIL_OUTLINE = 0;
    
	private final static int POSITION_FAIL_NOTFINED = 1;
	
	private final static int POSITION_SUCESS = 2;
	
	public Context ctx;
    
    //会话
    private CldSession currSession = null;
    
    // 消息list
    private List<CldMsgItem> messages = new ArrayList<CldMsgItem>();
    
	private ListView chatHistoryLv;
	
	private ListView userListView;
	
	private EditText textEditor;
	
	private Button sendBtn;
	
	private ImageView delItemv;
	
	private ImageView gobackNaviv;
	
	private ImageView locationiv;
	
	/**
	 * Set in `onCreate` to the newest instance, so code holding only the class can reach the
	 * running activity.
	 */
	public static ChatActivity mChatActivity;
	
	private ChattingAdapter messageAdapter;
	
	//会话list
	private List<CldSession> session = new ArrayList<CldSession>();
	
	private SessionAdapter sessionAdapter;
	//好友列表
	private List<CldKUserInfor> kFriens = new ArrayList<CldKUserInfor>();
	
	private ImageView delUseriv = null;
	
	private ImageView gobackNavUseriv = null;
	
	private ImageView option = null;
	
	/**
	 * Read once in `onCreate`; `setMsgType` compares each message's sender with it to pick the
	 * incoming or outgoing layout.
	 */
	private static long loginUsrID;
	
	/**
	 * Static, so the chosen text/voice mode outlives this activity and is seen by the next
	 * instance.
	 */
	private static boolean mbChatStatus = false;
	
	private Button changeTextChat;
	
	private Button changeVoiceChat;
	
	private Button recording;
	
	private AudioManager mAudioManager = null;
	
    /**
     * Countdown timer for the current recording; `resetTimer` cancels it and sets it to null, so
     * at most one is live.
     */
    Timer timer = null;
	
	/**
	 * Tab index that last received focus, or -1 before the first `setTabFocus`; the delete button
	 * and the voice-refresh path use it as the active session index.
	 */
	private int lasttabIndex = -1;
		
	/**
	 * Number of visible session tab buttons; with more sessions, index 3 (`maxTabNum - 1`) stands
	 * for all the remaining sessions.
	 */
	private short maxTabNum = 4;
	
	/**
	 * Upper bound of the tab loop in `refreshTabState`; index 4 falls through `changeTabVisable`
	 * and `changeTabName`, which handle only 0 to 3.
	 */
	private short maxToalTabNum = 5;
	
	final String moreUser = "更多用户";
	
	TabHost tabHost = null;
	
	TabHost.TabSpec tabSpec = null;
	
	/**
	 * Main-thread handler; timer threads and native callbacks post through it so views and adapter
	 * lists are only changed on the UI thread.
	 */
	private Handler mhandler = null;
	
	public native long nativeChangeMsgStatus(int msgIndex, char status);
	
	public native void nativeDelSessionByIndex(CldSession cldSession, int index);
	
	public native void nativeSetCurrentSession(CldSession session, int index);
	
	public native static int nativeGetCurrentSession(CldSession sessionOut);
	
	public native static int nativeIsInGroupChat();
	
	public native int nativeGetMsgList(CldMsgItem[] lplstMsg, int iSize, int iPosition);
	
	public native long nativeGetCurrentSvrTime();
	
	public native long nativeGetLoginUsrID();
	
	public native int nativeSendAMsg(String content, long duration, int voiceType);
	
	public native int nativeInitFiledIdAndMethod();
	
	public native int nativeGetSessionList(CldSession[] sessionset, int iSize);
	
	public native int nativeGetKUserList(CldKUserInfor[] userset, int iSize);
	
	public native int nativeGetSessionConunt();
	
	public native int nativeGetSessionByIndex(int index, CldSession sessionOut);
	
	public native static long nativeInitRecord();
	
	public native static long nativeStartRecord();
	
	public native static long nativeStopRecord();
	
	public native static long nativeUnInitRecord();
	
	public native static long nativeSendAVoiceMsg();
	
	public native static boolean nativeGetRecordCaiDanFlag();
	
	public native int nativeGetUsrPositionable(CldSession loacationSession, int index);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);//需要放到setContent前面去
        // `requestWindowFeature` above must run before `setContentView`, or Android throws when
        // the feature is requested after content exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintabs);
        setViewListener();
        ctx = this;
        this.mChatActivity = this;
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        
        // The adapters must exist before `createTabs`, because `setAdapterForChat` and
        // `setAdapterForUserSel` attach them to the list views.
        messageAdapter = new ChattingAdapter(this, messages);
        sessionAdapter = new SessionAdapter(this, session);
        // Called before the other native calls in this method, then the login ID is cached for
        // `setMsgType`.
        nativeInitFiledIdAndMethod();
        loginUsrID = nativeGetLoginUsrID();
        mhandler = new Handler();
        // Order matters: `setTabClickListener` fills `tabview0`..`tabview3` and `loadSession`
        // fills `session`, and `setTabFocus` dereferences both.
        createTabs();
        setTabClickListener();
        int curSessIndex = loadSession();
        setTabFocus(curSessIndex, false, false);
        createAlertDialog();
        
        // Hides the soft keyboard when the history list is touched; returning false leaves the
        // event to the list so scrolling still works.
        chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
        
        // `root` is the anchor view for both recording popups, which are shown centred on it.
        root = (ViewGroup) findViewById(R.id.chat_root0);
        View view = LayoutInflater.from(this).inflate(
    			R.layout.voice_shortwindow, null);
    	recordshortPopWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
    			LayoutParams.WRAP_CONTENT);
    	
    	getLastChatMode();
    	
    	MainActivity.mMainActivity.setMediaPlayState(1);
    	
    	recording = (Button) this.findViewById(R.id.pls_talk);
		// Push-to-talk: pressing starts a recording and releasing stops it.
		recording.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					
					// Begin is posted rather than run inline so it executes after the touch
					// dispatch finishes; `chatbool` skips it if a recording is already running.
					mhandler.post(new Runnable() {

						@Override
						public void run() {
							
							if (!chatbool) {
				                //开始录音
								voiceRecordBeginPro();
				            }
							
						}
					});
					
					break;
				// Cancels the countdown first so a timer tick cannot post a second stop;
				// `voiceRecordStopPro` also ignores a stop once `record_flag` is 0.
				case MotionEvent.ACTION_UP:
					resetTimer();
					voiceNotifyStop();
					
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what lets this listener receive
				// the matching ACTION_UP.
				return true;
			}
		});
        
    }
    
    
    public void voiceRecordStopPro() {
    	
    	Log.d("CLD_TRACE", "ACTION_UP");
    	// Guard so only the first of a timer stop and a finger-up stop does any work; it clears
    	// the flag immediately.
    	if (record_flag == 1) {
			record_flag = 0;
			if (recordPopWin != null) {
				if (recordPopWin.isShowing()) {
					recordPopWin.dismiss();
					recordPopWin = null;
				}
			}
			// The button is reset and disabled only when the native stop returns 0, but recorder
			// uninit and the length check run either way.
			long iRet = nativeStopRecord();
			if (0 == iRet) {
				MainActivity.mMainActivity.RecordStop();
				recording.setBackgroundResource(R.drawable.btn_hold);
				recording.setClickable(false);
			}

			MainActivity.mMainActivity.RecordUnInit();
            //发送语音消息
			long dataLen= MainActivity.mMainActivity.RecordGetDatalen();
			// Recordings of more than 10240 bytes (10*1024) are sent; shorter ones show the "too
			// short" popup instead.
			if(dataLen > 10*1024)
			{
				CommonHelper.closeProgress();
				CommonHelper.showProgress(ctx, "消息正在发送");
				
				sendVoiceMessage("");
				chatbool = false;
				
			}
			else {
				//弹出录音太短提示窗口
				if(recordshortPopWin != null){
					recordshortPopWin.showAtLocation(root, Gravity.CENTER, 0, 0);
				}
				// A one-shot `Timer` closes the short-recording popup after 1000 ms; it fires on a
				// background thread, hence the handler post inside `voiceNotifyRecordShortPrompt`.
				Timer loctimer = new Timer();
				loctimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						//一秒后关闭录音太短提示窗口
						voiceNotifyRecordShortPrompt();
					}
					
				}, 1000);
				chatbool = false;
			}
		}
    }
    
    public void voiceRecordTimePro() {
    	// Shows the remaining seconds, then counts down; the timer task reads `leaveRecordTime` to
    	// decide when to stop.
    	if(recordPopWin != null) {
    		TextView pro = (TextView)recordPopWin.getContentView().findViewById(R.id.record_prom);
    		pro.setText("还剩余"+leaveRecordTime+"秒");
    		leaveRecordTime--;
    	}
    }
    
    public void voiceRecordTimeShortPro() {
    	if(recordshortPopWin != null) {
    		recordshortPopWin.dismiss();
    		recording
		.setBackgroundResource(R.drawable.btn_hold);
    	}
    }
    
    public void voiceRecordBeginPro() {
    	
    	// Both flags are set before anything can fail, so a second press is ignored and a later
    	// stop is honoured.
    	chatbool = true;
    	record_flag =1;
        Log.d("CLD_TRACE", "ACTION_DOWN");	
    	// Popup failures are only printed; recording still proceeds without the prompt window.
    	try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.voice_recorderwindow, null);
			recordPopWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			recordPopWin.showAtLocation(root, Gravity.CENTER, 0, 0);
			TextView pro = (TextView)recordPopWin.getContentView().findViewById(R.id.record_prom);
			pro.setText(R.string.record_prom);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		MainActivity.mMainActivity.RecordInit(8000,
				1,
				16, 0, 2560, 0);
		// Only a 0 result from the native start swaps the button image, starts the recorder and
		// arms the countdown.
		long ret = nativeStartRecord();
		Log.v("TEST", "ret:"+ret);
		if (ret == 0) {
			recording
					.setBackgroundResource(R.drawable.btn_holda);
			MainActivity.mMainActivity.RecordStart();
			 //开启15s计时器
			leaveRecordTime = 5;
			// Cancels any timer left from an earlier recording before a new one is created.
			resetTimer();
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if(leaveRecordTime <= 0){
						resetTimer();
						//通知录音结束,录音时间到自动停止录音
						voiceNotifyStop();
					}
					else
					{
						voiceNotifyTimePrompt();
					}
				}
			};
			timer.schedule(task, 15000, 1000);
	     }
    }
    
    public void voiceRecordLowMemPro(){
    	Log.d("CLD_TRACE", "voiceRecordLowMemPro");
    }
    
    public void voiceNotifyStop() {
    	Log.d("CLD_TRACE", "voiceNotifyStop");
		// Each `voiceNotify*` method may be called from a timer thread, so it posts the real work
		// to the main thread.
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				voiceRecordStopPro();
			}
		});
	}
    
    public void voiceNotifyTimePrompt() {
    	Log.d("CLD_TRACE", "voiceTimePrompt1");
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				voiceRecordTimePro();
			}
		});
	}
    
    public void voiceNotifyRecordShortPrompt() {
    	Log.d("CLD_TRACE", "voiceTimePrompt2");
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				voiceRecordTimeShortPro();
			}
		});
	}
    
    public void voiceNotifyLowMemory(){
		mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				voiceRecordLowMemPro();
			}
		});
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	protected void onResume() {

		MainActivity.mMainActivity.setMediaPlayState(1);

		super.onResume();
	}
	
    @Override
	protected void onStop() {
		super.onStop();
		// Runs the main activity's background action only when the whole app, not just this
		// screen, has left the foreground.
		if (!CommonHelper.isAppOnForeground(this)) {
			MainActivity.mMainActivity.appOnBackgroundAction();
		}
		// Closes any "sending" progress dialog still open so it does not outlive the visible
		// screen.
		CommonHelper.closeProgress();
	}



	@Override
    protected void onPause() {
        super.onPause();        
    }

	private void createTabs() {
		
		// Host tab 0 is the chat history (`chat_root0`) and tab 1 the user list (`user_root`);
		// `currentContentisUsrType` and `changTabContent` rely on this order.
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec(MSG_TAB1).setIndicator(MSG_TAB1)
                .setContent(R.id.chat_root0));
		tabHost.addTab(tabHost.newTabSpec(USR_TAB1).setIndicator(USR_TAB1)
				.setContent(R.id.user_root));
        setAdapterForChat();
        setAdapterForUserSel();
        tabHost.setCurrentTab(0);
	}
	
	
	private void setViewListener() {
		sendBtn = (Button) findViewById(R.id.send_button);
        delItemv = (ImageView) findViewById(R.id.del_item);
        gobackNaviv = (ImageView) findViewById(R.id.goback_navi);
        locationiv = (ImageView) findViewById(R.id.location);
        option = (ImageView) findViewById(R.id.imv_option);
        option.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, AutoPalySet.class);
				ChatActivity.this.startActivity(intent);
			}
		});
        
        // The message editor limits input to `maxlength` as measured by `HWActivity.getlentgh`.
        this.textEditor = (EditText) this.findViewById(R.id.text_editor);
        gobackNavUseriv = (ImageView) findViewById(R.id.usergoback_navi);
        delUseriv = (ImageView) findViewById(R.id.userdel_item);
        this.textEditor.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart = 0;
			private int selectionEnd = 0;
			// 70 * 2 = 140 length units.
			private int maxlength = 70 * 2;

			@Override
			public void afterTextChanged(Editable text) {
				if (textEditor != null) {
					int len = HWActivity.getlentgh(text.toString());
					// Over the limit, the text is cut at the index `HWActivity.CalcLength` returns
					// for 140 and the cursor is placed at the cut. `setText` fires this watcher
					// again on the shortened text.
					if (len > maxlength) {
						if (textEditor != null) {
							Editable ea = textEditor.getText();
							if (ea != null) {
								int i = HWActivity.CalcLength(
										text.toString(), maxlength);
								Editable text1 = (Editable) text.subSequence(0, i);

								textEditor.setText(text1);
								textEditor.setSelection(i);
							}
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
                
        // One shared `clickListener` serves all these views and tells them apart by view ID.
        this.gobackNavUseriv.setOnClickListener(clickListener);
        this.delUseriv.setOnClickListener(clickListener);

        this.sendBtn.setOnClickListener(clickListener);
        this.delItemv.setOnClickListener(clickListener);
        this.locationiv.setOnClickListener(clickListener);
        this.gobackNaviv.setOnClickListener(clickListener);

	}
	
	private void refreshTabState(){
		// Relabels the four tab buttons, sets their visibility and sets unread badges from the
		// `session` list.
		int seesionNum = this.session.size();
		if(seesionNum > this.maxTabNum) {
			//超过四条会话的情况需要特殊处理
			int unReadMsg = 0;
			int iloop = 0;
			// More than four sessions: tabs 0 to 2 each show one session. Tab 3 is renamed "more
			// users", and its badge shows the unread total of sessions 3 onward.
			for(iloop = 0; iloop < seesionNum; iloop++) {
				CldSession tempSession = this.session.get(iloop);
				// The sum grows on each pass, so the badge ends at the total. Example: six
				// sessions with 2, 0 and 5 unread at indices 3 to 5 leave badge 3 at 7.
				if(iloop >= this.maxTabNum -1) {
					unReadMsg += tempSession.getUnreadMsgNum();
					if(iloop == this.maxTabNum -1) {
						this.changeTabName(iloop, moreUser);
					}
					
					//--未读消息提示设置
					refreshTabMsgTips(this.maxTabNum -1, unReadMsg);
				}
				else{
					// A session with `ucType` 1 is labelled by `nativeIsInGroupChat` as group chat
					// or companion chat; other sessions use their own name.
					if(tempSession.ucType == 1) {
						if(this.nativeIsInGroupChat() == 1) {
							this.changeTabName(iloop, "群聊");
						}
						else{
							this.changeTabName(iloop, "结伴聊天");
						}
					}
					else{
						this.changeTabName(iloop, tempSession.getName());
					}
					this.changeTabVisable(iloop, View.VISIBLE);
					
					//--未读消息提示设置
					refreshTabMsgTips(iloop, (int) tempSession.getUnreadMsgNum());
				}
			}
		}
		else{
			// A single session keeps tab 1 INVISIBLE, so it still takes up layout space, while
			// tabs 2 and 3 are GONE.
			if(seesionNum == 1){
				CldSession tempSession = this.session.get(0);
				if (tempSession.ucType == 1) {
					if (this.nativeIsInGroupChat() == 1) {
						this.changeTabName(0, "群聊");
					}
					else{
						this.changeTabName(0, "结伴聊天");
					}
				}else{
					this.changeTabName(0, tempSession.getName());
				}
				changeTabVisable(0, View.VISIBLE);
				changeTabVisable(1, View.INVISIBLE);
				changeTabVisable(2, View.GONE);
				changeTabVisable(3, View.GONE);
				refreshTabMsgTips(0, (int)this.session.get(0).getUnreadMsgNum());
			}
			else{
				// Two to four sessions, or none: tabs up to the session count are shown and the
				// rest hidden; with zero sessions all four are GONE.
				int iloop = 0;
				for(iloop = 0; iloop < this.maxToalTabNum; iloop++) {
					if(iloop < seesionNum) {
						CldSession tempSession = this.session.get(iloop);
						if(tempSession.ucType == 1) {
							if(this.nativeIsInGroupChat() == 1) {
								this.changeTabName(iloop, "群聊");
							}
							else{
								this.changeTabName(iloop, "结伴聊天");
							}
						}
						else{
							this.changeTabName(iloop, tempSession.getName());
						}
						
						this.changeTabVisable(iloop, View.VISIBLE);
						
						//--未读消息提示设置
						refreshTabMsgTips(iloop, (int) tempSession.getUnreadMsgNum());
					}
					else{
						this.changeTabVisable(iloop, View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * 未读消息提示设置
	 * 
	 * @param index
	 *            0\1\2\more
	 * 
	 * @param unreadNum
	 * 
	 *            未读消息条数
	 */
	private void refreshTabMsgTips(int index, int unreadNum) {
		// Indexes 0 to 3 map to the four badge views and any other index is ignored. A count of 0
		// or less hides the badge.
		switch (index) {
		case 0:
			if (unreadNum > 0) {
				TextView tipTextView1 = null;
				findViewById(R.id.tab0_tips).setVisibility(View.VISIBLE);
				tipTextView1 = (TextView) findViewById(R.id.tab0_tipstext);
				tipTextView1.setText(unreadNum + "");
			} else {
				findViewById(R.id.tab0_tips).setVisibility(View.GONE);
			}
			break;
		case 1:
			if (unreadNum > 0) {
				TextView tipTextView2 = null;
				findViewById(R.id.tab1_tips).setVisibility(View.VISIBLE);
				tipTextView2 = (TextView) findViewById(R.id.tab1_tipstext);
				tipTextView2.setText(unreadNum + "");
			} else {
				findViewById(R.id.tab1_tips).setVisibility(View.GONE);
			}
			break;
		case 2:
			if (unreadNum > 0) {
				TextView tipTextView3 = null;
				findViewById(R.id.tab2_tips).setVisibility(View.VISIBLE);
				tipTextView3 = (TextView) findViewById(R.id.tab2_tipstext);
				tipTextView3.setText(unreadNum + "");
			} else {
				findViewById(R.id.tab2_tips).setVisibility(View.GONE);
			}
			break;
		case 3:
			if (unreadNum > 0) {
				TextView tipTextView4 = null;
				findViewById(R.id.tab3_tips).setVisibility(View.VISIBLE);
				tipTextView4 = (TextView) findViewById(R.id.tab3_tipstext);
				tipTextView4.setText(unreadNum + "");
			} else {
				findViewById(R.id.tab3_tips).setVisibility(View.GONE);
			}
			break;

		}
	}

	private void setAdapterForChat() {
		this.chatHistoryLv = (ListView) this
				.findViewById(R.id.chatting_history_lv);
        this.chatHistoryLv.setAdapter(messageAdapter);
        this.messageAdapter.notifyDataSetChanged();
	}
	
	private void setAdapterForUserSel() {
		this.userListView = (ListView) this.findViewById(R.id.userselect_lv);
        this.userListView.setAdapter(sessionAdapter);
        this.sessionAdapter.notifyDataSetChanged();
	}
	
    private void loadMessages(int index) {
    	// Rebuilds the visible history of session `index`: marks it current and read, then pulls
    	// all its messages from native code.
    	this.messages.clear();
    	this.currSession = this.session.get(index);
    	this.currSession.clearUnreadMsgNum();
    	// The native side must know the current session before `nativeGetMsgList` is called, since
    	// that call takes only a count and a start position.
    	this.nativeSetCurrentSession(this.currSession, index);
        int messageNum = (int)this.currSession.lTotalMsgNum;
        CldMsgItem[] cldmessage = new CldMsgItem[messageNum];
        System.out.println("messageNum "+messageNum);
        CldMsgItem[] tempmessage = new CldMsgItem[256];
        int startPos = 0;
        // Fetches in blocks of at most 256 into a reused buffer. Example: 600 messages become
        // reads of 256 at 0, 256 at 256 and 88 at 512.
        for(int num = messageNum; num > 0; num = num > 256 ? (num - 256):0){
        	int count ;
        	if(num > 256){
        		count = 256;
        	}
        	else{
        		count = num;
        	}
        	// Fresh items on every pass, so entries already copied into `cldmessage` are not
        	// overwritten by the next block.
        	for(int j = 0; j < count; j++){
            	tempmessage[j] = new CldMsgItem();
            }
        	
            nativeGetMsgList(tempmessage, count, startPos);
            
            for(int t = 0;t < count; t++){
            	cldmessage[startPos + t] = tempmessage[t];
            }
            
            startPos = startPos + count;
        }
        
        for(int i = 0; i<messageNum; i++) {
        	// A message flagged as first gets a type-4 time separator carrying its time inserted
        	// just before it.
        	if(1 == cldmessage[i].ucFisrtFlag){
        		CldMsgItem tempMsgItem = new CldMsgItem((char)4,"");
        		tempMsgItem.setmsgTime(cldmessage[i].ulTime);
        		messages.add(tempMsgItem);
        	}
        	setMsgType(cldmessage[i]);
        	//设置消息在列表中的索引
        	cldmessage[i].setIndexInCList(i);
        	messages.add(cldmessage[i]);
        }
        this.messageAdapter.notifyDataSetChanged();
        
        // Chat type 1 hides the location button and uses the full-width option image; other types
        // show the location button.
        if (1 == this.currSession.getChatingType()) {
			this.locationiv.setVisibility(View.INVISIBLE);
			this.option.setImageResource(R.drawable.bottum_opt_full);
		} else {
			this.locationiv.setVisibility(View.VISIBLE);
			this.option.setImageResource(R.drawable.img_opt);
		}
    }
    
    private int loadSession() {
    	// Returns the index of the native current session within the fetched list, or 0 when it is
    	// not found or there are no sessions.
    	int Ret = 0;
    	this.currSession = new CldSession();
    	this.session.clear();
    	this.session.removeAll(messages);
    	int sessionNum = this.nativeGetSessionConunt();
    	this.nativeGetCurrentSession(this.currSession);
    	// With zero sessions the list stays empty and 0 is returned.
    	if(sessionNum > 0 ) {
    		
    		//临时用来生成会话列表
    		CldSession[] cldsesion = new CldSession[sessionNum];
    		for(int i = 0; i<sessionNum; i++) {
    			cldsesion[i] = new CldSession();
    		}
    		// The array is pre-filled because the native call fills existing objects rather than
    		// creating them.
    		this.nativeGetSessionList(cldsesion, sessionNum);
    		int i = 0;
    		for(i = 0; i < sessionNum; i++) {
    			// When IDs repeat, the last matching index wins.
    			if(this.currSession.ulID == cldsesion[i].ulID) {
    				Ret = i;
    			}
    			// The new-message count is derived here as text plus voice counts, not read
    			// directly.
    			cldsesion[i].lNewMsgNum = cldsesion[i].lNewTextMsgNum + cldsesion[i].lNewVoiceMsgNum;	
    			this.session.add(cldsesion[i]);
    		}
    	}
    	
    	// Only the user list adapter is refreshed, and only while that list is on screen.
    	if(this.currentContentisUsrType() == true) {
    		this.sessionAdapter.notifyDataSetChanged();
    	}
    	
    	return Ret;
    }
    
    public boolean getLastChatMode() {    	
    	
        // Plain accessor of the static mode flag that `setLastChatMode` writes.
        return ChatActivity.mbChatStatus;
    }
    
    public void setLastChatMode(boolean bVoiChat) {
    	
        ChatActivity.mbChatStatus = bVoiChat;
    }
	
	public void deleteSession(int index) {
		// Remembers whether the call came from the chat view or the user list, because that
		// decides whether the content tab is switched back below.
		boolean bFromMsgView = true;
		if(this.currentContentisUsrType() == true) {
			bFromMsgView = false;
		}
		// The native delete gets the session before it is removed from the Java list, so both use
		// the same index.
		this.nativeDelSessionByIndex(this.session.get(index), index);
		this.session.remove(index);
		int sessionNum = this.session.size();
		// Deleting the last session leaves the screen with a cancelled result.
		if(sessionNum == 0) {
			this.backToNavi(0, 0);
		}
		else{
			//删除一条会话后刷新界面
			if(sessionNum <= this.maxTabNum && bFromMsgView == false) {
				// Back at four or fewer sessions from the user list, the "more" list is no longer
				// needed, so content switches to the chat tab.
				this.changTabContent();
			}
			else{
				this.sessionAdapter.notifyDataSetChanged();
			}
            //删除的是“更多用户”里的会话时不重新设置焦点
			if(index >= (this.maxTabNum-1) && sessionNum > this.maxTabNum) {
				// A session deleted from the "more" group while more than four remain leaves tab
				// focus unchanged.
				return;
			}
			// Focus stays on the same index, which now holds the next session, or moves to the
			// previous one when the last was deleted.
			if(index < sessionNum) {
				this.setTabFocus(index, false, false);
			}
			else{
				this.setTabFocus(index-1, false, false);
			}
		}
	}
	
	public void setMessageStatus(int msgIndex, char status) {
		// Forwards the list index stored by `setIndexInCList` and the new status to native code;
		// the returned value is dropped.
		this.nativeChangeMsgStatus(msgIndex, status);
	}
	
	void closeSendVoiceDialog() {
		// Posted so a caller off the main thread can close the progress dialog.
		mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				CommonHelper.closeProgress();
			}
		});
	}
	
	public long voiceMsgUpdataFinish(final String filePath, final long dataLen, final int status) {
		
		// Updates the newest entry in `messages`, taking it as the message just sent; does nothing
		// when the list is empty. Always returns 0.
		if(this.messages != null && this.messageAdapter != null && this.messages.size() > 0) {
			CldMsgItem tempMsgItem = this.messages.get(this.messages.size() - 1);
			tempMsgItem.setmsgStatus((char)status);
			tempMsgItem.setmsgContent(filePath);
			this.notifyVoiceChatUIRefresh();
		}
		return 0;
	}
	
	public long textMsgUpdataFinish(final int status) {
		// Same rule as `voiceMsgUpdataFinish`, but only the status changes and the lighter text
		// refresh is posted.
		if(this.messages != null && this.messageAdapter != null && this.messages.size() > 0) {
			CldMsgItem tempMsgItem = this.messages.get(this.messages.size() - 1);
			tempMsgItem.setmsgStatus((char)status);
			this.notifyTextChatUIRefresh();
		}
		return 0;
	}
	
	//--创建选择删除列表
	AlertDialog.Builder multiSelDlg;
	
	AlertDialog.Builder messageDlg;
	
	/**
	 * Index of the session the option dialog acts on; `setSessionBeDelIndex` must set it before
	 * `showmultiSelDlg`.
	 */
	private int msessionBeDel = 0;
	
	/**
	 * Value `backToNavi` expects in `needPositon` to return a session ID for map positioning.
	 */
	private final int mNeedPostion = 1;
	
	private final int mNotNeedPostion = 0;
	
	public void createAlertDialog() {
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// `which` is the item index (0 locate, 1 delete) or the negative button constant,
				// which falls into the default case.
				switch (which) {
				case 0:
					// Checks whether the other user can be located before returning to the map. On
					// success the activity finishes with session 0's ID.
					int iMinute = nativeGetUsrPositionable(null, 0);
					switch(iMinute){
					case POSITION_FAIL_OUTLINE:
						ChatActivity.this.showMessageDialog("提示", "用户不在线,无法定位");
						dialog.dismiss();
						break;
					case POSITION_FAIL_NOTFINED:
						ChatActivity.this.showMessageDialog("提示", "无用户定位信息,无法定位");
						dialog.dismiss();
						break;
					case POSITION_SUCESS:
						ChatActivity.this.backToNavi(ChatActivity.this.mNeedPostion, 0);
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						break;
					}	
					// Returns after dismissing in each sub-case so the common dismiss below is not
					// reached twice.
					return; 
				case 1:
					
					// Deletes the session chosen earlier through `setSessionBeDelIndex`, not the
					// current tab.
					ChatActivity.this.deleteSession(ChatActivity.this.msessionBeDel);
					
					break;
				default:
					break;
				}
				dialog.dismiss();

			}
		};
		//创建对话列表
		multiSelDlg = new AlertDialog.Builder(this).setTitle("列表框").setItems(
				new String[] { "查看地图上的位置", "删除会话" }, listener).setNegativeButton(
				"取消", listener);
		
		//创建传统对话框
		messageDlg = new AlertDialog.Builder(this.ctx);
	}
	
	public void showMessageDialog(String title, String message) {
		// One builder is reused by both message dialogs, so each call overwrites the title,
		// message and buttons set before.
		messageDlg
				.setTitle(title);
		messageDlg.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		messageDlg.setMessage(message);
		messageDlg.show();
	}
	
	public void showMessageDialog2Btn(String title, String message,
			DialogInterface.OnClickListener listener) {
		// The same listener receives both buttons, so callers tell them apart by the `which`
		// value.
		messageDlg
				.setTitle(title);
		messageDlg.setPositiveButton("确定",
				listener);
		messageDlg.setNegativeButton("取消",
				listener);
		
		messageDlg.setMessage(message);
		messageDlg.show();
	}
	
	public void showmultiSelDlg() {
		// Builds and shows a new dialog from the stored builder on every call.
		this.multiSelDlg.show();
	}
	
	public void setSessionBeDelIndex(int index) {
		// Stores the target for the option dialog's "delete session" item.
		this.msessionBeDel = index;
	}
	
	/**
	 * @info: 返回导航地图界面,需要定位时带回对应会话的ID
	 * @param needPositon 0-不需要定位 1-定位
	 * @param index 需要定位的位置索引index
	 */
	public void backToNavi(int needPositon, int index) {
        // Result OK carries `SessionID` of `session[index]`. Any other case, including an
        // out-of-range index, returns CANCELED with `SessionID` 0. Either way the activity
        // finishes.
        Intent i = new Intent();  
        Bundle bundle = new Bundle(); 
        //表示要定位
        if((needPositon == this.mNeedPostion) && (index < this.session.size())) { 
		     bundle.putLong("SessionID", this.session.get(index).ulID);
		     i.putExtras(bundle);
		     this.setResult(RESULT_OK, i);
        }
        else{
        	bundle.putLong("SessionID", 0);
        	i.putExtras(bundle);
        	this.setResult(RESULT_CANCELED, i);
        }
        this.finish();
	}
	
	/**
	 * @info 删除所有会话
	 */
	public void deleteAllSession() {
		// Deletes natively in list order, passing each session's original index, then clears the
		// Java list and leaves the screen.
		int sessionNum = this.session.size();
		for(int iloop = 0; iloop < sessionNum; iloop++) {
			this.nativeDelSessionByIndex(this.session.get(iloop), iloop);
		}
		this.session.clear();
		this.backToNavi(0, 0);
	}
	
	/**
	 * @param index
	 * 激活对应index的聊天列表
	 */
	public void activeSession(int index) {
		// An empty list counts as type 0, so activation then tries to move the session to the
		// front.
		short FisrtSessionType = 0;
		if(this.session.size()>0) {
			FisrtSessionType = this.session.get(0).getChatingType();
		}
		//如果是群聊不需要放到第一个位置
		if(1 == FisrtSessionType) {
			//第一个会话是群聊时把它放到第二个位置上去
			if(index > 1) {
				CldSession tempSession = this.session.get(index);
				this.session.remove(index);
				this.session.add(1, tempSession);
			}
		}
		else{
			// Otherwise the activated session moves to slot 0; index 0 is already there.
			if(index > 0) {
				//需要激活的不在队列首位
				CldSession tempSession = this.session.get(index);
				this.session.remove(index);
				this.session.add(0, tempSession);
			}
		}
		// Uses the pre-move index; with more than four sessions `setTabFocus` maps focus to 0 or
		// 1, matching the slot chosen above.
		this.setTabFocus(index, true, true);
	}
	
	public void changeTabName(int index, String name) {
		Button textview = null;
		// Only indexes 0 to 3 name a tab button; other indexes change nothing.
		switch(index){
		case 0:
			textview = this.tabview0;
			break;
		case 1:
			textview = this.tabview1;
			break;
		case 2:
			textview = this.tabview2;
			break;
		case 3:
			textview = this.tabview3;
			break;
		default:
			break;
		}
		if(textview != null) {
			textview.setText(name);
		}
	}
	
	public void changeTabVisable(int index, int visalbe) {
		
		// Acts on the tab containers `msgtab0`..`msgtab3`, not the name buttons; other indexes are
		// ignored.
		switch(index){
		case 0:
			findViewById(R.id.msgtab0).setVisibility(visalbe);
			break;
		case 1:
			findViewById(R.id.msgtab1).setVisibility(visalbe);
			break;
		case 2:
			findViewById(R.id.msgtab2).setVisibility(visalbe);
			break;
		case 3:
			findViewById(R.id.msgtab3).setVisibility(visalbe);
			break;
		default:
			break;
		}
		
	}
	
	public void setTabFocus(int index, boolean fromActive, boolean needChangeUI) {
		// Clears every tab's selected state, selects the focus tab, switches content when needed,
		// loads that session's messages and relabels the tabs.
		int focus = index;
		this.tabview0.setSelected(false);
		this.tabview1.setSelected(false);
		this.tabview2.setSelected(false);
		this.tabview3.setSelected(false);
		//理论上会话可以无限增长需要注意这里的处理
		if(this.session.size() > this.maxTabNum
				&& fromActive == true) {
				// Activation with more than four sessions selects where `activeSession` put the
				// session: 0, or 1 when session 0 is a group chat and index is above 0.
				focus = 0;
				//判断第一个会话是群聊
				if(1 == this.session.get(0).getChatingType() && index > 0) {
					focus = 1;	
				}
		}
		switch(focus) {
		case 0:
			this.tabview0.setSelected(true);
			break;
		case 1:
			this.tabview1.setSelected(true);
			break;
		case 2:
			this.tabview2.setSelected(true);
			break;
		case 3:
			this.tabview3.setSelected(true);
			break;
		}
		// Activation always flips content. A plain tab press flips only between "more" (tab 3) and
		// another tab with more than four sessions. Example: last tab 1, press 3 shows the user
		// list; pressing 0 afterwards returns to chat.
		if (fromActive == true) {
			changTabContent();
		} else if (this.session.size() > this.maxTabNum
				&& ((this.lasttabIndex < (this.maxTabNum - 1) && index == (this.maxTabNum - 1)) || (index < (this.maxTabNum - 1) && this.lasttabIndex == (this.maxTabNum - 1)))) {//在“更多用户”tab和其它tab之间切换时需要切换内容
			changTabContent();
		}
		// Saved before the message load so later calls compare against this focus.
		this.lasttabIndex = focus;
		// Activation from the "more" index skips the message load, since that tab shows the user
		// list rather than one session.
		if ((fromActive == true) && (index == (this.maxTabNum - 1))) {

		} else {
			this.loadMessages(focus);
		}
		
		this.refreshTabState();
		
	}
    private Button tabview0 = null;
    
    private Button tabview1 = null;
    
    private Button tabview2 = null;
    
    private Button tabview3 = null;
    
    private void setTabClickListener() {
    	// These buttons must be found before any `setTabFocus` call, which selects and deselects
    	// all four.
    	this.tabview0 = (Button)this.findViewById(R.id.tab_name0);
    	this.tabview1 = (Button)this.findViewById(R.id.tab_name1);
    	this.tabview2 = (Button)this.findViewById(R.id.tab_name2);
    	this.tabview3 = (Button)this.findViewById(R.id.tab_name3);
    	
    	this.tabview0.setOnTouchListener(this.touchListener);
    	this.tabview1.setOnTouchListener(this.touchListener);
    	this.tabview2.setOnTouchListener(this.touchListener);
    	this.tabview3.setOnTouchListener(this.touchListener);
    }
    

	private View.OnClickListener clickListener = new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {

	        	// Views are matched by ID against the stored widgets, so each must have been found
	        	// in `setViewListener`.
	        	if(v.getId() == sendBtn.getId()){
	        		
	        		String str = textEditor.getText().toString();
	        		if(str != null)
	        		{
	        			// The text is trimmed and CR, tab, LF and form-feed characters are
	        			// removed. Nothing is sent if the result is empty, but the editor is
	        			// cleared in every case.
	        			String sendStr = str.trim();
	        			sendStr = sendStr.replaceAll("\r", "");
	        			sendStr = sendStr.replaceAll("\t", "");
	        			sendStr = sendStr.replaceAll("\n", "");
	        			sendStr = sendStr.replaceAll("\f", "");
		        		if(!sendStr.equals("")){
		        			
		        			CommonHelper.closeProgress();
		        			// The progress dialog is closed by `notifyTextChatUIRefresh` once
		        			// `textMsgUpdataFinish` reports the send status.
		        			CommonHelper.showProgress(ctx, "消息正在发送");
		        			
		        			sendTextMessage(sendStr);
		        			
		        		}
	        		}
	        		
	        		textEditor.setText("");
	        	}
	        	else if(v.getId() == delItemv.getId()) {
	        		// Deletes the session of the last focused tab; `lasttabIndex` is the session
	        		// index here.
	        		deleteSession(lasttabIndex);
	        	}
	        	else if(v.getId() == delUseriv.getId()){
	        		ChatActivity.this.showMessageDialog2Btn("提示", "确定要关闭所有聊天", 
	        		new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							// The positive button falls through to the dismiss of the negative
							// case, so confirming both deletes everything and closes the dialog.
							case AlertDialog.BUTTON_POSITIVE:
								ChatActivity.this.deleteAllSession();
							case AlertDialog.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					});
	        	}
	        	else if((v.getId() == gobackNaviv.getId())||
	        			(v.getId() == gobackNavUseriv.getId())) {
	        		backToNavi(0, 0);
	        	}
	        	else if(v.getId() == locationiv.getId()) {
	        		// Same location check as the option dialog, but without dismissing a dialog.
	        		int iMinute = nativeGetUsrPositionable(null, 0);
					switch(iMinute){
					case POSITION_FAIL_OUTLINE:
						ChatActivity.this.showMessageDialog("提示", "用户不在线,无法定位");
						break;
					case POSITION_FAIL_NOTFINED:
						ChatActivity.this.showMessageDialog("提示", "无用户定位信息,无法定位");
						break;
					case POSITION_SUCESS:
						ChatActivity.this.backToNavi(ChatActivity.this.mNeedPostion, 0);
						break;
					default:
						break;
					}	
	        	}
	        	
	        }
	};
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Tabs switch on finger-up. Returning false lets the button's own handling, such as
			// press state, still run.
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(tabview0.getId() == v.getId()) {
					setTabFocus(0, false, false);
				}
				else if(tabview1.getId() == v.getId()) {
					setTabFocus(1, false, false);
				}
				else if(tabview2.getId() == v.getId()) {
					setTabFocus(2, false, false);
				}
				else if(tabview3.getId() == v.getId()) {
					setTabFocus(3, false, false);
				}
				else {//看不到的tab相当于tab4超过第四个会话就要刷新tab4的内容
					// Any other view this listener is attached to acts as the "more users" tab 3.
					setTabFocus(3, false, false);
				}
			}
			return false;
		}
	};
	
    /**
     * 发送消息
     * @param sendStr 消息内容
     */
    private void sendTextMessage(String sendStr){
    	
		Date currentTime = new Date();
		Date tempTime = new Date();
		long msgTime;
		
		// The new total gives the message's list index. Example: 9 stored becomes 10 and the item
		// gets index 9.
		if(currSession != null){
			currSession.lTotalMsgNum = currSession.lTotalMsgNum + 1;
		}
		
		// Server time, not device time, stamps the message and drives the day-change separator.
		msgTime = this.nativeGetCurrentSvrTime();
		
		// Compares with the session's last chat time before that time is updated below, so a day
		// change is seen.
		this.addATimeTips(msgTime, currSession.ulLastChatTime);
		
		CldMsgItem tempMsgItem = new CldMsgItem((char) TextMSG, sendStr);
		tempMsgItem.setmsgTime(msgTime);
		currSession.setLastChatingTime(msgTime);
		// Native send gets the content with duration 0 and type 0; the status arrives later
		// through `textMsgUpdataFinish`.
		this.nativeSendAMsg(sendStr, 0, 0);
    	tempMsgItem.setIndexInCList((int)(currSession.lTotalMsgNum) - 1);
    	messages.add(tempMsgItem);
    	messageAdapter.notifyDataSetChanged();
    }
    
    private void addATimeTips(long tSTime, long tTime) {
    	
    	Date currentTime = new Date();
		Date tempTime = new Date();
		long msgTime;
		// Times are in seconds and multiplied by 1000 for `Date`. A last time of 0 always adds a
		// separator; otherwise one is added only when the local calendar day differs. Example:
		// 23:59 then 00:01 next day adds one.
		msgTime = tSTime;
		//第一条消息给一个时间邮戳提示
		if(0 == tTime){
			CldMsgItem tempMsgItem = new CldMsgItem((char)4);
			tempMsgItem.setmsgTime(msgTime);
    		messages.add(tempMsgItem);
		}
		else{//查看消息的天数是否变化,变化就加入贴标
			currentTime.setTime(msgTime*1000);
			tempTime.setTime(tTime*1000);
			if((currentTime.getYear() != tempTime.getYear())
					|| (currentTime.getMonth() != tempTime.getMonth())
					|| (currentTime.getDate() != tempTime.getDate())) {
				CldMsgItem tempMsgItem = new CldMsgItem((char)4,"");
				tempMsgItem.setmsgTime(msgTime);
	    		messages.add(tempMsgItem);
			}
		}
    }
    
    private void sendVoiceMessage(String sendStr){
    	
		Date currentTime = new Date();
		Date tempTime = new Date();
		long msgTime;
		
		// Without a current session or list nothing is recorded locally.
		if(null == messages || null == currSession) {
			return;
		}
		
		if(currSession != null){
			currSession.lTotalMsgNum = currSession.lTotalMsgNum + 1;
		}
		
		msgTime = this.nativeGetCurrentSvrTime();
		
		this.addATimeTips(msgTime, currSession.ulLastChatTime);
		
		// The outgoing voice item uses content type 3 with empty content; `voiceMsgUpdataFinish`
		// later fills in the file path and status.
		CldMsgItem tempMsgItem = new CldMsgItem((char) 3, sendStr);
		tempMsgItem.setmsgTime(msgTime);
    	tempMsgItem.setIndexInCList((int)(currSession.lTotalMsgNum));
    	currSession.setLastChatingTime(msgTime);
    	messages.add(tempMsgItem);
    }
    
    //设置消息的显示类型
	public void setMsgType(CldMsgItem msgItem) {
		// Display types are: group notice Announcement; text received TextFrom and sent TextTo; voice
		// received VoiceFrom and sent VoiceTo; anything else 4, the same value as TimeTips.
		if(msgItem.ucGroupNotice == 1) {
			msgItem.setmsgContentType(CldMsgItem.Announcement);
		} else {
			switch (msgItem.ucContentType) {
			case TextMSG:
				if (msgItem.ulSenderID != ChatActivity.loginUsrID) {
					msgItem.setmsgContentType(CldMsgItem.TextFrom);
				} else {
					msgItem.setmsgContentType(CldMsgItem.TextTo);
				}
				break;
			case VoiceMSG:
				if (msgItem.ulSenderID != ChatActivity.loginUsrID) {
					msgItem.setmsgContentType(CldMsgItem.VoiceFrom);
				} else {
					msgItem.setmsgContentType(CldMsgItem.VoiceTo);
				}
				break;
			default:
				msgItem.setmsgContentType((char) 4);
			}
		}
	}
    
    private void changTabContent() {
    	// Toggles the host tab: from the user list back to chat, or from chat to the user list
    	// after reloading user info.
    	if(tabHost.getCurrentTab() == 1 ) {
			this.tabHost.setCurrentTab(0);
		}
		else{
			this.loadKUserInfoList();
			this.tabHost.setCurrentTab(1);
			this.sessionAdapter.notifyDataSetChanged();
		}
    }
    
    private void loadKUserInfoList() {
    	int sessionNum = this.session.size();
		// One user object per session is pre-filled and filled natively, then replaces `kFriens`
		// in order.
		CldKUserInfor[] kUserInfors = new CldKUserInfor[sessionNum];
		int i;
		for(i = 0; i<sessionNum;i++) {
			kUserInfors[i] = new CldKUserInfor();
		}
		this.nativeGetKUserList(kUserInfors, sessionNum);

		if (kFriens != null) {
			kFriens.clear();
			for (i = 0; i < sessionNum; i++) {
				kFriens.add(kUserInfors[i]);
			}
		}
    }

	private void notifyUsrListRefresh(){
		// Posted because this is reached from native callbacks that may run off the main thread.
		mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(sessionAdapter != null) {
					sessionAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void notifyMsgListRefresh(CldMsgItem msgItem){
		final CldMsgItem item = msgItem;
		// The list add happens inside the posted runnable, so `messages` changes on the main
		// thread together with the adapter refresh.
		mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(messageAdapter != null) {
					messages.add(item);
					messageAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	//语音录音状态
	int record_flag;
	//最长语音录制剩余时间
	public int leaveRecordTime;
	//语音录音时的提示窗口
	PopupWindow recordPopWin = null;
	//语音短时间录音提示窗口
	PopupWindow recordshortPopWin = null;
	//根窗口
	ViewGroup root = null;
	
	/**
	 * True from a press until the stop finishes; it keeps a second press from starting another
	 * recording.
	 */
	private boolean chatbool = false;
	
	private void notifyTabheadRefresh(){
		mhandler.post(new Runnable(){

			@Override
			public void run() {
				refreshTabState();
			}	
		});
	}
	
	private void notifyVoiceChatUIRefresh(){
		mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				// After a voice send it refreshes, resets the talk button and closes the progress
				// dialog. It then reloads the focused session from native storage, so the list
				// matches the stored messages.
				if(messageAdapter != null) {
					
					messageAdapter.notifyDataSetChanged();
					recording.setBackgroundResource(R.drawable.btn_hold);

					CommonHelper.closeProgress();
					
					if(lasttabIndex >= 0) {
						loadMessages(lasttabIndex);
					}
					messageAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void notifyTextChatUIRefresh(){
		mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(messageAdapter != null) {
					
					messageAdapter.notifyDataSetChanged();
					CommonHelper.closeProgress();
				}
			}
		});
	}
	
	//当前显示的是usrType还是MsgType
	private boolean currentContentisUsrType() {
		// Host tab 1 is the user list, so this is true only while that list is shown.
		if(tabHost != null) {
			return tabHost.getCurrentTab() == 1 ? true:false;
		}
		return false;
	}
	
	public int receivedAMesasage(String message, String sender, long time, long senderID, int contenttype, int msgstatus, int sessionType, int isFirstMsg, int GroupNotice) {
		
		int iloop = 0;
		int sessionsize = this.session.size();
		// Returns 1 only when the message is appended to the open conversation; every other path,
		// including no sessions, returns 0.
		if(sessionsize <= 0) {
			//--当前没有会话
			return 0;
		}
		else{
			// Session type 1 messages go only to session 0, and are dropped when session 0 is not
			// a chat-type-1 session.
			if(1 == sessionType) {
				
				CldSession tempSession = this.session.get(0);
				
				if(1  != tempSession.getChatingType()) {
					//--第一条聊天不为多人聊天
					return 0;
				}
				
				// While the user list is shown, only the counters change and the list and tab
				// badges are refreshed.
				if(true == currentContentisUsrType()) {
					tempSession.lNewMsgNum++;
					tempSession.lTotalMsgNum++;
					notifyUsrListRefresh();
					notifyTabheadRefresh();
				}
				else{
					// With a type-1 current session the message is built and posted into the
					// history; otherwise it only adds to session 0's unread count.
					if(1 == currSession.getChatingType()) {
						
						if(tempSession != null){
							tempSession.lTotalMsgNum = tempSession.lTotalMsgNum + 1;
						}
						
						// The separator is added directly, while the message itself is added
						// through the handler post below.
						this.addATimeTips(time, currSession.ulLastChatTime);
						
						CldMsgItem msgItem = new CldMsgItem();
						msgItem.Content = message;
						msgItem.SenderName = sender;
						msgItem.ulTime = time;
						msgItem.ulSenderID = senderID;
						msgItem.ucContentType = (char)contenttype;
						msgItem.ucSessionType = (short)sessionType;
						msgItem.ucStatus = (char)msgstatus;
						msgItem.ucFisrtFlag = (char)isFirstMsg;
						msgItem.ucGroupNotice = GroupNotice;
						currSession.setLastChatingTime(time);
						msgItem.setIndexInCList((int)(tempSession.lTotalMsgNum) - 1);
						this.setMsgType(msgItem);
						notifyMsgListRefresh(msgItem);
					}
					else {
						
						tempSession.lNewMsgNum++;
						tempSession.lTotalMsgNum++;
						notifyTabheadRefresh();
					}
				}
			}
			else {
				
				// For one-to-one messages the sender must match both a session's ID and its name;
				// a matching session that is open in chat gets the message appended.
				for(iloop = 0; iloop<sessionsize; iloop++) {
					CldSession tempSession = this.session.get(iloop);
					if((senderID == tempSession.ulID)&&(sender.equals(tempSession.getName()) == true)) {
						if(true == currentContentisUsrType()) {
							tempSession.lNewMsgNum++;
							tempSession.lTotalMsgNum++;
							notifyUsrListRefresh();
							notifyTabheadRefresh();
						}
						else{
							if((tempSession.ulID == currSession.ulID)&&(tempSession.getName().equals(currSession.getName()))) {
								CldMsgItem msgItem = new CldMsgItem();
								
								if(currSession != null){
									currSession.lTotalMsgNum = currSession.lTotalMsgNum + 1;
								}
								
								this.addATimeTips(time, currSession.ulLastChatTime);
								currSession.setLastChatingTime(time);
								msgItem.Content = message;
								msgItem.SenderName = sender;
								msgItem.ulTime = time;
								msgItem.ulSenderID = senderID;
								msgItem.ucContentType = (char)contenttype;
								msgItem.ucSessionType = (short)sessionType;
								msgItem.ucStatus = (char)msgstatus;
								msgItem.ucFisrtFlag = (char)isFirstMsg;
								msgItem.setIndexInCList((int)(tempSession.lTotalMsgNum)-1);
								this.setMsgType(msgItem);
								notifyMsgListRefresh(msgItem);
								// Returns on the first match that is appended; other matches keep
								// the loop going.
								return 1;
							}
							else{
								tempSession.lNewMsgNum++;
								tempSession.lTotalMsgNum++;
								// Tab badges are refreshed for sessions on tabs 0 to 2 when there
								// are more than four sessions, or for any session when there are
								// fewer than four.
								if((sessionsize > this.maxTabNum && iloop < 3)||(sessionsize < this.maxTabNum)) {
									notifyTabheadRefresh();
								}
								
							}
						}
					}
				}
				
			}
		}
		return 0;
	}
	
	public int addAKFriend(long userID,
            String userName,
            char userSex,
            char groupType,
            char privacyType,
            char isOnLine,
            char iconIdx,
            char distrub,
            char creditLine,
            char level,
            long registerTime,
            long charmValue,
            long distant,
            String addr) {
		// Appends without a duplicate check; a repeated ID gives two entries, and
		// `findUserByUserId` returns the first.
		if(kFriens != null) {
			CldKUserInfor user = new CldKUserInfor(userID, userName, userSex, groupType, privacyType, isOnLine, iconIdx,
		            distrub,
		            creditLine,
		            level,
		            registerTime,
		            charmValue,
		            distant,
		            addr);
			kFriens.add(user);
		}
		if(this.currentContentisUsrType() == true) {
			notifyUsrListRefresh();
		}
		return 0;
	}
	
	public void deletAKFriend(long userID) {
		CldKUserInfor user = this.findUserByUserId(userID);
		// When no user matches, `remove(null)` finds nothing and the list is unchanged.
		kFriens.remove(user);
	}
	
	public CldKUserInfor findUserByUserId(long userId) {
		CldKUserInfor user;
		if (kFriens == null){
			user = null;
		}
		else{
			ListIterator<CldKUserInfor> listIterator = kFriens.listIterator(0);
			try {
				// Linear scan in list order; returns the first user with this ID, else null.
				while (listIterator.hasNext()) {
					user = listIterator.next();
					if (user.ulUserID == userId) {
						return user;
					}
				}
			} catch (NoSuchElementException e) {
				user = null;
			}
		}
		return null;
	}
	
	//刷新好友的在线状态、距离、位置和地址信息
	public int RefreshKFriedInfo(long userID,
            char cOnLine,
            long distant,
            String addr,
            long positionX,
            long positionY,
			int iReserve) {
		int iRet = 0;
		
		CldKUserInfor user = findUserByUserId(userID);
		// Returns 1 when a matching user was updated; the reserve argument is stored as the user's
		// group type.
		if(user != null && session != null){
			user.setUserDisToCenter(distant);
			user.setUserIsOnLine(cOnLine);
			user.setUserGroupType((char)iReserve);
			user.setUserPosition(positionX, positionY);
			user.setUserAddStr(addr);
			if(true == currentContentisUsrType()) {
				notifyUsrListRefresh();
			}
			iRet = 1;
		}
		return iRet;
	}
	
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the map with a cancelled result instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backToNavi(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//进入对话框音量开始
		if((KeyEvent.KEYCODE_HOME == event.getKeyCode()) || (KeyEvent.KEYCODE_MUTE == event.getKeyCode())) {
			// Home and mute keys go straight to the default handling.
			return super.dispatchKeyEvent(event);
		}
		
		//判断是否是按下事件
	    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN)
	    {
	    	//直接调用音量管理控制音量
	    	if(mAudioManager != null) {
	    		// Volume keys change the music stream here and are always consumed on press. At
	    		// the maximum or at 0 nothing changes, and the key still does not reach the
	    		// default handling.
	    		int maxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    		int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		if(maxVolum == currentVolum) {
	    			return true;
	    		}
	    		else{
	    			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	    			mAudioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, -1.0f);
	    			return true;
	    		}
	    	}
	       
	    }
	    else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) 
	    {
	    	//直接调用音量管理控制音量
	    	if(mAudioManager != null) {
	    		int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		if(currentVolum == 0) {
	    			return true;
	    		}
	    		else{
	    			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	    			mAudioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN, -1.0f);
	    			return true;
	    		}
	    	}
	    }
	    //进入对话框音量结束
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Cancels the pending countdown and drops the reference so `voiceRecordBeginPro` can create a
	 * new one.
	 */
	private void resetTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
