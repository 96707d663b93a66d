/*
 * Supplies an abstract node with no transitions, no characters and no gloss: every lookup returns
 * null, and every edit does nothing and returns 0 where it returns a value, so subclasses override
 * only what they need.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;

import java.text.CharacterIterator;

public abstract class NodeEmpty implements WritableNode {

   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }

   public Node next(char target_char) {
      return null;
   }

   public Node next(CharacterIterator target) {
      return null;
   }

   public Node previous(CharacterIterator target) {
      return null;
   }

   public char get_char(int pos) {
      return 0;
   }

   public String get_chars(int pos) {
      return "";
   }
   
   public int num_trans() {
      return 0;
   }

   /**
    * Reports one character even though get_char returns 0 and get_chars an empty string for any
    * position.
    */
   public int num_chars() {
      return 1;
   }

   public Node get_trans(int pos) {
      return null;
   }

   public void set_trans(int pos, Node value) {}

   public void process_glosses(GlossProcessor b) {}

   public int addChar(char  new_in_char,int hint,
				   Node out_node) {
      return 0;
   }

   public int removeChar(char  old_in_char,int hint) {
      return 0;
   }
   
   public void copy(Node other) {}

   public int add(CharacterIterator in, int count, 
				     int hint, Node out) 
   { return 0; }

   public GlossCollection getGloss() { return null; }

   public void setGloss(Object newGloss) { }
   
   public boolean isFinal() { return false; }

   public Node nextRestricted(CharacterIterator text, int max_length) { return null; }
   
   /**
    * Type 9 is also the default NodeHashIndex uses for nodes that are not a PolymorphicNode, and
    * its writer has no case for 9, so it throws a DLTException.
    */
   public int getType() { return 9; }

    public Node dupRemoveChar(char ch ) {
       return null;
    }

    public void deallocate() { }

    public void dispose() { }
}
