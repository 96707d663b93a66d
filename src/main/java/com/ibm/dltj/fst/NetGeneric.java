package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 
 * Generic version of the interface for accessing and modifying 
 * a net structure.
 * 
 */

public interface NetGeneric 
        extends NetGenericReadOnly, NetGenericStatistics, NetGenericInitializer {
    
    static String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2003, 2009.\n\n";
    
    /**
     * Get the object used to manipulate integer values on arcs.
     * 
     * @return Integer value manipulator.
     */
    IntegerValueManipulator getIntegerValueManipulator();
    
    /**
     * Get a builder for regular expressions interior to this type of net. 
     * 
     * @return Regular expression builder.
     */
    NetGenericRegExBuilder getRegExBuilder();
    
    /**
     * Maps arc values to the ints kept in cells and back.
     */
    public static interface IntegerValueManipulator {

        /**A simple integer value manipulator.*/
        public static class Default implements IntegerValueManipulator {
        
            public void dereferenceIntegerValue(int state, int ch) {
                return;
            }
            
            public int referenceIntegerValue(int state, int ch) {
                // The default stores the value itself, so nothing needs to be released on
                // dereference.
                return ch;
            }
            
            public int integerValueMergeInternal( int state, int ch, int val )
                    throws DLTException {
                // Merging only passes when the arc is absent or already holds the same value; any
                // other case fails.
                if ( ch == NetFitFinder.VALUE_NOT_PRESENT
                        || ch == val )
                    return val;
                throw new DLTException(Messages.getString("wrong.call"));
            }
            
            public Object getObject(int state, int ch ) throws DLTException {
                return new Integer( ch );
            }
            
            public int integerValueMerge( int state, int ch, Object val )
                    throws DLTException {
               // A null value leaves the arc's current value as it is.
               if ( val == null )
                   return ch;
               if (val instanceof Integer) {
                   int value = ((Integer)val).intValue();
                   if ( ch == NetFitFinder.VALUE_NOT_PRESENT  
                           || ch == value )
                       return value;
               }
               throw new DLTException(Messages.getString("wrong.call"));
            }
                
            public String getName( int ch ) {
                // e.g. ch 7 gives "i7:".
                return "i" + ch + ':';
            }
        }
        
        /**
         * Dereference the value stored on the arc leading to the given state
         * with the given character, since the arc has gone away...
         * 
         * @param state The starting state for the arc in question.
         * @param ch The character value for the arc in question.
         */
        public void dereferenceIntegerValue( int state, int ch );
        
        /**
         * Reference the value stored on the arc leading to the given state
         * with the given character, returning the integer value in `ch` if it is not too big to handle.
         * 
         * @param state The starting state for the arc in question.
         * @param ch The character value for the arc in question.
         * @return The value to store on the arc, or a reference to a larger value than fits in an integer.
         */
        public int referenceIntegerValue( int state, int ch );
        
        /**
         * Make sure that the value is legal for this index.  If the arc already exists
         * then the value must be the same, otherwise the given value is returned.
         * 
         * @param state The starting state for the arc in question.
         * @param ch The character value for the arc in question.
         * @param val The proposed new value, could be remove, unchanged or break.
         * @return The adjusted value.
         */
        public int integerValueMergeInternal( int state, int ch, int val )
                throws DLTException;
            
        /**
         * Merge the old value with a given new value object.
         * 
         * @param state The starting state for the arc in question.
         * @param ch The character value for the arc in question.
         * @param val The proposed new value.
         * @return The adjusted value.
         */
        public int integerValueMerge( int state, int ch, Object val )
                throws DLTException;
            
        /** 
         * Convert into a publicly available object to represent the 
         * arc value with character ch starting from state.
         * 
         * @param state The starting state for the arc in question.
         * @param ch The character value for the arc in question.
         * @return Object representing the corresponding arc.
         */
        public Object getObject( int state, int ch ) throws DLTException;
        
        /**
         *  Make up a printable string for a specific net class.
         *  
         * @param ch The value in question.
         * @return Something printable.
         */
        public String getName( int ch );
    }

    /**
     * Special arc values: remove the arc, keep it unchanged, or break off
     * the operation.
     */
    static int VALUE_REMOVE = -1,
               VALUE_UNCHANGED = -2,
               VALUE_BREAK = -3;
    
    /**
     * Specifies an iterator over the indices.
     */
    public static interface IndexIterator {
        /**
         * Always yields 0, so it addresses only the root.
         */
        public static class EmptyIterator implements IndexIterator {
            public int first() {
                return 0;
            }
            
            public int next() {
                return 0;
            }
        }

        /**
         * Steps through arr with no bound check; the caller has to stop before the end or it will
         * throw.
         */
        public static class Array implements IndexIterator {
            
            private final int [] arr;
            private int pos; 
            
            Array (int [] arr) {
                this.arr = arr;
            }

            /**
             * Resets the position so the same array can be walked again.
             */
            public int first() {
                pos = 0;
                return arr[pos];
            };

            public int next() {
                return arr[++pos];
            };

        }
        
        public static final IndexIterator Root = new EmptyIterator();
        
        public int first();
        public int next();
    }
    
    /**
     * Object to encapsualate some arbitrary change to a character value.
     */
    public static interface ChangeEncapsulator {
        
        /**
         * Ignores the current edge value and always returns val.
         */
        public static class Setter implements ChangeEncapsulator {
            private int val;
            
            /**
             * Create a new edge modifier that always sets the edge value to the given one.
             * 
             * @param val Value to set the edge to
             */
            public Setter( int val ) {
                this.val = val;
            }
            
            public int Apply(int edge) {
                return this.val;
            }
        }
        
        public int Apply( int edge ) throws DLTException;
    }
    
    /**
     * Set the maximum index allowed.
     * 
     * @param maxInd Maximum index.
     */
    public void setMaxIndex( int maxInd ) throws DLTException;

    /*
     * Basic status methods.
     */
    
    /**
     * Test if there is an transition with a particular character value originating at the given source.
     * 
     * @param state State we're looking for.
     * @param ch Character we're looking for.
     */
     public boolean transitionPresent( int state, int ch );
     
     /**
      * Find the contents of the edge on this arc.
      * 
      * @param state State we're looking for.
      * @param ch Character we're looking for.
      * @return edge's value with NetFitFinder::VALUE_NOT_PRESENT if there's no such edge.
      */
     public int transitionValue( int state, int ch );
    
     
     /**
      * Get the payload stored in source without traversing any transitions.
      * 
      * @param state  Starting state for the transition we're looking for.
      * @param miss  Value to return if attempting to traverse a non-existant edge.
      * @return Object reference to the stored payload.
      */
     public Object getPayload(int state, int miss) throws DLTException;
     
     /**
      * Allow the user to inspect or modify the value on the indicated edge.
      * 
      * @param index Index (character) we're looking for.
      * @param change Change object we're going to use to modify the entry.
      */
     public void modifyEntry( NetGeneric.IndexIterator index,
                              NetGeneric.ChangeEncapsulator change )
             throws DLTException;
     
     /**
      * How many states does this net have?
      * 
      * @return Number of states in the net.
      */
     public int getSize();
     
     /**
      * Get signature to allow storage. 
      * 
      * @return Signature that will be stored with the net.
      */
     public int getSignature();
    
     /** 
      * What's the biggest value stored in the set of modifying  
      * cells on arcs in this index type? 
      * 
      * @return Largest integer value for a table-configurable cell in this automaton.
      */
     public int getBiggestValue();
     
     /**
      * Read the DFA from the stream. Only knows where the integer field is.
      * 
      * @param input Where to read the net from.
      */
     public void readNet( DataInput input, int maxInd, int biggestValue, int intfield )
         throws DLTException, IOException;
     
     /**
      * Write the DFA to the stream.
      * 
      * @param output Where to write the net to.
      * @return Number of bytes written.
      */
    public long writeNet( DataOutput output ) throws IOException;

    /*
     * FSA methods
     */

    /**
     * Add an FSA to this index, along with a reference object if this one is used to hold an index or another
     * object.
     * 
     * @param att The source to represent this FSA.
     * @param before The FSA we want to place.
     */
    public void attachFSA( NetGeneric.IndexIterator att,
                           NetGenericMerger.MergerNode before)
            throws DLTException;
    
    /**
     * Apply the given edit plan to this index, replacing the given state and
     * ensuring the nodes that have been copied are not reused.
     * 
     * @param att Point to remake.
     * @param before Holds a copy of the remake plan.
     */
    public void transformBranch( NetGeneric.IndexIterator att,
                                 NetGenericMerger.MergerNode before )
        throws DLTException;

    /**
     * Add an integer multiplied by the linear combination sum( base+i*mult[i]) to the table as a finite state 
     * machine and attach the reference value if the strings are accepted.
     * 
     * @param att Starting state into which we're adding the strings.
     * @param strs Array of the integers.
     * @param mults Array of multipliers.
     * @param mseed Base integer to which to add a linear combination of multipliers.
     * @param ref Reference object (NULL if unneeded).
     */
    public void addMultiple( NetGeneric.IndexIterator att,
                             final int[][] strs,
                             final boolean[] mults, int mseed,
                             final Object ref ) 
            throws DLTException;

    /**
     * 
     * Add an integer to this index, attaching the corresponding object.
     * 
     * @param att Starting state into which we're adding the strings.
     * @param strs Array of the integers.
     * @param mults Array of multipliers.
     * @param base Base integer to which to add a linear combination of multipliers.
     * @param ref Reference object (NULL if unneeded).
     */
    public void addPermutations( NetGeneric.IndexIterator att,
                                 final int[][] strs, 
                                 final boolean[] mults, int base,
                                 final Object ref )
            throws DLTException;

    /**
     * Handle any net-specific aspects of walking over all of the instances of 
     * the given state.
     * 
     * @param state
     * @param proc
     * @throws DLTException
     */
    public void forAllInstances( int state, ChangeEncapsulator proc )
            throws DLTException;
    
    public NetGenericReadOnly getReader();
    
    /**
     * Make sure that any necessary actions are performed to allow
     * modifications to occur.
     * 
     * @throws DLTException
     */
    void ensureModifyStarted() throws DLTException;
}
