package com.ibm.dltj.gloss;

/**
 * Concrete class for a Gloss of Stem Type.
 */
public class StemGloss extends BasicLemmaGloss 
  implements LemmaGenerator.ForStem {

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Call to build an empty StemGloss, it is needed
   * for load purpose.
   */ 
  public StemGloss() {
    super();
  }


  /**
   * Call to build a StemGloss with a lemma.
   * @param s the lemma.
   */
  public StemGloss(String s) {
    super(s);
  }

  /**
   * The type code 20 tells a stem apart from other lemma glosses that share the same base.
   */
  public final int getType() {
    return 20;
  }


  public final String toString() {
    return "Stem(" + super.toString() + ")";
  }
  
  /**
   * Only another StemGloss can be equal, even when another lemma gloss holds the same string.
   */
  public boolean equals(Object o) {
    if (o instanceof StemGloss) {
      return super.equals(o);
    }
    return false;
  }

  /**
   * Throws ClassCastException when o is not a StemGloss.
   */
  public int compareTo(Object o) {
    return super.compareTo((StemGloss) o);
  }

  public int hashCode() {
    return super.hashCode();
  }
}
