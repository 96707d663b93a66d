/*
 * Holds one inflection rule: a match suffix, a replacement code, a part-of-speech code and a bit
 * set of flags, plus the feature masks kept by GrammarGloss. TransformGloss reads match and
 * replacement in getSurfaceform and tests the flags to add "ge" or "zu" or split the word. The
 * three strings are interned in the constructor and in read so equals can compare them by
 * reference; read and write handle the fields in the same order after the superclass data.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A TransformRuleGloss is a child of a TransformGloss. It implements a
 * transformation to create the surfaceform of the word, given the lemma.
 *
 */
public class TransformRuleGloss extends GrammarGloss {

  private String _match;
  private String _replace;
  private String _pcode;
  /**
   * Bitwise OR of the Flag values given at construction, or read as an int.
   */
  private int _flags;

  /**
   * getPOS returns the index here of the last character of the part-of-speech code.
   */
  private static final String POS_CHAR = "XPVNJARICTD";
  
  static String copyright() {
    return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
  }

  public TransformRuleGloss() {

  }

  public TransformRuleGloss(String aMatch,
                            String aReplace,
                            String aPCode,
                            Flag[] aFlags, int[] aMask) {
    super(aMask);
    _match = aMatch.intern();
    _replace = aReplace.intern();
    _pcode = aPCode.intern();
    _flags = Flag.toFlagInt(aFlags);
  }

  public String getMatch() {
    return _match;
  }

  public String getReplace() {
    return _replace;
  }

  public String getPCode() {
    return _pcode;
  }

  public boolean isFlagSet(Flag flag) {
    return flag.isSet(_flags);
  }
  
  public int getPOS() {
    if ( (_pcode == null)
      || (_pcode.length() < 1) 
    ) {
      return 0;
    }
    // A code ending in 'V' gives 2; an unknown, missing or empty code gives 0, as does 'X'.
    int p = POS_CHAR.indexOf(_pcode.substring(_pcode.length()-1));
    if (p == -1) {
      return 0;
    }
    return p;
  }
  
  public int getType() {
    return 37;
  }

  public void read(DataInputStream in, int dltVersion) throws IOException {
    super.read(in, dltVersion);
    _match = in.readUTF().intern();
    _replace = in.readUTF().intern();
    _pcode = in.readUTF().intern();
    _flags = in.readInt();
  }

  public void write(DataOutputStream out, GlossMapper mapper)
     throws IOException, DLTException {
    super.write(out, mapper);
    out.writeUTF(_match);
    out.writeUTF(_replace);
    out.writeUTF(_pcode);
    out.writeInt(_flags);
  }

  public int hashCode() {
    // Uses the same fields as equals, so equal rules hash alike.
    int v = _flags * 13 + super.hashCode();
    if (_match != null) {
      v = v * 13 + _match.hashCode();
    }
    if (_replace != null) {
      v = v * 13 + _replace.hashCode();
    }
    if (_pcode != null) {
      v = v * 13 + _pcode.hashCode();
    }
    return v;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof TransformRuleGloss == false) {
      return false;
    }
    if (super.equals(o) == false) {
      return false;
    }
    TransformRuleGloss gl = (TransformRuleGloss) o;
    // Reference comparison holds only because every constructor and read path interns these
    // strings.
    return (_match == gl._match
             && _replace == gl._replace
             && _pcode == gl._pcode
             && _flags == gl._flags
           );
  }


  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("TransRule("); //$NON-NLS-1$
    buf.append(_match);
    buf.append(',');
    buf.append(_replace);
    buf.append(',');
    buf.append(_pcode);
    buf.append(',');
    buf.append(Integer.toBinaryString(_flags));
    // Masks are written in hex, the first after ',' and the rest separated by ';'.
    for (int i = 0; i < mask.length; i++) {
      buf.append( (i > 0) ? ';' : ',');
      buf.append(Integer.toHexString(mask[i]));
    }
    buf.append(')');
    buf.trimToSize();
    return buf.toString();
  }

  /**
   * The bit values 1, 2, 4 and 8 do not overlap, so any combination fits in one int.
   */
  public static class Flag {

    private final int _value;

    private Flag(int value) {
      _value = value;
    }

    boolean isSet(int flag) {
      // True only when every bit of this flag is set in the given int.
      return (flag&_value) == _value;
    }

    static int toFlagInt(Flag[] flags) {
      // A null array means no flags.
      if (flags == null) {
        return 0;
      }
      int flag = 0;
      for (int i = 0; i < flags.length; i++) {
        flag |= flags[i]._value;
      }
      return flag;
    }

    public static final Flag SPLIT_WORD = new Flag(1);
    public static final Flag INSERT_GE = new Flag(2);
    public static final Flag INSERT_ZU = new Flag(4);
    public static final Flag INSERT_GEX = new Flag(8);
    
  }

}
