package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Provides a number of low level buffered I/O utilities.
 * Primarily used to provide a data size "wrapper" around
 * byte array based IO. Note this is not a normal IO interface;
 * each thread has one buffer, which is handed out and
 * returned through the allocate and finalize methods.
 */
public class SizedIOBuffers
{
  /**
   * Each thread gets its own buffer, so there is no locking between threads.
   */
  private static ThreadLocal<SizedIOBuffers> ssdo =
    new ThreadLocal<SizedIOBuffers>() {
      protected SizedIOBuffers initialValue()  {return new SizedIOBuffers();}
    };

  /**
   * True while the buffer is handed out.
   */
  private boolean locked;

  byte[] data;
  int position;
  private final ByteInStream byte_in = new ByteInStream();
  private final ByteOutStream byte_out = new ByteOutStream();
  private final DataInput data_in = new DataInputStream(byte_in);
  private final DataOutput data_out = new DataOutputStream(byte_out);

  static String getCopyright() {
    return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
  }

  /**
   * Guarantee a byte array of a specific size.
   */
  void makeRoom(int sz) {
    int cl = data.length;
    if (sz <= cl)return;
    // Doubles the capacity until it fits, stopping before the doubling could overflow an int.
    for (;sz>cl && cl <= Integer.MAX_VALUE/2;cl *= 2) ;
    // Covers sizes the doubling could not reach.
    if (cl < sz) cl = sz;
    byte[] n = new byte[cl];
    // Keeps the bytes already buffered, including the size header.
    System.arraycopy(data, 0,n,0,data.length);
    data = n;
  }

  /**
   * Package-private constructor; instances come from the thread-local.
   */
  SizedIOBuffers() {
    data = new byte[32];
    locked = false;
  }

  public static DataOutput allocateOutput()
  {
    SizedIOBuffers ssd = ((SizedIOBuffers)ssdo.get());
    if (ssd.locked)
    {
      // Null means this thread's buffer is already handed out; the caller must handle it.
      return null;
    }
    ssd.byte_out.allocate();
    ssd.locked = true;
    return ssd.data_out;
  }

  public static int finalizeOutput(OutputStream ofp) throws IOException
  {
    SizedIOBuffers ssd = ((SizedIOBuffers)ssdo.get());
    assert(ssd.locked);
    // The buffer is only released once the bytes have been written out.
    int cnt = ssd.byte_out.commit(ofp);
    ssd.locked = false;
    return cnt;
  }

  public static DataInput allocateInput(InputStream ifp) throws IOException
  {
    SizedIOBuffers ssd = ((SizedIOBuffers)ssdo.get());
    if (ssd.locked)
    {
      return null;
    }
    ssd.byte_in.load(ifp);
    ssd.locked = true;
    return ssd.data_in;
  }

  public static void finalizeInput()
  {
    SizedIOBuffers ssd = ((SizedIOBuffers)ssdo.get());
    assert(ssd.locked);
    ssd.locked = false;
  }

  class ByteInStream extends InputStream
  {
    private int data_len;

    void load(InputStream is) throws IOException
    {
       DataInputStream dis = new DataInputStream(is);
       // The first 4 bytes are a big-endian total length that counts the header itself.
       dis.readFully(data,0,4);
       data_len = 
         ((data[0]&0x00FF)<<24) | ((data[1]&0x00FF)<<16) |
         ((data[2]&0x00FF)<<8) | (data[3]&0x00FF) ;
       // Lengths below 4 cannot even cover the header and would make the read size below negative.
       if (data_len < 4)
       {
         throw new IOException("Invalid data length: " + data_len);
       }
       makeRoom(data_len);
       // Loads the rest of the record after the header into the buffer.
       dis.readFully(data,4,data_len-4);
       position = 4;
    } 

    public int read() throws IOException
    {
      if (position == data_len)
      {
        // Past the end this returns 0, not -1, so reads beyond the data see zero bytes.
        return 0;
      }
      return ((int)data[position++])&0xFF;
    }

    public int read(byte[] b,
             int off,
             int len)
      throws IOException
    {
      int sz = Math.min(data_len-position,len);
      System.arraycopy(data,position,b,off,sz);
      // Bytes past the data are filled with zeros, matching the zeros commit trimmed off.
      Arrays.fill(b,off+sz,off+len,(byte)0);
      position += sz;
      assert(position <= data_len);
      // Reports the full requested length, so DataInputStream never sees end of stream.
      return len;
    }
  }

  class ByteOutStream extends OutputStream
  {
    public void write(byte b[],
               int off,
               int len)
        throws IOException
    {
      makeRoom(position+len);
      System.arraycopy(b,off,data,position,len);
      position += len;
    }
    /** 
         * Writes the specified byte to this output stream. The
         * general contract for <code>write</code> is that one byte
         * is written to the output stream. The byte to be written
         * is the eight low-order bits of the argument <code>b</code>. The 
         * 24 high-order bits of <code>b</code> are ignored.
         * <p>
         * Subclasses of <code>OutputStream</code> must provide an
         * implementation for this method.
         *
         * @param      b   the <code>byte</code>.
         * @exception  IOException  if an I/O error occurs. In particular, 
         *             an <code>IOException</code> may be thrown if the 
         *             output stream has been closed.
         */
    public void write(int b) throws IOException
    {
      makeRoom(position+1);
      data[position++] = (byte)b;
    }

    /**
     * Reset the write position to just past
     * the 4-byte size header.
     */
    void allocate()
    {
      // Leaves room for the 4-byte length header that commit fills in.
      position = 4;
    }

    /**
     * Truncate the stream so as to write
     * no more than the size of the data.
     * We do this by setting the LSB of
     * the size bytes to 1 and then cut out
     * any trailing zero bytes. The remaining
     * length is stamped into the header and
     * header plus data are written.
     * @param ofp the output stream
     * @exception IOException ofp write problem
     */
    int commit(OutputStream ofp) throws IOException
    {
      // A nonzero header byte stops the trim loop before it can run into the header.
      data[3] = 1;
      while(data[position-1] == 0)
        --position;
      // The trimmed length, header included, goes in big-endian order; 300 bytes give 0,0,1,44.
      data[3] = (byte)(position&0x00FF);
      data[2] = (byte)((position >> 8) & 0x00FF);
      data[1] = (byte)((position >> 16) & 0x00FF);
      data[0] = (byte)((position >> 24) & 0x00FF);
      ofp.write(data,0,position);
      return position;
    }

  }
}
