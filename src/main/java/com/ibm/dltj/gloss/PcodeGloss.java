package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <code>$PCODE</code> gloss.
 */
public class PcodeGloss
    extends AbstractCharVectorGloss
{
    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    /** Create an `empty' Pcode gloss.
       *
       */
    public PcodeGloss ()
    {
        super();
    }


    /** Create a Pcode gloss with a value. */
    public PcodeGloss (String value) {
        super(value);
    }

    /**
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public final void read (DataInputStream in, int len)
        throws IOException
    {
        this.value = new String();
        this.rtData = in.readInt();
        boolean nulTermFound = false;
        for (int i= 0; i < len; ++i) {
            char c = (char)in.readUnsignedByte();
            if (c=='\u0000') {
                nulTermFound = true;
                continue;
            }
            else if (!nulTermFound) {
                this.value += c;
            }
        }
    }

    /**
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
     */
    public void write (DataOutputStream out, GlossMapper glossMap)
        throws IOException, DLTException
    {
        out.writeInt(glossMap.getGlossIndex(this));
        out.writeInt(this.value.length());
        out.writeInt(this.rtData);
        for (int i=0; i < this.value.length(); ++i) {
            out.writeByte(this.value.charAt(i));
        }
    }



    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public final boolean equals(Object ob) {
        if (!(ob instanceof PcodeGloss)) {
            return false;
        }
        return super.equals(ob);
    }


    /**
     * Compare with another Pcode gloss.
     */
    public int compareTo(Object that) {
        return super.compareTo((PcodeGloss)that);
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    public final int hashCode() {
        return super.hashCode_();
    }



    public final int getType() {
        return 14;
    }


    /**
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        return ("PCODE(\"" + this.value + "\")");
    }

}
