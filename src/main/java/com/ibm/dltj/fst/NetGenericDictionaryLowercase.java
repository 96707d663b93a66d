package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.CaseGloss;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 *
 * The full service no nonsense worker class of the new generic decision nets.<p>
 *
 * This version has the interesting property, that it automatically lowercases
 * the encoded dictionary. Thus, all gloss cases will be mixed upon lookup.
 *
 * @see NetGenericDictionary
 *
 */
public class NetGenericDictionaryLowercase extends NetGenericDictionary implements MultiNet {
   static String copyright() {return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";}

   public static CharacterMap createCharacterMap() {
      return new CharacterMapLowercase(4, 3);
   }

   /**
    * Construct empty dictionary.
    */
   public NetGenericDictionaryLowercase()
   {
      super(new GlossCollectionHandler(null),createCharacterMap());
   }

   /**
    * Construct the dictionary from the specified glossary collection and the specified character map.<p>
    * @param glosses the glossary collection of This class
    * @param char_map The character to equivalence class map; may be an empty map.
    *
    */
   public NetGenericDictionaryLowercase(GlossCollectionHandler glosses, CharacterMap char_map) {
      super(glosses,char_map);
      assert char_map instanceof CharacterMapLowercase;
   }

   /**
    * Construct the dictionary from the specified block and the specified
    * glossary collection; use the specified character map.<p>
    *
    * @param block the block number in the input where the data is to be read
    * @param glosses the glossary collection of this class
    * @param char_map the character equivalence class map; may be an empty map
    */
   public NetGenericDictionaryLowercase(int block, GlossCollectionHandler glosses, CharacterMap char_map)
      throws DLTException
   {
      super(block,glosses,char_map);
      assert char_map instanceof CharacterMapLowercase;
   }

   /**
    * @see com.ibm.dltj.fst.NetGenericDictionary#get
    * @param text the character iterator
    * @param length the number of characters to match from the iteration position
    * @param filter_type the filter applied to the found glosses
    * @param matchMethod matching method: exact vs. folded for string or character matching
    */
   public GlossCollection get( CharacterIterator text, int length, int filter_type, int matchMethod )
   {
      if ( net.isEmpty() )
         return null;

      int caselen;

      final int text_idx = text.getIndex();
      final char[] char_map = ((CharacterMapLowercase)this.char_map).getCharMap();

      char     ch             = 0;
      GlossCollection    result = null;   // invalid choice
      int      node_no        = 0;
      int      case_result    = 1;        // initial case extractor state

      check:
         {
         // prespecialization
         // for the case that the NetGenericDictionary is implemented by
         // NetCompact_Table_ByteChars and the input is a StringCharacterIterator,
         // which it normally is, we can really gain speed in this loop
         // by specializing before digging into calles getChar(), getLink(), etc.
         if ( net instanceof NetGenericImpl  &&  
              ((NetGenericImpl)net).table instanceof NetCompact_Table_ByteChars  &&  
              text instanceof StringCharacterIterator
            )  {
            // true specialization
            NetCompact_Table_ByteChars b = (NetCompact_Table_ByteChars) ((NetGenericImpl)net).table;
            StringCharacterIterator string_iter = (StringCharacterIterator) text;
            // Each char_map entry packs the equivalence class in the low 14 bits and a case step
            // in the top 2 bits, so masking with 0x3FFF gives the transition character and
            // shifting right by 14 gives the step; the char's code point indexes the map directly.
            char cmr = char_map[string_iter.current()];
            ch = (char) (cmr & 0x3FFF);
            node_no = net.first_base();
            // cover input
            for (caselen=length; --caselen>=0; ) {
               // In this table a transition exists only when the cell at node_no+ch holds ch
               // itself, so a mismatch means the prefix is not in the net and the lookup yields
               // null.
               if ( ch != b.getChar( node_no+ch ) )
                  break check;
               // The case state is advanced before moving on, so it reflects exactly the
               // characters consumed when the loop ends.
               case_result = CaseGloss.CaseExtractor.takeStepWithOffset(case_result, cmr >> 14 );
               node_no = b.getLink(node_no+ch);
               // The iterator is advanced here, so on a match it stands one past the matched text.
               cmr = char_map[string_iter.next()];
               ch = (char) (cmr & 0x3FFF);
            }
            // check word_final (transition 3)
            if ( 3 != b.getChar(node_no+3) )
               break check;
            // Transition 3 marks word end; its link is a gloss index, not a node.
            result = glosses.getGlossByIdx(b.getLink(node_no+3));
        }
        else
        {
            // generalized version
            NetGenericReadOnly accel = net.getReader();
            // Same walk as the specialized branch, through the reader interface instead of raw
            // table cells.
            char cmr = char_map[text.current()];
            ch = (char) (cmr & 0x3FFF);
            node_no = net.first_base();
            // cover input
            for (caselen=length; --caselen>=0;) {
               if ( !accel.transitionPresent(node_no, ch) )
                  break check;
               case_result = CaseGloss.CaseExtractor.takeStepWithOffset(case_result, cmr >> 14 );
               node_no = accel.transitionValue(node_no, ch);
               cmr = char_map[text.next()];
               ch = (char) (cmr & 0x3FFF);
            }
            // check word_final (transition 3)
            if ( !accel.transitionPresent(node_no, 3) )
               break check;
            result = glosses.getGlossByIdx(accel.transitionValue(node_no,3));
         }

         // case match check
         final int res_case = CaseGloss.CaseExtractor.getCaseMask(case_result);
         // The case mask gathered from the input is adjusted by the match method into the case the
         // glosses must carry.
         final int want_case = CaseGloss.applyMethod(res_case, matchMethod);

         // The end bound passed here is one past the matched text; filtering
         // may still return null when no gloss fits the case.
         return result.filterByCase(want_case, filter_type, text, text_idx, text_idx+length);
         }
      // Reached only by break check, that is on any missing transition.
      return null;
   }

   /**
    * Traverse the decision net with no filter.
    */
   public int traverse( CharacterIterator c, MatchBuffer mb)
   {
      // -1 means the net is empty, as distinct from 0 for no match.
      if (net.isEmpty())
         return -1;

      final char[] char_map = ((CharacterMapLowercase)this.char_map).getCharMap();

      int node_no         = net.first_base();

      int case_result    = 1;

      char cmr = char_map[c.current()];
      int ch = cmr & 0x3FFF;
      // Every prefix that ends on a word-final node is added, so the buffer collects all matches
      // from the start position, not only the longest.
      while ( net.transitionPresent(node_no, ch) ) {
         node_no = net.transitionValue(node_no, ch);
         case_result = CaseGloss.CaseExtractor.takeStepWithOffset(case_result, cmr >> 14 );
         cmr = char_map[c.next()];
         ch = cmr & 0x3FFF;

         if ( net.transitionPresent(node_no, 3) ) {
            GlossCollection gc = getGlossByNode(node_no);
            // c has already moved past the last matched char, so its index is the match end.
            mb.add(c.getIndex(), gc, CaseGloss.CaseExtractor.getCaseMask(case_result));
         }
      }
      // return current length of matches
      int len = mb.matchLength(); // 'c' has been incremented past end of match
      if (len>0)
         mb.pushMatch();
      return len;
   }

   public int traverse(CharacterIterator text, MatchBuffer mb, int filter_type, int matchMethod) {
      if (net.isEmpty())
         return -1;

      final int first_char_pos = text.getIndex();
      final char[] char_map = ((CharacterMapLowercase)this.char_map).getCharMap();

      int node_no         = net.first_base();
      int case_result    = 1;

      char cmr = char_map[text.current()];
      int ch = cmr & 0x3FFF;

      while ( net.transitionPresent(node_no, ch) ) {
         node_no = net.transitionValue(node_no, ch);
         case_result = CaseGloss.CaseExtractor.takeStepWithOffset(case_result, cmr >> 14 );
         cmr = char_map[text.next()];
         ch = cmr & 0x3FFF;

         // Unlike the unfiltered traverse, a word-final node is added only when some gloss passes
         // the case and filter check.
         if ( net.transitionPresent(node_no, 3) ) {
            // case match check
            final int res_case = CaseGloss.CaseExtractor.getCaseMask(case_result);
            final int want_case = CaseGloss.applyMethod(res_case, matchMethod);
            int curr_position = text.getIndex();

            GlossCollection g = getGlossByNode(node_no);
            GlossCollection result = g.filterByCase(want_case, filter_type, text, first_char_pos, curr_position);
            if ( result != null )
                mb.add(curr_position, result, res_case);
         }
      }
      // return current length of matches
      int ret_val = mb.matchLength();
      if (ret_val>0)
         mb.pushMatch();
      return ret_val;
   }

   /**
    * Adds the longest match at the iteration position whose glosses pass
    * the case and filter check to the match buffer.
    */
    public boolean traverseLongest( 
        final CharacterIterator text, 
        final MatchBuffer mb, 
        final int filter_type, 
        final int matchMethod) {

      if ( net.isEmpty() )
         return false;

      int    match_end      =    0;
      GlossCollection result = null;   // NULL == mismatch
      // Stays -1 when nothing matches; it is only read when match_end is nonzero.
      int    case_result    = -1;

      int  node_no          =   net.first_base();
      final char[]  char_map = ((CharacterMapLowercase)this.char_map).getCharMap();
      final int first_char_pos;
      int    curr_position;

      // i is the running case-extractor state and starts at 1 like case_result in get().
      int ch, i = 1;
      int cmr;

      {
         GlossCollection my_result;
         int my_case_result;
         first_char_pos = text.getIndex();

         // specialize loop just like in get()
         if ( net instanceof NetGenericImpl  &&  
              ((NetGenericImpl)net).table instanceof NetCompact_Table_ByteChars  &&  
              text instanceof StringCharacterIterator
            )  {
            // true specialization
            final NetCompact_Table_ByteChars b = (NetCompact_Table_ByteChars) ((NetGenericImpl)net).table;
            final StringCharacterIterator string_iter = (StringCharacterIterator) text;
            cmr = char_map[string_iter.current()];
            ch = (char) (cmr & 0x3FFF);
            // cover input
            int node_no2;
            // The walk runs as long as the table holds a transition for ch, so it stops at the
            // first unmatched char and never takes length into account.
            for (node_no2 = node_no;b.getChar(node_no2+ch)==ch;) {
               i = CaseGloss.CaseExtractor.takeStepWithOffset(i, cmr >> 14 );
               node_no2 = b.getLink(node_no2+ch);
               cmr = char_map[string_iter.next()];
               ch = (char) (cmr & 0x3FFF);
               // check word final (transition 3) with lowlevel primitive
               if ( 3 == b.getChar(node_no2+3) )
               {
                  my_result = getGlossByNode(node_no2);
                  my_case_result = i;

                  // case match check
                  final int res_case = CaseGloss.CaseExtractor.getCaseMask(my_case_result);
                  final int want_case = CaseGloss.applyMethod(res_case, matchMethod);
                  curr_position = text.getIndex();

                  final GlossCollection filtered = my_result.filterByCase(want_case, filter_type, text, first_char_pos, curr_position);
                  // A later filtered match overwrites an earlier one, so after the loop result
                  // holds the longest accepted match.
                  if ( filtered != null ) {
                     result = filtered;
                     match_end = curr_position;
                     case_result = res_case;
                  }
               }
            }
         }
         else {
            // generalized
            final NetGenericReadOnly accel = net.getReader();
            cmr = char_map[text.current()];
            ch = cmr & 0x3FFF;
            // cover input
            while( accel.transitionPresent(node_no, ch) ) {
               node_no = accel.transitionValue(node_no, ch);
               i = CaseGloss.CaseExtractor.takeStepWithOffset(i, cmr >> 14 );
               cmr = char_map[text.next()];
               ch = cmr & 0x3FFF;
               // check word_final (transition 3)
               if ( accel.transitionPresent(node_no, 3) )
               {
                  my_result = getGlossByNode(node_no);
                  my_case_result = i;

                  // case match check
                  final int res_case = CaseGloss.CaseExtractor.getCaseMask(my_case_result);
                  final int want_case = CaseGloss.applyMethod(res_case, matchMethod);
                  curr_position = text.getIndex();

                  final GlossCollection filtered = my_result.filterByCase(want_case, filter_type, text, first_char_pos, curr_position);
                  if ( filtered != null ) {
                     result = filtered;
                     match_end = curr_position;
                     case_result = res_case;
                  }
               }
            }
         }
      }

      // match_end is an absolute iterator index, so a match ending at index 0 cannot be told apart
      // from no match; only matches ending after index 0 are reported.
      if (match_end!=0) {
         mb.addMax(match_end, result, case_result);
         mb.pushMatch();
      }
      return match_end!=0;
   }
}
