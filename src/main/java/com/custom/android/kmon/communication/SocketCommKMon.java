/*
 * Implements a framed TCP protocol in which each packet is a 12-byte header, accepted only when
 * its magic byte matches, followed by header.length payload bytes. Request, hash and response
 * payloads are first built in plain form: a 4-byte big-endian CRC32, the signature bytes, a
 * 32-byte address field (left out for hash payloads) and the body. They are then passed through
 * the SocketCommHashKMon object's encrypt, and receivers decrypt, recheck the CRC and the
 * signature, and extract the fields. Sending runs through WriteHeader and WriteData down to
 * WriteAllData, and receiving runs through ReceivePacket, readPacketHeader and ReadData down to
 * ReadAllData; both paths set the shared lastErrno field. The two clbk_ methods do nothing here
 * and are where a subclass plugs in response handling and response content.
 */
package com.custom.android.kmon.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.zip.CRC32;

import unnamed.PacketHeader2;
import unnamed.Packet2;

/**
 * Every method is public and non-final except readPacketHeader and the payload builders, so a
 * subclass can override the callbacks and the I/O helpers.
 */
public class SocketCommKMon {
	/**
	 * Compared byte for byte by matchesSignature against the 4 bytes that follow the CRC in every
	 * decrypted payload.
	 */
	public static final byte[] SIGNATURE_BYTES = {0x31,0x07,0x19,0x74};
	
	public static final int SERVER_PORT_KIM = 1790;
	public static final int SERVER_PORT_POSA = 1791;
	public static final int SERVER_PORT_KOM = 1792;
	/**
	 * Passed to ServerSocket.bind as the queue length for pending connections.
	 */
	public static final int BACKLOG = 10;
	public static final int MAX_TERM_CONNECTIONS = 10;
	
	public static final int READ_TIMEOUT = 2000;
	public static final int WRITE_TIMEOUT = 2000;
	public static final int TIMEOUT_CONNECT = 2000;
	/**
	 * Once at least one byte has arrived, ReadAllData gives up if no further byte comes within
	 * this many milliseconds of the last one.
	 */
	public static final int TIMEOUT_INTERDATA_READ = 5000;
	public static final String LOG_TAG = "CustomSocketTerm";

	public static final byte CMD_INVALID = 0;
	
	/**
	 * IsHeaderOK accepts a header only when its magic equals this value, and every packet built in
	 * this class sets it.
	 */
	public static final byte TERM_MAGIC = (byte)0x1b;
	/**
	 * Header command codes; ACK and NACK replies are built by SendAckPacket and SendNackPacket.
	 */
	public static final byte CMD_SEND_REQ = 1;
	public static final byte CMD_SEND_RESP = 3;
	public static final byte CMD_GET_HASH = 4;
	public static final byte CMD_SET_HASH = 5;
	public static final byte CMD_PLU_COUNTER = 32;
	public static final byte CMD_ACK = 16;
	public static final byte CMD_NACK = 17;

	
	/**
	 * Result codes that are stored in error_code[0] or lastErrno, or sent as the one-byte payload
	 * of a NACK.
	 */
	public static final int ERROR_UNKNOWN=-1;
	public static final int SUCCESS=0;
	public static final int ERROR_INVALID_DATA = 1;
	public static final int ERROR_INVALID_HEADER = 2;
	public static final int ERROR_PACKET_NOT_RECEIVED = 3;
	public static final int ERROR_INVALID_COMMAND = 4;
	public static final int ERROR_INVALID_PACKET = 5;
	public static final int ERROR_CRC = 6;
	public static final int ERROR_NOT_NACK = 7;
	public static final int ERROR_TIMEOUT = 8;
	public static final int ERROR_GENERIC = 24;
	public static final int ERROR_OPINPROGRESS = 23;
	public static final int ERROR_CONNECT = 21;
	public static final int ERROR_SENDING = 22;
	public static final int ERROR_ACK_EXPECTED = 25;
	public static final int ERROR_ACK_NACK_EXPECTED = 26;
	public static final int ERROR_GLOBAL_TIMEOUT = 27;
	public static final int ERROR_INVALID_MAC = 28;
	public static final int ERROR_INVALID_RESPONSE = 42;
	public static final int ERROR_OP_IMPOSSIBLE = 41;
	
	/**
	 * Width of the zero-padded address field that request and response payloads carry after the
	 * signature.
	 */
	public static final int INFO_ADDRESS_LENGTH= 32;

	/**
	 * Progress of the WriteAllData call under way: the byte count after each 1024-byte chunk, or
	 * -1 after an IOException. WriteBytesInProgress is true only while the write loop runs.
	 */
	protected int CurrentWrittenBytes = 0;
	protected boolean WriteBytesInProgress = false;
	/**
	 * Reset to 0 at the start of every ReadAllData and WriteAllData call; ReadAllData sets it to
	 * ERROR_TIMEOUT, and ReceivePacket copies it into the caller's error code.
	 */
	protected int lastErrno;
	
	/**
	 * Reads a byte as unsigned, so (byte)0xF0, which is -16, becomes 240.
	 */
	public static int ByteToInteger( byte b) {
		int i=b;
		if( i<0)
			i+=256;
		return i;
	}
	/**
	 * Inverse of ByteToInteger for 0..255: 100 stays 100, while 200 becomes 200-256 = -56, whose
	 * bit pattern is 0xC8.
	 */
	public static byte IntegerToByte(int i) {
		byte b;
		if( i<128)
			b= (byte)i;
		else
			b=(byte) (i-256);
		return b;
		
	}
	/**
	 * False for null or for a length other than the signature's; true only when every byte
	 * matches.
	 */
	public static boolean matchesSignature(byte[] tocompare)
	{
		boolean ris = false;
		if(tocompare == null || tocompare.length != SIGNATURE_BYTES.length)
			return ris;
		
		for(int i=0; i<tocompare.length; i++)
		{
			if(tocompare[i] != SIGNATURE_BYTES[i])
				return false;
			ris = true;
		}
		
		return ris;
	}
	/**
	 * Packs the low 32 bits big-endian. Each pass takes bits 24..31 and then shifts left by 8, so
	 * 0x12345678 gives {0x12,0x34,0x56,0x78}.
	 */
	public static byte[] htonl( long i)
	{
		byte[] ris = new byte[4];
		for( int count=0; count<4; count++)
		{
			ris[ count] = Long.valueOf( i>>>24) .byteValue();
			i = i << 8;
		}
		return ris;
	}
	/**
	 * Reads the first 4 bytes big-endian as unsigned, giving 0..0xFFFFFFFF, the same range as
	 * CRC32.getValue, so the two compare directly.
	 */
	public static long ntohl( byte[] ris)
	{
		long r=0;
		for( int count=0; count<4; count++)
		{
			r = r<<8;
			r |= ByteToInteger( ris[count]);
		}
		return r;
	}
	
	/**
	 * Shuts down both directions before closing. If any step throws, it falls back to a plain
	 * close and ignores any further error.
	 */
	public void CloseSocketConnection( Socket client)
	{
		try{
			client.shutdownInput();
			client.shutdownOutput();
			client.close();
		}
		catch( IOException e)
		{
			try{ client.close(); } catch( IOException e2) {}
		}

	}

	/**
	 * Returns a connected socket, or null when resolving, connecting or the timeout fails.
	 */
	public Socket CreateConnectSocket( String host, int port, int timeout_msec)
	{

		Socket res = new Socket();
		InetSocketAddress target_address;
		
		try
		{
			target_address = new InetSocketAddress( host, port);
			res.connect( target_address, timeout_msec);
		}
		catch( Exception e)
		{
			res = null;
		}
		if( res != null)
		{
			try
			{
				// Disables Nagle's algorithm so that small headers are sent at once; a failure
				// here is ignored and the socket is still returned.
				res.setTcpNoDelay(true);
			}
			catch( Exception e)
			{}
		}
		return res;
	}

	/*****************************************************************************************************/
	public ServerSocket CreateListenSocket( int port)
	{
		// Address reuse is set before bind, where it must be set to take effect. Binding to a null
		// address listens on all local interfaces. On failure the partly created socket is closed
		// and null is returned.
		ServerSocket server=null;
		try
		{
			
			server = new ServerSocket();
			server.setReuseAddress( true);
			InetSocketAddress addr= new InetSocketAddress( (InetAddress) null, port);
			server.bind( addr, BACKLOG);
		}
		catch (IOException e)
		{
			if( server != null)
				try{ server.close(); } catch( IOException e2) {}
			server = null;
		}
		return server;
	}	

	/*****************************************************************************************************/
	public void FreePacket( Packet2 packet)
	{
	}
	/*****************************************************************************************************/
	public boolean IsHeaderOK( PacketHeader2 header)
	{
		// Only the magic byte is checked; the command and length are not validated here.
		return( header.magic==TERM_MAGIC);
	}
	/*****************************************************************************************************/
	public int IsAckPacket( Packet2 packet)
	{
		// Returns 1 or 0 rather than a boolean, in the same style as the write helpers.
		return (packet.header.command== CMD_ACK)?1:0;
	}
	
	/*****************************************************************************************************/
	public int IsNackPacket( Packet2 packet)
	{
		return (packet.header.command== CMD_NACK)?1:0;
	}
	/*****************************************************************************************************/
	public int IsNackPacket( Packet2 packet, int[] error_code)
	{
		// Cleared first so that a non-NACK packet yields 0. The first payload byte is
		// sign-extended, so 0xC8 is reported as -56.
		error_code[0] = 0;
		if( packet.header.command == CMD_NACK )
		{
			if( packet.header.length>0 && packet.data != null )
			{
				error_code[0] = packet.data[0];
			}
			return 1;
		}
		
		return 0;
	}
	/*****************************************************************************************************/
	public  int GetNackPacketErrorCode( Packet2 packet)
	{
		// Returns ERROR_NOT_NACK both for non-NACK packets and for a NACK without payload, so the
		// caller cannot tell these two cases apart.
		int error_code=ERROR_NOT_NACK;

		if( packet.header.command == CMD_NACK )
		{
			if( packet.header.length>0 && packet.data != null )
			{
				error_code = packet.data[0];
			}
		}

		return error_code;
	}

	/*****************************************************************************************************/
	public int SendNackPacket( Socket targetdevice, int errorcode)
	{
		// The payload keeps only the low 8 bits of errorcode, so 300 is sent as 44. The result is
		// that of SendPacket: 1 on a full write, 0 otherwise.
		Packet2 nack_packet=new Packet2();

		nack_packet.header.magic=TERM_MAGIC;
		nack_packet.header.flags=0;
		nack_packet.header.status=0;
		nack_packet.header.param =0;
		nack_packet.header.length=1;
		nack_packet.header.command=CMD_NACK;
		nack_packet.data = new byte[1];
		nack_packet.data[0] = (byte)errorcode;

		return SendPacket( targetdevice, nack_packet);
	}
	/*****************************************************************************************************/
	public int SendAckPacket( Socket targetdevice)
	{
		// An ACK is a header with length 0 and no payload.
		Packet2 ack_packet=new Packet2();

		ack_packet.header.magic=TERM_MAGIC;
		ack_packet.header.flags=0;
		ack_packet.header.status=0;
		ack_packet.header.param =0;
		ack_packet.header.length=0;
		ack_packet.header.command=CMD_ACK;
		ack_packet.data = null;

		return SendPacket( targetdevice, ack_packet);
	}
	/*****************************************************************************************************/
	public  int SendPacket( Socket targetdevice, Packet2 packet)
	{
		// The payload is written only after a complete header, and is skipped when data is null or
		// the length is 0. The result is 1 only if everything written was written in full.
		int done = WriteHeader( targetdevice, packet.header);
		if( done!=0 && packet.data!=null && packet.header.length>0)
		{// puo' ragionevolmente avere size=0 quindi controllo il packet.data!= null
			done = WriteData( targetdevice, packet.data, packet.header.length);
		}

		return done;
	}
	/*****************************************************************************************************/
	public Packet2 ReceivePacket( Socket src, int[] error_code, long timeout_msec_1stdata_in_cmd, long timeout_msec_cmd)
	{
		Packet2 packet=new Packet2();

		error_code[0]=0;
		// The header read uses the smaller of the two timeouts as its first-byte deadline; with
		// 1000 and 3000 ms it waits at most 1000 ms for the first header byte.
		long compare_timeout = timeout_msec_1stdata_in_cmd;

		if( timeout_msec_1stdata_in_cmd > timeout_msec_cmd )
			compare_timeout = timeout_msec_cmd;

		// Taken before the header read, so the header and the payload share one timeout_msec_cmd
		// budget.
		long start_time=getCurrentTimeMsec();

		// A null result covers both a short read and a failure to set up the socket.
		packet.header = readPacketHeader( src, compare_timeout, timeout_msec_cmd);
		if( packet.header == null )
		{
			error_code[0] = ERROR_PACKET_NOT_RECEIVED;
			return null;
		}
		if( ! IsHeaderOK( packet.header) )
		{
			error_code[0] = ERROR_INVALID_HEADER;
			return null;
		}
		else
		{
			printf_debug( String.format("ROBIN header is OK!\n"));
		}
		// A header-only packet is returned with data left unset.
		if( packet.header.length<=0 )
		{
			return packet;
		}

		int data_length = packet.header.length;
		int block_size = 1024;
		// The payload is read in chunks of at most 1024 bytes into one reused block; a length of
		// 2500 is read as 1024, 1024 and 452.
		byte[] block = new byte[Math.min( data_length, block_size)];
		ByteArrayOutputStream received = new ByteArrayOutputStream( block.length);
		long remaining_time;
		long now;
		boolean complete = true;
		while( received.size() < data_length )
		{
			now = getCurrentTimeMsec();
			if( now > (start_time+timeout_msec_cmd) )
			{
				error_code[0] = ERROR_TIMEOUT;
				return null;
			}

			// Whatever is left of the overall budget serves as both the first-byte and the total
			// timeout of each chunk read.
			remaining_time = timeout_msec_cmd - (now-start_time);
			int to_read_now = Math.min( block.length, data_length - received.size());
			// ReadData returns 0 on any short read, and the partial chunk is then discarded.
			if( ReadData( src, block, to_read_now, remaining_time, remaining_time) == 0 )
			{
				complete = false;
				break;
			}
			received.write( block, 0, to_read_now);
		}
		if( complete )
		{
			packet.data = received.toByteArray();
			return packet;
		}
		// lastErrno comes from the last ReadAllData call: ERROR_TIMEOUT if a first-byte or
		// inter-byte deadline passed. End of stream, an I/O error or the overall deadline leave it
		// at 0, which is reported as ERROR_INVALID_DATA.
		if( lastErrno != 0)
			 error_code[0] = lastErrno;
		else
			error_code[0] = ERROR_INVALID_DATA;

		return null;
	}


	/*****************************************************************************************************/
	public void debug_print_buffer(byte[] data, int data_length)
	{
		int count;

		// Output goes through printf_debug, which does nothing in this class, so the loop only has
		// an effect when a subclass overrides it.
		if( data_length > 0 )
		{
			printf_debug(String.format("ROBIN debug_print_buffer bytes(%d):",data_length) );
			for( count = 0; count < data_length; count++)
			{

				printf_debug( String.format( "%02x ", data[count]));
			}
			printf_debug(String.format("\n"));
		}
		return;
	}
	/*****************************************************************************************************/
	public final PacketHeader2 readPacketHeader(Socket src, long timeout_msec_1stbyte, long timeout_msec_cmd) {
		
		// The header has a fixed size of 12 bytes, and PacketHeader2 is built only when all 12
		// arrived.
		byte[] buf=new byte[12];
		
		if (ReadAllData(src, buf, buf.length, timeout_msec_1stbyte, timeout_msec_cmd) == buf.length) {
			PacketHeader2 ph= new PacketHeader2(buf);
			return ph;
		} else {
			return null;
		}
	}
	/*****************************************************************************************************/
	public int SendCmdGetSetHashPacket( Socket src, byte[] obuffer, int param, boolean bSetHash, SocketCommHashKMon cryptObj)
	{
		byte[] buf = null;
		Packet2 packet=new Packet2();
		int result;
		
		packet.header.magic=TERM_MAGIC;
		packet.header.flags=0;
		packet.header.status=0;
		packet.header.param =0;
		// A set uses CMD_SET_HASH with param 0, while a get uses CMD_GET_HASH with the caller's
		// param; both wrappers below pass 0.
		if( bSetHash == true) {
			packet.header.command = CMD_SET_HASH;
		}
		else {
			packet.header.command = CMD_GET_HASH;
			packet.header.param = param;
		}
		// Building the payload can throw, for example when cryptObj is null; the method then
		// returns 0 without writing anything.
		try {
			buf = encodeHashPayload(obuffer, cryptObj);
			packet.data = buf;
			packet.header.length = buf.length;
		}
		catch(Exception e){
			packet.header.length = 0;
			packet.data = null;
			return 0;
		}
		// The header length was set to the encrypted size, so the header announces exactly the
		// bytes WriteData sends next.
		result = WriteHeader( src, packet.header);
		printf_debug(String.format("SendFilePacket WriteHeader result=%d\n",result));
		if( result!=0 )
		{
			result = WriteData( src, packet.data, packet.header.length);
			printf_debug(String.format("SendFilePacket WriteData result=%d\n",result));
	    }
		FreePacket( packet);
		// 1 when the header and the payload were both written in full, 0 otherwise.
		return result;
    }	
	/*****************************************************************************************************/
	public int SendCmdSetHashPacket( Socket src, SocketCommHashKMon cryptObj, byte[] obuffer)
	{
		return SendCmdGetSetHashPacket( src, obuffer, 0, true, cryptObj);
	}

	/*****************************************************************************************************/
	public int SendCmdGetHashPacket( Socket src, SocketCommHashKMon cryptObj, byte[] obuffer)
	{
		return SendCmdGetSetHashPacket( src, obuffer, 0, false, cryptObj);
	}

	/*****************************************************************************************************/
	public int SendCmdRequestPacket( Socket src, String cmdname, int param, SocketCommHashKMon cryptObj )
	{
		return SendCmdBuildRequestPacket(  src, cmdname, param, cryptObj);
	}
	/*****************************************************************************************************/
	public int SendCmdBuildRequestPacket( Socket src, String cmdname, int param, SocketCommHashKMon cryptObj )
	{
		byte[] buf = null;
		int result;
		
		Packet2 packet=new Packet2();

		packet.header.magic=TERM_MAGIC;
		packet.header.flags=0;
		packet.header.status=0;
		packet.header.param =0;
		packet.header.command= CMD_SEND_REQ;
		packet.header.param =param;
		try {
			// The encrypted payload has the form CRC, signature, this device's address field, then
			// the UTF-8 cmdname; a builder exception returns 0 and sends nothing.
			buf = encodeRequestPayload(cmdname, cryptObj);
			packet.data = buf;
			packet.header.length = buf.length;
		}
		catch(Exception e){
			packet.header.length = 0;
			packet.data = null;
			return 0;
		}

		// The payload is written only after the header was written in full.
		result = WriteHeader( src, packet.header);
		printf_debug(String.format("SendFilePacket WriteHeader result=%d\n",result));
		
		if( result!=0 )
		{
			result = WriteData( src, packet.data, packet.header.length);
			printf_debug(String.format("SendFilePacket WriteData result=%d\n",result));

		}
		FreePacket( packet);
		return result;
	}
	/*****************************************************************************************************/
	public int SendResponsePacket( Socket dst, String request, SocketCommHashKMon sch, byte[] mac_addr, int clbk_fnc_token)
	{
		int result;
		// The response payload comes from the server callback; read_response_buf returns null when
		// the callback supplies no data.
		Packet2 packet = read_response_buf( request, sch, mac_addr, clbk_fnc_token);

		if( packet != null)
		{
			packet.header.magic=TERM_MAGIC;
			packet.header.flags=0;
			packet.header.status=0;
			packet.header.param =0;
			packet.header.command=CMD_SEND_RESP;
			// The header length was already set by read_response_buf to the encrypted size.
			result = WriteHeader( dst, packet.header);
			printf_debug(String.format("SendFilePacket WriteHeader result=%d\n",result));
			if( result!=0 )
			{
				result = WriteData( dst, packet.data, packet.header.length);
				printf_debug(String.format("SendFilePacket WriteData result=%d\n",result));
			}
		}
		// No response data: only an empty response header is sent
		else
		{
			packet = new Packet2();
			packet.header.magic=TERM_MAGIC;
			packet.header.flags=0;
			packet.header.status=0;
			packet.header.param =0;
			packet.header.length=0;
			packet.header.command=CMD_SEND_RESP;
			packet.data = null;
			// Here the result reflects only the header write, since there is no payload.
			result = WriteHeader( dst, packet.header);
		}
		FreePacket( packet);
		return result;
	}
	/*****************************************************************************************************/
	public long getCurrentTimeMsec(){
		// Wall-clock milliseconds; every timeout in this class is measured as a difference of
		// these readings.
		return System.currentTimeMillis();
	}
    public long calculate_checksum(byte[] buf, int offset, int size_without_CRC32)
    {
    	// Returns the CRC32 of buf[offset..offset+size) as an unsigned value in 0..2^32-1.
    	CRC32 crc = new CRC32();
        crc.update(buf,offset,size_without_CRC32);
		return crc.getValue();
    }
    /**************************** CLBK ********************************************************************/
    public   int clbk_Client_ResponseReceived( 
    		String request, byte[] sz_response, int response_start_offset, int response_size, byte[] mac_addr, long checksum, int clbk_fnc_token)
    {
    	// Called by manage_response with the whole decrypted buffer, the offset and length of the
    	// response body, the sender's address field and the verified CRC. This version returns 0,
    	// and manage_response ignores the result.
    	return 0;
    }
    /**************************** END ********************************************************************/

    /**************************** CLBK ********************************************************************/
    public   byte[] clbk_Server_RequestReceivedGetResponse( 
    		String request, byte[] mac_addr, int clbk_fnc_token)
    {
    	// Returns the response body for a request. Null here means read_response_buf builds no
    	// packet and SendResponsePacket sends an empty CMD_SEND_RESP header.
    	return null;
    }
    /**************************** END ********************************************************************/
 	/*****************************************************************************************************/
	public final byte[] buildMacAddressField() {
		// The address returned by GetMacAddress is copied to the start of the 32 bytes and the
		// rest stays zero; an address longer than 32 bytes makes arraycopy throw.
		byte ris[] = new byte[INFO_ADDRESS_LENGTH];
		byte mac_addr[] = MacAddressInfoKMon.GetMacAddress();
		for( int mac_index=0; mac_index< INFO_ADDRESS_LENGTH; mac_index++) {
			ris[ mac_index] = 0;
		}
		System.arraycopy(mac_addr, 0,ris,0,mac_addr.length);
		return ris;
	}
	/*****************************************************************************************************/
	public final byte[] encodeHashPayload( byte[] hash, SocketCommHashKMon sch) {
		byte[] ris;
		int hash_size = (hash!=null) ? hash.length : 0;
			
		// Plain layout: [CRC32 4][signature 4][hash]. A 16-byte hash gives 24 bytes, with the CRC
		// taken over bytes 4..23 (20 bytes); a null hash gives 8 bytes.
		int plain_data_size = 4 + SIGNATURE_BYTES.length + hash_size;
		int plain_data_size_without_CRC32 = plain_data_size - 4;
		byte plain_data_buffer[] = new byte[plain_data_size];
		int copied=0;
		byte[] mac_bytes_be;
		int offset = 0;

		offset += ((4)+copied); // lascio spazio per crc
		copied=SIGNATURE_BYTES.length;
		System.arraycopy( SIGNATURE_BYTES, 0, plain_data_buffer, offset, copied);
		offset +=copied;
		if( hash_size > 0 )
		{
			System.arraycopy( hash, 0, plain_data_buffer, offset, hash_size);
			offset += hash_size;
		}
		
		// The CRC is computed only after the body is filled, because it covers everything after
		// its own 4 bytes; it is then stored big-endian at offset 0.
		long checksum = calculate_checksum( plain_data_buffer, 4, plain_data_size_without_CRC32);
		mac_bytes_be = htonl( checksum);
		System.arraycopy(mac_bytes_be, 0,plain_data_buffer,0,mac_bytes_be.length);
		// The whole buffer, CRC included, goes to encrypt, whose output is what gets sent.
		ris = sch.encrypt( plain_data_buffer);
		
		return ris;
	}
	/*****************************************************************************************************/
	public final byte[] encodeRequestPayload( String request, SocketCommHashKMon sch) {
		byte[] ris;
		int request_size;
		int plain_data_size;
		int plain_data_size_without_CRC32;
		byte plain_data_buffer[];
		int copied=0;
		byte[] mac_bytes_be;
		int offset = 0;
			
		byte[] sz_request = null;
		try{
			// A failed encoding, or a null request whose NullPointerException is caught here,
			// leaves the body empty.
			byte[] unicodeContent = request.getBytes("UTF-8");
			sz_request = unicodeContent;
			request_size=sz_request.length;
		}
		catch(Exception e)
		{
			request_size=0;
		}
		
		// For the request "PING": 4 + 4 + 32 + 4 = 44 bytes, with the CRC taken over the last 40.
		plain_data_size = 4 + SIGNATURE_BYTES.length + INFO_ADDRESS_LENGTH + request_size;
		plain_data_size_without_CRC32 = plain_data_size - 4;
		plain_data_buffer = new byte[plain_data_size];

		// mac_bytes_be holds the address field first and is reused further down for the CRC bytes.
		mac_bytes_be = buildMacAddressField() ;
		offset += ((4)+copied); // lascio spazio per crc
		copied=SIGNATURE_BYTES.length;
		System.arraycopy( SIGNATURE_BYTES, 0, plain_data_buffer, offset, copied);
		offset +=copied;
		copied = mac_bytes_be.length;
		System.arraycopy(mac_bytes_be, 0,plain_data_buffer, offset,copied);
		offset += copied;
		if( request_size > 0)
		{
			System.arraycopy( sz_request, 0, plain_data_buffer, offset, request_size);
			offset += request_size;
		}
		long checksum = calculate_checksum( plain_data_buffer, 4, plain_data_size_without_CRC32);

	
		mac_bytes_be = htonl( checksum);

		System.arraycopy(mac_bytes_be, 0,plain_data_buffer,0,mac_bytes_be.length);
		ris = sch.encrypt( plain_data_buffer);

		return ris;
	}
	/*****************************************************************************************************/
	public String getRequest( Packet2 packet, byte[] mac_addr, SocketCommHashKMon sch)
	{
		// Inverse of encodeRequestPayload. It returns null on a short buffer, a CRC mismatch, a
		// wrong signature or a decoding error.
		byte[] plain_data_buffer = sch.decrypt( packet.data);
		int plain_data_size = plain_data_buffer.length;
		int min_size = SIGNATURE_BYTES.length + 4 + INFO_ADDRESS_LENGTH;
		String request = null;

		// The check is strictly greater than 40 bytes, so a payload with an empty request body is
		// rejected here.
		if( plain_data_size > min_size)
		{
			long received_checksum = ntohl( plain_data_buffer);
			plain_data_size -= 4;
			if( calculate_checksum( plain_data_buffer, 4, plain_data_size) == received_checksum && plain_data_size >= SIGNATURE_BYTES.length)
			{
				byte[] signature = new byte[SIGNATURE_BYTES.length];
				System.arraycopy( plain_data_buffer, 4, signature, 0, SIGNATURE_BYTES.length);
				int offset = 4 + SIGNATURE_BYTES.length;
				// For a 44-byte plaintext: 44-4 = 40 bytes after the CRC, 36 after the signature
				// and, once the address field is taken, a 4-byte request.
				int remaining = plain_data_size - SIGNATURE_BYTES.length;
				if( matchesSignature( signature))
				{
					// sender mac address field
					System.arraycopy( plain_data_buffer, offset, mac_addr, 0, INFO_ADDRESS_LENGTH);
					offset += INFO_ADDRESS_LENGTH;
					remaining -= INFO_ADDRESS_LENGTH;
					byte[] sz_request = new byte[remaining];
					System.arraycopy( plain_data_buffer, offset, sz_request, 0, remaining);
					try {
						request = new String( sz_request, "UTF-8");
					}
					catch( Exception e)
					{}
				}
			}
		}
		return request;
	}
	/*****************************************************************************************************/
	public int get_hash_buf( Packet2 packet, byte[] hash, SocketCommHashKMon sch)
	{
		int data_length = packet.header.length;
		byte[] plain_data_buffer = sch.decrypt( packet.data);
		int plain_data_size = plain_data_buffer.length;
		int result = 0;

		// At least the 4 CRC bytes are needed before the CRC can be compared.
		if( plain_data_size >= 4)
		{
			long received_checksum = ntohl( plain_data_buffer);
			plain_data_size -= 4;
			if( calculate_checksum( plain_data_buffer, 4, plain_data_size) == received_checksum)
			{
				if( plain_data_size >= SIGNATURE_BYTES.length)
				{
					byte[] signature = new byte[SIGNATURE_BYTES.length];
					System.arraycopy( plain_data_buffer, 4, signature, 0, SIGNATURE_BYTES.length);
					int offset = 4 + SIGNATURE_BYTES.length;
					// A 24-byte plaintext leaves 20 bytes after the CRC and 16 after the
					// signature, which is just enough for the hash.
					int remaining = plain_data_size - SIGNATURE_BYTES.length;
					// the hash is 16 bytes long
					if( matchesSignature( signature) && remaining >= 16)
					{
						// Only the first 16 bytes after the signature are copied, and any extra
						// bytes are ignored; hash must be at least 16 long.
						System.arraycopy( plain_data_buffer, offset, hash, 0, 16);
						result = 1;
					}
				}
			}
		}
		// 1 when a hash was extracted, 0 otherwise.
		return result;
	}
	/*****************************************************************************************************/
	public int manage_response( Packet2 packet, String request, int clbk_fnc_token, byte[] buffer, SocketCommHashKMon sch)
	{
		byte mac_addr_buf[] = new byte[INFO_ADDRESS_LENGTH];
		int result = 0;
		for( int mac_index=0; mac_index< INFO_ADDRESS_LENGTH; mac_index++) {
			mac_addr_buf[ mac_index] = 0;
		}
		byte[] plain_data_buffer = sch.decrypt( packet.data);
		int plain_data_size = plain_data_buffer.length;

		// At least 40 bytes are required, and unlike getRequest an empty body is accepted.
		if( plain_data_size >= SIGNATURE_BYTES.length + 4 + INFO_ADDRESS_LENGTH)
		{
			long received_checksum = ntohl( plain_data_buffer);
			plain_data_size -= 4;
			long checksum = calculate_checksum( plain_data_buffer, 4, plain_data_size);
			if( checksum == received_checksum && plain_data_size >= SIGNATURE_BYTES.length)
			{
				byte[] signature = new byte[SIGNATURE_BYTES.length];
				System.arraycopy( plain_data_buffer, 4, signature, 0, SIGNATURE_BYTES.length);
				int offset = 4 + SIGNATURE_BYTES.length;
				int remaining = plain_data_size - SIGNATURE_BYTES.length;
				if( matchesSignature( signature))
				{
					System.arraycopy( plain_data_buffer, offset, mac_addr_buf, 0, INFO_ADDRESS_LENGTH);
					remaining -= INFO_ADDRESS_LENGTH;
					// The body starts at offset 4 + 4 + 32 = 40 in the plaintext buffer, and
					// remaining is its length.
					clbk_Client_ResponseReceived( request, plain_data_buffer, SIGNATURE_BYTES.length + 4 + INFO_ADDRESS_LENGTH, remaining, mac_addr_buf, checksum, clbk_fnc_token);
					result = 1;
				}
			}
		}
		// 1 once the callback has been invoked, whatever the callback returns.
		return result;
	}
	/*****************************************************************************************************/
	public Packet2 read_response_buf( String request, SocketCommHashKMon sch, byte[] mac_addr, int clbk_fnc_token)
	{
		Packet2 dst_packet;
		int total_data_len;
		byte mac_addr_buf[];
		long checksum;
		byte[] mac_bytes_be;

		// The address field sent is this device's own; the mac_addr parameter, which holds the
		// requester's, only goes to the callback.
		mac_addr_buf = buildMacAddressField();
		// Get request answer data
		byte[] response = clbk_Server_RequestReceivedGetResponse( request, mac_addr, clbk_fnc_token);
		printf_debug(String.format("request=%s\n", request));
		// Response not null
		if( response != null) {
			int offset;
			int response_data_len = response.length;
			int copied;
			
			// For a 10-byte response: 4 + 10 + 4 + 32 = 50 bytes, with the CRC taken over the last
			// 46.
			total_data_len = 4 + response_data_len + SIGNATURE_BYTES.length + INFO_ADDRESS_LENGTH;
			dst_packet = new Packet2();
			dst_packet.data = new byte[ total_data_len];
			dst_packet.header.length = total_data_len;
			
			offset = 4;
			// SIGNATURE
			copied = SIGNATURE_BYTES.length;
			System.arraycopy( SIGNATURE_BYTES,0,dst_packet.data,offset,copied);
			offset +=copied;
			// 32 caratteri del mac
			copied = INFO_ADDRESS_LENGTH;
			
			System.arraycopy( mac_addr_buf,0,dst_packet.data,offset,copied);
			offset +=copied;
			// Response data
			copied = response_data_len;
			System.arraycopy( response,0,dst_packet.data,offset,copied);
			offset +=copied;

			checksum = calculate_checksum( dst_packet.data, 4, total_data_len-4);

			mac_bytes_be = htonl( checksum);
			// The CRC is written over the 4 bytes reserved at the start only after the body is
			// complete, because it covers all of it.
			System.arraycopy( mac_bytes_be,0,dst_packet.data,0,mac_bytes_be.length);
			dst_packet.data = sch.encrypt( dst_packet.data);
			// The length is set again because the encrypted data that is actually sent can differ
			// in size from the plain 50-byte form.
			dst_packet.header.length = dst_packet.data.length;			
		}
		// Response is null, no packet is built
		else {
			dst_packet = null;
		}
		return dst_packet;
	}
	/*****************************************************************************************************/
	public int WriteHeader( Socket dst,  PacketHeader2 header)
	{
		int result;
		byte[] buf;
		
		buf= header.toBytes();
		// 1 only if every serialized header byte was written; WriteAllData returns -1 on error,
		// which never matches.
		result = (WriteAllData( dst, buf, buf.length)==buf.length)?1:0;
		return result;
	}
	
	/*****************************************************************************************************/
	public int WriteData( Socket dst,  byte[] buf, int bytes_to_read)
	{
		// Writing 0 bytes counts as success, since WriteAllData then returns 0.
		if( (WriteAllData( dst, buf, bytes_to_read)==bytes_to_read)?true:false )
			return 1;
		
		return 0;
	}
	/*****************************************************************************************************/
	public int ReadData( Socket src,  byte[] buf, int bytes_to_read, long timeout_msec_1stbyte, long timeout_msec_cmd)
	{
		// 1 only when exactly bytes_to_read arrived; a partial read, a timeout or a socket error
		// returns 0.
		if( ReadAllData( src, buf, bytes_to_read, timeout_msec_1stbyte, timeout_msec_cmd) == bytes_to_read )
			return 1;
		
		return 0;
	}
	/*****************************************************************************************************/
	/**
	 * @return -1 in case of error
	 */
	
	public int ReadAllData( Socket src,  byte[] buf, int bytes_to_read,long timeout_msec_1stbyte, long timeout_msec_cmd){
		int bytes_read;
		int read_now;
		InputStream inputStream;
		lastErrno = 0;
		try {
			// A 100 ms socket timeout makes each blocking read return often enough for the
			// deadlines below to be checked; the setting stays on the socket afterwards.
			src.setSoTimeout(100);
			inputStream = src.getInputStream();
		} catch (Exception e) {
			return -1;
		} 
		bytes_read = 0;
		long now = getCurrentTimeMsec();
		long start_time = now;
		long last_data_time = start_time;
		boolean error;
		// timeout_msec_cmd caps the whole call from its start. Leaving the loop through this
		// condition does not set lastErrno.
		while( bytes_read < bytes_to_read && now < start_time + timeout_msec_cmd )
		{
			read_now = bytes_to_read - bytes_read;
			error = false;
			try
			{
	
				read_now = inputStream.read(buf,bytes_read,read_now);
				if( read_now>0 ) 
				{
					bytes_read += read_now;
					last_data_time = getCurrentTimeMsec();
				}
				else if( read_now<0 ) // Eof
				{
					// End of stream stops reading and returns the partial count, with lastErrno
					// left at 0.
					error = true;
				}
				
			}
			catch( SocketTimeoutException e) // Normal situation when reaches the timeout
			{
				
			}
			catch( Exception e)// Problems
			{
				error = true;
			}
			if( error )
				break;
	
			now = getCurrentTimeMsec();
			// Before the first byte the deadline is start + timeout_msec_1stbyte; afterwards it is
			// 5000 ms after the latest data. With a 1000 ms first-byte limit and data at 300 ms
			// followed by silence, reading stops near 5300 ms unless the overall limit comes
			// sooner.
			if( now > ((bytes_read == 0) ? start_time + timeout_msec_1stbyte : last_data_time + TIMEOUT_INTERDATA_READ) )
			{
				lastErrno = ERROR_TIMEOUT;
				break;
			}
		}
		if( bytes_read != bytes_to_read)
			printf_debug(String.format("ROBIN, read warning bytes_read=%d len=%d\n",bytes_read,bytes_to_read));
		// Can be less than requested, and is -1 only when the timeout or the input stream could
		// not be set up.
		return bytes_read;
	}
	//*******************************************
	//**************** write *********************
	//******************************************************************************
	public int WriteAllData( Socket dst,  byte[] buf, int bytes_to_write)
	{
		int written_bytes;
	
		int offset;
		// Writes in chunks of at most 1024 bytes, each flushed before the next, so 2500 bytes go
		// out as 1024, 1024 and 452.
		int block_size = 1024;
		int to_write_now;
		OutputStream os;
		lastErrno=0;
		written_bytes = 0;
		// A count of zero or below writes nothing and returns 0.
		if( bytes_to_write > 0)
		{
			CurrentWrittenBytes=0;
			WriteBytesInProgress = true;
			while( written_bytes < bytes_to_write)
			{
				offset = written_bytes;
				to_write_now = bytes_to_write - written_bytes;
				
				if( to_write_now>block_size )
					to_write_now = block_size;
		
				try{
					os = dst.getOutputStream();
					os.write( buf, offset, to_write_now);
					os.flush();
					written_bytes += to_write_now;
				}// end try
				catch( IOException e)
				{
					// -1 on any IOException, even if earlier chunks were already sent.
					written_bytes=-1;
					CurrentWrittenBytes = -1;
					break;
				}
				CurrentWrittenBytes = written_bytes;
			}
			WriteBytesInProgress = false;
		}
		return written_bytes;
	}
	/*******************************************************/
	public void printf_debug(String s)
	{
	}
}
