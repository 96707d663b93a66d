/*
 * Keeps a set of glosses as a singly linked chain of GlossListElement nodes starting at first,
 * each node pairing a gloss with the dictionary it came from. Adding skips a gloss already present
 * by identity or equals, except on the owner-aware path used by addAll, where equal glosses from
 * different owners are kept side by side. add, addAll, remove and clear call markModification,
 * which drops the per-case filter cache that filterByCase builds lazily. Collections are written
 * as a -1-terminated list of hashed gloss indexes and read back as MapperGloss placeholders.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.NodeHashIndex;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class GlossCollection implements Collection
{
    public static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }
    
    /**
     * Head of the chain; null means the collection is empty. Every method walks from here, so
     * size, contains and remove take time linear in the length.
     */
    GlossListElement first;
    
    public GlossCollection() 
    {
    }
    
    public GlossCollection( GlossCollection x )
    {
        // don't use this(), shouldn't be setOwner
        addAll( x );
    }
    
    public GlossCollection( Gloss gl )
    {
        this( gl, null );
    }
    public GlossCollection( Gloss gl, Dictionary owner )
    {
        add( gl, owner );
    }
    public GlossCollection( GlossCollection x, Dictionary owner )
    {
        addAll( x, owner );
    }
    
    /**
     * Adopts the given chain as is, without copying or deduplicating, so later changes through
     * this collection also show in any other holder of those nodes.
     */
    public GlossCollection( GlossListElement first )
    {
        this.first = first;
    }
    
    /**
     * Overwrites the owner of every node, including entries that were kept apart because their
     * owners differed.
     */
    public void setOwnerDictionary( Dictionary owner )
    {
        for( GlossListElement gle = first; gle != null; gle=gle.next )
        {
            gle.setOwnerDictionary( owner );
        }
    }
    
    /**
     * add( Gloss x )
     * 
     * Adds x unless the same or an equal gloss is already in the collection.
     * 
     * @param x input Gloss.
     * @return true if the gloss was added
     */
    public boolean add( Gloss x )
    {
        return add( x, null );
    }
    
    /**
     * Appends at the tail, so insertion order is kept. The duplicate test ignores owner: if an
     * equal gloss is already present, nothing is added and its existing owner stays. The filter
     * cache is dropped before the test, even when false is returned.
     */
    public boolean add( Gloss x, Dictionary owner )
    {
        markModification();
        if( first == null )
        {
            first = new GlossListElement( x, null, owner );
            return true;
        }
        
        for( GlossListElement f = first;; f = f.next )
        {
            if( f.gloss == x ||
                f.gloss.equals( x ))
            break;
            
            if( f.next == null )
            {
                f.next = new GlossListElement( x, null, owner );
                return true;
            }
        } // end of for 
        return false;
    }
 
    /**
     * add function that also cares about owner, so if we have two
     * similar glosses from different dictionaries, both will be saved
     * 
     * @param x gloss to add
     * @param owner owner dictionary of the gloss
     * @return true if the gloss was added
     */
    private boolean addCheckOwner( Gloss x, Dictionary owner )
    {
        if( first == null )
        {
            first = new GlossListElement( x, null, owner );
            return true;
        }
        
        // Stops at the first node whose gloss matches and whose owner is the same reference; only
        // then is nothing added. Example: with A owned by D1 stored, adding an equal A owned by D2
        // appends a second node, and adding A with D1 again returns false. This method leaves the
        // cache to its callers.
        for( GlossListElement f = first;
            !(  ( f.gloss == x || f.gloss.equals( x ) )  &&
                f.getOwnerDictionary() == owner ); f = f.next )
        {
            if( f.next == null )
            {
                f.next = new GlossListElement( x, null, owner );
                return true;
            }
        } // end of for

        return false;
    }
    
    /**
     * Copies the chain from gle to its end, each gloss with its own node's owner; the cache is
     * dropped only if something was added.
     */
    public boolean addAll( GlossListElement gle )
    {
        if( gle == null )
            return false;
        
        boolean changed = false;
        for(; gle != null; gle=gle.next )
            changed |= addCheckOwner( gle.gloss, gle.getOwnerDictionary() );
        if( changed )
            markModification();
        return changed;
    }
    
    /**
     * Same walk, but every copied gloss gets the given owner instead of its node's own.
     */
    public boolean addAll( GlossListElement gle, Dictionary owner )
    {
        if( gle == null )
            return false;
        
        boolean changed = false;
        for( GlossListElement iter = gle;
             iter != null;
             iter = iter.next )
            changed |= addCheckOwner( iter.gloss, owner );
        if( changed )
            markModification();
        return changed;
    }
    
    public boolean add( Object x )
    {
        if( x instanceof Gloss )
            return add( (Gloss)x );
        
        throw new IllegalArgumentException( Messages.format(
                "notimplement.for", x.getClass().getName() ));
    }
    
    /**
     * Another GlossCollection goes to the owner-aware path. Any other collection is added element
     * by element with no owner, and a non-Gloss element throws after the earlier elements have
     * already been added.
     */
    public boolean addAll( Collection x )
    {
        if( x instanceof GlossCollection )
            return addAll( (GlossCollection)x );
        
        boolean changed = false;
        for( Iterator iter = x.iterator(); iter.hasNext(); /* */ )
            changed |= add( iter.next() );
        if( changed )
            markModification();
        return changed;
    }

    public boolean addAll( GlossCollection x )
    {
        if( x == null )
            return false;
        return addAll( x.first );
    }
    
    public boolean addAll( GlossCollection x, Dictionary owner )
    {
        if( x == null )
            return false;
        return addAll( x.first, owner );
    }
    
    /**
     * Sets first to null on the first step and then cuts each node's link to its successor, so
     * anyone still holding one of these nodes sees a chain of just that node. For [A, B, C]: first
     * becomes null, then A.next and B.next are cleared; C.next was already null.
     */
    public void clear()
    {
        markModification();
        GlossListElement f = null;
        for( GlossListElement l = first; l != null; l = l.next )
        {
            if( f != null )
                f.next = null;
            else
                first = null; 
            f = l;
        }
    }

    /**
     * Matches by identity or equals and ignores owners.
     */
    public boolean contains( Gloss x )
    {
        for( GlossListElement l = first; l != null; l = l.next )
            if(   l.gloss == x ||
                  l.gloss.equals( x ))
                return true;
        return false;
    }
    
    public boolean contains( Object x )
    {
        if( x instanceof Gloss )
            return contains( (Gloss)x );
        return false;
    }
    
    public boolean containsAll( Collection x )
    {
        if( x instanceof GlossCollection )
            return containsAll( (GlossCollection)x );
        
        for( Iterator iter = x.iterator(); iter.hasNext(); /* */ )
            if( contains( iter.next() ) == false )
                return false;
        
        return true;
    }
    
    /**
     * A null argument gives false, while an empty one gives true.
     */
    public boolean containsAll( GlossCollection gc )
    {
        if( gc == null )
            return false;
        
        for( GlossListElement l = gc.first; l != null; l = l.next )
            if( contains( l.gloss ) == false )
                return false;

        return true;
    }

    public GlossListElement getFirst()
    {
        return first;
    }
    
    /**
     * Requires the exact runtime class, so a subclass instance does not match; the first such
     * gloss in chain order wins.
     */
    public Gloss getGloss( Class gc )
    {
        for( GlossListElement l = first; l != null; l = l.next )
            if( l.gloss.getClass() == gc )
                return l.gloss;
        return null;
    }

    public boolean isEmpty()
    {
        return first == null;
    }

    public Iterator iterator()
    {
        return new GlossListElementIterator( this );
    }

    /**
     * Unlinks only the first matching node; further equal glosses kept under other owners stay.
     * Removing the head moves first to its successor.
     */
    public boolean remove( Gloss x )
    {
        GlossListElement f = null;
        for( GlossListElement l = first; l != null; )
        {
            if(   l.gloss == x ||
                  l.gloss.equals( x ))
            {
                if( f != null )
                    f.next = l.next;
                else
                    first = l.next;
                markModification();
                return true;
            }
            f = l;
            l = l.next;
        }
        
        return false;
    }
    
    public boolean remove( Object x )
    {
        if( x instanceof Gloss )
            return remove( (Gloss)x );
        return false;
    }

    public boolean removeAll( Collection x )
    {
        if( x instanceof GlossCollection )
            return removeAll( (GlossCollection)x );
        
        boolean modified = false;
        for( Iterator iter = x.iterator(); iter.hasNext(); /* */ )
            modified |= remove( iter.next() );
        return modified;
    }
    
    /**
     * Each gloss of x removes at most one match, so an entry stored twice under two owners
     * survives one pass.
     */
    public boolean removeAll( GlossCollection x )
    {
        boolean modified = false;
        for( GlossListElement l = x.first; l != null; l = l.next )
            modified |= remove( l.gloss );
        return modified;
    }

    public boolean retainAll( Collection c )
    {
        throw new UnsupportedOperationException(Messages.format(
                "notimplement.for", c.getClass().getName() ));      
    }

    /**
     * No count is stored; the chain is walked on every call.
     */
    public int size()
    {
        if( first == null )
            return 0;
        
        int ret = 0;
        for( GlossListElement l = first; l != null; l = l.next )
            ret += 1;
        return ret;
    }

    /**
     * Sorts a snapshot of the glosses, then writes them back into the existing nodes in order. The
     * nodes and their owners stay where they were, and only the glosses move between them.
     */
    public void sort( Comparator c )
    {
        if( first != null )
        {
            Object[] oar = toArray();
            Arrays.sort( oar, c );
            int ind = 0;
            for( GlossListElement l = first; l != null; l = l.next )
                l.gloss = (Gloss)oar[ ind++ ];
        }        
    }

    public Object[] toArray()
    {
        Gloss [] ar = new Gloss[ size() ];
        int ind = 0;
        if( first != null )
            for( GlossListElement l = first; l != null; l = l.next, ++ind )
                ar[ ind ] = l.gloss;
        
        return ar;
    }

    /**
     * A null or large enough array is filled in order, and if room remains, the slot after the
     * last gloss is set to null. A too-small array is detected by the index exception and a new
     * Gloss array is returned instead. Example: with a length-1 array and three glosses, slot 0 is
     * overwritten before the exception, and the caller gets a fresh array of 3.
     */
    public Object[] toArray( Object[] org )
    {
        Object[] ar = org;
        
        if( ar == null ) 
            ar = new Gloss[ size() ];
            
        try {
            int ind = 0;
            if( first != null )
                for( GlossListElement l = first; l != null; l = l.next, ++ind )
                    ar[ ind ] = l.gloss;
    
            if( ind < ar.length )
                ar[ ind ] = null;
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            // given array is too small, return a new filled one
            ar = toArray();
        }
        
        return ar;
    }
    
    /**
     * Summing makes the hash independent of order, matching equals, which accepts the same glosses
     * in a different order.
     */
    public int hashCode()
    {
        int ret = 0;
        for( GlossListElement l = first; l != null; l = l.next )
            ret += l.gloss.hashCode();
        return ret;
    }
    
    /**
     * Owners are not compared. Equal sizes are required first, then a pairwise walk in chain order
     * gives the fast answer; if that fails with more than one element, mutual containsAll decides.
     * Example: [A, B] and [B, A] fail pairwise at A versus B, but each contains all of the other,
     * so they are equal.
     */
    public boolean equals( Object x )
    {
        if( this == x )
            return true;
        
        if( x instanceof GlossCollection == false )
            return false;
        
        GlossCollection xgc = (GlossCollection) x;
        int size = this.size();
        
        if( xgc.size() != size )
            return false;
        
        boolean glosseq = true;
        
        GlossListElement e1 = this.first;
        GlossListElement e2 = xgc.first;
        for(; e1 != null && e2 != null; e1 = e1.next, e2 = e2.next )
        {
            if(   ((e1.gloss == e2.gloss) || e1.gloss.equals( e2.gloss )) == false)
            {
                glosseq = false;
                break;
            }
        }
            
        if( glosseq == true )
            return true;
        
        // same glosses in a different order
        if( size > 1 )
        {
            if( xgc.containsAll( this ) == false )
                return false;
            if( containsAll( xgc ) == false )
                return false;
            return true;
        }
        
        return false;
    }
    
    /**
     * Expects a non-empty collection, since it reads the head's gloss; it answers true only when
     * that first gloss is a MidGloss holding a MorphRuleGloss.
     */
    public boolean isGeneric()
    {
        Gloss rg = first.gloss;
        if( rg instanceof MidGloss ) // root gloss
            if( ((MidGloss) rg).getGloss( MorphRuleGloss.class ) != null )
                return true;
        return false;
    }
    
    /**
     * writeGlossCollection method
     *
     * Writes the hashed gloss indexes of this collection,
     * terminated by -1.
     *
     * @param out
     * @param mapper
     *
     * @return number of glosses written
     *
     * @throws IOException
     * @throws DLTException
     */
    public int writeGlossCollectionDetails( DataOutput out, GlossMapper mapper )
        throws DLTException, IOException
    {
        int cnt = 0;
        for( Iterator iter = iterator(); iter.hasNext(); /* */ )
        {
            Gloss g = (Gloss)iter.next();
            // The mapper's index passes through NodeHashIndex.newHash before writing, and
            // readGlossCollectionDetails keeps those ints as MapperGloss values. Owners are not
            // written. The count excludes the -1 terminator, so two glosses write three ints and
            // return 2.
            int idx = mapper.getGlossIndex( g );
            int hash = NodeHashIndex.newHash( idx );
            out.writeInt( hash );
            cnt += 1;
        }
        out.writeInt( -1 ); // NO DATA
        return cnt;
    }


    /**
     * read GlossCollectionDetails  method for un-reading gloss info
     *
     * reads the indexes for list of glosses until -1
     *
     * @param in
     * @param owner
     *
     * @return number of glosses read.
     *
     * @throws IOException
     */
    public int readGlossCollectionDetails( DataInput in, Dictionary owner )
        throws IOException
    {
        int cnt = 0;
        for(;;)
        {
            // Reading appends to whatever the collection already holds. The count covers every int
            // read before -1, even one that add rejects as equal to a gloss already present.
            final int hash = in.readInt();
            if( hash == -1 ) //NO DATA
                break;
            this.add( new MapperGloss( hash ), owner );
            cnt += 1;
        }
        return cnt;
    }

    /**
     * Joins the glosses' strings with '/'; an empty collection gives an empty string.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for( Iterator iter = iterator(); iter.hasNext(); /* */ )
        {
            Gloss g = (Gloss)iter.next();
            if( sb.length() > 0 )
                sb.append( '/' );
            sb.append( g.toString() );
        }
        return sb.toString();
    }

    /**
     * Tracks the node before the last returned one (prev_prev), the last returned one (prev) and
     * the next to return (current), so remove can unlink prev without a back pointer. For [A, B,
     * C] after two next calls, prev_prev is A, prev is B and current is C, and remove links A to
     * C.
     */
    private static class GlossListElementIterator implements Iterator
    {
        GlossListElementIterator( GlossCollection owner )
        {
            this.owner = owner;
            current = this.owner.first;
        }

        public boolean hasNext()
        {
            return current != null;
        }

        public Object next()
            throws NoSuchElementException
        {
            if( hasNext() == false )
                throw new NoSuchElementException();
            prev_prev = prev;
            prev = current;
            current = current.next;
            return prev.gloss;
        }

        public void remove()
        {
            // When there is no earlier node and prev is the head, as after the first next call,
            // removing means moving first to current.
            if( prev_prev != null )
            {
                prev_prev.next = current;
                prev = prev_prev;
            }
            else if( prev == owner.first )
            {
                prev = null;
                prev_prev = null;
                owner.first = current;
            }
        }

        private final GlossCollection owner;
        private GlossListElement prev;
        private GlossListElement prev_prev;
        private GlossListElement current;
    }
    
    // caches of variants sorted by case
    GlossCollection[] filtered;
    
    // caching is valid only if we dont really change methods.
    // it happens only between dictionary runs, which doesn't call each other.
    int filter_mask_method;
    
    /**
     * Only the cache is cleared; the next filterByCase call rebuilds it lazily.
     */
    private void markModification()
    {
        // invalidate the case filter cache.
        filtered = null;
    }
    
    
    /**
     * The first stage, prefilterByCase by case mask and method, depends only on the stored glosses
     * and is cached in one of 256 slots, so getFilterIndex must give 0 to 255. The second stage,
     * refilterByCase over the characters from begin to end, depends on the text and runs on every
     * call. A filter_mask_method different from the cached one discards all slots.
     */
    public GlossCollection filterByCase( int mask_case, int filter_mask_method,
                CharacterIterator ci, int begin, int end )
    {
        /*  create a smaller array from prefiltered gloss collection
            or use cache from previous calls if possible */
        final int index = CaseGloss.getFilterIndex( mask_case );
        
        if(   filtered == null
           || this.filter_mask_method != filter_mask_method )
        {
            filtered = new GlossCollection[ 256 ];
            this.filter_mask_method = filter_mask_method;
        }
        
        if( filtered[ index ] == null )
          filtered[ index ] = CaseGloss.prefilterByCase( this, mask_case, filter_mask_method );

        return CaseGloss.refilterByCase( filtered[ index ], mask_case, filter_mask_method, ci, begin, end );
    }
    
    /**
     * The case of the text between begin and end is read from ci, transformed by applyMethod with
     * method, and used as the mask for filterByCase.
     */
    public GlossCollection filterByStringCase( int filter_mask_method, int method,
            CharacterIterator ci, int begin, int end )
    {
        int tcase = CaseGloss.applyMethod(
                CaseGloss.CaseExtractor.getSubStringCase( ci, begin, end ),
                method );
        return filterByCase( tcase, filter_mask_method, ci, begin, end );
    }

    /**
     * Copy on write: no new collection exists while each gloss comes back as the same object, and
     * the first changed result creates one seeded with the earlier nodes and their owners. Later
     * unchanged glosses keep their owners, replacements are added without an owner or skipped if
     * equal to one already there, and null results are dropped. Returns this if nothing changed
     * and null if everything was dropped. Example: [A, B, C] with only B becoming B2 yields a new
     * [A, B2, C].
     */
    public GlossCollection applyGlossProcessor( GlossProcessor gp )
        throws DLTException
    {
        GlossCollection dstgc = null;
        
        for( GlossListElement gle = first; gle != null; gle = gle.next )
        {
            Gloss orgg = gle.gloss;
            Dictionary owner = gle.getOwnerDictionary();
            Gloss res = orgg.applyGlossProcessor( gp );
            
            if( res == orgg )
            {
                if( dstgc != null )
                    dstgc.add( orgg, owner );
            }
            else // modified
            {
                if( dstgc == null )
                {
                    dstgc = new GlossCollection();
                    
                    // copy the already processed collection
                    for( GlossListElement g2 = first; g2 != gle; g2 = g2.next )
                        dstgc.add( g2.gloss, g2.getOwnerDictionary() );
                }

                // add not null
                if( res != null )
                    dstgc.add( res );
                
                // do not add null    
            }
        }
        
        if( dstgc == null )
            return this;
        if( dstgc.isEmpty() )
            return null;
        return dstgc;
    }
    
    /**
     * Same copy-on-write walk, but the processor receives each gloss directly rather than through
     * Gloss.applyGlossProcessor, so glosses with children are processed instead of raising
     * DLTException as in the base version.
     */
    public GlossCollection applyGlossProcessorShallow( GlossProcessor gp )
    	throws DLTException
    {
        GlossCollection dstgc = null;
        
        for( GlossListElement gle = first; gle != null; gle = gle.next )
        {
            Gloss orgg = gle.gloss;
            Dictionary owner = gle.getOwnerDictionary();
            Gloss res = (Gloss)gp.process( orgg );
            
            if( res == orgg )
            {
                if( dstgc != null )
                    dstgc.add( orgg, owner );
            }
            else // modified
            {
                if( dstgc == null )
                {
                    dstgc = new GlossCollection();
                    
                    // copy the already processed collection
                    for( GlossListElement g2 = first; g2 != gle; g2 = g2.next )
                        dstgc.add( g2.gloss, g2.getOwnerDictionary() );
                }

                // add not null
                if( res != null )
                    dstgc.add( res );
                
                // do not add null    
            }
        }
        
        if( dstgc == null )
            return this;
        if( dstgc.isEmpty() )
            return null;
        return dstgc;
    }
}
