package com.ibm.dltj;

import com.ibm.dltj.gloss.AbstractCharVectorGloss;
import com.ibm.dltj.gloss.AbstractGlossVectorGloss;
import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.PcodeGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.PosCollectionGloss;
import com.ibm.dltj.gloss.SynonymGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.gloss.UserDefinedDefaultGloss;
import com.ibm.dltj.gloss.ZhCposGloss;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * The Entry class represents an entry in a dictionary. Actually, it is the 
 * gloss list for an entry, so anything retrieved from this is an attribute
 * of  <i>this</i> entry. 
 * 
 * <p>
 * The Entry also provides a view different than the Dictionary view:
 * namely, the view of a list of Glosses. 
 * The view provided by Entry is this one: an ordered list of glosses.
 * Use next() to step through this list, valid() to check whether you are still
 * on a valid list member, and the various Entry getters to retrieve particular
 * glosses (e.g. int getPOS()). 
 */
@Deprecated
public class Entry {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Works 2003, 2009.\n\n";
    }

    /**
     * The empty collection, used when no gloss collection is set.
     */
    static GlossCollection emptyCollection = new GlossCollection();

    /**
     * The gloss collection for this entry.
     */
    GlossCollection collection;
    /**
     * The present location in the gloss collection.
     */
    GlossListElement current;

    /**
     * Uses the shared empty collection and a null position, so valid() is false until set() is
     * called. Every getter dereferences current and throws NullPointerException on an entry in
     * this state.
     */
    public Entry() {
        collection = emptyCollection;
        current = null;
    }
    /**
     * Constructor for specified GlossCollection.
     * 
     * @param coll  The gloss collection this entry represents. 
     */
    public Entry(GlossCollection coll) {
        // Unlike set(), this constructor does not accept null; a null coll throws
        // NullPointerException here.
        collection = coll;
        current = coll.first;
    }

    /**
     * Either update existing entry or set a new one if not ready.
     */
    final public void set(GlossCollection coll) {
        // A null coll is allowed and leaves the entry with no valid position; collection stays
        // null rather than becoming emptyCollection.
        collection = coll;
        if(coll != null)
            current = coll.first;
        else
            current = null;
    }
    public void reset() {
        collection = emptyCollection;
        current = null;
    }

    /**
     * Return Deterministic Tag.
     * 
     * @return 0 or 1
     * @throws DLTException
     */
    final public int getDT() throws DLTException {
        // Flag 201 of the feature set is reported as 0 or 1. A MidGloss without a feature set
        // falls through to the checks below, which it cannot match, and so ends in the exception.
        if(current.gloss instanceof MidGloss) {
            FeatureSetGloss fs = ((MidGloss)current.gloss).getFeatureGloss();
            if(fs != null)
                return fs.is(201) ? 1 : 0;
        }
        if(current.gloss instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current.gloss).is(201) ? 1 : 0;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Return the i'th grammar code attribute.
     * Valid for i from 0 to getGrammarN() - 1.
     * @param i index of the grammar tag
     * @return i'th grammar tag.
     * @throws DLTException
     */
    final public long getGrammar(int i) throws DLTException {
        // i is not checked; an index outside 0 to getGrammarN() - 1 throws
        // ArrayIndexOutOfBoundsException from the mask array, not DLTException.
        if(current.gloss instanceof MidGloss) {
            GrammarGloss gloss = ((MidGloss)current.gloss).getGrammarGloss();
            if(gloss != null)
                return gloss.mask[i];
        }
        if(current.gloss instanceof GrammarGloss) {
            return ((GrammarGloss)current.gloss).mask[i];
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * Return the number of grammar code attributes.
     * There may be none, in which case this will return 0.
     * @return number of grammar tags.
     * @throws DLTException
     */
    final public int getGrammarN() throws DLTException {
        if(current.gloss instanceof MidGloss) {
            GrammarGloss arr = ((MidGloss)current.gloss).getGrammarGloss();
            if(arr != null)
                return arr.mask.length;
        }

        if(current.gloss instanceof GrammarGloss) {
            return ((GrammarGloss)current.gloss).mask.length;
        }
        // An entry with no grammar gloss reports 0 instead of throwing, so callers can loop up to
        // getGrammarN() without checking the gloss type first.
        return 0;
    }

    /**
     * Return the Japanese JKOM code for this entry.
     * 
     * @return code
     * @throws DLTException
     */
    final public int getJKOM() throws DLTException {
        JaMorphGloss gl;
        if(current.gloss instanceof MidGloss) {
            gl = (JaMorphGloss)((MidGloss)current.gloss).getGloss(JaMorphGloss.class);
            if(gl != null)
                return gl.getJKOM();
        }

        // A JkomCollectionGloss is reached only when the current gloss is neither a MidGloss with
        // a JaMorphGloss nor a JaMorphGloss itself. Any other gloss yields 0.
        if(current.gloss instanceof JaMorphGloss) {
            return ((JaMorphGloss)current.gloss).getJKOM();
        }
        
        else if (current.gloss instanceof JkomCollectionGloss) {
        	return ((JkomCollectionGloss)current.gloss).getJKOM();
        }
        return 0;
    }
    /**
     * Return the Japanese JPOS for this entry.
     * @return code the JPOS
     * @throws DLTException
     */
    final public int getJPOS() throws DLTException {
        JaMorphGloss gl;
        if(current.gloss instanceof MidGloss) {
          gl = (JaMorphGloss)((MidGloss)current.gloss).getGloss(JaMorphGloss.class);
            if(gl != null)
                return gl.getJPOS();
        }

        if(current.gloss instanceof JaMorphGloss) {
            return ((JaMorphGloss)current.gloss).getJPOS();
        }
        // Returns 0, not an exception, when no Japanese morphology gloss is present, so 0 cannot
        // be told apart from a real code of 0.
        return 0;
    }
    /**
     * Return the Japanese phrase start (JPSTART) for this entry.
     * 
     * @return code for the JPSTART
     * @throws DLTException
     */
    final public int getJPSTART() throws DLTException {
        JaMorphGloss gl;
        if(current.gloss instanceof MidGloss) {
            gl = (JaMorphGloss)((MidGloss)current.gloss).getGloss(JaMorphGloss.class);
            if(gl != null)
                return gl.getPhraseStart();
        }

        if(current.gloss instanceof JaMorphGloss) {
            return ((JaMorphGloss)current.gloss).getPhraseStart();
        }
        return 0;
    }
    /**
     * Return the language name for the given gloss, or the catname
     * if the gloss is a catname gloss.
     * 
     * @return a String, the language name
     * @throws DLTException
     */
    final public String getLanguage() throws DLTException {
        LangNameGloss lang;
        // Checks the general vector type, not only MidGloss, so any gloss vector that carries a
        // LangNameGloss answers.
        if(current.gloss instanceof AbstractGlossVectorGloss) {
            lang = (LangNameGloss)((AbstractGlossVectorGloss)current.gloss).getGloss(LangNameGloss.class);
            if(lang != null)
                return lang.value;
        }

        if(current.gloss instanceof LangNameGloss) { 
            return ((LangNameGloss)current.gloss).value; 
        }
        else if(current.gloss instanceof CatNameGloss) { 
            return ((CatNameGloss)current.gloss).value;
        }	
        
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * Return the lemma for the given gloss.
     * 
     * @param word word to be lemmatized
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return a String, the lemma, or an empty string if the gloss has no lemma
     * @throws DLTException
     */
    final public String getLemma(CharacterIterator word, int extensionStart, int extensionEnd)
        throws DLTException
    {
        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getLemmaGloss();
            if(lem != null)
                return lem.getLemma(word, extensionStart, extensionEnd);
        }

        // The marker interface ForLemma picks out lemma generators; a generator marked only
        // ForStem is not used for lemmas, even though the call that follows is the same.
        if(current.gloss instanceof LemmaGenerator.ForLemma) {
            return ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd);
        }
        // An empty string, not an exception, signals that the gloss has no lemma; the
        // StringBuilder and String overloads fall back to the word text instead.
        return "";
    }

    /**
     * Return the lemma for the given gloss.
     * If the gloss has no lemma, the given range of the word is used instead.
     * 
     * @param sb builder receiving the lemma
     * @param word word to be lemmatized
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return the builder sb
     * @throws DLTException
     */
    final public StringBuilder getLemma(StringBuilder sb, CharacterIterator word, int extensionStart, int extensionEnd)
        throws DLTException
    {
        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getLemmaGloss();
            if(lem != null) {
                lem.getLemma(word, extensionStart, extensionEnd, sb);
                return sb;
            }
        }

        if(current.gloss instanceof LemmaGenerator.ForLemma) {
            ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd, sb);
            return sb;
        }
        
        // With no lemma generator, the builder receives the raw range of the word from
        // extensionStart up to extensionEnd, so callers always get some text back.
        Utils.makeString(sb, word, extensionStart, extensionEnd);
        return sb;
    }


    /**
     * Return the lemma for the given gloss.
     * If the gloss has no lemma, the given substring of the word is returned.
     * 
     * @param wordString word to be lemmatized
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return a String, the lemma
     * @throws DLTException
     */
    @Deprecated
    final public String getLemma(String wordString, int extensionStart, int extensionEnd)
        throws DLTException
    {
        CharacterIterator word = new StringCharacterIterator(wordString);

        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getLemmaGloss();
            if(lem != null) {
                return lem.getLemma(word, extensionStart, extensionEnd);
            }
        }

        if(current.gloss instanceof LemmaGenerator.ForLemma) {
            return ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd);
        }
        // The fallback is the raw substring, so extensionStart and extensionEnd must satisfy the
        // String.substring bounds, or an IndexOutOfBoundsException is thrown instead of a
        // DLTException.
        return wordString.substring(extensionStart, extensionEnd);
    }

    /**
     * Return the lemma for the given gloss.
     * 
     * @param sb builder receiving the lemma
     * @param wordString word to be lemmatized
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return the builder sb
     * @throws DLTException if this Gloss does not support this operation.
     */
    @Deprecated
    final public StringBuilder getLemma(StringBuilder sb, String wordString, int extensionStart, int extensionEnd)
        throws DLTException
    {
        CharacterIterator word = new StringCharacterIterator(wordString);

        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getLemmaGloss();
            if(lem != null) {
                lem.getLemma(word, extensionStart, extensionEnd, sb);
                return sb;
            }
        }

        if(current.gloss instanceof LemmaGenerator.ForLemma) {
            ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd, sb);
            return sb;
        }
        
        // Unlike the other getLemma overloads, this one has no fallback to the raw word and throws
        // when the gloss has no lemma.
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    
    
    
    /**
     * Return the Minor Type (BOFA) for this entry.
     * 
     * @return the minor type
     * @throws DLTException
     */
    final public int getMT() throws DLTException {
        if(current.gloss instanceof MidGloss) {
            FeatureSetGloss fs = ((MidGloss)current.gloss).getFeatureGloss();
            if(fs != null)
                return fs.getBOFA();
        }

        // TCRGloss also supplies a BOFA value, but only as the current gloss itself, never from
        // within a MidGloss.
        if(current.gloss instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current.gloss).getBOFA();
        }
        else if(current.gloss instanceof TCRGloss) {
            return ((TCRGloss)current.gloss).getBOFA();
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    final public int getPOS() throws DLTException {
        if(current.gloss instanceof MidGloss) {
            FeatureSetGloss fs = ((MidGloss)current.gloss).getFeatureGloss();
            if(fs != null)
                return fs.getPOS();
            else
                return ZhCposGloss.getPOSbyCPOS( getCposFromZhMidGloss((MidGloss)current.gloss) );
        }

        else if(current.gloss instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current.gloss).getPOS();
        }
        else if(current.gloss instanceof PosCollectionGloss) {
            return ((PosCollectionGloss)current.gloss).getPOS();
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    final public int getSW() throws DLTException {
        if(current.gloss instanceof MidGloss) {
            FeatureSetGloss fs = ((MidGloss)current.gloss).getFeatureGloss();
            if(fs != null)
                return fs.is(200) ? 1 : 0;
        }

        if(current.gloss instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current.gloss).is(200) ? 1 : 0;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Returns the number of synonyms, which is the total number of {@link SynonymGloss SynonymGloss} and
     * {@link PhoneticSpellingGloss PhoneticSpellingGloss} 
     * attached to a headword.
     * @return number of synonyms
     */
    final public int getSynCount() throws DLTException {
        AbstractGlossVectorGloss vgg;

        if(current.gloss instanceof MidGloss) {
            vgg = (AbstractGlossVectorGloss)((MidGloss)current.gloss).getGloss(AbstractGlossVectorGloss.class);
        }

        else if(current.gloss instanceof AbstractGlossVectorGloss) {
            vgg = (AbstractGlossVectorGloss)current.gloss;
        } else {
            return 0;
        }

        // A MidGloss without a gloss vector gives a null vgg here; that case counts as zero
        // synonyms, not as an error.
        if(vgg == null)
            return 0;
        int nSyns = 0;
        // Only SynonymGloss and PhoneticSpellingGloss elements count, in vector order; this loop
        // must stay in step with the one in getSynonym so that every index below this count is
        // accepted there.
        for(int i = 0;  i < vgg.element.length;  i++) {
            if(vgg.element[i] instanceof SynonymGloss || vgg.element[i] instanceof PhoneticSpellingGloss )
                ++nSyns;
        }
        return nSyns;
    }

    /**
     * Index is over the synonym and phonetic-spelling elements only, skipping any other glosses in
     * the vector. For example, with elements [Synonym, Other, Phonetic], index 1 returns the
     * phonetic spelling, and index 2 throws.
     */
    final public String getSynonym(int index) throws DLTException {
        AbstractGlossVectorGloss vgg;

        if(current.gloss instanceof MidGloss) {
            vgg = (AbstractGlossVectorGloss)((MidGloss)current.gloss).getGloss(AbstractGlossVectorGloss.class);
        }

        else if(current.gloss instanceof AbstractGlossVectorGloss) {
            vgg = (AbstractGlossVectorGloss)current.gloss;
        } 
        else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }

        if(vgg == null)
            throw new DLTException(Messages.getString("invalid.gloss"));

        int nSyns = 0;
        for(int i = 0;  i < vgg.element.length;  i++) {
            if(vgg.element[i] instanceof SynonymGloss || vgg.element[i] instanceof PhoneticSpellingGloss ) {
                // The counter is compared before it is incremented, so index is zero-based; a
                // negative index never matches and ends in the exception below.
                if(index == nSyns)
                    return ((AbstractCharVectorGloss)vgg.element[i]).value; 
                ++nSyns;
            }
        }
        // Ran off end of list.
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Return the gloss type of this gloss. See {@link Gloss}.
     * 
     * @return an int, the gloss type
     */
    final public int getType() throws DLTException {
        return current.gloss.getType();
    }

    public static int getCposFromZhMidGloss(MidGloss mg) {
        ZhCposGloss cpos = (ZhCposGloss)mg.getGloss(ZhCposGloss.class);
        if(cpos != null)
            return cpos.value[0];
        return 0;

    }

    /**
     * Return the Chinese CPOS for the given gloss.
     * 
     * @return CPOS for this gloss
     */
    final public int getCPOS() throws DLTException {
        if(this.current.gloss instanceof MidGloss) {
            return getCposFromZhMidGloss((MidGloss)this.current.gloss);
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }


    /**
     * Return the catname for the given gloss.
     * 
     * @return a String, the catname
     * @throws DLTException
     */
    final public String getCatName() throws DLTException {
        CatNameGloss catName;

        if(current.gloss instanceof MidGloss) {
            catName = (CatNameGloss)((MidGloss)current.gloss).getGloss(CatNameGloss.class);
            if(catName != null)
                return catName.value;
        }

        if(current.gloss instanceof CatNameGloss) {
            return ((CatNameGloss)current.gloss).value;
        }
        // An empty string means no catname, unlike getLanguage, which throws.
        return "";
    }
    /**
     * Return the stem for the given gloss.
     * 
     * @param word headword to be stemmed
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return a String, the stem
     * @throws DLTException if this Gloss does not support this operation.
     */
    final public String getStem(CharacterIterator word, int extensionStart, int extensionEnd)
        throws DLTException
    {
        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getStemGloss();
            if(lem != null)
                return lem.getLemma(word, extensionStart, extensionEnd);
        }

        // Stems use the same getLemma call as lemmas; only the ForStem marker and getStemGloss
        // decide that the result is a stem.
        if(current.gloss instanceof LemmaGenerator.ForStem) {
            return ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd);
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Return the stem for the given gloss.
     * 
     * @param sb builder receiving the stem
     * @param word headword to be stemmed
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return the builder sb
     * @throws DLTException if this Gloss does not support this operation.
     */
    final public StringBuilder getStem(StringBuilder sb, CharacterIterator word, int extensionStart, int extensionEnd)
        throws DLTException
    {
        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getStemGloss();
            if(lem != null) {
                lem.getLemma(word, extensionStart, extensionEnd, sb);
                return sb;
            }
        }

        if(current.gloss instanceof LemmaGenerator.ForStem) {
            ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd, sb);
            return sb;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Return the stem for the given gloss.
     * 
     * @param sb builder receiving the stem
     * @param wordString headword to be stemmed
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return the builder sb
     * @throws DLTException if this Gloss does not support this operation.
     */
    @Deprecated
    final public StringBuilder getStem(StringBuilder sb, String wordString, int extensionStart, int extensionEnd)
        throws DLTException
    {
        CharacterIterator word = new StringCharacterIterator(wordString);

        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getStemGloss();
            if(lem != null) {
                lem.getLemma(word, extensionStart, extensionEnd, sb);
                return sb;
            }
        }

        if(current.gloss instanceof LemmaGenerator.ForStem) {
            ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd, sb);
            return sb;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }


    /**
     * Return the stem for the given gloss.
     * 
     * @param wordString headword to be stemmed
     * @param extensionStart start the lemmatization at this character. This allows
     *          lemmatization to return a different string from what is entered,
     *          such as expanding a word that contains a ligature.
     * @param extensionEnd  offset to position immediately after end of lemma
     * @return a String, the stem
     * @throws DLTException if this Gloss does not support this operation.
     */
    @Deprecated
    final public String getStem(String wordString, int extensionStart, int extensionEnd)
        throws DLTException
    {
        CharacterIterator word = new StringCharacterIterator(wordString);

        LemmaGenerator lem;

        if(current.gloss instanceof MidGloss) {
            lem = ((MidGloss)current.gloss).getStemGloss();
            if(lem != null) {
                return lem.getLemma(word, extensionStart, extensionEnd);
            }
        }

        if(current.gloss instanceof LemmaGenerator.ForStem) {
            return ((LemmaGenerator)current.gloss).getLemma(word, extensionStart, extensionEnd);
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Return the Integer of this gloss.
     * 
     * @return an int, the integer of this gloss.
     * @throws DLTException if this Gloss does not support this operation.
     */
    final public int getInt() throws DLTException {
        IntegerGloss glm;

        if(current.gloss instanceof MidGloss) {
            glm = (IntegerGloss)((MidGloss)current.gloss).getGloss(IntegerGloss.class);
            if(glm != null)
                return glm.weight;
        }

        if(current.gloss instanceof IntegerGloss)
            return ((IntegerGloss)current.gloss).weight;

        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * Return the TCR definition of this gloss.
     * @return TCR string
     * @throws DLTException
     */
    final public String getTCRRule() throws DLTException {
        // TCR getters look only at the current gloss; a TCRGloss nested in a MidGloss is not
        // found.
        if(current.gloss instanceof TCRGloss)
            return ((TCRGloss)current.gloss).getValue();
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * Return the TCR cost of this gloss.
     * @return TCR cost
     * @throws DLTException
     */
    final public int getTCRCost() throws DLTException {
        if(current.gloss instanceof TCRGloss)
            return ((TCRGloss)current.gloss).getCost();
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Return the pcode of this gloss.
     * @return an string, the pcode
     * @throws DLTException if this Gloss does not support this operation.
     */
    final public String getPcode() throws DLTException {
        PcodeGloss g;
        if(current.gloss instanceof MidGloss) {
            g = (PcodeGloss)((MidGloss)current.gloss).getGloss(PcodeGloss.class);
            if(g != null)
                return g.value;
        }

        if(current.gloss instanceof PcodeGloss) {
            return ((PcodeGloss)current.gloss).value;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * Return the TCR Type of this gloss.
     * @return type
     * @throws DLTException
     */
    final public int getTCRType() throws DLTException {
        if(current.gloss instanceof TCRGloss)
            return ((TCRGloss)current.gloss).getRType();
        throw new DLTException(Messages.getString("invalid.gloss"));
    }



    /**
     * Return the value of the user data gloss.
     * @param type not used
     * @return bytes
     * @throws DLTException
     */
    final public byte[] getUserData(int type) throws DLTException {
        UserDefinedDefaultGloss gloss;

        // The type argument is ignored; the first UserDefinedDefaultGloss found is returned.
        if(current.gloss instanceof MidGloss) {
            gloss = (UserDefinedDefaultGloss)((MidGloss)current.gloss).getGloss(UserDefinedDefaultGloss.class);
            if(gloss != null)
                return gloss.getValue();
        }

        if(current.gloss instanceof UserDefinedDefaultGloss)
            return ((UserDefinedDefaultGloss)current.gloss).getValue();

        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * Advance to the next element of this entry. 
     * Call this AFTER valid() returns true.
     * 
     * @see #valid()
     */
    final public void next() throws DLTException {
        // Throws NullPointerException if called once valid() is false.
        current = current.next;
    }
    /**
     * Return the gloss type of the current gloss.
     * 
     * @return type
     * @throws DLTException
     */
    final public int getGlossType() throws DLTException {
        return current.gloss.getType();
    }





    /**
     * Return an indication of whether the given gloss is valid.
     * <p>
     * An Entry is iterated by checking valid() at each term, and
     * calling next() to advance to the next Gloss and then check for 
     * end of list.
     * 
     * @return true if this Gloss contains valid contents.
     */
    public boolean valid() {
        // Iteration ends when next() walks past the last list element and leaves current null.
        return current != null;
    }
    
    public Gloss getCurrentGloss() {
    	// Throws NullPointerException when valid() is false.
    	return current.gloss;
    }
}
