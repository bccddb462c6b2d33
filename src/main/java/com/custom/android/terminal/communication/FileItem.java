/*
 * Holds one file to send: name, content bytes, optional serial, checksum, sequence counter and an
 * Id. The byte constructor copies a slice of the content, the string constructor encodes it as
 * UTF-8, and GetContent decodes it back.
 */
package com.custom.android.terminal.communication;

public class FileItem {

    public String filename;
    public byte[] content;
    public byte[] serial;
    public long checksum;
    public int seqCounter;

    public int Id;

    public FileItem(String filename, byte[] content, int offset, int len, byte[] serial, long checksum, int seqCounter) {
        this.filename = filename;
        // A non-null serial is copied, so the caller's array can change without affecting this
        // item. A null serial stays null.
        if (serial != null)
            System.arraycopy(serial, 0, this.serial = new byte[serial.length], 0, serial.length);
        else
            this.serial = null;

        this.checksum = checksum;
        this.seqCounter = seqCounter;


        // Copies content[offset .. offset+len-1]; for example, offset 2 and len 3 take indices 2,
        // 3 and 4. A range past the array end makes arraycopy throw.
        System.arraycopy(content, offset, this.content = new byte[len], 0, len);


        // Starts at 0 in both constructors; any other Id must be assigned afterwards.
        Id = 0;
    }

    public FileItem(String filename, String content, byte[] serial, long checksum, int seqCounter)
    {
        this.filename = filename;
        if (serial != null)
            System.arraycopy(serial, 0, this.serial = new byte[serial.length], 0, serial.length);
        else
            this.serial = null;

        this.checksum = checksum;
        this.seqCounter = seqCounter;


        try
        {
            // A null content string throws here, and the catch turns that into null content.
            this.content = content.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            this.content = null;
        }

        Id = 0;
    }

    /**
     * Returns "" when content is null or cannot be decoded.
     */
    public String GetContent()
    {
        String ret = "";

        try
        {
            ret = new String(this.content ,"UTF-8");
        }
        catch (Exception e)
        {
        }

        return ret;
    }



}
