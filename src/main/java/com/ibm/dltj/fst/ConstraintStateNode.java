package com.ibm.dltj.fst;

import java.util.HashMap;
import java.util.Map;

/**
 * Node of a constraint automaton whose transitions are given by a
 * two-level table of characters.  The first node starts at '^' and a node
 * is final if a transition to '$' is allowed.
 *
 * <p>
 * Nodes are created on demand and shared through the first node.
 * </p>
 */
public class ConstraintStateNode
  extends NodeEmpty
{

  /** The first node, which holds the shared maps. */
  private final ConstraintStateNode first;

  /** The incoming transition code character. */
  private Character code;

  /** Transition table.
   * This is the Map <em>m</em> such that:
   * <pre>
   *    {@code (from-character) -> }
   *      map <em>mc</em> such that {@code (the-transition-character) -> }
   *        Integer <em>i</em>; a value of 1 or more allows the transition
   * </pre>
   * Functions as a two-dimensional table.
   */
  private Map twoKeyMap = null; 

  /** Contains {@link com.ibm.dltj.fst.Node}s. **/
  private Map nodeMap = null; 

  public static final char FIRST_TRANSITION_CODE = '^';
  public static final char LAST_TRANSITION_CODE = '$';

  /**
   * Map keys are compared with equals, so a fresh Character for the same char finds the same
   * entry.
   */
  private static final Character FIRST_NODE_CODE = new Character(FIRST_TRANSITION_CODE);
  private static final Character LAST_NODE_CODE = new Character(LAST_TRANSITION_CODE);

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
  }

  /**
   * Define an initial constraint node.
   */
  public ConstraintStateNode(Map twoKeyMap) {
    // The first node holds the table and the node cache; every other node reaches them through
    // first.
    this.first = this;
    this.twoKeyMap = twoKeyMap;
    this.nodeMap = new HashMap();
    this.code = FIRST_NODE_CODE;
  }


  /**
   * Constructor for all constraint states but the first.
   */
  private ConstraintStateNode(ConstraintStateNode first, Character code) {
    // twoKeyMap and nodeMap stay null here, so all lookups go through first.
    this.first = first;
    this.code = code;
  }


  /**
   * Next node OBJECT reached with character c.
   *
   * @param c  Parameter with which to index the node's maps.
   *
   * @return Next node OBJECT, or null if the transition isn't allowed.
   */
  public Node next(char c) {
    Character character = new Character(c);
    // A missing row, a missing entry or a value below 1 refuses the transition.
    if (getConstraintCodeFeature(code, character) < 1) {
      return null;
    }

    // One node per target character, whatever the source node: a node's state is just its incoming
    // character.
    Node newNode = (Node) this.first.nodeMap.get(character);
    if (newNode == null) {
      newNode = new ConstraintStateNode(this.first, character);
      this.first.nodeMap.put(character, newNode);
    }

    return newNode;
  }


  /**
   * @return Boolean indicating whether a transition to '$' is allowed from this node.
   */
  public boolean isFinal() {
    // Final only when this node's row allows '$' with a value of 1 or more.
    if (getConstraintCodeFeature(this.code, LAST_NODE_CODE) < 1) {
      return false;
    }

    return true;
  }

  /** Clear the transition table. */
  @Override
  public void dispose() {
    // Clears the map passed to the constructor, not a copy, so every node sharing it then refuses
    // all transitions and none is final.
    if (this.first == this) {
      this.twoKeyMap.clear();
    }
  }


  //----[ internal methods ]--------------------------------------------

  private int getConstraintCodeFeature(Character c1, Character c2) {
    // Returns 0 for any pair absent from the table.
    Map m = (Map) this.first.twoKeyMap.get(c1);
    if (m == null) {
      return 0;
    }

    Integer i = (Integer) m.get(c2);
    if (i == null) {
      return 0;
    }

    return ((Integer) i).intValue();
  }

}
