package com.ibm.dltj.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

/**
 * This class a corrected GZIPInputStream.
 * 
 * <p>
 * Method read (..) reports the end of the stream only after the trailer has
 * been read and its CRC (checksum) and length have been verified.
 * </p>
 * 
 */
public class CorrectedGZIPInputStream extends java.util.zip.GZIPInputStream
{
    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * Creates a new CorrectedInputStream with the specified buffer size.
     * 
     * @param in the actual input stream
     * 
     * @param size the input buffer size
     * 
     * @exception ZipException if the compression method used in the input stream is not supported
     * 
     * @exception IllegalArgumentException if size is <= 0
     * 
     * @exception IOException if an I/O error has occurred
     */
    public CorrectedGZIPInputStream(InputStream in, int size)
        throws IOException
    {
        super(in, size);
    }

    /**
     * @see java.util.zip.GZIPInputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        /*
         * return eof only if the complete trailer is seen
         */
        if (eos) {
            // Once the trailer has been verified, every later call reports end of stream.
            return -1;
        }
        // Inflates without touching the CRC; the CRC is then updated over exactly the n bytes
        // produced.
        int n = readBytes(b, off, len);
        if (n == -1) {
            // The trailer is checked before eos is set, so a CRC or length mismatch surfaces as an
            // IOException on this read instead of as a quiet end of stream.
            readTrailer();
            eos = true;
        } else {
            crc.update(b, off, n);
        }
        return n;
    }

    private int readBytes(byte[] b, int off, int len) throws IOException
    {
        // A single test rejects negative off or len, an overflowing off+len, and a range past
        // b.length: any negative operand makes the OR negative.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        try {
            int n;
            // inflate returns 0 while it lacks input. The loop refills the buffer until output
            // appears, the stream finishes, or a dictionary is needed.
            while ((n = inf.inflate(b, off, len)) == 0) {
                if (inf.finished() || inf.needsDictionary()) {
                    return -1;
                }
                if (inf.needsInput()) {
                    fill();
                }
            }
            return n;
        } catch (DataFormatException e) {
            String s = e.getMessage();
            throw new ZipException(s != null ? s : "Invalid ZLIB data format");
        }
    }

    private void readTrailer() throws IOException
    {
        InputStream in = this.in;
        // Bytes already buffered past the end of the deflate data belong to the trailer, so they
        // are read ahead of whatever remains in the stream.
        int n = inf.getRemaining();
        if (n > 0) {
            in =
                new SequenceInputStream(new ByteArrayInputStream(buf, len - n,
                        n), in);
        }

        // The trailer stores the uncompressed size modulo 2^32, so only the low 32 bits are
        // compared.
        long totalIn = inf.getTotalOut() & 0xffffffffL;
        long crc = this.crc.getValue();
        long checkCrc = readUInt(in);
        long checkTotalIn = readUInt(in);
        if ((checkCrc != crc))
            throw new IOException("GZIP trailer CRC error");
        else if (checkTotalIn != totalIn) {
            throw new IOException("GZIP trailer length error " + totalIn + "/"
                    + checkTotalIn);
        }
    }

    /*
     * Reads unsigned integer in Intel byte order.
     * Uses left-to-right evaluation order.
     */
    private long readUInt(InputStream in) throws IOException
    {
        // Little-endian: the first byte is the lowest. Bytes 0x10 0x00 0x00 0x00 give 16. The
        // upper bytes are widened to long before shifting, so a top byte of 0x80 or more stays
        // positive.
        return in.read() | ((long) in.read() << 8) | ((long) in.read() << 16)
                | ((long) in.read() << 24);
    }
}
