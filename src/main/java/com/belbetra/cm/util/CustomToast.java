/*
 * Static helpers that show one toast at a time. Each call cancels and drops the toast held in the
 * shared static field before building a new one, so rapid calls replace the old toast instead of
 * queuing behind it. The plain variant shows the system's own message. The sized variants create
 * the toast with null text and call makeToast to add a white, centred CustomTextView with the
 * requested text size and layout size. Some variants also set gravity and offsets.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.cm.ui.view.CustomTextView;

public class CustomToast {

    /**
     * The single toast shared by every show method and read by makeToast; it is replaced on each
     * call.
     */
    private static Toast toast = null;

    /**
     * Last context passed to any show method. Being static, it keeps that context referenced until
     * the next call.
     */
    private static Context mContext;

    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();// 删除之前的Toast
            toast = null;
        }
        mContext = context;
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show(); // 展示Toast
    }

    public static void showCenterToast(Context context, String text) {
        // A size of -1 skips makeToast, so the system toast view shows the text.
        showCenterToast(context, text, -1);
    }

    public static void showCenterToast(Context context, String text,
            int textSize) {
        if (toast != null) {
            toast.cancel();// 删除之前的Toast
            toast = null;
        }
        mContext = context;
        toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        // Only a positive size adds the custom view; makeToast then hides the default message that
        // makeText filled.
        if (textSize > 0) {
            makeToast(context, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, text, textSize);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show(); // 展示Toast
    }

    public static void showToast(Context context, String text, float textSize) {
        showToast(context, text, textSize, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, float textSize, int duration) {
        if (toast != null) {
            toast.cancel();// 删除之前的Toast
            toast = null;
        }
        // Created with null text because makeToast supplies the visible text view.
        toast = Toast.makeText(context,null, duration);
        toast.setDuration(duration);
        mContext = context;
        makeToast(mContext, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, text, textSize);
        toast.show(); // 展示Toast
    }
    
    public static void showToast(Context context, int width, int high, String text, float textSize) {
        if (toast != null) {
            toast.cancel();// 删除之前的Toast
            toast = null;
        }
        toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        mContext = context;
        makeToast(mContext, width, high, text, textSize);
        toast.show(); // 展示Toast
    }

    public static void showToast(Context context, int width, int high,
            String text, float textSize, int gravity, int xOffset, int yOffset) {
        if (toast != null) {
            toast.cancel();// 删除之前的Toast
            toast = null;
        }
        mContext = context;
        toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        // Gravity and offsets apply to the whole toast and are set before its view is built.
        toast.setGravity(gravity, xOffset, yOffset);
        makeToast(mContext, width, high, text, textSize);
        toast.show(); // 展示Toast
    }
    
    private static void makeToast(Context context, int width, int high,
            String text, float textSize) {
        // Reads the static toast, so the toast must be assigned before this call. When the
        // default toast view is a LinearLayout whose first child is the message TextView, the
        // white, centered CustomTextView is appended after that child; otherwise a new layout
        // holding it is set as the toast view.
        View toastView = toast.getView();
        LinearLayout toastLL;
        if (toastView instanceof LinearLayout
                && ((LinearLayout) toastView).getChildAt(0) instanceof TextView) {
            toastLL = (LinearLayout) toastView;
            TextView toastTV = (TextView)toastLL.getChildAt(0);
            // Hiding the original message view prevents the text from appearing twice when
            // makeText was also given the text.
            toastTV.setVisibility(View.GONE);
        } else {
            toastLL = new LinearLayout(context);
            // Uses the platform toast_frame drawable as the background of the replacement layout.
            toastLL.setBackgroundResource(android.R.drawable.toast_frame);
            toast.setView(toastLL);
        }
        
        CustomTextView txtVeiw = new CustomTextView(context);
        txtVeiw.setText(text);
        txtVeiw.setTextColor(Color.parseColor("#ffffff"));
        // width and high become the text view's layout parameters; the sized variants pass
        // WRAP_CONTENT for both.
        txtVeiw.setLayoutParams(new LayoutParams(width, high));
        txtVeiw.setTextSize(textSize);
        txtVeiw.setGravity(Gravity.CENTER);
        toastLL.addView(txtVeiw);

    }
}
