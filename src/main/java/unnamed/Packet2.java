package unnamed;

/**
 * One frame of the kitchen-monitor link: a 12-byte header and its payload (header.length bytes).
 */
public class Packet2 {
    public PacketHeader2 header = new PacketHeader2();
    public byte[] data;
}
