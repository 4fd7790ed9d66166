package com.belbetra.ols.module.position;

import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.List;

/**
 * Public facade; every call delegates to CldBllKPosition.
 */
public class CldKPositionAPI {
	private static CldKPositionAPI instance;

	/**
	 * 获取KPostionAPI实例
	 */
	public static CldKPositionAPI getInstance() {
		if (instance == null) {
			synchronized (CldKPositionAPI.class) {
				if (instance == null) {
					instance = new CldKPositionAPI();
				}
			}
		}
		return instance;
	}

	private CldKPositionAPI() {
	}

	/**
	 * 查询范围内的位置上传用户
	 * 
	 * @param minx
	 *            小经度
	 * @param miny
	 *            小纬度
	 * @param maxx
	 *            大经度
	 * @param maxy
	 *            大纬度
	 * @param pagenum
	 *            获取数据量
	 * @param pagesize
	 *            分页大小
	 * @param privacylevel
	 *            隐私等级
	 * @param listener
	 *            结果回调
	 */
	public void getViewKFellows(long minx, long miny, long maxx, long maxy,
			int pagenum, int pagesize, int privacylevel,
			ICldViewKFellowListener listener) {
		// In big data mode only pagesize reaches the server; otherwise only pagenum does.
		CldBllKPosition.getInstance().getViewKFellows(minx, miny, maxx, maxy,
				pagenum, pagesize, privacylevel, listener);
	}

    /**
     * 查询沿途路径的上传用户
     * @param dataType 路线数据类型
     * @param wktString wkt路线字符串
     * @param listener 结果回调
     */
    public void getRoadKFellows(final int dataType, String wktString, final ICldRoadKFellowListener listener) {
        // Picks the big data or keyed endpoint the same way as the area query.
        CldBllKPosition.getInstance().getRoadKFellows(dataType, wktString, listener);
    }

	/**
	 * 查询可视范围内上传用户的结果回调
	 */
	public interface ICldViewKFellowListener {
		/**
		 * fellows is never null. Check eCode, since on error the list may be empty or partly
		 * filled.
		 */
		public void onGetViewKFellowsResult(int eCode, List<CldKFellow> fellows);
	}

    /**
     * 查询沿途上传用户的结果回调
     */
    public interface ICldRoadKFellowListener {
        public void onGetRoadKFellowsResult(int eCode, List<CldKFellow> fellows);
    }
}
