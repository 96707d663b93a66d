/*
 * Records a transform class name, the token positions it applies to and an optional alternate
 * lemma, and stores them in a stream and reads them back. Several positions are packed into one
 * int, and getPositions unpacks them, so the packed layout decides both what is stored and what
 * equals compares. Strings are interned whenever they are set, which is what lets equals compare
 * them by reference.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gloss naming a transform class and the token position(s) it applies to.
 */
public class TransformClassGloss extends Gloss {

    private String _class;
    private int _position;  // This is position(s) of the token to be transformed.
                            // Either a single positive value, or up to MAX_POSITIONS
                            // positions packed 6 bits each, first position in the
                            // lowest bits, with marker bits on top.
    private static final int MAX_POSITIONS = 5;
    private String _altLemma; // optional alternate lemma.

    static String copyright() { return "\n\n(C) Copyright Sample Corp. 2003, 2009.\n\n"; }

    public TransformClassGloss() {
    }
    
    /**
     * The position is stored as given, and getPositions treats any value above zero as one single
     * position.
     */
    public TransformClassGloss(String transformClass, int position, String altLemma) {
        _class = transformClass.intern();
        _position = position;
        _altLemma = altLemma!=null?altLemma.intern():null;
    }

    /**
     * Only the first MAX_POSITIONS entries are used, and each one is cut to its low 6 bits, so the
     * values 0 to 63 survive the packing.
     */
    public TransformClassGloss(String transformClass, int[] positions, String altLemma) {
        _class = transformClass.intern();
        if (positions.length == 1) {
            _position = positions[0];
        } else {
            // After five shifts of 6 bits, these two marker bits end up as the top two bits of the
            // int, which makes the packed value negative so that getPositions can tell it apart
            // from a single position.
            _position = 0x00000003;
            
            // Walks from the last slot down to the first, so the first position ends in the lowest
            // 6 bits. For example, {2,5} packs as 2 in bits 0 to 5 and 5 in bits 6 to 11.
            for (int i = MAX_POSITIONS; i > 0; i--) {
                _position <<= 6;
                if (positions.length >= i) {
                    _position |= positions[i-1] & 0x0000003f;
                }
            }
        }
        
        _altLemma = altLemma!=null?altLemma.intern():null;
    }

    public int getType() { return 36; }

    public String getTransformClass() {
        return(_class);        
    }
    
    public int getPosition() {
        return getPositions()[0];
    }

    public int[] getPositions() {
        if (_position > 0) {
            int[] rc = new int[1];
            rc[0] = _position;
            return(rc);
        } else {
            int len;
            // Takes the count from the highest 6-bit group that is not zero, and never less than
            // 1. For the {2,5} example, groups 4, 3 and 2 are zero and group 1 holds 5, so len is
            // 2; a trailing position of 0 is therefore not counted.
            for (len = MAX_POSITIONS; len > 1; len--) {
                // is this group filled with 0's?
                if ((_position & (0x0000003f << ((len-1) * 6))) != 0) {
                    break;
                }
            }
            int[] rc = new int[len];
            int temp = _position;
            // The arithmetic shift brings the sign bits in at the top, but only the low len groups
            // are read.
            for (int i = 0; i < len; i++) {
                rc[i] = temp & 0x0000003f;
                temp >>= 6;
            }
            return(rc);
        }
    }

    public String getAltLemma() {
        return _altLemma;
    }

    /**
     * The write side stores an empty string for a missing alternate lemma, so both an empty lemma
     * and a missing one read back as null.
     */
    public void read(DataInputStream dis, int version) throws IOException {
        _class = dis.readUTF().intern();
        _position = dis.readInt();
        _altLemma = dis.readUTF().intern();
        if (_altLemma.length() == 0) _altLemma = null;
    }
    
    public void write(DataOutputStream dos, GlossMapper mapper) throws IOException, DLTException {
    	dos.writeInt(mapper.getGlossIndex(this));
    	dos.writeUTF(_class);
    	dos.writeInt(_position);
    	if (_altLemma != null) {
    	    dos.writeUTF(_altLemma);
    	} else {
    	    dos.writeUTF(""); // easiest to not differentiate a null string gloss and null values..
    	}
    }

    public int hashCode() {
        int rc = _position;
        if (_class != null) {
            rc = rc * 17 + _class.hashCode();
        }
        if (_altLemma != null) {
            rc = rc * 17 + _altLemma.hashCode();
        }
        return 0;
    }
    
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TransformClassGloss)) return false;
        TransformClassGloss that = (TransformClassGloss) o;
        if (this._position != that._position) return false;
        // This reference comparison relies on every constructor and read interning _class and
        // _altLemma.
        if (this._class != that._class) return false;
        return this._altLemma == that._altLemma;
    }

    /**
     * Prints the unpacked positions, for example TransClass(name,(2,5)) for the {2,5} case, with
     * the alternate lemma added before the closing parenthesis when one is present.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("TransClass(");
        sb.append(_class);
        sb.append(',');
        sb.append('(');
        int[] positions = getPositions();
        for (int i = 0; i < positions.length; i++) {
            sb.append(positions[i]);
            if (i + 1 < positions.length) sb.append(',');
        }
        sb.append(')');        
        if (_altLemma != null) {
            sb.append(',');
            sb.append(_altLemma);
        }
        sb.append(')');
        sb.trimToSize();
        return sb.toString();
    }

}
