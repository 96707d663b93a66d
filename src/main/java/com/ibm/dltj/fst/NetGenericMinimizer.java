package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Merges equivalent nodes of a looping sub-FSA and then either reuses an identical loop already in
 * the FSA or attaches the merged loop in place. A ModifiableIntPair's value is the node it was
 * created for. Its l field holds the node it maps to, and its r field holds a visit marker, where
 * Integer.MAX_VALUE means finished.
 */
class NetGenericMinimizer {
  static String getCopyright() { return
    "\n\nLicensed Materials - Property of Example Vendor\n"+
    "ASW16ZZ\n"+
    "(C) Copyright Example Vendor Inc. 2003, 2009. All Rights Reserved.\n"+
    "US Government Users Restricted Rights - Use, duplication or\n"+
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; }

  /** First transition index; index zero is not used. */
  static final int INDEX_UNMAPPED = 1;

  /**
   * Every node, link and value operation in this class goes through this FSA.
   */
  private final NetGenericFullAccess fsa;

  // Reference counter of the FSA.
  private final LoopReferenceCounter references;

  // Class leaders of the loop being minimized, mapped to their pairs.
  private final Map<Integer, Utils.ModifiableIntPair> nodeMap;

  // An equivalence-class partitioning mapping from members to the member
  // lists of their classes; the first member is the class leader.
  private Map<Integer,List<Utils.ModifiableIntPair>> classMap;

  /** Create a minimizer object to be used for minimizing loops. */

  public NetGenericMinimizer(NetGenericFullAccess fsa) {
    this.fsa = fsa;

    // Self-reference records decide which bases can be compared against a new loop.
    references = this.fsa.getReferences();
    // Reused by every minimizeLoop call; transformNodeMap clears it first.
    nodeMap = new HashMap<Integer, Utils.ModifiableIntPair>();
    classMap = null;
  }

  /**
   * Checks that there are no links from the <tt>classMap</tt> into any external
   * nodes. Of course, this check will fail if there are any actual payload
   * values on the leaf links...
   */

  boolean hasNoPayload() {
    // Requires classMap to be set, so it is only meaningful between minimizeLoop's assignment and
    // release of the map.
    for( Map.Entry<Integer,List<Utils.ModifiableIntPair>> entry : classMap.entrySet() ) {
      int node = entry.getKey();
      
      int index;
      // Cells below the first link index hold values, so any present one counts as payload.
      for( index = INDEX_UNMAPPED; index < fsa.getFirstLinkIndex(); index++ )
        if( fsa.transitionPresent(node, index) )
          return false;

      // A link is allowed only when it stays inside the class map.
      for( ; index < fsa.getMaxIndex(); index++ )
        if( fsa.transitionPresent(node, index) 
            && classMap.get(fsa.transitionValue(node, index)) == null )
          return false;
    }

    return true;
  }

  /**
   * Minimizes the sub-FSA at a given node.
   *
   * @return index of the minimized FSA
   */

  public int minimizeLoop(int node,
                          Map<Integer,List<Utils.ModifiableIntPair>> classMap) {
    // Every member of a class shares one list object, so list identity is what tests class
    // membership.
    this.classMap = classMap;

    // The classMap table should always have at least one entry.
    if( classMap.size() > 1 ) {
      // separateClasses() returns true if a change was made.
      while( separateClasses() )
        ;

      // The equivalence classes are now correct, so we can alter the FSA.
      applyClassSharing();
      // The root may have been a non-leader that applyClassSharing deleted, so it is redirected to
      // its leader.
      node = classMapped(node);         // Reassign the root-node
    }

    // Must run after the classes are final, because it drops every non-leader entry from classMap.
    transformNodeMap();
    // Sets each leader pair's l, which remapClassMembers then copies to the other members, so this
    // order must hold.
    int spot = findMinimizedLoopSpot(node);

    // Remap all satellite entries to sharing class representatives.
    remapClassMembers();

    // Also makes a later hasNoPayload call fail on null.
    this.classMap = null;               // Release memory
    return spot;
  }

  /**
   * Separate classes that are not equivalent. Returns a flag that tells if any
   * non-equivalent classes were moved.
   */

  private boolean separateClasses() {
    // Repeated until no split happens. Each pass refines the partition, so the loop ends once
    // every class is stable.
    Map<Integer, List<Utils.ModifiableIntPair>> newMap
      = new HashMap<Integer, List<Utils.ModifiableIntPair>>();
    boolean changed = false;

    for( Map.Entry<Integer, List<Utils.ModifiableIntPair>> entry : classMap.entrySet() ) {
      int key = entry.getKey();
      List<Utils.ModifiableIntPair> members = entry.getValue();

      // Separate out all the members that are equivalent.
      if( key != members.get(0).getValue() )
        continue;                       // Only compare to treenodes, not leaves.
      List<List<Utils.ModifiableIntPair>> classes = new LinkedList<List<Utils.ModifiableIntPair>>();
      Iterator<Utils.ModifiableIntPair> it = members.iterator();
      List<Utils.ModifiableIntPair> current = new LinkedList<Utils.ModifiableIntPair>();
      Utils.ModifiableIntPair first = it.next();
      current.add(first);
      // Nodes are re-registered in new lists even when nothing splits; newMap is kept only on
      // change.
      newMap.put(first.getValue(), current);
      classes.add(current);

      while( it.hasNext() ) {
        Utils.ModifiableIntPair member = it.next();
        int memberNode = member.getValue();
        List<Utils.ModifiableIntPair> target = null;

        nextClass:
        for( List<Utils.ModifiableIntPair> cls : classes ) {
          int clsNode = cls.get(0).getValue();

          // Reaching the end of this loop without leaving it means every cell matched.
          for( int cell = INDEX_UNMAPPED; cell < fsa.getMaxIndex(); cell++ ) {
            boolean transitionPresent 
              = fsa.transitionPresent(memberNode, cell);
            if( transitionPresent == fsa.transitionPresent(clsNode, cell) ) {
              if( !transitionPresent )
                continue;               // Both lack this character
              int linkA = fsa.transitionValue(memberNode, cell);
              int linkB = fsa.transitionValue(clsNode, cell);
              if( linkA == linkB )
                continue;               // Same node link

              // If the link goes to a different node, but different nodes in
              // the same equivalence class, then we'll call them equivalent.
              if( cell >= fsa.getFirstLinkIndex() ) {
                List<Utils.ModifiableIntPair> shared = classMap.get(linkA);
                if( shared != null
                    && shared == classMap.get(linkB) )
                  continue;
              }
            }
            // Reached only on a mismatch, since every match continues above, so the member is
            // tried against the next class.
            if( cell != fsa.getMaxIndex() )
              continue nextClass;       // Try the next class
          }

          target = cls;                 // We've found a match
          break;
        }

        // Move the node to that equivalence class for now.
        if( target == null ) {
          target = new LinkedList<Utils.ModifiableIntPair>();
          classes.add(target);

          // A new class means the partition changed and another pass is needed, since links into
          // the split class may now differ.
          changed = true;
        }

        target.add(member);
        newMap.put(member.getValue(), target);
      }
    }

    // If any changes were made, update our main class map.
    if( changed )
      // Use this new map.
      classMap = newMap;

    return changed;
  }

  /**
   * Map a node reference to the leader for the equivalence class that it lies
   * in.
   */

  private int classMapped(int node) {
    List<Utils.ModifiableIntPair> list = classMap.get(node);
    if( list == null )
      return node;
    return list.get(0).getValue();
  }

  /** Force all nodes in a class to have the same pointers. */

  private void applyClassSharing() {
    for( Map.Entry<Integer,List<Utils.ModifiableIntPair>> entry : classMap.entrySet() ) {
      int node = entry.getKey();

      // Deleted without dropping references, because the leader takes over the incoming links.
      if( node != entry.getValue().get(0).getValue() ) {
        // Non-leader members are dropped; the class leader replaces them.
        fsa.deleteNodeNoMapRef(node);
        continue;
      }

      for( int index = fsa.getFirstLinkIndex(); index < fsa.getMaxIndex(); index++ ) {
        if( fsa.transitionPresent(node, index) ) {
          int target = fsa.transitionValue(node, index);
          int mapped = classMapped(target);
          if( mapped != target )
            // Redirect the link to the class leader.
            fsa.setNodeCell(node, index, mapped);        
        }
      }
    }
  }

  /**
   * Tests whether the loop reached from node is structurally identical to the one reached from
   * left. While the comparison runs, each visited pair records right as its marker in r and its
   * counterpart in l.
   */
  private final boolean matchingLoops(int node, 
                                      int left, int right) {
    // See if we've already examined this node with this caller.
    Utils.ModifiableIntPair pair = nodeMap.get(node);
    
    // Nodes outside the map, or already finished, can never match.
    if( pair != null
        && pair.r != Integer.MAX_VALUE ) {
      // Already visited during this comparison, so it must have been
      // matched to the same node.
      if( pair.r == right )
        return pair.l == left;

      // Check transition equality at this node.
      for( int cell = INDEX_UNMAPPED; cell < fsa.getMaxIndex(); cell++ ) {
        boolean transitionPresent = fsa.transitionPresent(node, cell);
        if( transitionPresent != fsa.transitionPresent(left, cell) )
          return false;
        if( transitionPresent 
            && cell < fsa.getFirstLinkIndex()
            && fsa.transitionValue(node, cell)
            != fsa.transitionValue(left, cell) )
          return false;
      }

      // Every link should have a counterpart.                                
      pair.r = right;
      pair.l = left;
      for( int cell = INDEX_UNMAPPED; cell < fsa.getMaxIndex(); cell++ ) {
        if( fsa.transitionPresent(node, cell) ) {
          int nodeLink = fsa.transitionValue(node, cell);
          int leftLink = fsa.transitionValue(left, cell);

          if( nodeLink != leftLink ) {
            // A differing value cell can never match.
            if( cell < fsa.getFirstLinkIndex() )
              return false;

            if( nodeLink != leftLink
                && !matchingLoops(nodeLink, leftLink, right) )
              return false;
          }
        }
      }

      return true;
    }

    return false;
  }

  /** Move a (no longer) loopish node over to a more minimal location. */

  private final int moveMinimizedLoop(int node) {
    // Marks finished nodes and deletes the loop depth-first, returning the counterpart that was
    // recorded for node.
    Utils.ModifiableIntPair pair = nodeMap.get(node);

    // Nodes outside the loop, or ones already moved, are left as they are.
    if( pair == null
        || pair.r == Integer.MAX_VALUE )
      return node;

    // Indicate that this loop node is done.
    pair.r = Integer.MAX_VALUE;

    // Follows the loop links so every loop node is released, even when it is reached again through
    // a cycle.
    for( int index = fsa.getFirstLinkIndex(); index < fsa.getMaxIndex(); index++ )
      if( fsa.transitionPresent(node, index) )
        moveMinimizedLoop(fsa.transitionValue(node, index));

    // Note: do *not* dereference the link.
    fsa.deleteNodeNoMapRef(node);

    // pair.l still holds the matching node recorded by matchingLoops, which now stands in for
    // node.
    return pair.l;
  }

  /** Returns true for any node that is self-referenced. */

  private boolean isLoopMatchCandidate(int node) {
    return references.selfReferenced(node);
  }

  /**
   * No existing loop matched, so every loop node is kept in place and registered against the new
   * root.
   */
  private final int addMinimizedLoop(int node) {
    for( Map.Entry<Integer,Utils.ModifiableIntPair> entry : nodeMap.entrySet() )
      references.createSelfReference(entry.getKey(), node);

    for( Map.Entry<Integer,Utils.ModifiableIntPair> entry : nodeMap.entrySet() ) {
      entry.getValue().r = Integer.MAX_VALUE;
      entry.getValue().l = fsa.attachNonloopingNode(entry.getKey());
      // Attaching in place must keep the node's own index, so each pair maps to itself.
      assert entry.getValue().l == entry.getKey();
    }
    
    return node;
  }

  /**
   * Deletes the nodes of the node map if the loop carries no values and has
   * no links leaving it. Returns true if the nodes were deleted.
   */

  private boolean checkEmpty(int node) {
    // Only for the loop as a whole: one value cell or one outgoing link anywhere keeps every node.
    int maxIndex = fsa.getMaxIndex();
    int firstLinkIndex = fsa.getFirstLinkIndex();

    for( Utils.ModifiableIntPair pair : nodeMap.values() ) {
      int pairLeft = pair.l;

      // No value transitions.
      int cell;
      for( cell = INDEX_UNMAPPED; cell < firstLinkIndex; cell++ )
        if( fsa.transitionPresent(pairLeft, cell) )
          return false;

      // No non-loop links.
      for( ; cell < maxIndex; cell++ )
        if( fsa.transitionPresent(pairLeft, cell)
            && nodeMap.get(fsa.transitionValue(pairLeft, cell)) == null )
          return false;
    }

    // Delete our mess.
    for( Utils.ModifiableIntPair pair : nodeMap.values() ) {
      // An l of -1 marks a deleted node and guards against deleting it twice.
      if( pair.l != -1 ) {
        fsa.deleteNodeNoMapRef(pair.l);
        pair.l = -1;
        pair.r = Integer.MAX_VALUE;
      }
    }

    return true;
  }

  /**
   * Find a place where this node map loop may be moved (recursively), otherwise
   * find out which loops must be added anew. Note that this function moves
   * some (if not all) of the loopish graph.
   */

  private int findMinimizedLoopSpot(int node) {
    // An empty loop yields -1 rather than a node.
    if( checkEmpty(node) )
      return -1;

    // Scan the bases up to the last base for a matching loop.
    int spot = node;
    // Includes the last base itself.
    for( int candidate = 0; candidate <= fsa.getLastBase(); candidate++ ) {
      // Don't match the loop against itself.
      if( candidate == node
          || !isLoopMatchCandidate(candidate) )
        continue;

      // The negated candidate marks the nodes visited in this comparison.
      if( matchingLoops(node, candidate, -candidate) ) {
        spot = candidate;
        break;
      }
    }

    // We found a matching loop, so move this one onto it.
    if( spot != node )
      return moveMinimizedLoop(node);
    else
      return addMinimizedLoop(node);
  }

  /** Set up a node map for minimizing the loop that is to be added. */

  private void transformNodeMap() {
    // Leftover entries from an earlier loop would be counted as part of this loop.
    nodeMap.clear();

    // Only the class leaders of the class map are kept.
    for( Iterator<Map.Entry<Integer,List<Utils.ModifiableIntPair>>> iterator = classMap.entrySet().iterator();
         iterator.hasNext(); ) {
      Map.Entry<Integer,List<Utils.ModifiableIntPair>> entry = iterator.next();
      int key = entry.getKey();
      Utils.ModifiableIntPair pair = entry.getValue().get(0);
      if( pair.getValue() == key ) {
        // Only stow the treenodes.
        pair.r = INDEX_UNMAPPED;
        nodeMap.put(entry.getKey(), pair);
      } else
        // Toss the leaf nodes and non-leader treenodes.
        iterator.remove();
    }
  }

  /**
   * Points every non-leader at the final location of its leader and marks it finished.
   */
  private void remapClassMembers() {
    for( List<Utils.ModifiableIntPair> members : classMap.values() ) {
      // A leader's l is -1 when checkEmpty deleted the loop, so members also get -1.
      int leader = members.get(0).l;

      Iterator<Utils.ModifiableIntPair> iterator = members.iterator();
      iterator.next();                  // Skip the leader
      while( iterator.hasNext() ) {
        Utils.ModifiableIntPair pair = iterator.next();

        pair.l = leader;
        pair.r = Integer.MAX_VALUE;
      }
    }
  }

  /**
   * This method checks to make sure that the specified FSA (which is taken
   * as-is) has all equivalent subgraphs shared. It will return true if ever
   * the shared-object is entirely empty, or does not yet exist.
   */

  boolean verifyMinimality() {
    // Build the class mapping
    if( !references.initialized() )
      // Nothing to minimize.
      return true;

    // Seed the set-equality partition.
    classMap = new HashMap<Integer,List<Utils.ModifiableIntPair>>();
    // A single shared list seeds one class that holds every allocated node; separateClasses then
    // splits it apart.
    List<Utils.ModifiableIntPair> members = new ArrayList<Utils.ModifiableIntPair>();

    // Stops before the last base, unlike findMinimizedLoopSpot, which includes it.
    for( int node = 0; node < fsa.getLastBase(); node++ ) {
      if( references.allocated(node) ) {
        // Seed the class mapping.
        members.add(new Utils.ModifiableIntPair(node, 0));
        classMap.put(node, members);
      }
    }

    while( separateClasses() )
      ;

    // All classes should be size 1, otherwise it's not a minimal tree.
    for( Map.Entry<Integer,List<Utils.ModifiableIntPair>> entry : classMap.entrySet() )
      if( entry.getValue().size() != 1 ) {
        // A class with more than one node means equivalent subgraphs are still stored separately.
        System.err.println("**** Non-minimal FSA. Classes:");
        System.err.println(classMap);

        return false;
      } else
        assert entry.getValue().get(0).l == entry.getKey();

    return true;
  }
}
