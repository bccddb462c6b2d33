package unnamed;

public final class FieldWriter {
    /**
     * Copies len bytes of value into dst at dstPos and returns the next write position, base + endOffset.
     */
    public static int write(String value, int srcPos, byte[] dst, int dstPos, int len, int base, int endOffset) {
        System.arraycopy(value.getBytes(), srcPos, dst, dstPos, len);
        return base + endOffset;
    }
}
