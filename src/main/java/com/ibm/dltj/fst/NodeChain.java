/*
 * Implements a node that matches a fixed run of characters, held in inChar, and then leads to a
 * single successor, outNode. The three matching methods compare the whole run against the iterator
 * and restore its index on any mismatch, so a failed match leaves the caller's position unchanged.
 * match reports how many leading characters agree without moving the iterator. The run is filled
 * by add with hint 0 or Integer.MIN_VALUE, while hint 1073741824 only checks the run and retargets
 * the successor; addChar, removeChar and dupRemoveChar always throw.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/** Encoding of a linear chain of nodes (final node has no glosses).
 */
class NodeChain implements WritableNode {

   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }

   /**
    * Characters of the chain in match order; null after the no-argument constructor until add
    * fills it, and every matching method reads its length.
    */
   char[] inChar;
   Node outNode;

   NodeChain() {
      inChar = null;
   }
 
   /**
    * Pre-sizes the run; add keeps this array only when its count equals size_guess, so size_guess
    * 3 with count 3 reuses it and count 4 replaces it.
    */
   NodeChain(int size_guess) {
      inChar = new char[size_guess];
   }

   public final Node next(CharacterIterator target) {
      int init_pos = target.getIndex();
      for (int i=0; i<inChar.length; i++) {
         if (target.current() != inChar[i]) {
           target.setIndex(init_pos);
           return null;
         }
         target.next();
      }
      return outNode;
   }

   /**
    * Matches the run backwards: each step moves the iterator back first, so inChar[0] is compared
    * with the character just before the start, inChar[1] with the one before that, and so on.
    */
   public final Node previous(CharacterIterator target) {
      int init_pos = target.getIndex();
      for (int i=0; i<inChar.length; i++) {
         if (target.previous() != inChar[i]) {
            target.setIndex(init_pos);
            return null;
         }
      }
      return outNode;
   }

   /**
    * Like next, but fails when max_length is shorter than the run; with a run of 4 and max_length
    * 3, the loop breaks after three matches with i = 3, and the check below restores the index.
    */
   public final Node nextRestricted(CharacterIterator target, int max_length) {
      if (max_length == 0) return null;
      int init_pos = target.getIndex();
      int i = 0;
      for (; i<inChar.length; i++) {
    	 if (max_length == 0) break;
         if (target.current() != inChar[i]) {
            target.setIndex(init_pos);
            return null;
         }
         max_length--;
         target.next();
      }
      // Limit ran out before the chain ended; the iterator is restored.
      if (i < inChar.length) { target.setIndex(init_pos); return null; }
      return outNode;
   }

   /**
    * Counts agreeing leading characters up to the first mismatch or the end of the run, then
    * resets the index; run "abc" against input "abx" gives 2.
    */
   final int match(CharacterIterator target) {
      int index = target.getIndex();
      int match = 0;
      while(match < inChar.length && inChar[match] == target.current()) {
         match++;
         target.next();
      }
      target.setIndex(index);
      return match;
   }

   public final Node next(char target_char) {
      return null;
   }

   public final int num_trans() {
      return 1;
   }

   public final Node   get_trans(int pos) {
      switch (pos) {
         case 0: return outNode;
         default: throw new ArrayIndexOutOfBoundsException();
      }
   }

   public final void   set_trans(int pos, Node value) {
      switch (pos) {
         case 0: this.outNode = value; break;
         default: throw new ArrayIndexOutOfBoundsException();
      }
   }

   public final void process_glosses(GlossProcessor b) throws DLTException {}

   public int num_chars() { return this.inChar.length; }

   public char get_char(int pos) { return inChar[pos]; }

   /**
    * pos is ignored; the whole run comes back as one string.
    */
   public String get_chars(int pos) { return new String(inChar); }

   /**
    * Throws in every case: a hint other than 1073741824 throws at once, and with that hint the
    * successor is replaced before the same exception is thrown.
    */
   public int  addChar(char new_in_char,int hint, Node out_node) throws DLTException {
      if (hint != 1073741824) throw new DLTException(Messages.getString("notimplement")); 
      else outNode = out_node;
      throw new DLTException(Messages.getString("notimplement")); 
   }

   public int removeChar(char old_in_char,int hint) throws DLTException {
      throw new DLTException(Messages.getString("cannot.removechar")); 
   }
   
   public Node dupRemoveChar(char ch ) throws DLTException {
      throw new DLTException(Messages.getString("cannot.dupremove")); 
   }

   public boolean isFinal() { return false; }

   public void copy(Node other) {
      if (other instanceof NodeChain) {
         NodeChain otherNode = (NodeChain)other;
         outNode = otherNode.outNode;
         inChar = new char[otherNode.inChar.length];
         System.arraycopy(otherNode.inChar,0,inChar,0,otherNode.inChar.length);
      } 
      else throw new IllegalArgumentException(Messages.getString("cannot.copy"));
   }

   /**
    * Hint 1073741824 requires the input to repeat the run exactly, consuming it, then replaces the
    * successor; hints 0 and Integer.MIN_VALUE copy up to count characters, stopping early at
    * CharacterIterator.DONE.
    */
   public int add(CharacterIterator in, int count, int hint, Node out) throws DLTException {
      switch(hint) {
         case 1073741824: {
            for (int i = 0; i < inChar.length; i++) {
               if (in.current() != inChar[i]) 
                  throw new DLTException(Messages.getString("cannot.replacestring")); 
               in.next();
            }
            outNode = out;
            return 0;
         }
         case Integer.MIN_VALUE:
         case 0:{
            if (inChar==null || count != inChar.length) 
               inChar = new char[count];
            int i = 0;
            for (;i<count && (in.current() != CharacterIterator.DONE);i++) {
               inChar[i] = in.current();
               in.next();
            }
            // Characters of count not copied: count 5 over an input of 3 characters copies 3 and
            // returns 2.
            int remaining = count - i;
            outNode = out;
            return remaining;
         }
         default: {
            throw new DLTException(Messages.getString("error.hintvalue"));
         }
      } 
   }

   public GlossCollection getGloss() { return null; }

   public void setGloss(Object newGloss) {
      throw new IllegalArgumentException(Messages.getString("cannot.setgloss"));
   }

   /**
    * Type 4; NodeHashIndex writes a node of this type as num_chars characters followed by the
    * index of its single successor.
    */
   public int getType() { return 4; }

   public void deallocate() { }

   public void dispose() { }
}
