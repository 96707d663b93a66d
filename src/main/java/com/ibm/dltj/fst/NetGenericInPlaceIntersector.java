package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;

/**
 * The intersector object performs the algorithm for the intersection of two
 * decision nets. 
 *<p>
 *
 *
 */
class NetGenericInPlaceIntersector extends NetGenericMergerBase implements NetGeneric.ChangeEncapsulator {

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
    * Construction and initializing the intersector object
    *
    */
   NetGenericInPlaceIntersector
      (NetGenericFullAccess ma, int rr)
   {
      this(ma,rr,null);
   }

   NetGenericInPlaceIntersector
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
    * The entry point of the intersection process. Perform the intersection.
    *
    * @param lroot the left side root node.
    *
    * @return The root node of the combined decision net.
    */
   public int
   Apply(int lroot) throws DLTException {
      assert loopMap.isEmpty();

      // -1 stands for an empty branch, so the intersection with it is the empty branch; when both
      // roots are the same, that root is the intersection.
      if (lroot == -1 || lroot == rroot) {
         // the empty branch or the common root
         return lroot;
      } else if(rroot == -1) {
         // the right branch is empty
         return rroot;
      } else {
         // both non-null, so intersection
         return mergeRecursion(lroot,rroot).l;

      }
   }

   /**
    * Intersects the given branches, keeping the current stack state.
    *
    * @param lroot the left side root node.
    * @param rr the right side root node.
    * @return The root node of the intersected branches.
    */
   int mergeBranchesInLoopMaker(int lroot, int rr)
         throws DLTException
   {
      rroot = rr;
      loopMap.clear();

      return Apply(lroot);
   }

   /** Generic entry point for intersecting two FSMs. 
    * @param a The left root node.
    * @param b The right root node.
    * @return The root node of the intersected decision nets
    */
   public int
   mergeBranches(int a, int b) throws DLTException {
      /* initializing */
      reset(b);
      return Apply(a);
   }

   /**
    * The implements the decision net intersection algorithm. Only transitions
    * present in both nodes are kept; values at indexes below the first link index
    * must agree, link transitions are intersected recursively.
    *
    * @param lroot The node index of the left side.
    * @param rr The node index of the right side.
    * @return the intersected node and its stack index.
    *
    */
   final Utils.ModifiableIntPair
   mergeRecursion(int lroot, int rr) throws DLTException {

      /* Already processed pairs are kept in loopMap so shared nodes and loops
       * are handled only once. */
      final Utils.HashableIntPair cs = new Utils.HashableIntPair(rr,lroot);
      // The key is (right, left), so the same pair reached again, as with a loop, reuses the node
      // under construction instead of recursing forever.
      Utils.ModifiableIntPair 
      b_prime = loopMap.get(cs);

      if ( b_prime != null )
         return b_prime;

      int max_index = fsa.getMaxIndex(), a_node;

      IntArray labels = new IntArray();
      int[] haveAllLabels = com.ibm.dltj.util.Utils.intersection (fsa.gatherNodeLinks(lroot),fsa.gatherNodeLinks(rr));
      // Value indexes below the first link index are kept only when both nodes have them.
      for(int base_index = 1; base_index < fsa.getFirstLinkIndex() ; ++base_index) {
         if(fsa.transitionPresent(lroot,base_index) && fsa.transitionPresent(rr, base_index))
            labels.add(base_index);
      }
      labels.addAll(haveAllLabels);
      final int n = fsa.reserveFitForTrans(labels.getData(), labels.size());
      // When no cell can be reserved, the pair maps to -1 with a stack index of MAX_VALUE, so it
      // never lowers index_cur in the parent.
      if( n == -1 ) {
         // no node could be reserved; leave this branch out.
         b_prime =
            new Utils.ModifiableIntPair(n,Integer.MAX_VALUE);
         // This failure is cached too, so the pair is not tried again.
         loopMap.put(cs,b_prime);
         return b_prime;
      }
      final int node_index = index_counter++;
      b_prime =
         new Utils.ModifiableIntPair(n,node_index);
      loopMap.put(cs,b_prime);
      // The pair is recorded and stacked before the children are visited, so a cycle back to it
      // finds it in loopMap.
      stack.add(b_prime);
      
      int c;

      int index_cur = node_index + 1;
      for(int label_index = 0 ; label_index<labels.size() ; label_index++) {
         final int base_index = labels.get(label_index);
         int base_value = fsa.transitionValue(rr, base_index);

            c = fsa.transitionValue(lroot,base_index);
            /* Values below the first link index must be identical, there
             * is no intersection of values */
            if (base_index < fsa.getFirstLinkIndex() ) {
               // Intersection needs equal values at value indexes; any difference throws and names
               // the two values.
               if( c!=base_value ) {
                  throw new 
                        DLTException( Messages.format( "error.dict.intersect",
                              new Object[] {fsa.getIntegerValueManipulator().getObject(base_index,c), 
                                 fsa.getIntegerValueManipulator().getObject(base_index,base_value)}
                        ));
               }
               a_node = c;
            } else {
               /* Different child nodes are intersected recursively. */
               if(c!=base_value) {
                  final Utils.ModifiableIntPair child =
                     mergeRecursion(c,base_value);
                  a_node = child.l;
                  // index_cur tracks the lowest stack index reached from this node, which
                  // integrateNode uses to find loop components.
                  if(child.r<index_cur)
                     index_cur=child.r;
               } else {
                  a_node = c;
               }
            }
            fsa.setOrFree(n, base_index, a_node);

         }
      // The parent's index_cur starts at node_index+1, so a value at or below node_index means a
      // child looped back to this node or an older one.
      integrateNode(b_prime,index_cur,node_index);
      
      return b_prime;
   }
}
