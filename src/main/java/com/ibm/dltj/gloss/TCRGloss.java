package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * An object of this class represent a DLT_TCR_RESULT structure object.
 * Accessor methods are used to access members.
 */
public class TCRGloss extends Gloss {

  /** Phonetic error.  Substitutions, removals, additions and swaps
  affect the phonetic values of letters. */
  public final static byte DLT_CORRECTION_TYPE_PHONETIC = 1;

  /** Keyboard error.  Speed of typing letters affects accuracy. */
  public final static byte DLT_CORRECTION_TYPE_KEYBOARD = 2;

  /** Optical Character Recognition (OCR) error.  The position of the letters
      in the word are transposed. */
  public final static byte DLT_CORRECTION_TYPE_OCR = 3;

  /** Synonym correction.  Replace a word with an equivalent. */
  public final static byte DLT_CORRECTION_TYPE_SYNONYM = 4;

  /** National Keyboard error. */
  public final static byte DLT_CORRECTION_TYPE_NATIONALKEYBOARD = 5;

  /** Undefined correction type. */
  public final static byte DLT_CORRECTION_TYPE_UNDEFINED = 0;

  /** Correction type, cost and BOFA, one byte each. */
  private int allflags;

  /** Value */
  public char[] charValue;

  /**
   * A single shared zero-length array is used, so empty instances do not allocate a new one each
   * time.
   */
  private final static char EMPTY[] = new char[0];

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Builds an empty TCR Gloss. 
   * Normally, this constructor is called during the loading of
   * a LinguisticDB.
   */
  public TCRGloss() {
    super();
    allflags = 0;
    charValue = EMPTY;
  }

  /**
   * Builds a TCRgloss.
   * @param rType The correction type (see DLT_CORRECTION_TYPE_*).
   * @param cost The relevant cost of applying the rule.
   * @param bofa Status information.
   * @param value The value of the token.
   */
  public TCRGloss(int rType, int cost, int bofa, String value)
    throws DLTException {
    // we expect rtype, cost and bofa codified in one byte each
    if ((rType & (rType ^ 0xff) | cost & (cost ^ 0xff) | bofa & (bofa ^ 0xff))
	!= 0) {
      // Each of type, cost and bofa must lie within 0 to 255; for example, a cost of 256 keeps bit
      // 8 set after the mask test, so it is rejected.
      throw new DLTException(Messages.getString("invalid.parameter"));	
    } else {
      // Layout: type in bits 0 to 7, cost in bits 8 to 15, bofa in bits 16 to 23; for example, (2,
      // 3, 1) packs to 0x00010302.
      allflags = (
		  (rType & 0xff) | 
		  ((cost & 0xff) << 8) | 
		  ((bofa & 0xff) << 16));
      charValue = value.toCharArray();
    }
  }
    
  /**
   * Here len is the character count written by write; the parent word is read and discarded so the
   * stream stays aligned.
   */
  public void read(DataInputStream inf, int len) throws IOException {
    allflags = inf.readInt();
    inf.readInt(); // parent, ignored
    charValue = new char[len];
    for (int i = 0; i < len; ++i) {
      charValue[i] = inf.readChar();
    }
  }

  /**
   * Record layout: own index, character count, flags, a zero parent word, then the characters as
   * two-byte chars.
   */
  public void write(DataOutputStream outf, GlossMapper gm) 
    throws IOException, DLTException {
    outf.writeInt(gm.getGlossIndex(this));
    outf.writeInt(charValue.length);
    outf.writeInt(allflags);
    outf.writeInt(0); // no parent!!
    for (int i = 0; i < charValue.length; ++i) {
      outf.writeChar(charValue[i]);
    }
  }
  
  public boolean equals(Object o) {
    if (!(o instanceof TCRGloss)) {
      return false;
    }
    TCRGloss tcr = (TCRGloss) o;
    if (allflags != tcr.allflags) {
      return false;
    } 
    return Arrays.equals(charValue, tcr.charValue);
  }
  
  /**
   * The hash starts from the flags and folds in each character with a multiplier of 17, so it is
   * consistent with equals.
   */
  public int hashCode() {
    int hashCode = allflags;
    for (int i = 0; i < charValue.length; ++i) {
      hashCode = hashCode*17+charValue[i];
    }
    return hashCode;
  }
  
  public int getType() { 
    return 17; 
  }
  
  /**
   * Return the BoFA value.
   * @return The BOFA
   */
  public int getBOFA() {
    return ((allflags & 0x00FF0000) >>> 16);
  }
  
 /**
  * Returns the cost related to the current tcr.
  * @return The cost.
  */
  public int getCost() {
    // Masking before the shift keeps the result within 0 to 255.
    return ((allflags & 0xFF00) >> 8);
  }
   
  /**
   * Returns the correction type.
   * @return The correction type.
   */
  public int getRType() {
    // The low-byte mask (0xFF) gives the correction type.
    return (allflags & ((1 << 8) - 1));
  }
   
  /**
   * Returns the token value associated to the TCR.
   * @return The value of the token.
   */
  public String getValue() {
    return String.valueOf(charValue);
  }
  
  public String toString() {
    // The initial capacity of 14 allows for the prefix, three small numbers and the separators.
    StringBuilder sb = new StringBuilder(14+charValue.length+1);
    sb.append("TCR(");
    sb.append(getRType()).append(',');
    sb.append(getCost()).append(',');
    sb.append(getBOFA()).append(',');
    sb.append(charValue);
    sb.append(')');
    sb.trimToSize();
    return sb.toString();
  }
  
}
