package cld.hmi.mapdl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import cld.navi.mainframe.R;

import com.cynolor.xldl.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map download's notification service, bound as DownManageActivity binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifacationServiceTest {

    @Test
    public void completeNotificationShowsTheFinishedMap() {
        NotifacationService service = Robolectric.buildService(NotifacationService.class).create().get();
        NotifacationService.OpreateBinde binder = (NotifacationService.OpreateBinde) service.onBind(new Intent());
        NotificationInfo info = new NotificationInfo();
        info.setTitle("广东省");
        info.setProgress(100);
        binder.setCurrentDownInfo(info);

        binder.showcompleteNotificayions();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        View view = shown.contentView.apply(service, new FrameLayout(service));
        assertEquals(" 下载完成: 【广东省】地图",
                ((TextView) view.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("下载进度 100%",
                ((TextView) view.findViewById(R.id.tv_notification_downloadprogress)).getText().toString());
    }
}
