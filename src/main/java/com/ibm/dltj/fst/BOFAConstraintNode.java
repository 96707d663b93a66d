package com.ibm.dltj.fst;

/** Constraint trie node identified by a small bit code.  All nodes are
 *  shared instances held in the values array, so a constraint path
 *  uses only a small number of objects regardless of the size of the net.
 */
public class BOFAConstraintNode extends NodeEmpty {

  /** Shared node instances, indexed by code; values[16] is reached through '-'. */
  public static final BOFAConstraintNode[] values = new BOFAConstraintNode[17];

  /** Bit code of this node.  Bits 1 and 8 mark a final node, bits 2 and 4
   *  mark a node with outgoing transitions.
   */
  private byte code;

  // Initialize the BOFAConstraintNode.values array.
  static {
    // Codes 0 to 16 each get exactly one shared node, so next() hands out array entries instead of
    // new objects.
    for (char c=0; c < 17; c++) {
      BOFAConstraintNode.values[c] = new BOFAConstraintNode(c);
    }
  }

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
  }


  /** Char index of current node. */
  public char get_char(int unused_i_index) {
    return (char) this.code;
  }


  /** Constructor.
   *  @param c The code of the node.
   */
  public BOFAConstraintNode(char c) {
    super();

    code = (byte) c;
  }


  /** @return Next node OBJECT computed from arc labeled with c, else null. */
  public Node next(char arc_c) {
    // '-' leads from a final node to the shared node 16
    if (arc_c == '-') {
      // Only codes with bit 1 or 8 set are final; node 16 itself is not, so a second '-' from it
      // yields null.
      if (this.isFinal()) {
        return values[16];
      }
      return null;
    }

    // compute next node
    if (this == values[16]) {
      // From node 16 only the low two bits of the arc count, giving node 1, 2 or 3, or null when
      // both are clear.
      arc_c &= 3;
      return arc_c != 0 ? values[arc_c] : null;
    } else if (0 != (this.code & 6)) {
      // Only bits 4 and 8 of the arc count here: an arc of 0x0d gives node 12, an arc of 0x03
      // gives null.
      arc_c &= 0xc;
      return arc_c != 0 ? values[arc_c] : null;
    } else {
      return null;
    }

  }


  /** @return The transition bits of this node's code. */
  public int num_trans() {
    // A bit mask, not a count: the result is 0, 2, 4 or 6.
    return (this.code & 6);
  }


  /** @return Boolean, signifying whether this node is final. */
  public final boolean isFinal() {
    return 0 != (this.code & 9);
  }


}
