package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.util.BoundedIntHeap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Manage collections of glosses contained in the dictionary objects.
 * Each such collection may have references from multiple states
 * in the dictionary. They are identified with indexes into
 * the <code>_list</code> collection, and so may be used as
 * arcs from many states (see <code>NodeGloss</code>). Requires
 * reference counting so that we can reuse removed gloss collections
 * for new glosses. During dictionary edit operations where we
 * create new glosses, when indices are moved or set, etc. the
 * reference count is updated to know when a gloss can be deleted,
 * or, if shared with other operations, reused
 * (see <code>GlossCollectionShared</code>).
 *
 */
public class GlossCollectionHandler {

    /**
     * Indexes in this list are the gloss ids that nodes refer to. A null slot is a free index that
     * addGloss can reuse.
     */
    private ArrayList<GlossCollection>              _list = new ArrayList<GlossCollection>();
    /**
     * Non-null only between startBuild(true) and endBuild. Maps each collection to its single
     * shared instance so equal collections share one index.
     */
    private Map<GlossCollection, GlossCollectionShared>    _collections = null;

    Dictionary ownerDictionary;
    /**
     * Holds free list indexes, smallest first, for reuse. addGloss relies on the heap always
     * ending with the index one past the list end.
     */
    private BoundedIntHeap deleted = new BoundedIntHeap (32, 1);

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    
    /**
     * Create a new gloss collection handler. After construction, add
     * glosses or read them.
     * 
     * @param ownerDictionary dictionary that owns the glosses
     */
    public GlossCollectionHandler(Dictionary ownerDictionary) {
        this.ownerDictionary = ownerDictionary;
        reset();
    }

    /**
     * Release all memory of stored gloss collections.
     */
    public void reset() {
        _list.clear();
        _collections = null;
        deleted = new BoundedIntHeap (32, 1);
    }
    
    /**
     * Read a list of gloss collections into the handler for later
     * processing.
     * 
     * @param input Stream to read from
     * @throws DLTException gloss preprocessor had a problem
     * @throws IOException file read problem
     */
    public final void ReadGlosses(DataInput input)
    throws DLTException, IOException
    {
        // The leading int counts gloss entries rather than collections. Each collection read
        // subtracts the number of entries it consumed.
        final int gloss_length = input.readInt();
        int total_left = gloss_length;

        _list.ensureCapacity(gloss_length);

        while(total_left > 0) {
            // Yuck. But it keeps code collocated
            GlossCollection gc = new GlossCollection();
            total_left -= gc.readGlossCollectionDetails(input, this.ownerDictionary);
            GlossCollectionShared shared_gc = new GlossCollectionShared(gc);

            // Drops the new wrapper's initial reference count from 1 to 0. Later references are
            // counted through processNewReference or findOrAdd.
            shared_gc.decRefCount();

            // An empty collection keeps its position as a null slot, so the indexes of the
            // collections after it do not shift.
            _list.add(
                shared_gc.isEmpty() ?
                    null :
                    (GlossCollectionShared) shared_gc);
        }
    }

    /**
     * Perform post processing to finish up reading glosses which
     * may be needed by, e.g., preprocessors.
     */
    public void endReading() {}

    public int getGlossCollectionCount() {
        int count = 0;
        
        for(GlossCollection gc : _list) {
            if(gc != null) {
                count++;
            }
        }
        
        return count;
    }

    public int getHighestIndex() {
        return _list.size();
    }

    /**
     * Run the provided gloss processor over each gloss collection maintained
     * in this handler.
     * 
     * @param gp The gloss processor to run
     * @throws DLTException gloss preprocessor had a problem
     */
    public void processGlosses(GlossProcessor gp)
    throws DLTException
    {
        for(GlossCollection gc : _list) {
            if(gc != null) {
                gp.process(gc);
            }
        }
    }

    /**
     * Write the gloss collections into the provided stream.
     * 
     * @param output Stream to write to
     * @throws DLTException gloss preprocessor had a problem
     * @throws IOException file write problem
     */
    public void writeGlossCollections(DataOutput output, GlossMapper gmap)
    throws DLTException, IOException
    {
        int gloss_size = getGlossCollectionsSize();

        output.writeInt(gloss_size);

        for(GlossCollection gc : _list) {
            if(gc != null) {
                // Yuck. But it keeps IO collocated
                gloss_size -= gc.writeGlossCollectionDetails(output,  gmap);
            } else if(gloss_size > 0) {
                output.writeInt(-1);
            }
        }
    }

    private int getGlossCollectionsSize() {
        int ret_val = 0;

        for(GlossCollection gc : _list) {
            if(gc != null) ret_val += gc.size();
        }

        return ret_val;
    }

    /**
     * Start the shared gloss collection processing. Up until now,
     * glosses are just loaded directly into the dictionary.
     * This starts gloss sharing mode, where glosses entered into
     * the live dictionary may already be created.
     * @param process_collections true if we're going to start doing
     *    gloss collection sharing activities
     */
    public void startBuild(boolean process_collections) {
        // Gloss collections will only register themselves, if the
        // nodes processed either added them, no modifications
        // are made, or glosses are added to the collection (and hence
        // removed from the collection map), no new map entries made.

        if (process_collections) {
            _collections = new HashMap();
        }
        else {
            _collections = null;
        }
    }

    /**
     * The gloss collection processing is complete. Prepare for
     * normal plain-gloss-inured mode.
     * @return number of active gloss collection items in the dictionary
     */
    public int endBuild() {
        int ret_val = 0;

        if (_collections != null) {
            ret_val = _collections.size();
            _collections = null;
        }

        {
            // Removes trailing null slots so that getHighestIndex reflects the last live
            // collection. Null slots in the middle are kept so existing indexes stay valid.
            int i = _list.size() - 1;

            for( ; i >= 0 && (_list.get(i) == null); i--) {
                _list.remove(i);
            }
        }

        _list.trimToSize();
        deleted = new BoundedIntHeap (32, 1);
        
        return ret_val;
    }

    /**
     * Has startBuild been called yet?
     * @return true if startBuild has been called and we're accepting particular gloss additions
     */
    public boolean buildStarted() {
        return _collections != null;
    }

    /**
     * Scan through the glosses we have stored and create their first
     * gloss collection item. The result of this processing is that each populated [sparse] array
     * entry contains a "shared" gloss collection entry (even
     * the single entries). These entries remember their creating index,
     * how many references they are using to the gloss arrays, and
     * their glosses.
     *
     */
    public void create_collections() throws DLTException {
        // The bound is the list size, so collections after null slots are visited too.
        final int max_gloss = getHighestIndex();

        if (_collections == null)
            return;

        for (int i = 0; i < max_gloss; i++) {
            GlossCollection gloss = getGlossByIdx(i);

            if (gloss == null) {
                continue;
            }

            GlossCollectionShared new_gloss;

            if (!(gloss instanceof GlossCollectionShared)) {
                new_gloss = new GlossCollectionShared(gloss);
                assert(new_gloss.isSingleRef());
                new_gloss.decRefCount();
                new_gloss.setIndex(i);
                updateGloss(i, new_gloss);
                gloss = new_gloss;
            } else {
                new_gloss = (GlossCollectionShared) gloss;
                new_gloss.setIndex(i);
            }

            // Two equal collections at different indexes mean the input was not deduplicated, so
            // the method fails instead of silently merging them.
            if (_collections.get(gloss) != null) {
                throw new DLTException(Messages.getString("error.gloss.unexpected"));
            }

            _collections.put(new_gloss, new_gloss);
        }
    }

    /**
     * Contract the gloss collections, removing unused glosses
     * and collapsing the remaining ones back into a linear array.
     * This clears collapsed collection elements, shared elements,
     * etc.
     * @param old_idxs Results array indicating where old gloss collection items were moved to
     */
    public void contract(int[] old_idxs) throws DLTException {
        assert(old_idxs != null);

        final int max_gloss = getHighestIndex();

        if (_collections == null)
            return;

        // The same list-size bound applies here. Null slots are skipped.
        for (int i = 0; i < max_gloss; i++) {
            GlossCollection old = getGlossByIdx(i);

            if (old == null) {
                continue;
            }

            if (!(old instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected"));
            }

            GlossCollectionShared new_gloss =
                new GlossCollectionShared((GlossCollection) old);

            assert(new_gloss.isSingleRef());

            // The slot is freed before the lookup so that addGloss can reuse this index or a lower
            // one, which compacts the list downwards.
            removeGloss(i);

            // We may have just freed this gloss, or it may have
            // multiple refs.  So, we need to verify whether there
            // was a new gloss struct mapping, and if so, if it's actually
            // this gloss' collection index.
            GlossCollectionShared collect =
                (GlossCollectionShared) _collections.get(new_gloss);

            if (collect == null) {
                old_idxs[i] = addGloss(new_gloss);
                new_gloss.setIndex(old_idxs[i]);
                _collections.put(new_gloss, new_gloss);
            } else {
                collect.incRefCount();
                old_idxs[i] = collect.getIndex();
            }
        }
    }

    /**
     * Refills the heap with free slots starting at from, in ascending order up to its capacity. It
     * then appends the list size as the final index, which is an append position.
     */
    private void buildDeleted(int from) {
        int max = _list.size();

        for (int i = from;
             (i < max) && !deleted.isFull();
             i++) {
            if (_list.get(i) == null) {
                deleted.allocateReplaceLast(i);
            }
        }

        if (!deleted.isFull()) {
            deleted.allocateReplaceLast(max);
        }
    }

    int addGloss(GlossCollection gloss) throws DLTException {
        int index;

        // This code assumes that the deleted heap terminates
        // with the bounding index.

        if (deleted.isEmpty()) {
            buildDeleted(0);
        }

        // Takes the lowest free index. When this equals the list size, the gloss is appended
        // rather than placed into an existing slot.
        index = deleted.getTopKey();

        deleted.removeTopKeepLast();

        if (index == _list.size()) {
            assert(deleted.isEmpty());

            _list.add(gloss);
        } else {
            _list.set(index, gloss);
        }

        // Refilling from index + 1 keeps the sentinel invariant and skips the slot that was just
        // filled.
        if (deleted.isEmpty()) {
            buildDeleted(index + 1);
        }

        return index;
    }

    GlossCollection updateGloss(final int idx, GlossCollection gloss) {
        return _list.set(idx, gloss);
    }

    void removeGloss(final int idx) {
        _list.set(idx, null);
        // Makes the freed slot available again for addGloss.
        deleted.allocateReplaceLast(idx);
    }

    /**
     * Increment the reference count of the gloss collection at the
     * indicated index and return the same index value. The
     * index will have been previously established.
     * @param old_idx Gloss collection index to reference
     * @return The same gloss collection index
     */
    public int processNewReference(int old_idx) {
        // A NodeRef is making a copy of itself.  We will let it, and have this also
        // reference the same glosses.  The glosses include a refcount.
        // also used when we merge two identical NodeGloss[ptr]s.

        GlossCollection old = getGlossByIdx(old_idx);

        // Reference counting exists only in sharing mode. Without it, the cast on the next line
        // would fail for a plain GlossCollection.
        assert(_collections != null);

        ((GlossCollectionShared) old).incRefCount();

        return old_idx;
    }

    public void processRemove(int old_idx) {
        if (old_idx < 0)
            return;

        // We found an existing gloss.  Try to reuse it with
        // reference counting before creating a new one.

        GlossCollection old = getGlossByIdx(old_idx);

        if (_collections != null) {
            GlossCollectionShared gc = (GlossCollectionShared) old;

            // The last reference frees both the slot and the map entry. Otherwise only the count
            // drops, and the index stays shared.
            if (gc.isSingleRef()) {
                removeGloss(old_idx);
                _collections.remove(gc);
            } else {
                gc.decRefCount();
            }

            return;
        } else {
            removeGloss(old_idx);
            return;
        }
    }

    int processRemove(int old_idx, Gloss gloss) throws DLTException {
        if (gloss == null) {
            processRemove(old_idx);
            return -1;
        }

        // We found an existing gloss.  Try to reuse it with
        // reference counting before creating a new one.

        GlossCollection old = getGlossByIdx(old_idx);
        GlossCollectionShared gc;

        if (_collections != null) {
            gc = (GlossCollectionShared) old;

            if (!gc.isSingleRef()) {
                gc.decRefCount();
                // The collection is shared, so removing the gloss in place would change it for the
                // other referrers. A private copy is edited instead.
                gc = new GlossCollectionShared(gc);
            } else {
                removeGloss(old_idx);
                _collections.remove(gc);
            }

            // The in-place case removed gc from the map above first, because changing its contents
            // changes its hash key.
            gc.remove(gloss);

            if (!gc.isEmpty()) {
                // Returns -1 when the edit leaves no glosses, meaning a NULL gloss.
                return findOrAdd(gc);
            } else {
                return -1;
            }
        } else {
            // Not sharing entries, so there is only a single
            // reference to this gloss.  Just remove the gloss as
            // requested, and see if the gloss array is empty.  If
            // empty, set the destination index to -1, so that it
            // will be set to a NULL gloss.  Otherwise, leave the
            // gloss array alone.

            GlossCollection gc2 = (GlossCollection) old;

            gc2.remove(gloss);

            if (!gc2.isEmpty()) {
                return old_idx;
            } else {
                removeGloss(old_idx);
                return -1;
            }
        }
    }

    // When we're not merging nodes, don't worry about reference counts.

    int processGlossRemove(int old_idx, Gloss gloss) throws DLTException {
        if (gloss == null) {
            return -1;
        }

        // Find the old index gloss - make sure it's a copy,
        // and then remove the gloss.  If the result is now
        // "empty", return a -1.  Otherwise, add the resulting
        // array to the list.

        GlossCollection old = getGlossByIdx(old_idx);

        assert(_collections != null);
        assert(old instanceof GlossCollectionShared);

        GlossCollectionShared old2 = (GlossCollectionShared) old;
        GlossCollectionShared new_gc =
            new GlossCollectionShared((GlossCollectionShared) old2);

        new_gc.remove(gloss);

        if (!new_gc.isEmpty()) {
            return findOrAddNoRef(new_gc);
        } else {
            return -1;
        }
    }

    // To merge a gloss into a gloss, assume the first gloss is
    // copied to the list.

    int processGlossAdd(int old_idx, Gloss gloss) throws DLTException {
        GlossCollectionShared new_gc;

        assert(_collections != null);

        // Store the (if any) existing gloss collection into a new list entry
        // with the gloss added to it.

        if (old_idx == -1) {
            new_gc = new GlossCollectionShared(gloss);
        } else {
            GlossCollection old = getGlossByIdx(old_idx);

            new_gc = new GlossCollectionShared((GlossCollectionShared) old);
            new_gc.add(gloss);
        }

        // The copy starts with a count of 1. Reducing it to 0 makes findOrAddNoRef register the
        // collection without claiming a reference.
        new_gc.decRefCount();

        return findOrAddNoRef(new_gc);
    }

    int processGlossCollectionAdd(int old_idx, Object old) throws DLTException {
        GlossCollectionShared new_gc;

        assert(_collections != null);

        // The index may be -1, indicating a new vector needs to be
        // set up.

        if (old_idx == -1) {
            new_gc =
                new GlossCollectionShared(
                    (GlossCollection) old);
        } else {
            GlossCollection old2 = getGlossByIdx(old_idx);

            new_gc = new GlossCollectionShared((GlossCollectionShared) old2);
            new_gc.addAll((GlossCollection) old);
        }

        new_gc.decRefCount();

        return findOrAddNoRef(new_gc);
    }

    int processNew(Object old) throws DLTException {
        GlossCollectionShared gc =
            new GlossCollectionShared((Gloss) old);

        if (_collections == null)
            return addGloss(gc);
        else
            return findOrAdd(gc);
    }

    int processMergeCollections(int old1, int old2) throws DLTException {
        GlossCollection gc2 = getGlossByIdx(old2);
        return processAppendCollection(old1, gc2);
    }

    int processAppendCollection(int old1, Object gc2) throws DLTException {
        GlossCollectionShared gc;

        // A copy of the second item gets the glosses of the
        // first collection added to it.

        if (gc2 instanceof GlossCollection) {
            gc = new GlossCollectionShared((GlossCollection) gc2);
        } else if (gc2 instanceof Gloss) {
            gc = new GlossCollectionShared((Gloss) gc2);
        } else {
            // Should never occur
            throw new DLTException(Messages.getString("error.gloss.unexpected"));
        }

        gc.decRefCount();

        if (old1 != -1) {
            GlossCollection old =
                getGlossByIdx(old1);

            if (!(old instanceof GlossCollectionShared)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected"));
            } else {
                gc.addAll((GlossCollectionShared) old);
            }
        }

        return findOrAddNoRef(gc);
    }

    /**
     * Returns the index of an equal collection that is already registered and counts one more
     * reference. Otherwise it registers gc under a new index with its own count.
     */
    private int findOrAdd(GlossCollectionShared gc) throws DLTException {
        int dest;
        GlossCollectionShared csub =
            (GlossCollectionShared) _collections.get(gc);

        if (csub != null) {
            gc = csub;
            gc.incRefCount();
            dest = gc.getIndex();
        } else {
            _collections.put(gc, gc);
            dest = addGloss(gc);
            gc.setIndex(dest);
        }
        return dest;
    }

    private int findOrAddNoRef(GlossCollectionShared gc) throws DLTException {
        int dest = -1;
        GlossCollectionShared csub =
            (GlossCollectionShared) _collections.get(gc);

        if (csub != null) {
            dest = csub.getIndex();
        } else {
            _collections.put(gc, gc);
            dest = addGloss(gc);
            gc.setIndex(dest);
        }
        return dest;
    }

    int processExisting(int old1, Gloss gloss) throws DLTException
    {
        GlossCollection gc = getGlossByIdx(old1);

        if (_collections == null) {
            if (!(gc instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected"));
            }

            // Add the item onto the existing gloss - if ref. counting,
            // make a copy and add the item to the copy.

            gc.add(gloss);

            // For a regular copying of a .gloss system, no need to rehash
            return old1;
        }

        if (!(gc instanceof GlossCollectionShared)) {
            throw new DLTException(Messages.getString("error.gloss.unexpected"));
        }

        GlossCollectionShared gcs = (GlossCollectionShared) gc;

        if (gcs.isSingleRef()) {
            // The entry is taken out of the map before mutation because adding a gloss changes its
            // hash key.
            _collections.remove(gcs);
            gcs.add(gloss);

            GlossCollectionShared existing = _collections.get(gcs);

            // After adding the gloss, this collection may now equal one already registered. The
            // duplicate slot is freed, and the existing collection gains this reference.
            if (existing != null) {
                removeGloss(gcs.getIndex());
                existing.incRefCount();
                return existing.getIndex();
            }

            _collections.put(gcs, gcs);

            return old1;
        } else {
            // Copy on write: the other referrers keep the unchanged collection.
            gcs.decRefCount();
            gcs = new GlossCollectionShared(gcs);
            gcs.add(gloss);

            return findOrAdd(gcs);
        }
    }


    /**
     * Given an index, return the GlossCollection instance that is
     * registered under that index. This version simply returns the
     * value [although it would be remarkable if the gloss collection
     * was supposed to change between glosses, it would still effectively
     * be immutable!].
     * @param old The index we're interested in
     * @return The GlossCollection object, or null for a negative index
     */
    public GlossCollection getGlossByIdx(final int old) {
        // A negative index stands for a NULL gloss.

        if (old < 0)
            return null;

        return (GlossCollection) _list.get(old);
    }

    boolean glossesEqual(final int idx1, final int idx2) {
        if (idx1 == idx2)
            return true;

        return getGlossByIdx(idx1).equals(getGlossByIdx(idx2));
    }

    int glossHash(final int idx) {
        return getGlossByIdx(idx).hashCode();
    }

    int getRefCount(int old) {
        GlossCollection gc = getGlossByIdx(old);

        if (!(gc instanceof GlossCollectionShared)) {
            // A plain collection is treated as exactly one reference, and an empty slot or
            // negative index as zero.
            return (gc == null ? 0 : 1);
        }

        return ((GlossCollectionShared) gc).getRefCount();
    }

    public void setOwnerDictionary(Dictionary ownerDictionary) {
        this.ownerDictionary = ownerDictionary;
    }

    public void dumpGlossCollections(PrintStream out) {
        final int count = getGlossCollectionCount();
        out.println("Gloss collections: " + count);
        for(int i = 0; i < _list.size(); i++) {
            if(_list.get(i) != null) {
                GlossCollection gc = _list.get(i);
                int refCount = -1;
                if(gc instanceof GlossCollectionShared) {
                    refCount = ((GlossCollectionShared) gc).getRefCount();
                }
                out.format("Collection[%d] (%d refs): %s\n",
                    i,
                    refCount,
                    gc);
            }
            
        }
        
    }

}
