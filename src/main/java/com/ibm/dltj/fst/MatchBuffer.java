package com.ibm.dltj.fst;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.CaseGloss;

import java.text.CharacterIterator;

/**
 * 
 * An object representing a list of potential matches. <br>
 * Matches are kept in parallel arrays of end index, GlossCollection and case value, and successive matches are
 * marked by saved positions.
 * <P>
 * Several matches may have the same or different end positions in the input string, since each entry keeps its own
 * integer index record. <br>
 * Functions are included to filter the matches by case and to merge GlossCollections.
 * 
 */
public class MatchBuffer {
    /**
     * An array of the index values for each match in the MatchBufffer <br>
     */
    public int[] index;
    /**
     * An array of GlossCollection values for each entry in the MatchBuffer <br>
     * This array is kept parallel to the index array <br>
     */
    public GlossCollection[] gloss;
    /**
     * An array of CaseExtractor.CAP_FLAGs for each case numbered entry in the MatchBuffer. <br>
     * This array is kept parallel to the index array <br>
     * If casevalue not needed or implied, use -1
     */
    public int[] cases;
    /**
     * An array of integer offets of saved positions. <br>
     * This array marks the integer position within the MatchBuffer for successive saved match points
     */
    int[] savedPositions;
    /**
     * an integer value possessing the position in savedPositions
     */
    int savedIndex;
    /**
     * an integer value of the next position in any of the arrays in MatchBuffer
     */
    public int mpos;
    /**
     * an integer value of the maximum integer position found in a MatchBuffer's entry.
     */
    int maxIndex;

    static String getCopyright() {
	return "\n\n(C) Copyright Sample Works 2003, 2009.\n\n";
    }

    /**
     * Returns the number of saved matches.
     * 
     * @return an integer value of the number of saved matches
     */
    public int getNumMatches() {
	return savedIndex;
    }

    /**
     * Returns the maximum index of the MatchBuffer.
     * 
     * @return an integer value of the maximum index of the MatchBuffer.
     */
    public int getMaxIndex() {
	return maxIndex;
    }

    /**
     * Sets the maximum index of the MatchBuffer and returns nothing.
     * 
     * @param maxIndex
     *            an integer to set as the value of the maximum Index of MatchBuffer
     * @return nothing
     */
    public void setMaxIndex(int maxIndex) {
	this.maxIndex = maxIndex;
    }

    /**
     * Default no argument constructor which allows MatchBuffer class to construct MatchBuffer calling the init method in Match Buffer.
     */
    public MatchBuffer() {
	init(16);
    }

    /**
     * Constructor for MatchBuffer objects with an initial MatchBuffer capacity to call the the init method in MatchBuffer
     * 
     * @param capacity
     *            an integer to define an initial capacity for the MatchBuffer
     */
    public MatchBuffer(int capacity) {
	init(capacity);
    }

    /**
     * Initializes a MatchBuffer and returns nothing.
     * 
     * @param capacity
     *            an integer to define an initial capacity for the MatchBuffer and set maxIndex to 0.
     */
    protected void init(int capacity) {
	// savedPositions starts at 16 slots whatever capacity is given; pushMatch doubles it as
	// needed.
	savedPositions = new int[16];
	index = new int[capacity];
	gloss = new GlossCollection[capacity];
	cases = new int[capacity];
	mpos = 0;
	maxIndex = 0;
	savedIndex = 0;
    }

    /**
     * doubles the length of the three parallel arrays depicted in MatchBuffer.
     * 
     * @return an integer of the length of the array index
     */
    public final int grow() {
	int[] index2;
	GlossCollection[] gloss2;
	int[] cases2;
	// All three arrays take the length of index, which keeps them the same size. Capacity 0 would
	// stay 0 here, so the constructor needs a positive capacity.
	index2 = new int[index.length * 2];
	cases2 = new int[index.length * 2];
	gloss2 = new GlossCollection[index.length * 2];
	System.arraycopy(index, 0, index2, 0, index.length);
	System.arraycopy(gloss, 0, gloss2, 0, index.length);
	System.arraycopy(cases, 0, cases2, 0, index.length);
	index = index2;
	gloss = gloss2;
	cases = cases2;
	return index.length;
    }

    /**
     * This method is used to clear a MatchBuffer and return nothing.
     * 
     * @return nothing
     */
    public final void clear() {
	maxIndex = 0;
	savedIndex = 0;
	mpos = 0;
	// Only slot 0 is nulled. Older GlossCollections beyond it stay referenced until they are
	// overwritten.
	gloss[0] = null;
    }

    /**
     * This method adds to a MatchBuffer an integer value and GlossCollection object value to the appropriate index of each array
     * within MatchBuffer.
     * 
     * @param mindex
     *            an integer of the index value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @return nothing
     */
    public void add(int mindex, GlossCollection glossentry) {
	add(mindex, glossentry, -1);
    }

    /**
     * This method adds to a MatchBuffer an integer value, GlossCollection object value, and integer for a CAP_FLAG to the
     * appropriate index of each array within MatchBuffer.
     * 
     * @param mindex
     *            an integer of the index value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @param caseValue
     *            an integer for CAP_FLAG to be added to the MatchBuffer
     * @return nothing
     */
    public void add(int mindex, GlossCollection glossentry, int caseValue) {
	if (mpos >= index.length) {
	    grow();
	}
	index[mpos] = mindex;
	gloss[mpos] = glossentry;
	cases[mpos] = caseValue;
	// maxIndex only grows here. After clear() it starts from 0, so negative indexes never lower
	// it.
	maxIndex = Math.max(maxIndex, mindex);
	mpos++;
    }

    /**
     * This method adds to a MatchBuffer an integer value and GlossCollection object value to the appropriate index of each array
     * within MatchBuffer.
     * 
     * @param mindex
     *            an integer of the index value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @return nothing
     */
    public void addReversed(int mindex, GlossCollection glossentry) {
	addReversed(mindex, glossentry, -1);
    }

    /**
     * This method adds to a MatchBuffer an integer value, GlossCollection object value, and integer for a CAP_FLAG to the
     * appropriate index of each array within MatchBuffer.
     * 
     * @param mindex
     *            an integer of the index value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @param caseValue
     *            an integer for CAP_FLAG to be added to the MatchBuffer
     * @return nothing
     */
    public void addReversed(int mindex, GlossCollection glossentry, int caseValue) {
	if (mpos >= index.length) {
	    grow();
	}
	index[mpos] = mindex;
	gloss[mpos] = glossentry;
	cases[mpos] = caseValue;
	// This keeps the smallest index seen, but because clear() and init set maxIndex to 0, it moves
	// only for negative indexes.
	maxIndex = Math.min(maxIndex, mindex);
	mpos++;
    }

    /**
     * This method when called will add an integer value and GlossCollection to MatchBuffer if the integer value is larger than the
     * maximum index value for this MatchBuffer.
     * 
     * @param mindex
     *            an integer value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer and returns boolean true if added successfully and false if not.
     * @return boolean value
     */
    public boolean addMax(int mindex, GlossCollection glossentry) {
	return addMax(mindex, glossentry, -1);
    }

    /**
     * This method when called will add an integer value and GlossCollection to MatchBuffer if the integer value is larger than the
     * maximum index value for this MatchBuffer.
     * 
     * @param mindex
     *            an integer value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @param caseValue
     * 
     *            an integer CAP_FLAG to be added to the MatchBuffer The caseValue parameter if 0 or positive number MUST be an
     *            integer defined in the CaseGloss.CaseExtractor and not -1 in addMax
     *            <P>
     * @return boolean value
     */
    public boolean addMax(int mindex, GlossCollection glossentry, int caseValue) {
	// Smaller indexes are rejected. An equal index is appended next to the others, while a larger
	// one discards all entries and saved matches first. For example, after 5,5 comes 7: the buffer
	// becomes just 7.
	if (mindex < maxIndex) {
	    return false;
	}
	if (mindex > maxIndex) {
	    savedIndex = 0;
	    mpos = 0;
	    maxIndex = mindex;
	}
	if (mpos >= index.length) {
	    grow();
	}
	index[mpos] = mindex;
	gloss[mpos] = glossentry;
	cases[mpos] = caseValue;
	mpos++;
	return true;
    }

    /**
     * This method when called will add an integer value and GlossCollection to MatchBuffer if the integer value is less than the
     * maximum index value for this MatchBuffer.
     * 
     * @param mindex
     *            an integer value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @return boolean value
     */
    public boolean addMin(int mindex, GlossCollection glossentry) {
	return addMin(mindex, glossentry, -1);
    }

    /**
     * This method when called will add an integer value and GlossCollection to MatchBuffer if the integer value is less than the
     * maximum index value for this MatchBuffer.
     * 
     * @param mindex
     *            an integer value to be added to the MatchBuffer
     * @param glossentry
     *            a GlossCollection to be added to the MatchBuffer
     * @param caseValue
     * 
     *            an integer CAP_FLAG to be added to the MatchBuffer The caseValue parameter if 0 or positive number MUST be an
     *            integer defined in the CaseGloss.CAP_FLAGs and not -1 in addMin
     *            <P>
     * @return boolean value
     */
    public boolean addMin(int mindex, GlossCollection glossentry, int caseValue) {
	// This mirrors addMax: equal indexes accumulate, a smaller index restarts the buffer, and a
	// larger one is rejected.
	if (mindex > maxIndex) {
	    return false;
	}
	if (mindex < maxIndex) {
	    savedIndex = 0;
	    mpos = 0;
	    maxIndex = mindex;
	}
	if (mpos >= index.length) {
	    grow();
	}
	index[mpos] = mindex;
	gloss[mpos] = glossentry;
	cases[mpos] = caseValue;
	mpos++;
	return true;
    }

    /**
     * This method removes a range of entries <br>
     * 
     * @param pos
     *            integer representing starting offset <br>
     * @param endpos
     *            integer representing end offset <br>
     * @exception ArrayIndexOutOfBounds
     *                Exception
     *                <P>
     * @return None <br>
     */
    public void removeRange(int pos, int endpos) throws ArrayIndexOutOfBoundsException {
	// The entries in [pos, endpos) are closed up. savedPositions is not adjusted, so saved matches
	// at or after pos can point at moved entries.
	System.arraycopy(index, endpos, index, pos, mpos - endpos);
	System.arraycopy(gloss, endpos, gloss, pos, mpos - endpos);
	System.arraycopy(cases, endpos, cases, pos, mpos - endpos);
	mpos -= (endpos - pos);
	assert verify();
    }

    /**
     * This method increments the savedIndex value for a MatchBuffer and sets the element positions in savedPositions to mpos.
     * 
     * @return nothing
     */
    public void pushMatch() {
	// Slot 0 is never written, so it stays 0. A new match begins at the current mpos.
	savedIndex = savedIndex + 1;
	if (savedIndex >= savedPositions.length) {
	    int[] savedpos2;
	    savedpos2 = new int[savedPositions.length * 2];
	    System.arraycopy(savedPositions, 0, savedpos2, 0, savedPositions.length);
	    savedPositions = savedpos2;
	}
	savedPositions[savedIndex] = mpos;
	assert verify();
    }

    /**
     * This method copies the entries from an element (inclusive) to another element (exclusive) to the end of the buffer.
     * 
     * @param from
     *            index of element to start copying from
     * @param to
     *            index of element to stop copying before
     * @return nothing
     */
    public void prepend(int from, int to) {
	int diff = to - from;

	assert to <= mpos;
	assert diff >= 0;
	if (diff > 0) {
	    // The copy must fit within the current capacity. One grow doubles the arrays, which is
	    // enough when diff is no greater than the current length, since to is at most mpos.
	    if (mpos + diff >= index.length)
		grow();
	    System.arraycopy(index, from, index, mpos, diff);
	    System.arraycopy(gloss, from, gloss, mpos, diff);
	    System.arraycopy(cases, from, cases, mpos, diff);
	    mpos += diff;
	}
	assert verify();
    }

    /**
     * This method decrements savedIndex for a MatchBuffer and returns nothing.
     * 
     * @return nothing
     */
    public void popMatch() {
	assert savedPositions[0] == 0;
	// Popping with no saved match left empties the buffer. Otherwise the top match's entries are
	// kept and merged into the previous match.
	if (savedIndex > 0)
	    savedIndex = savedIndex - 1;
	else
	    mpos = 0;
	assert verify();
    }

    /**
     * Returns the length of the most recent match in this MatchBuffer.
     * 
     * @return an integer value of the length of the most recent match in the MatchBuffer
     */
    public int matchLength() {
	// This counts the entries after the last saved position; with no saved match it counts the
	// whole buffer.
	return savedIndex == 0 ? mpos : mpos - savedPositions[savedIndex];
    }

    /**
     * Returns an integer value of the index of the start of the named match.
     * 
     * @param mip
     *            an integer for the start of the match
     * @return an integer value of the start of the named match of the MatchBuffer.
     */
    public int getMatchStart(int mip) {
	assert mip >= 0 && mip <= savedIndex;

	return savedPositions[mip];
    }

    /**
     * Returns an integer value of the index of the end of the named match.
     * 
     * @param mip
     *            an integer for the start of the match
     * @return an integer value of the end of the named match of the MatchBuffer.
     */
    public int getMatchEnd(int mip) {
	assert mip >= 0;

	// The last match runs to mpos; every other match runs to the start of the next one.
	return mip < savedIndex ? savedPositions[mip + 1] : mpos;
    }

    /**
     * This method when called will remove a match and delete associated data for the match <br>
     * 
     * @param mip
     *            an integer which defines the match to be removed from the MatchBuffer
     *            <P>
     * @return nothing <br>
     */
    public void removeMatch(int mip) {
	assert mip >= 0 && mip < savedIndex;
	int start = getMatchStart(mip);
	int end = getMatchEnd(mip);
	int diff = end - start;

	System.arraycopy(index, end, index, start, mpos - end);
	System.arraycopy(gloss, end, gloss, start, mpos - end);
	System.arraycopy(cases, end, cases, start, mpos - end);
	// Later saved positions shift down by the removed count, and the marker of the removed match
	// is replaced.
	for (int i = mip + 1; i < savedIndex; i++) {
	    savedPositions[i] = savedPositions[i + 1] - diff;
	}
	if (savedIndex > 0)
	    savedIndex = savedIndex - 1;
	mpos -= (end - start);
	assert verify();
    }

    /**
     * This method when called will check the most recent match for CaseGlosses with the required attributions and update the
     * CaseGlosses in the matchBuffer while returning an int value of the current match.
     * 
     * @param base
     * @param required_caseflag
     *            an integer for the CAPFLAG required
     * @param match_method
     * @param chariter
     * @param tstart
     *            an integer value for the start of the text iterator
     * @return an integer value
     */
    public int filterByCase(int base, int required_caseflag, int match_method, CharacterIterator chariter, int tstart) {
	int read = base, write = base;
	int i = 0;

	// The buffer is compacted in place from base. Saved positions at or after base are moved to
	// where their first entry now sits, so match bounds survive entries being dropped.
	while (i < savedIndex && savedPositions[i] < read)
	    i++;
	while (read < mpos) {
	    if (i < savedIndex && savedPositions[i] == read) {
		savedPositions[i++] = write;
	    }
	    int index1 = index[read];
	    GlossCollection entry = gloss[read];
	    // A null result removes the entry; a kept entry takes the filtered collection.
	    GlossCollection c = entry.filterByCase(required_caseflag, match_method, chariter, tstart, index1);
	    if (c != null) {
		gloss[write] = c;
		index[write] = index1;
		cases[write++] = cases[read];
	    }
	    read++;
	}
	mpos = write;
	assert verify();
	return mpos - base;
    }

    /**
     * Filters the entries from base on by the case of the matched substring, taking the case from the text where
     * no case value is stored, and returns the number of entries kept.
     */
    public int filterByStringCase(int base, int required_caseflag, int match_method, CharacterIterator chariter, int tstart) {
	int read = base, write = base;
	int i = 0;

	while (i < savedIndex && savedPositions[i] < read)
	    i++;
	while (read < mpos) {
	    if (i < savedIndex && savedPositions[i] == read) {
		savedPositions[i++] = write;
	    }
	    int index1 = index[read];
	    GlossCollection entry = gloss[read];
	    // A stored case of -1 means "not known", so the case of text from tstart to the entry's
	    // end is computed. The value after the method is applied is stored back.
	    int casevalue = cases[read] == -1 ? CaseGloss.CaseExtractor.getSubStringCase(chariter, tstart, index1) : cases[read];
	    casevalue = CaseGloss.applyMethod(casevalue, match_method);
	    GlossCollection c = entry.filterByCase(casevalue, required_caseflag, chariter, tstart, index1);
	    if (c != null) {
		gloss[write] = c;
		index[write] = index1;
		cases[write] = casevalue;
		write++;
	    }
	    read++;
	}
	mpos = write;
	assert verify();
	return mpos - base;
    }

    public boolean verify() {
	return true;
    }

    /**
     * @param base
     * @param chariter
     */
    public void getCases(int base, CharacterIterator chariter) {
	// This walks chariter forward once, so the entries from base on must have indexes in ascending
	// order. The iterator is left at the last index reached.
	char b = chariter.current();
	int stateCopy = 1;

	for (int i = base; i < mpos; i++) {
	    while (chariter.getIndex() < index[i]) {
		stateCopy = CaseGloss.CaseExtractor.takeStep(stateCopy, b);
		b = chariter.next();
	    }
	    cases[i] = CaseGloss.CaseExtractor.getCaseMask(stateCopy);

	}

    }

    /**
     * This method collects maximum glosses for a MatchBuffer element from MatchBuffer and returns a GlossCollection or null if none
     * exist
     * 
     * @param onestate
     *            a boolean flag
     * @return a GlossCollection of the MatchBuffer
     */
    public GlossCollection collectMaxGlosses(boolean onestate) {
	if (mpos == 0)
	    return null;
	// A new collection is built only when two or more trailing entries share maxIndex. Otherwise
	// the last gloss is returned itself, not a copy.
	if (mpos == 1 || onestate || (index[mpos - 2] != maxIndex))
	    return gloss[mpos - 1];
	GlossCollection retval = new GlossCollection(gloss[mpos - 1]);
	int i = mpos - 2;
	// The trailing run of entries that end at maxIndex is merged, scanning backward from the end.
	while (i >= 0 && index[i] == maxIndex) {
	    retval.addAll(gloss[i--]);
	}
	return retval;
    }
}
