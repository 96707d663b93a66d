/*
 * Splits part of a character iterator into elements at any of the break characters given to the
 * constructor, and hands each element and each one-character break to the subclass callbacks.
 * isCompoundWord only checks whether a break exists in the range. Both public methods put the
 * iterator back at its starting index.
 */
package com.ibm.dltj;

import java.text.CharacterIterator;

abstract class SimpleDecomposer {
    static String getCopyright()
    { return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n"; }
    private final char brk[];
    private CharacterIterator ci;

    public SimpleDecomposer(char... chars)
    {
        brk = chars;
    }

    public boolean isCompoundWord(CharacterIterator text_ci, int idx, int end) {
        int i;

        ci = text_ci;

        i = ci.getIndex();     // Save c's orig pos

        try {
            return nextIndex(idx,end)<end;
        } finally {
            ci.setIndex(i);          // restore c's pos
        }
    }

    public int decompose(CharacterIterator text_ci, int idx, int end) throws DLTException {
        int e;
        int i;
        int x;

        ci = text_ci;

        i = ci.getIndex();     // Save c's orig pos

        try {
            // With break '-' on text "a-b" (idx 0, end 3), the calls are element (0,1), break
            // (1,2), element (2,3).
            for (x = idx; x < end; x = e+1) {
                e = nextIndex(x,end);
                processElement(x,e);

                if (e<end) 
                    processBreak(e,e+1);
            }
            
            return 1;
        } finally {
            ci.setIndex(i);          // restore c's pos
        }
    }

    /**
     * Returns the index of the first break character in [start, end), or end if there is none.
     */
    private final int nextIndex (int start, int end) {
        char c;

        for (int i = start; i<end; i++) {
            c = ci.setIndex(i);

            for (char b : brk)
                if (c == b) return i;
        }   

        return end;
    }

    protected abstract void processElement(int x, int e) throws DLTException ;
    protected abstract void processBreak(int x, int e) throws DLTException ;
}
