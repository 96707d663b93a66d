/*
 * Resolves mapper glosses to shared gloss objects. setGloss fills a table indexed by code, each
 * slot once. process replaces the leading MapperGloss entries of a collection with the table's
 * gloss for the decoded code. recalcPointers lets each stored gloss fix its references against the
 * whole table, so it belongs after all slots are set.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.MapperGloss;

public class BackMapper implements GlossProcessor {
    
    static String getCopyright(){
        return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
      }
    
    private final Gloss[] map;

    public BackMapper(long limit) {
        this.map = new Gloss[(int) limit]; 
    }

    void recalcPointers() {
        for (int i = 0 ; i < map.length ; i++) {
            if (null != map[i]) {
                map[i].recalcPointers(map);
            }
        }
    }
    
    public void setGloss(int code, Gloss gloss) throws DLTException {
        // Codes outside the table, and a second gloss for a code already set, are both reported as
        // a dictionary read error.
        if(0 <= code && code < map.length && null == map[code]) {
            map[code] = gloss;
        } else {
            throw new DLTException(Messages.getString("error.dict.read")); //$NON-NLS-1$
        }
    }

    public void reset() {
        
    }

    public Object process(Object input) throws DLTException {
        if (input instanceof GlossCollection) {
            // Replace leading mapper glosses by the glosses they refer to
            for (GlossListElement lle = ((GlossCollection) input).first ; null != lle && lle.gloss instanceof MapperGloss ; lle = lle.next) {
                int code = GlossReader.decode_ordinal(((MapperGloss)lle.gloss).map);
                lle.gloss = map[code];
            }
            return input;
        } else {
            throw new DLTException(Messages.getString("error.dict.load")); //$NON-NLS-1$
        }
    }

}
