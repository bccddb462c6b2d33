/*
 * Spools terminal operations in a database queue through DAL and sends them to a server, one at a
 * time, on a background thread. AddTerminalOperationItem stamps each operation with a counter and
 * inserts it. processQueue, run by the thread that Start creates, takes the first spooled
 * operation, turns it into a FileItem, writes it with SocketCommClient and deletes it on success.
 * The hasPending flag, kept under lock together with the queue calls, lets the loop skip database
 * reads after the queue is found empty. Every FORCE_INTERVAL passes it reads anyway. Stop sets
 * stopRequested and waits until the loop sets stopped.
 */
package com.custom.android.terminal;

import android.content.Context;

import com.custom.android.database.DeviceOption;
import com.custom.android.database.TerminalOperation;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.terminal.communication.FileItem;
import com.custom.android.terminal.communication.SocketComm;
import com.custom.android.terminal.communication.SocketCommClient;

import java.util.ArrayList;
import java.util.List;

public class TerminalClientWriteBuffered {

	/**
	 * Static, so it is shared by all writers, and each constructor resets it.
	 * AddTerminalOperationItem keeps it in 1..255.
	 */
	public static int operationCounter = 0;

	/**
	 * An idle pass sleeps 100 ms, so an idle queue is read from the database about every 100
	 * passes, roughly every 10 s.
	 */
	public static final int FORCE_INTERVAL = 100;

	public List<FileItem> pendingItems = null;
	public String serverIpAddress;
	public int serverTimeoutMsec;
	public volatile int stopRequested;
	public volatile int stopped;
	public Thread workerThread;
	public Object lock;
	/**
	 * True while the database may still hold spooled items. It is cleared only when a read finds
	 * the queue empty.
	 */
	public boolean hasPending;

	public TerminalClientWriteBuffered() {
		lock = new Object();
		serverTimeoutMsec = 20000;
		serverIpAddress = null;
		pendingItems = null;
		stopRequested = 0;
		stopped = 0;
		workerThread = null;
		operationCounter = 0;
		pendingItems = new ArrayList<>();
		hasPending = false;
	}

	public void AddTerminalOperationItem(TerminalOperation t, int operationType) {
		synchronized (lock) {

			// Wraps before incrementing: 254 becomes 255, then 255 resets to 0 and becomes 1, so 0
			// is never used.
			if (operationCounter >= 255) {
				operationCounter = 0;
			}
			operationCounter++;
			t.setTerminalCounter(operationCounter);

			DAL.insertSpoolerOperation(t);
			hasPending = true;
		}
	}

	public FileItem GetItem(boolean force) {
		TerminalOperation top = null;
		synchronized (lock) {
			// With neither flag set, the method returns null without touching the database. The
			// conversion to FileItem runs outside the lock.
			if (hasPending || force) {
				top = DAL.getFirstSpoolerOperation();
				hasPending = (top != null);
			}
		}

		if (top != null) {
			return NETCommunication.getFileItemFromTerminalOperation(top);
		}
		return null;
	}

	public void RemoveItem(FileItem item) {
		synchronized (lock) {
			DAL.deleteSpoolerOperationById(item.Id);
		}
	}

	public void SetInitialServerIpAddress() {
		List<DeviceOption> aos = DAL.getAllDeviceOption();

		if (aos != null && aos.size() > 0) {
			for (DeviceOption dov : aos) {
				// Only an option with operator "*" and id 1 counts. If several match, the last one
				// wins. If none match, the address is left unchanged.
				if (dov.getOperatorID().compareToIgnoreCase("*") == 0 && (int) dov.getId() == 1) {

					SetServerIpAddress(dov.getValue());
				}
			}
		}
	}

	public void SetServerCommTimeoutMsec(int msec) {
		serverTimeoutMsec = msec;
	}

	public void SetServerIpAddress(String serverIpAddr) {
		synchronized (lock) {
			this.serverIpAddress = serverIpAddr;
		}
	}

	/**
	 * DAL is initialized before the thread starts, because processQueue reads the queue right
	 * away. The flags are reset so a stopped writer can be started again.
	 */
	public int Start(Context context) {
		DAL.Init(context, false);

		stopRequested = 0;
		stopped = 0;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				processQueue();
			}
		});

		workerThread.start();
		return 0;
	}

	public int Stop() {
		stopRequested = 1;

		if (workerThread != null) {
			// Interrupts the 100 ms sleeps so the loop checks stopRequested sooner. Stop then
			// waits until processQueue sets stopped.
			workerThread.interrupt();
		}

		while (stopped == 0) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public final void processQueue() {
		int counter = 0;

		SetInitialServerIpAddress();
		// Forces a read on the first pass, so items left in the database from an earlier run are
		// sent.
		hasPending = true;

		while (stopRequested == 0) {
			boolean force = false;
			counter++;
			// With FORCE_INTERVAL 100, passes 1 to 99 read only when hasPending is set. Pass 100
			// forces a read and restarts the count.
			if (counter >= FORCE_INTERVAL) {
				counter = 0;
				force = true;
			}

			FileItem item = GetItem(force);
			if (item != null) {

				int result = -1;

				// Timeout and address are read again for each item, so changes made by the setters
				// apply to the next send.
				int timeout = getServerTimeoutMsec();
				String serverIpAddr = getServerIpAddress();
				SocketCommClient c = new SocketCommClient();
				c.StartClientWriteSync(serverIpAddr, item.filename, item.content, item.seqCounter, timeout);
				// If the client still reports an operation in progress, result stays -1 and the
				// item is retried.
				if (c.GetOperationInProgress() == false) {
					result = c.GetOperationResult();
				}

				// Only results 0 and ERROR_INVALID_MAC delete the item. Any other result leaves the
				// same first item to be read again after 100 ms.
				if (result == 0) {
					c.GetReadFileResponse();
					RemoveItem(item);
				} else if (result == SocketComm.ERROR_INVALID_MAC) {
					RemoveItem(item);
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}
		// Releases the wait loop in Stop.
		stopped = 1;
	}

	public final int getServerTimeoutMsec() {
		return serverTimeoutMsec;

	}

	public final String getServerIpAddress() {
		synchronized (lock) {
			return serverIpAddress;
		}
	}

}
