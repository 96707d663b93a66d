/*
 * A byte vector gloss with type code 82; its byte constructor sets rtData to zero. Its stream
 * format and base equality come from AbstractByteVectorGloss, and the hash and text form below
 * work over the stored bytes.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This Gloss holds a vector of 8 bit encoded values.
 */
public class ZhDecompGloss extends AbstractByteVectorGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public ZhDecompGloss(final byte[] value)
    {
        super(value);

        this.rtData = 0x00000000;
    }

    public ZhDecompGloss()
    {
    }

    public final void read(final DataInputStream in, final int nbytes) throws IOException, DLTException
    {
        super.read_(in, nbytes);
    }

    public void write(final DataOutputStream out, final GlossMapper mapper)
            throws IOException, DLTException {
        super.write_(out, mapper);
    }

    public final boolean equals(final Object o)
    {
        if (!(o instanceof ZhDecompGloss)) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        return true;
    }

    public final int hashCode()
    {
        int h = 0;
        // Uses the same mixing as ZhCposGloss: shift left, set bit 0 if the sign bit is now set,
        // then XOR the sign-extended byte. {3} gives 3, and {3, 3} gives 6 XOR 3 = 5.
        for (int i = 0, top = value.length; i < top; i++) {
            h = h << 1;
            if (h < 0) {
                h = h | 0x1;
            }
            h = h ^ (int)(this.value[i]);
        }
        return h;
    }

    public final int getType()
    {
        return 82;
    }

    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("ZhDecomp(");
        // Commas go only between values, so an empty vector prints "ZhDecomp()".
        for (int i = 0; i < this.value.length; i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(Byte.toString(this.value[i]));
        }
        buf.append(')');

        buf.trimToSize();
        return buf.toString();
    }
}
