/*
 * Exposes the city traffic picture, area list, area description and traffic question calls through
 * a lazily created singleton. Each method passes its arguments and listener unchanged to the
 * CldBllKRti singleton, which reports back through the listener interfaces declared here. No state
 * is kept except the instance itself.
 */
package com.belbetra.ols.module.rti;

import com.belbetra.ols.module.rti.bean.CldRtiAnswerBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;
import com.belbetra.ols.module.rti.bean.CldTmcInfoBean;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

/**
 * 路况、图块（城市路况图）与路况问答
 */
public class CldKRtiAPI {
	private static CldKRtiAPI instance;

	/**
	 * The method is synchronized, so concurrent first calls create only one instance; every later
	 * call returns that same object.
	 */
	public static synchronized CldKRtiAPI getInstance() {
		if (instance == null) {
			instance = new CldKRtiAPI();
		}
		return instance;
	}

	/**
	 * The constructor is private, so getInstance is the only way to get an instance.
	 */
	private CldKRtiAPI() {
	}

	/** 城市路况图 */
	public void getCitySpicImg(int cityId, ICldGetSpicAreaImgListener listener) {
		CldBllKRti.getInstance().getCitySpicImg(cityId, listener);
	}

	/** 城市的图块区域列表 */
	public void getSpicAreaListByCity(int cityId, int areaType, ICldGetSpicAreaListListener listener) {
		CldBllKRti.getInstance().getSpicAreaListByCity(cityId, areaType, listener);
	}

	/** 支持图块的城市 */
	public void getSupportDistList(int type, ICldGetSpicDistListListener listener) {
		CldBllKRti.getInstance().getSupportDistList(type, listener);
	}

	/** 图块图片 */
	public void getSpicAreaImg(int areaId, int cityId, int areaType, ICldGetSpicAreaImgListener listener) {
		CldBllKRti.getInstance().getSpicAreaImg(areaId, cityId, areaType, listener);
	}

	/** 图块区域的路况描述 */
	public void getSpicAreaInfo(int areaId, int cityId, ICldGetSpicAreaInfoListener listener) {
		CldBllKRti.getInstance().getSpicAreaInfo(areaId, cityId, listener);
	}

	/** 路况问答：name为查询的名称，x、y为当前位置，type见CldSapKRti.getRtiByName */
	public void getRtiByName(String name, int x, int y, int type, ICldGetRtiByNameListener listener) {
		// type is forwarded unchanged. As CldSapKRti.getRtiByName describes, 0 and 1 fill the
		// description and picture parts of CldRtiAnswerBean, and 2 also fills x, y, midxLen,
		// midyLen and segments.
		CldBllKRti.getInstance().getRtiByName(name, x, y, type, listener);
	}

	public interface ICldGetSpicAreaImgListener {
		void onGetSpicAreaImg(CldErrCode errCode, CldSpicAreaPicBean spicPic);
	}

	public interface ICldGetSpicAreaListListener {
		void onGetSpicAreaList(CldErrCode errCode, List<CldSpicAreaBean> areaList);
	}

	public interface ICldGetSpicDistListListener {
		void onGetDistList(CldErrCode errCode, List<CldSpicDistBean> distList);
	}

	public interface ICldGetSpicAreaInfoListener {
		/**
		 * descList holds one description string per entry, in the order ProtGetSpicAreaInfo.data
		 * gives them.
		 */
		void onGetSpicAreaInfo(CldErrCode errCode, List<String> descList);
	}

	public interface ICldGetRtiByNameListener {
		void onGetRtiByName(CldErrCode errCode, CldRtiAnswerBean answerBean);
	}

	public interface ICldTmcInfoListener {
		void onGetTmcInfo(CldErrCode errCode, int x, int y, List<CldTmcInfoBean> tmcInfos);
	}

	public interface ICldTmcImgListener {
		void onGetTmcImg(CldErrCode errCode, byte[] imgData, String tag);
	}
}
