/*
 * Implements a node whose successors sit in an array indexed directly by character code, so a
 * lookup is one array read. The iterator methods advance or step back only on a hit and restore
 * the index on a miss. size counts non-null entries and is kept in step by addChar and removeChar,
 * while set_trans writes slots without touching it.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/** Node with fixed number (usually 65536) of outgoing transitions, 
 *  and no attached gloss.
 */
public class NodeTable implements WritableNode {

   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }

   public Node[] outNode;
   /**
    * Entries made non-null through addChar minus those cleared through removeChar.
    */
   int     size;

   /** Default constructor */
   public NodeTable() {
      outNode = new Node[65536];
      size = 0;
   }
   
   NodeTable(int size_guess) {
      outNode = new Node[size_guess];
      size = 0;
   }

   public final Node next(CharacterIterator target) {
      char ch = target.current();
      // A character beyond a shorter table from the sized constructor counts as a miss rather than
      // an index error.
      Node node = (ch<outNode.length) ? outNode[ch] : null;
      if (node != null) target.next();
      return node;
   }
   
   public final Node previous(CharacterIterator target) {
      int start = target.getIndex();
      char ch = target.previous();
      Node node = (ch<outNode.length) ? outNode[ch] : null;
      // A miss restores the index, including at the start of the text, so the iterator is
      // unchanged on failure.
      if (node == null) target.setIndex(start);
      return node;
   }

   public final Node next(char target_char) {
      // No bounds check here, unlike next(CharacterIterator): on a shorter table a large code
      // throws ArrayIndexOutOfBoundsException.
      return outNode[target_char];
   }

   public final void process_glosses(GlossProcessor b) {}

   public final int num_trans() {
      // The length of the table: 65536 by default, shorter when built by the sized constructor.
      return outNode.length;
   }

   public int num_chars() { return 1; }

   /**
    * The position is the character itself, so get_char(65) returns 'A'.
    */
   public char get_char(int pos) {
      return (char) pos;
   }

   public String get_chars(int pos) {
      return ""+(char)pos;
   }

   public final Node get_trans(int pos) {
      return outNode[pos];
   }

   public final void set_trans(int pos, Node value) {
      outNode[pos] = value;
   }

   public int addChar(char  new_in_char,int hint,
                      Node out_node) throws DLTException {
      // Only a new entry raises size; replacing an existing one keeps the count. Hint 1073741824
      // demands that the entry already exist and throws when it is empty.
      if (outNode[new_in_char] == null) {
         if (hint == 1073741824) {
            throw new IllegalArgumentException(Messages.getString("cannot.replaceentry"));
         }
         size++;
      }
      outNode[new_in_char] = out_node;
      return 0;
   }

   public int removeChar(char  old_in_char,int hint) throws DLTException {
      if (outNode[old_in_char] != null) {
         outNode[old_in_char] = null;
         size--;
      }
      // Returns the character code as the position whether or not an entry was there.
      return old_in_char;
   }
   
   public Node dupRemoveChar(char ch ) throws DLTException {
      throw new DLTException(Messages.getString("cannot.dupremove")); 
   }

   public final boolean isFinal() { return false; }

   public void copy(Node other) {}

   public int add(CharacterIterator in, int count, 
                  int hint, Node out) throws DLTException { return 0; }

   public GlossCollection getGloss() { return null; }

   public void setGloss(Object newGloss) {
      throw new IllegalArgumentException(Messages.getString("cannot.setgloss"));
   }

   /**
    * A positive limit behaves like next(CharacterIterator) and consumes at most one character.
    */
   public Node nextRestricted(CharacterIterator text, int max_length) {
      if (max_length > 0) return next(text); 
      else return null;
   }

   /**
    * Type 3; NodeHashIndex writes 65536 successor indexes for it, each offset by the start value,
    * with -1 before the offset for empty slots.
    */
   public int getType() { return 3; }

    public void deallocate() { }

    public void dispose() { }
}
