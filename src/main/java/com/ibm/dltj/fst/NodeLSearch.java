package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/** Node with linear search over its transitions, no attached glosses
 */
public class NodeLSearch extends TransitionList {

   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }

   /** Default constructor */
   public NodeLSearch() {
      // Starts with room for two transitions.
      super(2);
   }

   /** Constructor */
   NodeLSearch(int size_guess) {
      super(size_guess);
   }

   /** Helper method for the methods {@link #next next( ... ) } */
   private final Node matchInChar(char target_char) {
      for (int i=0; i<size; i++) {
         if (this.inChar[i] == target_char) return this.outNode[i];
      }
      return null;
   }

   public final Node next(CharacterIterator target) {
      Node node;
      if ((node = matchInChar(target.current())) != null) target.next();
      return node;
   }

   public final Node previous(CharacterIterator target) {
      Node node;
      int start = target.getIndex();
      // previous steps back first and goes back to the start on a miss, so the index is unchanged
      // on failure, also at the start of the text.
      if ((node = matchInChar(target.previous())) == null) target.setIndex(start);
      return node;
   }

   public final Node next(char target_char) {
      return matchInChar(target_char);
   }

   public final void process_glosses(GlossProcessor b) {}

   /**
    * An existing character is overwritten only with hint 1073741824; otherwise it is an error.
    * Returns the new size.
    */
   public int addChar(char new_in_char,int hint,
                      Node out_node) throws DLTException {
      int pos = 0;
      for (;pos<size;) {
         if (this.inChar[pos] == new_in_char) {
            if (hint == 1073741824) break;
            else throw new DLTException(Messages.getString("cannot.replacetransition"));
         }
         pos++;
      }
      // New characters are appended at the end, so transitions stay in insertion order.
      if (pos == size) addOne(pos);
      inChar[pos] = new_in_char;
      outNode[pos] = out_node;
      return size;
   }

   public int removeChar(char old_in_char,int hint) throws DLTException {
      for (int i=0;i<size;i++) {
         if (inChar[i] == old_in_char) {
            // Returns the removed slot's former index.
            removeOne(i); 
            return i;
         }
      }
      throw new DLTException(Messages.getString("cannot.removetransition"));
   }

   public final boolean isFinal() { return false; }

   public GlossCollection getGloss() { return null; }

   public void setGloss(Object newGloss) {
      throw new IllegalArgumentException(Messages.getString("cannot.setgloss"));
   }

   /**
    * Type code 1: characters, then targets, in list order.
    */
   public int getType() { return 1; }
}
