package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class PhoneticSpelling.
 * It stores the phonetic spelling of the linguistic token.
 */
public class PhoneticSpellingGloss extends AbstractCharVectorGloss {

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Build an empty PhoneticSpellingGloss. 
   * Normally, this constructor is called during the loading of
   * a LinguisticDB.
   */
  public PhoneticSpellingGloss() {
    super();
  }

  /**
   * Build a PhoneticSpellingGloss.
   * @param value the PhoneticSpelling of the current token.
   */
  public PhoneticSpellingGloss(String value) {
    super(value);
  }

  /**
   * The length passed in is forwarded unchanged to the shared character-vector reader in the base
   * class.
   */
  public final void read(DataInputStream inf, int len) throws IOException {
    super.read_(inf, len);
  }

  public void write(DataOutputStream outf, GlossMapper gm) 
    throws IOException, DLTException {
    super.write_(outf, gm);
  }

  /**
   * Only another PhoneticSpellingGloss can be equal, even when a sibling character-vector gloss
   * holds the same text.
   */
  public final boolean equals(Object o) {
    if (o instanceof PhoneticSpellingGloss) {
      return super.equals(o);
    }
    return false;
  }

  /**
   * Throws ClassCastException when o is not a PhoneticSpellingGloss, so it should only be compared
   * with its own kind.
   */
  public int compareTo(Object o) {
    return super.compareTo((PhoneticSpellingGloss) o);
  }

  public final int hashCode() {
    return super.hashCode_();
  }

  /**
   * The type code 23 tells this gloss apart from the other character-vector glosses that share the
   * same layout.
   */
  public final int getType() {
    return 23;
  }

  public final String toString() {
    return "PhoneticSpelling(" + super.toString() + ")";
  }
}
