package unnamed;

import java.nio.ByteBuffer;

/**
 * Frame header of the kitchen-monitor link: magic, command, flags, status (one byte each), then param and the
 * payload length as big-endian ints, 12 bytes in all.
 */
public class PacketHeader2 {
    public byte magic = 0x1B;
    public byte command;
    public byte flags;
    public byte status;
    public int param;
    public int length;

    public PacketHeader2() {
    }

    public PacketHeader2(byte[] b) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        magic = buffer.get();
        command = buffer.get();
        flags = buffer.get();
        status = buffer.get();
        param = buffer.getInt();
        length = buffer.getInt();
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(12).put(magic).put(command).put(flags).put(status).putInt(param).putInt(length).array();
    }
}
