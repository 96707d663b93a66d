package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;

import java.util.Iterator;

/**
 * A gloss processor that handles gloss collections on input
 * and output (we maintain the basic structure of the gloss
 * collection that came in).
 */
public class GlossCollectionProcessor implements GlossProcessor {

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Ltd. 2003, 2009.\n\n";
    }

    /**
     * The "element" processor to be applied to elements of collections
     * and single glosses.
     */
    final GlossProcessor elementary_gloss_processor;

    /**
     * construct a new GlossCollectionProcessor for
     * use in later processing messages.
     *
     * @param elementary_gloss_processor is the gloss processor
     * to be applied to the gloss or each element of the
     * gloss collections in a message.
     */
    public GlossCollectionProcessor(GlossProcessor elementary_gloss_processor) {
        this.elementary_gloss_processor = elementary_gloss_processor;
    }

    /**
     * process the input message, processing each gloss
     * or each elements of a gloss collection on input and
     * output with the element processor for this object.
     *
     * @param input is an individual gloss or a gloss collection.
     * @return result will be a gloss or gloss collection as input.
     */
    public Object process(Object input) throws DLTException {

        // A single gloss goes straight through, and its result is returned as is, even when null.
        if(input instanceof Gloss) {
            return processGloss((Gloss)input);
        }

        GlossCollection outgc;
        // Anything that is not a Gloss must be a GlossCollection, or this cast throws.
        GlossCollection ingc = (GlossCollection) input;
        Iterator<Gloss> ui = ingc.iterator();

        // Results go into a new collection. Elements processed to null are dropped, so the output
        // can be shorter than the input.
        outgc = new GlossCollection();
        while (ui.hasNext()) {
            Gloss incumbent = processGloss(ui.next());
            if (incumbent != null) {
                outgc.add(incumbent);
            }
        }

        return outgc;
    }

    /**
     * Process a gloss.
     */
    public Gloss processGloss(Gloss in) throws DLTException {
        return in.applyGlossProcessor(elementary_gloss_processor);
    }

    /**
     * Reset this gloss processor if needed.
     */
    public void reset() {
        // This processor holds no state of its own, so there is nothing to reset.
        return;
    }
}
