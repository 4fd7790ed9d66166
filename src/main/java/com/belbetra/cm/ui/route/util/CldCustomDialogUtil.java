/*
 * Builds and shows a dialog anchored at the bottom of the window, with a title and one clickable
 * item whose text comes from items[0]. Clicking the item dismisses the dialog, and the dialog is
 * returned already shown.
 */
package com.belbetra.cm.ui.route.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

public class CldCustomDialogUtil {

    public static Dialog createDialog(Context mContext, String title, Object[] items, boolean cancelable ) {
        final Dialog dlg = new Dialog(mContext, R.style.DialogTheme_Bottom);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_list_layout, null);
        TextView tv = (TextView) layout.findViewById(R.id.popup_text_2);
        // items must have at least one element. Only the first one is used, through toString.
        tv.setText(items[0].toString());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        
        final TextView tvTitle = (TextView) layout.findViewById(R.id.title);		
        tvTitle.setText(title);		

        // A minimum width far beyond any screen makes the layout take the full width the dialog
        // window allows.
        layout.setMinimumWidth(10000);
        
        WindowManager.LayoutParams attrs = dlg.getWindow().getAttributes();
        attrs.x = 0;
        attrs.y = -1000;
        attrs.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(attrs);
        // Touching outside always closes the dialog. The cancelable flag only controls whether the
        // back key can cancel it.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(cancelable);
        dlg.setContentView(layout);
        dlg.show();
        
        return dlg;
    }
}
