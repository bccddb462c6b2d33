/*
 * Implements a framed request and response protocol over TCP sockets for reading, writing and
 * sending files and for getting or setting a hash. Each packet is an 8-byte PacketHeader carrying
 * the TERM_MAGIC marker, a command, a param and the payload length, followed by that many payload
 * bytes. File and hash payloads are built as a big-endian CRC32, then the HEADER_MAGIC bytes, then
 * the body, and are then passed through SocketCommHash.encrypt; the receive side decrypts and
 * checks the CRC and the magic. Reads go through ReadAllData and writes through WriteAllData, and
 * results come back as 1/0 or byte counts, with an error code in lastErrno or an int[]
 * out-parameter.
 */
package com.custom.android.terminal.communication;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import unnamed.PacketHeader;
import unnamed.Packet;
import unnamed.PathResolver;

public class SocketComm
{
    public static final String LOG_TAG = "CustomSocketTerm";

	/**
	 * Error codes placed in lastErrno or in err[0] by the receive path; NACK packets carry such a
	 * code as their single data byte.
	 */
	public static final int
		ERROR_SENDING = 22, ERROR_OPINPROGRESS = 23, ERROR_CONNECT = 21,
		ERROR_ACK_EXPECTED = 25, ERROR_UNKNOWN = -1, ERROR_ACK_NACK_EXPECTED = 26, ERROR_GLOBAL_TIMEOUT = 27,
		ERROR_INVALID_MAC = 28, ERROR_KUO_VER_NOT_VALID = 29, ERROR_OP_IMPOSSIBLE = 41,
		ERROR_INVALID_DATA = 1, ERROR_INVALID_HEADER = 2,
		ERROR_PACKET_NOT_RECEIVED = 3, ERROR_INVALID_COMMAND = 4,
		ERROR_INVALID_PACKET = 5, ERROR_CRC = 6,
		ERROR_NOT_NACK = 7, ERROR_TIMEOUT = 8, ERROR_GENERIC = 24;

    	public static final int
    		SUCCESS = 0;

	public static final String
		FS_DEFAULT_PATH = "";

	public static final String
		FS_DEFAULT_PATH_SRC = "",
		FS_DEFAULT_PATH_DST = "";

	/**
	 * Size of the block built by getInfoAddress, which getFilename also expects right after the
	 * magic in a filename payload.
	 */
	public static final int INFO_ADDRESS_LENGTH = 36;
	public static final int MAX_TERM_CONNECTIONS = 10;
	public static final int WRITE_TIMEOUT = 2000;

	public static final byte
		TERM_MAGIC = 0x1B,
		CMD_INVALID = 0x00, CMD_READ_FILE = 0x01,
		CMD_WRITE_FILE = 0x02, CMD_SEND_FILE = 0x03,
		CMD_GET_HASH = 0x04, CMD_SET_HASH = 0x05,
		CMD_ACK = 0x10, CMD_NACK = 0x11;

	/**
	 * Set to 0 at the start of every ReadAllData and WriteAllData call. ReceivePacket reads it
	 * just after ReadData, so no other read or write may run on this instance between those two
	 * calls.
	 */
	protected int lastErrno;
	/**
	 * Progress of the current WriteAllData call: the count of bytes written so far, or -1 after an
	 * IOException.
	 */
	protected int CurrentWrittenBytes = 0;
	protected boolean WriteBytesInProgress = false;

    /**
     * shutdownInput and shutdownOutput share one try, so if the first throws, the second is
     * skipped. close sits in its own try, so it is still attempted.
     */
    public void CloseSocketConnection (Socket sock)
    {
		try {
	        sock.shutdownInput();
			sock.shutdownOutput();
		} catch (IOException ex){ }
		try {
			sock.close();

		} catch (IOException ex){ }
    }

	public static final int TIMEOUT_CONNECT = 2000;
	public static final int READ_TIMEOUT = 2000;			// ms timeout for first byte (inclusive ReadPacket)
	public static final int TIMEOUT_INTERDATA_READ = 5000;	// ms timeout for next bytes (inclusive ReadPacket) (received some bytes so far)

    /**
     * Returns null if connect fails or times out after ms_timeout milliseconds.
     */
    public Socket CreateConnectSocket(String addr, int port, int ms_timeout)
    {
		Socket sd = new Socket();
		try {
			sd.connect(new InetSocketAddress(addr, port), ms_timeout);

		} catch (Exception e) {
			sd = null;
		}

		if (sd != null)
			try {
				// TCP_NODELAY turns off Nagle buffering, so small writes such as 8-byte headers go
				// out at once and are not held back to be merged.
				sd.setTcpNoDelay(true);
			} catch (Exception e) {}

		return sd;
    }

	public static final int SERVER_PORT = 1789;
	public static final int BACKLOG = 10;

	/**
	 * Listens on SERVER_PORT on all local addresses and returns null on any IOException, after
	 * closing the partly set up socket.
	 */
	public ServerSocket CreateListenSocket()
	{
		ServerSocket listener = null;
		try {
	        listener = new ServerSocket();
            // Address reuse only takes effect when it is set before bind.
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress((InetAddress) null, SERVER_PORT), BACKLOG);
            return listener;
        } catch (IOException ex) {
            if (listener != null)
                try { listener.close(); } catch (IOException e) {}
            return null;
        }
	}

	public void FreePacket(Packet p)
	{
	}

	/**
	 * Returns the first data byte as a signed Java byte, so a code above 127 comes back negative;
	 * for example 200 is read as -56. A NACK with no data, or any other command, yields
	 * ERROR_NOT_NACK.
	 */
	public int GetNackPacketErrorCode(Packet p)
	{
		if (p.header.command==CMD_NACK && p.header.length>0) {
			if (p.data!=null) {
				return p.data[0];
			}
		}
		return ERROR_NOT_NACK;
	}

	public int IsAckPacket(Packet p)
	{
		if (p.header.command==CMD_ACK)
			return 1;
		return 0;
	}

	public boolean IsHeaderOK(PacketHeader h)
	{
		if (h.magic != TERM_MAGIC)
			return false;
		return true;
	}

	public int IsNackPacket(Packet p)
	{
		if (p.header.command==CMD_NACK)
			return 1;
		return 0;
	}

	/**
	 * err[0] is cleared first, so a caller can read it even when the packet is not a NACK. A NACK
	 * with no data still returns 1, with err[0] left at 0.
	 */
	public int IsNackPacket(Packet p, int[] err)
	{
		int ret = 0;
		err[0] = 0;
		if (p.header.command==CMD_NACK) {
			if (p.header.length>0 && p.data!=null) {
				err[0] = p.data[0];
			}
			ret = 1;
		}
		return ret;
	}

	static public final byte[] HEADER_MAGIC = { 0x31, 0x07, 0x19, 0x74 };	

	/**
	 * Returns the number of bytes read into data[0..len). The 100 ms socket timeout makes each
	 * read return often enough for the loop to check three deadlines: start+start_timeout until
	 * the first byte arrives, last_data+TIMEOUT_INTERDATA_READ after that, and start+max_timeout
	 * overall. A short read without a stream error sets lastErrno to ERROR_TIMEOUT. End of stream
	 * or another exception stops the loop and leaves lastErrno at 0.
	 */
	public int ReadAllData(Socket sd, byte[] data, int len, long start_timeout, long max_timeout)
	{
		lastErrno = 0;
		InputStream in;
		try {
			sd.setSoTimeout(100);
			in = sd.getInputStream();

		} catch (Exception e) {
			// Failure to set up the stream returns -1, which never equals a positive len, so
			// callers treat it as a short read.
			return -1;
		}

		long start=getCurrentTimeMsec(), current_timeout= start + max_timeout;
		long now = start;
		long last_data = start;
		int bytes_read=0;
		boolean has_error=false;

		while (bytes_read < len && now < current_timeout) {
			int to_read = len - bytes_read;
			try {
				int ret = in.read(data, bytes_read, to_read);
				if (ret > 0) {
					bytes_read += ret;
					last_data = getCurrentTimeMsec();
				} else if (ret < 0)
					has_error = true;

			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				has_error=true;		// there is an error
			}

			if (has_error) break; // error

			now = getCurrentTimeMsec();

			// timeout for first bytes received is ok while we don't get the first
			long crr_tout=((bytes_read==0)? (start + start_timeout) : (last_data + TIMEOUT_INTERDATA_READ));

			// expired ? generate timeout error
			if (now>crr_tout) {
				lastErrno = ERROR_TIMEOUT;
				break;
			}
		}

		if (bytes_read < len && !has_error) {
			lastErrno = ERROR_TIMEOUT;
		}

		if (bytes_read != len) {
			Log.d(LOG_TAG, String.format("MARCOS, read warning bytes_read=%d len=%d\n", bytes_read, len));
		}
		return bytes_read;
	}

	public int ReadData(Socket sd, byte[] data, int len, long start_timeout, long max_timeout)
	{
		if (ReadAllData(sd, data, len, start_timeout, max_timeout)==len) {
			return 1;
		}
		return 0;
	}

	/**
	 * Reads exactly 8 bytes and returns null on a short read, so the caller cannot tell a timeout
	 * from a closed stream except through lastErrno.
	 */
	public final PacketHeader readHeader(Socket sd, long start_timeout, long max_timeout)
	{
		byte[]  b = new byte[8];
		if (ReadAllData(sd, b, 8, start_timeout, max_timeout) == 8) {
			return new PacketHeader(b);
		}
		return null;
	}

	/**
	 * Returns the packet, or null with a code in err[0]: ERROR_PACKET_NOT_RECEIVED if no full
	 * header arrived, ERROR_INVALID_HEADER on a wrong magic, or ERROR_TIMEOUT or
	 * ERROR_INVALID_DATA if the payload read fell short. A header with length 0 returns at once
	 * with null data.
	 */
	public Packet ReceivePacket(Socket sd, int[] err, long start_timeout, long max_timeout)
	{
		Packet bufp= new Packet();
		err[0] = 0;
		// The first-byte wait is capped at the overall budget. For example, start 8000 with max
		// 5000 becomes 5000.
		start_timeout= (start_timeout>max_timeout)? max_timeout : start_timeout;
		long start=getCurrentTimeMsec(), current_timeout= start + max_timeout;

		bufp.header = readHeader(sd, start_timeout, max_timeout);
		if (bufp.header!=null) {
			if (IsHeaderOK(bufp.header)) {
				printf_debug(String.format("MARCOS header is OK!\n"));
				int len = bufp.header.length;
				if (len > 0) {
					bufp.data = new byte[len];
					long now = getCurrentTimeMsec();
					if (now>current_timeout) {
						err[0] = ERROR_TIMEOUT;
						return null;
					} else {
						// The payload read gets only what is left of the overall budget. For
						// example, with max_timeout 5000 and a header that took 1200 ms, both of
						// its timeouts are 3800.
						long remain_timeout = max_timeout - (now-start);
						if (ReadData(sd, bufp.data, bufp.header.length, remain_timeout, remain_timeout)!=0) {
							return bufp;
						}
						if (lastErrno!=0) {
							err[0]=lastErrno;	// error returned by ReadAllData and saved in lastErrno
						} else {
							err[0]=ERROR_INVALID_DATA;
						}
					}
				} else {
					return bufp;
				}
			} else {
				err[0]=ERROR_INVALID_HEADER;
			}
		} else {
			err[0]=ERROR_PACKET_NOT_RECEIVED;
		}

		return null;
	}

	public int SendAckPacket(Socket sd)
	{
		Packet bufp= new Packet();
		bufp.header.magic = TERM_MAGIC;
		bufp.header.reserved=0;
		bufp.header.param = 0;
		bufp.header.length = 0;
		bufp.header.command = CMD_ACK;
		bufp.data = null;

		return SendPacket(sd, bufp);
	}

	/**
	 * Only the low 8 bits of err are sent; GetNackPacketErrorCode on the peer reads them back as a
	 * signed byte.
	 */
	public int SendNackPacket(Socket sd, int err)
	{
		Packet bufp= new Packet();
		bufp.header.magic = TERM_MAGIC;
		bufp.header.reserved=0;
		bufp.header.param = 0;
		bufp.header.length = 1;
		bufp.header.command = CMD_NACK;
		bufp.data = new byte[1];
		bufp.data[0] = (byte)err;
		return SendPacket(sd, bufp);
	}

	/**
	 * Returns 1 only if the header was written in full and, when there is a payload, the payload
	 * too; data is skipped when the header write failed.
	 */
	public int SendPacket(Socket sd, Packet bufp)
	{
		int res=WriteHeader(sd, bufp.header);
		if (res != 0 && bufp.data!=null && bufp.header.length>0)
			res=WriteData(sd, bufp.data, bufp.header.length);
		return res;
	}

	/**
	 * Writes in chunks of at most 1024 bytes and flushes after each, updating CurrentWrittenBytes
	 * as it goes. For example, len 2500 is sent as 1024, 1024 and 452 bytes. Returns len on
	 * success, -1 after an IOException, and 0 without touching the progress fields when len is not
	 * positive.
	 */
	public int WriteAllData(Socket sd, byte[] dp, int len)
	{
        int x = 0;
        lastErrno = 0;

		if (len > 0) {
            CurrentWrittenBytes = 0;
            WriteBytesInProgress = true;
            x =0;
            while (x < len) {
                int send_len = len - x;
                int pos = x;

                if (send_len > 1024) {
                    send_len = 1024;
                }
				try {
				    sd.getOutputStream().write(dp, pos, send_len);
				    sd.getOutputStream().flush();
				    x += send_len;
                    CurrentWrittenBytes = x;

				} catch (IOException ex) {
					x = -1;
                    CurrentWrittenBytes = -1;
					break;
				}
			}

            // This line is reached after a break as well, so the in-progress flag is always
            // cleared once a write with len above 0 has started.
            WriteBytesInProgress = false;
			return x;
		}
		return x;
	}

	public int WriteData(Socket sd, byte[] dp, int len)
	{
		int bytes_written= WriteAllData(sd, dp, len);
		if ((bytes_written == len)) {
			return 1;
		}
		return 0;
	}

	public int WriteHeader(Socket sd, PacketHeader bufp)
	{
		byte[] b = bufp.toBytes();
		int sent_len = WriteAllData(sd, b, b.length);
		return (sent_len == b.length)? 1 : 0;
	}

	/**
	 * Layout: the MAC bytes, then the device address bytes, then a 4-byte big-endian integer, with
	 * any remaining bytes left zero. The MAC and device address together must fit in 32 bytes, or
	 * arraycopy throws.
	 */
	public final byte[] getInfoAddress()
	{
		byte[] addr = new byte[INFO_ADDRESS_LENGTH];
		byte[] mac = MacAddressInfo.GetMacAddress();
		byte[] dev = DeviceAddressInfo.GetDeviceAddress();
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(890008);
        byteBuffer.rewind();
        byte[] buff = byteBuffer.array();

        for (int x = 0; x < addr.length; x++)
            addr[x] = 0;

		System.arraycopy(mac, 0, addr, 0, mac.length);
		System.arraycopy(dev, 0, addr, mac.length, dev.length);
        System.arraycopy(buff, 0, addr, mac.length + dev.length, buff.length);
		return addr;
	}

	public long getCurrentTimeMsec()
	{
		return System.currentTimeMillis();
	}

	/**
	 * The third argument is passed to CRC32.update as a byte count, not an end offset; callers
	 * pass the length after the 4-byte checksum slot. The result lies in 0..2^32-1, the same range
	 * ntohl returns, so the two compare directly.
	 */
	public long calculate_checksum(byte[] data, int start_offs, int limit_offs)
	{
		CRC32 crc32 = new CRC32();
		crc32.update(data, start_offs, limit_offs);
		return crc32.getValue();
	}

	/**
	 * Builds [CRC32 of the rest][HEADER_MAGIC][file_buf] and encrypts it. For example, a 16-byte
	 * hash gives send_len 20, a 24-byte buffer and a CRC over bytes 4..23. A null or empty buffer
	 * yields only the checksum and the magic.
	 */
	public final byte[] encodeData(byte[] file_buf, SocketCommHash socket_comm_hash)
	{
		int file_len = (file_buf!=null)? file_buf.length:0;
		int send_len = file_len + HEADER_MAGIC.length;
		byte[] send_buf = new byte[4 + send_len];

		System.arraycopy(HEADER_MAGIC, 0, send_buf, 4, HEADER_MAGIC.length);
		if (file_len>0) {
			System.arraycopy(file_buf, 0, send_buf, (4+HEADER_MAGIC.length), file_len);
		}

		// The checksum is computed after the magic and the body are in place, and then written
		// into the first 4 bytes it does not cover.
		long checksum = calculate_checksum(send_buf, 4, send_len);
		byte[] b = htonl (checksum);
		System.arraycopy(b, 0, send_buf, 0, b.length);

		return socket_comm_hash.encrypt(send_buf);
	}

   	/**
   	 * Same framing as encodeData, with a body of the 36-byte info address followed by the UTF-8
   	 * filename. For example, a 5-byte name gives send_len 45 and a 49-byte buffer before
   	 * encryption. If encoding fails, the name is simply left out.
   	 */
   	public final byte[] encodeFilename(String filename, SocketCommHash socket_comm_hash)
	{
		byte[] macAddrDeviceAddr = getInfoAddress();					// 36 bytes
		byte[] filename_buf = null;
		int file_len = 0;
		try {
			filename_buf=filename.getBytes("UTF-8");
			file_len = filename_buf.length;
		} catch (Exception e) {}

		int send_len = macAddrDeviceAddr.length + file_len + HEADER_MAGIC.length;
		byte[] send_buf = new byte[4 + send_len];

		System.arraycopy(HEADER_MAGIC, 0, send_buf, 4, HEADER_MAGIC.length);
		System.arraycopy(macAddrDeviceAddr, 0, send_buf, (4+HEADER_MAGIC.length), macAddrDeviceAddr.length);
		if (file_len>0) {
			System.arraycopy(filename_buf, 0, send_buf, (4+macAddrDeviceAddr.length+HEADER_MAGIC.length), file_len);
		}

		long checksum = calculate_checksum(send_buf, 4, send_len);
		byte[] b = htonl (checksum);
		System.arraycopy(b, 0, send_buf, 0, b.length);

		return socket_comm_hash.encrypt(send_buf);
	}

	/**
	 * When read_file_buf yields nothing, a CMD_SEND_FILE header with length 0 is still sent, so
	 * the peer always gets a reply header.
	 */
	public int SendFilePacket(Socket sd, String file_to_send, SocketCommHash socket_comm_hash)
	{
		int res=0;
		Packet bufp = read_file_buf(file_to_send, socket_comm_hash);
		if (bufp!=null) {
			bufp.header.magic = TERM_MAGIC;
			bufp.header.reserved=0;
			bufp.header.param = 0;
			bufp.header.command = CMD_SEND_FILE;
			res=WriteHeader(sd, bufp.header);
			printf_debug(String.format("SendFilePacket WriteHeader result=%d\n", res));
			if (res!=0) {
				res=WriteData(sd, bufp.data, bufp.header.length);
				printf_debug(String.format("SendFilePacket WriteData result=%d\n", res));
			}
		} else {
            bufp= new Packet();
			bufp.header.magic = TERM_MAGIC;
			bufp.header.reserved=0;
			bufp.header.param = 0;
			bufp.header.length = 0;
			bufp.header.command = CMD_SEND_FILE;
			bufp.data = null;

			res=WriteHeader(sd, bufp.header);
		}
		FreePacket(bufp);
		return res;
	}

	/**
	 * openflags is cut to its low byte and mapped to a signed byte. For example, 0x1C1 becomes
	 * 0xC1, which is 193 and is stored as -63.
	 */
	public int SendCmdWritePacket(Socket sd, final String file_to_write, int openflags, SocketCommHash socket_comm_hash)
	{
		return SendCmdRdWrPacket(sd, file_to_write, IntegerToByte(openflags & 0xFF), false, socket_comm_hash);
	}

	public int SendCmdReadPacket(Socket sd, final String file_to_read, SocketCommHash socket_comm_hash)
	{
		return SendCmdRdWrPacket(sd, file_to_read, CMD_INVALID, true, socket_comm_hash);
	}

	public int SendCmdSetHashPacket(Socket sd, SocketCommHash socket_comm_hash, byte[] input_hash)
	{
		return SendCmdGetSetHashPacket(sd, input_hash, CMD_INVALID, true, socket_comm_hash);
	}

	public int SendCmdGetHashPacket(Socket sd, SocketCommHash socket_comm_hash, byte[] output_hash)
	{
		return SendCmdGetSetHashPacket(sd, output_hash, CMD_INVALID, false, socket_comm_hash);
	}

	/**
	 * param is copied into the header only for the GET command, and both callers pass CMD_INVALID,
	 * so param goes out as 0 in either case. Returns 0 without writing anything if encoding
	 * throws.
	 */
	public int SendCmdGetSetHashPacket(Socket sd, byte[] hash_buf, byte param, boolean is_set, SocketCommHash socket_comm_hash)
	{
		int res=0;
		Packet bufp= new Packet();

		bufp.header.magic = TERM_MAGIC;
		bufp.header.reserved=0;
		bufp.header.param = 0;

		if (is_set) {
			bufp.header.command = CMD_SET_HASH;
		} else {
			bufp.header.command = CMD_GET_HASH;
			bufp.header.param = param;
		}
		try {
			bufp.data = encodeData(hash_buf, socket_comm_hash);
			bufp.header.length = bufp.data.length;

		} catch (Exception e) {
			bufp.data = null;
			bufp.header.length = 0;
			return 0;
		}

		res=WriteHeader(sd, bufp.header);
		printf_debug(String.format("SendFilePacket WriteHeader result=%d\n", res));
		if (res!=0) {
			res=WriteData(sd, bufp.data, bufp.header.length);
			printf_debug(String.format("SendFilePacket WriteData result=%d\n", res));
		}
		FreePacket(bufp);
		return res;
	}

	/**
	 * The read request carries param 0, and the write request carries the given open flags. The
	 * payload is the encrypted filename frame built by encodeFilename.
	 */
	public int SendCmdRdWrPacket(Socket sd, String file_to_read, byte param, boolean is_read, SocketCommHash socket_comm_hash)
	{
		int res=0;
		Packet bufp= new Packet();

		bufp.header.magic = TERM_MAGIC;
		bufp.header.reserved=0;
		bufp.header.param = 0;

		if (is_read) {
			bufp.header.command = CMD_READ_FILE;
		} else {
			bufp.header.command = CMD_WRITE_FILE;
			bufp.header.param = param;
		}
		try {
			bufp.data = encodeFilename(file_to_read, socket_comm_hash);
			bufp.header.length = bufp.data.length;

		} catch (Exception e) {
			bufp.data = null;
			bufp.header.length = 0;
			return 0;
		}

		res=WriteHeader(sd, bufp.header);
		printf_debug(String.format("SendFilePacket WriteHeader result=%d\n", res));
		if (res!=0) {
			res=WriteData(sd, bufp.data, bufp.header.length);
			printf_debug(String.format("SendFilePacket WriteData result=%d\n", res));
		}
		FreePacket(bufp);
		return res;
	}

	public void debug_print_buffer(byte[] buf, int buf_len)
	{
		if (buf_len>0) {
			printf_debug(String.format("MARCOS debug_print_buffer bytes(%d):", buf_len));
			for (int i=0; i<buf_len; i++) {
				printf_debug(String.format("%02x ", buf[i]));
			}
			printf_debug(String.format("\n"));
		}
	}

	/**
	 * Reverses encodeFilename. After decrypting, it needs more than 44 bytes (checksum, magic and
	 * the 36-byte address), a matching CRC and the magic, then copies the address into addr_buf,
	 * which must hold 36 bytes. The rest becomes the filename. For example, 49 bytes gives a
	 * 5-byte name. Returns null on any failed check.
	 */
	public String getFilename(Packet bufp, byte[] addr_buf, SocketCommHash socket_comm_hash)
	{
		String filename=null;
		byte header_buf[] = new byte[HEADER_MAGIC.length];
		byte[] recvBuf = socket_comm_hash.decrypt(bufp.data);

		if (recvBuf.length > (4 + HEADER_MAGIC.length + INFO_ADDRESS_LENGTH)) {
			long checksum_in = ntohl(recvBuf);
			long checksum = calculate_checksum(recvBuf, 4, recvBuf.length-4);

			if (checksum == checksum_in && (recvBuf.length-4) >= HEADER_MAGIC.length) {
				System.arraycopy(recvBuf, 4, header_buf, 0, HEADER_MAGIC.length);
				int filename_start_offs = 4+HEADER_MAGIC.length;
				int filename_len = (recvBuf.length-4) - HEADER_MAGIC.length;
				if (isHeaderMagic(header_buf)) {
					System.arraycopy(recvBuf, filename_start_offs, addr_buf, 0, INFO_ADDRESS_LENGTH);
					filename_len -= INFO_ADDRESS_LENGTH;
					filename_start_offs += INFO_ADDRESS_LENGTH;
					byte[] filename_buf = new byte[filename_len];
					System.arraycopy(recvBuf, filename_start_offs, filename_buf, 0, filename_len);
					try {
						filename =new String(filename_buf,"UTF-8");
					} catch (Exception e) {}
				}
			}
		}
		return filename;
	}

	/**
	 * Returns 1 and copies the first 16 body bytes into output_hash, which must hold 16, only if
	 * the CRC and the magic match and at least 16 body bytes follow the magic. Otherwise it
	 * returns 0 and leaves output_hash alone.
	 */
	public int get_hash_buf(Packet bufp, byte[] output_hash, SocketCommHash socket_comm_hash)
	{
		int send_len = bufp.header.length;
		byte[] recvBuf = socket_comm_hash.decrypt(bufp.data);

		if (recvBuf.length >= 4) {
			long checksum_in = ntohl(recvBuf);
			long checksum = calculate_checksum(recvBuf, 4, recvBuf.length-4);

			if (checksum == checksum_in && (recvBuf.length-4) >= HEADER_MAGIC.length) {
				byte header_buf[] = new byte[HEADER_MAGIC.length];
				System.arraycopy(recvBuf, 4, header_buf, 0, HEADER_MAGIC.length);
				int start_offs = 4+HEADER_MAGIC.length;
				int len = (recvBuf.length-4) - HEADER_MAGIC.length;
				if (isHeaderMagic(header_buf) && (len >= 16)) {
					System.arraycopy(recvBuf, start_offs, output_hash, 0, 16);
					return 1; //true;
				}
			}
		}

		return 0; //false;
	}

	/**
	 * Returns null when dsk_size_rdblk gives no data. Otherwise it returns a packet whose data is
	 * the encrypted frame [CRC][magic][file bytes] and whose header length is the encrypted size.
	 * The command and magic are set later by SendFilePacket.
	 */
	public Packet read_file_buf(String filename, SocketCommHash socket_comm_hash)
	{
		String filepath = PathResolver.resolve("", filename);
		byte[] file_buf = dsk_size_rdblk(filepath);
		printf_debug(String.format("file_size=%d filepath=%s\n", 0, filepath));
		Packet bufp = null;
		if (file_buf != null) {
			int send_len = file_buf.length + 4 + HEADER_MAGIC.length;
			bufp = new Packet();
			bufp.data = new byte[send_len];
			bufp.header.length = send_len;
			System.arraycopy(HEADER_MAGIC, 0, bufp.data, 4, HEADER_MAGIC.length);
			System.arraycopy(file_buf, 0, bufp.data, (4+HEADER_MAGIC.length), file_buf.length);

			long checksum = calculate_checksum(bufp.data, 4, send_len - 4);
			byte[] b = htonl (checksum);
			System.arraycopy(b, 0, bufp.data, 0, b.length);

			bufp.data = socket_comm_hash.encrypt(bufp.data);
			// The length is set again because encryption may change the size of the buffer set up
			// before it.
			bufp.header.length = bufp.data.length;
		}
		return bufp;
	}

	/**
	 * Decrypts, then checks for at least 8 bytes, a matching CRC and the magic. It then hands the
	 * body range, the 36-byte address, the computed checksum and the open flags to dsk_wrblk and
	 * returns 1. It returns 0 if any check fails.
	 */
	public int write_file_buf(Packet bufp, String filename, int openflags, byte[] addr_buf, SocketCommHash socket_comm_hash)
	{
		byte[] recvBuf = socket_comm_hash.decrypt(bufp.data);
		String filepath = PathResolver.resolve("", filename);

		if (recvBuf.length >= (4+HEADER_MAGIC.length)) {
			long checksum_in = ntohl(recvBuf);
			int data_len = recvBuf.length - 4;
			long checksum = calculate_checksum(recvBuf, 4, data_len);

			if (checksum == checksum_in && data_len >= HEADER_MAGIC.length) {
				byte header_buf[] = new byte[HEADER_MAGIC.length];
				System.arraycopy(recvBuf, 4, header_buf, 0, HEADER_MAGIC.length);
				int start_offs = 4+HEADER_MAGIC.length;
				int len = data_len - HEADER_MAGIC.length;
				if (isHeaderMagic(header_buf)) {
					dsk_wrblk(filepath, recvBuf, start_offs, len, addr_buf, checksum, openflags);
					return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * True only for a buffer of exactly HEADER_MAGIC's length whose bytes all match; null or any
	 * other length gives false.
	 */
	public static boolean isHeaderMagic(byte[] buf)
	{
		boolean ret=false;
		if (buf!=null && buf.length==HEADER_MAGIC.length) {
			for (int i=0; i<buf.length; i++) {
				if (buf[i]!=HEADER_MAGIC[i])
					return false;
				ret=true;
			}
		}
		return ret;
	}

	/**
	 * Writes the low 32 bits of n most significant byte first. For example, 0x12345678 becomes 12
	 * 34 56 78.
	 */
	public static byte[] htonl (long n)
	{
		byte[] bn = new byte[4];

		long x=n;
		for (int i=0; i<bn.length; x <<= 8, i++) {
			bn[i] = (byte) (x >>> 24);
		}
		return bn;
	}

	/**
	 * Reads the first 4 bytes as an unsigned big-endian value, so the result is never negative.
	 * For example, FF 00 00 01 gives 4278190081. data must hold at least 4 bytes.
	 */
	public static long ntohl(byte[] data)
	{
		long x=0;
		for (int i=0; i<4; i++) {
			x <<= 8;
			x |= ByteToInteger(data[i]);
		}
		return x;
	}

	public void printf_debug(String str)
	{
		Log.d(LOG_TAG, str);
	}

	/**
	 * Example: -56 gives 200, and 100 stays 100.
	 */
	public static int ByteToInteger (byte b)		// Restituisce sempre un numero positivo perche' il problema si pone solo per valori negativi
	{
		if (b>=0)
			return b;
		else
			return 256+b;
    }

    /**
     * Example: 200 gives -56. An input outside 0..255 does not round-trip through ByteToInteger.
     */
    public static byte IntegerToByte (int n)		// Accetta solo interi positivi compresi fra 0 e 255
	{
		if (n<128)
			return (byte)n;
		else
			return (byte)(n-256);
    }

	/**
	 * read_file_buf treats a null result as having no file data to send.
	 */
	public byte[] dsk_size_rdblk(String filepath)
	{
		return null;
	}

	public int dsk_wrblk(String filepath, byte[] buf, int start_offs, int len, byte[] addr_buf, long checksum, int openflags)
	{
		return 0;
	}

}
