/*
 * Runs a bound service that shows the progress of a map download as a foreground notification.
 * Binding builds the notification and puts the service in the foreground under id 1, then returns
 * an OpreateBinde. The client uses the binder to swap in the NotificationInfo and to redraw the
 * notification for progress, pause or completion. Each redraw builds a fresh RemoteViews from one
 * layout and posts it again under id 1, which replaces the shown notification. Cancelling stops
 * the foreground state and drops the notification and manager, so later redraws do nothing until
 * createNotification runs again.
 */
package cld.hmi.mapdl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import cld.navi.mainframe.R;

import com.cynolor.xldl.NotificationInfo;

public class NotifacationService extends Service {
	/**
	 * Built by createDownloadingNotifaction and reused by every redraw. When it is null, the
	 * update methods skip posting.
	 */
	private Notification notification = null;
	private Notification completeNotification = null;
	private NotificationManager notificationManager = null;

	/**
	 * Holds a default instance until setCurrentDownInfo replaces it. Its title and progress are
	 * read again on each redraw, so a replacement shows up from the next update on.
	 */
	private NotificationInfo nInfo = new NotificationInfo();

	/**
	 * Holds a view only while a notification is being built. Each binder update nulls it after
	 * use.
	 */
	private RemoteViews contentView = null;
	private OpreateBinde binder = null;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Building the notification before returning the binder puts the service in the foreground
		// as soon as a client binds.
		createDownloadingNotifaction();

		binder = new OpreateBinde();
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Clearing notification first makes any late redraw skip posting. canelNotification still
		// leaves the foreground, because that check looks at notificationManager.
		notification = null;
		if (binder != null) {
			binder.canelNotification();
		}

		super.onDestroy();

	}

	private void createDownloadingNotifaction() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification = new Notification();
		// From API 26 a notification needs a channel. The channel is created, or kept if it
		// already exists, and the plain Notification is replaced by one built for it before the
		// legacy fields below are set.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new android.app.NotificationChannel(
					"map_download", "地图下载", NotificationManager.IMPORTANCE_LOW));
			notification = new Notification.Builder(this, "map_download").build();
		}
		int icon = R.drawable.klddownload;
		String toasttitle = "正在下载";
		notification.icon = icon;
		notification.tickerText = toasttitle;

		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The notification is marked both ongoing and auto-cancel. The ongoing flag is assigned
		// and the auto-cancel flag is OR-ed onto it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		contentView = new RemoteViews(getPackageName(),
				R.layout.downmanage_downloading_notification);
		contentView.setProgressBar(R.id.prb_notification_progress, 100, 0,
				false);
		contentView.setTextViewText(R.id.tv_notification_title, " 正在下载: 【"
				+ nInfo.getTitle() + "】地图");
		contentView.setTextViewText(R.id.tv_notification_downloadprogress,
				"下载进度 0%");

		notification.contentView = contentView;

		Intent notificationIntent = new Intent(NotifacationService.this,
				DownManageActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// With request code 0 and FLAG_UPDATE_CURRENT, each rebuild reuses the same PendingIntent
		// and replaces its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				NotifacationService.this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		// Id 1 is shared with every binder update, so each later startForeground replaces this
		// notification instead of adding another.
		startForeground(1, notification);

	}

	
	
	public class OpreateBinde extends Binder {
		public NotifacationService getService() {
			return NotifacationService.this;
		}

		public void createNotification() {
			createDownloadingNotifaction();
		}

		public void showcompleteNotificayions() {
			contentView = new RemoteViews(getPackageName(),
					R.layout.downmanage_downloading_notification);
			contentView.setTextViewText(R.id.tv_notification_title, " 下载完成: 【"
					+ nInfo.getTitle() + "】地图");
			// A completed download always shows a full bar, 100 of 100, whatever nInfo's progress
			// holds.
			contentView.setProgressBar(R.id.prb_notification_progress, 100,
					100, false);
			contentView.setTextViewText(R.id.tv_notification_downloadprogress,
					"下载进度 100%");
			if (notification != null) {
				notification.contentView = contentView;
				startForeground(1, notification);
			}
			contentView = null;
		}

		public void statreUpdate() {
			contentView = new RemoteViews(getPackageName(),
					R.layout.downmanage_downloading_notification);

			contentView.setTextViewText(R.id.tv_notification_title, " 正在下载: 【"
					+ nInfo.getTitle() + "】地图");
			// The progress value is used as given against a max of 100. For example, getProgress()
			// returning 42 fills 42 of 100 and shows the text "下载进度 42%".
			contentView.setProgressBar(R.id.prb_notification_progress, 100,
					nInfo.getProgress(), false);
			contentView.setTextViewText(R.id.tv_notification_downloadprogress,
					"下载进度 " + nInfo.getProgress() + "%");
			if (notification != null) {
				notification.contentView = contentView;
				startForeground(1, notification);
			}
			contentView = null;
		}

		public void pauseUpdate() {
			contentView = new RemoteViews(getPackageName(),
					R.layout.downmanage_downloading_notification);
			contentView.setTextViewText(R.id.tv_notification_title, " 暂停下载: 【"
					+ nInfo.getTitle() + "】地图");
			contentView.setProgressBar(R.id.prb_notification_progress, 100,
					nInfo.getProgress(), false);
			contentView.setTextViewText(R.id.tv_notification_downloadprogress,
					"下载进度 " + nInfo.getProgress() + "%");
			if (notification != null) {
				notification.contentView = contentView;
				startForeground(1, notification);
			}
			contentView = null;
		}

		public void canelNotification() {
			if (notificationManager != null) {
				// The manager is non-null only after createDownloadingNotifaction has run.
				// stopForeground(true) also removes the notification.
				stopForeground(true);
			}
			notificationManager = null;
			notification = null;

		}
		
		public NotificationInfo getCurrentDownInfo(){
			return nInfo;
		}
		
		public void setCurrentDownInfo(NotificationInfo Info){
			// Only the reference is stored. The shown notification changes only at the next update
			// call.
			nInfo = Info;
		}

	}

}
