/*
 * Bound Android service that polls a shared ILocationService on a background HandlerThread and
 * pushes each fix, as a JSON string, to every registered ICallBack. Clients register through the
 * IServiceServer stub with a minimum interval, which saMin stores per callback binder.
 * updateMinTime takes the smallest interval, clamped to 500 to 300000 ms, into the global
 * Const.lLoc, and that value paces the repeating rLoc runnable. An unusable fix is broadcast as
 * null. The static handler and locService are set up only while locService is null, and onDestroy
 * restores that state.
 */
package com.belbetra.locationex.serviceserver;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.belbetra.locationex.Const;
import com.belbetra.locationex.ILocationService;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.LocationServiceFactory;
import com.belbetra.locationex.util.Utils;

import org.json.JSONObject;

public class ServiceServer extends Service {
    private static Handler handler = null;
    private static ILocationService locService = null;
    private int iBindNum = 0;
    private int iLocNum = 0;
    private Location loc = null;
    private Runnable rLoc = null;
    /**
     * Maps a callback binder's hashCode to its requested interval in ms. Key 0 holds a 300000 ms
     * entry put in by onCreate, and it always takes part in the minimum.
     */
    private SparseArray<Long> saMin = new SparseArray<>();
    private RemoteCallbackList<ICallBack> rcListICallBack = new RemoteCallbackList<ICallBack>() {
        @Override
        public void onCallbackDied(ICallBack callback) {
            // A client process died, so its interval is dropped and polling is rescheduled without
            // it.
            ServiceServer.this.saMin.remove(callback.asBinder().hashCode());
            ServiceServer.this.restartPolling();
        }
    };
    private IServiceServer.Stub stub = new IServiceServer.Stub() {
        public void requestUpdates(long minTime, ICallBack callback) throws RemoteException {
            if (callback != null) {
                // register returns false for a callback that is already registered. Its stored
                // interval then stays as it was, but polling is restarted either way.
                if (ServiceServer.this.rcListICallBack.register(callback)) {
                    ServiceServer.locService.setUseCache(true);
                    int id = callback.asBinder().hashCode();
                    Utils.writeCat("server|register callback ", Integer.valueOf(id));
                    ServiceServer.this.saMin.put(id, Long.valueOf(minTime));
                }
                ServiceServer.this.restartPolling();
            }
        }

        public void removeUpdates(ICallBack callback) throws RemoteException {
            if (callback != null) {
                if (ServiceServer.this.rcListICallBack.unregister(callback)) {
                    ServiceServer.locService.setUseCache(false);
                    int id = callback.asBinder().hashCode();
                    Utils.writeCat("server|unregister callback ", Integer.valueOf(id));
                    ServiceServer.this.saMin.remove(id);
                }
                ServiceServer.this.restartPolling();
            }
        }

        public void useGps(boolean useGps) {
            if (ServiceServer.locService != null) {
                if (useGps) {
                    Utils.writeCat("server|use gps");
                } else {
                    Utils.writeCat("server|not use gps");
                }
                ServiceServer.locService.setUseGps(useGps);
            }
        }

        public void upZip(boolean upZip) throws RemoteException {
            ServiceServer.locService.setUpZip(upZip);
        }
    };

    public void onCreate() {
        if (locService == null) {
            // This seed entry keeps saMin from being empty; with an empty map, updateMinTime would
            // leave Const.lLoc unchanged.
            this.saMin.put(0, Long.valueOf(300000));
            locService = LocationServiceFactory.getInstance();
            locService.init(getApplicationContext());
            locService.setUseCache(true);
            locService.setUseGps(false);
            locService.setAuth("autonavi_test##YOUR_AMAP_KEY##apsamapapiserviceserver");
            HandlerThread handlerThread = new HandlerThread("serviceserver");
            handlerThread.start();
            handler = new MyLocationHandler(handlerThread.getLooper());
            updateMinTime();
            // Polls, then reposts itself using the current Const.lLoc, so a changed interval takes
            // effect from the next run. It stops once onDestroy sets the handler to null.
            this.rLoc = new Runnable() {
                public void run() {
                    ServiceServer.this.getLoc();
                    if (ServiceServer.handler != null) {
                        ServiceServer.handler.postDelayed(this, Const.lLoc);
                    }
                }
            };
            handler.postDelayed(this.rLoc, Const.lDelay);
            this.iBindNum = 0;
        }
        Utils.writeCat("server|on create with lib version ", locService.getVersion());
    }

    /**
     * Example: entries {0: 300000, A: 1000, B: 200} give 200, which the clamp raises to 500.
     * before holds the old value so that a change can be detected and logged, and a change also
     * removes the pending rLoc.
     */
    private synchronized void updateMinTime() {
        long time = Const.lLoc;
        long t = 0;
        long before = Const.lLoc;
        for (int i = 0; i < this.saMin.size(); i++) {
            int id = this.saMin.keyAt(i);
            t = this.saMin.get(id).longValue();
            if (i == 0) {
                time = t;
            } else if (t < time) {
                time = t;
            }
        }
        Const.lLoc = time;
        if (Const.lLoc < 500) {
            Const.lLoc = 500;
        } else if (Const.lLoc > 300000) {
            Const.lLoc = 300000;
        }
        if (before != Const.lLoc) {
            handler.removeCallbacks(this.rLoc, null);
            Utils.writeCat("server|set min time ", Long.valueOf(Const.lLoc), "ms");
        }
    }

    /**
     * Posts the next poll a full Const.lLoc from now, so a client that was just added or removed
     * does not wait out an older, longer delay.
     */
    private void restartPolling() {
        updateMinTime();
        handler.removeCallbacks(this.rLoc, null);
        handler.postDelayed(this.rLoc, Const.lLoc);
    }

    /**
     * Synchronized with notifyAll and updateMinTime on this service, so polling, broadcasting and
     * interval changes do not interleave.
     */
    private synchronized void getLoc() {
        if (locService != null) {
            int i = this.iLocNum + 1;
            this.iLocNum = i;
            Utils.writeCat("server|get loc#", Integer.valueOf(i));
            LocationInfo lmsLoc = new LocationInfo();
            try {
                // If getLocation throws, the fresh LocationInfo created above is passed to
                // updateLoc instead.
                lmsLoc = locService.getLocation();
            } catch (Exception e) {
                Utils.printE(e);
            }
            updateLoc(lmsLoc);
        }
    }

    /**
     * Sends null to clients when there is no fix, when the provider is empty, or when the latitude
     * is exactly 0. Otherwise it stores the fix in loc and sends its JSON.
     */
    private void updateLoc(LocationInfo lmsLoc) {
        LocationInfo locationInfo = lmsLoc;
        if (locationInfo == null) {
            notifyAll(null);
        } else if (lmsLoc.getProvider().length() < 1) {
            Utils.writeCat("loc is not null, but provider illegal");
            notifyAll(null);
        } else if (lmsLoc.getLat() == 0.0d) {
            Utils.writeCat("loc is not null, but lat illegal");
            notifyAll(null);
        } else {
            this.loc = new Location(lmsLoc.getProvider());
            this.loc.setLongitude(lmsLoc.getLon());
            this.loc.setLatitude(lmsLoc.getLat());
            this.loc.setAccuracy(lmsLoc.getAccuracy());
            this.loc.setSpeed(lmsLoc.getSpeed());
            this.loc.setBearing(lmsLoc.getBearing());
            this.loc.setTime(lmsLoc.getTime());
            Bundle bLocExtra = new Bundle();
            bLocExtra.putString("type", lmsLoc.getType());
            bLocExtra.putString("retype", lmsLoc.getRetype());
            bLocExtra.putString("city", lmsLoc.getCity());
            bLocExtra.putString("address", lmsLoc.getAddress());
            bLocExtra.putString("adcode", lmsLoc.getAdcode());
            this.loc.setExtras(bLocExtra);
            notifyAll(getLocStr());
        }
    }

    private String getLocStr() {
        JSONObject locJson = new JSONObject();
        try {
            locJson.put("provider", this.loc.getProvider());
            locJson.put("longitude", this.loc.getLongitude());
            locJson.put("latitude", this.loc.getLatitude());
            locJson.put("accuracy", this.loc.getAccuracy());
            locJson.put("speed", this.loc.getSpeed());
            locJson.put("bearing", this.loc.getBearing());
            locJson.put("time", this.loc.getTime());
            Bundle extraBundle = this.loc.getExtras();
            locJson.put("type", extraBundle.getString("type"));
            locJson.put("retype", extraBundle.getString("retype"));
            // The city goes out under the key citycode and the address under desc, so clients must
            // read those names.
            locJson.put("citycode", extraBundle.getString("city"));
            locJson.put("desc", extraBundle.getString("address"));
            locJson.put("adcode", extraBundle.getString("adcode"));
        } catch (Exception e) {
            Utils.printE(e);
        }
        return locJson.toString();
    }

    /**
     * Overloads Object.notifyAll with a String parameter. autoFren may change Const.lLoc before
     * each broadcast, and with no registered clients the location cache is turned off.
     */
    private synchronized void notifyAll(String loc) {
        if (locService != null) {
            if (this.rcListICallBack != null) {
                autoFren();
                int n = this.rcListICallBack.beginBroadcast();
                Utils.writeCat("server|notify ", Integer.valueOf(n), " clients");
                if (n == 0) {
                    if (locService == null) {
                        return;
                    }
                    locService.setUseCache(false);
                }
                // A failing client is logged and skipped so that the rest still receive the fix.
                // finishBroadcast must follow every beginBroadcast.
                for (int i = 0; i < n; i++) {
                    try {
                        this.rcListICallBack.getBroadcastItem(i).onLocationChanged(loc);
                    } catch (Exception e) {
                        Utils.printE(e);
                    }
                }
                this.rcListICallBack.finishBroadcast();
            }
        }
    }

    /**
     * Uses the last stored fix. A network fix raises an interval under 3000 ms to 3000, while a
     * gps fix recomputes the client minimum. For example, a 1000 ms request is polled every 3000
     * ms while network fixes keep arriving.
     */
    private void autoFren() {
        if (this.loc != null) {
            if (this.loc.getProvider().equals("network")) {
                if (Const.lLoc < 3000) {
                    Utils.writeCat("server|slow down net loc");
                    Const.lLoc = 3000;
                    Utils.writeCat("server|set min time ", Long.valueOf(Const.lLoc), "ms");
                }
            } else if (this.loc.getProvider().equals("gps")) {
                updateMinTime();
            }
        }
    }

    public void onStart(Intent intent, int startId) {
        Utils.writeCat("server|on start with id ", String.valueOf(startId));
    }

    /**
     * Each bind posts message 1, which MyLocationHandler ignores.
     */
    public IBinder onBind(Intent intent) {
        this.iBindNum++;
        handler.sendEmptyMessage(1);
        Utils.writeCat("server|on bind, contain ", Integer.valueOf(this.iBindNum), " binds");
        return this.stub;
    }

    public boolean onUnbind(Intent intent) {
        this.iBindNum--;
        Utils.writeCat("server|on unbind, contain ", Integer.valueOf(this.iBindNum), " binds");
        return super.onUnbind(intent);
    }

    /**
     * Setting the static handler and locService to null lets the next onCreate set everything up
     * again. kill drops all registered callbacks.
     */
    public void onDestroy() {
        Utils.writeCat("server|on destroy");
        handler.removeCallbacks(this.rLoc, null);
        handler = null;
        this.rLoc = null;
        this.rcListICallBack.kill();
        this.saMin.clear();
        locService.destroy();
        locService = null;
        super.onDestroy();
    }

    public void onRebind(Intent intent) {
        Utils.writeCat("server|on rebind");
        super.onRebind(intent);
    }

    private static class MyLocationHandler extends Handler {
        private MyLocationHandler() {
        }

        private MyLocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
        }
    }
}
