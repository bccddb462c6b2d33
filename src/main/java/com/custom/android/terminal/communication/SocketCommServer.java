/*
 * Accepts TCP connections on a listen thread, queues them up to MAX_TERM_CONNECTIONS, and services
 * them one at a time on a frame thread. The two threads meet only at pendingConnections, guarded
 * by connectionLock. Each session runs a state machine: a hash exchange, then either a file read
 * or a file write, ending in an ack or a nack. A watchdog thread closes currentSocket when a
 * session runs past SESSION_TIMEOUT_MSEC. Block access goes through the bound callback; without
 * one, dsk_size_rdblk returns null and dsk_wrblk returns -1.
 */
package com.custom.android.terminal.communication;

import com.custom.android.terminal.TeminalCommCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Packet;
import unnamed.PendingConnection;

public class SocketCommServer extends SocketComm
{
	/**
	 * Any state without its own branch in handleSession, such as STATE_FINISH or STATE_CLOSE,
	 * reaches the final else and becomes STATE_EXIT.
	 */
	public static final int STATE_REQUEST_HASH 				= 1;
	public static final int STATE_SEND_HASH 				= 2;
	public static final String BACK_DOOR_C_RAWDATA			= "C_RAWDATA";
	public static final int STATE_RECEIVE_FILENAME 			= 3;
	public static final int STATE_SEND_ACK 					= 4;
	public static final int STATE_SEND_FILE					= 5;
	public static final int STATE_SEND_FILE_ACK				= 6;
	public static final int STATE_RECEIVE_DATA				= 7;
	public static final int STATE_AWAIT_ACK					= 8;
	public static final int STATE_ACK_DONE 					= 9;
	public static final int STATE_NACK 						= 10;
	public static final int STATE_FINISH 					= 11;
	public static final int STATE_CLOSE 					= 12;
	public static final int STATE_EXIT 						= 13;
	public static final int STATE_ERROR 	= 14;

	/**
	 * All values are milliseconds, and SESSION_TIMEOUT_MSEC caps a whole session through the
	 * watchdog. An upload allowed up to DATA_TIMEOUT_MSEC (60000) for its data packet is still cut
	 * when the watchdog closes the socket 30000 ms after the session began.
	 */
	public static final int RECEIVE_FIRST_TIMEOUT_MSEC		= 5000;
	public static final int RECEIVE_TOTAL_TIMEOUT_MSEC		= 10000;
	public static final int POLL_TIMEOUT_MSEC				= 5000;
	public static final int DATA_TIMEOUT_MSEC				= 60000;
	public static final int ACK_TIMEOUT_MSEC				= 10000;
	public static final int ACK_WAIT_TIMEOUT_MSEC			= 12000;
	public static final int SESSION_TIMEOUT_MSEC			= 30000;

	/**
	 * These fields are shared between startTimer/stopTimer on the frame thread and the watchdog
	 * thread; the flags are volatile so each thread sees the other's writes.
	 */
	public int timeoutMsec;
	public volatile int timerStop;
	public volatile int timerDone;
	/**
	 * Set by the frame loop only for the length of one session and null between sessions, so the
	 * watchdog can close only the socket being serviced.
	 */
	public Socket currentSocket;

	public TeminalCommCallback callback											= null;
	/**
	 * Each stop/done pair works the same way: the stop method sets the stop flag, and the loop
	 * sets the done flag on exit, which the stop method polls for.
	 */
	public volatile int listenStop 														= 0;
	public volatile int listenDone 														= 0;
	public Thread listenThread 													= null;
	public volatile int frameStop 														= 0;
	public volatile int frameDone 														= 0;
	public Thread frameThread 													= null;
	public Object itemLock 														= null;
	public List<FileItem> writtenFiles 											= null;

	/**
	 * Guards writtenFiles; getWrittenFileItem takes items from its head under this lock.
	 */
	public Object writtenLock													= null;
	
	public List<FileItem> pendingFiles 	= null;
	public Thread sessionThread 												= null;
	/**
	 * Every read or change of pendingConnections holds this lock: the listen thread adds, and the
	 * frame thread and the start/stop methods remove.
	 */
	public Object connectionLock 	= new Object();
	public List<PendingConnection> pendingConnections = new ArrayList<PendingConnection>();

	public SocketCommServer()
	{
		this.itemLock = new Object();
		this.pendingFiles = new ArrayList<FileItem>();
		this.writtenLock = new Object();
		this.writtenFiles = new ArrayList<FileItem>();
	}

	/**
	 * Polls every 100 ms until timerStop is set or the time exceeds start + timeoutMsec. For
	 * example, starting at 1000 with 30000 closes the socket on the first poll after 31000.
	 * Closing the socket from this thread ends a session blocked on socket I/O.
	 */
	private void closeOnTimeout()
	{
		long start = this.getCurrentTimeMsec();
		while (this.timerStop == 0) {
			long current = getCurrentTimeMsec();
			if (current > (start + timeoutMsec)) {
				// session timed out, force the socket closed
				Socket socket = this.currentSocket;
				if (socket != null) {
					try  {
						socket.close(); 
					}
					catch (Exception ex) {}
				}
				break;
			}
			try {
				Thread.sleep(100);		
			}
			catch (Exception ex) {
				
			}
		}
	}

	/**
	 * Both flags are reset before the thread starts, so a timerDone left at 1 by the last session
	 * cannot end the next stopTimer wait early; always returns 0.
	 */
	private int startTimer(int timeoutMsec) 
	{
		this.timerStop = 0;
		this.timerDone = 0;
		this.timeoutMsec = timeoutMsec;

		// start thread
		this.sessionThread = new Thread(new Runnable() 
			{
				public void run() 
				{
					closeOnTimeout();
					// Set whether the watchdog stopped on timeout or on request; stopTimer waits
					// for it.
					timerDone = 1;
				}
			}
		);

		this.sessionThread.start();
		
		return 0;
	}
	
	/**
	 * Sets timerStop and interrupts to cut the 100 ms sleep short, then joins until timerDone. The
	 * watchdog has therefore finished before the caller closes the socket and moves to the next
	 * session. Clearing sessionThread makes a second call do nothing.
	 */
	private int stopTimer() 
	{
		if (this.sessionThread != null) {
			this.timerStop = 1;

			if (this.sessionThread != null) {
				this.sessionThread.interrupt();
			}

			while (this.timerDone == 0) {
				try {
					this.sessionThread.join(100);
				}
				catch (Exception ex) {
					
				}
			}

			this.sessionThread = null;
		}

		return 0;
	}

	public void BindCallback(TeminalCommCallback newCallback)
	{
		this.callback = newCallback;
	}

	public void StartReceiver()
	{
		this.startThreads();
	}

	public void StopReceiver()
	{
		this.stopThreads();
	}

	@Override
	public byte[] dsk_size_rdblk(String targetFilename)
	{
		byte[] sizeBytes = null;

		if (this.callback != null) {
			sizeBytes = this.callback.dsk_size_rdblk(targetFilename);
		}
		return sizeBytes;
	}
	
	@Override
	public int dsk_wrblk(
		String fname
		, byte[] content
		, int offset
		, int len
		, byte[] serial
		, long checksum
		, int seqCounter
		)
	{
		int results = -1;
		if (this.callback != null) {
			results = this.callback.dsk_wrblk(
				fname
				, content
				, offset
				, len
				, serial
				, checksum
				, seqCounter
				);
		}
		return results;
	}

	/**
	 * Checks the queue every 100 ms and services a single connection at a time. currentSocket is
	 * set before the watchdog starts, and it is cleared and the watchdog stopped before the socket
	 * is closed.
	 */
	public final void runFrameLoop()
	{
		while (this.frameStop == 0) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {
				
			}

			PendingConnection conn = this.dequeueConnection();
			if (conn != null) {
				printf_debug(String.format("Manage term frame\n"));

				Socket localSocket = conn.socket;
				this.currentSocket = localSocket;

				// service the connection
				this.startTimer(SESSION_TIMEOUT_MSEC);

				try {
					this.handleSession(localSocket);
				}
				catch (RuntimeException ex) {
					printf_debug(String.format("Session error\n"));
				}

				this.currentSocket = null;
				this.stopTimer();

				CloseSocketConnection(localSocket);
			}
		}

		this.frameDone = 1;
	}

	/**
	 * Recreates the listen socket on each pass while creation fails, sleeping 1000 ms between
	 * tries. Accept waits at most 1000 ms, so listenStop is checked about once a second even when
	 * no client connects.
	 */
	public final void runListenLoop()
	{
		ServerSocket heartSocket = CreateListenSocket();

		while (this.listenStop == 0) {
			boolean doSleep = true;
			if (heartSocket == null) {
				heartSocket = CreateListenSocket();
			}

			if (heartSocket != null) {
				/** Stage 1a - set timeout on heart socket */
				try {
					heartSocket.getSoTimeout();
					heartSocket.setSoTimeout(1000);
					// Cleared only once the accept timeout is in place, since the blocking accept
					// then paces the loop without an extra sleep.
					doSleep = false;
				}
				catch (Exception ex) {
				}

				/** Stage 1b - attempt accept */
				Socket localSocket = null;

				try {
					localSocket = heartSocket.accept();
				}
				catch (SocketTimeoutException exTimeout) {
					
				}
				catch (IOException exIo) {
					doSleep = true;
				}
				if (localSocket != null) {
					/** print out remote address and port */
					InetSocketAddress inetAddr = (InetSocketAddress)localSocket.getRemoteSocketAddress();
					if (inetAddr != null) {
						String hostAddress = inetAddr.getAddress().getHostAddress();
						int port = inetAddr.getPort();
						printf_debug(String.format("Server: connect from host %s, port %d.\n", hostAddress, port));
					}

					/** Stage 2 - enqueue the connection */
					boolean doEnqPlace = enqueueConnection(localSocket);
					// When the queue is full the client is closed at once instead of waiting in
					// the backlog.
					if (!doEnqPlace) {
						CloseSocketConnection(localSocket);
					}

					printf_debug(String.format("Server: place_found=%b\n", doEnqPlace));
				}
			}

			/* sleep after an error or when there is no listen socket */
			if (doSleep) {
				try {
					Thread.sleep(1000);
				}
				catch (Exception ex) {
					
				}
			}
		}

		// The listen socket is closed before listenDone is set, so stopListenThread returns only
		// after the port is released.
		if (heartSocket != null) {
			try {
				heartSocket.close();
			}
			catch (IOException ex) {
			}
		}

		this.listenDone = 1;
	}

	/**
	 * Returns the oldest written item, or null when the list is empty.
	 */
	public FileItem getWrittenFileItem()
	{
		FileItem firstItem = null;
		synchronized(this.writtenLock) {
			// dequeue
			if (this.writtenFiles.size() > 0) {
				firstItem = this.writtenFiles.remove(0);
			}
		}
		return firstItem;
	}

	/** thread management */
	public final void stopThreads()
	{
		this.stopFrameThread();
		this.stopListenThread();

		/** force empty the queue */
		synchronized(this.connectionLock) {
			for (PendingConnection conn : this.pendingConnections) {
				CloseSocketConnection(conn.socket);
			}
			this.pendingConnections.clear();			
		}
	}

	/**
	 * Clears the queue of leftover entries, then starts the frame thread before the listener, so a
	 * consumer exists before any connection is queued.
	 */
	public final void startThreads() 
	{
		/** force empty the queue */
		synchronized(this.connectionLock) {
			this.pendingConnections.clear();			
		}

		this.startFrameThread();
		this.startListenThread();
	}

	/** queue management */
	public final boolean enqueueConnection(Socket socket)
	{
		boolean doEnqueue = false;
		synchronized(this.connectionLock) {
			// enqueue
			if (this.pendingConnections.size() < MAX_TERM_CONNECTIONS) {
				PendingConnection newObj = new PendingConnection(0);
				newObj.socket = socket;
				newObj.status = 0;

				this.pendingConnections.add(newObj);
				doEnqueue = true;
			}
		}
		return doEnqueue;
	}

	/**
	 * Removes the oldest queued connection in FIFO order, or returns null when the queue is empty.
	 */
	public final PendingConnection dequeueConnection()
	{
		PendingConnection firstConn = null;
		synchronized(this.connectionLock) {
			// dequeue
			if (this.pendingConnections.size() > 0) {
				firstConn = this.pendingConnections.remove(0);
			}
		}
		return firstConn;
	}

	/**
	 * The first packet must be CMD_GET_HASH. The server then sends its own hash and uses it for
	 * the rest of the session. CMD_READ_FILE leads to ack, file send and await ack; CMD_WRITE_FILE
	 * leads to ack, data receive, write and ack. A bad packet goes through STATE_NACK. A failed
	 * send or a missing final ack goes to STATE_FINISH without a reply.
	 */
	public final void handleSession(Socket socket)
	{
		// addrBuf is passed to getFilename and later to write_file_buf, so it carries data across
		// the states of one session.
		byte[] addrBuf = new byte[INFO_ADDRESS_LENGTH];
		for (int i = 0; i < INFO_ADDRESS_LENGTH; i++) {
			addrBuf[i] = 0;
		}

		SocketCommHash hash = new SocketCommHash(null);
		// One-element out-parameter filled by ReceivePacket; a nonzero value replaces the generic
		// ERROR_INVALID_PACKET in the nack.
		int[] err = new int[1];
		err[0] = 0;

		// set tcp no delay
		if (socket != null) {
			try {
				// Disables Nagle's algorithm so the small ack and nack packets go out without
				// delay.
				socket.setTcpNoDelay(true);
			}
			catch (Exception ex) {
				
			}
		}

		// run server flow
		int tasNextStep = STATE_REQUEST_HASH;
		String currentFileName = null;
		int seqCounter = 0;
		int nackErrorCode = 0;
		while (tasNextStep != STATE_EXIT) {
			printf_debug(String.format("current status = %d\n", tasNextStep));
			if (tasNextStep == STATE_REQUEST_HASH) {
				Packet packet = ReceivePacket(socket, err, RECEIVE_FIRST_TIMEOUT_MSEC, RECEIVE_TOTAL_TIMEOUT_MSEC);
				if (packet != null) {
					if (packet.header.command == CMD_GET_HASH && packet.data != null) {
						// grab hashbuf
						int validateCode = get_hash_buf(packet, new byte[SocketCommHash.HashLength], hash);
						// A zero result from get_hash_buf means the hash check failed and leads to
						// a nack with ERROR_CRC.
						if (validateCode != 0) {
							tasNextStep = STATE_SEND_HASH;
						}
						else {
							tasNextStep = STATE_NACK;
							nackErrorCode = ERROR_CRC;
						}
					}
					else {
						// unexpected command
						tasNextStep = STATE_NACK;
						nackErrorCode = ERROR_INVALID_COMMAND;
					}
				}
				else {
					// nothing received
					tasNextStep = STATE_NACK;
					nackErrorCode = ERROR_INVALID_PACKET;
					if (err[0] != 0) {
						nackErrorCode = err[0];
					}
				}
				// FreePacket is called on every path, including when packet is null.
				FreePacket(packet);
			}
			else if (tasNextStep == STATE_SEND_HASH) {
				// create and send server hash back
				byte[] sendHashBuf = SocketCommHash.getHash();
				int result = this.SendCmdSetHashPacket(socket, hash, sendHashBuf);
				if (result != 0) {
					// Rebuilt from the bytes just sent, so the filename and data packets that
					// follow are handled with the server's hash.
					hash = new SocketCommHash(sendHashBuf);
					tasNextStep = STATE_RECEIVE_FILENAME;
				}
				else {
					tasNextStep = STATE_FINISH;
				}
			}
			else if (tasNextStep == STATE_RECEIVE_FILENAME) {
				// [1] get filename and size
				Packet packet = ReceivePacket(socket, err, RECEIVE_FIRST_TIMEOUT_MSEC, RECEIVE_TOTAL_TIMEOUT_MSEC);
				if (packet != null && packet.data != null) {
					if (packet.header.command == CMD_READ_FILE) {
						currentFileName = getFilename(packet, addrBuf, hash);
						tasNextStep = STATE_SEND_ACK;
					}
					else if (packet.header.command == CMD_WRITE_FILE) {
						currentFileName = getFilename(packet, addrBuf, hash);
						// The write sequence number comes from the header parameter and is passed
						// to write_file_buf.
						seqCounter = SocketComm.ByteToInteger(packet.header.param);
						boolean isSpecialFile = false;
						if (this.callback != null && currentFileName != null) {
							isSpecialFile = currentFileName.endsWith(BACK_DOOR_C_RAWDATA);
						}
						tasNextStep = STATE_SEND_FILE_ACK;
					}
					else {
						tasNextStep = STATE_NACK;	
						nackErrorCode = ERROR_INVALID_COMMAND;
					}
				}
				else {
					tasNextStep = STATE_NACK;	
					nackErrorCode = ERROR_INVALID_PACKET;
					if (err[0] != 0) {
						nackErrorCode = err[0];
					}
				}
				FreePacket(packet);
			}
			else if (tasNextStep == STATE_SEND_ACK) {
				int isSent = SendAckPacket(socket);
				tasNextStep = isSent != 0 ? STATE_SEND_FILE : STATE_FINISH;
			}
			else if (tasNextStep == STATE_SEND_FILE) {
				int isSend = SendFilePacket(socket, currentFileName, hash);
				tasNextStep = isSend != 0 ? STATE_AWAIT_ACK : STATE_FINISH;
			}
			else if (tasNextStep == STATE_SEND_FILE_ACK) {
				int isSent = SendAckPacket(socket);
				tasNextStep = isSent != 0 ? STATE_RECEIVE_DATA : STATE_FINISH;
			}
			else if (tasNextStep == STATE_RECEIVE_DATA) {
				// wait for client to send file
				Packet packet = ReceivePacket(socket, err, RECEIVE_FIRST_TIMEOUT_MSEC, DATA_TIMEOUT_MSEC);
				if (packet != null) {
					if (packet.header.command != CMD_SEND_FILE || packet.data == null) {
						// [2] did not send file
						tasNextStep = STATE_NACK;
						nackErrorCode = ERROR_INVALID_COMMAND;
					}
					else if (write_file_buf(packet, currentFileName, seqCounter, addrBuf, hash) != 0) {
						tasNextStep = STATE_ACK_DONE;
					}
					else {
						nackErrorCode = ERROR_CRC;
						tasNextStep = STATE_NACK;
					}
				}
				else {
					nackErrorCode = ERROR_INVALID_PACKET;
					if (err[0] != 0) {
						nackErrorCode = err[0];
					}
					tasNextStep = STATE_NACK;
				}
				FreePacket(packet);
			}
			else if (tasNextStep == STATE_AWAIT_ACK) {
				// [1] await ack for this server's sent file
				Packet packet = ReceivePacket(socket, err, ACK_TIMEOUT_MSEC, ACK_WAIT_TIMEOUT_MSEC);
				// Defaults to finishing: no packet, a nack or any other reply ends the session
				// without a reply, and a nack's code is only logged.
				int nextStep = STATE_FINISH;
				if (packet != null) {
					if (IsAckPacket(packet) != 0) {
						nextStep = STATE_CLOSE;
					}
					else {
						int[] nackCode = new int[1];
						if (IsNackPacket(packet, nackCode) != 0) {
							printf_debug(String.format("Nack received, error code=%d\n", nackCode[0]));
						}
					}
				}
				FreePacket(packet);
				tasNextStep = nextStep;
			}
			else if (tasNextStep == STATE_ACK_DONE) {
				// [2] send ack
				int isSend = SendAckPacket(socket);
				tasNextStep = isSend != 0 ? STATE_CLOSE : STATE_FINISH;
			}
			else if (tasNextStep == STATE_NACK) {
				// [2] send nack
				SendNackPacket(socket, nackErrorCode);
				tasNextStep = STATE_CLOSE;
			}
			else {
				tasNextStep = STATE_EXIT;
				// continue re-tests the loop condition, which now ends the loop.
				continue;
			}
		}
	}

	/**
	 * Resets both flags before starting, so a frameDone left from an earlier run cannot satisfy
	 * the next stopFrameThread; always returns 0.
	 */
	public final int startFrameThread()
	{
		this.frameStop = 0;
		this.frameDone = 0;

		// start thread
		this.frameThread = new Thread(new Runnable() 
			{
				public void run() 
				{
					runFrameLoop();
				}
			}
		);

		this.frameThread.start();
		return 0;
	}

	public final int startListenThread()
	{
		this.listenStop = 0;
		this.listenDone = 0;

		// start thread
		this.listenThread = new Thread(new Runnable() 
			{
				public void run() 
				{
					runListenLoop();
				}
			}
		);

		this.listenThread.start();

		return 0;
	}

	/**
	 * Returns at once when the thread was never started. Otherwise it polls every 100 ms until
	 * runFrameLoop sets frameDone, which includes waiting for any session in progress to end.
	 */
	public final int stopFrameThread()
	{
		this.frameStop = 1;

		if (this.frameThread != null) {
			this.frameThread.interrupt();
		}

		while (this.frameThread != null && this.frameDone == 0) {
			try {
				Thread.sleep(100);
			}
			catch (Exception ex){}
		}

		return 0;
	}

	/**
	 * The interrupt cuts the listen loop's sleep short; while it waits in accept, the 1000 ms
	 * accept timeout bounds how long it takes to see listenStop.
	 */
	public final int stopListenThread() 
	{
		this.listenStop = 1;

		if (this.listenThread != null) {
			this.listenThread.interrupt();
		}

		while (this.listenThread != null && this.listenDone == 0) {
			try {
				Thread.sleep(100);
			}
			catch (Exception ex) {

			}
		}

		return 0;
	}
}
