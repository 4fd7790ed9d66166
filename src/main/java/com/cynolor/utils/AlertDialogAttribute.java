/*
 * Pairs a button label with its click listener. CommonHelper.CreateAlertDialog reads an array of
 * these in button order.
 */
package com.cynolor.utils;

import android.content.DialogInterface;

public class AlertDialogAttribute
  {
    private String btnName;
    private DialogInterface.OnClickListener onclick;
    public String getBtnName() {
        return btnName;
    }
    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }
    public DialogInterface.OnClickListener getOnclick() {
        return onclick;
    }
    public void setOnclick(DialogInterface.OnClickListener onclick) {
        this.onclick = onclick;
    }

  }
