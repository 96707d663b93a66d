package com.ibm.dltj.util;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;

/** Selects mid glosses with embedded mapper glosses. 
 *
 */
public class MapperGlossFinder extends Traverse {
    /**
     * Return copyright information for this file.
     */
    public static String getCopyright() {
        return "\n\n(C) Copyright Acme Widgets 2003, 2009.\n\n";
    }

    /**
     * Gloss at which to dump successful traversal.
     */
    public Gloss badGloss;
    /**
     * Gloss collection at which to dump successful traversal.
     */
    public GlossCollection badCollection;
    /**
     * Node causing fault in traversal.
     */
    public Node badNode;

    /** Work on a single node.
     * @param node FST node to process.
     */
    @Override
    public void process (Node node) {
        // Called once per node while traversing; the findings are kept in the public fields for
        // the caller.
        GlossCollection gc = node.getGloss ();

        // Only the last offending gloss is kept, as each match overwrites the previous one.
        for (GlossListElement gle = gc.getFirst (); gle != null; gle = gle.next) {
            Gloss g = gle.gloss;

            if (g instanceof MapperGloss)
                System.out.println (Messages.getString ("mappergloss.here"));

            if (g instanceof MidGloss) {
                MidGloss m = (MidGloss) g;

                // A mapper gloss directly under a mid gloss suggests that the
                // mapper gloss has not been properly unwound.
                if (m.getChild (0) instanceof MapperGloss) {
                    System.out.println (Messages.format ("mappergloss.there", so_far_str));
                    badGloss = m;
                    badCollection = gc;
                    badNode = node;
                }
            }
        }
    }
}
