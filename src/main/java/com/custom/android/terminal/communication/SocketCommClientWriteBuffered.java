package com.custom.android.terminal.communication;

import java.util.ArrayList;
import java.util.List;

public class SocketCommClientWriteBuffered
{
	public List<FileItem> pendingItems=null;
	public Object queueLock=null;
	public static int seqCounter=0;
	public String remoteHost;

	public SocketCommClientWriteBuffered()
	{
		pendingItems=new ArrayList<FileItem>();
    queueLock=new Object();
    //Reset sequential counter
    seqCounter=0;
	}


	public void AddItem(String fileNameServer, byte[] data)
	{
    //Reset sequential counter
    if(seqCounter>=255)
      seqCounter=0;
    
    //Generate new unique counter
    seqCounter++;
    
    //Creates an instance of the FileItem class to add to the transmission queue:
    FileItem fi=new FileItem(fileNameServer, data,0, data.length,null,0,seqCounter);
    
    //Locks queue
    synchronized(queueLock)
    { 
      //Add new test item to the queue
      pendingItems.add(fi);
    }
	}

  public void AddItem(String fileNameServer, String data)
  {
    //Reset sequential counter
    if(seqCounter>=255)
      seqCounter=0;
    
    //Generate new unique counter
    seqCounter++;
    
    //Creates an instance of the FileItem class to add to the transmission queue:
    FileItem fi=new FileItem(fileNameServer, data,null,0,seqCounter);
    
    //Locks queue
    synchronized(queueLock)
    { 
      //Add new test item to the queue
      pendingItems.add(fi);
    }
  }

  
	public int GetQueueLength()
	{
		int countItems=0;
		
		//Lock and count elements
		synchronized(queueLock)
		{
			countItems=pendingItems.size();
		}
		
		return countItems;
	}
	
	public void Start(String remoteHost)
	{
		//Save to global var
		this.remoteHost=remoteHost;
		
		//Create sender thread:
	  Thread outputSenderThread=new Thread(new Runnable() 
	  { 
	    @Override
	    public void run() 
	    { 
	      //Process loop
	      while(true)
	      { 
	        FileItem fiFirst;
	        
	    		//Pick first item for send, or null if no more items in queue
	    		//The item stays in the queue until it has been sent successfully
		    	synchronized(queueLock)
		    	{
	    			if(pendingItems.size()>0)
	    				//Get first element
	    				fiFirst=pendingItems.get(0);
	    			else
	    				//Set null response
	    				fiFirst=null;
		    	}
	        
	        //Got element?
	        if(fiFirst!=null)
	        {
	        	//Creates socket client
	        	SocketCommClient socketClient=new SocketCommClient();
	        	
	        	//Calls ClientSync start session
	        	socketClient.StartClientWriteSync(SocketCommClientWriteBuffered.this.remoteHost, fiFirst.filename, fiFirst.content, fiFirst.seqCounter,90000);
	        	
	        	//Waits for end of operation
	        	while(socketClient.GetOperationInProgress()==true)
	        	{
	        		//Sleep to liberate client thread time
	        		try
	        		{
	        			Thread.sleep(100);
	        			
	        		}
	        		catch(Exception ex)
	        		{
	        			
	        		}
	        	}
	        	
	        	//OK
	        	if(socketClient.GetOperationResult()==0)
	        	{
	        		//Get read response if any
	        		socketClient.GetReadFileResponse();
	        		
	        		//Remove the sent element from the queue
			    	synchronized(queueLock)
			    	{
			    		//Get first object in queue if exists
			    		if(pendingItems.size()>0)
			    		{
			    			fiFirst=pendingItems.remove(0);
			    		}
			    	}
	        	}
	        	//Communication error
	        	else
	        	{
	        		//Short delay before retrying
	        		try
	        		{
	        			Thread.sleep(100);
	        			
	        		}
	        		catch(Exception ex)
	        		{
	        			
	        		}
	        	}
	        }
	        //Empty queue
	        else
	        {
	        	//Sleep to liberate client thread time
	        	try
	        	{
	        		Thread.sleep(100);
	        	}
	        	catch(Exception ex)
	        	{
	        		
	        	}
	        }
	      }
	    } 
	  });
	  //Starts thread
	  outputSenderThread.start();
		
	}
}
