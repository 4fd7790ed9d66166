/*
 * Reads and writes the truck's dimensions, axle count, vehicle type and plate number, all kept on
 * the shared VehicleBean returned by HyModule.getIns().getVehicle(). Each save method sets one or
 * more fields on that bean and then persists the whole bean through assistor().save(). The getters
 * read the same bean, so a value saved here shows up in the next get. clearTruckParam resets both
 * the CldSetting keys and the bean. checkHasTruckParam ties the getters together: it decides
 * whether a full truck profile exists and, if so, pushes it to the feedback module.
 */
package com.belbetra.hy.util.truck;

import android.text.TextUtils;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.main.HyModule;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

/**
 * 货车库相关内容
 */

public class CldTruckLibUtil {

    /**
     * CldSetting keys that clearTruckParam resets; the getters below read VehicleBean, not these
     * keys.
     */
    public static final String KEY_TRUCKPARAM_HEIGHTNAME_TWIN = "key_truckparam_heightname_twin";
    public static final String KEY_TRUCKPARAM_WEIGHTNAME_TWIN = "key_truckparam_weightname_twin";
    public static final String KEY_TRUCKPARAM_WIDTHNAME_TWIN = "key_truckparam_widthname_twin";
    public static final String KEY_TRUCKPARAM_LENGTHNAME_TWIN = "key_truckparam_lengthname_twin";

    public static final String KEY_TRUCKPARAM_CAR_AXLES = "key_truckparam_axle";//车轴数
    public static final String KEY_Y1_TRUCKPARAM_HEIGHTNAME = "KEY_Y1_TRUCKPARAM_HEIGHTNAME";
    public static final String KEY_Y1_TRUCKPARAM_WIDTHNAME = "KEY_Y1_TRUCKPARAM_WIDTHNAME";
    public static final String KEY_Y1_TRUCKPARAM_WEIGHTNAME = "KEY_Y1_TRUCKPARAM_WEIGHTNAME";
    public static final String KEY_Y1_TRUCKPARAM_HASSET = "KEY_Y1_TRUCKPARAM_HASSET";

    public static final String KEY_TRUCKPARAM_VHTYPE_TWIN = "key_truckparam_vhtype_twin";
    public static final String KEY_TRUCKPARAM_CAR_MODEL = "key_truckparam_car_model";
    public static final String KEY_TRUCKPARAM_CAR_PROVINCE = "key_truckparam_car_province";
    public static final String KEY_TRUCKPARAM_CAR_NUMBER = "key_truckparam_car_number";

    public static final String KEY_IS_CLICK_COMPLETE = "IS_CLICK_COMPLETE";//是否点击过完成

    public static boolean isAvoidBusy;
    public static boolean isWeight_PlanRoute;
    public static boolean ishighway = false;
    public static boolean islessway = false;

    public static String old_trukhigh = "";
    public static String old_trukweight = "";
    public static String old_trukwidth = "";

    static {
        // isAvoidBusy takes its value only once, when the class is first loaded, so later changes
        // to the route preference are not picked up here.
        isAvoidBusy = CldRoutePreUtil.getAvoidBusy();
    }

    /**
     * 清空货车参数
     */
    public static void clearTruckParam() {
        // Dimension keys are reset with float zeros, axles and vehicle type with int zeros, and
        // the plate parts with empty strings.
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_HEIGHTNAME_TWIN, 0f);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WIDTHNAME_TWIN, 0f);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WEIGHTNAME_TWIN, 0f);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_LENGTHNAME_TWIN, 0f);

        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_CAR_AXLES, 0);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_CAR_MODEL, 0);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_CAR_PROVINCE, "");
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_CAR_NUMBER, "");

        // The shared bean that every getter and saver here uses is cleared as well and then
        // persisted, so the cleared state survives a restart.
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        vehicleBean.clear();
        vehicleBean.assistor().save();
    }

    /**
     * 获取车高
     */
    public static String getTruckHeight() {
        float height = HyModule.getIns().getVehicle().height;
        // A zero height means "not set", so callers get an empty string instead of a formatted
        // zero; checkHasTruckParam relies on this.
        if (height == 0.0f) {
            return "";
        } else {
            // height + "" gives the float's Java string, e.g. 4.5f becomes "4.5", before it is
            // formatted; width and length use the same (2, 2) arguments and weight uses (3, 2).
            return CldModeUtils.getFormatString(height + "", 2, 2);
        }
    }

    /**
     * 获取车重
     */
    public static String getTruckWeight() {
        float weight = HyModule.getIns().getVehicle().weight;
        if (weight == 0.0f) {
            return "";
        } else {
            return CldModeUtils.getFormatString(weight + "", 3, 2);
        }
    }

    /**
     * 获取车宽
     */
    public static String getTruckWidth() {
        float width = HyModule.getIns().getVehicle().width;
        if (width == 0.0f) {
            return "";
        } else {
            return CldModeUtils.getFormatString(width + "", 2, 2);
        }
    }

    /**
     * 获取长度
     */
    public static String getTruckLength() {
        float length = HyModule.getIns().getVehicle().length;
        if (length == 0.0f) {
            return "";
        } else {
            return CldModeUtils.getFormatString(length + "", 2, 2);
        }
    }

    /**
     * 获取轴数
     */
    public static int getTruckCarAxles() {
        return HyModule.getIns().getVehicle().axles;
    }

    /**
     * 获取车型
     */
    public static int getTruckCarModel() {
        return HyModule.getIns().getVehicle().vehtype;
    }

    /**
     * 获取车牌前缀
     */
    public static String getTruckCarProvince() {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        // The null and empty checks guard substring(0, 1), which would throw on an empty plate;
        // e.g. "X123" gives "X".
        if (vehicleBean != null && !TextUtils.isEmpty(vehicleBean.vehno)) {
            String vehno = vehicleBean.vehno;
            return vehno.substring(0, 1);
        }
        // With no plate saved, the prefix falls back to the fixed default "京", while
        // getTruckCarNumber falls back to "".
        return "京";
    }

    /**
     * 获取车牌后缀
     */
    public static String getTruckCarNumber() {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        if (vehicleBean != null && !TextUtils.isEmpty(vehicleBean.vehno)) {
            String vehno = vehicleBean.vehno;
            // Everything after the first character is the suffix, e.g. "X123" gives "123".
            return vehno.substring(1, vehno.length());
        }
        return "";
    }

    /**
     * 保存车高
     *
     */
    public static void saveTruckHeight(float height) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        // Each single-field saver loads the shared bean, changes one field and saves the whole
        // bean.
        vehicleBean.height = height;
        vehicleBean.assistor().save();
    }

    /**
     * 保存车重
     *
     */
    public static void saveTruckWeight(float weight) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        vehicleBean.weight = weight;
        vehicleBean.assistor().save();
    }

    /**
     * 保存车宽
     *
     */
    public static void saveTruckWidth(float width) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        vehicleBean.width = width;
        vehicleBean.assistor().save();
    }

    /**
     * 保存车长
     *
     */
    public static void saveTruckLength(float length) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        vehicleBean.length = length;
        vehicleBean.assistor().save();
    }

    /**
     * 保存轴数
     *
     */
    public static void saveTruckCarAxles(int axles) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        vehicleBean.axles = axles;
        vehicleBean.assistor().save();
    }

    /**
     * 保存车型
     *
     */
    public static void saveTruckCarModel(int vehicletype) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        vehicleBean.vehtype = vehicletype;
        vehicleBean.assistor().save();
    }

    /**
     * 保存车牌号前缀
     *
     */
    public static void saveTruckCarProvince(String province) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        if (!TextUtils.isEmpty(vehicleBean.vehno)) {
            String vehno = vehicleBean.vehno;
            // Only the first character is replaced, e.g. "X123" with province "Y" becomes "Y123".
            vehicleBean.vehno = province + vehno.substring(1, vehno.length());
        } else {
            // With no plate yet, the plate is just the prefix, and a later saveTruckCarNumber
            // appends the suffix to it.
            vehicleBean.vehno = province;
        }
        vehicleBean.assistor().save();
    }

    /**
     * 保存车牌号后缀
     *
     */
    public static void saveTruckCarNumber(String carNumber) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        if (!TextUtils.isEmpty(vehicleBean.vehno)) {
            String vehno = vehicleBean.vehno;
            // Keeps the first character and replaces the rest, e.g. "X123" with "456" becomes
            // "X456"; if no plate exists, carNumber alone becomes the plate, and its first
            // character is then read back as the prefix.
            vehicleBean.vehno = vehno.substring(0, 1) + carNumber;
        } else {
            vehicleBean.vehno = carNumber;
        }
        vehicleBean.assistor().save();
    }

    /**
     * 保存货车参数，只保存车高，车宽，车重
     *
     * @param height
     * @param width
     * @param weight
     */
    public static void saveTruckParam(float height, float width, float weight) {
        VehicleBean vehicleBean = HyModule.getIns().getVehicle();
        // The three fields are written together and saved once; length, axles and vehicle type
        // keep their current values.
        vehicleBean.height = height;
        vehicleBean.weight = weight;
        vehicleBean.width = width;
        vehicleBean.assistor().save();
        // 同步货车参数到反馈模块
        CldKFeedBackAPI.getInstance().setTruckParm(height, width, weight);
    }

    /**
     * 返回是否有货车参数
     */
    public static boolean checkHasTruckParam() {
        // Values go through the formatted getter strings and are parsed back, so an unset field
        // arrives as "" and parses to 0.
        String truckHeight = getTruckHeight();
        String truckWidth = getTruckWidth();
        String truckWeight = getTruckWeight();
        String truckLength = getTruckLength();
        float height = CldNumber.parseFloat(truckHeight, 0.0f);
        float width = CldNumber.parseFloat(truckWidth, 0.0f);
        float weight = CldNumber.parseFloat(truckWeight, 0.0f);
        float length = CldNumber.parseFloat(truckLength);
        int axles = getTruckCarAxles();
        int carModel = getTruckCarModel();
        // All six values must be non-zero, e.g. a profile with every size set but axles 0 returns
        // false, and nothing is sent to the feedback module.
        if (height != 0 && width != 0 && weight != 0
                && length != 0 && axles != 0 && carModel != 0) {
            //设置货车参数
            CldKFeedBackAPI.getInstance().setTruckParm(height, width, weight);
            return true;
        }
        return false;
    }
}
