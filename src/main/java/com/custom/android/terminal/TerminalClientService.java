package com.custom.android.terminal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.custom.android.log.LibLog;
import com.custom.android.ordermanager.R;

/**
 * Foreground service that keeps the client server alive. The repeating alarm and START_STICKY both
 * bring it back.
 */
public class TerminalClientService extends Service {
	// the id of the notification
	public final int notificationId = 12345;

	// the object from system managing notification : to update, to change, to
	// cancel...
	public NotificationManager notificationManager;

	// manager of notification : change settings of notification
	public Notification.Builder notificationBuilder;

	@Override
	public IBinder onBind(Intent intent) {
		LibLog.WriteI("TerminalClientService onBind  ");
		// Started only, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		LibLog.WriteI("TerminalClientService onCreate");

		super.onCreate();
		// From Android O a notification channel must exist before the foreground notification can
		// be shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("my_channel_01", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);

			Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.serviceOrderText))
					.setSmallIcon(R.drawable.ic_launcher)
					.build();

			// The same id is cancelled in onDestroy.
			startForeground(notificationId, notification);
		}
		else {
			// get the notification manager service from system
			// this object can manage all notification launched
			notificationManager = getSystemService(NotificationManager.class);

			// create notification builder, can change notification settings
			notificationBuilder = new Notification.Builder(this)
					// set notification title
					.setContentTitle(getString(R.string.app_name))
					// set notification text
					.setContentText(getString(R.string.serviceOrderText))
					// set notification icon
					.setSmallIcon(R.drawable.ic_launcher);
			// when touched, notification will not reappear in the taskbar
			notificationBuilder.setAutoCancel(true);
			PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, TerminalClientService.class), 0);

			notificationBuilder.setContentIntent(pendingIntent);
			startForeground(notificationId, notificationBuilder.build());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LibLog.WriteI("TerminalClientService onDestroy");

		// cancel existing notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);

		// Stops the writer and socket receiver as well. This blocks until the writer thread leaves
		// its loop.
		TerminalClientManager.getInstance(this).StopServer();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LibLog.WriteI("TerminalClientService onStartCommand");
		startClientServer();
		// START_STICKY makes the system recreate the service after it is killed, which starts the
		// server again.
		return START_STICKY;
	}

	public final void startClientServer() {
		TerminalClientManager.getInstance(this).StartServer();
	}
}
