/*
 * Groups the replaceable callback interfaces of the truck module: refresh after data, vehicle
 * value to level, vehicle comparison, vehicle kind mapping, vehicle file read and write,
 * restriction icon lookup, limit type conversion and detour decision. It only declares them; no
 * implementation lives here.
 */
package com.belbetra.nv.hy.listener;

import com.belbetra.nv.hy.base.VehicleBean;

/**
 * 货车模块可替换规则的接口集合
 */
public class ItfSets {

	/** 数据刷新后回调 */
	public interface IRefreshAfter {
		void refresh(int msgId);
	}

	/** 车辆参数转换为等级：toLengthLevel为长度类(米)，toWeightLevel为重量类(吨) */
	public interface IRuleP2DLevel {
		int toLengthLevel(float value);

		int toWeightLevel(float value);
	}

	/** 车辆参数比较 */
	public interface IHyxComparator {
		boolean compare(VehicleBean lBean, VehicleBean rBean);
	}

	/** 车辆种类转换：限行数据种类和导航种类 */
	public interface IRuleCvtVehicle {
		int getDTType(int vehicle);

		int getHPType(int vehicle);
	}

	/** 车辆参数读写 */
	public interface IVehFileAction {
		void write(String path, VehicleBean bean, VehicleBean oldBean);

		Object read(String path);
	}

	/** 限行图标 */
	public interface IGetIconListener {
		int getIcon(int vehicle, int tag, String strutf8Icon, int inhpType);
	}

	/** 限行类型转换 */
	public interface ITranLimitType {
		int getHpType(int hyType, int nCvtFlag);

		int getHyType(int hpType, int nCvtFlag);

		String getTypeText(int hyType, int nCvtFlag);
	}

	/** 是否绕路 */
	public interface IRuleRouteDetour {
		boolean getDetour(int pivotalDis, int uLength);
	}
}
