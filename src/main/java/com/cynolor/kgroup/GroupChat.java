/*
 * Runs the group chat screen: it loads the stored history from native code into `messages`, which
 * `GroupAdapter` shows in `groupLv`, and inserts time separator items of content type '\4' between
 * messages. Text is sent from the editor with the send button. Voice is recorded while the hold
 * button is pressed: touch down starts native recording with a countdown popup, and release or the
 * countdown's end stops it. Native callbacks and `Timer` threads never touch views directly; they
 * post work to `mhandler`, which was created with the activity. A static `mGroupChat` exposes the
 * live instance, and the `Group` result code tells the caller whether the user left the group.
 */
package com.cynolor.kgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cld.navi.mainframe.HWActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.chat.ChatActivity;
import com.cynolor.chat.CldMsgItem;
import com.cynolor.chat.CldSession;
import com.cynolor.group.GroupNotice;
import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupChat extends Activity{
	
    private GroupAdapter groupAdapter;
    
    public Context ctx;
    
    private View.OnClickListener sendListener;  
    private EditText textEditor;
    private ListView groupLv;
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread. Each
     * UI change from timers or native callbacks goes through it.
     */
    private Handler mhandler = new Handler();
    private Button sendBtn;
    /**
     * Backing list of `groupAdapter`, mixing real messages with '\4' separators. List positions
     * therefore differ from native indices, which each item keeps through `setIndexInCList`.
     */
    private List<CldMsgItem> messages=new ArrayList<CldMsgItem>();
    private ChatActivity mChatActivity;
    private MemberAdapter memberAdapter;
    private String invisible;
    private Button recording;    
    private Button backRet;  
    private Button allGroup;
    
    private Button changeVoiceChat;
    private Button changeTextChat;
    private Button opt;
    private Button leave;    
    private Button ret;
    /**
     * Set in `onCreate` so other code can reach the current screen.
     */
    public static GroupChat mGroupChat;
    /**
     * Seconds shown in the record popup. It is set to 5 when recording starts and drops by one per
     * countdown tick.
     */
    public int leaveRecordTime = 0;
    public final int CMCT_TEXT = 0; 
    public final int CMCT_VOICE = 1;
    /**
     * Filled by native code. `lTotalMsgNum` gives indices for new messages, and the last chat time
     * decides whether a date separator is needed.
     */
    private CldSession currSession = null;
    PopupWindow recordPopWin = null;
    PopupWindow recordshortPopWin = null;
    /**
     * Repeating countdown `Timer`; `resetTimer` cancels it and sets it to null so only one runs.
     */
    Timer timer = null;
    ViewGroup root = null;
    /**
     * 1 while a recording is in progress. `voiceRecordStopPro` acts only when it is 1, so when
     * both the countdown and the finger release request a stop, the second request does nothing.
     */
    int record_flag = 0;
    /**
     * Static flag that the all-group button sets to 1 before closing the screen; nothing here
     * resets it.
     */
    public static int ALLGROUP = 0;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threeactivity);
        mGroupChat =  this;
        mChatActivity = new ChatActivity();
        Intent i = getIntent();
        
        // With no "From" extra the bottom bar is hidden; with "kgroup" the all-group button is
        // hidden instead.
        if(i != null){
        	String str = i.getStringExtra("From");
        	if(str == null || str.equals("")){
	        	invisible = i.getStringExtra("invisible");
	        	View v = findViewById(R.id.bottom);
	        	v.setVisibility(View.INVISIBLE);
        	}
        	if(str != null && str.equals("kgroup")){
        		Button btn = (Button) findViewById(R.id.all_group);
        		btn.setVisibility(View.INVISIBLE);
        	}
        }
        // A user who has already joined a group also gets no bottom bar.
        if(GroupNotice.isJoinedGroup){
        	View v = findViewById(R.id.bottom);
        	v.setVisibility(View.INVISIBLE);
        }
        // Called before any other native method of this class.
        InitFiledIdAndMethod();
        // `setMsgType` compares senders with `UID`, so it has to be set before `loadMessages`
        // runs.
        UID =GetUserID();

        groupLv = (ListView)findViewById(R.id.groupchar_lv);
        // A touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle the touch.
        groupLv.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        
        opt = (Button)this.findViewById(R.id.option);
        leave = (Button)this.findViewById(R.id.leave);
    	ret = (Button)this.findViewById(R.id.ret);
    	
    	opt.setOnClickListener(bottomListener);
    	leave.setOnClickListener(bottomListener);
        ret.setOnClickListener(bottomListener);

        currSession = new CldSession();
        // The session is filled before history is loaded or anything is sent, since both read its
        // counters.
        ChatActivity.nativeGetCurrentSession(currSession);
        
        loadMessages();
        
        CldMsgItem cldmessage = new CldMsgItem();
        groupAdapter = new GroupAdapter(GroupChat.this,messages);
        groupLv.setAdapter(groupAdapter);
        textEditor = (EditText)findViewById(R.id.text_editor);
        // Caps input at 140 units as measured by `HWActivity.getlentgh`, cutting the text to the
        // prefix length that `CalcLength` returns. Calling `setText` runs this watcher again with
        // the shortened text.
        textEditor.addTextChangedListener(new TextWatcher(){

			int maxlength = 140;

			@Override
			public void afterTextChanged(Editable text) {
				if(textEditor != null) {
					int len = HWActivity.getlentgh(text.toString());
					if (len > maxlength && textEditor != null) {
						Editable ea = textEditor.getText();
						if (ea != null) {
							int i = HWActivity.CalcLength(text.toString()
									, maxlength);
							Editable edit = (Editable) text.subSequence(0, i);
							textEditor.setText(edit);
							textEditor.setSelection(i);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
		});
        recording = (Button)this.findViewById(R.id.pls_talk);
		sendBtn=(Button)this.findViewById(R.id.send_button);
		// `sendListener` is assigned in the instance initializer, which runs at construction, so
		// it is already set when `onCreate` runs.
		sendBtn.setOnClickListener(sendListener);
		
	    backRet = (Button)this.findViewById(R.id.back_ret);
	    backRet.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					finish();
				}
		});
	    
	    allGroup = (Button)this.findViewById(R.id.all_group);
	    allGroup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ALLGROUP = 1;
					finish();
				}
			});
	    root = (ViewGroup) this.findViewById(R.id.threeactivity);  
	     //录音按钮弹出
		  View view = LayoutInflater.from(this).inflate(
		  R.layout.voice_recorderwindow, null);  
		  // Both popups are built once here and shown or dismissed on each recording.
		  recordPopWin = new PopupWindow(view,
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		  view = LayoutInflater.from(this).inflate(
		  R.layout.voice_shortwindow, null);  
		  recordshortPopWin = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		  // Touch down posts the start of recording. Touch up first cancels the countdown, then
		  // posts the stop. Returning true consumes every event, so the button never gets a normal
		  // click.
		  recording.setOnTouchListener(new View.OnTouchListener() {		  
		       public boolean onTouch(View v, MotionEvent event) {
		           int action = event.getAction();		          
		           switch (action) {
		               case MotionEvent.ACTION_DOWN:
		            	   mhandler.post(new Runnable() {		   				
		   					public void run() {
		   						voiceRecordBeginPro();
		   					}
		   					
		       			});
		                   break;		                   
		               case MotionEvent.ACTION_UP:
		               {
		            	   System.out.println("onTouch ACTION_UP");
		            		  resetTimer();
		            		  voiceNotifyStop();
		                   break;
		               }
		               default:		                    
		                   break;
		           }
		           return true;
		       }
		   });
		  // The same media play state is set again in `onResume`.
		  MainActivity.mMainActivity.setMediaPlayState(1);
		  ctx = this;
    } 

    /**
     * Rebuilds `messages` from the native store. It runs in `onCreate` and after each voice upload
     * finishes.
     */
    private void loadMessages(){
    	messages.clear();
    	CldMsgItem tempMsgItem;
    	int messageNum = GetGroupMsgCount();
    	CldMsgItem[] cldmessage = new CldMsgItem[messageNum];
    	System.out.println("messageNum = " + messageNum);
    	// Fetches in chunks of at most 256. For example, 600 messages are read as 256 at position
    	// 0, 256 at 256, then 88 at 512. Fresh items are created for each chunk, so entries
    	// already copied into `cldmessage` are not overwritten by the next chunk.
    	CldMsgItem[] tempmessage = new CldMsgItem[256];
    	int getNum = messageNum;
    	int startPos = 0;
    	while(getNum > 0){
    		int count = 0;
    		if(getNum > 256){    			
    			count = 256;
    		}
    		else{    			
    			count = getNum;
    		}
    		int j;
    		for(j = 0; j < count; j++)
    			tempmessage[j] = new CldMsgItem();
    		GetGroupMsgList(tempmessage,count,startPos);
    		for(int t = 0; t < count;t++){
    			cldmessage[startPos + t] = tempmessage[t];
    		}
    		getNum -= count;
    		startPos += count;
    	}
    	
    	for(int i = 0; i < messageNum; i++){
    		// A flag of 1 puts a time separator carrying that message's time before it.
    		if(('\1' == cldmessage[i].ucFisrtFlag))
    		{
    			tempMsgItem = new CldMsgItem('\4',"");
    			tempMsgItem.setmsgTime(cldmessage[i].ulTime);
    			messages.add(tempMsgItem);
    		}		
    		setMsgType(cldmessage[i]);
    		// Stores the native list position, which later status changes refer to.
    		cldmessage[i].setIndexInCList(i);
    		messages.add(cldmessage[i]);
    	}
    }
    
    /**
     * A group notice overrides the content type. Otherwise TextMSG and VoiceMSG are split by whether
     * ulSenderID equals UID, and any other type becomes '\4'.
     */
    public void setMsgType(CldMsgItem msgItem){
		if(msgItem.ucGroupNotice == 1){
			msgItem.setmsgContentType(CldMsgItem.Announcement);
			return;
		}
    	switch (msgItem.ucContentType){
    		case ChatActivity.TextMSG://text 
    			if(msgItem.ulSenderID != UID)
    				msgItem.setmsgContentType(CldMsgItem.TextFrom);
    			else msgItem.setmsgContentType(CldMsgItem.TextTo);
    			break;
    		case ChatActivity.VoiceMSG:
        		if(msgItem.ulSenderID != UID)
        			msgItem.setmsgContentType(CldMsgItem.VoiceFrom);
        		else msgItem.setmsgContentType(CldMsgItem.VoiceTo);   		    			    			
    			break;
    		default:
    			msgItem.setmsgContentType('\4');
	    		break;
    	}
    }
    
    @Override 
    protected void onResume(){
    	MainActivity.mMainActivity.setMediaPlayState(1);
    	super.onResume();
    }
    
    @Override 
    protected void onStop(){
    	// Only when the whole app has left the foreground is the main activity told to run its
    	// background action. Any open progress dialog is closed either way.
    	if(!CommonHelper.isAppOnForeground(this))
    		MainActivity.mMainActivity.appOnBackgroundAction();
    	CommonHelper.closeProgress();
    	super.onStop();
    }
    
    void closeSendVoiceDialog(){
		mhandler.post(new Runnable() {		
			public void run() {
				CommonHelper.closeProgress();
			}
		});
	}
    
    /**
     * Updates the last list item, taken to be the voice message just added by `sendVoiceMessage`,
     * with the upload status and file path. The refresh then reloads the whole list. It always
     * returns 0.
     */
    public long voiceMsgUpdataFinish(String filePath, long dataLen, int status){
    	if(messages != null && groupAdapter != null && messages.size() > 0){
    		CldMsgItem tempMsgItem = messages.get(messages.size() - 1);    		
    		tempMsgItem.setmsgStatus((char)status);
    		tempMsgItem.setmsgContent(filePath);   		
    		notifyVoiceChatUIRefresh();
    	}
    	return 0;
    }
    
    /**
     * Marks the last list item with the send status, then refreshes the list and closes the
     * progress dialog. It always returns 0.
     */
    public long textMsgUpdataFinish(int status){
    	if(messages != null && groupAdapter != null && messages.size() > 0){
    		CldMsgItem tempMsgItem = messages.get(messages.size() - 1);    		
    		tempMsgItem.setmsgStatus((char)status);
    		notifyTextChatUIRefresh();
    	}
    	return 0;
    }
    
    private void sendTextMessage(String sendStr){
        long msgTime;
    	CldMsgItem tempMsgItem;
    	Date curentTimeDate = new Date();
    	Date lastMsgDate = new Date();
    	// Server time is in seconds; it is multiplied by 1000 below for `Date`.
    	msgTime = GetCurrentSvrTime();
    	// The counter is raised first, so the new message's index is the new total minus 1.
    	if(currSession != null)
    		currSession.lTotalMsgNum++;
		// With no earlier chat time, a separator always comes first.
		if(0 == currSession.getUlLastChatTime()){
			tempMsgItem = new CldMsgItem('\4');
			tempMsgItem.setmsgTime(msgTime);
			messages.add(tempMsgItem);
		}
		else{
			curentTimeDate.setTime(msgTime * 1000);
			lastMsgDate.setTime(currSession.getUlLastChatTime() * 1000);
			// A separator is added when the year, month or `getDay` value differs from the last
			// chat time.
			if(curentTimeDate.getYear() != lastMsgDate.getYear() || curentTimeDate.getMonth() != lastMsgDate.getMonth()
		    		|| curentTimeDate.getDay() != lastMsgDate.getDay()){
				tempMsgItem = new CldMsgItem('\4',"");
				tempMsgItem.setmsgTime(msgTime);
				messages.add(tempMsgItem);
			}
		}
    	tempMsgItem = new CldMsgItem('\0',sendStr);
    	tempMsgItem.setmsgTime(msgTime);
		currSession.setLastChatingTime(msgTime);
		// Sent natively with both time arguments 0. The local item is shown immediately, and
		// `textMsgUpdataFinish` later sets its status.
		GroupSendAMsg(sendStr, 0, 0);
		tempMsgItem.setIndexInCList((int)currSession.lTotalMsgNum - 1);
		messages.add(tempMsgItem);
    }
    
    long UID;
    
    /**
     * Called with an incoming message. It builds the item, marks it as a group session (type 1),
     * classifies it, and posts the add to the main thread. It returns 0.
     */
    public int receivedAMesasage(String message, String sender,long time, long senderID, int contenttype,int msgstatus,int  sessionType,int isFirstMsg, int GroupNotice){
		CldMsgItem msgItem =  new CldMsgItem();
		if(currSession != null){
			currSession.lTotalMsgNum++;
		}
		msgItem.Content = message;
		msgItem.SenderName = sender;
		msgItem.ulTime = time;
		msgItem.ulSenderID = senderID;
		msgItem.ucContentType = (char)contenttype;
		msgItem.ucSessionType = 1;
		msgItem.ucStatus = (char)msgstatus;
		msgItem.ucFisrtFlag = (char)isFirstMsg;
		msgItem.ucGroupNotice = GroupNotice;
		setMsgType(msgItem);
		// Uses the raised total minus 1, like sent messages.
		msgItem.setIndexInCList((int)currSession.lTotalMsgNum - 1);
		notifyUsrListRefresh(msgItem);
    	return 0;
    	
    }
    
    private void sendVoiceMessage(String sendStr){
        long msgTime;
    	CldMsgItem tempMsgItem;
    	Date curentTimeDate = new Date();
    	Date lastMsgDate = new Date();
    	msgTime = GetCurrentSvrTime();
    	if(currSession != null)
    		currSession.lTotalMsgNum++;
		if(0 == currSession.getUlLastChatTime()){
			tempMsgItem = new CldMsgItem('\4');
			messages.add(tempMsgItem);
		}
		else{
			curentTimeDate.setTime(msgTime * 1000);
			lastMsgDate.setTime(currSession.getUlLastChatTime() * 1000);
			if(curentTimeDate.getYear() != lastMsgDate.getYear() || curentTimeDate.getMonth() != lastMsgDate.getMonth()
		    		|| curentTimeDate.getDay() != lastMsgDate.getDay()){
				tempMsgItem = new CldMsgItem('\4',"");
				tempMsgItem.setmsgTime(msgTime);
				messages.add(tempMsgItem);
			}
		}
    	// Placeholder of type '\3' with empty content; `voiceMsgUpdataFinish` fills in the file
    	// path.
    	tempMsgItem = new CldMsgItem('\3',sendStr);
    	tempMsgItem.setmsgTime(msgTime);
		currSession.setLastChatingTime(msgTime);
		tempMsgItem.setIndexInCList((int)currSession.lTotalMsgNum);
		messages.add(tempMsgItem);
    }
    
    /**
     * Both the add and the adapter notify run on the main thread, so the list never changes while
     * the adapter draws it.
     */
    private void notifyUsrListRefresh(final CldMsgItem msgItem){
		mhandler.post(new Runnable() {		
			public void run() {		
				messages.add(msgItem);
				groupAdapter.notifyDataSetChanged();
				
			}
		});
		
	}

    private void notifyTextChatUIRefresh(){
		mhandler.post(new Runnable() {		
			public void run() {
				if(groupAdapter != null){
					groupAdapter.notifyDataSetChanged();
					CommonHelper.closeProgress();
					System.out.println("notifyTextChatUIRefresh");
				}
			}
		});
	}
	
	public native int GroupSendAMsg(String msgContent,long startTime,int endTime);
    
    public native long GetUserID();    
	
	public native int GetGroupMsgCount();
	
	public native int GetGroupMsgList(CldMsgItem[]  messageArray,int count,int startPos);
	
	public native long GetCurrentSvrTime();
	
	public native long InitFiledIdAndMethod();
	
	public native int LeaveGroup();
	
	private void option(){
		Intent i = new Intent(this,Option.class);
		startActivity(i);
	}
	
	public native long nativeChangeMsgStatus(int msgIndex,char status);
	
	public void setMessageStatus(int msgIndex,char status){
		nativeChangeMsgStatus(msgIndex, status);
	}
	
	private void showDialog(){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确定要退出结伴游")
		.setPositiveButton("确认",  new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int whichButton) {
				LeaveGroup();
				Group.setResultCode(1);
				finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Resets the hold button and closes the progress dialog. It then reloads everything from
	 * native code, which replaces the local placeholders with stored messages.
	 */
	private void notifyVoiceChatUIRefresh(){
		mhandler.post(new Runnable() {		
			public void run() {
				if(groupAdapter != null){
					groupAdapter.notifyDataSetChanged();
					recording.setBackgroundResource(R.drawable.btn_hold);
					CommonHelper.closeProgress();
					loadMessages();
					groupAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	public void voiceRecordStopPro(){
		Log.d("CLD_TRACE","ACTION_UP");
		// The flag is cleared first, so a second stop request that arrives later finds 0 and
		// returns.
		if(record_flag == 1){
			record_flag = 0;
			if(recordPopWin != null && recordPopWin.isShowing()){
				recordPopWin.dismiss();		     	
				TextView tv = (TextView)recordPopWin.getContentView().findViewById(R.id.record_prom); 
			    tv.setText(R.string.record_prom);
			}
			
		    // The button changes only when `nativeStopRecord` returns 0; `RecordUnInit` runs in
		    // every case.
		    if (ChatActivity.nativeStopRecord() == 0){
		    	MainActivity.mMainActivity.RecordStop();
		    	recording.setBackgroundResource(R.drawable.btn_hold);
		    	recording.setClickable(false);
		    }
			
			MainActivity.mMainActivity.RecordUnInit();
		     // Recordings over 10240 bytes are sent. Shorter ones show the short-recording popup,
		     // which a one-shot timer dismisses after 1000 ms through
		     // `voiceNotifyRecordShortPrompt`.
		     if(MainActivity.mMainActivity.RecordGetDatalen() > 10240){
		    	CommonHelper.closeProgress();
		    	CommonHelper.showProgress(ctx,"消息正在发送");
		     	sendVoiceMessage("");
		     }
		     else{
			  if(recordshortPopWin != null)
			  		recordshortPopWin.showAtLocation(root, Gravity.CENTER, 0, 0);
		      System.out.println("voiceRecordStopPro 1");
		      final Timer loctimer = new Timer();
		      loctimer.schedule(new TimerTask() {
					public void run() {
						System.out.println("voiceRecordStopPro 2");
						voiceNotifyRecordShortPrompt();
					}
				}, 1000);
		      
		     }
			
		}
	}
	
	/**
	 * Shows the current value before decrementing it. The countdown starts 15000 ms after
	 * recording begins and ticks every 1000 ms, showing 5, 4, 3, 2, 1. The stop request comes at
	 * the tick that finds 0, about 20 s after the start.
	 */
	public void voiceRecordTimePro(){		
		if(recordPopWin != null){
			TextView tv = (TextView)recordPopWin.getContentView().findViewById(R.id.record_prom); 
			tv.setText("还剩余" + leaveRecordTime + "秒");
			leaveRecordTime--;
			System.out.println("voiceRecordTimePro leaveRecordTime = " + leaveRecordTime);
		}
		
	}
	
	public void voiceRecordTimeShortPro(){		
		if(recordshortPopWin != null){
			recordshortPopWin.dismiss();
			recording.setBackgroundResource(R.drawable.btn_hold);
		}
		
	}
	
	public void voiceRecordBeginPro(){
		// Set before the native start, so a release still runs the stop path even if starting
		// fails.
		record_flag = 1;
		Log.d("CLD_TRACE","ACTION_DOWN");
		recordPopWin.showAtLocation(root, Gravity.CENTER, 0, 0);
		MainActivity.mMainActivity.RecordInit(8000,1,16,0,256*10,0);
		if (ChatActivity.nativeStartRecord() == 0){
	     	recording.setBackgroundResource(R.drawable.btn_holda);
			MainActivity.mMainActivity.RecordStart();
	     	leaveRecordTime = 5;
	     	System.out.println("voiceRecordBeginPro 1");
	     	// Cancels any earlier countdown before the new one is scheduled.
	     	resetTimer();
	     	timer = new Timer();
            timer.schedule(new TimerTask() {
				public void run() {
					System.out.println("schedule run leaveRecordTime = " + leaveRecordTime);
					// This check runs on the timer thread, while the decrement runs on the main
					// thread through `mhandler`.
					if(leaveRecordTime <= 0){				
						System.out.println("voiceRecordBeginPro 2");
						resetTimer();						
						voiceNotifyStop();
					}
					else voiceNotifyTimePrompt();
				}
			}, 15000, 1000);
	     	
	    }
	}
	
	public void voiceRecordLowMemPro(){
		Log.d("CLD_TRACE","voiceRecordLowMemPro");
	}
	
	public void voiceNotifyStop(){
		Log.d("CLD_TRACE","voiceNotifyStop");
		mhandler.post(new Runnable() {		
			public void run() {
				voiceRecordStopPro();				
			}
		});
	}
	
	public void voiceNotifyTimePrompt(){
		System.out.println("voiceNotifyTimePrompt2");
		mhandler.post(new Runnable() {		
			public void run() {
				voiceRecordTimePro();				
			}
		});
	}
	
	public void voiceNotifyRecordShortPrompt(){
		Log.d("CLD_TRACE","voiceTimePrompt");
		mhandler.post(new Runnable() {		
			public void run() {
				voiceRecordTimeShortPro();				
			}
		});		
	}
	
	public void voiceNotifyLowMemory(){
		mhandler.post(new Runnable() {		
			public void run() {
				voiceRecordLowMemPro();				
			}
		});
		
	}
	
	private void resetTimer(){
		if(timer != null){
			System.out.println("resetTimer");
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Option opens the `Option` screen, and leave asks for confirmation. Return sets the `Group`
	 * result to 0 and closes the screen; confirming leave sets it to 1.
	 */
	View.OnClickListener bottomListener= new View.OnClickListener(){
		public void onClick(View v) {
		switch(v.getId()){
			case R.id.option:{
				option();
				}break;
			case R.id.leave:{
				showDialog();
				}break;
			case R.id.ret:{
				Group.setResultCode(0);
				finish();
				}break;
			}
		}
	};
	    
	    {
	        // Trims the text and removes \r, \t, \n and \f. Only non-empty text is sent, behind a
	        // progress dialog that `notifyTextChatUIRefresh` closes. The editor is cleared in
	        // every case.
	        sendListener = new View.OnClickListener(){	  
				public void onClick(View v) {
					if(v.getId() == sendBtn.getId()){
						String tempStr=null;
						if((tempStr = textEditor.getText().toString())!= null){
							tempStr = tempStr.trim().replaceAll("\r", "")
									.replaceAll("\t","").replaceAll("\n","")
									.replaceAll("\f", "");
							if(!tempStr.equals("")){
								CommonHelper.closeProgress();
								CommonHelper.showProgress(ctx,"消息正在发送");
								System.out.println("CommonHelper.showProgress");
								sendTextMessage(tempStr);
							}	
						}							
						textEditor.setText("");
					}
				}
		    };
	    }
}
