package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

/**
 * This particular interface gives lots of access to the underlying microstructure of the
 * decision net.<p>
 *
 * Primarily the idea behind this interface is the decoupling of utility- and diagnostic
 * code from the essential interface work a user wants to perform with the decision net.<p>
 *
 * Use this interface to communicate to the microstructure of a decision net if you
 * really know what you are doing and how the decision net works.
 *
 */
interface NetGenericFullAccess extends NetGeneric {

   /** The standard copyright statement.  */
   static final
   String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

   /**
    * The base value that signifies a matching operation can not be performed.
    *
    */
   public final static int BASE_NO_MATCH = -3;
   /**
    * Puts or replaces a net cell in the decision net.<p>
    *
    * This low level routine forces the put operation at the particular
    * index location.
    *
    * @param index the index to be put the net cell at
    * @param char_index the char_index to be put into the index per se
    * @param base_offset this is the value to be entered at the index cell.
    */
   public void setNodeCell(int index, int char_index, int base_offset);
   /**
    * Puts or <b>frees</b> a net cell in the decision net.<p>
    *
    * This low level routine forces the put operation at the particular
    * index location.
    *
    * @param index the index to be put the net cell at
    * @param char_index the char_index to be put into the index per se
    * @param base_offset this is the value to be entered at the index cell.
    */
   public void setOrFree(int index, int char_index, int base_offset);
   /**
    * Reserves a new node by the FIT principle for merging two nodes.
    *
    * @param trans_node the index of the first node to be fitted
    * @param first_end the index of the second node to be fitted
    * @return the index of the reserved node
    */
   int
   reserveFitForMerge(int trans_node, int first_end);

   /**
    * Reserves a new node by the FIT principle for copying a node.
    *
    * @param trans_node the index of the node to be fitted
    * @param trans_value is the machine transition character
    * @param first_end this is the index where 1st fit tried.
    * @return the index of the reserved node
    */
   int
   reserveFitForCopy(int trans_node, int trans_value, int first_end);
   /**
    * Reserves a new node by the FIT principle by determining the offset
    * at which all given transitions can be inserted.
    *
    * @param trans_values is the array of transition characters
    * @param num_trans is the length of the trans_values array
    * @return the index found by way of the FIT principle
    */
   int
   reserveFitForTrans(int [] trans_values, int num_trans);
   /**
    * Adds ONE SINGLE transition to an existing node.
    *
    * @param trans_node the index of the node to be fitted
    * @param trans_value is the machine transition character
    * @param first_end the index the value is being inserted at
    * @return the corrected insertion index
    */
   int
   modifyNode(int trans_node, int trans_value, int first_end)
      throws DLTException;

   /**
    * Adds ONE additional NONLOOPING transition to an existing node.
    * @param trans_node the index of the node to be fitted
    * @return the corrected insertion index
    */
   int
   attachNonloopingNode(int trans_node);

   /**
    * Adds a node to the decision net.
    * @param trans_chars the array of transition characters
    * @param trans_vals the array of transition values
    * @param num_trans length of the available transistions
    * @return the insertion index of the node
    */
   int
   addNode(int[] trans_chars, int [] trans_vals, int num_trans)
      throws DLTException;
   /**
    * Adds a node to the decision net.
    * @param trans_chars the array of transition characters
    * @param trans_value the transition value corresponding to last char of the trans_chars.
    * @param num_trans length of the available transistions
    * @return the insertion index of the node
    */
   int
   addNode(int[] trans_chars, int trans_value, int num_trans)
      throws DLTException;

   /**
    * Accesses the value of the last non-tail sharing node added during add node.
    *
    * @return value of the last non-tail sharing node added to the FSA.
    */
   int getLastBase();

   /**
    * Access the loop reference counter structure.
    *
    * @return the loop reference counter.
    */
   LoopReferenceCounter getReferences();

   /**
    * Delete a node by breaking all its in edges without touching the match map.
    *
    * @param node the index of the node to break in edges to
    */
   void deleteNodeNoMapRef(int node);

   /**
    * Add a node, identified by the index of the first transition, to the nonloop-index map of the FSA.
    *
    * @param index the index of the first transition of the node to be inserted
    */
   void addNodeToMatchMap(int index);
   /**
    * Remove a node, identified by the index of the first transition, from the nonloop-index map of the FSA.
    *
    * @param index the index of the first transition of the node to be removed
    */
   void removeNodeFromMatchMap(int index);
   /**
    * Find the node that corresponds to given node.
    *
    * @param index the index of the node to be matched.
    * @return the index of the node that corresponds to the given node or -1 if there is no such node.
    */
   int findNodeMatch(int index);

   /**
    * Add the tails of a node to the reference counter.
    *
    * @param index the index of the node to be added to the reference counter
    */

   void addNodeReferences(int index);

   /**
    * Do a sanity check on a specific node.
    *
    * @param index the index of the node to be checked
    */
   void checkNodeHistory(int index);

   /**
    * Set the IntegerValueManipulator helper class.
    *
    * @param int_val_handler the helper class that implements the append and merge methods
    * @return the reference to the previous instance
    */
   NetGeneric.IntegerValueManipulator setIntegerValueManipulator(
         NetGeneric.IntegerValueManipulator int_val_handler);
} // end FullAccess
