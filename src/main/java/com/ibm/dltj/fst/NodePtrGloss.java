/*
 * Implements a node that holds a gloss, inherited from NodeBaseGloss, together with one successor
 * in next. Every lookup returns that successor without reading or moving the iterator, except that
 * nextRestricted also needs a positive max_length. The successor is set through set_trans at
 * position 0, addChar, or add with hint 1073741824, and cleared by removeChar.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * This node represents a gloss and a pointer to another node.
 */
public class NodePtrGloss extends NodeBaseGloss implements WritableNode {

   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }

   /**
    * Sole successor; null until one of the setters stores it.
    */
   Node next;

   /** Default constructor */
   public NodePtrGloss() {
      super();
   }

   /** Constructor */
   NodePtrGloss(int size_guess) {
      super();
   }

   public Node next(char target_char) {
      return next;
   }

   public Node next(CharacterIterator target) {
      return next;
   }

   public Node previous(CharacterIterator target) {
      return next;
   }

   public int num_trans() {
      return 1;
   }

   public Node get_trans(int pos) {
      switch (pos) {
         case 0: return next;
         default: return null;
      }
   }

   /**
    * The node has no transition character, so 0 is returned for any position.
    */
   public char get_char(int pos) {
      return (char)0;
   }

   public void set_trans(int pos, Node value) {
      if (pos==0) next = value;
   }

   public int addChar(char new_in_char,int hint, Node out_node) throws DLTException {
      // hint is ignored
      next = out_node;
      return 0;
   }

   /**
    * Clears the successor whatever character is given.
    */
   public int removeChar(char old_in_char,int hint) throws DLTException {
      next = null;
      return 0;
   }
   
   public void copy(Node other) {
      if (other instanceof NodePtrGloss) {
         NodePtrGloss o = (NodePtrGloss) other;
         // The gloss object is shared with the source, not duplicated.
         this.gloss = o.gloss;
         this.next  = o.next;
      }
      else throw new IllegalArgumentException(Messages.getString("cannot.copy")); 
   }

   public Node nextRestricted(CharacterIterator text, int max_length) { 
      if (max_length > 0) return next;
      return null;
   }

   public int add(CharacterIterator in,int count, int hint, Node out) throws DLTException {
      if (hint != 1073741824) throw new DLTException(Messages.getString("wrong.node")); 
      next = out; 
      return 0;
   }

   /**
    * Type 6; NodeHashIndex writes the successor's index and then the gloss hash.
    */
   public int getType() { return 6; }
}
