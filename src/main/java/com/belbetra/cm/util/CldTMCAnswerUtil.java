/*
 * Answers traffic questions. getTMCAnswerKeyWord cuts a question down to its place name, and
 * getTMCAnswerResult sends that name with the map centre to CldKRtiAPI. The callback then fills
 * static fields that the getters expose. Each new query resets that shared state, so getters
 * should be read only after the 2377 message for that query. Outcomes go out through
 * HFModesManager.sendMessage: 2377 for results, 2378 for the two error codes that also show a
 * toast. The two ICldTmcInfoListener fields write the same fields and also report with 2377.
 */
package com.belbetra.cm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.rti.CldKRtiAPI;
import com.belbetra.ols.module.rti.bean.CldRtiAnswerBean;
import com.belbetra.ols.module.rti.bean.CldShapeCoordsSegment;
import com.belbetra.ols.module.rti.bean.CldTmcInfoBean;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * TMC问答点击查询结果
 */
public class CldTMCAnswerUtil {


    /**
     * Point and length values from the last answer; every non-empty query resets them to 0.
     */
    private static int mX;
    private static int mY;
    private static int midXLen;
    private static int midYLen;
    private static List<String> mLstDesc;
    /**
     * When pictures are set, mLstPic never has more entries than mLstDesc, so pictures pair with
     * descriptions by index.
     */
    private static List<byte[]> mLstPic;
    private static List<CldTmcInfoBean> mLstOfData;
    /**
     * One list instance that is cleared and refilled, so a list obtained from getSegment changes
     * with the next query.
     */
    private static List<CldShapeCoordsSegment> segments= new ArrayList<CldShapeCoordsSegment>();
    private static byte[] mPic;
    /**
     * Prefixes are tried in order and the first match wins, so 查询 and 我想知道 come before their
     * shorter starts 查 and 我想.
     */
    private static String[]mStarts = new String[]{ "查询", "查一下", "查下", "看下", "看一下", "搜索", "搜下", 
    		"我想知道", "我要", "帮忙", "帮我", "告诉我", "我想", "查", "看" };
    /**
     * Suffixes are also tried in order with only the first match removed; 的路况 precedes 路况 so the 的
     * goes too.
     */
    private static String[] mEnds = new String[] { "的路况", "的情况", "是否塞车", "塞车吗", "塞不塞", "塞不塞啊", "塞不塞哦", 
    		"是否堵车", "堵吗", "堵车吗", "堵车", "堵不堵", "堵不堵啊", "堵不堵哦", "拥堵", "好走吗", "好不好走", "路况", "情况" };
    
    /**
     * 问句中带点或线的关键字
     */
    public static String getTMCAnswerKeyWord(String query) {
    	// Example: 查一下北京路的路况 loses 的路况, then 查一下 (查询 is tried first but does not match), leaving
    	// 北京路. Without a listed suffix the result is null. With a suffix but no prefix, everything
    	// before the suffix is kept, and a question that is only a suffix gives an empty string.
    	if (TextUtils.isEmpty(query)) return null;
    	boolean isEnd=false;
    	for (int i=0;i<mEnds.length;i++) {
    		if (query.endsWith(mEnds[i])) {
    			isEnd=true;
    			query=query.substring(0, query.length()-mEnds[i].length());
    			break;
    		}
    	}
    	if (!isEnd) return null;
    	for (int i=0;i<mStarts.length;i++) {
    		if (query.startsWith(mStarts[i])) {
    			return query.substring(mStarts[i].length());
    		}
    	}
    	return query;
    }
    
    /**
     * 获取描述信息列表
     */
    public static List<String> getTMCDescList() {
        return mLstDesc;
    }
    
    /**
     * 获取图片二进制流
     */
    public static byte[] getTMCPicByte() {
    	return mPic;
    }

    /**
     * 获取图片二进制流列表
     */
    public static List<byte[]> getTMCPicList() {
        return mLstPic;
    }
    
    /**
     * 获取其它信息列表
     */
    public static List<CldTmcInfoBean> getTMCInfoList() {
        return mLstOfData;
    }
    
    /**
     * 获取X坐标
     */
    public static int getX() {
        return mX;
    }
    
    /**
     * 获取Y坐标
     */
    public static int getY() {
        return mY;
    }
    
    /**
     * 获取中间X长度
     */
    public static int getMidXLen() {
        return midXLen;
    }
    
    /**
     * 获取中间Y长度
     */
    public static int getMidYLen() {
        return midYLen;
    }
    
    /**
     * 获取线信息
     */
    public static List<CldShapeCoordsSegment> getSegment() {
        return segments;
    }
    
    
    
    /**
     * 获取TMC问答查询结果（结果消息2377，错误消息2378）
     */
    public static void getTMCAnswerResult(final String query) {
    	// An empty query reports 2377 with 3 at once and leaves earlier results in place.
    	if (TextUtils.isEmpty(query)) {
    		HFModesManager.sendMessage(null, 2377, 3,
                    null);
    		return;
    	}
		// Clears every result before the request so getters never mix answers from two queries.
		mLstOfData = null;
		mLstDesc = null;
		mLstPic = null;
		mPic = null;
		mX = 0;
		mY = 0;
		midXLen = 0;
        midYLen = 0;
        if(segments != null){
            segments.clear();
        }
        HPDefine.HPWPoint point = CldMapApi.getMapCenter();
        if (point == null) {
        	point = CldMapApi.getNMapCenter();
        }
    	// Offline, only a toast is shown and no 2377 or 2378 message is sent.
    	if (CldPhoneNet.isNetConnected()) {
	    	CldKRtiAPI.getInstance().getRtiByName( query,(int)point.x, (int)point.y, 2, new CldKRtiAPI.ICldGetRtiByNameListener() {
				@Override
				public void onGetRtiByName(CldErrCode errCode,
						CldRtiAnswerBean rtiAnswerBean) {
					trace("搜索字："+query+" errcode:"+errCode.errCode+" msg："+errCode.errMsg);
					// Segments and mid lengths are stored before the picture checks, so they stay
					// set even when the answer is then rejected.
					if(errCode.errCode == 0&&rtiAnswerBean!=null){
					
						if (segments == null)
							segments = new ArrayList<CldShapeCoordsSegment>();
						if (rtiAnswerBean.segments != null)
							segments.addAll(rtiAnswerBean.segments);
						midXLen = rtiAnswerBean.midxLen;
						midYLen = rtiAnswerBean.midyLen;
					
						// Pictures and descriptions are kept only when both lists are non-empty
						// and can be paired. Equal sizes are cut to the first three, so 5 and 5
						// become 3 and 3. One picture with several descriptions is kept whole. Any
						// other mismatch reports 2377 with 1 and leaves both lists null.
						if (rtiAnswerBean.tmcImgData != null && rtiAnswerBean.tmcImgData.size() > 0 && rtiAnswerBean.desc != null && rtiAnswerBean.desc.size() > 0) {
							int end = 3;
							if (rtiAnswerBean.tmcImgData.size() > rtiAnswerBean.desc.size()) {
								//图片比文本多，对应不上，所以无结果
								trace("图片比文本多，对应不上，所以无结果");
								HFModesManager.sendMessage(null, 2377, 1,
										null);
								return;
							} else if (rtiAnswerBean.tmcImgData.size() == rtiAnswerBean.desc.size()) {
								if (rtiAnswerBean.tmcImgData.size() > end) {
									// subList returns views backed by the answer's lists, not
									// copies.
									mLstPic = rtiAnswerBean.tmcImgData.subList(0, end);
									mLstDesc = rtiAnswerBean.desc.subList(0, end);
								} else {
									mLstPic = rtiAnswerBean.tmcImgData;
									mLstDesc = rtiAnswerBean.desc;
								}
							} else if (rtiAnswerBean.tmcImgData.size() < rtiAnswerBean.desc.size()) {
								if (rtiAnswerBean.tmcImgData.size() != 1) {
									//文本比图片多，并且图片多于1，对应不上，所以无结果
									trace("文本比图片多，并且图片多于1，对应不上，所以无结果");
									HFModesManager.sendMessage(null, 2377, 1,
											null);
									return;
								} else {
									mLstPic = rtiAnswerBean.tmcImgData;
									mLstDesc = rtiAnswerBean.desc;
								}
							}
						} else {
							// Without paired pictures the answer is treated as a point: its
							// description and x, y are stored.
							if (rtiAnswerBean.desc != null && rtiAnswerBean.desc.size() > 0) {
								mLstDesc = rtiAnswerBean.desc;
							} else if (mLstDesc != null) {
								mLstDesc.clear();
							}
							mX = rtiAnswerBean.x;
							mY = rtiAnswerBean.y;
						}
					
						HFModesManager.sendMessage(null, 2377, 1,
								null);
					} else if (errCode.errCode == 10003) {
						// Codes 10003 and 10002 each show their own toast and report 2378; any
						// other error reports 2377 with results left empty.
						Toast.makeText(HFModesManager.getContext(),
								"小凯开小差了，请稍后再试", Toast.LENGTH_LONG).show();
						HFModesManager.sendMessage(null, 2378, 1,
                                null);
					} else if (errCode.errCode == 10002) {
						Toast.makeText(HFModesManager.getContext(),
								"网络不给力，请检查网络连接", Toast.LENGTH_LONG).show();
						HFModesManager.sendMessage(null, 2378, 1,
                                null);
					} else {
						HFModesManager.sendMessage(null, 2377, 1,
		                        null);
					}
				}
    		});
    	} else {
            Toast.makeText(HFModesManager.getContext(),
            		"网络不给力，请检查网络连接", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Road results are stored, cut to the first three when more than three arrive. Every outcome
     * sends 2377 with 1.
     */
    static CldKRtiAPI.ICldTmcInfoListener getTMCRoadlistener = new CldKRtiAPI.ICldTmcInfoListener() {
		@Override
		public void onGetTmcInfo(CldErrCode errCode, int centerX, int centerY,
				List<CldTmcInfoBean> tmcInfoBeans) {
			if (errCode.errCode == 0) { 
				if (null!=tmcInfoBeans && tmcInfoBeans.size()>0) {
					if (tmcInfoBeans.size()>3) {
						mLstOfData = tmcInfoBeans.subList(0, 3);
					} else {
						mLstOfData = tmcInfoBeans;
					}
					HFModesManager.sendMessage(null, 2377, 1,
							null);
				} else {
					HFModesManager.sendMessage(null, 2377, 1,
							null);
				}
			} else {
				HFModesManager.sendMessage(null, 2377, 1,
						null);
			}
		}
	};
    
	/**
	 * Like the road listener, but it reports 2377 with 2 and stores the returned centre in mX and
	 * mY only when data arrives.
	 */
	static CldKRtiAPI.ICldTmcInfoListener getTMCPoilistener = new CldKRtiAPI.ICldTmcInfoListener() {
		@Override
		public void onGetTmcInfo(CldErrCode errCode, int centerX, int centerY,
				List<CldTmcInfoBean> tmcInfoBeans) {
			if (errCode.errCode == 0) { 
				if (null!=tmcInfoBeans && tmcInfoBeans.size()>0) {
					mX = centerX;
					mY = centerY;
					if (tmcInfoBeans.size()>3) {
						mLstOfData = tmcInfoBeans.subList(0, 3);
					} else {
						mLstOfData = tmcInfoBeans;
					}
					HFModesManager.sendMessage(null, 2377, 2,
							null);
				} else {
					HFModesManager.sendMessage(null, 2377, 2,
							null);
				}
			} else {
				HFModesManager.sendMessage(null, 2377, 2,
						null);
			}
		}
	};
    
    /**
     * Decodes the whole array, passing the options only when given; null data returns null.
     */
    public static Bitmap getBitmapFromBytes(byte[] data, BitmapFactory.Options opts) {
        if (data != null) {
            if (opts != null)
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts); // 对data这个二进制数组解码
            else
                return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else
            return null;
    }
    /**
     * Logs only in test builds or E-mode, to logcat and to CldTMCanswer.txt under the app log
     * directory.
     */
    public static void trace(String msg) {
        if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
            CldLog.d("zpx", msg);
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/CldTMCanswer.txt", msg);
        }
    }
}
