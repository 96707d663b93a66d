package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This Gloss holds a frequency value together with a KweTag and a ClrTag.
 */
public class ZhFreqGloss extends Gloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public ZhFreqGloss()
    {
    }

    public int getType()
    {
        return 80;
    }

    /**
     * nbytes is ignored. The record is always 4 bytes: an unsigned 16-bit freq followed by two
     * signed bytes.
     */
    public void read(final DataInputStream in, final int nbytes)
        throws IOException, DLTException
    {
        this.freq = in.readUnsignedShort();
        // The byte is sign-extended, so tags range from -128 to 127.
        this.kwetag = (short)in.readByte();
        this.clrtag = (short)in.readByte();
    }

    public void write(final DataOutputStream out, final GlossMapper mapper)
        throws IOException, DLTException {
        out.writeInt(mapper.getGlossIndex(this));

        // writeChar keeps only the low 16 bits. setFreq(int) clamps to 0..0xFFFF so the value
        // round-trips.
        out.writeChar(this.freq);
        out.writeByte(this.kwetag);
        out.writeByte(this.clrtag);
    }

    public boolean equals(final Object o)
    {
        ZhFreqGloss freq = null;

        if (!(o instanceof ZhFreqGloss)) {
            return false;
        }

        freq = (ZhFreqGloss)o;

        if (freq.freq != this.freq) {
            return false;
        }
        if (freq.clrtag != this.clrtag) {
            return false;
        }
        if (freq.kwetag != this.kwetag) {
            return false;
        }

        return true;
    }

    /**
     * kwetag is sign-extended, so a negative tag ORs ones into every high bit and hides freq. For
     * example, kwetag -1 always gives -1. The bits of clrtag and kwetag overlap.
     */
    public int hashCode()
    {
      return (this.freq << 8) | this.kwetag | (this.clrtag << 7);
    }

    /**
     * Gets the ClrTag attribute of the ZhFreqGloss object
     *
     * @return The ClrTag value as a short int.
     */
    public short getClrtag()
    {
        return this.clrtag;
    }

    /**
     * Gets the Freq attribute of the ZhFreqGloss object
     *
     * @return The Freq value as an int.
     */
    public int getFreq()
    {
        return this.freq;
    }

    /**
     * Gets the KweTag attribute of the ZhFreqGloss object
     *
     * @return The KweTag value as a short int.
     */
    public short getKwetag()
    {
        return this.kwetag;
    }

    /**
     * Sets the ClrTag attribute of the ZhFreqGloss object
     *
     * @param tag The new ClrTag value as a byte.
     */
    public void setClrtag(final byte tag)
    {
        this.clrtag = tag;
    }

    /**
     * Sets the Freq attribute of the ZhFreqGloss object
     *
     * @param freq The new Freq value as a char.
     */
    public void setFreq(final char freq)
    {
        this.freq = freq;
    }

    /**
     * Sets the KweTag attribute of the ZhFreqGloss object
     *
     * @param tag The new KweTag value as a byte.
     */
    public void setKwetag(final byte tag)
    {
        this.kwetag = tag;
    }

    /**
     * Sets the ClrTag attribute of the ZhFreqGloss object
     *
     * @param tag The new ClrTag value as an int, truncated to a byte.
     */
    public void setClrtag(final int tag)
    {
        this.clrtag = (short)(byte)tag;
    }

    /**
     * Sets the Freq attribute of the ZhFreqGloss object
     *
     * @param freq The new Freq value as an int, clamped to 0..0xFFFF.
     */
    public void setFreq(int freq)
    {
        // Clamped, not truncated: 70000 becomes 0xFFFF and -5 becomes 0.
        if (freq > 0xFFFF) {
            freq = 0xFFFF;
        } else if (freq < 0) {
            freq = 0;
        }
        this.freq = freq;
    }

    /**
     * Sets the KweTag attribute of the ZhFreqGloss object
     *
     * @param tag The new KweTag value as an int, truncated to a byte.
     */
    public void setKwetag(final int tag)
    {
        this.kwetag = (short)(byte)tag;
    }

    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("ZhFreq(");
        buf.append(this.freq);
        buf.append(',').append(this.kwetag);
        buf.append(',').append(this.clrtag);
        buf.append(')');

        buf.trimToSize();
        return buf.toString();
    }

    int freq;
    short kwetag;
    short clrtag;
}
