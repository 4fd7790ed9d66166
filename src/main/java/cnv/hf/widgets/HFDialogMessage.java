/*
 * Shows alert dialogs laid out like a classic message box. showDialog posts to the activity's UI
 * thread, fills a shared builder with icon, title and message, and shows the result.
 * setDialogButtons adds the buttons for the requested type. The type constants pick the button
 * set, and the caption constants label the buttons.
 */
package cnv.hf.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/** 弹出对话框的提示信息 */

public class HFDialogMessage
{
	/**
	 * Several names share a value, so Stop, Error and Hand cannot be told apart. The same holds
	 * for Exclamation and Warning, and for Asterisk and Information.
	 */
	public static class HFMessageBoxIcon
	{
		//Stop
		public static final int eMsgIconStop        = 0x0010;
		//Error
		public static final int eMsgIconError       = 0x0010;
		//Hand
		public static final int eMsgIconHand        = 0x0010;
		//Question
		public static final int eMsgIconQuestion    = 0x0020;
		//Exclamation
		public static final int eMsgIconExclamation = 0x0030;
		//Warning
		public static final int eMsgIconWarning     = 0x0030;
		//Asterisk
		public static final int eMsgIconAsterisk    = 0x0040;
		//Information
		public static final int eMsgIconInformation = 0x0040;
		//None
		public static final int eMsgIconNone        = 0x0000;
	}

	/**
	 * eMSGBOX_Other has no case in setDialogButtons, so it gets the default OK and Cancel pair.
	 */
	public static class HFMessageBoxType
	{
		//OK
		public static final int eMSGBOX_OK               = 0x0000;
		
		//OK,Cancel
		public static final int eMSGBOX_OKCancel         = 0x0001         ;
		
		//Abort,Retry,Ignore
		public static final int eMSGBOX_AbortRetryIgnore = 0x0002;
		
		//Yes,No,Cancel
		public static final int eMSGBOX_YesNoCancel      = 0x0003;
		
		//Yes,No
		public static final int eMSGBOX_YesNo            = 0x0004;
		
		//Retry,Cancel
		public static final int eMSGBOX_RetryCancel      = 0x0005;
		
		//其它
		public static final int eMSGBOX_Other = 0x0006;
	}
	
	private static final String MSGBOX_BTN_CAPTION_OK     = "确定";
	private static final String MSGBOX_BTN_CAPTION_CANCEL = "取消";
	private static final String MSGBOX_BTN_CAPTION_ABORT  = "中止";
	private static final String MSGBOX_BTN_CAPTION_RETRY  = "重试";
	private static final String MSGBOX_BTN_CAPTION_IGNORE = "忽略";
	private static final String MSGBOX_BTN_CAPTION_YES    = "是";
	private static final String MSGBOX_BTN_CAPTION_NO     = "否";
	
	/**
	 * Shared by all calls. Each call replaces it inside the synObj block, so one call's builder is
	 * not refilled by another while it is being set up.
	 */
	private		static AlertDialog.Builder builder;
	/**
	 * Synhronized object
	 * */
	private static Object synObj = new Object();
	
	/** 创建对话框
	 * @param context 上下文环境
	 * @param icon 图标
	 * @param Caption 标题
	 * @param Message 信息
	 * @param eType 按钮风格
	 * @param StateChangeListener 确定按钮回调
	 * @param StateChangeListenerNeg 否定及中立按钮回调
	 * @param StateChangeListenerNu 未使用
	 */
	public static void showDialog(final Context context,final Drawable icon, 
			final String Caption, final String Message, final int  eType,
			final DialogInterface.OnClickListener StateChangeListener, final DialogInterface.OnClickListener StateChangeListenerNeg,final DialogInterface.OnClickListener StateChangeListenerNu)
	{
		((Activity )context).runOnUiThread(new Runnable() {        		
            // The cast requires context to be an Activity. Building and showing run later on its
            // UI thread, so showDialog returns before the dialog appears.
            @Override
			public void run(){
    			synchronized(synObj){
	            	builder = new AlertDialog.Builder(context);
		            	builder.setIcon(icon);
		                builder.setTitle(Caption);
		                builder.setMessage(Message);
		                	HFDialogMessage.setDialogButtons(builder, eType, 
		                                    StateChangeListener, StateChangeListenerNeg,StateChangeListenerNu);
		                builder.create().show();
   			}
            }
        });
	}
	
	/** 设置对话框中按钮个数、信息
	 * @param type 按钮风格
	 * @param StateChangeListener	确定按钮回调
	 * @param StateChangeListenerNeg	否定及中立按钮回调
	 */
	protected static void setDialogButtons(AlertDialog.Builder builder, int type,DialogInterface.OnClickListener StateChangeListener, DialogInterface.OnClickListener StateChangeListenerNeg, DialogInterface.OnClickListener StateChangeListenerNu)
	{
	    // The positive button always carries the first listener and the negative the second. Where
	    // a neutral button exists it also gets the second listener, which must check the which
	    // argument to tell the two apart.
	    switch (type)
	    {
	        case HFMessageBoxType.eMSGBOX_OK:
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_OK,StateChangeListener);	break;
	        case HFMessageBoxType.eMSGBOX_OKCancel:
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_OK,StateChangeListener);
	        	builder.setNegativeButton(MSGBOX_BTN_CAPTION_CANCEL,StateChangeListenerNeg);	break;
	        // Abort is the positive button, Retry the negative and Ignore the neutral.
	        case HFMessageBoxType.eMSGBOX_AbortRetryIgnore:
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_ABORT,StateChangeListener);
	        	builder.setNegativeButton(MSGBOX_BTN_CAPTION_RETRY,StateChangeListenerNeg);
	        	builder.setNeutralButton(MSGBOX_BTN_CAPTION_IGNORE,StateChangeListenerNeg);   break;
	        
	        case HFMessageBoxType.eMSGBOX_YesNoCancel:	
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_YES,StateChangeListener);
	        	builder.setNegativeButton(MSGBOX_BTN_CAPTION_NO,StateChangeListenerNeg);
	        	builder.setNeutralButton(MSGBOX_BTN_CAPTION_CANCEL,StateChangeListenerNeg);   break;

	        case HFMessageBoxType.eMSGBOX_YesNo:	
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_YES,StateChangeListener);
	        	builder.setNegativeButton(MSGBOX_BTN_CAPTION_NO,StateChangeListenerNeg);    break;

	        case HFMessageBoxType.eMSGBOX_RetryCancel:	
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_RETRY,StateChangeListener);
	        	builder.setNegativeButton(MSGBOX_BTN_CAPTION_CANCEL,StateChangeListenerNeg);         break;
	        default:
	        	builder.setPositiveButton(MSGBOX_BTN_CAPTION_OK,StateChangeListener);
	        	builder.setNegativeButton(MSGBOX_BTN_CAPTION_CANCEL,StateChangeListenerNeg);	break;
	    }
	}
	
}
