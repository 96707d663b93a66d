/*
 * Adds a reference count, starting at one, and a stored list index to a GlossCollection.
 * GlossCollectionHandler uses both so that many states can share one stored collection, and it
 * frees the slot once the last reference is removed.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;

class GlossCollectionShared extends GlossCollection {
    
    
    public static String getCopyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n"; }
    
    
    private transient int _index;
    private transient int _refCount = 1;

    GlossCollectionShared(GlossCollection gc) {
        super(gc);
    }

    GlossCollectionShared(Gloss g) {
        super(g);
    }

    void incRefCount() {
        _refCount++;
    }

    void decRefCount() {
        _refCount--;
        assert(_refCount >= 0);
    }

    boolean isSingleRef() {
        return _refCount == 1;
    }

    int getIndex() {
        return _index;
    }
    
    void setIndex(int i) {
        _index = i;
    }

    int getRefCount() {
        return _refCount;
    }
}
