package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss holding a category name in the shared character vector storage of its base class.
 */
public class CatNameGloss extends AbstractCharVectorGloss {

    static String copyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }


    /**
     * Create an empty CatNameGloss.
     */
    public CatNameGloss() { }

    /**
     * Create a CatNameGloss with the given name.
     */
    public CatNameGloss(String v) {
        super(v);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public final boolean equals(Object o) {
        // Equality needs both sides to be CatNameGloss, then the stored value is compared by the
        // base class.
        if (!(o instanceof CatNameGloss)) {
            return false;
        }

        return super.equals(o);
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // A non-CatNameGloss argument throws ClassCastException here.
        return super.compareTo((CatNameGloss) o);
    }

    /**
     * Compute a hash code.
     */
    public final int hashCode() {
        return super.hashCode_();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public final void read(DataInputStream din, int formatVersion) throws IOException {
        // Reading and writing are handed to the base class, so the stored format is the base
        // class's.
        super.read_(din, formatVersion);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, GlossMapper)
     */
    public final void write(DataOutputStream dout, GlossMapper table) throws IOException, DLTException {
        super.write_(dout, table);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public final int getType() {
        // Type code 19 identifies this gloss kind among glosses.
        return 19;
    }

    /**
     * For debug purposes.
     */
    public final String toString() {
        return "CatName(" + value + ")";
    }
}
