/*
 * A byte vector gloss with type code 81. Its stream format, storage and base equality come from
 * AbstractByteVectorGloss. It adds its own hash, a readable text form and a static lookup that
 * maps a code to another through a fixed table.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This Gloss holds a vector of 8 bit encoded values.
 */
public class ZhCposGloss extends AbstractByteVectorGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public ZhCposGloss(final byte[] value)
    {
        super(value);

        // rtData is cleared after the superclass constructor has run.
        this.rtData = 0x00000000;
    }

    public ZhCposGloss()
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
        if (!(o instanceof ZhCposGloss)) {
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
        // Each step shifts h left, sets bit 0 when the new sign bit is set, and XORs in the next
        // byte sign-extended. For {1, 2}, h goes from 0 to 1, then to 2 XOR 2 = 0, so the hash is
        // 0. A byte of -1 flips every bit.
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
        return 81;
    }

    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("ZhCpos(");
        // Bytes print as signed values, so {1, -2} gives "ZhCpos(1,-2)".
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

    public static int getPOSbyCPOS(int cpos){
    	// A negative code, or one at or past the table's length, returns 0 instead of throwing.
    	if(cpos < 0 || cpos >= cec_clk_map.length)
    		return 0;
    	return cec_clk_map[cpos];
    }
    
    final static byte[] cec_clk_map = {
      0, 4, 4, 3, 8, 8, 8, 8, 8, 8, 8, 5, 5, 5, 7, 3, 4, 7, 3, 3, 3, 7, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 7, 6, 6, 6, 6, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 5, 1, 1, 1, 3, 3, 7, 7, 7, 7, 5, 7, 7, 7, 7,
        7, 7, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 4, 5,
        0, 2, 8, 0, 0, 0, 0, 9, 7, 0, 0, 3, 3, 3, 1, 6, 0, 10, 0, 0, 2
  };
}
