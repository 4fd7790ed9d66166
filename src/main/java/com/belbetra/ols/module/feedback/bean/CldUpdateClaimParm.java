/*
 * Adds the id of the claim being changed and the image urls to delete to the base claim values;
 * validation first requires a non-empty id and then applies the base checks.
 */
package com.belbetra.ols.module.feedback.bean;

import android.text.TextUtils;

import java.util.List;

public class CldUpdateClaimParm extends CldBaseMarkClaimParm{

    /**修改的id**/
    public String id;
    /**需要删除的图片url集合**/
    public List<String> lstOfDelImgUrl;

    @Override
    public boolean isParamValid() {
        if(TextUtils.isEmpty(id)){
            return false;
        }
        return super.isParamValid();
    }
}
