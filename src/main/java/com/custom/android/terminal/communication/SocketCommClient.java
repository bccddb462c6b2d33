package com.custom.android.terminal.communication;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Packet;

public class SocketCommClient extends SocketComm
{
  public final static int STATE_SEND_WRITE_CMD = 4;
  public final static int STATE_AWAIT_WRITE_ACK = 5;
  public final static int STATE_SEND_FILE = 6;
  public final static int STATE_AWAIT_FILE_ACK = 7;
  public final static int STATE_SEND_READ_CMD = 8;
  public final static int STATE_AWAIT_READ_ACK = 9;
  public final static int STATE_RECEIVE_DATA = 10;
  public final static int STATE_CHECK_DATA = 11;
  public final static int STATE_SEND_ACK = 12;
  public final static int STATE_DONE = 13;
  
  //Keep-alive packet command:
  public final static int KEEP_ALIVE_COMMAND = 0x55;

  public static final int READ_TIMEOUT_MS = 60000;
  public static final int RECEIVE_TIMEOUT_MS = 80000;
  public static final int DEFAULT_READ_TIMEOUT_MS = 60000;
  public static final int DEFAULT_WRITE_TIMEOUT_MS = 80000;
  public static final int STATE_IDLE = 1;
  public static final int STATE_SEND_GET_HASH_CMD = 2;
  public static final int STATE_AWAIT_GET_HASH_ACK = 3;
  
  public Object readLock = null;
  public List<FileItem> readResponses = null;
  public List<FileItem> writeQueue = null;
  public Thread readThread = null;
  public Thread writeThread = null;
  public String host = null;
  public String fileName = null;
  public volatile boolean success;
  public volatile int resultCode;
  public volatile boolean operationInProgress;
  public volatile boolean cancelled;
  public volatile Socket socket;
  public volatile int seqNumber;
  public volatile Thread timeoutThread = null;
  public volatile int stopRequested;
  public volatile int threadDone;
  public volatile int timeoutMs;
  
  
  public Object writeLock=new Object();
  
  
  public SocketCommClient() 
  {
    super();
    readLock = new Object();
    writeQueue = new ArrayList<FileItem>();
    readResponses = new ArrayList<FileItem>();
    timeoutThread = null;
  }

  public boolean GetOperationInProgress()
  {
    //Return operation in progress status
    return operationInProgress;
  }

  public int GetOperationResult()
  {
    int result = 0;
    
    //If operation in progress return error:
    if(operationInProgress)
      return ERROR_OPINPROGRESS;
    
    //Operation completed
    if(success == true)
      //Completed successfully
      result = 0;
    else if(cancelled == true)
      //Operation cancelled
      result = ERROR_GLOBAL_TIMEOUT;
    else
    {
      result = resultCode;
      //If there is no error detail suppose this
      if(result == 0)
        result = ERROR_GENERIC;
    }
    
    return result;
  }
  
  public FileItem GetReadFileResponse()
  {
    FileItem result = null;
    
    synchronized(readLock)
    {
      //Get first object in queue if exists
      if((readResponses.size()) > 0) 
      {
        result = readResponses.remove(0);
      }
    }
    
    return result;
  }
  
  public int StartClientReadAsync(String host, String fileName, int timeout)
  {
    return startRead(host, fileName, false, timeout);
  }
  
  public int StartClientReadSync(String host, String fileName, int timeout)
  {
    return startRead(host, fileName, true, timeout);
  }
  
  public int StartClientWriteAsync(String host, String fileName, byte[] content, int seqCounter, int timeout)
  {
    return startWrite(host, fileName, content, seqCounter, false, timeout);
  }
  
  public int StartClientWriteSync(String host, String fileName, byte[] content, int seqCounter, int timeout)
  {
    return startWrite(host, fileName, content, seqCounter, true, timeout);
  }

  @Override
  public byte[] dsk_size_rdblk(String fullPath)
  {
    FileItem fi = null;
    byte[] result = null;
    
    //Locks queue
    synchronized(writeLock)
    { 
      //Get first object in queue
      if((writeQueue.size()) > 0) 
      {
        fi = writeQueue.remove(0);
      }
    }

    //try, read and extract payload if available
    try
    {
      //Extract content buffer from FileItem
      if(fi != null)
        result = fi.content;
    }
    catch(Exception ex)
    {
    }
    
    return result;
  }

  @Override
  public int dsk_wrblk(String fullPath, byte[] data, int offset, int length, byte[] serial,
                   long checksum, int seqCounter)
  {
    FileItem fi = new FileItem(fullPath, data, offset, length, serial, checksum, seqCounter);
    
    synchronized(readLock)
    {
      readResponses.add(fi);
    }
    
    return 0;
  }

  public final boolean isThreadAlive(Thread thread)
  {
    boolean isAlive = false;
    
    //Check for thread object existence
    if(thread != null)
    {
      //Check thread alive status
      isAlive = thread.isAlive();
    }
    
    return isAlive;
  }
  
  public final boolean runReadSession()
  {
    //Define local state machine
    int state = STATE_SEND_GET_HASH_CMD;
    Socket socket = null;
    SocketCommHash messageHash = null;
    Packet packet = null;
    byte[] respHash = null;
    int[] errorCode = new int[1];
    boolean success = false;
    String hostPort = host;
    String fileName = this.fileName;

    //Try to opens socket connection
    socket = CreateConnectSocket(hostPort, SERVER_PORT, TIMEOUT_CONNECT);
    
    //Socket created successfully
    if(socket != null)
    {
      this.socket = socket;
      
      // Pianifica l'invio ogni 15 secondi
      Timer keepAliveTimer = new Timer(true); 
      keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
          public void run() 
          {
              try {
                  Socket currentSocket = SocketCommClient.this.socket;
                  // Invia keep-alive solo se il socket è ancora valido e aperto
                  if (currentSocket != null && !currentSocket.isClosed()) 
                  { 
                      sendKeepAlive(SocketCommClient.this.socket);
                  } 
                  else 
                  {
                      System.err.println("Socket chiuso, fermo il keep-alive");
                      cancel(); // Ferma il timer
                  }
                  } catch (Exception e) {
            	  System.err.println("Errore durante il keep-alive: " + e.getMessage());
                  cancel(); // Ferma il timer in caso di errore
                  }
          }
      }, 15000, 15000);
      
      messageHash = new SocketCommHash(null);
      
      //Exit when DONE state
      while(state != STATE_DONE)
      {
        switch(state)
        {
          case STATE_SEND_GET_HASH_CMD: //2
            //Send GetHashCmd
            if(SendCmdGetHashPacket(socket, messageHash, SocketCommHash.getEmptyHash()) != 0)
              state = STATE_AWAIT_GET_HASH_ACK;
            else
            {
              resultCode = ERROR_SENDING;
              state = STATE_DONE;
            }
            break;
          case STATE_AWAIT_GET_HASH_ACK: //3
            //Starts listening for answer (DataPacket or NackPacket) and with timeout
            packet = ReceivePacket(socket, errorCode, DEFAULT_READ_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
            
            //Packet received
            if(packet != null)
            {
              //It is a NACK packet?
              if(IsNackPacket(packet, errorCode) != 0)
              {
                //Set error code and exit
                resultCode = errorCode[0];
                state = STATE_DONE;
              }
              //Check the whole structure
              else if(packet.header.command == CMD_SET_HASH && packet.data != null)
              {
                //Extract hash
                respHash = new byte[SocketCommHash.HashLength];
                if(get_hash_buf(packet, respHash, messageHash) == 0)
                  respHash = null;

                //Creates an object with the new hash for the next transactions:
                if(respHash != null)
                {
                  messageHash = new SocketCommHash(respHash);
                  state = STATE_SEND_READ_CMD;
                }
                //Structure error
                else
                {
                  resultCode = ERROR_CRC;
                  //Send NACK packet
                  SendNackPacket(socket, ERROR_CRC);
                  //Terminate
                  state = STATE_DONE;
                }
              }
              //Unexpected struct or packet code
              else
              {
                //Set error code and exit
                resultCode = ERROR_CRC;
                //Send NACK packet
                SendNackPacket(socket, ERROR_CRC);
                //Terminate
                state = STATE_DONE;
              }
            }
            //Error in packet receiving
            else
            {
              //Set error code and exit
              resultCode = errorCode[0];
              //Terminate
              state = STATE_DONE;
            }
            break;
          case STATE_SEND_READ_CMD: //8
            //Creates CmdReadPacket
            if(SendCmdReadPacket(socket, fileName, messageHash) != 0)
              state = STATE_AWAIT_READ_ACK;
            else
            {
              resultCode = ERROR_SENDING;
              state = STATE_DONE;
            }
            break;
          case STATE_AWAIT_READ_ACK: //9
            //Receive ACK packet
            packet = ReceivePacket(socket, errorCode, DEFAULT_READ_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
            
            //Packet received?
            if(packet != null)
            {
              //Ack has been corectly received?
              if(IsAckPacket(packet) != 0)
              {
                state = STATE_RECEIVE_DATA;
              } 
              else if(IsNackPacket(packet, errorCode) != 0)// Is Nack packet?
              {
                //Set error code and exit
                resultCode = errorCode[0];
                state = STATE_DONE;
              }
              //Unexpected packet
              else
              {
                //Set error code and exit
                resultCode = ERROR_ACK_EXPECTED;
                //Terminate
                state = STATE_DONE;
              }
            }
            //Error in packet receiving
            else
            {
              //Set error code and exit
              resultCode = errorCode[0];
              state = STATE_DONE;
            }
            break;
          case STATE_RECEIVE_DATA: //10
            //Receive DATA packet
            packet = ReceivePacket(socket, errorCode, DEFAULT_READ_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
            
            //Packet received?
            if(packet != null)
            {
              //Data packet with payload?
              if(packet.header.command == CMD_SEND_FILE && packet.data != null)
              {
                //Stores received data into the destination file
                if(write_file_buf(packet, fileName, 0, null, messageHash) != 0)
                  success = true;
              }
              state = STATE_CHECK_DATA;
            }
            //Error in packet receiving
            else
            {
              //Set error code and exit
              resultCode = errorCode[0];
              state = STATE_DONE;
            }
            break;
          case STATE_CHECK_DATA: //11
            //Normal case?
            if(success == true)
            {
              //Send ACK packet
              SendAckPacket(socket);
              state = STATE_SEND_ACK;
            }
            //Unexpected packet.c or data
            else
            {
              //Set error code
              resultCode = ERROR_CRC;
              //Send NACK packet
              SendNackPacket(socket, ERROR_CRC);
              //Terminate
              state = STATE_DONE;
            }
            break;
          case STATE_SEND_ACK: //12
            state = STATE_DONE;
            break;
          case STATE_DONE: //13
          default:
            state = STATE_DONE;
            break;
        }
      }
      
      keepAliveTimer.cancel();

      //Close 
      CloseSocketConnection(socket);
    }
    else
    {
      //Set error code
      resultCode = ERROR_CONNECT;
    }
    
    return success;
  }

  public final boolean runWriteSession()
  {
    //Define local state machine
    int state = STATE_SEND_GET_HASH_CMD;
    Socket socket = null;
    SocketCommHash msgHash = null;
    Packet packet = null;
    byte[] respHash = null;
    String hostPort = host;
    int[] errorCode = new int[1];
    boolean success = false;
    
    String fileName = this.fileName;
    
    //Try to opens socket connection
    socket = CreateConnectSocket(hostPort, SERVER_PORT, TIMEOUT_CONNECT);

    //Socket created successfully
    if(socket != null)
    {
      this.socket = socket;
      
      msgHash = new SocketCommHash(null);

      //Exit when DONE state
      while(state != STATE_DONE)
      {
        switch(state)
        {
          case STATE_SEND_GET_HASH_CMD: //2
            //Send GetHashCmd
            if(SendCmdGetHashPacket(socket, msgHash, SocketCommHash.getEmptyHash()) != 0)
              state = STATE_AWAIT_GET_HASH_ACK;
            else
            {
              //Set error code
              resultCode = ERROR_SENDING;
              state = STATE_DONE;
            }
            break;
          case STATE_AWAIT_GET_HASH_ACK: //3
            //Starts listening for answer (DataPacket or NackPacket) and with timeout
            packet = ReceivePacket(socket, errorCode, READ_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
            
            //Packet received
            if(packet != null)
            {
              //It is a NACK packet?
              if(IsNackPacket(packet, errorCode) != 0)
              {
                //Set error code and exit
                resultCode = errorCode[0];
                state = STATE_DONE;
              }
              //Check the whole structure
              else if(packet.header.command == CMD_SET_HASH && packet.data != null)
              {
                //Extract hash
                respHash = new byte[SocketCommHash.HashLength];
                if(get_hash_buf(packet, respHash, msgHash) == 0)
                  respHash = null;

                //Creates an object with the new hash for the next transactions:
                if(respHash != null)
                {
                  msgHash = new SocketCommHash(respHash);
                  state = STATE_SEND_WRITE_CMD;
                }
                //Structure error
                else
                {
                  resultCode = ERROR_CRC;
                  //Send NACK packet
                  SendNackPacket(socket, ERROR_CRC);
                  //Terminate
                  state = STATE_DONE;
                }
              }
              //Unexpected struct or packet code
              else
              {
                //Set error code and exit
                resultCode = ERROR_CRC;
                //Send NACK packet
                SendNackPacket(socket, ERROR_CRC);
                //Terminate
                state = STATE_DONE;
              }
            }
            //Error in packet receiving
            else
            {
              //Set error code and exit
              resultCode = errorCode[0];
              //Terminate
              state = STATE_DONE;
            }
            break;
          case STATE_SEND_WRITE_CMD: //4
            //Creates CmdWritePacket
            if(SendCmdWritePacket(socket, fileName, seqNumber, msgHash) != 0)
              state = STATE_AWAIT_WRITE_ACK;
            else
            {
              resultCode = ERROR_SENDING;
              state = STATE_DONE;
            }
            break;
          case STATE_AWAIT_WRITE_ACK: //5
            //Receive ACK packet
            packet = ReceivePacket(socket, errorCode, READ_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
            
            //Packet received?
            if(packet != null)
            {
              //Ack has been corectly received?
              if(IsAckPacket(packet) != 0)
                state = STATE_SEND_FILE;
              //Is Nack packet?
              else if(IsNackPacket(packet, errorCode) != 0)
              {
                //Set error code and exit
                resultCode = errorCode[0];
                state = STATE_DONE;
              }
              //Unexpected packet
              else
              {
                //Set error code and exit
                resultCode = ERROR_ACK_EXPECTED;
                state = STATE_DONE;
              }
            }
            //Error in packet receiving
            else
            {
              //Set error code and exit
              resultCode = errorCode[0];
              state = STATE_DONE;
            }
            break;
          case STATE_SEND_FILE: //6
            //Send file data packet
            if(SendFilePacket(socket, fileName, msgHash) != 0)
              state = STATE_AWAIT_FILE_ACK;
            else
            {
              resultCode = ERROR_SENDING;
              state = STATE_DONE;
            }
            break;
          case STATE_AWAIT_FILE_ACK: //7
            //Receive ACK packet
            packet = ReceivePacket(socket, errorCode, READ_TIMEOUT_MS, RECEIVE_TIMEOUT_MS);
            
            //Packet received?
            if(packet != null)
            {
              //Ack has been corectly received?
              if(IsAckPacket(packet) != 0)
              {
                success = true;
                state = STATE_SEND_ACK;
              }
              //Is Nack packet?
              else if(IsNackPacket(packet, errorCode) != 0)
              {
                //Set error code and exit
                resultCode = errorCode[0];
                state = STATE_DONE;
              }
              //Unexpected packet
              else
              {
                //Set error code and exit
                resultCode = ERROR_ACK_NACK_EXPECTED;
                state = STATE_DONE;
              }
            }
            //Error in packet receiving
            else
            {
              //Set error code and exit
              resultCode = errorCode[0];
              state = STATE_DONE;
            }
            break;
          case STATE_SEND_ACK: //12
            state = STATE_DONE;
            break;
          case STATE_DONE: //13
          default:
            state = STATE_DONE;
            break;
        }
      }
      
      //Close 
      CloseSocketConnection(socket);
    }
    else
    {
      //Set error code
      resultCode = ERROR_CONNECT;
    }
    
    return success;
  }

  
  public final void waitAndCloseSocket()
  {
    long tsStartMs = getCurrentTimeMsec();
    long tsCurrentTime = 0;

    while(stopRequested == 0)
    {
      tsCurrentTime = getCurrentTimeMsec();

      //Timeout?
      if(tsCurrentTime <= (tsStartMs + this.timeoutMs))
      {
        //Wait for other thread activity
        try
        {
          Thread.sleep(100);
        }
        catch(Exception ex)
        {
          //Continue loop
        }
      }
      //Timer expired
      else
      {
        if(socket != null)
        {
          //Set timeout error
          resultCode = ERROR_GLOBAL_TIMEOUT;
          cancelled = true;
            
          //Close socket to stop the running operation
          try
          {
            socket.close();
          }
          catch(Exception ex)
          {
            //Continue
          }
        }
        
        //Force exit
        break;
      }
    }
  }
  
  public final int startRead(String host, String fileName, boolean synchronous, int timeoutMs)
  {
    int result = -1;
    
    //Null pointer check and input check
    if((host != null) && (host.compareTo("0.0.0.0") != 0) && (fileName != null))
    {
      //Does not start opening socket if a read or write thread is in execution
      if((isThreadAlive(readThread) == false) && (isThreadAlive(writeThread) == false))
      {
        //Save parameters
        this.host = host;
        this.fileName = fileName;

        //Reset operation vars
        success = false;
        operationInProgress = true;
        resultCode = 0;
        cancelled = false;
        seqNumber = 0x00000000;
        socket = null;
        timeoutThread = null;

        //Pull readRequests queue
        synchronized(readLock)
        {
          //Clear
          readResponses.clear();
        }

        this.readThread = new Thread(new Runnable() 
        {
          @Override
          public void run() 
          {
            success = SocketCommClient.this.runReadSession();
            operationInProgress = false;
            socket = null;

            //Stop timeout thread
            stopWorker();
          } 
        });
        
        //Starts thread
        this.readThread.start();
        
        //Set result to started
        result = 0;
        
        //Synchronous request?
        if(synchronous == true)
        {
          //Waits for thread end
          try
          {
            //Using instantiated thread
            readThread.join(timeoutMs);
          }
          catch(Exception ex)
          {
            //New line, do nothing
          }

          //Still running socket create or send/receive operations?
          if((operationInProgress == true) && (socket != null))
          {
            //Set sync error
            resultCode = ERROR_GLOBAL_TIMEOUT;
            cancelled = true;

            //Cancels command
            try
            {
              socket.close();
            }
            catch(Exception ex)
            {
              //Continue
            }
          }
          
          //Waits for thread to finish
          try
          {
            readThread.join(1000);
          }
          catch(Exception ex)
          {
            //New line, do nothing
          }
        }
        //Asynch call
        else
        {
          //Starts timeout thread
          startTimeoutThread(timeoutMs);
        }
      }
    }
    
    return result;
  }

  public final int startWrite(String host, String fileName, byte[] content, int seqCounter, 
                         boolean synchronous, int timeoutMs)
  {
    int result = -1;
    
    //Null pointer check and input check
    if((host != null) && (host.compareTo("0.0.0.0") != 0) && (fileName != null) && 
       (content != null))
    {
      //Does not start opening socket if a read or write thread is in execution
      if((isThreadAlive(readThread) == false) && (isThreadAlive(writeThread) == false))
      {
        //Creates an instance of the FileItem class to add to the transmission queue:
        FileItem fi = new FileItem(fileName, content, 0, content.length, null, 0, seqCounter);
        //Adds to the queue, clearing it first:
        synchronized(writeLock)
        {
          writeQueue.clear();
          writeQueue.add(fi);
        }

        //Save other params
        this.host = host;
        this.fileName = fileName;
        
        //Reset operation vars
        success = false;
        operationInProgress = true;
        resultCode = 0;
        cancelled = false;
        this.seqNumber = seqCounter;
        socket = null;
        timeoutThread = null;


        //Starts write thread
        this.writeThread = new Thread(new Runnable() 
        {
          @Override
          public void run() 
          {
            success = SocketCommClient.this.runWriteSession();
            operationInProgress = false;
            socket = null;

            //Stop timeout thread
            stopWorker();
          } 
        });
        
        //Starts thread
        this.writeThread.start();
        
        //Set result to started
        result = 0;
        
        //Synchronous request?
        if(synchronous == true)
        {
          //Waits for thread end
          try
          {
            //Using instantiated thread
            writeThread.join(timeoutMs);
          }
          catch(Exception ex)
          {
            //New line, do nothing
          }

          //Socket still open?
          if(socket != null)
          {
            //Set sync error
            resultCode = ERROR_GLOBAL_TIMEOUT;
            this.cancelled = true;

            //Cancels command
            try
            {
              socket.close();
            }
            catch(Exception ex)
            {
              //Continue
            }
          }

          //Waits for thread to finish
          try
          {
            writeThread.join(1000);
          }
          catch(Exception ex)
          {
            //New line, do nothing
          }
        }
        //Asynch call
        else
        {
          //Starts timeout thread
          startTimeoutThread(timeoutMs);
        }
      }
    }
    
    return result;
  }

  public final synchronized int startTimeoutThread(int timeoutMs)
  {
    int result = 0;

    this.stopRequested = 0;
    this.threadDone = 0;
    this.timeoutMs = timeoutMs;
    
    //Starts timeout thread
    this.timeoutThread = new Thread(new Runnable() 
    {
      @Override
      public void run() 
      {
        //Call local method
        waitAndCloseSocket();
        //Signals completed
        threadDone = 1;
      } 
    });

    //Starts thread
    this.timeoutThread.start();

    //Worker already finished: stop timeout thread now
    if(operationInProgress == false)
      stopWorker();
      
    return result;
  }

  public final synchronized int stopWorker()
  {
    int result = 0;
    
    //Timeout thread running?
    if(timeoutThread != null)
    {
      //Signals to the thread that some other request has been issued
      stopRequested = 1;
      
      //Interrupt thread
      if(timeoutThread != null)
        timeoutThread.interrupt();

      //Waits for thread to end
      while(threadDone == 0)
      {
        try
        {
          //Using instantiated thread
          this.timeoutThread.join(100);
        }
        catch(Exception ex)
        {
          //Continue
        }
      }

      //Reset thread
      timeoutThread = null;
    }
    
    return result;
  }

  public final void sendKeepAlive(Socket socket) throws IOException 
  {
    byte keep_alive_byte		= (byte) KEEP_ALIVE_COMMAND;
	
    //Packet con comando keep-alive e buffer dati vuoto
    Packet keepAlivePacket=new Packet();
    byte[] emptyDataBuf=new byte[0];
    keepAlivePacket.header.command=keep_alive_byte;
    keepAlivePacket.data=emptyDataBuf;
    SendPacket(socket, keepAlivePacket);
    System.out.println("Keep-alive inviato al server");
  }

}
