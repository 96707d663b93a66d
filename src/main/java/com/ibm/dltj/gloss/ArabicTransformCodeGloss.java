/*
 * Derives a lemma from a word by replaying a stored edit code against the end of the word, and
 * builds candidate codes from a source/target pair. getLemma walks the code from right to left
 * while stepping backwards through the word. Accept and delete codes each consume one word
 * character, delete-all drops everything back to begin, and any other character is inserted as
 * text. Leading characters the code never reached are copied, and the reversed result is the
 * lemma. getCodes splits source and target around their longest common substring, recurses into
 * both sides through buildCode, and joins every left and right combination; Code holds one
 * candidate and scores its insertions.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.ArabicCharacterIterator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ArabicTransformCodeGloss
    extends AbstractCharVectorGloss
    implements LemmaGenerator.ForLemma
{
	/*
	 * These characters appear in the stored gloss values;
	 * their values must not change.
	 */
    private static final char CODE_ACCEPT = 0x21;
    private static final char CODE_DELETE = 0x7e;
    private static final char CODE_DELETE_ALL = 0x5e;
    static String copyright () {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public ArabicTransformCodeGloss () {
	    super();
    }
    public ArabicTransformCodeGloss (String s) {
	    super(s);
    }

    /**
     * The lemma is built backwards and only put in order by the final reverse. Example: word
     * "abcd" with code "~x". The 'x' is appended first, then '~' steps past 'd' to 'c', and the
     * copy loop adds c, b and a. That gives "xcba", which reverses to "abcx".
     */
    public void getLemma (CharacterIterator ci, int begin, int end, StringBuilder lemma) {
        lemma.setLength(0);
        
        int myIndex = ci.getIndex();
        if (!(ci instanceof ArabicCharacterIterator))
            ci = new ArabicCharacterIterator(ci);

        // Start on the last character of the span; lastChar always holds the character the
        // iterator points at, or DONE once it has stepped past the start.
        ci.setIndex(end - 1);
        char lastChar = ci.current();        
        for (int i = value.length() - 1 ; i >= 0 ; --i) {

            char c = value.charAt(i);
            if (c == CODE_DELETE)
                lastChar = ci.previous();
            
            else if (c == CODE_ACCEPT) {
                lemma.append(ci.current());
                lastChar = ci.previous();
            }
            
            else if (c == CODE_DELETE_ALL) {
                // Jumping to begin and stepping back once leaves the index below begin, so the
                // copy loop after the codes adds nothing more.
                ci.setIndex(begin);
                lastChar = ci.previous();
            }

            else lemma.append(c);
        }

        // Copies the untouched leading characters; both tests are needed because previous() at the
        // iterator's first index returns DONE without moving, which would leave the index still at
        // begin.
        while (ci.getIndex() >= begin && lastChar != CharacterIterator.DONE) {
            lemma.append(lastChar);
            lastChar = ci.previous();
        }
        lemma.reverse();
        ci.setIndex(myIndex);
    }

    public void getLemma (CharacterIterator ci, int begin, int end, StringBuffer lemma)
        throws DLTException
    {
        StringBuilder sb = new StringBuilder();
        getLemma(ci, begin, end, sb);
        lemma.setLength(0);
        lemma.append(sb);
    }

    public String getLemma (CharacterIterator ci, int begin, int end) {
        StringBuilder sb = new StringBuilder();
        getLemma(ci, begin, end, sb);
        return sb.toString();
    }

    public int getType () {
	    return 71;
    }

    public void read (DataInputStream in, int len) throws IOException {
	    super.read_(in, len);
    }
    
    public void write (DataOutputStream out, GlossMapper mapper)
        throws IOException, DLTException
    {
	    super.write_(out, mapper);
    }

    public int getMinSourceLength () { return 0; }
    
    public String toString() {
        return "ArabicTC(" + value + ")";
    }
    public int hashCode () { return hashCode_();}

    public boolean equals (Object o) {
	    return (o instanceof ArabicTransformCodeGloss) && super.equals(o);
    }
    
    public int compareTo (Object o) {
        return super.compareTo((ArabicTransformCodeGloss) o);
    }
    
    /**
     * Wraps one candidate code string produced by buildCode.
     */
    public static class Code {
        private final String _code;
        
        Code(String code) {
            _code = code;
        }
        
        public String getCode() {
            return _code;
        }
        
        /**
         * Scores the characters this code inserts, ten for each character
         * that is not an accept or delete code.
         */
        public int insertedChars () {
            int count = 0;
            int size = _code.length();
            if (size == 0) return 0;
            
            for (int i = 0; i < size; ++i) {
                char c = _code.charAt(i);
                if (c == CODE_ACCEPT || c == CODE_DELETE || c == CODE_DELETE_ALL)
                    continue;
                // For example "~c" scores 10 and '^' followed by "ac" scores 20.
                count += 10;
            }
            return count;
        }
    }
    
    /**
     * Returns the possible codes that transform the source string into
     * the target string.
     */
    public static Collection getCodes (String source, String target) {
        // The top level allows delete-all for the leading part, and -1 places no limit on the
        // common substring length. For source "ab" and target "ac" the result holds "~c" and the
        // fallback '^' followed by "ac".
        return buildCode(source, target, true, -1);
    }
    
    /**
     * For every pair of occurrences of a longest common substring, the source and target parts
     * before it are coded separately from the parts after it. The matched characters become accept
     * codes between the two. minSubsize keeps recursion on the leading parts to strictly shorter
     * common substrings, so the recursion ends.
     */
    private static Collection buildCode (String source, String target, boolean
            allowDeleteAll, int minSubsize) {

        Collection retList = new ArrayList(100);
        
        int subsize = findLongestSubstring(source, target);
        // Only search further if there is a match that is shorter than the
        // enclosing one (minSubsize is -1 when there is no such limit).
        if (subsize != 0 && (minSubsize == -1 || subsize < minSubsize)) {
// i walks every start of a length-subsize window in target and j every occurrence of that window
// in source; the inner ++j resumes the search just after the last hit.
for (int i = 0; i + subsize < target.length() + 1; ++i) {
    for (int j = 0; j + subsize < source.length() + 1; ++j) {
        j = source.indexOf(target.substring(i, i+subsize), j);
        if (j < 0) break;
        
        Collection firstCodes;
        String subs = target.substring(0, i);
        // Only when both leading parts are non-empty can they share characters worth recursing on;
        // otherwise the leading source part is deleted and the leading target part inserted as
        // text.
        if (j > 0 && i > 0) {
            firstCodes = ArabicTransformCodeGloss.buildCode(
                    source.substring(0, j), subs, allowDeleteAll, subsize);
        }
        else {
            StringBuffer code = new StringBuffer();
            if (j > 0) addDeletes(code, j,allowDeleteAll);
            code.append(subs);
            firstCodes = new ArrayList(1);
            firstCodes.add(new Code(code.toString()));
        }
        
        Collection lastCodes;
        subs = target.substring(i + subsize);
        // The trailing part recurses with delete-all disallowed, because in getLemma delete-all
        // jumps to begin and would also drop the characters in front of this part; single deletes
        // are counted instead.
        if (source.length() - j - subsize > 0
        && target.length() - i - subsize > 0) {
            lastCodes = buildCode(source.substring(j + subsize), subs, false, -1);
        }
        else {
            StringBuffer code = new StringBuffer();
            addDeletes(code, source.length() - j - subsize, false);
            code.append(subs);
            lastCodes = new ArrayList(1);
            lastCodes.add(new Code(code.toString()));
        }
        
        Iterator it = firstCodes.iterator();
        while (it.hasNext()) {
            Code firstCode = (Code) it.next();
            Iterator it2 = lastCodes.iterator();
            while (it2.hasNext()) {
                
                StringBuffer codeBuf = new StringBuffer(firstCode.getCode());
                // When the match starts both strings no accepts are written, because getLemma's
                // final loop copies untouched leading characters. Otherwise the accepts are needed
                // so that the first code's deletes or inserts land before the match rather than
                // after it.
                if (i > 0 | j > 0) {
                    for (int k = subsize; k > 0; --k)
                        codeBuf.append(CODE_ACCEPT);
                }

                codeBuf.append(((Code)it2.next()).getCode());
                retList.add(new Code(codeBuf.toString()));
            }
        }
        
            }
        }
        }
        // Fallback added on every call: delete the whole source, then insert the whole target, so
        // the collection is never empty.
        StringBuffer code = new StringBuffer();
        addDeletes(code, source.length(),allowDeleteAll);
        code.append(target);
        retList.add(new Code(code.toString()));
        return retList;
    }
    
    /**
     * With allowDeleteAll a single delete-all code stands for any number of deletions, including
     * none; otherwise exactly toDelete delete codes are written.
     */
    private static void addDeletes (StringBuffer buf, int toDelete, boolean
            allowDeleteAll)
    {
        if (allowDeleteAll) buf.append(CODE_DELETE_ALL);
        else {
            for (int i = toDelete; i > 0; --i)
                buf.append(CODE_DELETE);
        }
    }
    
    /**
     * Returns the length of the longest common substring, or 0 when no character is shared. Each
     * step searches first for the substring of second that is one longer than the best so far. On
     * a hit the match is extended character by character, and the search for a longer one resumes
     * after that position.
     */
    private static int findLongestSubstring (String first, String second) {
        
        int subsize = 0;

        for (int i = 0; i + subsize < second.length(); ++i)
        for (int j = 0; j + subsize < first.length() && i + subsize <
                        second.length();) {

            j = first.indexOf(second.substring(i, i + subsize + 1), j);
            if (j < 0) break;

            while (i + subsize + 1 < second.length()
                    && j + subsize + 1 < first.length()
                    && first.charAt(j + subsize + 1) ==
                        second.charAt(i + subsize + 1))
                ++subsize;
            
            ++subsize;
            ++j;
        }
        return subsize;
    }
}
