package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.Node;

/**
 * Provide a depth first traversal of the graph.
 */
public abstract class Traverse
{
  /**
   * Holds the characters on the path from the start node to the node now being visited.
   */
  public final StringBuffer so_far_str = new StringBuffer();

  public static String getCopyright() {
    return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
  }

  /**
   * process the node. The string to
   * the final state is "so_far"
   */
  public abstract void process(Node final_state) throws DLTException;

  /**
   * start at the initial state and perform a visitation
   * crawl over all states in the lattice.
   */
  public final int doTraverse(Node initial_state) throws DLTException
  {
    return visit(initial_state);
  }


  public int visit(Node node) throws DLTException
  {
    if (node == null)
    {
      return 0;
    }
    if (node.isFinal())
    {
      // The node is processed before its outgoing transitions, so so_far_str holds the full path
      // to it.
      process(node);
    }
    // Each child's characters are cut back to this length, so siblings start from the same prefix.
    int tpos = so_far_str.length();
    int char_mode = node.num_chars();
    int end = node.num_trans();
    // A count above 1 means each transition carries a character sequence rather than a single
    // character.
    if (char_mode > 1)
    {
      for (int ii = 0; ii < end; ++ii)
      {
        Node trans = node.get_trans(ii);
        if (trans == null)
          continue;
        so_far_str.append(node.get_chars(ii));
        visit(trans);
        so_far_str.setLength(tpos);
        // Each child node is disposed once its whole subtree has been visited.
        trans.dispose();
      }
    } else 
    if (char_mode == 1) {
      for (int ii = 0; ii < end; ++ii)
      {
        Node trans = node.get_trans(ii);
        if (trans == null)
          continue;
        so_far_str.append(node.get_char(ii));
        visit(trans);
        so_far_str.setLength(tpos);
        trans.dispose();
      }
    } else {
      // transitions carry no characters
      for (int ii=0; ii < end; ++ii)
      {
        Node trans = node.get_trans(ii);
        if (trans == null)
          continue;
        visit(trans);
        trans.dispose();
      }
    }
    // The result is always 0; the return value carries no count.
    return 0;
  }

}
