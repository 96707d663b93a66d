package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ZhMorphGloss extends ZhFreqGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    /**
     * The layout differs from ZhFreqGloss: a full int freq, clrtag before kwetag, and 16-bit
     * fields, 12 bytes in all. The order must match write.
     */
    public final void read(final DataInputStream in, final int nbytes)
        throws IOException, DLTException
    {
        this.freq = in.readInt();
        this.clrtag = in.readShort();
        this.kwetag = in.readShort();
        this.user = in.readShort();
        this.cpos = in.readShort();
    }

    public final void write(final DataOutputStream out, final GlossMapper mapper)
        throws IOException, DLTException {
        out.writeInt(mapper.getGlossIndex(this));

        out.writeInt(this.freq);
        out.writeShort(this.clrtag);
        out.writeShort(this.kwetag);
        out.writeShort(this.user);
        out.writeShort(this.cpos);
    }

    /**
     * user is not compared, so glosses that differ only in user are equal. hashCode also omits
     * user, which stays consistent.
     */
    public final boolean equals(final Object o)
    {
        ZhMorphGloss freq = null;

        if (!(o instanceof ZhMorphGloss)) {
            return false;
        }

        freq = (ZhMorphGloss)o;

        if (freq.freq != this.freq) {
            return false;
        }
        if (freq.clrtag != this.clrtag) {
            return false;
        }
        if (freq.kwetag != this.kwetag) {
            return false;
        }
        if (freq.cpos != this.cpos) {
            return false;
        }

        return true;
    }

    public final int hashCode()
    {
      return (this.freq ^ this.cpos ^ (this.clrtag << 2) ^ (this.kwetag << 4));
    }

    /**
     * Gets the ClrTag attribute of the ZhMorphGloss object
     *
     * @return The ClrTag value
     */
    public short getClrtag()
    {
        return this.clrtag;
    }

    /**
     * Gets the Cpos attribute of the ZhMorphGloss object
     *
     * @return The Cpos value
     */
    public short getCpos()
    {
        return this.cpos;
    }

    /**
     * Gets the POS attribute of the ZhMorphGloss object
     *
     * @return The POS value
     */
    public int getPOS()
    {
      return getPOSbyCPOS(this.cpos);
    }
    
    /**
     * This hides the parent-unrelated ZhCposGloss method of the same name and uses this class's
     * own copy of the table. Out-of-range cpos gives 0.
     */
    public static int getPOSbyCPOS(int cpos){
    	if(cpos < 0 || cpos >= cec_clk_map.length)
    		return (int)0;
    	return (int)cec_clk_map[cpos];
    }
    
    public static short getPOS(int cpos){
    	if(cpos < 0 || cpos >= cec_clk_map.length)
    		return (short)0;
    	return (short)cec_clk_map[cpos];
    }
    
    /**
     * Gets the User attribute of the ZhMorphGloss object
     *
     * @return The User value
     */
    public int getUser()
    {
        return this.user;
    }

    /**
     * Sets the ClrTag attribute of the ZhMorphGloss object
     *
     * @param tag The new ClrTag value
     */
    public void setClrtag(final int tag)
    {
        this.clrtag = (short)tag;
    }

    /**
     * Sets the Cpos attribute of the ZhMorphGloss object
     *
     * @param value The new Cpos value
     */
    public void setCpos(final int value)
    {
        // Truncates to 16 bits, so getPOS maps negative results to 0.
        this.cpos = (short)value;
    }

    /**
     * Sets the Freq attribute of the ZhMorphGloss object
     *
     * @param freq The new Freq value
     */
    public void setFreq(final int freq)
    {
        this.freq = freq;
    }

    /**
     * Sets the KweTag attribute of the ZhMorphGloss object
     *
     * @param tag The new KweTag value
     */
    public void setKwetag(final int tag)
    {
        this.kwetag = (short)tag;
    }

    /**
     * Sets the User attribute of the ZhMorphGloss object
     *
     * @param value The new User value
     */
    public void setUser(final int value)
    {
        this.user = (short)value;
    }

    public final int getType()
    {
        return 40;
    }

    short user;
    short cpos;
    
    final static byte[] cec_clk_map = {
      0, 4, 4, 3, 8, 8, 8, 8, 8, 8, 8, 5, 5, 5, 7, 3, 4, 7, 3, 3, 3, 7, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 7, 6, 6, 6, 6, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 5, 1, 1, 1, 3, 3, 7, 7, 7, 7, 5, 7, 7, 7, 7,
        7, 7, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 4, 5,
        0, 2, 8, 0, 0, 0, 0, 9, 7, 0, 0, 3, 3, 3, 1, 6, 0, 10, 0, 0, 2
  };
}
