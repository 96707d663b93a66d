/*
 * Implements a node with a growable array of successors and no characters or gloss of its own.
 * Iterator lookups ignore the input, do not move the iterator and return the first successor,
 * while the character lookup returns null and the restricted lookup throws. Every character edit
 * throws DLTException. Successors are placed by set_trans, which extends the array as needed, and
 * read back through get_trans and num_trans.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/** Node with unbounded number of outgoing transitions and no attached gloss.
 */
public class NodeFork implements WritableNode {

   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }

   /**
    * Successors by position; slots not yet set are null.
    */
   public Node[] outNode;

   /** Default constructor */
   public NodeFork() {
      // Empty array, so next and previous throw ArrayIndexOutOfBoundsException until set_trans
      // stores position 0.
      outNode = new Node[0];
   }
   
   public NodeFork(int size_guess) {
      outNode = new Node[size_guess];
   }

   public Node next(char target_char) {
      return null;
   }

   public Node next(CharacterIterator target) {
      return outNode[0];
   }

   public Node previous(CharacterIterator target) {
      return outNode[0];
   }

   public final int num_trans() {
      return outNode.length;
   }

   public int num_chars() { return 0; }

   public final Node get_trans(int pos) {
      return outNode[pos];
   }

   public char get_char(int pos) {
      throw new IllegalStateException(Messages.getString("wrong.call"));
   }
   
   public String get_chars(int pos) {
      throw new IllegalStateException(Messages.getString("wrong.call"));
   }

   public void set_trans(int pos, Node value) {
      // Grows the array to exactly pos+1 so any index can be written: length 2 and pos 5 gives
      // length 6, with slots 2 to 4 null.
      if (pos>=outNode.length) {
         Node[] old_array = outNode;
         outNode = new Node[pos+1];
         System.arraycopy(old_array,0,outNode,0,old_array.length);
      }
      outNode[pos] = value;
   }

   public void process_glosses(GlossProcessor b) throws DLTException {}

   public int addChar(char  new_in_char,int hint,
                      Node out_node) throws DLTException {
      throw new DLTException(Messages.getString("wrong.call"));
   }

   public int add(CharacterIterator in, int count, 
                  int hint, Node out) throws DLTException {
      throw new DLTException(Messages.getString("wrong.call")); 
   }

   public int removeChar(char  old_in_char,int hint) throws DLTException {
      throw new DLTException(Messages.getString("wrong.call")); 
   }

    public Node dupRemoveChar(char ch ) throws DLTException {
       throw new DLTException(Messages.getString("cannot.dupremove")); 
    }

   public boolean isFinal() { return false; } 

   public void copy(Node other) {
      if (other instanceof NodeFork) {
         NodeFork otherNode = (NodeFork) other;
         Node[] tmp = otherNode.outNode;
         outNode = new Node[tmp.length];
         // Copies the array so later set_trans calls on either node leave the other untouched; the
         // successor nodes themselves are shared.
         System.arraycopy(tmp,0,outNode,0,outNode.length);
      }
      else throw new IllegalArgumentException(Messages.getString("node.source")); 
   }

   public GlossCollection getGloss() { return null; }

   public void setGloss(Object newGloss) {
      throw new IllegalArgumentException(Messages.getString("node.carry"));
   }
   
   public Node nextRestricted(CharacterIterator text, int max_length) { 
	   throw new IllegalStateException(Messages.getString("wrong.call")); 
   }
   
   /**
    * Type 8; NodeHashIndex writes one index per successor, using 0 for a successor it has not
    * numbered.
    */
   public int getType() { return 8; }

   public void deallocate() { }

   public void dispose() { }
}
