package unnamed;

import java.nio.ByteBuffer;

/**
 * Frame header of the central-station link: magic, command, param, reserved (one byte each) and the payload
 * length as a big-endian int, 8 bytes in all.
 */
public class PacketHeader {
    public byte magic = 0x1B;
    public byte command;
    public byte param;
    public byte reserved;
    public int length;

    public PacketHeader() {
    }

    public PacketHeader(byte[] b) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        magic = buffer.get();
        command = buffer.get();
        param = buffer.get();
        reserved = buffer.get();
        length = buffer.getInt();
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(8).put(magic).put(command).put(param).put(reserved).putInt(length).array();
    }
}
