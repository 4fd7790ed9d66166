/*
 * Builds parking-space text in which the count of free spaces is coloured green, amber or red by
 * the share of spaces left. When there is no left count, grey is kept. Two public static fields
 * hold park and super-car details that any class can read or replace.
 */
package com.belbetra.cm.ui.detail;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.utils.CldNumber;

public class CldSuperCarUtil {
    public static CldSapKBDevelopParm.CldParkDetail mParkDetail;
    public static CldSapKBDevelopParm.CldSuperCarDetail mSuperCarDetail;
    

    /**
     * Returns null for a null detail and otherwise always returns a builder, which may be empty.
     * The count strings are parsed with 0 given as the fallback value.
     */
    public  static SpannableStringBuilder getCarContent(CldSapKBDevelopParm.CldParkDetail parkDetail ){
        SpannableStringBuilder spannableString = null;
        if(parkDetail != null){
            int left = CldNumber.parseInt( parkDetail.getLeftNum(),0);
            int total = CldNumber.parseInt( parkDetail.getTotal() ,0);
            int color = Color.parseColor("#a0a0a0");
            String text = "";
            // For that named source only the total is shown, and only when it is positive.
            if("喜泊客".equals(parkDetail.getSrcname())){
                if(total > 0) 
                    text = "车位:"+parkDetail.getTotal();
            }else{
                // Other sources show "left/total" when left is at least 0, otherwise just the
                // total; when total is 0 or less, text stays empty.
                if(left >= 0 && total > 0 )
                    text = "车位:"+left + "/" + total;
                else if(total > 0)
                    text = "车位:"+total;
            }
            if(left >= 0 && total > 0){
                // Integer division happens before the conversion to double, so x is the free share
                // in whole tenths. For example, 3 of 8 gives 30/8 = 3, which is amber; 4 of 10
                // gives 4, which is green; 1 of 10 gives 1, which is red.
                double x = (left * 10) / total;
                if(x >= 4){
                    color = Color.parseColor("#00c600");
                }else if(x >= 2 && x < 4 ){
                    color = Color.parseColor("#ffb74d");
                }else{
                    color = Color.parseColor("#e43939");
                }
            }
            // The span covers the first occurrence of left's digits in text. For "车位:12/20" with
            // left 12, that occurrence is the "12".
            String strLeft = ""+left;
            int startIndex = text.indexOf(strLeft);
            int endIndex = startIndex+strLeft.length();
            spannableString = new SpannableStringBuilder(text);
            // This guard leaves text uncoloured when left's digits are not found, for example when
            // total is 0 and text is empty.
            if(startIndex>=0 && startIndex < endIndex && endIndex <= text.length())
                spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    
    /**
     * Applies the same rules as the detail overload, but without the prefix and with the counts
     * passed in directly; it always returns a non-null builder.
     */
    public  static SpannableStringBuilder getCarContent(int left,int total,String srcname ){
        SpannableStringBuilder spannableString = null;
        int color = Color.parseColor("#a0a0a0");
        String text = "";
        if("喜泊客".equals(srcname)){
            if(total > 0) 
                text = "" +total;
        }else{
            if(left >= 0 && total > 0 )
                text = left + "/" + total;
            else if(total > 0)
                text = "" +total;
        }
        if(left >= 0 && total > 0){
            // The same whole-tenths rule applies: left 1 with total 6 gives 10/6 = 1, which is
            // red.
            double x = (left * 10) / total;
            if(x >= 4){
                color = Color.parseColor("#00c600");
            }else if(x >= 2 && x < 4 ){
                color = Color.parseColor("#ffb74d");
            }else{
                color = Color.parseColor("#e43939");
            }
        }
        // As in the overload above, only the first occurrence of left's digits in text is
        // coloured.
        String strLeft = ""+left;
        int startIndex = text.indexOf(strLeft);
        int endIndex = startIndex+strLeft.length();
        spannableString = new SpannableStringBuilder(text);
        if(startIndex>=0 && startIndex < endIndex && endIndex <= text.length())
            spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
