/*
 * Static, process-wide cache of image locations for the audit form. It holds ordinary images as
 * online URLs and offline paths, one business-licence image in either form, and URLs queued for
 * deletion on the server. getNList and getLList build new lists with online entries before offline
 * ones. clearImg removes an entry by its position in that same online-then-offline order and
 * queues removed URLs in mDelListUrl. unInit and clearLiceData reset parts of the cache.
 */
package com.belbetra.cm.ui.feedback.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CldAuditImgCache {
    /**
     * 图片地址缓存 普通图 1. 离线图片
     */
    public static List<String> mListPath = new ArrayList<String>();

    /**
     * 图片地址缓存 普通图 2. 在线图片
     */
    public static List<String> mListUrl = new ArrayList<String>();

    /**
     * 需要删除服务端的图片地址
     */
    public static List<String> mDelListUrl = new ArrayList<String>();

    /**
     * 营业执照图片地址 离线图片
     */
    public static String mLicePath = "";

    /**
     * 营业执照图片地址 在线图片
     */
    public static String mLiceUrl = "";

    /***
     * 
     * 获取营业执照 图片缓存集合
     * 
     * @return
     */
    public static List<String> getLList() {
        // Holds at most two entries, the URL first and then the path; empty strings are skipped.
        List<String> mLList = new ArrayList<String>();
        if (!TextUtils.isEmpty(mLiceUrl)) {
            mLList.add(mLiceUrl);
        }
        if (!TextUtils.isEmpty(mLicePath)) {
            mLList.add(mLicePath);
        }
        return mLList;
    }

    /**
     * 获取普通图片缓存集合（在线在前，离线在后）
     * 
     * @return
     */
    public static List<String> getNList() {
        // Builds a new list on each call, so changes to the result do not touch the cache.
        List<String> mLList = new ArrayList<String>();
        /**
         * 在线集合
         */
        if (CldAuditImgCache.mListUrl != null&&CldAuditImgCache.mListUrl.size()> 0) {
            mLList.addAll(CldAuditImgCache.mListUrl);
        } 
        /**
         * 离线集合
         */
        if (CldAuditImgCache.mListPath != null&&CldAuditImgCache.mListPath.size()> 0) {
            mLList.addAll(CldAuditImgCache.mListPath);
        } 
        return mLList;
    }


    /**
     * 反初始化 清空 图片缓存
     */
    public static void unInit() {
        // Replaces the lists with new empty ones; mDelListUrl is left as it is.
        mListPath = new ArrayList<String>();
        mListUrl = new ArrayList<String>();
        mLicePath = "";
        mLiceUrl = "";
    }

    /**
     * 清空营业执照的地址缓存
     */
    public static void clearLiceData() {
        mLicePath = "";
        mLiceUrl = "";
    }

    /***
     * 清空普通图片缓存（离线加在线共享一个状态）
     * 
     * @param index
     */
    public static void clearImg(int index) {
        // Indexes other than 0, 1 and 2 fall back to 0, so only the first three positions can be
        // cleared.
        switch (index) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }
        /** 如果当前有在线图片地址 就优先从在线图片地址去除 **/
        if (CldAuditImgCache.mListUrl != null&&CldAuditImgCache.mListUrl.size()!=0) {
            // index follows getNList order: positions 0 to l-1 are URLs, and positions from l
            // onward are paths.
            int l = CldAuditImgCache.mListUrl.size();
            //处理在线游标在离线 之前问题
            if(l<=index)
            {
                // Example: with two URLs and one path, index 2 is not below 2, so path 2-2=0 is
                // removed if it exists.
                if(CldAuditImgCache.mListPath!=null&&CldAuditImgCache.mListPath.size()+l>index
                        &&CldAuditImgCache.mListPath.size()>(index - l))
                {
                    CldAuditImgCache.mListPath.remove(index - l);
                }
            }else{
                // Example: with two URLs, index 1 removes the second URL and queues it in
                // mDelListUrl.
                String curr=CldAuditImgCache.mListUrl.get(index);
                if(CldAuditImgCache.mListUrl.size()>index){
                    CldAuditImgCache.mListUrl.remove(index);   
                }
                mDelListUrl.add(curr);
            }
           
        } else {
            // With no URLs the index points straight into the path list, and an out-of-range index
            // removes nothing.
            if (CldAuditImgCache.mListPath != null&&CldAuditImgCache.mListPath.size()>index) {
                CldAuditImgCache.mListPath.remove(index);
            }
        }
    }
}
