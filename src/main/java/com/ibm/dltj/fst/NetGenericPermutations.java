package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

//
// A class to add permutations to a NetGeneric.  This class remembers
// how many steps away from the end of the set to go, *not* how many
// steps we've taken.
//
public final class NetGenericPermutations
{
    /**
     * Builds a MergerNode graph that accepts every order of the symbols in a set of groups. A
     * group that occurs n times contributes n picks, and a state counts the picks left in each
     * group.
     */
    static String copyright(){return
        "\n\n(C) Copyright Example Vendor Inc. 2003, 2009.\n\n"; }

    /**
     * Symbol to its group's data; every member of a group maps to the same object.
     */
    final Map<Integer, TransData> trans_map;

    final NetGenericMerger.MergerNode end_node;
    final NetGenericMerger.MergerNode start_node;

    /**
     * Length of each group, indexed by group number.
     */
    final int[] group_counts;

    /**
     * How many occurrences of each group may be left unused.
     */
    final int[] optional_states;

    /**
     * Every symbol with its group number, in ascending symbol order.
     */
    final TransGroupPair[] sorted_trans;

    static final int[] empty_array = new int[0];

    // Really simple constructor.
    //
    private NetGenericPermutations(Map<Integer, TransData> trans_map,
                                   int[] stateCounts,
                                   NetGenericMerger.MergerNode end_node,
                                   int[] group_counts, int[] optional_states,
                                   TransGroupPair[] sorted_trans)
    {
        this.trans_map = trans_map;
        this.end_node = end_node;
        this.group_counts = group_counts;
        this.optional_states = optional_states;
        this.sorted_trans = sorted_trans;

        int total = 0;
        // Counts only the required picks. For example, a group that occurs 3 times with 1 optional
        // occurrence adds 2.
        for( int g = 0; g < stateCounts.length; ++g ) {
            // This is the total number of options, minus the number
            // that are optional, and thus represent termination
            // states.
            //
            total += stateCounts[g]-optional_states[g];
        }

        this.start_node = new PermNode(stateCounts,total);
    }

    NetGenericMerger.MergerNode getPermutations()
    {
        return start_node;
    }

    static NetGenericPermutations createPermutations(int[][] groups,
                                                     boolean[] optionals,
                                                     NetGenericMerger.MergerNode node)
        throws DLTException
    {
        // Keys are transitions; values are objects containing the
        // transitions' group indices and the number of groups in
        // which they occur.
        //
        Map<Integer, TransData> dataByTrans = new HashMap<Integer, TransData>(groups.length);

        ArrayList<TransGroupPair> pairList = new ArrayList<TransGroupPair>(groups.length);
        IntArray groupLengths = new IntArray(groups.length);

        int row = 0;
        int groupCount = 0;
        for( int[] group : groups ) {
            // Groups are identified by their first symbol, so a repeated group adds to the count
            // of the existing entry.
            TransData data = dataByTrans.get(group[0]);
            if( data != null ) {
                // Duplicate group -- count it, and check that it
                // matches the existing group.
                //
                ++data.count;
                if( optionals!=null && optionals[row] )
                    ++data.optional_count;
                // Any other overlap returns null, which makes addPermutations split the groups.
                if( !Arrays.equals(data.group,group) )
                    return null; // Overlapping groups that differ.
            } else {
                TransData newData = new TransData(groupCount++,group);
                if( optionals!=null && optionals[row] )
                    ++newData.optional_count;

                // Set up the symbol-to-data map from which we build
                // the rest of the permutation structures.
                //
                for( int k = 0; k < group.length; ++k )
                    if( dataByTrans.put(group[k],newData) != null )
                        return null; // Duplicate members.

                // These pairs are sorted into an array below.
                //
                for( int k = 0; k < group.length; ++k )
                    pairList.add(new TransGroupPair(group[k],newData.group_idx));

                groupLengths.add(group.length);
            }
            ++row;
        }

        // Sort by transition.
        //
        TransGroupPair[] pairs = pairList.toArray(new TransGroupPair[0]);
        // Sorting lets gatherLinks return links in ascending symbol order.
        Arrays.sort(pairs);

        int[] lengths = groupLengths.getData();
        // This is the number of times the n-th group appears in the
        // set.
        //
        int[] counts = new int[lengths.length];
        int[] optionalCounts = new int[lengths.length];

        // Copy over the data from the hashed TransData objects.
        //
        for (Map.Entry<Integer, TransData> entry : dataByTrans.entrySet()) {
          // Visited once per member symbol, each time writing the same shared values.
          counts[entry.getValue().group_idx] = entry.getValue().count;

          optionalCounts[entry.getValue().group_idx] = entry.getValue().optional_count;
        }

        return new NetGenericPermutations(dataByTrans,counts,
                                          node,lengths,optionalCounts,
                                          pairs);
    }

    /**
     * Attaches the permutations of the given groups to {@code generic} at the
     * position of {@code iterator}, ending in {@code node}. Groups that
     * partially overlap are split, and the parts are added separately.
     * @param iterator Iterator at whose position the permutations sub-fst is anchored.
     * @param groups A {@code int[][]}
     * @param optionals A {@code boolean[]}
     * @param node The node reached after a complete permutation
     * @throws DLTException if attaching fails
     */
    static void addPermutations(NetGeneric generic,
                                NetGeneric.IndexIterator iterator,
                                int[][] groups,
                                boolean[] optionals,
                                NetGenericMerger.MergerNode node)
        throws DLTException
    {
        NetGenericPermutations perm = createPermutations(groups,optionals,node);

        // A null result means some groups partially overlap.
        if( perm != null )
            generic.attachFSA(iterator,perm.getPermutations());
        else {
            int maxLeft = groups.length;

            // At least one group can be reduced.
            //
            for( int left = 0; left < maxLeft; ++left ) {
                int[] groupLeft = groups[left];

                for( int right = left+1; right < maxLeft; ++right ) {
                    int[] groupRight = groups[right];

                    if( !Utils.setsIntersect(groupLeft,groupRight) ) continue; // Disjoint
                    if( Arrays.equals(groupLeft,groupRight) ) continue; // Identical

                    int[] intersect = Utils.intersection(groupLeft,groupRight);

                    // The right group lies inside the left one. The left is split into the
                    // intersection and the remainder, each added in turn, and then restored. For
                    // example, a left of {1,2,3} and a right of {2,3} give runs with {2,3} and
                    // then {1}.
                    if( Arrays.equals(intersect,groupRight) ) {
                        groups[left] = intersect;

                        addPermutations(generic,iterator,
                                        groups,optionals,node);

                        groups[left] =
                            Utils.removeExisting(groupLeft,intersect);

                        addPermutations(generic,iterator,
                                        groups,optionals,node);
                        groups[left] = groupLeft;
                    } else {
                        // Otherwise the right group is the one split.
                        groups[right] = intersect;

                        addPermutations(generic,iterator,
                                        groups,optionals,node);

                        groups[right] =
                            Utils.removeExisting(groupRight,intersect);

                        addPermutations(generic,iterator,
                                        groups,optionals,node);
                        groups[right] = groupRight;
                    }

                    // One split per call is enough, because the recursive calls split any
                    // remaining overlaps.
                    return;
                }
            }
        }
    }

    /**
     * Attaches the permutations of the given groups to {@code generic} at the
     * position of {@code iterator}, ending in a node that has the single
     * transition {@code end_index} with the value {@code end_value}.
     * @param iterator Iterator at whose position the permutations sub-fst is anchored.
     * @param groups A {@code int[][]}
     * @param optionals A {@code boolean[]}
     * @param end_index The transition index of the end node.
     * @param end_value The value of the end node's transition.
     * @throws DLTException if attaching fails
     */
    static void addPermutations(NetGeneric generic,
                                NetGeneric.IndexIterator iterator,
                                int[][] groups,
                                boolean[] optionals,
                                int end_index,
                                Object end_value)
        throws DLTException
    {
        addPermutations(generic,iterator,groups,optionals,
                        new EndNode(end_index,end_value));
    }

    /**
     * Terminal node that offers only the single value transition end_index and has no links.
     */
    static final class EndNode
        implements NetGenericMerger.MergerNode
    {
        final int end_index;
        final Object end_value;

        EndNode(int end_index, Object end_value)
        {
            this.end_index = end_index;
            this.end_value = end_value;
        }

        public int[] gatherLinks()
        {
            return empty_array;
        }

        public NetGenericMerger.MergerNode getTransition(int symbol)
            throws DLTException
        {
            // Never followed, because gatherLinks returns no links.
            assert false;

            return null;
        }

        public boolean startCopy()
            throws DLTException
        {
            return true;
        }

        public boolean transitionPresent(int symbol)
        {
            return symbol == end_index;
        }

        public Object transitionValue(int symbol)
            throws DLTException
        {
            assert symbol == end_index;

            return end_value;
        }

        public void finalizeCopy()
        {
            // Nothing to do.
        }
    }

    final class PermNode
        implements NetGenericMerger.MergerNode
    {
        int[] state;
        int state_count;

        PermNode(int[] state,int state_count)
        {
            this.state = state;

            assert state_count >= 0;

            this.state_count = state_count;
        }

        public boolean startCopy()
            throws DLTException
        {
            return true;
        }

        /**
         * Links are the symbols of every group that still has picks left, in sorted order.
         */
        public int[] gatherLinks()
        {
            int count = 0;
            for( int g = 0; g < state.length; ++g )
                if( state[g] > 0 )
                    count += group_counts[g];

            int[] links = new int[count];
            int k = 0;
            for( TransGroupPair pair : sorted_trans )
                if( state[pair.group_idx] > 0 )
                    links[k++] = pair.trans;

            return links;
        }

        public boolean transitionPresent(int n)
        {
            // Once no required states remain, the end node's
            // transitions are available as well.
            //
            if( state_count == 0
                && end_node.transitionPresent(n) )
                return true;

            TransData data = trans_map.get(n);

            return data!=null ? state[data.group_idx] > 0 : false;
        }

        public Object transitionValue(int n)
            throws DLTException
        {
            if( state_count == 0 && end_node.transitionPresent(n) )
                return end_node.transitionValue(n);
            else
                return null;
        }

        public NetGenericMerger.MergerNode getTransition(int n)
            throws DLTException
        {
            // Called only for symbols this node offers, so data is not null.
            TransData data = trans_map.get(n);

            int[] nextState = state.clone();

            --nextState[data.group_idx];

            assert nextState[data.group_idx] >= 0;

            int state_count = this.state_count;

            // Only required picks lower state_count. For example, with 3 occurrences and 1
            // optional, picks taken while 3 and then 2 remain lower it, and the last pick does
            // not.
            if( state[data.group_idx] > optional_states[data.group_idx] )
                --state_count;

            return new PermNode(nextState,state_count);
        }

        public void finalizeCopy()
        {
            // Nothing to do.
        }

        /**
         * Nodes with equal remaining counts accept the same suffixes, so hashing and equality on
         * state let the merger share them.
         */
        public int hashCode()
        {
            return Arrays.hashCode(state);
        }

        public boolean equals(Object o)
        {
            // We assume that all of the compared objects, being
            // subnodes of a permutation object, share exactly the
            // same set of states and constraints of each substate.
            //
            PermNode node = (PermNode)o;
            return Arrays.equals(state,node.state);
        }
    }

    private static final class TransGroupPair
        implements Comparable<TransGroupPair>
    {
        int trans;
        int group_idx;

        TransGroupPair(int trans,int group_idx)
        {
            this.trans = trans;
            this.group_idx = group_idx;
        }

        public int compareTo(TransGroupPair pair)
        {
            // Orders pairs by symbol.
            return trans - pair.trans;
        }
    }

    private static final class TransData
    {
        int group_idx;
        int count;
        int optional_count;

        int[] group;

        /**
         * The first occurrence starts count at 1; optional_count is raised by the caller.
         */
        TransData(int group_idx, int[] group)
        {
            this.group_idx = group_idx;
            count = 1;
            optional_count = 0;

            this.group = group;
        }
    }
}
