package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;

/**
 * The merger object performs the merge algorithm for the merging of two
 * decision nets. The right side root node appears always
 * explicitly in this class.<p>
 *
 *
 */
class NetGenericInPlaceMerger extends NetGenericMergerBase implements NetGeneric.ChangeEncapsulator {

   /**
    * The copyright notice.
    */
   static String getCopyright() {
      return "\n\nLicensed Materials - Property of Example Vendor\nASW16ZZ\n(C) Copyright Example Vendor 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
   }

   /** The right side root node */
   int    rroot;

   /** The loop map of already processed (right, left) node pairs. */
   final HashMap<Utils.HashableIntPair,Utils.ModifiableIntPair> loopMap;

   /**
    * Construction and initializing the merger object.
    *
    * @param ma The FSM the branches belong to.
    * @param rr The index of the right side root.
    */
   NetGenericInPlaceMerger
      (NetGenericFullAccess ma, int rr)
   {
      this(ma,rr,null);
   }

   NetGenericInPlaceMerger
      (NetGenericFullAccess ma, int rr, final NetGenericMinimizer r)
   {
      super(ma, r);
      rroot = rr;
      loopMap = new HashMap<Utils.HashableIntPair,Utils.ModifiableIntPair>();
   }

   void reset(int rr) {
      rroot = rr;
      loopMap.clear();
      assert stack.isEmpty();
      index_counter = 0;
   }

   /** 
    * The entry point of the merging process. Perform the merge. 
    *
    * @param lroot the left side root node.
    *
    * @return The root node of the combined decision net.
    */
   public int
   Apply(int lroot) throws DLTException {
      assert loopMap.isEmpty();

      // An empty or identical left root returns the right root.
      if(lroot == -1 || lroot== rroot) {
         // one output branch or the other
         return rroot;
      } else if(rroot == -1) {
         // start with a different branch
         return lroot;
      } else {
         // both non-null, so union
         return mergeRecursion(lroot,rroot).l;

      }
   }

   /**
    * Merges the given branches, keeping the current stack state.
    *
    * @param lroot the left side root node.
    * @param rr the right side root node.
    * @return The root node of the merged branches.
    */
   int mergeBranchesInLoopMaker(int lroot,  int rr)
         throws DLTException
   {
      rroot = rr;
      loopMap.clear();

      return Apply(lroot);
   }

   /** Generic entry point for merging two FSMs.
    * @param a The left root node.
    * @param b The right root node.
    *@return The root node of the merged decison nets
    */
   public int
   mergeBranches(int a, int b) throws DLTException {
      /* initializing */
      reset(b);
      return Apply(a);
   }

   /**
    * The implements the decision net merging algorithm. The transitions of both
    * nodes are united; values at indexes below the first link index are merged by
    * the value manipulator, link transitions are merged recursively.
    *
    * @param lroot The node index of the left side.
    * @param rr The node index of the right side.
    * @return the merged node and its stack index.
    *
    */
   final Utils.ModifiableIntPair
   mergeRecursion(int lroot, int rr) throws DLTException {

      /* Already processed pairs are kept in loopMap so shared nodes and loops
       * are handled only once. */
      final Utils.HashableIntPair cs = new Utils.HashableIntPair(rr,lroot);
      // Keyed like the intersector, so a loop back to a pair already in progress returns its
      // reserved node.
      Utils.ModifiableIntPair 
      b_prime = loopMap.get(cs);

      if ( b_prime != null )
         return b_prime;

      int c, a_node, base_index;
      boolean child_leftis, child_rightis;
      final int max_index = fsa.getMaxIndex();
      
      // The new node is reserved so that the transitions of both inputs fit.
      final int n = fsa.reserveFitForMerge(lroot, rr);
      final int node_index = index_counter++;
      b_prime =
         new Utils.ModifiableIntPair(n,node_index);
      loopMap.put(cs,b_prime);
      stack.add(b_prime);

      int index_cur = node_index + 1;
      // Every index up to max_index is checked; a transition on only one side is copied as it is,
      // making this a union.
      for(base_index = 1;base_index<max_index;base_index++) {
         child_leftis  = fsa.transitionPresent(lroot,base_index);
         child_rightis = fsa.transitionPresent(rr, base_index);
         if (child_rightis && !child_leftis) {
            // right transition without corresponding left transition
            a_node = fsa.transitionValue(rr,base_index);
         } else if (child_leftis && !child_rightis) {
            // left transition that right side does not know about
            a_node = fsa.transitionValue(lroot,base_index);
         } else if (child_leftis && child_rightis) {
            // transition in both sides
            c = fsa.transitionValue(lroot,base_index);
            int b = fsa.transitionValue(rr,base_index);
            /* Values below the first link index are merged by the value manipulator */
            if (base_index < fsa.getFirstLinkIndex() ) {
               // Value indexes are combined by the value manipulator, which may merge gloss
               // collections or throw when two plain values differ.
               a_node = fsa.getIntegerValueManipulator().integerValueMergeInternal(base_index, c, b);
           } else {
               // Equal child links are shared as they are; different ones are merged recursively.
               if(c!=b) {
                  final Utils.ModifiableIntPair child =
                     mergeRecursion(c,b);
                  a_node = child.l;
                  if(child.r<index_cur)
                     index_cur=child.r;
               }
              else
                 a_node = c;
            }
         } else { // niether has a transition. Great, just skip it
            continue;
         }

         // set the value, overwriting the old one if necessary.
         fsa.setNodeCell(n, base_index, a_node);
      }
      integrateNode(b_prime,index_cur,node_index);
      
      return b_prime;
   }
}
