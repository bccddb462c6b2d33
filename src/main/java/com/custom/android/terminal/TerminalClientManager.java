/*
 * Singleton that owns the terminal's buffered writer and a KMon socket server, and schedules
 * TerminalClientService to run every 10 seconds. getInstance creates the one shared instance,
 * keeps the first context in a static field and runs MacAddressInfo.Initialize once. StartServer
 * and StopServer use the static lock and the serverRunning flag, so repeated calls do nothing.
 * StartService sets a repeating alarm that starts the service, and the service calls StartServer.
 * setCallBackGiacenza may be called before the server exists, so a helper thread waits for
 * serverCallback before passing the callback on.
 */
package com.custom.android.terminal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.custom.android.kmon.communication.SocketCommKMon;
import com.custom.android.kmon.communication.SocketCommServerKMon;
import com.custom.android.kmon.utils.KMonServerCallback;
import com.custom.android.log.LibLog;
import com.custom.android.terminal.communication.MacAddressInfo;

import java.util.Calendar;

public class TerminalClientManager {

	public static TerminalClientManager instance = null;
	/**
	 * Set only while still null, so every later instance and method uses the first context that
	 * was passed in.
	 */
	public static Context main_context = null;
	/**
	 * Static and read or written only under lock, so running state is shared across all instances.
	 */
	public static boolean serverRunning = false;
	public static Object lock = new Object();
	public static boolean macInitialized = false;

	public TerminalClientWriteBuffered writer = null;
	public KMonServerCallback serverCallback = null;
	public SocketCommServerKMon socketServer = null;
	public KMonServerCallback.CallbackGiacenza callbackGiacenza;

	public TerminalClientManager(Context context) {

		if (main_context == null) {
			main_context = context;
		}
		if (!macInitialized) {
			MacAddressInfo.Initialize(context);
			macInitialized = true;
		}
	}

	// waits until the server callback exists, then passes the stock callback to it
	private static void waitAndSetCallback(TerminalClientManager thisInstance) {
		// Polls every 500 ms until StartServer has created serverCallback. If it already exists,
		// the loop exits at once. If the thread is interrupted, it returns without setting the
		// callback.
		while (thisInstance.serverCallback == null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		thisInstance.serverCallback.setCallbackGiacenza(thisInstance.callbackGiacenza);
	}

	/**
	 * Synchronized so that two first calls at the same time still create only one instance.
	 */
	public static synchronized TerminalClientManager getInstance(Context context) {
		if (instance == null) {
			LibLog.WriteI("TerminalClientManager create new instance");
			instance = new TerminalClientManager(context);
		}
		return instance;
	}

	public TerminalClientWriteBuffered GetClientWriter() {
		return writer;
	}

	/**
	 * Returns true whether it started the server or found it already running. The periodic service
	 * start relies on this being a no-op.
	 */
	public boolean StartServer() {
		synchronized (lock) {
			if (!serverRunning) {

				LibLog.WriteI("TerminalClientManager StartServer");

				writer = new TerminalClientWriteBuffered();
				writer.Start(main_context);

				this.serverCallback = new KMonServerCallback(main_context);
				// Covers the case where setCallBackGiacenza ran before the server existed. The
				// waiting thread then also sets the same callback once it sees serverCallback.
				if (this.callbackGiacenza != null) {
					this.serverCallback.setCallbackGiacenza(this.callbackGiacenza);
				}

				this.socketServer = new SocketCommServerKMon(SocketCommKMon.SERVER_PORT_KOM);
				this.socketServer.BindCallback(this.serverCallback);
				this.socketServer.StartReceiver();

				serverRunning = true;
			}
		}
		return true;
	}

	/**
	 * The alarm fires first at the current time, then every 10 * 1000 = 10000 ms, and wakes the
	 * device. Each firing runs the service's onStartCommand, which calls StartServer again.
	 */
	public boolean StartService() {
		Calendar calendar = Calendar.getInstance();

		Intent alarmIntent = new Intent(main_context, TerminalClientService.class);
		// StopService builds the same intent with request code 0, so its PendingIntent matches
		// this one and can be cancelled.
		PendingIntent pendingIntent = PendingIntent.getService(main_context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) main_context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 10 * 1000L, pendingIntent);

		main_context.startService(alarmIntent);

		return true;
	}

	/**
	 * writer.Stop blocks until the worker loop ends. The writer and socket server fields stay set,
	 * and the next StartServer replaces them with new objects.
	 */
	public boolean StopServer() {
		synchronized (lock) {
			if (serverRunning) {

				LibLog.WriteI("TerminalClientManager StopServer");

				if (writer != null) {
					writer.Stop();
				}
				if (socketServer != null) {
					socketServer.StopReceiver();
				}
				serverRunning = false;
			}
		}
		return true;
	}

	public boolean StopService() {
		Intent alarmIntent = new Intent(main_context, TerminalClientService.class);
		PendingIntent pendingIntent = PendingIntent.getService(main_context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) main_context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		main_context.stopService(alarmIntent);
		return true;
	}

	public void setCallBackGiacenza(KMonServerCallback.CallbackGiacenza callbackGiacenza) {
		this.callbackGiacenza = callbackGiacenza;
		// Runs on its own thread because waitAndSetCallback may sleep until StartServer is called.
		new Thread(() -> waitAndSetCallback(TerminalClientManager.this)).start();
	}

}
