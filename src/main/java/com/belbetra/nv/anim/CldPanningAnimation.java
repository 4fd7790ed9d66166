/*
 * Slides a given view up while the map is being panned and back down when panning stops. When
 * panning stops, it also reverse-geocodes the map center and hands the first matching POI to a
 * caller-supplied listener. The constructor registers two inner handlers on the global map event
 * object, and each handler posts its slide and listener callback through
 * CldToolKit.runOnMainThreadAsync. The stop handler first reads the map center and starts a
 * reverse-geocode request. That result arrives later on a listener set on this instance's
 * geocoder.
 */
package com.belbetra.nv.anim;

import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.tools.CldToolKit;

import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldPanningAnimation {
    /**
     * Callbacks for the owner: start and end are invoked right after the matching slide is
     * started, and onSelectedPOI only when a reverse-geocode returns at least one POI.
     */
    public interface CldOnPanningListener {
        public void onPanningStart();
        public void onPanningEnd();
        public void onSelectedPOI(CldSearchSpec.CldPoiInfo poi);
    }

    private View view;
    /**
     * Vertical slide distance in pixels, used as absolute deltas for TranslateAnimation, so the
     * view sits 42 pixels above its layout position while panning.
     */
    private int offset = 42;
    /**
     * One geocoder per instance; its result listener is replaced on every lookup.
     */
    private CldGeoCoder mCldGeoCoder;
    private CldOnPanningListener listener;

    public CldPanningAnimation(View view, CldOnPanningListener l) {
        mCldGeoCoder = CldGeoCoder.newInstance();
        this.listener = l;
        this.view = view;
        init();
    }

    private void init() {
        // Registration is skipped when the system environment is not available yet, and this
        // instance then never receives panning events.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        if (null != sysEnv) {
            HPMapEvent mapEvent = sysEnv.getGlobalVars().getMapEvent();

            mapEvent.setOnPanningStartListener(new CldOnPanningStartInterface());
            mapEvent.setOnPanningStopListener(new CldOnPanningStopInterface());
        }
    }

    public class CldOnPanningStartInterface implements HPMapEvent.HPOnPanningStartInterface {
        @Override
        public boolean OnPanningStart() {
            CldToolKit.runOnMainThreadAsync(new Runnable() {
                @Override
                public void run() {
                    // Slides from the layout position to 42 pixels up; the stop handler slides
                    // from -offset back to 0, so the two pairs of deltas must stay mirror images.
                    slideview(0, -offset);
                    if(null != listener) {
                        listener.onPanningStart();
                    }
                }
            });
            return false;
        }
    }

    public class CldOnPanningStopInterface implements HPMapEvent.HPOnPanningStopInterface {
        @Override
        public int OnPanningStop() {
            // The lookup starts directly on the thread delivering the stop event, before the
            // slide-back is posted.
            getPoiInfo();
            CldToolKit.runOnMainThreadAsync(new Runnable() {
                @Override
                public void run() {
                    slideview(-offset, 0);
                    if(null != listener) {
                        listener.onPanningEnd();
                    }
                }
            });
            return 0;
        }
    }

    public void getPoiInfo() {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        if (null == sysEnv) {
            return;
        }
        HPMapView mMapView = sysEnv.getMapView();
        HPDefine.HPWPoint mapCenter = new HPDefine.HPWPoint();
        // Fills mapCenter with the current map center; y is then used as latitude and x as
        // longitude.
        mMapView.getCenter(2, mapCenter);
        getPoiInfo(mapCenter.y, mapCenter.x);
    }

    /**
     * A null location falls back to the current map center.
     */
    public void getPoiInfo(LatLng ll) {
        if (null == ll) {
            getPoiInfo();
            return;
        }
        getPoiInfo(ll.latitude, ll.longitude);
    }

    private void getPoiInfo(double latitude, double longitude) {
        // Only strictly positive coordinates are looked up; for example (0.0, 113.9) or (22.5,
        // -0.1) returns without sending a request.
        if(latitude <= 0 || longitude <= 0) {
            return;
        }

        CldOnGetGeoCoderResultListener resultListener = new CldOnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(CldGeoCodeResult res) {
            }

            @Override
            public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult res) {
                // Only a successful result (errorCode 0) with a non-empty POI list is used, and
                // only its first entry reaches the listener; forward geocode results are ignored.
                if (res != null && res.errorCode == 0
                        && res.getPoiInfos() != null && res.getPoiInfos().size() > 0) {
                    List<CldSearchSpec.CldPoiInfo> numPois = res.getPoiInfos();

                    if (numPois.size() > 0) {
                        CldSearchSpec.CldPoiInfo poiInfo = numPois.get(0);

                        if (poiInfo != null && null != listener) {
                            listener.onSelectedPOI(poiInfo);
                        }
                    }
                }
            }

        };

        // Set before each request so the geocoder reports to the listener built for this call.
        mCldGeoCoder.setOnGetGeoCodeResultListener(resultListener);

        CldReverseGeoCodeOption reverseGeoOption = new CldReverseGeoCodeOption();
        reverseGeoOption.location = new LatLng(latitude, longitude);
        try {
            mCldGeoCoder.reverseGeoCode(reverseGeoOption);
        } catch (IllegalSearchArgumentException e) {
            e.printStackTrace();
        }
    }

    private void slideview(float fromYDelta, float toYDelta) {

        if (null == view) {
            return;
        }

        // Moves only along Y, in pixels relative to the view's layout position.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, fromYDelta, toYDelta);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(650);
        animation.setStartOffset(0);
        // Keeps the view at the end position after the 650 ms overshoot animation, so it stays
        // raised until the stop slide runs.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

}
