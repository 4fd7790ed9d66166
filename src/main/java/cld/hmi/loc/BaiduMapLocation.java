/*
 * Wraps one shared Baidu LocationClient: the constructor builds and configures it, the static
 * start and stop methods toggle it, and the inner listener forwards each usable fix to the shared
 * KldLocationManager. The client sits in a static field, so a constructor must have run before any
 * static method is called; PositioningManager stores the instance it creates in baiduMapLocation.
 * After the first fix inside the accepted latitude and longitude box, the listener raises the scan
 * period from 10 s to 30 s and asks for detailed addresses.
 */
package cld.hmi.loc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cld.hmi.mapdl.DownMapListActivity;
import cld.navi.mainframe.KldLocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduMapLocation {

    private Context context;
    public static LocationClient locationClient = null;
    public static BaiduMapLocation baiduMapLocation = null;
    public BDLocationListener myListener = new LocationListener();

    public BaiduMapLocation(Context context) {

        this.context = context;

        // Each construction replaces the static client, so the static start and stop methods act
        // on the newest one.
        locationClient = new LocationClient(context);
        InitLocation();
    }

    public void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置坐标类型 可选bd0911,gcj02
        option.setPriority(2); // 定位模式
        option.setProdName("ExampleNavi");
        option.setScanSpan(10000); // 设置定位周期：10s定位一次
        option.setAddrType("all");
        locationClient.setLocOption(option);
        // InitLocation configures and registers on whatever the static field holds, so it must run
        // after the client is assigned.
        locationClient.registerLocationListener(myListener);

    }

    /**
     * 获取百度定位状态
     *
     * @return 0 启动中 -1停止
     */
    public static int GetBaiduLocalType() {

        return locationClient.isStarted() == true ? 0 : -1;
    }

    /**
     * 停止定位
     */
    public static void BaiduLocalStop() {
        if (locationClient.isStarted()) {
            locationClient.stop();
            Log.i("BAIDU POS", "BaiduLocalStop!!! ");
        }
    }

    /**
     * 开始定位
     */
    public static void BaiduLocalStart() {
        if (!locationClient.isStarted()) {
            try {
                locationClient.start();
                Log.i("BAIDU POS", "BaiduLocalStart!!! ");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if ((location != null) && (KldLocationManager.mKldMan != null)) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                // The radius is truncated, e.g. 12.8 becomes 12.
                int rad = (int) location.getRadius();


                Log.i("BAIDU POS", "lat:" + lat+", lon:"+lon+", rad:"+rad+", province: "+location.getProvince());

                // Fixes outside longitude 70–140 or latitude 5–75 are dropped silently; e.g. lat
                // 39.9, lon 116.4 is passed on, lon 150 is not.
                if ((lon < 70) || (lon > 140) || (lat < 5) || (lat > 75)) {

                } else {
                    KldLocationManager.mKldMan.setNetWorkLocationInfor(lat, lon, rad);
                    KldLocationManager.mKldMan.setBaiduLoc(lat, lon, rad);

                    //百度开启以后，到第一次定位的时候，将地图下载定位初始化一下
                    if (!TextUtils.isEmpty(location.getProvince())) {
                        DownMapListActivity.localName = location.getProvince().substring(0, 2);
                    }
                    // 定位第一次成功后，切换为启动后返回详细的定位周期
                    LocationClientOption mClientOption = locationClient.getLocOption();
                    // The check makes the switch happen once: after it the span is 30000, so later
                    // fixes skip this block.
                    if (mClientOption.getScanSpan() < 30000) {
                        mClientOption.setScanSpan(30000);
                        mClientOption.setAddrType("detail");
                        locationClient.setLocOption(mClientOption);
                    }
                }
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {

        }

    }
}
