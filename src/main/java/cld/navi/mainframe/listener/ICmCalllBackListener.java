package cld.navi.mainframe.listener;

import com.belbetra.cm.listener.ICldCMCallBack;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;

/**
 * The app's answers to the CM callbacks: the map shows hot spots, and a reset to the installed
 * state also drops the stored K-friend task reports.
 */
public class ICmCalllBackListener implements ICldCMCallBack {

    @Override
    public boolean isCmNeedHot() {
        return true;
    }

    @Override
    public void unInit() {
        CldKfriendsReportApi.getInstance().clearData();
    }
}
