package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class StringGloss.
 * It stores a token without any POS associated to it.
 */
public class StringGloss extends AbstractCharVectorGloss {

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Builds an empty StringGloss, to be filled by read.
   */
  public StringGloss() {
  }
  
  /**
   * Builds a StringGloss with no runtime data.
   * @param str the string which is similar to the token saved
   * in LinguisticDB.
   */
  public StringGloss(String str) {
    super(str);
    // The runtime data is set to zero explicitly, so this constructor matches the two-argument
    // form called with 0.
    rtData = 0;
  }  

  /**
   * Builds a StringGloss with the given runtime data.
   * @param str the string.
   * @param rtData the runtime data.
   */
  public StringGloss(String str, int rtData) {
    super(str);
    this.rtData = rtData;
  }  
  
  /**
   * The length passed in is forwarded unchanged to the shared character-vector reader.
   */
  public void read(DataInputStream inf, int len) 
    throws IOException {
    super.read_(inf, len);
  }
  
  public void write(DataOutputStream outf, GlossMapper gm)
    throws IOException, DLTException {
    super.write_(outf, gm);
  }
  
  /**
   * A StringGloss is never equal to a synonym or phonetic gloss that holds the same characters.
   */
  public final boolean equals(Object o) {
    if (o instanceof StringGloss) {
      return(super.equals(o));
    }
    return false;
  }
  
  /**
   * Throws ClassCastException when o is not a StringGloss.
   */
  public int compareTo(Object o) {
    return super.compareTo((StringGloss) o);
  }
  
  public final int hashCode() {
    return super.hashCode_();
  }

  /**
   * Type code 60; this is the only gloss type here whose toString quotes the raw value.
   */
  public int getType() { 
    return 60; 
  }

  public final String toString() {
    return "String:'" + value + "'"; 
  }
  
}
