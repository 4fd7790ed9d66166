/*
 * Carries the values gathered for submitting a mark claim, from the point and address to optional
 * hours, contact details, image bytes and extension pairs, and checks that the required ones are
 * set before use.
 */
package com.belbetra.ols.module.feedback.bean;

import android.text.TextUtils;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.Map;

public class CldBaseMarkClaimParm {

    /**提交类型，取值0、1、2**/

    public int           submitType;

    /**点位**/

    public CldShapeCoords            errorpoint;

    public String               name;

    public String               fType;

    public String               sType;

    public String               address;

    /**
     * -1 is the unset default for both times, and isParamValid does not check either of them.
     */
    public int                  sTime    = -1;

    public int                  eTime    = -1;

    public String               tel;

    public byte[][]             upLoadImgData;
    /**说明**/
    public String               description;
    /**联系人**/
    public String               contact;

    public String               linkinfo;
    
    public byte[]				merchantImgData;
    
    /**扩展字段,以|分割并且以:左右结构的字符串,如xxx:c|xxx:s**/
    public Map<String,String> extendMap;
    
    public CldBaseMarkClaimParm(){
        
    }

    /**
     * Returns true only when name and address are non-empty, errorpoint is non-null and submitType
     * is 0, 1 or 2; for example, submitType 3 fails even with every other field set.
     */
    public boolean isParamValid(){
        //判断名称是否有效
        if(TextUtils.isEmpty(name)){
            return false;
        }
        //地址
        if(TextUtils.isEmpty(address)){
            return false;
        }
        //点位
        if(errorpoint == null){
            return false;
        }
        //参数类别是否在可能范围内
        if(submitType == 0 ||
        submitType == 1 ||
        submitType == 2){
            return true;
        }
        return false;
    }
}
