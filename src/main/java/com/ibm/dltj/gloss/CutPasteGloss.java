package com.ibm.dltj.gloss;

/**
 * A cut and paste gloss that can also serve lemma generation; storage and comparison come from the
 * base class.
 */
public class CutPasteGloss extends BasicCutPasteGloss
    implements LemmaGenerator.ForLemma {

    static String copyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }


    /**
     * Create an empty CutPasteGloss.
     */
    public CutPasteGloss() { }

    /**
     * Create a CutPasteGloss with the given cut and paste strings.
     *
     * @param cut the string to remove
     * @param paste the string to add
     */
    public CutPasteGloss(String cut, String paste) {
        super(cut, paste);
    }

    /**
     * Create a CutPasteGloss which follows POS conventions. In POS, this
     * contrivance is used to describe the transformation of inflected
     * parts of speech into root forms (lemma) and vice-versa.
     *
     * @param infl the string that indicates the pos inflection
     * @param lemmaLen the number of characters dropped for the term's lemma
     * @param eoc the delimeter character indicating the end-of-cut and
     *                start-of-paste string.
     * @param posCode the POS code
     */
    public CutPasteGloss(String infl, int lemmaLen, byte eoc, byte posCode) {
        super(infl, lemmaLen, eoc, posCode);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // Only another CutPasteGloss can be equal; the fields are then compared by the base class.
        if (!(o instanceof CutPasteGloss)) {
            return false;
        }

        return super.equals(o);
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // A non-CutPasteGloss argument throws ClassCastException here.
        return super.compareTo((CutPasteGloss) o);
    }

    /**
     * Compute a hash code.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        // Type code 12 identifies this gloss kind among glosses.
        return 12;
    }

    /**
     * For debug purposes.
     */
    public String toString() {
        return "C&P(" + super.toString() + ")";
    }

}
