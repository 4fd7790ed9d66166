/*
 * Persists a vehicle bean as a serialized object at a given path and reads it back, through
 * MxxUtil.
 */
package com.belbetra.nv.hy.prod;

import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.listener.ItfSets;
import com.belbetra.nv.hy.utils.MxxUtil;

/**
 * 车辆参数以序列化对象保存在文件中
 */
public class VehFileAction implements ItfSets.IVehFileAction {

	@Override
	public void write(String path, VehicleBean bean, VehicleBean oldBean) {
		// oldBean plays no part; only bean is written.
		MxxUtil.writeObject(path, bean);
	}

	@Override
	public Object read(String path) {
		return MxxUtil.readObject(path);
	}
}
