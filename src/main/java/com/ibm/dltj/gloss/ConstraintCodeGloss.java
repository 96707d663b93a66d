/*
 * Wraps one constraint code character as a gloss. Equality and hashing depend only on that
 * character. The stream form is the mapper's gloss index followed by the character as a 16-bit
 * short, and read turns that short back into a char.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gloss holding a constraint code character.
 */
public class ConstraintCodeGloss extends Gloss {

    static String copyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }

    /**
     * The constraint code.
     */
    private char code;

    public ConstraintCodeGloss()
    {
        // The default code is the character '0', not the zero char, so an empty gloss prints and
        // compares as '0'.
        this.code = '0';
    }

    public ConstraintCodeGloss(char v)
    {
        this.code = v;
    }

    public char getCode() {
        return code;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o instanceof ConstraintCodeGloss) == false) return false;

        ConstraintCodeGloss other = (ConstraintCodeGloss) o;
        return this.code == other.code;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        return 27;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Hashing on the char value agrees with equals, which compares only the code.
        return (int) code;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read(DataInputStream din, int formatVersion) throws IOException,
            DLTException {
        // Reads only the short, not the index int that write puts before it. The cast back to char
        // restores every 16-bit code that writeShort wrote.
        code = (char)din.readShort();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, GlossMapper)
     */
    public void write(DataOutputStream dout, GlossMapper table) throws IOException,
            DLTException {
        // The mapper's index for this gloss goes to the stream ahead of the code.
        int ndx = table.getGlossIndex(this);
        dout.writeInt(ndx);
        dout.writeShort(code);
    }

    /**
     * for the sake of debugging.
     */
    public String toString() {
        StringBuffer listStr = new StringBuffer();

        listStr.append("Constraint(");
            listStr.append(code);
            listStr.append(')');

        listStr.trimToSize();
        return listStr.toString();
    }
}
