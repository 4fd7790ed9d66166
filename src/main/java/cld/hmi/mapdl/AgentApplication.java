/*
 * Keeps a static list of activities so AppExit can finish each of them in list order; the list is
 * not cleared.
 */
package cld.hmi.mapdl;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 应用程序生命周期管理
 */
public class AgentApplication extends Application {

    public static List<Activity> activities = new ArrayList<Activity>();

    public static void AppExit() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
