package com.ibm.dltj.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This to read ChecksumInputStream.
 * <p>The ChecksumInputStream extends java.io.FilterInputStream
 */
public class ChecksumInputStream extends FilterInputStream
{
    /**
     * Running sum of every byte delivered, each counted as 0..255. _markCheckSum keeps the value
     * at the last mark so that reset can roll the sum back.
     */
    private long _checkSum, _markCheckSum;

    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * Constructs a read ChecksumInputStream.
     * <p>This is helpful to maintain checksum of a stream. After reading
     * the checkSum can be verified for its integrity.
     * @param in the InputStream to read from. 
     */
    public ChecksumInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Reads a single byte.
     * @see java.io.FilterInputStream#read()
     */
    public int read() throws IOException
    {
        int retVal = super.read();
        if (retVal == -1)
            return -1;
        else {
            _checkSum += (retVal & 0xFF);
            return retVal;
        }
    }

    /**
     * Reads some number of bytes and stores them in the given array. 
     * @see java.io.FilterInputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException
    {
        // Reads from the wrapped stream directly. FilterInputStream.read(byte[]) calls the
        // overridden read(byte[], int, int), which would add these bytes a second time.
        int retVal = this.in.read(b);
        if (retVal == -1)
            return -1;
        else {
            for (int i = 0; i < retVal; i++) {
                _checkSum += (b[i] & 0xFF);
            }
            return retVal;
        }
    }

    /**
     * Reads up to len bytes of data into this byte array from the input stream. 
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        int retVal = this.in.read(b, off, len);
        if (retVal == -1)
            return -1;
        else {
            // Only the retVal bytes actually filled, starting at off, are added; a read of zero
            // bytes leaves the sum unchanged.
            for (int i = off; i < off + retVal; i++) {
                _checkSum += (b[i] & 0xFF);
            }
            return retVal;
        }
    }

    /**
     * Skips over and discards n bytes of data from the input stream.
     * @see java.io.FilterInputStream#skip(long)
     */
    public long skip(long n) throws IOException
    {
        long cnt = 0;
        // Skips one byte at a time through read() so that skipped bytes still count toward the
        // checksum. At end of stream it returns fewer than n.
        while (n > 0 && this.read() != -1)
        {
            cnt++;
            n--;
        }
        return cnt;
    }

    /**
     * Mark the current position in this input stream. 
     * @see java.io.FilterInputStream#mark(int)
     */
    public synchronized void mark(int readlimit)
    {
        _markCheckSum = _checkSum;
        super.mark(readlimit);
    }

    /**
     * Repositions this stream to the position at the time the mark method was 
     * last called on this input stream. 
     * @see java.io.FilterInputStream#reset()
     */
    public synchronized void reset() throws IOException
    {
        // The wrapped reset runs first, so if it throws, the checksum keeps its current value.
        super.reset();
        _checkSum = _markCheckSum;
    }

    /**
     * Gets the long value of checkSum associated with the stream. 
     * 
     */

    public long getCheckSum()
    {
        return _checkSum;
    }
}
