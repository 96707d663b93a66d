package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.util.BitSet;

/**
 * This class is used by the NetGeneric implementations for value handling.<p>
 *
 * The main task of this class is the handling of values that contain an index
 * into the GlossCollectionList.
 *
 *
 */
public class NetGenericGlossManipulator implements NetGeneric.IntegerValueManipulator {
    
    /**
     * Standard copyright statement.
     */
    public static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    
    /** 
     * The glossList, that all glossCollections belong to.
     */
    final GlossCollectionHandler glosses;
    /**
     * A set containing the indexes whose values are glossCollection indexes;
     * values at all other indexes are plain numeric values.
     */
    final BitSet gloss_index_set;
    
    /** 
     * Create a GlossManipulator; without a set, only index 3 is
     * treated as a gloss index.
     * 
     * @param gl the gloss collection handler
     * @param gloss_index_set a bit set recording all of the indexes
     *      in this automata that contain indexes into the glossCollections;
     *      all other indexes are assumed to contain data (not gloss indexes).
     */
    NetGenericGlossManipulator( GlossCollectionHandler  gl, BitSet gloss_index_set ) {
        this.glosses = gl;
        // Without a set, only index 3, the word-final transition, is treated as a gloss index.
        if (gloss_index_set == null) {
            this.gloss_index_set = new BitSet();
            this.gloss_index_set.set(3);
        } else {
            this.gloss_index_set = gloss_index_set;
        }
    }
    
    /**
     * Remove the specified gloss collection from the GlossCollectionHandler,
     * if <em>idx</em> is a gloss index.
     * 
     * @see com.ibm.dltj.fst.NetGeneric.IntegerValueManipulator#dereferenceIntegerValue
     */
    public void dereferenceIntegerValue(int idx, int i) {
        if (gloss_index_set.get(idx)) {
            // Gloss indexes are reference counted by the handler; plain values need no
            // bookkeeping.
            glosses.processRemove(i);
        }
    }
    
    /**
     * Add the specified gloss collection to the GlossCollectionHandler,
     * if <em>idx</em> is a gloss index.
     * 
     * @see com.ibm.dltj.fst.NetGeneric.IntegerValueManipulator#referenceIntegerValue
     */
    public int referenceIntegerValue(int idx, int i) {
        if (gloss_index_set.get(idx)) {
            glosses.processNewReference(i);
        }
        return i;
    }

    /**
     * Merges two values at the same index.
     *
     * @param idx the index of the values
     * @param i0 the first value to combine
     * @param i1 the second value of the value pair to combine
     * @return the value representing the merger of values i0 and i1
     *
     * @see com.ibm.dltj.fst.NetGeneric.IntegerValueManipulator#integerValueMergeInternal
     */
    public int integerValueMergeInternal(int idx, int i0, int i1) throws DLTException {
        int result;
        // -1 stands for no value yet, so the other value is taken as it is; equal values need no
        // merge.
        if (i0 == -1 || i0 == i1) {
            result = i1;        // no merge will be performed
        } else if (i1 == -1) {
            result = i0;        // no merge will be performed
        } else if (gloss_index_set.get(idx)) {
            // both i0 and i1 are indexes into the glossCollections list
            result = glosses.processMergeCollections(i0, i1);
        } else {
            // we got a value that does not represent a gloss index
            throw new DLTException(Messages.getString("invalid.index"));
        }
        return result;
    }


    /** 
     * The ability to get reference to the gloss collection from the value.
     *
     * @see com.ibm.dltj.fst.NetGeneric.IntegerValueManipulator#getObject
     */
    public Object getObject(int idx, int value) throws DLTException {
        Object result;
        if (gloss_index_set.get(idx)) {
            result = glosses.getGlossByIdx(value);
        } else {
            throw new DLTException(Messages.getString("invalid.index"));
        }
        return result;
    }
    
    /**
     * Create the composite gloss collection by combining gloss2
     * with gloss 1.<p>
     *
     * @param idx the index of the value
     * @param i is the index to the glossList, representing gloss1 in the glossList
     * @param gloss2 the gloss collection or integer value to combine with gloss1
     * @return the value representing the combination of gloss1 and gloss2
     *
     * @see com.ibm.dltj.fst.NetGeneric.IntegerValueManipulator#integerValueMerge
     */
    public int integerValueMerge(int idx, int i, Object gloss2) throws DLTException {
        if (gloss2 == null) return i;

        if (gloss_index_set.get(idx)) {
            // i is an index into the glossCollections list
            i = glosses.processAppendCollection(i,gloss2);
        } else {
            // non-gloss index, so value should NOT be there or be the same
            if (gloss2 instanceof Integer) {
                int gloss2val = ((Integer)gloss2).intValue();
                // A plain value may only be set where the index is empty (-1) or already holds the
                // same number.
                if (i == -1 || i == gloss2val) {
                    // no merge will be performed
                    return gloss2val;
                }
            }
            throw new DLTException(Messages.getString("invalid.index"));
        }
        return i;
    }
    
   /** 
    * Return the prefix for describing values at the specified line number.
    */
    public String getName( int line_number )
    {
        String out;
        if (gloss_index_set.get(line_number)) {
            out = "gloss" + line_number + ':';
        } else {
            out = "i" + line_number + ':';
        }
        return out;
    }
}
