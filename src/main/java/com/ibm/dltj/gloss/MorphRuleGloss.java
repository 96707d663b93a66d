package com.ibm.dltj.gloss;

/**
 * Morphological rule gloss.
 */
public class MorphRuleGloss extends IntegerGloss
{

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    /**
     * Create an empty MorphRuleGloss with an unset index.
     */
    public MorphRuleGloss()
    {
    }

    /**
     * Create a MorphRuleGloss with the given index.
     */
    public MorphRuleGloss(int index)
    {
        super(index);
    }


    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        return 26;
    }



    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "morphrule(" + weight + ")";
    }


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object ob) {
        // Other IntegerGloss kinds are rejected first, so only a MorphRuleGloss can be equal; the
        // rest is left to IntegerGloss.equals.
        if (!(ob instanceof MorphRuleGloss)) {
            return false;
        }

        return super.equals(ob);
    }

}
