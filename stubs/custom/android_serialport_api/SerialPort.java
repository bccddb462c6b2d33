package custom.android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the maker's serial-port library, which can't be had here: it reads and writes the device file
 * with plain Java I/O. Line settings (baud rate, data bits, parity, stop bits, flow control) can't be set from
 * Java, so the device keeps the ones it has.
 */
public class SerialPort {
	private final RandomAccessFile device;

	public SerialPort(File device, int baudrate, int flags) throws IOException {
		this.device = new RandomAccessFile(device, "rw");
	}

	public void setParameters(int dataBits, int parity, int stopBits, int flowControl) {
	}

	/** Bytes read, or -1 on an error or at the end of the device. */
	public int ReadBuf(byte[] buf) {
		try {
			return device.read(buf);
		} catch (IOException e) {
			return -1;
		}
	}

	/** Bytes written, or -1 on an error. */
	public int WriteBuf(byte[] buf) {
		try {
			device.write(buf);
			return buf.length;
		} catch (IOException e) {
			return -1;
		}
	}

	public void TcFlush() {
	}

	public void Close() throws IOException {
		device.close();
	}
}
