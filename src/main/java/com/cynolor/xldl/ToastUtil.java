/*
 * Shows a Toast from either a literal string or a string resource id, which is resolved through
 * the given Context. The two-argument forms pass 1000 as the duration, and the other forms pass
 * the caller's value straight to Toast.makeText.
 */
package com.cynolor.xldl;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {  
    public static void showMSG(Context mContext, String showMSG) {  
        Toast.makeText(mContext, showMSG,  
                1000).show();  
    }  
  
    public static void showMSG(Context mContext, String showMSG, int duraction) {  
        Toast.makeText(mContext, showMSG,  
                duraction).show();  
    }  
      
    public static void showMSG(Context mContext, int strId) {  
        // The resource id is resolved with mContext.getString before the Toast is built, so an
        // unknown id fails here.
        Toast.makeText(mContext, mContext.getString(strId),  
                1000).show();  
    }  
  
    public static void showMSG(Context mContext, int strId, int duraction) {  
        Toast.makeText(mContext, mContext.getString(strId),  
                duraction).show();  
    }  
}
