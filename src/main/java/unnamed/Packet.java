package unnamed;

/**
 * One frame of the central-station link: an 8-byte header and its payload (header.length bytes).
 */
public class Packet {
    public PacketHeader header = new PacketHeader();
    public byte[] data;
}
