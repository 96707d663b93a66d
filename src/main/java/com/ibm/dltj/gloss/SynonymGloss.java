package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class Synonym.
 * It stores the synonym of a given token.
 */
public class SynonymGloss extends AbstractCharVectorGloss {

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Call  to build an empty Synonym gloss. 
   * Normally, this constructor is called during the loading of
   * a LinguisticDB.
   */
  public SynonymGloss() {
    super();
  }

  /**
   * Call to build a SynonymGloss.
   * @param value the synonym.
   */
  public SynonymGloss(String value) {
    super(value);
  }
  
  /**
   * The read is final, so subclasses cannot change how a synonym is loaded.
   */
  public final void read(DataInputStream inf, int len) 
    throws IOException {
    super.read_(inf, len);
  }
  
  public void write(DataOutputStream outf, GlossMapper gm) 
    throws IOException, DLTException {
    super.write_(outf, gm);
  }
  
  /**
   * Only another SynonymGloss can be equal, even when another character-vector gloss holds the
   * same characters.
   */
  public final boolean equals(Object o) {
    if (o instanceof SynonymGloss) {
      return super.equals(o);
    }
    return false;
  }
  
  /**
   * Throws ClassCastException when o is not a SynonymGloss.
   */
  public int compareTo(Object o) {
    return super.compareTo((SynonymGloss) o);
  }
  
  public final int hashCode() {
    return super.hashCode_();
  }
  
  /**
   * The type code 22 tells a synonym apart from other character-vector glosses.
   */
  public final int getType() {
    return 22;
  }
  
  public final String toString() {
    return "Synonym(" + super.toString() + ")";
  }
}
