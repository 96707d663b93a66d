package com.ibm.dltj.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class wraps around java.io.FilterOutputStream.
 * <p> It permits writing to the stream as per the functionality defined by super class.
 * To supplement some support has been provided to get the checksum of the stream contents.
 * 
 *
 */
public class ChecksumOutputStream extends FilterOutputStream
{
    private long _checkSum;

    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * Constructs an output stream filter built on top of the specified underlying output stream. 
     * 
     * @param out the underlying output stream to be assigned to the field this.out for later use
     */
    public ChecksumOutputStream(OutputStream out)
    {
        super(out);
    }

    /**
     * Writes the specified byte to this output stream. The general contract for write is that one byte is written to the output stream. 
     * Other write methods in the super class are  overridden to use this method.
     * @see java.io.FilterOutputStream#write(int)
     */
    public void write(int b) throws IOException
    {
        // FilterOutputStream routes its array write methods through this method, so each byte is
        // counted exactly once. The sum is updated only after the write returns, so a failed write
        // adds nothing.
        super.write(b);
        _checkSum += (b & 0xFF);
    }

    /**
     * Updates the checksum counter with a four byte Integer value.
     * @param val Integer
     */
    public void updateInteger(int val) 
    {
        // Adds the four bytes of val, high to low, without writing anything. For example,
        // 0x01020304 adds 1+2+3+4 = 10. This lets a caller account for data written by other
        // means.
        _checkSum += ((val >>> 24) & 0xFF);
        _checkSum += ((val >>> 16) & 0xFF);
        _checkSum += ((val >>> 8) & 0xFF);
        _checkSum += ((val >>> 0) & 0xFF);
    }

    /**
     * Provides snapshot value of the checksum counter.
     *
     */
    public long getCheckSum()
    {
        return _checkSum;
    }
}
