package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 A placeholder gloss, to be inserted into a vector gloss when the
 sub-gloss has not yet been read in from disk.
 */
public class MapperGloss
    extends Gloss
{
    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    /**
     * map is an index into the array passed to recalcPointers, which resolves the placeholder to
     * newGlosses[map].
     */
    public MapperGloss (int mapNum) {
        this.map = mapNum;
    }

    /** @throws DLTException always */
    public void read (DataInputStream in, int len)
      throws DLTException
    { throw new DLTException(Messages.getString("mappergloss.read")); }

    /** @throws DLTException always */
    public void write (DataOutputStream out, GlossMapper glossMap)
      throws DLTException
    { throw new DLTException(Messages.getString("mappergloss.write")); }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object ob) {
        // Placeholders compare and hash only by index, so two with the same map are
        // interchangeable.
        return ob instanceof MapperGloss
            && this.map == ((MapperGloss)ob).map;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return this.map;
    }


    /**
     * @return <code>-1</code>
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() { return -1; }

    public String toString() {
        return "Mapper!!!";
    }

    public final int map;
}
