/*
 * Keeps the app's in-memory message lists, polls the server for new messages and turns message
 * events into screens, dialogs and status-bar notifications. A single shared instance holds three
 * history lists: system message entities, type 99 messages and type 100 messages. The init,
 * pull-down and pull-up methods fill these lists from the message APIs and report each outcome to
 * the UI with HFModesManager message codes such as 2107, 2108 and 2110. Messages pushed while the
 * app is in the background are appended as JSON lines to a cache file, which readOutReceiveData
 * later merges into storage and deletes. Notification clicks are routed by landscape mode,
 * navigation state and each message's follow action, while Tms messages are decoded by type number
 * into notification text or the extras of a new mode. checkEnterpriseMsg and checkTravelMsg choose
 * which list a message screen opens by comparing unread, loaded and stored counts.
 */
package com.belbetra.cm.util.ucenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.ui.feedback.util.CldAuditCacheUtil;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.ucenter.mode.CldModeM84;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8_T;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.hy.CldTmsMessageManager;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.message.CldDalKMessage;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.module.message.CldKMessageHitroyDB;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

public class CldKMessageUtil {
	
    private static final String TAG = "CldModeM8_S";
    /**
     * Message type sent with the first-page and older-page requests that fill lstOfMessageHistory;
     * getNewMessageCount and checkEnterpriseMsg pass the same number 99 as a literal when counting
     * unread messages.
     */
    private int messageType = 99;
    /**
     * Message type for the requests that fill lstTravelHistoryNewMsg, and for the unread and
     * stored totals that checkTravelMsg compares.
     */
    private int TRAVEL_TYPE = 100;
    /**
     * Page size of each type-99 request, used for the first page in initMessageData and for each
     * older page in upLoadingDeal.
     */
    private int count = 10;
    /**
     * Page size of each type-100 request, for both the first page and each older page.
     */
    private int TRAVEL_COUNT = 10;
    /**
     * Created lazily by getInstance; every list, the timer and the notification objects below
     * belong to this one object.
     */
    private static CldKMessageUtil cldKMessageUtil;
    
    /**
     * Cap that downLoadingDeal applies to lstOfMsgHistory when it puts a fetched page in front of
     * the held entries.
     */
    private static final int MAX_LENGTH = 100;
    /**
     * 历史消息
     */
    private List<CldKMessageEnity> lstOfMsgHistory = new ArrayList<CldKMessageEnity>();
    /**
     * Type-99 messages: initMessageData replaces the contents and upLoadingDeal appends older
     * pages at the end, reading the last entry's id and download time as the paging cursor.
     */
    private List<CldKMessage> lstOfMessageHistory = new ArrayList<CldKMessage>();
    /**
     * Type-100 messages, with the same replace-then-append rule as lstOfMessageHistory;
     * initTravelMsgData fills it and dealTravelPullUpEvent pages from its last entry.
     */
    private List<CldKMessage> lstTravelHistoryNewMsg = new ArrayList<CldKMessage>();

   
    /**
     * Extra keys that parseMsgData puts on the Y30 intent.
     */
    public static final String ENTERPRISE_MSG_NAME = "companyName";
    public static final String ENTERPRISE_ID = "enterprise_id";
    public static final String ENTERPRISE_MSG_INVITECODE = "enterprise_msg_invitecode";
    /**
     * Number of messages downLoadingDeal asks for in each downMessageHistory request.
     */
    private static final int PAGE_SIZE = 10;
    public static final String ENTERPRISE_MSG_TIME = "enterprise_msg_time";
    public static final String ENTERPRISE_MSG_TITLE = "enterprise_msg_title";
    public static final String ENTERPRISE_MSG_CONTENT = "enterprise_msg_content";
    public static final String ENTERPRISE_MSG_ID = "enterprise_msg_id";
    /**
     * Boolean extra set by checkEnterpriseMsg and checkTravelMsg; true and false select the two
     * lists named in their inline notes.
     */
    public static final String MSG_SWITCH = "msg_switch";
    /**
     * Broadcast action of new system messages (CldPushService, extra "lstOfSysMsg"), read by
     * CldSysMsgReceiver. The original's string is unknown; this one follows the session action.
     */
    public static final String SYSMSG = "cld.navi.mainframe.sysmsg";
    /** Broadcast action of an invalid session (CldPushService.checkSession), as CldModeMap registers it. */
    public static final String SESSIONRECEIVER = "cld.navi.mainframe.session.invalid";
    
    
    // 接受消息的定时器
    private ScheduledFuture<?> recMsgTimer;
    //cache msg
    private String msgCachDir = CldNaviCtx.getAppPath() + "/Cldcach/";
    /**
     * Held between setNotifiClickMessage and resetNotifiClickMessage; within this class only
     * getNotifiClickMessage reads it.
     */
    private CldKMessageEnity clickNotifiMessage;
    private long lasttime;
    private long lastid;
    /**
     * Store count from the last type-1001 message seen by setMsgShowText or parseMsgData.
     * parseMsgData puts it on every Y30 intent, so a later message of another type still carries
     * the earlier value.
     */
    private int waybillCount;
	
	/**
	 * Creates the cache directory so that dealMessageArrived can later create the cache file
	 * without a missing parent folder.
	 */
	private CldKMessageUtil() {
		File file = new File(msgCachDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static CldKMessageUtil getInstance(){
		if(cldKMessageUtil==null){
			cldKMessageUtil = new  CldKMessageUtil();
		}
		return cldKMessageUtil;
	}
	
   /**
    * 启动接受消息
    */
   public void startRecMsg() {
       // The message filters are set by project type before the login check, so they are in place
       // even when polling does not start.
       if (CldNvBaseEnv.getProjectType() == 2) {
           CldDalKMessage.getInstance().setTmsMsgFilter(CldDeliTmsMessageUtil.CldTmsMsgType.getMsgFilter());
           CldDalKMessage.getInstance().setTeamMsgFilter(CldTeamMessageUtil.CldTeamMsgType.getMsgFilter());
       } else if (CldNvBaseEnv.getProjectType() == 1) {
           CldDalKMessage.getInstance().setTeamMsgFilter(CldTeamMessageUtil.CldTeamMsgType.getMsgFilter());
       }
       // Polling needs a logged-in account; without one the method returns early and leaves any
       // earlier timer running.
       if(!CldKAccountAPI.getInstance().isLogined())return;
       // A previous schedule is cancelled first, so repeated calls leave a single poll running on
       // the new future.
       if (this.recMsgTimer != null)
       {
           this.recMsgTimer.cancel(true);
       }
       // 延迟1秒启动，每30秒轮询一次
       this.recMsgTimer = CldTask.schedule(new TimerTask() {
           public void run()
           {
               	// Each poll asks for new app messages. Only result code 0 passes the list on to
               	// handMsgDeal; results with any other code are dropped.
               	CldKMessageAPI.getInstance().recAPPKMessage(0,-1L, -1L, new CldKMessageAPI.IKMessageListener() {
               		
               		@Override
               		public void onGetMessageListResult(int arg0, List<CldKMessage> arg1) {
               			 if (arg0 == 0)
                        {
                            handMsgDeal(arg1);
                        }
               			
               		}
               	});
           }
       }, 1000L, 30000L);
       
   }
   
   public void stopRecMsg()
   {
       // The timer is cancelled only while the account is logged out; while logged in, polling
       // keeps running and the field is kept.
       if(!CldKAccountAPI.getInstance().isLogined()){
           if (this.recMsgTimer != null)
           {
               this.recMsgTimer.cancel(true);
               this.recMsgTimer = null;
           }
       }
   }
   
   private void handMsgDeal(List<CldKMessage> list) {
       if(list == null || list.size() < 0){
           return ;
       }
       CldLog.d("msg", "rec msg size="+list.size());
       // The batch is saved to history before 2191 is sent, so a screen that refreshes on that
       // message already sees it. The same list then goes to the Tms manager for project type 2 or
       // to the team manager for project type 1.
       CldKMessageAPI.getInstance().saveMessageToHistory(list);
       sendRecNewUpdateMessage();
       if(CldNvBaseEnv.getProjectType() == 2) {
           CldTmsMessageManager.getInstance().handleTmsMsg(list);
       } else if(CldNvBaseEnv.getProjectType() == 1) {
           CldTeamMessageManager.getInstance().handleTeamMsg(list);
       }
   }
   
    /**
     * 初始化
     */
	public void initData() {
		//先读取缓存的消息
		this.readOutReceiveData();
		//初始化历史消息数据
		CldKMiMessageAPI.getInstance().initMessageHistroy(100,new CldKMiMessageAPI.ICldMiMessageHistoryListener() {
			@Override
			public void onGetMessageHistory(final int result,
					final List<CldKMessageEnity> list) {
				// The callback replaces the whole system history under the list's lock. Only
				// result entries are added, and a result longer than 100 contributes its first 99,
				// so a result of 150 leaves 99 entries while a result of 100 keeps all 100.
				if (lstOfMsgHistory != null) {
						synchronized (lstOfMsgHistory) {
							lstOfMsgHistory.clear();
	                        if (list != null && list.size() > 0) {
	                            if (list.size() > 100) {
	                                lstOfMsgHistory.addAll(list.subList(0, 99));
	                            }
	                            else {
	                                lstOfMsgHistory.addAll(list);
	                            }
	                        }
							List<CldKMessageEnity> newList = getMessageHistory();
							// The outcome is judged on a fresh snapshot: a non-empty history sends
							// 2107 and an empty one sends 2108, each carrying the result code, and
							// then 2191 follows.
							if (newList != null && newList.size() > 0) {
								CldLog.i("tripshare", "收到的消息列表数量--"+lstOfMsgHistory.size());
								HFModesManager.sendMessage(null,
										2107, result, null);
							} else {
								HFModesManager.sendMessage(
										null,
										2108,
										result,
										null);
							}
						sendRecNewUpdateMessage();
					}
				} else {
					// Reached only when the list field is null; the UI then gets 2108 with 10005
					// in place of the server result.
					HFModesManager.sendMessage(
							null,
							2108,
							10005,
							null);
				}
			}
		});
	}
        /**
         * Loads the first page of type-99 messages; isPullDown chooses between the refresh codes
         * 2110/2111 and the first-load codes 2107/2108.
         */
        public void initMessageData(final boolean isPullDown) {
            CldKMessageAPI.getInstance().initMessageHistory(messageType, count, new CldKMessageAPI.IKMessageListener() {
               @Override
               public void onGetMessageListResult(int error, List<CldKMessage> list) {
                   CldLog.i("---result-"+error);
                   // Any error, or an empty or null list, sends 2108 whatever isPullDown is, and
                   // leaves lstOfMessageHistory as it was.
                   if (error == 0 && list != null && list.size() > 0) {
                       if (lstOfMessageHistory != null) {
                          lstOfMessageHistory.clear();
                          lstOfMessageHistory.addAll(list);
                       }
                       List<CldKMessage> newList = getMsgHistory();
                       if (newList != null && newList.size() > 0) {
                          if (isPullDown) {
                              HFModesManager.sendMessage(null, 2110, error, null);
                          } else {
                              HFModesManager.sendMessage(null, 2107,error, null);
                          }
                       }
                       else {
                           if (isPullDown) {
                              HFModesManager.sendMessage(null, 2111, error, null);
                          } else {
                              HFModesManager.sendMessage(null, 2108, error, null);
                          }
                       }
                       sendRecNewUpdateMessage();
                   } else {
                       HFModesManager.sendMessage(null, 2108, error, null);
                   }
               }
            });
         }
       /**
        * Follows the same flow as initMessageData, but for type 100 messages that go into
        * lstTravelHistoryNewMsg, with the same codes sent to the UI.
        */
       public void initTravelMsgData(final boolean isPullDown){
           CldKMessageAPI.getInstance().initMessageHistory(TRAVEL_TYPE, TRAVEL_COUNT, new CldKMessageAPI.IKMessageListener() {
               @Override
               public void onGetMessageListResult(int error, List<CldKMessage> list) {
                   CldLog.i("TJ", "---initTravelMsgData---"+error);
                   if (error == 0 && list != null && list.size() > 0) {
                       if (lstTravelHistoryNewMsg!= null) {
                           lstTravelHistoryNewMsg.clear();
                           lstTravelHistoryNewMsg.addAll(list);
                       }
                       List<CldKMessage> newList = getHistoryTravelMsg();
                       if (newList != null && newList.size() > 0) {
                          if (isPullDown) {
                              HFModesManager.sendMessage(null, 2110, error, null);
                          } else {
                              HFModesManager.sendMessage(null, 2107,error, null);
                          }
                       }
                       else {
                           if (isPullDown) {
                              if (error==23001) {
                                  HFModesManager.sendMessage(null, 2114, error, null);
                              } else {
                                  HFModesManager.sendMessage(null, 2111, error, null);
                              }
                          } else {
                              HFModesManager.sendMessage(null, 2108, error, null);
                          }
                       }
                       sendRecNewUpdateMessage();
                   } else {
                       HFModesManager.sendMessage(null, 2108, error, null);
                   }
               }
           });
       }
       
       /**
        * Sends 2107 or 2108 according to whether lstOfMessageHistory holds any message at call
        * time, passes resultCode along, and then sends 2191.
        */
       public void getMessageHistoryData(List<CldKMessage> list, final int resultCode) {
       	List<CldKMessage> newList = getMsgHistory();
       	 if (newList != null && newList.size() > 0) {
                HFModesManager.sendMessage(null, 2107,resultCode, null);
            }
       	 else {
                HFModesManager.sendMessage(null, 2108, resultCode, null);
            }
            sendRecNewUpdateMessage();
        }
       
	/**
	 * Fetches PAGE_SIZE system messages relative to messageId and puts them in front of the held
	 * history. 2110 is sent with the result code even when the page is empty or null.
	 */
	public void downLoadingDeal(String messageId) {
		CldKMiMessageAPI.getInstance().downMessageHistory(messageId, PAGE_SIZE,
				new CldKMiMessageAPI.ICldMiMessageHistoryListener() {
					@Override
					public void onGetMessageHistory(final int result,
							final List<CldKMessageEnity> list) {
						if (list != null && list.size() > 0) {
							if (lstOfMsgHistory != null) {
								synchronized (lstOfMsgHistory) {
									// Worked case: with 95 entries held and 10 fetched, count is
									// 105, so the first 95 - 5 - 1 = 89 held entries are kept
									// behind the 10 new ones, leaving 99 in the list.
									int count = lstOfMsgHistory.size() + list.size();
									if(count > MAX_LENGTH){
										List<CldKMessageEnity> temp = new ArrayList<CldKMessageEnity>();
										temp.addAll(lstOfMsgHistory.subList(0, lstOfMsgHistory.size() - (count - MAX_LENGTH) - 1));
										lstOfMsgHistory.clear();
										// Inserting at index 0 puts the fetched page ahead of the
										// kept entries, in the order the API returned it.
										lstOfMsgHistory.addAll(0, list);
										lstOfMsgHistory.addAll(temp);
									}else{
										lstOfMsgHistory.addAll(0, list);
									}
								}
							}
						}
						    HFModesManager.sendMessage(null,
							2110, result, null);
			}});
	}
	
	/**
	 * Synchronized on the instance. Requests the type-99 page that comes before the last held
	 * message, keyed by that message's id and download time; when the list is empty it calls
	 * initData instead.
	 */
	public synchronized void upLoadingDeal() {
		if (lstOfMessageHistory.size() > 0) {
		    final long messageid = lstOfMessageHistory.get(lstOfMessageHistory.size() - 1).messageid;
		    final long downloadtime = lstOfMessageHistory.get(lstOfMessageHistory.size() - 1).downloadtime;// 消息时间戳
			CldKMessageAPI.getInstance().recOldMessageHistory(messageType, count,
					messageid, downloadtime, new CldKMessageAPI.IKMessageListener() {
			            @Override
			            public void onGetMessageListResult(int error, List<CldKMessage> list) {
			                // A non-empty page is appended at the end, then 2107 or 2108 and 2112
			                // are sent. An empty or null page sends 2115 for error 23001 and 2113
			                // for any other code, and the list stays as it was.
			                if (list != null && list.size() > 0 && lstOfMessageHistory != null) {
			                	lstOfMessageHistory.addAll(list);
			                	getMessageHistoryData(list, error);
			                    HFModesManager.sendMessage(null, 2112, error, null);
			                } else { 
			                	if (error==23001) {
			                		HFModesManager.sendMessage(null, 2115,error, null);
			                	} else {
			                		HFModesManager.sendMessage(null, 2113,error, null);
			                	}
			                }
			            }
                    });
		} else {
			initData();
		}
	}
	
    /**
     * Travel version of upLoadingDeal: it pages type 100 messages back from the last entry of
     * lstTravelHistoryNewMsg and sends the same codes. It also reports through
     * getMessageHistoryData and falls back to initData when the list is empty.
     */
    public void dealTravelPullUpEvent () {
        if (lstTravelHistoryNewMsg.size() > 0) {
            final long messageid = lstTravelHistoryNewMsg.get(lstTravelHistoryNewMsg.size() - 1).messageid;
            final long downloadtime = lstTravelHistoryNewMsg.get(lstTravelHistoryNewMsg.size() - 1).downloadtime;// 消息时间戳
            CldKMessageAPI.getInstance().recOldMessageHistory(TRAVEL_TYPE, TRAVEL_COUNT,
                    messageid, downloadtime, new CldKMessageAPI.IKMessageListener() {
                        @Override
                        public void onGetMessageListResult(int error, List<CldKMessage> list) {
                            if (list != null && list.size() > 0 && lstTravelHistoryNewMsg != null) {
                                lstTravelHistoryNewMsg.addAll(list);
                                getMessageHistoryData(list, error);
                                HFModesManager.sendMessage(null, 2112, error, null);
                            } else { 
                                if (error==23001) {
                                    HFModesManager.sendMessage(null, 2115,error, null);
                                } else {
                                    HFModesManager.sendMessage(null, 2113,error, null);
                                }
                            }
                        }
                    });
        } else {
            initData();
        }
    }
	
	/**
	 * 删除消息
	 * 
	 */
	public void deleteMessage(final CldKMessageEnity msg,final ICldResultListener listener) {
		// A null message reports -1 to the listener and never reaches the server.
		if (msg == null) {
		    if (listener != null) {
		        listener.onGetResult(-1);
		    }
		    return ;
		}
		CldKMiMessageAPI.getInstance().deleteMessage(msg.getMessageId(), new ICldResultListener() {
            @Override
            public void onGetResult(int result) {
                // Local entries are removed only after the server reports 0. A failed delete
                // leaves the list alone and forwards the server's code to the listener.
                if (result == 0) {
                    if (lstOfMsgHistory != null) {
                        synchronized (lstOfMsgHistory) {
                            // 清除本地数据
                            for (int i = 0; i < lstOfMsgHistory.size(); i++) {
                                // Matching is by message id with String.equals, so msg must come
                                // back from getMessageId with a non-null id.
                                if (msg.getMessageId().equals(lstOfMsgHistory.get(i).getMessageId())) {
                                    lstOfMsgHistory.remove(i);
                                }
                            }
                            if (listener != null) {
                                listener.onGetResult(0);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onGetResult(result);
                    }
                }
            }
        });
		
	}
	
	/**
	 * 当登陆状态改变时清空历史消息记录
	 */
	public void onLoginStatusChanged() {
		// Recreates the list if it is null so that the lock below has an object. It then empties
		// the list, reloads system history through initData and tells the message API that the
		// account has logged out.
		if (lstOfMsgHistory == null) {
            lstOfMsgHistory = new ArrayList<CldKMessageEnity>();
        }
		synchronized (lstOfMsgHistory) {
			if (lstOfMsgHistory.size() > 0) {
				lstOfMsgHistory.clear();
			}
		}
		initData();
		CldKMessageAPI.getInstance().onLoginOut();
	} 
	
	/**
	 * Only merges the background cache and requests nothing from the server.
	 */
	public void init(){
	    this.readOutReceiveData();
	}
	
	/**
	 * Merges messages that dealMessageArrived cached while the app was in the background. Each
	 * non-empty line is parsed as JSON, lines that do not parse are dropped, and entries whose id
	 * getMessageById already finds in storage are removed before saveMessage.
	 */
	public void readOutReceiveData(){
        File cachFile = new File(msgCachDir+"/CldMsgCach.cld");
        // Nothing happens when no cache file exists, which is the usual case after a previous
        // merge deleted it.
        if(cachFile.exists()) {
            List<CldKMessageEnity> lstOfMsgOutData = new ArrayList<CldKMessageEnity>();
            BufferedReader br;
            String line;
            try {
                br = new BufferedReader(new FileReader(cachFile));
                while ((line = br.readLine()) != null) {
                    if(!TextUtils.isEmpty(line)) {
                        CldKMessageEnity mEnity = CldKMessageEnity.parseJson(line);
                        if(mEnity != null) {
                            lstOfMsgOutData.add(mEnity);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file is deleted once any line has parsed, even if every entry then turns out to
            // be a duplicate. If no line parses, the file stays and is read again on the next
            // call.
            if(lstOfMsgOutData.size() > 0) {
                for(int i=0;i<lstOfMsgOutData.size();i++){
                    if(lstOfMsgOutData.get(i) != null){
                        if(CldKMiMessageAPI.getInstance().getMessageById(lstOfMsgOutData.get(i).getMessageId()) != null) {
                            // Stepping i back after remove makes the next entry, which has shifted
                            // into slot i, get checked rather than skipped.
                            lstOfMsgOutData.remove(i);
                            i--;
                        }
                    }
                }
                // Only the entries not yet in storage are saved; 2191 follows when at least one of
                // them remains.
                CldKMiMessageAPI.getInstance().saveMessage(lstOfMsgOutData);
                //保存后再删除缓存文件
                cachFile.delete();
                
                //读取完信息更新界面
                if(lstOfMsgOutData.size() > 0) 
                sendRecNewUpdateMessage();
            }
        }
    }
	
	/**
	 * Empties the system history and detaches both message APIs; the two type lists and the poll
	 * timer are left as they are.
	 */
	public void uninit(){
		//reset数据
		if (lstOfMsgHistory != null) {
			synchronized (lstOfMsgHistory) {
				lstOfMsgHistory.clear();
			}
		}
		//取消监听
		CldKMiMessageAPI.getInstance().uninit();
		CldKMessageAPI.getInstance().uninit();
	}
	
	/**
	 * Handles one pushed message: follow actions 4 and 5 are skipped here. Other messages are
	 * stored as device messages when kuid is 0 and as user messages otherwise, and then the UI
	 * gets 2191.
	 */
	public void dealMessageArrived(Context context, CldKMessageEnity message) {
	    if (message == null) {
	        return;
	    }
		int act = message.getFollowAct();
		if (act==4||act==5) {
			//团队司机消息
		}else {
			CldLog.d("mimessage", "dealMessageArrived!");
	        if(message.getKuid() == 0) {
	            CldKMiMessageAPI.getInstance().saveDeviceMessage(message);
	        } else {
	            CldKMiMessageAPI.getInstance().saveUserMessage(message);
	        }
	        sendRecNewUpdateMessage();
	        // While the app is in the background the message is also appended as one JSON line to
	        // the cache file. Append mode keeps the earlier lines until readOutReceiveData merges
	        // the file and deletes it.
	        if(!CldMiPushAPI.isAppOnForeground(context)){
	            CldLog.d("mimessage", "not before!save msg to file!");
	            if(!TextUtils.isEmpty(message.toJsonString())){
	                String msg = message.toJsonString()+"\n";
	                File cachFile = new File(msgCachDir+"/CldMsgCach.cld");
	                try {
	                    if(!cachFile.exists())
	                        cachFile.createNewFile();
	                    // Opening the writer with append set to true adds the line after existing
	                    // content instead of replacing the file.
	                    FileWriter fileWriter = new FileWriter(cachFile,true);
	                    fileWriter.write(msg);
	                    fileWriter.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
		}
	}
	
	public void dealNotificationClicked(Context context,CldKMessageEnity msgEnity) {
	    if (msgEnity == null) {
	        return;
	    }

		// Landscape mode and navigation each hand the click to the ucenter handler and return
		// early. Team messages (actions 4 and 5) send a different handler code, and the message is
		// marked read only on the portrait, non-navigation path below.
		if (HFModesManager.isLandScapeMode()) {
			if (msgEnity.getFollowAct() == 4 || msgEnity.getFollowAct() == 5) { // Team消息入横屏处理
				CldUcenterUiUtils.getmHandler().sendEmptyMessage(107);
			} else {
				CldUcenterUiUtils.getmHandler().sendEmptyMessage(105);
			}
			return;
		}

		if (CldGuide.isInNaviStatus()) {
			if (msgEnity.getFollowAct() == 4 || msgEnity.getFollowAct() == 5) { // Team消息入导航处理
				CldUcenterUiUtils.getmHandler().sendEmptyMessage(108);
			} else {
				CldUcenterUiUtils.getmHandler().sendEmptyMessage(106);
			}
			return;
		}

		CldLog.d("mimessage", "dealNotificationClicked!");
		CldLog.d("mimessage", "act=" + msgEnity.getFollowAct() + ";val="
				+ msgEnity.getFollowActVal());
		long toUserId = msgEnity.getKuid();
		int act = msgEnity.getFollowAct();
		String val = msgEnity.getFollowActVal();
		// Action 1 and any unknown value open the message list for the message's kuid. Action 2
		// opens CldModeM84 for the value msgdetail and the list otherwise, and action 3 opens the
		// value as a web page when it is non-empty. Actions 4 and 5 open the audit page when a
		// value exists and otherwise do nothing.
		switch (act) {
		case 1:
			turnMessageMode(context, toUserId);
			break;
		case 2:
			if ("msgdetail".equals(val)) {
				Intent intent = new Intent();
		        intent.setClass(context, CldModeM84.class);
		        // The entity goes in as the msg extra, and isNeedFreshM8 is set to true on the
		        // same intent.
		        intent.putExtra("msg", msgEnity);
		        intent.putExtra("isNeedFreshM8", true);
		        HFModesManager.createMode(intent);
			} else
				turnMessageMode(context, toUserId);
			break;
		case 3:
			if (!TextUtils.isEmpty(val)) {
				enterH5Activity(msgEnity, 3);
			} else {
				turnMessageMode(context, toUserId);
			}
			break;
		case 4:
		case 5:
			if (!TextUtils.isEmpty(val)) {
				// The order-changed flag is raised before the jump, so it is already set when the
				// audit page opens with S51.
				CldAuditCacheUtil.mIsOrderChanged = true;
				CldAuditUtil.jumpToAudit(context, val, "S51");
			}
			break;
		default:
			turnMessageMode(context, toUserId);
			break;
		}
		// Marks the message read by id after every branch of the switch, including actions 4 and 5
		// that had no value.
		CldKMiMessageAPI.getInstance().updateMessageStatus(msgEnity.getMessageId());
	}
	
	/**
	 * Project type 1 opens CldModeM8_T and type 2 opens the class registered as M8_S, each with
	 * msgKuid as an extra; any other project type only logs a warning and opens nothing.
	 */
	private void turnMessageMode(Context context,long toSpecifyId){
		Intent intent;
		intent = new Intent();
		intent.putExtra("msgKuid", toSpecifyId);
		if(CldNvBaseEnv.getProjectType()==1){
			intent.setClass(context, CldModeM8_T.class);
			HFModesManager.createMode(intent);
		}else if(CldNvBaseEnv.getProjectType()==2){
			intent.setClass(context, CldNaviCtx.getClass("M8_S"));
			HFModesManager.createMode(intent);
		}else{
		    CldLog.w(TAG, "unkonwn project!");
		}
	}

	/**
	 * Stores the messagebox setting and then opens Y12 with return set to true; turnY13 stores the
	 * same setting, but only after opening Y13.
	 */
	public void turnY12(Context context) {
		CldSetting.put("messagebox", "messagebox");
		Intent intent = new Intent();
		intent.putExtra("return", true);
		intent.setClass(context, CldNaviCtx.getClass("Y12"));
		HFModesManager.createMode(intent);
	}
	
	public void turnY13(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CldNaviCtx.getClass("Y13"));
		HFModesManager.createMode(intent);
		CldSetting.put("messagebox", "messagebox");
	}
	
	/* 获取未读信息数量 */
	public int getNewMessageCount() {
	    // Merges the background cache first, so messages received while away are counted. Project
	    // type 2 adds unread type-99 messages to the system count, and other project types add
	    // type 100.
	    this.readOutReceiveData(); //先读取数据
		int count = 0;
        int projectType = CldNvBaseEnv.getProjectType();
        if(projectType == 2) {
            count = CldKMiMessageAPI.getInstance().getNewMessageCount() + 
                    CldKMessageHitroyDB.getUnReadMsgCount(CldKDecoupAPI.getInstance().getKuid(),99);
        } else {
            count = CldKMiMessageAPI.getInstance().getNewMessageCount() +
                    CldKMessageHitroyDB.getUnReadMsgCount(CldKDecoupAPI.getInstance().getKuid(),100);
        }
        // Totals of 100 or more are reported as 99; for example, 60 system messages plus 45 unread
        // typed messages give 105, and the method returns 99.
        if (count < 100) {
            return count;
        } else {
            return 99;
        }
	}
	/**
	 * 进入活动页面
	 * 
	 * @param msgItem
	 * @param type
	 */
	public void enterH5Activity(final CldKMessageEnity msgItem, final int type) {
	    // Builds the web activity from the message title, the follow value as the URL and the
	    // description, then hands it to the popularize helper with the given type.
	    CldBllKLogo.CldWebActivity activity = new CldBllKLogo.CldWebActivity();
	    activity.setTitle(msgItem.getTitle());
	    String strUrl = msgItem.getFollowActVal();
	    if (!TextUtils.isEmpty(strUrl) && !strUrl.trim().startsWith("http://") &&
	            !strUrl.trim().startsWith("https://")) {
	        strUrl = "http://" + strUrl;
	    }
        activity.setUrl(strUrl);
        activity.setDesc(msgItem.getDescription());
        CldLog.d("mipush", "msg turn H5");
        CldPopularizeUtil.enterActivity(activity, type);
    }
	/**
	 * Looks only at the in-memory system history and does not read storage.
	 */
	public boolean hasMsg(){
       if(lstOfMsgHistory != null && lstOfMsgHistory.size()>0){
           return true;
       }
       return false;
	}
	//获取历史消息（不过滤类型）
	public List<CldKMessageEnity> getMessageHistory() {
	    // Returns a copy taken under the list's lock, so callers can iterate it while callbacks
	    // change the history. An empty history gives a new empty list, never null.
	    List<CldKMessageEnity> list = new ArrayList<CldKMessageEnity>();
        if (lstOfMsgHistory != null && lstOfMsgHistory.size() > 0) {
            synchronized (lstOfMsgHistory) {
                list.addAll(lstOfMsgHistory);
            }
        }
		return list;
	}
	
	//获取按类型过滤的历史消息
	 public List<CldKMessage> getMsgHistory() {
         // Returns a copy of the type-99 history, with the same snapshot rule as
         // getMessageHistory.
         List<CldKMessage> list = new ArrayList<CldKMessage>();
         if (lstOfMessageHistory != null && lstOfMessageHistory.size() > 0) {
             synchronized (lstOfMessageHistory) {
                 list.addAll(lstOfMessageHistory);
             }
         }
         return list;
     }
	 
	  public List<CldKMessage> getHistoryTravelMsg() {
	         // Returns a copy of the type-100 history, taken under its lock.
	         List<CldKMessage> list = new ArrayList<CldKMessage>();
	         if (lstTravelHistoryNewMsg != null && lstTravelHistoryNewMsg.size() > 0) {
	             synchronized (lstTravelHistoryNewMsg) {
	                    list.addAll(lstTravelHistoryNewMsg);
	             }
	         }
	         return list;
	     }
	
	/**
	 * tmss新消息到来更新界面
	 */
	public void sendRecNewUpdateMessage(){
		 // Message 2191 carries no argument; the paths in this class that store or load messages
		 // send it after doing so.
		 HFModesManager.sendMessage(null, 2191, null, null);
	}
	
	public void setNotifiClickMessage(CldKMessageEnity msg){
		clickNotifiMessage = msg;
	}
	
	public  CldKMessageEnity getNotifiClickMessage(){
		return clickNotifiMessage;
	}
	
	public void resetNotifiClickMessage(){
		clickNotifiMessage = null;
	}
	
    /**
     * Sends the sticky-note cache as the object of message 2302 with zero delay. It then shows a
     * status-bar notification for the first cached notification message, if there is one.
     */
    public void withMsgTypeInputPage() {
        List<CldTmsMessageManager.CldTmsMsgSubEnity> msgNotification = CldTmsMessageManager.getInstance().notificationCacheMessage();
        HFModesManager.sendMessageDelayed(null, 2302, CldTmsMessageManager.getInstance().stickyNoteCacheMessage(), null, 0L);
        if (msgNotification != null && msgNotification.size() > 0) {
            setMsgShowText(msgNotification.get(0), true, HFModesManager.getCurrentContext(), null, 0);
        }
    }
    
    /** 通知栏*/
    private NotificationManager manager;
    /**
     * Created on first use and kept, so each later call refills the same notification object and
     * layout.
     */
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Boolean extra set on the NaviOneActivity intent that a notification tap opens.
     */
    public static String NOTIFICATION = "notification";
    /**
     * A fixed id for the Tms notification, so each new notification replaces the previous one and
     * clearNotification can cancel it.
     */
    private static int NOTIFICATION_ID = 1000;
    
    /**
     * Builds status-bar text when isNotification is true, or label text otherwise, from one cached
     * Tms message chosen by its type. A type with no case, or data of an unexpected class, keeps
     * the default notification text and leaves the label untouched.
     */
    private void setMsgShowText(CldTmsMessageManager.CldTmsMsgSubEnity msg, boolean isNotification, Context context, final HFLabelWidget view, int msgType) {
        String showMsg = "";
        // 通知栏文字，未匹配到类型时显示默认文字
        String notificationMsg = "收到货运单消息";
        String showCompany = "";
        // 仅新增运货单时显示公司名
        boolean isShow = false;
        // Only type 1001 sets isShow, so the company line appears only for new tasks. A 1001 task
        // with taskId T and storeCount 3 gives the notification text "T (共3个送货点)" and stores 3 in
        // waybillCount.
        switch (msg.type) {
        case 1001:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd) {
                CldDeliTmsMessageUtil.CldTmsNewTaskComd task = (CldDeliTmsMessageUtil.CldTmsNewTaskComd)msg.data;
                waybillCount = task.storeCount;
                showCompany = task.corpName;
                String countStr = "";
                // The label's count comes from the manager's way-bill count and is left out when
                // that count is 0.
                if (CldTmsMessageManager.getInstance().getWayBillCount() > 0) {
                	countStr = String.valueOf(CldTmsMessageManager.getInstance().getWayBillCount());
                }
                if(isNotification){
                    notificationMsg = task.taskId+" (共"+waybillCount+"个送货点)";
                }else{
                    showMsg = "收到"+countStr+context.getString(R.string.msg_waybill);
                }
                isShow = true;
            }
            break;
        case 1006:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsDispatchComd) {
                CldDeliTmsMessageUtil.CldTmsDispatchComd disp = (CldDeliTmsMessageUtil.CldTmsDispatchComd)msg.data;
                showCompany = disp.corpName;
                if(isNotification){
                    notificationMsg = "调度消息："+showCompany;
                }else{
                    showMsg = "调度消息："+showCompany+context.getString(R.string.msg_detail);
                }
            }
            break;
        case 1011:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsTaskStatusComd) {
                CldDeliTmsMessageUtil.CldTmsTaskStatusComd task = (CldDeliTmsMessageUtil.CldTmsTaskStatusComd)msg.data;
                showCompany = task.corpName;
                if(isNotification){
                    notificationMsg = "更新运货单："+showCompany;
                }else{
                    showMsg = "更新运货单"+context.getString(R.string.msg_detail);
                }
            }
            break;
        case 1004:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsCommonComd) {
                CldDeliTmsMessageUtil.CldTmsCommonComd com = (CldDeliTmsMessageUtil.CldTmsCommonComd)msg.data;
                showCompany = com.corpName;
                if(isNotification){
                    notificationMsg = "货运消息："+showCompany;
                }else{
                    showMsg = "货运消息："+context.getString(R.string.msg_detail);
                }
            }
            break;
        case 1012:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsTaskCancelComd) {
                CldDeliTmsMessageUtil.CldTmsTaskCancelComd com = (CldDeliTmsMessageUtil.CldTmsTaskCancelComd)msg.data;
                showCompany = com.corpName;
                if(isNotification){
                    notificationMsg = "取消运货单："+showCompany;
                }else{
                    showMsg = "取消运货单"+context.getString(R.string.msg_detail);
                }
            }
            break;
        case 1008:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsJoinGroupComd) {
                CldDeliTmsMessageUtil.CldTmsJoinGroupComd group = (CldDeliTmsMessageUtil.CldTmsJoinGroupComd)msg.data;
                showCompany = group.corpName;
                if (isNotification) {
                    notificationMsg = "邀请加入车队："+showCompany;
                } else {
                    showMsg = "邀请加入车队："+showCompany+context.getString(R.string.msg_detail);
                }
            }
            break;
        // Type 1010 fills only the notification text; as a label it produces an empty string, so
        // the view is not changed.
        case 1010:
            if (msg.data != null && msg.data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd) {
                CldDeliTmsMessageUtil.CldTmsKickOutComd kickOut = (CldDeliTmsMessageUtil.CldTmsKickOutComd)msg.data;
                showCompany = kickOut.corpName;
                if (isNotification) {
                    notificationMsg = "退出车队："+showCompany;
                }
            }
            break;
        default:
            break;
        }
        
        if (isNotification) {
            // The notification uses HFModesManager's current context, not the context argument.
            showNotification(HFModesManager.getCurrentContext(), "示例应用", notificationMsg, isShow,showCompany);
        } else {
            if (view != null && !TextUtils.isEmpty(showMsg)) {
                view.setText(showMsg);
            }
        }
    }
    /**
     * Lazily creates the manager, a legacy Notification and its custom RemoteViews, then fills in
     * the current time, the company and the text and posts the result under NOTIFICATION_ID. The
     * company view is hidden unless isShow is true.
     */
    public void showNotification(Context context,String tips,String text,boolean isShow,String showCompany) {
        if (manager == null || notification == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
        }
        // The layout is built once and then reused, so each call sets every view it shows again.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(),R.layout.cld_notification_layout);
        }
            remoteViews.setTextViewText(R.id.msg_time, getSystemTime());
            if (!isShow) {
                remoteViews.setViewVisibility(R.id.companyName, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.companyName, View.VISIBLE);
                remoteViews.setTextViewText(R.id.companyName,showCompany);
            }
        notification.ledARGB = Color.BLUE;  
        notification.ledOnMS = 5000; // 闪光时间，毫秒
        remoteViews.setTextViewText(R.id.msg_waybill, text);
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = tips;
        // Assigning the ongoing flag first and then OR-ing auto-cancel gives both flags together;
        // the assignment also clears any flags left from an earlier call.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 加上可以点击通知后通知消失
        notification.contentView = remoteViews;
        Intent intent = new Intent(context,NaviOneActivity.class);
        intent.putExtra(NOTIFICATION, true);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the same
        // request code, here the app_name resource id. Android 12 and later require pending
        // intents to declare FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,R.string.app_name,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;
        manager.notify(NOTIFICATION_ID, notification);
    }
    /**
     * Channel id for system message notifications; from Android 8 (API 26) every notification must
     * name a channel.
     */
    private static final String SYS_MSG_CHANNEL = "cld_sys_msg";
    /** Ids of the system message notifications; the navigation one keeps NOTIFICATION_ID. */
    private static final int NOTIFICATION_ID_SYSMSG = 1001;
    /**
     * Separate ids let the H5, system message and Tms notifications be shown side by side without
     * replacing one another.
     */
    private static final int NOTIFICATION_ID_H5 = 1002;

    /**
     * Posts a plain auto-cancel notification through the builder API, and drops it silently when
     * no NotificationManager is available. On API 26 and later the channel is created on every
     * call; creating it again with the same id does not add a second channel.
     */
    private static void postSysNotification(Context context, int id, String title, String text,
            PendingIntent contentIntent) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        android.app.Notification.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new android.app.NotificationChannel(SYS_MSG_CHANNEL,
                    "系统消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, SYS_MSG_CHANNEL);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        // The ticker and the content both show text, and setWhen stamps the notification with the
        // current time.
        builder.setSmallIcon(R.drawable.app_icon36).setContentTitle(title).setContentText(text)
                .setTicker(text).setAutoCancel(true).setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis());
        nm.notify(id, builder.build());
    }

    /**
     * Notification of pushed H5 activities (system message type 21): the latest one is shown,
     * and a tap opens its page in the browser activity. isAppRunning makes no difference.
     */
    public void createH5ActNotification(Context context,
            ArrayList<com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage> lstMsg,
            boolean isAppRunning) {
        // A null context or a null or empty list posts nothing.
        if (context == null || lstMsg == null || lstMsg.isEmpty()) {
            return;
        }
        // The last list entry is treated as the newest and is the only one shown; a null last
        // entry posts nothing.
        com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage msg = lstMsg.get(lstMsg.size() - 1);
        if (msg == null) {
            return;
        }
        // The app name stands in when the message has no title.
        String title = TextUtils.isEmpty(msg.getTitle()) ? context.getString(R.string.app_name)
                : msg.getTitle();
        Intent intent;
        // Without a hyperlink, a tap only opens NaviOneActivity; with one, it opens CldWebBrowser
        // at that link under the chosen title.
        if (TextUtils.isEmpty(msg.getHyperlink())) {
            intent = new Intent(context, NaviOneActivity.class);
        } else {
            intent = new Intent(context, com.belbetra.cm.ui.webbrowser.CldWebBrowser.class);
            intent.putExtra(com.belbetra.cm.ui.webbrowser.CldWebBrowser.WEB_TITLE, title);
            intent.putExtra(com.belbetra.cm.ui.webbrowser.CldWebBrowser.OPEN_URL, msg.getHyperlink());
            intent.putExtra(com.belbetra.cm.ui.webbrowser.CldWebBrowser.WEB_RESULTCODE,
                    com.belbetra.cm.ui.webbrowser.CldWebBrowser.RESULT_CODE_OTHER);
        }
        // A PendingIntent built on a non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID_H5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        postSysNotification(context, NOTIFICATION_ID_H5, title, msg.getContent(), pi);
    }

    /**
     * Notification of new system messages: one message shows its title and content, several
     * show their count; a tap hands the newest one as a pushed message (PushMsgEnity, which opens
     * the message list) to CldSysMsgClickReceiver. isAppRunning makes no difference.
     */
    public void createNewMsgNotification(Context context,
            List<com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage> lstMsg,
            boolean isAppRunning) {
        if (context == null || lstMsg == null || lstMsg.isEmpty()) {
            return;
        }
        String title = context.getString(R.string.app_name);
        // The default title is the app name and the default text carries the count, so three
        // messages put 3 into it. A single non-null message shows its own title and content
        // instead wherever they are non-empty.
        String text = "收到" + lstMsg.size() + "条系统消息";
        if (lstMsg.size() == 1 && lstMsg.get(0) != null) {
            if (!TextUtils.isEmpty(lstMsg.get(0).getTitle())) {
                title = lstMsg.get(0).getTitle();
            }
            if (!TextUtils.isEmpty(lstMsg.get(0).getContent())) {
                text = lstMsg.get(0).getContent();
            }
        }
        // The tap is delivered as a broadcast to CldSysMsgClickReceiver rather than opening an
        // activity directly.
        Intent intent = new Intent(context, CldSysMsgClickReceiver.class);
        com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage newest = lstMsg.get(lstMsg.size() - 1);
        if (newest != null) {
            // The newest message becomes a CldKMessageEnity with the current kuid and follow
            // action 1, which dealNotificationClicked maps to turnMessageMode. A null newest entry
            // leaves the broadcast without a PushMsgEnity extra.
            CldKMessageEnity msg = new CldKMessageEnity();
            msg.setMessageId(String.valueOf(newest.getMessageId()));
            msg.setTitle(newest.getTitle());
            msg.setDescription(newest.getContent());
            msg.setDownloadtime(newest.getDownloadTime());
            msg.setKuid(CldKDecoupAPI.getInstance().getKuid());
            msg.setFollowAct(1);
            intent.putExtra("PushMsgEnity", msg);
        }
        // The request code matches the notification id, so a later call updates the same pending
        // broadcast with the newer extra.
        PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFICATION_ID_SYSMSG, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        postSysNotification(context, NOTIFICATION_ID_SYSMSG, title, text, pi);
    }

    /**
     * Cancels only NOTIFICATION_ID; the system and H5 notifications keep their own ids and stay
     * visible.
     */
    public void clearNotification(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
    /**
     * 点击后通知处理
     * 
     * @param context
     */
    public void notificationMsgDispose(Context context) {
        // 取消消息通知
        clearNotification(context);
        // 取一次通知缓存的消息列表
        List<CldTmsMessageManager.CldTmsMsgSubEnity> msgNotification = CldTmsMessageManager.getInstance().notificationCacheMessage();
        // Java generics do not let a List of sub-entities pass as a List<Object>, so the cached
        // entries are copied into one for parseMsgData.
        List<Object> list = new ArrayList<Object>();
        list.addAll(msgNotification);
        // During navigation only a toast appears, and without a login nothing opens; the
        // notification has already been cleared in both cases.
        if (CldGuide.isInNaviStatus()) {
            CldModeUtils.showToast(HFModesManager.getCurrentContext().getString(R.string.msg_check));
            return;
        } else if (!CldKAccountUtil.getInstance().isLogined()) {
            return;
        }
        parseMsgData(list, context, 0);
    }
    
    /**
     * Marks one message's status on the server. A null message sends nothing, and the callback
     * ignores the result code.
     */
    private void updateMessageStatus(CldKMessage msg) {
        List<CldKMessage> messageList = new ArrayList<CldKMessage>();
        if (null != msg) {
            messageList.add(msg);
        }
        if (messageList.size() > 0) {
            CldKMessageAPI.getInstance().updateMsgStatus(messageList, new CldKMessageAPI.ICldKMStatusListener() {
                @Override
                public void onUpdateResult(int resultCode, List<CldKMessage> arg1) {
                }
            });
        }
    }
    
    /**
     * Opens Y30 for the first entry of list. The entry is either a stored CldKMessage, whose
     * content is parsed as a Tms message, or a cached Tms entry; the fields that belong to its
     * type are copied from the data and every other extra keeps its empty default.
     */
    public void parseMsgData(List<Object> list,Context context,int SuccessorFailure){
        Intent intent = new Intent(context, CldNaviCtx.getClass("Y30"));
        int type = 0;
        long messagetime = 0;
        long messageid = 0;
        int lockId = 0;
        String companyName = "";
        String enterpriseId = "";
        String inviteCode = "";
        String motorcadeName = "";
        String keyCode = "";
        String poiName = "";
        String poiAddress = "";
        String content = "";
        String taskId = "";
        String messageContent ="";
        Object data = null;
        // 是否来自通知缓存的消息
        boolean fromNotification = false;
        // A null or empty list skips decoding, so Y30 opens with every extra at its default and a
        // time formatted from 0 seconds.
        if (list != null && list.size() > 0) {
            if (list.get(0) instanceof CldKMessage) {
                CldKMessage message = (CldKMessage) list.get(0);
                if (null != message) {
                    messagetime = message.downloadtime;
                    messageid = message.messageid;
                    messageContent = message.content;
                }
                
                CldDeliTmsMessageUtil.CldTmsMsgEnity msg = CldDeliTmsMessageUtil.parseTmsMessage(messageContent);
                // A content string that does not parse, or that parses without data, opens
                // nothing.
                if(msg == null)return;
                type = msg.type;
                data = msg.data;
                if (data == null) {
                    return;
                } 
            } else if (list.get(0) instanceof CldDeliTmsMessageUtil.CldTmsMsgEnity) {
                String json = "";
                CldTmsMessageManager.CldTmsMsgSubEnity msgSub = (CldTmsMessageManager.CldTmsMsgSubEnity) list.get(0);
                if(msgSub != null){
                    json = msgSub.strJson;
                }
                // 更新消息状态
                updateMessageStatus(CldKMessageAPI.getInstance().convertSysMsg(json));
                // The entry was sent to updateMessageStatus before this null check, so even an
                // entry without data has its status updated.
                if(msgSub == null)return;
                messagetime = msgSub.downloadtime;
                messageid = msgSub.messageid;
                type = msgSub.type;
                data = msgSub.data;
                if (data == null) {
                   return;
                } 
                // Setting fromNotification sends types 1001 and 1010 to shortcut screens below
                // instead of Y30.
                fromNotification = true;
            }
            // If the data's class does not match its type, no msgType extra is set and Y30 still
            // opens with the defaults.
            if (type == 1001) {// 新增运货单
                if (data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd) {
                    CldDeliTmsMessageUtil.CldTmsNewTaskComd newTask = (CldDeliTmsMessageUtil.CldTmsNewTaskComd) data;
                    companyName = newTask.corpName;
                    waybillCount = newTask.storeCount;
                    taskId = newTask.taskId;
                    // When the message came from a notification, a new task opens Y24 and skips
                    // Y30.
                    if (fromNotification) {
                        HFModesManager.createMode(new Intent(HFModesManager.getContext(),
                                CldNaviCtx.getClass("Y24")), 0, "Y24");
                        return;
                    }
                    intent.putExtra("msgType", 1001);
                }
            } else if (type == 1004) {
                if (data instanceof CldDeliTmsMessageUtil.CldTmsCommonComd) {
                    CldDeliTmsMessageUtil.CldTmsCommonComd commonMsg = (CldDeliTmsMessageUtil.CldTmsCommonComd) data;
                    companyName = commonMsg.corpName;
                    content = commonMsg.content;
                    intent.putExtra("msgType", 1004);
                }
            } else if (type == 1006) { // 调度消息请求
                if (data instanceof CldDeliTmsMessageUtil.CldTmsDispatchComd) {
                    CldDeliTmsMessageUtil.CldTmsDispatchComd msgDispatch = (CldDeliTmsMessageUtil.CldTmsDispatchComd) data;
                    content = msgDispatch.content;
                    companyName = msgDispatch.corpName;
                    keyCode = msgDispatch.keyCode;
                    poiName = msgDispatch.poiName;
                    poiAddress = msgDispatch.poiAddress;
                    intent.putExtra("msgType", 1006);
                }
            } else if (type == 1008) { //团队管理-加入车队
                if (data instanceof CldDeliTmsMessageUtil.CldTmsJoinGroupComd) {
                    CldDeliTmsMessageUtil.CldTmsJoinGroupComd group = (CldDeliTmsMessageUtil.CldTmsJoinGroupComd) data;
                    lockId = group.lockId;
                    inviteCode =group.inviteCode;
                    companyName = group.corpName;
                    motorcadeName  = group.groupName;
                    enterpriseId = group.corpId;
                    intent.putExtra("msgType", 1008);
                    // Only type 1008 adds the message id under ENTERPRISE_MSG_ID, alongside the
                    // plain messageid extra that every type gets.
                    intent.putExtra(CldKMessageUtil.ENTERPRISE_MSG_ID, messageid);
                }
            } else if (type == 1010) {//退出车队请求
                if (data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd) {
                    CldDeliTmsMessageUtil.CldTmsKickOutComd group = (CldDeliTmsMessageUtil.CldTmsKickOutComd) data;
                    companyName = group.corpName;
                    motorcadeName = group.groupName;
                    // When the message came from a notification, a kick-out only shows the exit
                    // dialog.
                    if (fromNotification) {
                        showExit(motorcadeName);
                        return;
                    }
                    intent.putExtra("msgType", 1010);
                }
            } else if(type == 1011){
                if (data instanceof CldDeliTmsMessageUtil.CldTmsTaskStatusComd) {
                    CldDeliTmsMessageUtil.CldTmsTaskStatusComd taskStatus = (CldDeliTmsMessageUtil.CldTmsTaskStatusComd) data;
                    companyName = taskStatus.corpName;
                    taskId = taskStatus.taskId;
                    intent.putExtra("msgType", 1011);
                }
            } else if(type == 1012){//取消运货单
                if (data instanceof CldDeliTmsMessageUtil.CldTmsTaskCancelComd) {
                    CldDeliTmsMessageUtil.CldTmsTaskCancelComd taskCancel = (CldDeliTmsMessageUtil.CldTmsTaskCancelComd) data;
                    companyName = taskCancel.corpName;
                    taskId = taskCancel.taskId;
                    intent.putExtra("msgType", 1012);
                }
            }
        }
        // Message times are in seconds, and getMsgTime turns them into a local yyyy-MM-dd HH:mm
        // string.
        String msgTimeStr = getMsgTime(messagetime);
        // lockId is sent as a string, so 7 becomes "7"; it stays "0" for every type other than
        // 1008.
        String lockIdStr = "" + lockId;
        intent.putExtra(ENTERPRISE_MSG_NAME, companyName);
        intent.putExtra(ENTERPRISE_ID, enterpriseId);
        intent.putExtra("lockId", lockIdStr);
        intent.putExtra(ENTERPRISE_MSG_INVITECODE, inviteCode);
        intent.putExtra("motorcadeName", motorcadeName);
        intent.putExtra("keyCode", keyCode);
        intent.putExtra("poiName", poiName);
        intent.putExtra("poiAddress", poiAddress);
        intent.putExtra("dispatchContent", content);
        intent.putExtra("taskId", taskId);
        intent.putExtra("messageid", messageid);
        intent.putExtra("waybillCount", waybillCount);
        // The title extra is always sent as an empty string.
        intent.putExtra(ENTERPRISE_MSG_TITLE, "");
        intent.putExtra(ENTERPRISE_MSG_TIME, msgTimeStr);
        HFModesManager.createMode(intent);
    }
    /**
     * Shows a one-button dialog that names the group; confirming sends 2151, and cancelling does
     * nothing.
     */
    private void showExit(String compName) {
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "您已退出" + compName + "车队", "",
                "", HFModesManager.getContext().getString(R.string.max_collection_tips_ok),
                new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        HFModesManager.sendMessage(null, 2151, null, null);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }
    
    /**
     * 获取消息时间
     * 
     * @param time long秒
     * @return
     */
    private String getMsgTime(long time) {
        // Multiplies by 1000 because Date takes milliseconds; the output uses the device's default
        // time zone and a new formatter on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time * 1000));
    }

    /**
     * 获取系统时间
     * 
     * @return HH:mm
     */
    private String getSystemTime() {
        // Current local time as HH:mm, shown in the notification's time view.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date());
    }
    
	/**
	 * Label path of setMsgShowText: it writes the message text into view if the text is non-empty.
	 */
	public void isShowMsgStickyNote(Context context, final HFLabelWidget view, final CldTmsMessageManager.CldTmsMsgSubEnity msg, int msgType) {
	    setMsgShowText(msg, false, context, view, msgType);
	}
	
    /**
     * Cancels any progress dialog and opens M8_S, choosing MSG_SWITCH from the unread, loaded and
     * stored counts of type-99 and system messages.
     */
    public void checkEnterpriseMsg() {
        CldProgress.cancelProgress();
        List<CldKMessage> isReadMsgEnterpriseCount = getMsgHistory();
        List<CldKMessageEnity> isReadMsgSystemCount = getMessageHistory();
        int isReceiveReadEnterpriseCount = (isReadMsgEnterpriseCount != null && isReadMsgEnterpriseCount.size() > 0) ? isReadMsgEnterpriseCount.size() : 0;
        int isReceiveReadSystemCount = (isReadMsgSystemCount != null && isReadMsgSystemCount.size() > 0) ?isReadMsgSystemCount.size() : 0;
        int isNewMsgEnterpriseCount = CldKMessageHitroyDB.getUnReadMsgCount(CldKDecoupAPI.getInstance().getKuid(), 99);
        int isNewMsgSystemCount = CldKMiMessageAPI.getInstance().getNewMessageCount();
        int isEnterpriseHistoryMsgCount = CldKMessageAPI.getInstance().getTotalMessageCount(99);
        int isSystemHistoryMsgCount = CldKMiMessageAPI.getInstance().getTotalMessageCount();
        CldLog.i("isReadMsgEnterpriseCount"+isReceiveReadEnterpriseCount+"isReadMsgSystemCount"+isReceiveReadSystemCount
        		+"isNewMsgEnterpriseCount"+isNewMsgEnterpriseCount+"isNewMsgSystemCount"+isNewMsgSystemCount +
        		"isEnterpriseHistoryMsgCount"+isEnterpriseHistoryMsgCount+	"isSystemHistoryMsgCount"+isSystemHistoryMsgCount);
        Intent intent = new Intent(HFModesManager.getCurrentContext(),CldNaviCtx.getClass("M8_S"));
        // Any unread type-99 message gives true, and unread system messages on their own give
        // false.
        if (isNewMsgEnterpriseCount > 0 && isNewMsgSystemCount > 0) {
            intent.putExtra(MSG_SWITCH, true); //服务端有新短信和新通知.(情况1)
        }else if (isNewMsgEnterpriseCount > 0) {
        	 intent.putExtra(MSG_SWITCH, true);//初始化页面，有新短信,无新通知 -->短信列表（情况2）
        }else if (isNewMsgSystemCount >0) {
        	 intent.putExtra(MSG_SWITCH, false); //无新短信，有新通知 -->通知列表(情况3)
        }else if (isNewMsgEnterpriseCount <=0 && isNewMsgSystemCount <=0) {
        	// With nothing unread, later checks override earlier ones. Loaded counts of 5 and 3
        	// first set true, then a stored type-99 total of 0 with a stored system total of 8
        	// turns it to false. If no check matches, MSG_SWITCH is not put.
        	if (isReceiveReadEnterpriseCount > 0 && isReceiveReadSystemCount > 0) {
        		 intent.putExtra(MSG_SWITCH, true);//1.有旧短信，有旧通知；情况4
            }
        	if (isEnterpriseHistoryMsgCount<=0 ) {
        		if (isReadMsgSystemCount.size() > 0 || isReceiveReadSystemCount>0 || isNewMsgSystemCount>0  || isSystemHistoryMsgCount >0) {
        			 intent.putExtra(MSG_SWITCH, false); //无短信历史消息，有通知 -->通知列表
        		}
			}
        	if (isSystemHistoryMsgCount<=0 ) {
        		if (isReadMsgEnterpriseCount.size() >0 || isReceiveReadEnterpriseCount>0 || isNewMsgEnterpriseCount>0 || isEnterpriseHistoryMsgCount >0) {
        			 intent.putExtra(MSG_SWITCH, true);//无通知历史消息，有短信 -->短信列表
        		}
			}
        	if (isEnterpriseHistoryMsgCount<=0 && isSystemHistoryMsgCount<=0 && isReceiveReadEnterpriseCount > 0 && isReceiveReadSystemCount > 0) {
        		 intent.putExtra(MSG_SWITCH, true); //-->短信列表 （情况5）
			}
        }
        else if(isNewMsgEnterpriseCount <= 0 && isEnterpriseHistoryMsgCount <=0 &&
        			isSystemHistoryMsgCount <=0 && isNewMsgSystemCount <= 0 && 
        			isReceiveReadSystemCount <=0 && isReceiveReadEnterpriseCount<=0	) {
            intent.putExtra(MSG_SWITCH, true);//无新短信、无旧短信、无新通知和无旧通知 -->短信列表
        }
        HFModesManager.createMode(intent);
    }

   // 根据新活动消息/旧活动消息/新系统消息/旧系统消息选择列表
   public void checkTravelMsg() {
        // Opens CldModeM8_T, choosing MSG_SWITCH by comparing type-100 counts with system counts
        // in the same order as checkEnterpriseMsg.
        Intent intent = new Intent(HFModesManager.getContext(),CldModeM8_T.class);//行程消息页面
        List<CldKMessageEnity> isReadMsgSystemCount = getMessageHistory();//旧系统消息
        List<CldKMessage> isReadTravelMsg = getHistoryTravelMsg();//旧活动消息
        int isReceiveReadSystemCount =  (isReadMsgSystemCount != null)? isReadMsgSystemCount.size() : 0;
        int isReceiveTravelMsg = (isReadTravelMsg != null)? isReadTravelMsg.size() : 0;
        int isNewMsgTravelMsgCount = CldKMessageHitroyDB.getUnReadMsgCount(CldKDecoupAPI.getInstance().getKuid(), TRAVEL_TYPE);//新活动消息
        int newMsgSystemMsgCount = CldKMiMessageAPI.getInstance().getNewMessageCount();//新系统消息
        int travelHistoryMsgCount = CldKMessageAPI.getInstance().getTotalMessageCount(TRAVEL_TYPE);//历史活动消息
        int systemHistoryMsgCount = CldKMiMessageAPI.getInstance().getTotalMessageCount();//历史系统消息      
        // Any unread type-100 message gives true, and unread system messages on their own give
        // false.
        if (newMsgSystemMsgCount >0 && isNewMsgTravelMsgCount >0) {
            intent.putExtra(MSG_SWITCH, true);//新系统消息和新活动消息通知，切换至行程消息通知列表（情况1）
        }else  if (newMsgSystemMsgCount> 0 && isNewMsgTravelMsgCount <= 0) {
        	 intent.putExtra(MSG_SWITCH, false); //有新系统消息，无新活动消息，切换至行程消息短信通知列表（情况2）
        }else  if (newMsgSystemMsgCount <= 0 && isNewMsgTravelMsgCount > 0) {
        	 intent.putExtra(MSG_SWITCH, true); //有新活动消息，无新系统消息，切换至行程消息通知列表（情况3）
        }else if (newMsgSystemMsgCount <=0 && isNewMsgTravelMsgCount <=0) {
        	// With nothing unread, later checks override earlier ones. Loaded lists of 4 and 2
        	// with stored totals of 0 for travel and 6 for system first set true, then the empty
        	// travel history sets false, and no later check applies.
        	if (isReceiveReadSystemCount > 0 && isReceiveTravelMsg > 0) {
        		 intent.putExtra(MSG_SWITCH, true);//1.有旧系统消息，有旧活动消息；情况4 切换至行程消息通知列表
            }
        	if (travelHistoryMsgCount<=0 ) {//活动短信历史
        		if (isReceiveReadSystemCount >0 || newMsgSystemMsgCount>0 || systemHistoryMsgCount>0) {
        			 intent.putExtra(MSG_SWITCH, false); //无活动历史消息，有系统消息 -->切换至行程消息短信通知列表
        		}
			}
        	if (systemHistoryMsgCount<=0 ) {//系统通知历史
				if (isReceiveTravelMsg >0 || isNewMsgTravelMsgCount>0 || travelHistoryMsgCount>0) {
        			 intent.putExtra(MSG_SWITCH, true);//无系统历史消息，有活动消息 -->切换至行程消息通知列表
        		}
			}
        	if (travelHistoryMsgCount<=0 && systemHistoryMsgCount<=0 && isReceiveReadSystemCount > 0 && isReceiveTravelMsg > 0) {
        		 intent.putExtra(MSG_SWITCH, true);//无活动和系统历史消息，有旧系统消息和旧活动消息 -->切换至行程消息通知列表
			}
        }else if(isReceiveReadSystemCount <= 0 && isReceiveTravelMsg <= 0 &&
        		newMsgSystemMsgCount <=0 && isNewMsgTravelMsgCount <= 0 &&
        	    systemHistoryMsgCount <=0 && travelHistoryMsgCount <=0) {
        	   intent.putExtra(MSG_SWITCH, true);//无新系统消息、无旧系统消息、无历史系统消息，无旧活动消息、无新活动消息、无历史活动消息  -->切换至行程消息通知列表
        }
        HFModesManager.createMode(intent);
    }
}
