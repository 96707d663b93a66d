/*
 * Builds a keyword and sentence ranking from the callbacks a lexical analyzer makes while it scans
 * a text. reset must run first: it binds the source text and creates the first sentence holder.
 * Each word, unknown-token or multiword callback turns a lemma into a weighted WordAnnotation
 * through processToken. processToken merges repeats of the same lemma through the trie and appends
 * the annotation to the open sentence. A sentence breakpoint closes that sentence. close then sums
 * each sentence's word weights and sorts both words and sentences from heaviest to lightest.
 */
package com.ibm.dltj.text;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.TrieMap;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.AbstractGlossVectorGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class TextModel implements MWUParsingStream {

   /**
    * Base weights added per occurrence: WEIGHT_DEFAULT for single words, WEIGHT_FOR_MW for
    * multiword units, plus the position bonuses from positionWeight. They are static and not
    * final, so changing them affects every instance.
    */
   static float WEIGHT_DEFAULT = 1.0f;
   static float WEIGHT_FOR_MW = 5.0f;
   static float WEIGHT_FOR_FIRST_IN_PARAGRAPH = 2.0f;
   static float WEIGHT_FOR_EMPHASIS = 1.0f;

   static String getCopyright() {
      return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
   }

   private CharacterIterator text;
   /**
    * firstInSentence is true from reset or a sentence break until the next token. The first
    * token's begin offset then becomes sentenceBegin.
    */
   private boolean firstInSentence;
   private boolean firstInParagraph;
   private int sentenceBegin;

   private boolean doEmphasizeWord;

   /**
    * Maps lemma text to its one WordAnnotation. words keeps each distinct annotation once, in
    * first-seen order, until close sorts it.
    */
   TrieMap wordIndex = new TrieMap();
   protected LinkedList words = new LinkedList();
   protected LinkedList sentences = new LinkedList();
   /**
    * Stays null until reset, so reset must precede any token or breakpoint callback.
    */
   SentenceAnnotation currentSentence;

   // A GlossCollection, as the nodes of the trie keep and give back only glosses
   public static class WordAnnotation extends GlossCollection implements Comparable {
      private  final String lemma;
      protected Gloss       gloss;
      protected int         numRef = 0;
      protected float       weight = 0.0f;

      public WordAnnotation(String lemma, Gloss gloss) {
         this.lemma = lemma;
         this.gloss = gloss;
      }
      /**
       * Orders by descending weight, so sorting puts weight 7 before weight 3. Any other kind of
       * object compares as equal.
       */
      public int compareTo(Object o) {
         if (o instanceof WordAnnotation) {
            WordAnnotation acompx = (WordAnnotation)o;
            if (weight < acompx.weight) return 1;
            if (weight > acompx.weight) return -1;
            return 0;
         }
         return 0;
      }

      public synchronized String getLemma() {
         return lemma;
      }
      public synchronized float getWeight() {
         return weight;
      }
      public synchronized int getNumRef() {
         return numRef;
      }
      public synchronized Gloss getGloss() {
         return gloss;
      }
   }

   public static class SentenceAnnotation implements Comparable {
      int begin;
      int end;
      float weight = 0.0f;
      LinkedList words = new LinkedList();

      /**
       * Adds the cumulative text-wide weight of each listed word onto the current value. A word
       * listed twice counts twice, and a second call adds the sum again.
       */
      public void weight() {
         for (Iterator itr = words.iterator(); itr.hasNext();) {
            WordAnnotation word = (WordAnnotation)itr.next();
            weight += word.getWeight();
         }
      }
      public int compareTo(Object o) {
         if (o instanceof SentenceAnnotation) {
            SentenceAnnotation acompx = (SentenceAnnotation)o;
            if (weight < acompx.weight) return 1;
            if (weight > acompx.weight) return -1;
            return 0;
         }
         return 0;
      }
      public synchronized int getBegin() { return begin; }
      public synchronized int getEnd() { return end; }
      public synchronized float getWeight() { return weight; }
   }

   /**
    * Bonus for the current position. For example, an emphasized word in the first sentence of a
    * paragraph gets 1 + 2 = 3, so a multiword unit there scores 5 + 3 = 8.
    */
   private float positionWeight() {
      float weight = 0.0f;
      if (doEmphasizeWord) {
         weight += WEIGHT_FOR_EMPHASIS;
      }
      if (firstInParagraph) {
         weight += WEIGHT_FOR_FIRST_IN_PARAGRAPH;
      }

      return weight;
   }

   /**
    * Scratch buffer shared by all callbacks. processToken reads it before any later callback
    * refills it.
    */
   StringBuilder token = new StringBuilder();
   // reusable CharacterIterator for accessing the token
   StringBufferCharacterIterator tokenItr = new StringBufferCharacterIterator(
         token);

   /**
    * Looks the text up in the trie. A new lemma gets a fresh annotation that is stored in both the
    * trie and words. A known lemma reuses its annotation, replacing the gloss only when a non-null
    * one is given. For example, "run" arriving with weights 1 and 3 ends with numRef 2, weight 4,
    * and two entries in the sentence.
    */
   protected void processToken(CharSequence token, Gloss gloss, float weight) {
      dumpln(">" + token.toString() + " +" + weight);

      WordAnnotation anno;
      tokenItr.setText(token);
      GlossCollection previousAnnotation = wordIndex.get(tokenItr, token
            .length());
      if (previousAnnotation == null) {
         // new entry
         anno = new WordAnnotation(token.toString(), gloss);
         try {
            // Puts the iterator back on the token's first character before the add walks it.
            tokenItr.setIndex(0);
            wordIndex.add(tokenItr, token.length(), anno);
            words.add(anno);
         } catch (DLTException ex) {
            ex.printStackTrace();
         }
      } else {
         // the trie hands the stored annotation back as a GlossCollection
         anno = (WordAnnotation)(Object)previousAnnotation;
         if (gloss != null) {
            anno.gloss = gloss;
         }
      }

      anno.numRef++;
      anno.weight += weight;
      currentSentence.words.add(anno);
   }

   /**
    * For a gloss vector, each child that is a LemmaGenerator yields its own lemma. processToken
    * still receives the whole vector gloss. A lemma whose generation throws is skipped.
    */
   public void createMWU(int route, int begin, int end, Gloss gloss) {
      if (gloss instanceof AbstractGlossVectorGloss) {
         AbstractGlossVectorGloss vectorGloss = (AbstractGlossVectorGloss)gloss;
         int numChildren = vectorGloss.numChildren();
         for (int i = 0; i < numChildren; i++) {
            Gloss child = vectorGloss.getChild(i);
            if (child instanceof LemmaGenerator) {
               LemmaGenerator lemmaGen = (LemmaGenerator)child;
               try {
                  token.setLength(0);
                  lemmaGen.getLemma(text, begin, end, token);
                  processToken(token, gloss, WEIGHT_FOR_MW + positionWeight());
               } catch (DLTException ex) {
               }
            }
         }
      } else if (gloss instanceof LemmaGenerator) {
         LemmaGenerator lemmaGen = (LemmaGenerator)gloss;
         try {
            token.setLength(0);
            lemmaGen.getLemma(text, begin, end, token);
            processToken(token, gloss, WEIGHT_FOR_MW + positionWeight());
         } catch (DLTException ex) {
         }
      }
   }

   /**
    * Sentence weights are summed here, after all word weights are final. Collections.sort is
    * stable, so ties keep first-seen order.
    */
   public void close() {
      Collections.sort(words);
      for (Iterator itr = sentences.iterator(); itr.hasNext();) {
         SentenceAnnotation sa = (SentenceAnnotation)itr.next();
         sa.weight();
      }
      Collections.sort(sentences);
   }
   private void dumpln(String line) {
   }

   private boolean sentenceStarting;
   /**
    * Walks the token's glosses, emitting one lemma per MidGloss.
    */
   public void createStd(int route, int begin, int end, GlossCollection analyzedTokens) {

      if (firstInSentence) {
         sentenceBegin = begin;
         firstInSentence = false;
      }
      GlossListElement element = analyzedTokens.getFirst();

      LemmaGenerator previousLemmaGen = null;
      for (; element != null; element = element.next ) {
         Gloss gloss = element.getGloss();
         if (gloss instanceof MidGloss) {
            MidGloss mg = (MidGloss)gloss;
            FeatureSetGloss fg = mg.getFeatureGloss();
            if (fg != null) {
               // 201: emphasis marker, 200: abbreviation marker
               if (fg.is(201)) {
                  doEmphasizeWord = true;
                  Utils.makeString(token, text, begin, end);
                  dumpln(">>!" + token.toString());
                  return;
               } else if (fg.is(200)) {
                  Utils.makeString(token, text, begin, end);
                  dumpln(">>>" + token.toString());
                  return;
               }
               fg.getPOS();
               LemmaGenerator lemmaGen = mg.getLemmaGloss();
               // Only a repeat of the immediately preceding generator is skipped. A generator seen
               // earlier but not just before is processed again.
               if (lemmaGen != null && lemmaGen != previousLemmaGen) {
                  try {
                     token.setLength(0);
                     lemmaGen.getLemma(text, begin, end, token);
                     processToken(token, gloss, WEIGHT_DEFAULT + positionWeight());
                  } catch (DLTException ex) {
                  }
                  previousLemmaGen = lemmaGen;
               }
            }
         }
      }
      doEmphasizeWord = false;
      firstInSentence = false;
   }

   /**
    * Unknown tokens are lowercased one char at a time, so "Foo" becomes "foo" and merges with an
    * earlier "foo". The null gloss keeps any gloss already stored.
    */
   public void createUnknown(int route, int begin, int end, int typeIndex) {

      if (firstInSentence) {
         sentenceBegin = begin;
      }

      doEmphasizeWord = false;
      firstInSentence = false;

      token.setLength(0);
      Utils.makeString(token, text, begin, end);

      int n = token.length();
      for (int i=0; i<n; i++) {
         token.setCharAt(i, Character.toLowerCase(token.charAt(i)));
      }
      processToken(token, null, WEIGHT_DEFAULT + positionWeight());
   }

   public int startGroup(int route, int rule, int sentence2) {
      return 0;
   }
   public void closeGroup(int route) {
   }
   public void fork() {
      // nonfunctional
   }
   public void addToFork() {
      // nonfunctional
   }
   public void mergeRoutes(int begin) {
      // nonfunctional
   }
   /**
    * A sentence break (2) closes the sentence from sentenceBegin to end and opens a new one. The
    * new start is later replaced by the next token's begin. A paragraph break (1) sets
    * firstInParagraph, which lasts until the next sentence break, so every word of that sentence
    * gets the bonus. Any breakpoint clears emphasis.
    */
   public void createBreakpoint(int route, int end, int punctuationIndex) {
      // 2: sentence break, 1: paragraph break
      if (punctuationIndex == 2) {
         firstInSentence = true;
         firstInParagraph = false;
         sentenceStarting = true;
         currentSentence.begin = sentenceBegin;
         currentSentence.end = end;
         sentenceBegin = end;
         sentences.add(currentSentence);
         currentSentence = new SentenceAnnotation();
      }
      if (punctuationIndex == 1) {
         firstInParagraph = true;
      }
      doEmphasizeWord = false;
   }

   public void createPunctuation(int route, int begin, int end, int typeIndex) {
   }

   /**
    * Starts the first sentence at the source text's current index and replaces all collected
    * words, sentences and the trie.
    */
   public void reset(UniLexAnalyzer analyzer) {
      firstInSentence = true;
      firstInParagraph = false;
      doEmphasizeWord = false;
      sentenceStarting = true;
      text = analyzer.getSourceText();
      sentenceBegin = text.getIndex();

      words.clear();
      sentences.clear();
      wordIndex = new TrieMap();
      currentSentence = new SentenceAnnotation();
   }

}
