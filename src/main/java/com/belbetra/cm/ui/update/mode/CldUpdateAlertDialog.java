/*
 * Wraps a non-cancelable AlertDialog that shows a custom update layout with a title, a message,
 * one negative button and optional download progress views. The constructor shows the dialog and
 * looks up every view at once. After that, each setter only writes text, visibility or a listener
 * into a window that is already visible. Callers fill in content after construction and call
 * dismiss when they are done.
 */
package com.belbetra.cm.ui.update.mode;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import cld.navi.mainframe.R;

public class CldUpdateAlertDialog {

    private Context context;
    
    private AlertDialog alertDialog;
    
    private TextView tvTitile;
    
    private TextView tvMsg;
    
    private TextView nagetiveButton;
    
    private ProgressBar progressBar;
    
    private TextView tvProgressDown;
    private TextView tvProgressTotalSize;
    private TextView tvProgressPercent;
    
    public CldUpdateAlertDialog(Context context) {
        this.context = context;
        // show() runs before setContentView because an AlertDialog installs its own content when
        // it is first shown; replacing the window content afterwards keeps the custom layout in
        // place.
        alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.show();
        // Not cancelable, so neither the back key nor a touch outside closes it; only dismiss()
        // does.
        alertDialog.setCancelable(false);
        Window window  = alertDialog.getWindow();
        window.setContentView(R.layout.alertdialog_update);
        tvTitile = ((TextView)window.findViewById(R.id.title));
        tvMsg = ((TextView)window.findViewById(R.id.message));
        nagetiveButton = ((TextView)window.findViewById(R.id.nagetivebutton));
        progressBar = ((ProgressBar)window.findViewById(R.id.progressbar));
        tvProgressDown = ((TextView)window.findViewById(R.id.progress_size));
        tvProgressTotalSize = ((TextView)window.findViewById(R.id.progress_totol_size));
        tvProgressPercent = ((TextView)window.findViewById(R.id.progress_totol_percent));
    }
    
    public void setTitle(int stringId){
        tvTitile.setText(stringId);
    }
    
    public void setTitle(String strTitle){
        tvTitile.setText(strTitle);
    }
    
    public void setMessage(int stringId){
        tvMsg.setText(stringId);
    }
    
    public void setMessage(String strMsg){
        tvMsg.setText(strMsg);
    }
    
    /**
     * Each call replaces both the button text and its click listener. The button is a plain
     * TextView, so clicking it does not close the dialog; the listener must call dismiss itself.
     */
    public void setNegativeButton(String text, View.OnClickListener listener){
        nagetiveButton.setText(text);
        nagetiveButton.setOnClickListener(listener);
    }
    
    public void setNegativeButton(int textID, View.OnClickListener listener){
        nagetiveButton.setText(textID);
        nagetiveButton.setOnClickListener(listener);
    }
    
    /**
     * Makes the bar visible, sets its value and mirrors the value as percent text; for example, 42
     * becomes "42%".
     */
    public void setProgressBar(int progress){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        setProgressPercent(progress + "%");
    }
    
    /**
     * Like the other progress setters, forces its view visible before writing the text.
     */
    public void setProgressDownSize(String progress) {
        tvProgressDown.setVisibility(View.VISIBLE);
        tvProgressDown.setText(progress);
    }
    
    public void setProgressTotalSize(String totalsize) {
        tvProgressTotalSize.setVisibility(View.VISIBLE);
        tvProgressTotalSize.setText(totalsize);
    }
    
    public void setProgressPercent(String percent) {
        tvProgressPercent.setVisibility(View.VISIBLE);
        tvProgressPercent.setText(percent);
    }
    
    public void dismiss(){
        alertDialog.dismiss();
    }
}
