package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * For use with a <code>FragmentConsumer</code> for decomposing words.
 * <p>
 * Uses the <code>lookupLongest</code> API to match fragments.
 * Fragments are reported in order of the start index of the fragment.
 *
 * @see FragmentConsumer
 * @see Dictionary#lookupLongest
 **/
public class FragmentDecomposer
{
   static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }

   /**
    * 0 or less means every start position is tried, so overlapping fragments are reported.
    */
   int skipAfter = 0;

   Dictionary dictionaries[];
   FragmentConsumer consumer;
   MatchBuffer mb = new MatchBuffer();

   /**
    * Creates a FragmentDecomposer that looks for a match at every position.
    **/
   public FragmentDecomposer() { }

   /**
    * Creates a FragmentDecomposer that may skip over matched fragments.
    *
    * @param skipAfter If positive, a match of at least this many characters
    * makes the search continue after the end of the match.
    **/
   public FragmentDecomposer(int skipAfter) {
      this.skipAfter = skipAfter;
   }

   /**
    * Initialize the FragmentDecomposer.
    **/
   public void open(Dictionary dictionaries[], FragmentConsumer consumer)
   {
      this.dictionaries = dictionaries;
      this.consumer = consumer;
   }

   /**
    * Null the dictionaries and consumer references.
    **/
   public void close()
   {
      // extractDictionaryParts cannot be used after this until open is called again.
      dictionaries = null;
      consumer = null;
   }

   /**
    * Apply the first dictionary to the CharacterIterator text between
    * the start and end positions and report each match to the consumer
    * as a fragment.
    *
    * @param iter CharacterIterator over which to seek the dictionary matches
    * @param start Starting position from which to begin matching (inclusive)
    * @param end Ending position from which to end matching (exclusive)
    */
   public void extractDictionaryParts(CharacterIterator iter, int start, int end)
   {
      // Saved here and restored at the end, so the caller's iterator position is unchanged.
      int i = iter.getIndex();

      for( int corpus_index = start; corpus_index < end; corpus_index++ ) {
         iter.setIndex( corpus_index );

         mb.clear();

         // Only the first dictionary and the first match are used. mb.index[0] is taken as the end
         // of the match.
         dictionaries[0].lookupLongest(iter, mb);

         if (mb.getNumMatches() > 0) {

             GlossCollection gc = mb.gloss[0];
             int[]      m  = mb.index;

             for(GlossListElement element = gc.first; element != null; element = element.next) {
                 Gloss gg        = element.gloss;
                 // Glosses other than MidGloss keep a zero mask and are never reported.
                 int boundaryMask = 0;

                 if (gg instanceof MidGloss) {
                     FeatureSetGloss fs = ((MidGloss) gg).getFeatureGloss();
                     if (fs==null) continue; // without FS, no word boundaries!
                     boundaryMask = fs.getBOFA();
                 }

                 int postFlags=0;

                 // Position of the fragment within the start..end range
                 if (corpus_index!=start && m[0] != end) {
                     postFlags |= 4;
                 } else if (corpus_index==start && m[0] != end) {
                     postFlags |= 2;
                 } else if (corpus_index!=start && m[0] == end) {
                     postFlags |= 8;
                 } else if (corpus_index==start && m[0] == end) {
                     postFlags |= 1;
                 }

                 // Exactly one position flag is set: 1 for the whole range, 2 for a fragment at
                 // start only, 8 for one at end only, and 4 for neither. The fragment is reported
                 // only when the gloss's BOFA mask contains that bit.
                 if ((0 != (boundaryMask & postFlags))) {
                     consumer.createFragment(corpus_index, m[0], gc, postFlags);
                 }

             }
             // E.g. with skipAfter 3 and a match from 5 to 9, the length is 4, which is at least
             // 3, so the next position tried is 9 instead of 6.
             if (skipAfter > 0 && skipAfter <= m[0] - corpus_index) {
                corpus_index = m[0]-1; // will be advanced one by the for loop.  So m[0] must be end index of this matched fragment.
             }
         } // if matched
      } // for through the dictionary
      iter.setIndex(i); // put the iterator back

   } // extractDictionaryParts
}
