/*
 * Numbers the glosses of an array of GlossPools so that each one can be written by index. The
 * constructor replaces every pool map value with a running Integer, and getGlossIndex reads it
 * back. reAssign puts each gloss back as its own value, which GlossPool.checkIn needs before it
 * can return an incumbent.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.util.Iterator;
import java.util.Map;

public class GlossMapper {

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Ltd. 2003, 2009.\n\n";
    }

    private final GlossPool[] glossPools;

    public GlossMapper(GlossPool[] glossPools) {
        this.glossPools = glossPools;
        assignGlossIndex();
    }

    private void assignGlossIndex() {
        int index = 0;
        // Indices run across the pools in array order and skip null slots, so with pools of 3 and
        // 2 glosses the second pool gets 3 and 4.
        for (int i = 0; i < glossPools.length; i++) {
            if (glossPools[i] != null) {
                Iterator<Map.Entry<Gloss,Object>> iter
                        = glossPools[i].glossHash.entrySet().iterator();
                while (iter.hasNext()) {
                    iter.next().setValue(new Integer(index++));
                }
            }
        }
    }

    public void reAssign() {
        for (int i = 0; i < glossPools.length; i++) {
            if (glossPools[i] != null) {
                Iterator<Map.Entry<Gloss,Gloss>> iter
                        = glossPools[i].glossHash.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Gloss,Gloss> entry = iter.next();
                    entry.setValue(entry.getKey());
                }
            }
        }
    }

    /**
     * getType picks the pool, so a FeatureSetGloss (type 15) is looked up in glossPools[15]; a
     * missing pool or a gloss with no equal key raises DLTException.
     */
    public int getGlossIndex(Gloss gloss) throws DLTException {
        int type = gloss.getType();
        GlossPool glossPool = glossPools[type];
        if (glossPool == null) {
            throw new DLTException(Messages.format("cannot.savegloss", gloss));
        }
        Integer idx = (Integer) glossPool.glossHash.get(gloss);
        if (idx == null) {
            throw new DLTException(Messages.format("cannot.savegloss", gloss));
        } else {
            return idx.intValue();
        }
    }
}
