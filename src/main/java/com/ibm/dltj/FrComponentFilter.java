/*
 * Accepts or rejects a chain of decomposed components joined by hyphens or apostrophes, returning
 * 1 only when every link passes a French-specific check. doFilter walks the linked components and
 * reads a source character at each link: the one right after a component signals a hyphen, and the
 * component's own last character signals an apostrophe. It then hands the decision to a hyphen or
 * apostrophe helper. Hyphen helpers report how many components they consumed through the shared
 * numberOfCompsToSkip field, which doFilter reads right after a helper returns 1, while an
 * accepted apostrophe moves on by one component. Helpers compare lower-cased text from
 * toLowerCaseStr and the part-of-speech codes of each component's glosses, and read grammar
 * features through a FrGrammarFeatureExtractor.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.FrGrammarFeatureExtractor;
import com.ibm.dltj.gloss.GrammarFeatureExtractor;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This <code>ComponentFilter</code> tokenizes and disambiguates words separated by apostrophe or hyphen.
 */
class FrComponentFilter implements Decomposer.ComponentFilter
{
  static String getCopyright() { return "\n\nLicensed Materials - Property of Example Vendor\nASW16ZZ\n(C) Copyright Example Vendor 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n"; }

  /**
   * Supplies the decomposer whose source text all component offsets refer to.
   */
  private UniLexAnalyzerEu analyzer;
  /**
   * Eleven lower-case colour words; both sides of a hyphenated pair must be in this set for
   * checkAdjHyphenAdj to accept it.
   */
  private Set<String> adjectives;
  /**
   * Characters that may open the word after an elided form: plain and accented vowels, ligatures
   * and h, in both cases; only the first character is ever tested against it.
   */
  private Set<Character> vowels;
  /**
   * Letters accepted before an apostrophe when the component is exactly two characters long, such
   * as the l of l'; c is in the set but checkAfterApostrophe gives it its own fixed word list.
   */
  private Set<Character> apLetters;
  /**
   * Written by the hyphen helpers just before they return 1 and read by doFilter right after, to
   * jump past the hyphen and the components the helper already checked; it is never reset, so a
   * value only means something straight after an accepting call.
   */
  private int numberOfCompsToSkip = 0;
  private GrammarFeatureExtractor extractor;
  /**
   * Scratch buffer replaced on every toLowerCaseStr call; it carries nothing between calls.
   */
  private StringBuffer sb;

  /**
   * Fills the three lookup sets once per filter; afterwards only numberOfCompsToSkip and the
   * scratch buffer change.
   */
  public FrComponentFilter(UniLexAnalyzerEu analyzer) {
    this.analyzer = analyzer;
    extractor = new FrGrammarFeatureExtractor();

    final String[] adj = new String[]{"blanc", "gris", "noir", "brun", "rouge", "rose", "orange", "jaune", "vert", "bleu", "violet"};
    adjectives = new HashSet<String>(Arrays.asList(adj));

    final char[] vowelArray = {'h', 'H',
                               'a', 'A',
                               'e', 'E',
                               'i', 'I',
                               'o', 'O',
                               'u', 'U',
                               'è', 'È',
                               'é', 'É',
                               'ê', 'Ê',
                               'â', 'Â',
                               'à', 'À',
                               'ô', 'Ô',
                               'ù', 'Ù',
                               'û', 'Û',
                               'î', 'Î',
                               'ï', 'Ï',
                               'æ', 'Æ',
                               'œ', 'Œ'                              
    };
    vowels = new HashSet<Character>( vowelArray.length );
    for( int i = 0; i < vowelArray.length; i++ ) {
      vowels.add( new Character( vowelArray[i] ) );
    }

    final char[] apLetterArray = {'l', 'L',
                                  's', 'S',
                                  'm', 'M',
                                  'j', 'J',
                                  'd', 'D',
                                  't', 'T',
                                  'n', 'N',
                                  'c', 'C',
    };
    apLetters = new HashSet<Character>( apLetterArray.length );
    for( int i = 0; i < apLetterArray.length; i++ ) {
      apLetters.add( new Character( apLetterArray[i] ) );
    }
  }

  /**
   * Returns 1 when every component from cc to the last one is joined to its successor by an
   * accepted hyphen or apostrophe pattern, and 0 as soon as one link fails; a lone component has
   * no successor and returns 1. For example, assuming donne carries code 2 and le and moi code 1,
   * donne-le-moi takes the hyphen path, the helper sets the skip to 4, cc lands on moi, whose next
   * is null, and the result is 1.
   */
  public int doFilter(Decomposer.Component cc) {
    CharacterIterator cachedText = analyzer.decomposer.getSourceText();

    while ( cc.next != null ) {
      int removePosition = cc.end;
      // Component ends are exclusive, so this is the first source character after the component.
      char c = cachedText.setIndex( removePosition );

      if( c == '-' ) {
        if( checkHyphenWord(cc, cachedText) == 0 )
          return 0;
        else {
          // Moves over the hyphen and the components the helper already validated, so the next
          // round starts at the last component it examined.
          for( int i = 0; i < numberOfCompsToSkip; i++ ) {
            cc = cc.next;
          }
          continue;
        }
      }

      else if ( (c=cachedText.setIndex( removePosition - 1 ))=='\'' ) {
        if( checkApostrophe(cc, cachedText) == 0 ) {
          return 0;
        }
        else
          {
            // An accepted apostrophe consumes only the link to the next component, which becomes
            // the current one.
            cc = cc.next;
            continue;
          }
      }
      else {
        // A link that is neither a hyphen nor an apostrophe rejects the whole chain.
        return 0;
      }
    }

    return 1;
  }

  // SF:  subroutine for hyphenated-words
  // SF:  return 0/1
  private int checkHyphenWord(Decomposer.Component cc, CharacterIterator ci) {
    String str;

    // cc.next is the piece starting with the hyphen and cc.next.next the word after it; the tests
    // run in order: a two-character piece ending in t, then the prefix non, then the
    // part-of-speech codes of cc's own glosses.
    int startHP = cc.next.start;
    int endHP = cc.next.end;

    //      e.g. a-t-il: verb followed by a euphonic t
    if( (endHP - startHP) == 2 &&
        (ci.setIndex(startHP+1)=='t'
         ||
         ci.current()=='T'
         ) && 
        !((ci.setIndex(startHP-1)=='t')
          ||
          (ci.current()=='T'))
       ) {
      // current() re-reads the character setIndex just moved to, so each pair of tests matches t
      // or T at one position; the second pair rejects the pattern when the last character of cc,
      // just before the hyphen, is t or T.
      return checkVerbT(cc, ci);
    }

    //     e.g. non-europ
    if (!((endHP - startHP) == 1)) {
      // Every remaining pattern needs the hyphen to be a one-character component of its own;
      // anything longer rejects the link.
      return 0;
    } else {
        int StartNON = cc.start;
        int endNON = cc.end;
        if ((endNON - StartNON) == 3) {
          str = toLowerCaseStr(ci, StartNON, endNON);
          if (str.equals("non")) {
            // A three-letter cc spelling non in any case settles the link by itself: this result
            // is returned and the gloss tests below are never tried.
            return checkNONHyphenVerb(cc);
          }
        }
    }

    str = "";    
    int posValue = 0;
    // Glosses are tried in turn and the first accepting test wins; a MidGloss contributes its
    // feature gloss's code, a gloss of type 15 is itself a FeatureSetGloss, and anything else, or
    // a MidGloss without features, is skipped; the helpers below repeat this extraction.
    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      FeatureSetGloss fsGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }
      switch(posValue) {

      case 2 :
        // A rejected code 2 test only breaks the switch, so later glosses of cc still get their
        // turn.
        if( checkVerbHyphenPronoun( cc, ci, true ) == 1 ) {
          return 1;
        }
        break;
      case 3 :
        // SF: followed by -ci or -là
        str = toLowerCaseStr(ci, cc.next.next.start, cc.next.next.end);
        if(str.equals("ci") || str.equals("là")) {
          numberOfCompsToSkip = 2;
          return 1;
        }          
        break;

      case 4 :
        if( checkAdjHyphenAdj( cc, ci ) == 1 ) {
          // The pair spans cc, the hyphen and the second word, so two steps reach the second word.
          numberOfCompsToSkip = 2;
          return 1;
        }
        break;
      }
    }
    return 0;
  }

  // SF:  checks if the colour adjective is followed by another colour adjective
  // SF:  e.g. bleu-jaune, rouge-blanc
  private int checkAdjHyphenAdj( Decomposer.Component cc, CharacterIterator ci ) {
    // Stops unless cc's lower-cased text is a colour word; the word after the hyphen must then
    // have a code 4 gloss and also be in the set, so rouge-blanc can pass while rouge-foncé
    // cannot, since foncé is not listed.
    String possibleAdj = toLowerCaseStr( ci, cc.start, cc.end );
    if( !adjectives.contains( possibleAdj ) ) {
      return 0;
    }
    int posValue = 0;
    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.next.next.element).iterator(); it.hasNext();) {
      FeatureSetGloss fsGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue =  fsGloss.getPOS();
      } else {
        continue;
      }
      switch(posValue) {      

      case 4 :
        possibleAdj = toLowerCaseStr( ci, cc.next.next.start, cc.next.next.end );
        if( adjectives.contains( possibleAdj ) ) {
          return 1;
        }
        break;
      }
    }
    return 0;
  }

  // Checks for pronouns after a verb, e.g. dit-il, donne-le-moi
  private int checkVerbHyphenPronoun( Decomposer.Component cc, CharacterIterator ci, boolean firstPart ) {
    // Looks past the hyphen for a code 1 gloss, and the first such gloss decides; firstPart is
    // true on the call from checkHyphenWord and false on the single recursive call, which limits
    // the chain to two trailing pieces.
    Decomposer.Component compAfterVerb = cc.next.next;
    int posValue = 0;
    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) compAfterVerb.element).iterator(); it.hasNext();) {
      FeatureSetGloss fsGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }
      switch(posValue) {

      case 1 :          
        // When the code 1 piece is the last component the chain ends: skip 2 on the first call, or
        // 4 on the recursive call because that call started two components further along.
        if( compAfterVerb.next == null ) {
          if( firstPart ) {
            numberOfCompsToSkip = 2;
          }
          else {
            numberOfCompsToSkip = 4;
          }
          return 1;
        }
        else if( firstPart ) {
          // Otherwise only a further one-character hyphen allows one more round starting from this
          // piece; any other follower, or a third piece, yields 0.
          int start = compAfterVerb.next.start;
          int length = compAfterVerb.next.end - start;
          if( length == 1 && ci.setIndex( start ) == '-' ) {
            return checkVerbHyphenPronoun( compAfterVerb, ci, false );
          }
          else {
            return 0;
          }
        }
        return 0;
      }
    }
    return 0;
  }

  // SF: e.g. non-européenne
  // SF: No check for noun.   
  private int checkNONHyphenVerb(Decomposer.Component cc) {

    // Accepts non, a hyphen and a word with a code 2 gloss that is infinitive or has no grammar
    // gloss, as with type 15 glosses; skip 2 lands on that word, and glosses with other codes fall
    // through to 0.
    Decomposer.Component compAfterVerb = cc.next.next;
    int posValue = 0;
    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) compAfterVerb.element).iterator(); it.hasNext();) {
      FeatureSetGloss fsGloss = null;
      GrammarGloss grammarGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
        grammarGloss = ((MidGloss)element).getGrammarGloss();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }
      switch(posValue) {
      case 2 :
        if ((grammarGloss == null) || extractor.isInfinitive(grammarGloss)) {
          numberOfCompsToSkip = 2;
          return 1;
        }
        // Note: no check for noun, e.g. non-fiction
      }
    }
    return 0;
  }

  // SF:  checks verb;  
  // SF:  e.g. prend-t-il, parvint-t-on
  private int checkVerbT(Decomposer.Component cc, CharacterIterator ci) {        
    // The pronoun sits three components after cc, past the two-character t piece and the next
    // hyphen; only il, elle or on qualify after lower-casing.
    String str = toLowerCaseStr(ci, cc.next.next.next.start, cc.next.next.next.end);
    if(!str.equals("il") && 
       !str.equals("elle") && 
       !str.equals("on")) {
      return 0;
    }
    int posValue = 0;
    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      FeatureSetGloss fsGloss = null;
      GrammarGloss grammarGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
        grammarGloss = ((MidGloss)element).getGrammarGloss();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue =  fsGloss.getPOS();
      } else {
        continue;
      }
      switch(posValue) {
      // A code 2 gloss of cc passes when it is third person singular or lacks a grammar gloss;
      // skip 3 then lands on the pronoun.
      case 2 :
        if ((grammarGloss == null) ||
            (extractor.isThirdPerson(grammarGloss) && 
             extractor.isSingular(grammarGloss))) {
          numberOfCompsToSkip = 3;
          return 1;
        }
      }
    }
    return 0;
  }

  // SF: subroutine for French apostrophe, return 0/1
  private int checkApostrophe(Decomposer.Component cc, CharacterIterator ci) {
    // cc includes its trailing apostrophe, so length 2 is one letter plus apostrophe and length 3
    // is qu plus apostrophe; lorsqu' spans 7 characters, reaches the last branch, and its first 6
    // give lorsqu.
    int startHP = cc.start;
    int endHP = cc.end;
    char ch = ci.setIndex(startHP);
    char ch1 = ci.setIndex(startHP+1);    

    if((endHP - startHP) == 2 &&
       apLetters.contains( new Character( ch ) ) ) {
      return checkAfterApostrophe(cc.next, ci, ch);
    }
    else if( (endHP - startHP) == 3 ) {
      // Accepts q or Q followed by lower-case u, or QU; the letter is passed on so
      // checkAfterApostrophe applies its q rules.
      if(((ch == 'q' || ch == 'Q') && ch1 == 'u') ||
         (ch == 'Q' && ch1 == 'U')) {
        return checkAfterApostrophe(cc.next, ci, ch);
      }
    }
    else {
      // Drops the final apostrophe before comparing; a two-character cc whose letter is not in
      // apLetters also lands here and yields a one-letter string that matches none of the words.
      String str = toLowerCaseStr( ci, startHP, endHP - 1 );
      if( str.equals( "jusqu" ) ) {
        return checkJusquApostrophe( cc.next, ci );
      }
      else if( str.equals( "lorsqu" ) ) {
        return checkLorsquApostrophe( cc.next, ci );
      }
      else if( str.equals( "puisqu" ) ) {
        return checkPuisquApostrophe( cc.next, ci );
      }
      else if( str.equals( "quoiqu" ) ) {
        return checkQuoiquApostrophe( cc.next, ci );
      }
    }

    return 0;
  }

  // Checks part after "quoiqu'"
  private int checkQuoiquApostrophe(Decomposer.Component cc, CharacterIterator ci) {
    // The following word must begin with a character from vowels, h included, before any gloss is
    // examined.
    int startHP = cc.start;

    char ch = ci.setIndex(startHP);    
    if(!vowels.contains(new Character(ch))) {
      return 0;
    }

    GrammarGloss grammarGloss = null;
    FeatureSetGloss fsGloss = null;
    int posValue = 0;

    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      // Both are reset per gloss, so a grammar gloss from an earlier MidGloss never carries over
      // to a type 15 gloss; such a gloss keeps grammarGloss null and passes the code 2 and 3 tests
      // unchecked.
      fsGloss = null;
      grammarGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
        grammarGloss = ((MidGloss)element).getGrammarGloss();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }            
      // The first gloss with code 1, 4, 5 or 6 accepts; code 2 needs a past participle and code 3
      // a proper noun, and a failed 2 or 3 moves on to the next gloss.
      switch (posValue) {                

      case 1 :
      case 5 :
      case 4 :
        return 1;

      case 2 :
        if( ( grammarGloss == null ) ||
            extractor.isPastParticiple(grammarGloss) )
          {
            return 1;
          }
        break;

      case 3 :
        if( ( grammarGloss == null ) ||
            extractor.isProperNoun(grammarGloss) )
          {
            return 1;
          }
        break;

      case 6 :
        return 1;            
      }
    }
    return 0;
  }    

  // Checks part after "puisqu'"
  private int checkPuisquApostrophe(Decomposer.Component cc, CharacterIterator ci) {
    // Applies the same rules as checkQuoiquApostrophe: a vowel or h start, then codes 1, 4, 5 and
    // 6 accepted, and 2 or 3 only as past participle or proper noun.
    int startHP = cc.start;

    char ch = ci.setIndex(startHP);    
    if(!vowels.contains(new Character(ch))) {
      return 0;
    }

    GrammarGloss grammarGloss = null;
    FeatureSetGloss fsGloss = null;
    int posValue = 0;

    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      fsGloss = null;
      grammarGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
        grammarGloss = ((MidGloss)element).getGrammarGloss();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }                
      switch (posValue) {                

      case 1 :                
      case 5 :
      case 4 :
        return 1;

      case 2 :
        if( ( grammarGloss == null ) ||
            extractor.isPastParticiple(grammarGloss) )
          {
            return 1;
          }
        break;

      case 3 :
        if( ( grammarGloss == null ) ||
            extractor.isProperNoun(grammarGloss) )
          {
            return 1;
          }
        break;

      case 6 :
        return 1;            
      }
    }
    return 0;
  }

  // Checks part after "lorsqu'"
  private int checkLorsquApostrophe(Decomposer.Component cc, CharacterIterator ci) {        
    int startHP = cc.start;
    String str = toLowerCaseStr( ci, startHP, cc.end );
    // The word eux is rejected by its text before the vowel and gloss tests, even though it starts
    // with a vowel.
    if( str.equals( "eux" ) ) {
      return 0;
    }

    char ch = ci.setIndex(startHP);    
    if(!vowels.contains(new Character(ch))) {
      return 0;
    }

    GrammarGloss grammarGloss = null;
    FeatureSetGloss fsGloss = null;
    int posValue = 0;

    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      fsGloss = null;
      grammarGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
        grammarGloss = ((MidGloss)element).getGrammarGloss();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }            
      // Unlike the quoiqu' and puisqu' rules, codes 5 and 6 are not accepted here and fall through
      // to the next gloss.
      switch (posValue) {                

      case 1 :                
      case 4 :
        return 1;

      case 2 :
        if( ( grammarGloss == null ) ||
            extractor.isPastParticiple(grammarGloss) )
          {
            return 1;
          }
        break;

      case 3 :
        if( ( grammarGloss == null ) ||
            extractor.isProperNoun(grammarGloss) )
          {
            return 1;
          }
        break;            
      }
    }
    return 0;
  }

  // Checks part after "jusqu'"
  private int checkJusquApostrophe( Decomposer.Component cc, CharacterIterator ci ) {
    int startHP = cc.start;

    // After jusqu' only the vowel start and a gloss with code 5 or 6 matter; no grammar features
    // are read.
    char ch = ci.setIndex(startHP);    
    if(!vowels.contains(new Character(ch))) {
      return 0;
    }

    FeatureSetGloss fsGloss = null;
    int posValue = 0;

    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      fsGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }            
      switch (posValue) {
      case 6 :
      case 5 :
        return 1;

      }
    }
    return 0;
  }

  /**
   * Checks the part after the apostrophe, depending on the letter before it.
   * Returns 1 if the combination is accepted, else 0.
   */
  private int checkAfterApostrophe(Decomposer.Component cc, CharacterIterator ci, char firstLetter) {
    int startHP = cc.start;
    int endHP = cc.end;
    int posValue = 0;

    GrammarGloss grammarGloss = null;
    String str;
    str = toLowerCaseStr( ci, startHP, endHP );

    // With c the text alone decides: only est, était or étaient, after lower-casing, are accepted,
    // and no vowel or gloss test follows.
    if( firstLetter == 'c' || firstLetter == 'C' ) {
      if( !str.equals("est") &&
          !str.equals("était") &&
          !str.equals("étaient") ) 
        {
          return 0;
        }
      return 1;
    }

    // en and y pass for every other letter, ahead of the vowel test that y would fail because y is
    // not in the set.
    if( (str.equals("en")) || (str.equals("y"))) {
      return 1;
    }

    // The part after the apostrophe must start with a vowel or h.
    char ch = ci.setIndex(startHP);    
    if(!vowels.contains(new Character(ch))) {
      return 0;
    }

    // grammarGloss is reset each round and only a MidGloss fills it, so a type 15 gloss always
    // takes the null branch of the feature checks.
    for (final Iterator<Gloss> it = ((Iterable<Gloss>) (GlossCollection) cc.element).iterator(); it.hasNext();) {
      FeatureSetGloss fsGloss = null;
      grammarGloss = null;
      Gloss element = it.next();
      if (element instanceof MidGloss) {
        fsGloss = ((MidGloss)element).getFeatureGloss();
        if (fsGloss == null) {
          continue;
        }
        posValue = fsGloss.getPOS();
        grammarGloss = ((MidGloss)element).getGrammarGloss();
      } else if (element.getType() == 15) {
        fsGloss = (FeatureSetGloss)element;                
        posValue = fsGloss.getPOS();
      } else {
        continue;
      }            
      // Each gloss is judged by the letter's rules; the first that passes returns 1, while a code
      // with no rule or a failed feature test lets the loop try the next gloss.
      switch (firstLetter) {
      case 'L' :
      case 'l' :
        switch (posValue) {
        case 2 :
          return 1;
        case 3 :
        case 4 :
          // With l, codes 3 and 4 must be singular, while code 2 needs no feature at all.
          if( ( grammarGloss == null ) ||
              extractor.isSingular(grammarGloss) ) 
            {
              return 1;
            }
        }
        break;

      case 't' :
      case 'T' :
      case 'n' :
      case 'N' :
        switch (posValue) {
        case 2 :
          return 1;
        }
        break;

      case 'S' :
      case 's' :
        switch ( posValue ) {
        case 2 :
          // With s, code 2 passes as infinitive, third person or present participle, and code 1
          // only for il or ils, as in s'il.
          if( (grammarGloss == null) ||
              extractor.isInfinitive(grammarGloss) ||
              extractor.isThirdPerson(grammarGloss) ||
              extractor.isPresentParticiple(grammarGloss)) 
            {
              return 1; 
            }
          break;
        case 1 :
          if(str .equals("il") ||
             str .equals("ils")) {
            return 1;
          }
        }
        break;

      case 'M' :
      case 'm' :
        switch ( posValue ) {
        case 2 :
          // && binds tighter than ||, so only first person must also be singular; second or third
          // person, infinitive and present participle pass in any number.
          if( (grammarGloss == null) ||
              (extractor.isFirstPerson(grammarGloss) &&
               extractor.isSingular(grammarGloss) ||
               extractor.isSecondPerson(grammarGloss)    ||
               extractor.isThirdPerson(grammarGloss) ||
               extractor.isInfinitive(grammarGloss) ||
               extractor.isPresentParticiple(grammarGloss)
               )) 
            {
              return 1;
            }
        }
        break;

      case 'd' :
      case 'D' :
        switch ( posValue ) {
        case 2 :
          if( ( grammarGloss == null ) ||
              extractor.isInfinitive(grammarGloss) )
            {
              return 1;
            }
          break;
        case 3 :
        case 4 :
          return 1;
        case 1 :
          // With d, code 1 passes for every word except on and ils.
          if(!str .equals("on") &&
             !str .equals("ils"))
            {
              return 1;
            }
          break;
        case 5 :
          return 1;         
        }
        break;

      case 'J' :
      case 'j' :
        switch ( posValue ) {
        case 2 :
          // With j, code 2 must be first person singular unless no grammar gloss is present.
          if( ( grammarGloss == null ) ||
              ( extractor.isFirstPerson( grammarGloss ) &&
                extractor.isSingular( grammarGloss )) )
            {
              return 1;
            }
        }
        break;

      case 'Q' :
      case 'q' :
        // With q, any of the codes 1 to 6 accepts.
        switch ( posValue ) {
        case 2 :
          return 1;
        case 1 :
          return 1;
        case 5 :
          return 1;
        case 4 :
          return 1;
        case 3 :
          return 1;
        case 6 :
          return 1;                  
        }
        break;

      default :
        return 0;
      }
    }
    return 0;
  }



  /**
   * Copies the characters from start up to end, exclusive, with one setIndex and then next calls,
   * and lower-cases them with String.toLowerCase in the default locale. The character at start is
   * read even when end is not greater than start, which gives a one-character string. ci is left
   * on the last character read, and doFilter sets the index afresh each round.
   */
  private String toLowerCaseStr( CharacterIterator ci, int start, int end ) {
    String str;
    int temp = end - start;

    sb = new StringBuffer();
    char ch = ci.setIndex(start);
    sb.append(ch);
    for(int i = 0; i < temp-1; i++) {
      ch = ci.next();
      sb.append(ch);
    }
    str = sb.toString();
    str = str.toLowerCase();

    return str;
  }


}
