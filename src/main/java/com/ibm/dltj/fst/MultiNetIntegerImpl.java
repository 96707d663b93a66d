package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.util.GlossUtils;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Finite-State-Transducer with integer output for multi-gloss
 * dictionaries.
 * <p>
 * Gloss collections are stored in buckets and may optionally be
 * shared between nodes.
 */
public class MultiNetIntegerImpl extends _NetIntegerImpl {

    static String getCopyright() {
        return MultiNet.COPYRIGHT;
    }

    /**
     * Size of a gloss bucket
     */
    private static final int GBUCKET_SIZE = 128;
    /**
     * Bucket alloc chunk is the same as bucket size
     */
    private static final int GALLOC_CHUNK = GBUCKET_SIZE;

    /**
     * Gloss is allocated in buckets. Sorted set of available gloss
     * buckets.
     */
    private TreeSet _freeBuckets;

    /**
     * Array of gloss buckets
     */
    private LLBucket[] _buckets;

    /**
     * If non-null then building a dictionary which shares its
     * GlossCollection entries. Map is of GlossCollections keyed by
     * themselves.
     */
    private Map _collections = null;

    /**
     * Starts with one chunk of 128 empty buckets, all marked free. Bucket n holds gloss indices
     * n*128 through n*128+127.
     */
    public MultiNetIntegerImpl() {
        _freeBuckets = new TreeSet();
        _buckets = new LLBucket[GALLOC_CHUNK];
        for (int i = 0; i < _buckets.length; i++) {
            _buckets[i] = new LLBucket(i);
            _freeBuckets.add(_buckets[i]);
        }
    }

    /**
     * Notification that reading is complete
     */
    public void endReading() {
        // Trailing empty buckets are dropped once reading is finished.
        super.endReading();
        freeBuckets();
    }

    /**
     * Reduce the Gloss array down to a minimum size.  
     * Remove unused buckets.
     */
    private void freeBuckets() {
        int nextEmpty = 0;
        // Only trailing empty buckets are removed, scanning down until the first non-empty one, so
        // existing indices stay valid. Empty buckets in the middle are kept.
        for (int i = _buckets.length - 1; i >= 0; i--) {
            if (!_buckets[i].isEmpty()) {
                nextEmpty = i + 1;
                break;
            }
            _freeBuckets.remove(_buckets[i]);            
            _buckets[i] = null;
        }
        // If every bucket is empty, the array shrinks to length 0, and a later addGloss then grows
        // it back by one chunk.
        if (nextEmpty < _buckets.length) {
            LLBucket newBuckets[] = new LLBucket[nextEmpty];
            System.arraycopy(_buckets, 0, newBuckets, 0, nextEmpty);
            _buckets = newBuckets;
        }
    }

    /**
     * @return the number of gloss collections
     */
    public int getGlossCollectionCount() {
        int retval = 0;
        for (int i = 0; i < _buckets.length; i++) {
            retval += _buckets[i].getCount();
        }
        return retval;
    }

    /**
     * Passes every stored gloss collection to the processor.
     * @param gp
     * @throws DLTException 
     */
    public void processGlosses(GlossProcessor gp) throws DLTException {
        for (int i = 0; i < _buckets.length; i++) {
            _buckets[i].processGlosses(gp);
        }
    }

    /**
     * Write out all of the GlossCollection.    
     * @param out output stream
     * @param mapper GlossMapper to translate the Gloss objects.
     * @throws DLTException 
     * @throws IOException 
     *  
     */
    public void writeGlossCollections(DataOutput out, GlossMapper mapper)
        throws DLTException, IOException {
        // The header holds the total number of glosses, matching the gloss count that readContents
        // checks its ordinals against.
        out.writeInt(getGlossCollectionsSize());
        for (int i = 0; i < _buckets.length; i++) {
            _buckets[i].writeGlossCollections(out, mapper);
        }
        out.writeInt(MultiNet.SIGNATURE_FOOTER);
    }

    /**
     * @return the total number of glosses in all gloss collections
     */
    private int getGlossCollectionsSize() {
        int size = 0;
        for (int i = 0; i < _buckets.length; i++) {
            size += _buckets[i].getGlossCollectionsSize();
        }
        return size;
    }

    /**
     * Notification that a build process is beginning.
     * @param isMutable if true, equal gloss collections are shared
     *  between nodes
     */
    public void startBuild(boolean isMutable) {
        // A mutable build shares equal collections through the map. Otherwise every node gets its
        // own slot.
        if (isMutable) {
            _collections = new HashMap();
        } else {
            _collections = null;
        }
    }

    /**
     * Notification that a build process is ending. 
     * @return number of shared entries in the dictionary
     */
    public int endBuild() {
        int retval = 0;
        if (_collections != null) {
            retval = _collections.size();
            _collections = null;
        }
        // The share map is dropped at the end of the build, so later edits no longer share
        // collections.
        freeBuckets();
        return retval;
    }

    /**
     * Adds a chunk of new, empty gloss buckets.   
     */
    private void growBuckets() {
        LLBucket[] newBuckets =
            new LLBucket[_buckets.length + GALLOC_CHUNK];
        System.arraycopy(
            _buckets,
            0,
            newBuckets,
            0,
            _buckets.length);
        for (int i = _buckets.length; i < newBuckets.length; i++) {
            newBuckets[i] = new LLBucket(i);
            _freeBuckets.add(newBuckets[i]);
        }
        _buckets = newBuckets;
    }

    /**
         * Add a gloss collection to the array. It does not (cannot)
         * check for duplicates.
         * @param glossgloss gloss data
         * @return integer index of the location of the gloss collection
         * @throws DLTException 
         */
    int addGloss(Object glossgloss) throws DLTException {

        // The sorted set hands out the lowest-numbered free bucket, which keeps indices packed
        // toward zero.
        if (_freeBuckets.isEmpty()) {
            growBuckets();
        }

        LLBucket lowest = (LLBucket) _freeBuckets.first();
        int index =
            lowest.addGloss(GlossUtils.toGlossCollection(glossgloss));
        // A full bucket leaves the free set, and intRemoveGloss puts it back when a slot frees up.
        if (lowest.isFull()) {
            _freeBuckets.remove(lowest);
        }
        return index;
    }

    /**
         * Removes the underlying gloss collection from main table, or
         * drops one reference if the collection is still shared.
         * @param glossIdx integer index to the gloss collection to be
         *  removed
         */
    void removeGloss(int glossIdx) {
        // When sharing, a slot is released only when its last reference goes. Otherwise only the
        // reference count drops.
        if (_collections != null) {
            GlossCollectionShared obj =
                (GlossCollectionShared) getGlossByIdx(glossIdx);
            if (obj.isSingleRef()) {
                intRemoveGloss(glossIdx);
                _collections.remove(obj);
            } else {
                // still referenced elsewhere: just drop one reference
                obj.decRefCount();
            }
        } else {
            intRemoveGloss(glossIdx);
        }
    }
    /**
     * Generic removal of a gloss from a node
     * @return true if method determines that node 
     * has no associated gloss
     * @throws DLTException 
     */
    boolean processRemove(int nodeIdx, Object o) throws DLTException {
        int glossIdx = getGlossIdx(nodeIdx);
        Object gcAbstract = getGlossByIdx(glossIdx);
        if (_collections != null) {
            if (gcAbstract instanceof GlossCollectionShared) {
                GlossCollectionShared gcs = (GlossCollectionShared) gcAbstract;
                GlossCollectionShared newEntry = null;
                // A shared collection is copied before the edit so other nodes keep their
                // contents.
                if (!gcs.isSingleRef()) {
                    // if gc was shared make copy before updating
                    newEntry = new GlossCollectionShared(gcs);
                } else {
                    // the edit changes the hash code, so the entry leaves the map first
                    _collections.remove(gcs);
                    newEntry = gcs;
                }
                // update the gloss collections and remove node's 
                // association with original gloss entry
                newEntry.remove(o);
                // An empty result returns true and leaves the old slot and its reference count as
                // they were for the caller to handle.
                if (! newEntry.isEmpty()) {
                    // gc's elements have changed 
                    // this means that glosscollection has to be found/updated
                    if (!gcs.isSingleRef()) {
                        gcs.decRefCount();
                    } else {
                        // This node was the only user, so its old slot is released before the
                        // edited collection is looked up again.
                        intRemoveGloss(glossIdx);
                    }
                    findOrAdd(nodeIdx, newEntry);
                    return false;
                } else {
                    return true;
                }
            } else {
                throw new DLTException(
                    Messages.getString("error.gloss.unexpected"));
            }
        } else {
            GlossCollection gc = (GlossCollection) gcAbstract;
            gc.remove(o);
            return gc.isEmpty();
        }
    }

    /**
     * Remove a gloss from the bucket array. 
     * @param glossIdx bucket index     
     */
    private void intRemoveGloss(int glossIdx) {
        // Example: index 300 is bucket 2, offset 44.
        int bucketIndex = glossIdx / GBUCKET_SIZE;
        int offset = glossIdx % GBUCKET_SIZE;
        LLBucket lowest = _buckets[bucketIndex];
        // A bucket goes back into the free set as soon as it has exactly one free slot, which
        // means it was full before this removal.
        if (lowest.removeGloss(offset)) {
            _freeBuckets.add(lowest);
        }
    }

    /**
    * Allocate a gloss collection entry to a client node. Finds this
    *  collection in the main gloss collection map. If the collection is not
    *  in the table then add it. Otherwise increment the client reference
    *  count for the collection.  
    * @param nodeIdx node offset to which gloss is to be allocated 
    * @param o an object instance for the gloss collection
    */
    void processNew(int nodeIdx, Object o) throws DLTException {
        GlossCollectionShared candidate =
            new GlossCollectionShared((Gloss) o);

        // Without a share map each new node gets its own slot.
        if (_collections == null) {
            // node is not shared
            setGlossIdx(nodeIdx, addGloss(candidate));
        } else {
            findOrAdd(nodeIdx, candidate);
        }
    }

    /**
     * Queries the collection entry map and either retrieves an
     * existing equivalent entry or adds this entry. Increments the
     * ref count as appropriate and updates the node's gloss locator. 
     * @param nodeIdx node to be updated
     * @param candidate the collection to be looked up or added.     
     */
    private void findOrAdd(int nodeIdx, GlossCollectionShared candidate)
        throws DLTException {
        int glossIdx;
        // The map is keyed on collection equality, so an equal collection already stored is reused
        // and its reference count goes up.
        Object pre_existing = _collections.get(candidate);
        if (pre_existing != null) {
            // found a predecessor            
            GlossCollectionShared predecessor =
                (GlossCollectionShared) pre_existing;
            predecessor.incRefCount();
            glossIdx = predecessor.getIndex();            
        } else {
            // no predecessor
            _collections.put(candidate, candidate);
            glossIdx = addGloss(candidate);
            // The stored collection records its own slot so that later sharers can find the index.
            candidate.setIndex(glossIdx);
        }
        setGlossIdx(nodeIdx, glossIdx);
    }

    /**
     * Adds a gloss to the collection of an existing node.
     * @param nodeIdx
     * @param o -- Gloss
     * @throws DLTException 
     */
    void processExisting(int nodeIdx, Object o) throws DLTException {
        GlossCollection gc = getGlossForNode(nodeIdx);
        if (_collections == null) {
            // no shared glosses -- simple add
            if (gc instanceof GlossCollection) {
                ((GlossCollection) gc).add(o);
            } else {
                throw new DLTException(
                    Messages.getString("error.gloss.unexpected"));
            }
        } else {
            // must be shared
            if (gc instanceof GlossCollectionShared) {
                GlossCollectionShared gcs = (GlossCollectionShared) gc;
                // A collection's hash changes when it is edited, so it must leave the map before
                // the edit and be looked up again after.
                if (gcs.isSingleRef()) {
                    // adding changes the hash code, so the entry
                    // is taken out of the map, updated and
                    // then looked up again
                    _collections.remove(gcs);
                    gcs.add(o);
                    Object predecessor = _collections.get(gcs);
                    if (predecessor != null) {
                        // a matching collection is already there:
                        // delete the current collection stored at GlossIdx
                        // and fetch the existing collection.
                        intRemoveGloss(gcs.getIndex());
                        GlossCollectionShared pre =
                            (GlossCollectionShared) predecessor;
                        pre.incRefCount();
                        setGlossIdx(nodeIdx, pre.getIndex());
                    } else {
                        // not in collection just put it back again
                        _collections.put(gcs, gcs);
                    }
                } else {
                    // this collection is shared so update a copy
                    gcs.decRefCount();
                    GlossCollectionShared newEntry =
                        new GlossCollectionShared(gcs);
                    // update the local copy
                    newEntry.add(o);
                    findOrAdd(nodeIdx, newEntry);
                }
            } else {
                throw new DLTException(
                    Messages.getString("error.gloss.unexpected"));
            }
        }
    }

    /**
     * @param glossIdx index of the gloss in the gloss array
     * @return returns a gloss given its index in the array
     */
    GlossCollection getGlossByIdx(int glossIdx) {
        // A negative index means no gloss and returns null.
        if (glossIdx < 0)
            return null;
        int bucket = glossIdx / GBUCKET_SIZE;
        int offset = glossIdx % GBUCKET_SIZE;
        return _buckets[bucket].getGloss(offset);
    }
    /**
     * Indirect access to node gloss
     * @param nodeIdx
     * @return GlossCollection comprising content
     */
    GlossCollection getGlossForNode(int nodeIdx) {
        int glossIdx = getGlossIdx(nodeIdx);
        if (glossIdx < 0)
            return null;
        int bucket = glossIdx / GBUCKET_SIZE;
        int offset = glossIdx % GBUCKET_SIZE;
        return _buckets[bucket].getGloss(offset);
    }

    boolean glossesEqual(int index1, int index2) {
        if (index1 == index2)
            return true;
        // Throws if either index has no collection stored.
        return (getGlossByIdx(index1).equals(getGlossByIdx(index2)));
    }

    /**
     * @return hash code of the gloss collection at the index
     */
    int glossHash(int glossIdx) {
        // The hash is that of the stored collection, and a missing one throws.
        GlossCollection gc = getGlossByIdx(glossIdx);
        return gc.hashCode();
    }

    /**
     * A fixed-size bucket of gloss collections, ordered by its
     * first entry index.
     */
    private static class LLBucket implements Comparable {

        /**
         * Index of first element of the bucket in the glossarray
         */
        private final int _firstEntryIndex;

        /**
         * Count of number of free entries in bucket
         */
        private int _freeCount;

        /**
         * Cached index of the first free location 
         */
        private int _firstFree;

        /**
         * The array of gloss collection entries        
         */
        private final GlossCollection[] _bucket;

        /**
         * Construct a bucket sepcifying the first entry in the bucket.
         * @param bucketNumber
         */
        LLBucket(int bucketNumber) {
            _freeCount = GBUCKET_SIZE;
            _firstFree = 0;
            _bucket = new GlossCollection[GBUCKET_SIZE];
            _firstEntryIndex = bucketNumber * GBUCKET_SIZE;
        }

        /**
         * @return true if bucket is full
         */
        boolean isFull() {
            return (_freeCount == 0);
        }

        /**
         * @return true if bucket is empty
         */
        boolean isEmpty() {
            return (_freeCount == GBUCKET_SIZE);
        }

        /**
         * @return count of entries in this bucket
         */
        int getCount() {
            return GBUCKET_SIZE - _freeCount;
        }

        /**
         * Add a gloss to the next free position.
         * @param gc
         * @return index of the gloss in the gloss array
         * @throws DLTException 
         */
        int addGloss(GlossCollection gc) throws DLTException {
            // The search starts at the cached first-free offset; a slot below it is never skipped,
            // because removeGloss lowers the cache.
            int nextEntry = findFirstFreeIndex();
            _bucket[nextEntry] = gc;
            _freeCount -= 1;
            _firstFree = nextEntry + 1;
            return _firstEntryIndex + nextEntry;
        }

        /**
         * @return the first free location
         * @throws DLTException 
         */
        private int findFirstFreeIndex() throws DLTException {
            for (int i = _firstFree; i < GBUCKET_SIZE; i++) {
                if (_bucket[i] == null) {
                    return i;
                }
            }
            // Reached only if the bucket has no empty slot from the cached offset onward.
            throw new DLTException(Messages.getString("cannot.allocateglossentry"));
        }

        /**
         * Remove a gloss entry.
         * @param offset offset to the gloss to be removed
         * @return true if bucket is now has only one free entry
         */
        boolean removeGloss(int offset) {
            _bucket[offset] = null;
            _freeCount += 1;
            if (offset < _firstFree) {
                _firstFree = offset;
            }
            // True exactly when the bucket has just gone from full to one free slot, which is when
            // it must return to the free set.
            return (_freeCount == 1);
        }

        /**
         * Indirection to bucket at offset
         * @param offset
         * @return the gloss collection at the offset
         */
        GlossCollection getGloss(int offset) {
            return _bucket[offset];
        }

        /**
         * Process glosses for all entries in bucket
         */
        void processGlosses(GlossProcessor gp) throws DLTException {
            for (int i = 0; i < GBUCKET_SIZE; i++) {
                if (_bucket[i] != null) {
                    gp.process(_bucket[i]);
                }
            }
        }

        /**
         * Write out all of the GlossCollection; empty slots are written as -1.    
         * @param out output stream
         * @throws DLTException 
         * @throws IOException 
         */
        void writeGlossCollections(DataOutput out, GlossMapper mapper)
            throws DLTException, IOException {
            for (int i = 0; i < GBUCKET_SIZE; i++) {
                if (_bucket[i] != null) {
                    _bucket[i].writeGlossCollectionDetails(
                        out,
                        mapper);
                } else {
                    // Empty slots are written as -1, the same marker that ends each collection's
                    // ordinal list.
                    out.writeInt(-1);
                }
            }
        }

        /**
         * @return the total number of glosses in this bucket's collections
         */
        int getGlossCollectionsSize() {
            int size = 0;
            for (int i = 0; i < GBUCKET_SIZE; i++) {
                if (_bucket[i] != null) {
                    size += _bucket[i].size();
                }
            }
            return size;
        }

        /**
         * @see java.lang.Comparable#compareTo(Object)
         */
        public int compareTo(Object o) {
            LLBucket other = (LLBucket) o;
            // Subtraction is fine here, since indices are non-negative multiples of 128.
            return _firstEntryIndex - other._firstEntryIndex;
        }
    }

}
