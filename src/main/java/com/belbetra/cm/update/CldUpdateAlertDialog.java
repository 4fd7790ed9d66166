/*
 * Wraps an AlertDialog whose content is replaced by a custom layout, and keeps references to that
 * layout's title, message, button and progress views so callers can fill them through setters and
 * close it with dismiss. Both constructors show the dialog at once and make it non-cancelable, so
 * every setter writes into views that are already on screen.
 */
package com.belbetra.cm.update;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cld.navi.mainframe.R;

public class CldUpdateAlertDialog {
	
	private Context context;
	/**
	 * Dialog created and shown by the constructor; dismiss is the only member that closes it.
	 */
	private AlertDialog ad;
	private TextView tvTitile;//标题
	private TextView tvMsg;//消息内容
	private Button positiveButton;//ok button
	private Button nagetiveButton;//Cancel button
	private ProgressBar progressBar;//下载进度条
	private TextView tvProgress;//下载进度文字
	private TextView tvProgressSize;//下载进度大小
	
	public CldUpdateAlertDialog(Context context){
		this.context=context;
		ad=new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is set, so AlertDialog's own layout is
		// installed first and then replaced by the custom layout below instead of overwriting it.
		ad.show();
		// Back key and outside touches no longer close the dialog, so it stays until dismiss is
		// called.
		ad.setCancelable(false);
		//关键在下面的两行,使用window.setContentView替换原来的ad.setContentView
		Window window=ad.getWindow();
		window.setContentView(R.layout.alertdialog);
		tvTitile=(TextView)window.findViewById(R.id.title);
		tvMsg=(TextView)window.findViewById(R.id.message);
		positiveButton=(Button)window.findViewById(R.id.positivebutton);
		nagetiveButton=(Button)window.findViewById(R.id.nagetivebutton);
	}

	/**
	 * 自定义alertDialog
	 * @param context
	 * @param type
	 *            对话框类型：2为消息布局，其余为更新布局
	 */
	public CldUpdateAlertDialog(Context context, int type) {
		this.context = context;
		this.ad = new AlertDialog.Builder(context).create();
		this.ad.show();
		ad.setCancelable(false);
		// 关键在下面的两行,使用window.setContentView替换原来的ad.setContentView
		Window window = ad.getWindow();
		// Type 2 selects the message layout; any other value, 1 included, selects the update
		// layout.
		if (2 == type) {
			window.setContentView(R.layout.alertdialog_msg);
		} else {
			window.setContentView(R.layout.alertdialog_update);
		}
		tvTitile = (TextView) window.findViewById(R.id.title);
		tvMsg = (TextView) window.findViewById(R.id.message);
		nagetiveButton = (Button) window.findViewById(R.id.nagetivebutton);
		// Progress views are looked up only for the update layout, so on a type 2 dialog they stay
		// null and the progress setters must not be called.
		if (2 != type) {
			progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
			tvProgress = (TextView) window.findViewById(R.id.progresscontent);
			tvProgressSize = (TextView) window.findViewById(R.id.progress_size);
		}
		// Type 1 uses the update layout but hides its rlt_middle view with GONE, so that area
		// takes no space.
		if (1 == type) {
			View rlt = window
					.findViewById(R.id.rlt_middle);
			rlt.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(int resId){
		tvTitile.setText(resId);
	}

	public void setTitle(String title){
		tvTitile.setText(title);
	}

	public void setMessage(int resId){
		tvMsg.setText(resId);
	}

	public void setMessage(String message){
		tvMsg.setText(message);
	}

	public void setPositiveButton(String text,View.OnClickListener listener){
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
	}
	public void setPositiveButton(int resId,View.OnClickListener listener){
		positiveButton.setText(resId);
		positiveButton.setOnClickListener(listener);
	}
	public void setNegativeButton(String text,View.OnClickListener listener){
		nagetiveButton.setText(text);
		nagetiveButton.setOnClickListener(listener);
	}

	public void setNegativeButton(int resId,View.OnClickListener listener){
		nagetiveButton.setText(resId);
		nagetiveButton.setOnClickListener(listener);
	}

	/**
	 * 设置进度条进度和百分比
	 * @param progress
	 */
	public void setProgressBar(int progress){
		// Makes the bar visible on first use and mirrors the value as text through
		// setProgressSize, so 42 shows the bar at 42 and the size label as "42%".
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
		setProgressSize(progress+"%");//设置下载比例
	}

	/**
	 * 设置加载进度内容
	 * @param ss
	 */
	public void setProgressContent(SpannableStringBuilder ss){
		// The progress text view is made visible here, so it only appears once content has been
		// set.
		tvProgress.setVisibility(View.VISIBLE);
		tvProgress.setText(ss);
	}
	
	/**
	 * 设置加载进度大小
	 * @param size
	 */
	public void setProgressSize(String size){
		tvProgressSize.setVisibility(View.VISIBLE);
		tvProgressSize.setText(size);
	}
	/**
	 * 关闭AlertDialog
	 */
	public void dismiss(){
		// Needed to close the dialog from code, because the constructors turned off cancel by the
		// user.
		ad.dismiss();
	}

}
