/*
 * Turns the dictionary match buffer for one word into tokens, choosing between a standalone
 * reading and one or more compound decompositions. insertGlosses classifies each match, then
 * dispatches it to the matching gather method. Those methods fill the per-word GlossStore and, for
 * compounds, add the cut positions to positionSet. insertGlosses then emits either the standalone
 * glosses, an unknown token, or the decompositions, forked or grouped as the hints require.
 * guesser repeats the lookup on a lowercased view of the text and feeds the result through the
 * same path, with isGuessing suppressing unknown tokens.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.util.LowercasingCharacterIterator;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("serial")
class UniLexAnalyzerFi extends UniLexAnalyzerEu
{
  /**
   * Match kinds assigned per match in insertGlosses; INVALID_MATCH is zero, so a freshly allocated
   * type array starts with every match invalid.
   */
  private static final int INVALID_MATCH = 0;
  private static final int STANDALONE_MATCH = 1;
  private static final int COMPOUND_MATCH = 2;
  private static final int DETERMINISTIC_STANDALONE_MATCH = 3;

  /**
   * A flag to indicate if we're currently guessing
   */
  private boolean isGuessing;
  
  /**
   * Set by guesser when its lowercase lookup reaches the required end, and cleared by unknownWord
   * if that lookup yields neither a standalone nor a compound reading, so it ends up as guesser's
   * result.
   */
  private boolean hasSuggestion;

  /**
   * whether compound components are grouped together
   */
  private boolean grouping = true;

  /**
   * storage for standalone and decompounded glosses of the current word
   */
  private GlossStore store = new GlossStore();

  /**
   * the collection of position/length pairs of decompositions
   */
  private Set<IntMatrix> positionSet = new TreeSet<IntMatrix>(intMatrixComparator);

  /**
   * saved lowercase character iterator
   */
  LowercasingCharacterIterator lwrCseIterator;

  /**
   * simple copyright message
   */
  static String getCopyright()
  {
    return "\n\n(C) Copyright Acme Software Ltd. 2003, 2009.\n\n";
  }

  public UniLexAnalyzerFi(String dictDir) throws DLTException
  {
    super(dictDir);
  }

  /**
   * Find all glosses and add them as tokens at the given start position.
   */
  protected void insertGlosses(int start)
  {
    // sz is the furthest document index the buffer reached; the store grid covers start..sz, so
    // every recorded component offset stays below sz - start.
    int sz = morphoSyntax.matches.getMaxIndex();
    int num = morphoSyntax.matches.getNumMatches();
    int[] type = new int[num];

    store.setup(sz - start);
    positionSet.clear();

    // right, let's see what we've found
    for (int i = 0; i < num; ++i)
    {
      int s = morphoSyntax.matches.getMatchStart(i);
      int e = morphoSyntax.matches.getMatchEnd(i);
      if (s != e)
      {
        // A one-entry match whose following index slot holds Integer.MIN_VALUE is taken as a
        // finished word; otherwise a match counts only if its last entry reaches sz with a
        // word-end gloss, and empty matches stay invalid.
        if (((s + 1) == e) && (morphoSyntax.matches.index[e] == Integer.MIN_VALUE))
        {
          type[i] = DETERMINISTIC_STANDALONE_MATCH;
        }
        else if (morphoSyntax.matches.index[e - 1] >= sz && UniMorphoSyntaxFi.isWordEnd(morphoSyntax.matches.gloss[e - 1]))
        {
          type[i] = STANDALONE_MATCH;
          // an inner word boundary makes this a compound
          for (int x = s; x < e - 1; ++x)
          {
            // The last entry is excluded and entries at sz are skipped, so only a boundary
            // strictly inside the word makes it a compound.
            if (morphoSyntax.matches.index[x] != sz && UniMorphoSyntaxFi.isWordBoundary(morphoSyntax.matches.gloss[x]))
            {
              type[i] = COMPOUND_MATCH;
              break;
            }
          }
        }
      }
    }

    // gather the glosses according to the match type
    for (int i = 0; i < num; ++i)
    {
      if (type[i] != INVALID_MATCH)
      {
        int s = morphoSyntax.matches.getMatchStart(i);
        int e = morphoSyntax.matches.getMatchEnd(i);

        switch (type[i])
        {
        case STANDALONE_MATCH:
          gatherStandaloneWord(morphoSyntax.matches, start, s, e);
          break;
        case COMPOUND_MATCH:
          gatherDecompoundedWords(morphoSyntax.matches, start, s, e);
          break;
        case DETERMINISTIC_STANDALONE_MATCH:
          gatherDeterministicStandaloneWord(morphoSyntax.matches, start, s, e);
          break;
        case INVALID_MATCH:
        default:
          break;
        }
      }
    }

    // a standalone word wins over any decomposition
    if (store.hasStandaloneWord())
    {
      // The whole span start..sz becomes one token carrying every standalone gloss gathered from
      // all matches, and the decompositions are discarded.
      insertParsedGloss(start, sz, store.getStandaloneWord());
      return;
    }

    // With no standalone reading and no decomposition, the span goes to unknownWord, which inserts
    // nothing while guessing.
    if (positionSet.isEmpty())
    {
      unknownWord(start, sz);
      return;
    }

    if (grouping)
    {
      // only consider compounds for group
      startDecompGroup(start, sz);
    }

    int k = 0;
    Iterator<IntMatrix> iter = positionSet.iterator();
    // With several decompositions and no bit 8 in hints, the first opens a fork and the rest are
    // added to it; when bit 8 is set or grouping is off, only the first in comparator order is
    // emitted.
    boolean addsparse = positionSet.size() > 1;
    boolean nonambig = (hints & 8) == 8;
    if (!grouping)
    {
      // force non ambig
      nonambig = true;
    }

    while (iter.hasNext())
    {
      IntMatrix im = (IntMatrix) iter.next();
      if (addsparse && !nonambig)
      {
        if (k == 0)
        {
          fork();
        }
        else
        {
          addToFork();
        }
      }

      int ss = start;

      for (int j = 0; j < im.pos.length; ++j)
      {
        // pos holds the offset of a component's last character, so each token runs from the
        // previous cut to start + pos + 1; pos {5, 9} from start 10 gives tokens 10..16 and
        // 16..20.
        insertParsedGloss(ss, start + im.pos[j] + 1, store.getDecompoundedWord(im.pos[j], im.len[j]));
        ss = start + im.pos[j] + 1;
      }

      ++k;

      if (nonambig)
      {
        break;
      }
    }

    if (grouping)
    {
      // k is the number of decompositions inserted, one whenever nonambig holds.
      closeDecompGroup(k);
    }
  }

  /**
   * Compounds are handled in insertGlosses; no separate decomposition is done here.
   */
  protected int decompose(CharacterIterator characterIterator, int i, int pos, boolean glue)
  {
    // Returns zero for every input, since compound splitting happens in gatherDecompoundedWords.
    return 0;
  }

  /**
   * simple guessing of words, try matching lowercase of word
   * 
   * @param baseForm
   *          not used
   * @param matchIndex
   *          start position of the word
   * @param sz
   *          end position the lowercase match has to reach
   */
  protected boolean guesser(TokenClassGloss baseForm, int matchIndex, int sz)
  {
    // The dictionary index is restored and the match buffer cleared on every path, so the caller's
    // lookup state is unaffected by the guess.
    int savedIdx = dictPos.dictIdx;
    hasSuggestion = false;
    isGuessing = true;

    // Only a word whose match case carries flag 8 is retried in lowercase; any other word returns
    // false straight away.
    if (CaseGloss.isCase(matchCase, 8))
    {
      // made again for each text, as each text comes in an iterator of its own
      if (lwrCseIterator == null || lwrCseIterator.getIterator() != characterIterator)
      {
        lwrCseIterator = new LowercasingCharacterIterator(characterIterator);
      }

      lwrCseIterator.setIndex(matchIndex);

      // switch to first dictionary only
      dictPos.dictIdx = 0;
      dictLookup(dictPos, lwrCseIterator);

      // A suggestion is made only if the lowercase lookup reaches the same end sz as the original
      // word; a shorter match is dropped.
      if (sz == morphoSyntax.matches.getMaxIndex())
      {
        hasSuggestion = true;
        // lookup matches
        insertGlosses(matchIndex);
      }
    }

    dictPos.dictIdx = savedIdx;
    morphoSyntax.matches.clear();
    isGuessing = false;

    return hasSuggestion;
  }

  /**
   * collects the components of a compound match
   */
  protected void gatherDecompoundedWords(MatchBuffer buffer, int docPos, int fmat, int lmat)
  {
    int maxsz = 0;
    int[] tmpArrayPos = new int[lmat - fmat];
    int[] tmpArrayLen = new int[lmat - fmat];
    MidGloss tmpgloss = null;
    Dictionary dictionary = null;
    int matIdxCnt;

    // prev is the document index where the current component starts; the first component starts at
    // docPos.
    int prev = docPos;

    for (int k = fmat; k < lmat; ++k)
    {
      // Cuts fall at word-boundary entries, plus the word-end entry when it is the last one, so
      // the final component closes the word.
      if ((UniMorphoSyntaxFi.isWordBoundary(morphoSyntax.matches.gloss[k])) || ((UniMorphoSyntaxFi.isWordEnd(morphoSyntax.matches.gloss[k]) && (k == lmat - 1))))
      {
        matIdxCnt = buffer.index[k];
        
        // let's see if this can complete a compound
        for (int o = k; o >= fmat; --o)
        {         
          // Once a component ends at this boundary, prev equals matIdxCnt and the backward scan
          // stops, so each boundary yields at most one component; the break further down leaves
          // only the gloss loop.
          if (prev == matIdxCnt) { break; }
                
          GlossListElement elm = buffer.gloss[o].getFirst();
          while (elm != null)
          {
            Gloss g = (Gloss) elm.gloss;
            if (g instanceof MidGloss)
            {
              FeatureSetGloss feature = ((MidGloss) g).getFeatureGloss();
              LemmaGenerator lemma = ((MidGloss) g).getLemmaGloss();
              if (feature != null && lemma != null)
              {
                // Only glosses with a nonzero POS and a cut-paste lemma qualify; if the component
                // is shorter than the lemma's minimum source length, the lemma is dropped and the
                // feature alone is kept.
                if ( feature.getPOS() != 0 && (lemma instanceof BasicCutPasteGloss))
                {
                  BasicCutPasteGloss cutLemma = (BasicCutPasteGloss) lemma;
                  if (cutLemma.getMinSourceLength() > matIdxCnt-prev)
                  {
                    lemma = null;
                  }
                  if (lemma != null)
                  {
                    // The cut grows by the characters between the entry holding this gloss and the
                    // boundary, so the lemma is rebuilt relative to the component's end.
                    lemma = new CutPasteGloss(cutLemma.getValue(),
                        (cutLemma.getCut() + matIdxCnt - buffer.index[o]), cutLemma.getConv(),
                        cutLemma.getOptions());
                  }
                  MidGloss glosses = null;
                  try
                  {
                    glosses = new MidGloss((lemma == null)
                        ? new Gloss[] {  feature }
                        : new Gloss[] { (Gloss) lemma, feature });
                  }
                  catch (DLTException e) {}

                  // check here to ensure that matIdxCnt is greater position that all the previous matches
                  if (prev > matIdxCnt)
                  {
                    throw new IllegalArgumentException();
                  }
                              
                  // The key is (offset of the last character from docPos, component length minus
                  // one): docPos 10 with a boundary at 16 gives (5, 5), and a next boundary at 20
                  // gives (9, 3).
                  store.addDecompoundedWord( matIdxCnt - docPos - 1,  matIdxCnt - prev - 1, glosses, elm.getOwnerDictionary() );

                  tmpArrayPos[maxsz] = matIdxCnt - docPos - 1;
                  tmpArrayLen[maxsz] = matIdxCnt - prev - 1;
                  ++maxsz;
                  prev = matIdxCnt;                  
                  break;
                }
              }
            }
            elm = elm.next;
          }
        }
      }
    }

    // The arrays are trimmed to the component count; even with no qualifying component, an empty
    // pair is added and positionSet becomes non-empty.
    int tmpArrayPosQuant[] = new int[maxsz];
    int tmpArrayLenQuant[] = new int[maxsz];
    System.arraycopy(tmpArrayPos, 0, tmpArrayPosQuant, 0, maxsz);
    System.arraycopy(tmpArrayLen, 0, tmpArrayLenQuant, 0, maxsz); 
    // A decomposition the comparator ranks equal to one already present is not added again.
    positionSet.add(new IntMatrix(tmpArrayPosQuant, tmpArrayLenQuant));
    return;
  }

  /**
   * no need to store decomposition this is a simple word
   */
  protected void gatherStandaloneWord(MatchBuffer buffer, int docPos, int fmat, int lmat)
  {
    MidGloss tmpgloss = null;
    Dictionary dictionary = null;
    // The whole span docPos..matIdxCnt is one word, so the lemma length check below uses the full
    // length.
    int matIdxCnt = buffer.index[lmat - 1];
    // take the first usable gloss, searching backwards
    for (int o = lmat - 1; o >= fmat; --o)
    {
      GlossListElement elm = buffer.gloss[o].getFirst();
      while (elm != null)
      {
        Gloss g = (Gloss) elm.gloss;
        if (g instanceof MidGloss)
        {
          FeatureSetGloss feature = ((MidGloss) g).getFeatureGloss();
          LemmaGenerator lemma = ((MidGloss) g).getLemmaGloss();
          if (feature != null && lemma != null)
          {
            // Unlike the compound path, a zero POS is accepted here.
            if (lemma instanceof BasicCutPasteGloss)
            {
              BasicCutPasteGloss cutLemma = (BasicCutPasteGloss) lemma;
              // let's try to make sure we don't show this lemma if there are no
              // enough
              // characters on the left
              if (cutLemma.getMinSourceLength() > matIdxCnt - docPos)
              {
                lemma = null;
              }
              if (lemma != null)
              {
                lemma = new CutPasteGloss(cutLemma.getValue(),
                    (cutLemma.getCut() + matIdxCnt - buffer.index[o]), cutLemma.getConv(),
                    cutLemma.getOptions());
              }
              MidGloss glosses = null;
              try
              {
                glosses = new MidGloss((lemma == null)
                    ? new Gloss[] { feature }
                    : new Gloss[] { (Gloss) lemma, feature });
              }
              catch (DLTException e) {}

              if (docPos > matIdxCnt) throw new IllegalArgumentException();

              // Only the first qualifying gloss found from the last entry backwards is stored; the
              // return ends the search.
              store.addStandaloneWord(glosses, elm.getOwnerDictionary());

              return;
            }
          }
        }
        elm = elm.next;
      }
    }
  }

  protected void gatherDeterministicStandaloneWord(MatchBuffer buffer, int docPos, int fmat, int lmat)
  {
    // Only single-entry matches, as classified in insertGlosses, are handled.
    if (fmat + 1 != lmat)
    {
      return;
    }

    GlossListElement elm = buffer.gloss[lmat - 1].getFirst();
    while (elm != null)
    {
      // Every gloss on the entry is added unchanged through the Gloss overload, which skips the
      // duplicate check.
      store.addStandaloneWord((Gloss) elm.gloss, elm.getOwnerDictionary());
      elm = elm.next;
    }

  }

  /**
   * inserts an unknown token, classified by the break rules unless guessing
   */
  private void unknownWord(int docPos, int end)
  {
    // While guessing, no token is inserted and the cleared flag makes guesser report failure.
    if (isGuessing) {
      hasSuggestion = false;
    } else {
      TokenClassGloss pos = morphoSyntax.evaluateBreakRules(characterIterator, docPos, end);
      if (pos != null) {
        insertUnknown(docPos, end, pos.getBestClass());
      } else {
        // Class 0 is used when the break rules give no classification.
        insertUnknown(docPos, end, 0);
      }
    }
  }

  /**
   * Orders decompositions by component lengths in descending order, then puts longer sequences
   * first. compare([5,3], [3,5]) gives 3 - 5 = -2, so [5,3] comes first. As the TreeSet's
   * ordering, it also decides duplicates: two decompositions with equal len arrays count as one,
   * whatever their positions.
   */
  static private final Comparator<IntMatrix> intMatrixComparator = new Comparator<IntMatrix>()
  {
    public int compare(IntMatrix x, IntMatrix y)
    {
      for (int i = 0; i < x.len.length && i < y.len.length; ++i)
      {
        if (x.len[i] != y.len[i])
        {
          return y.len[i] - x.len[i];
        }
      }

      return y.len.length - x.len.length;
    }
  };

  private final class IntMatrix
  {
    int pos[];
    int len[];

    public IntMatrix(int[] pos, int[] len)
    {
      this.pos = pos;
      this.len = len;
    }

    public boolean equals(Object obj)
    {
      if (!(obj instanceof IntMatrix))
      {
        return false;
      }

      // This compares this matrix's own pos and len lengths before comparing both arrays element
      // by element with the other matrix; positionSet itself relies on the comparator, not on
      // this.
      if (pos.length != len.length)
      {
        return false;
      }

      if (!Arrays.equals(pos, ((IntMatrix) obj).pos))
      {
        return false;
      }

      if (!Arrays.equals(len, ((IntMatrix) obj).len))
      {
        return false;
      }

      return true;
    }

    public int hashCode()
    {
      int h = 1;

      for (int i = 0; i < pos.length; ++i)
      {
        // pos and len are folded with different multipliers, so equal matrices hash alike.
        h = 17 * h + pos[i];
      }

      for (int i = 0; i < len.length; ++i)
      {
        h = 31 * h + len[i];
      }

      return h;
    }
  }

  private final class GlossStore
  {
    GlossCollection standaloneCollection;
    GlossCollection compoundedCollection[][];

    GlossStore()
    {
    }

    public void setup(int sz)
    {
      // Clears the previous word's standalone glosses and allocates a fresh grid, so each
      // insertGlosses call starts empty.
      standaloneCollection = null;
      // Indexed [last-character offset][length minus one]; both are below sz - start for
      // components inside the word.
      compoundedCollection = new GlossCollection[sz][sz];
    }

    public boolean addDecompoundedWord(int i, int j, MidGloss gloss, Dictionary dictionary)
    {
      if (compoundedCollection[i][j] == null)
      {
        compoundedCollection[i][j] = new GlossCollection();
      }

      // Allocating before adding means a rejected gloss can leave an empty collection at this key.
      return addMidGloss(compoundedCollection[i][j], gloss, dictionary);
    }

    public boolean addStandaloneWord(MidGloss gloss, Dictionary dictionary)
    {
      if (standaloneCollection == null)
      {
        standaloneCollection = new GlossCollection();
      }

      return addMidGloss(standaloneCollection, gloss, dictionary);
    }
 
    public boolean addStandaloneWord(Gloss gloss, Dictionary dictionary)
    {
      if (standaloneCollection == null)
      {
        standaloneCollection = new GlossCollection();
      }

      return standaloneCollection.add(gloss, dictionary);
    }
  

    public boolean hasStandaloneWord()
    {
      if (standaloneCollection == null)
      {
        return false;
      }

      return !standaloneCollection.isEmpty();
    }

    public GlossCollection getStandaloneWord()
    {
      return standaloneCollection;
    }

    public GlossCollection getDecompoundedWord(int i, int j)
    {
      return compoundedCollection[i][j];
    }

    private boolean addMidGloss(GlossCollection collection, MidGloss gloss, Dictionary dictionary)
    {
      if (collection == null)
      {
        return false;
      }

      if (acceptMidGloss(collection, gloss))
      {
        return collection.add(gloss, dictionary);
      }

      return false;
    }

    private boolean acceptMidGloss(GlossCollection collection, MidGloss gloss)
    {
      if (gloss == null)
      {
        return false;
      }

      if (collection.isEmpty())
      {
        return true;
      }

      // A gloss equal to one already collected is rejected, so the same reading reached through
      // several matches is stored once.
      for (MidGloss g : (Iterable<MidGloss>) collection)
      {
        if (g.equals(gloss))
        {
          return false;
        }
      }

      return true;
    }

  }
}
