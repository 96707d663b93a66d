package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Assorted utility methods used by the guesser package.
 *
 */
public class GuesserUtil {

    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * This method adapts a lemma in a gloss collection
     * to the current form based on the current word.   The
     * returned gloss collection may be a new GlossCollection object.
     *
     * @param word the current form.
     * @param input the gloss input.
     * @return GlossCollection a new object.
     */
    public static GlossCollection adaptLemmaForGuess(String word, GlossCollection input) {

        // A null input gives null, not an empty collection.
        GlossCollection nl = null;
        if (input != null) {

            nl = new GlossCollection();
            GlossListElement gle = input.getFirst();
            while (gle != null) {
                Gloss g = gle.gloss;
                Dictionary dict = gle.getOwnerDictionary();

                if (g instanceof MidGloss) {
                    MidGloss mg = (MidGloss) g;
                    Gloss[] mge = mg.element;
                    // Works on a copy of the element array so the input MidGloss stays unchanged.
                    // The copy is shallow: elements that are not replaced are shared with the
                    // input.
                    Gloss[] ge = new Gloss[mge.length];
                    System.arraycopy(mge, 0, ge, 0, mge.length);

                    for (int i = mge.length - 1; i >= 0; i--) {
                        // Each cut-paste element is replaced by a LemmaGloss holding the lemma
                        // computed for word.
                        if (mge[i] instanceof BasicCutPasteGloss) {
                            BasicCutPasteGloss cpg = (BasicCutPasteGloss) mge[i];
                            try {
                                ge[i] = new LemmaGloss(cpg.getLemma(word));
                            } catch (DLTException e) {
                                // A DLTException becomes an Error with the internal-error message;
                                // the original exception is not attached.
                                throw new Error(Messages.getString("error.internal"));
                            }
                        }
                    }

                    try {
                        g = new MidGloss(ge);
                    } catch (DLTException e) {
                        throw new Error(Messages.getString("error.internal"));
                    }

                }
                // Each gloss keeps its owner dictionary, and the output order matches the input.
                nl.add(g, dict);

                gle = gle.next;
            }
        }
        return nl;
    }
}
