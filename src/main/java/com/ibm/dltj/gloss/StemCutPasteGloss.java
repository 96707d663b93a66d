package com.ibm.dltj.gloss;

/**
 * Concrete class for a Gloss of Stem Type on cut and paste.
 */
public class StemCutPasteGloss extends BasicCutPasteGloss 
  implements LemmaGenerator.ForStem {

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Builds a StemCutPaste Gloss with no CPSrc and no CPMapping.
   */
  public StemCutPasteGloss() {
    super();
  }

  /**
   * Builds a StemCutPaste Gloss, the source is extracted from
   * the pattern by subtracting the part which is in the
   * mapping.
   * @param pattern the pattern.
   * @param mapping the mapping between the pattern and the lemma.
   */
  public StemCutPasteGloss(String pattern, String mapping) {
    super(pattern, mapping);
  }

  /**
   * Only another StemCutPasteGloss can be equal, even when another cut-and-paste gloss has the
   * same pattern and mapping.
   */
  public final boolean equals(Object o) {
    if (!(o instanceof StemCutPasteGloss)) {
      return false;
    }
    return super.equals(o);
  }

  /**
   * Throws ClassCastException when o is a different gloss type.
   */
  public int compareTo(Object o) {
    return super.compareTo((StemCutPasteGloss) o);
  }

  public int hashCode() {
    return super.hashCode();
  }

  /**
   * The type code 21 tells stem cut-and-paste apart from the other cut-and-paste glosses.
   */
  public final int getType() {
    return 21;
  }

  public final String toString() {
    return "STEM C&P(" + super.toString() + ")";
  }
}
