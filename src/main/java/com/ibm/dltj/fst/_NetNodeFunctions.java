package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.icu.text.Normalizer;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Subclasses of this class provide the low-level lookup 
 * mechanism. The functions use -1 as their fail value.
 */

public abstract class _NetNodeFunctions extends _NetDefs {

	protected Dictionary ownerDictionary;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Org 2003, 2009.\n\n";
	}

	/**
	 * Virtual methods for node access.
	 */
	abstract int first_ptr();

	abstract int node_size(int ptr);

	abstract int next(int ptr, char ch);

	abstract int next(int ptr, CharacterIterator ci);

	abstract int previous(int ptr, CharacterIterator ci);

	abstract int num_entries(int ptr);

	abstract int num_trans(int ptr);

	abstract int num_chars(int ptr);

	abstract int get_trans(int ptr, int i);

	abstract char get_char(int ptr, int i);

	abstract String get_chars(int ptr, int i);

	abstract void set_trans(int ptr, int i, int tr)
		throws DLTException;

	abstract void set_char(int ptr, int i, char ch);

	abstract void set_chars(
		int ptr,
		CharacterIterator c,
		int offset,
		int len);

	abstract int addChar(int ptr, char c, int data, int length)
		throws DLTException;

	abstract int add(int ptr, CharacterIterator c, int length)
		throws DLTException;

	abstract boolean replace(
		int ptr,
		CharacterIterator s,
		int ofs,
		int old_len)
		throws DLTException;

	abstract int remove(
		int ptr,
		CharacterIterator s,
		int ofs,
		int old_len)
		throws DLTException;

	abstract boolean isFinal(int m);

	abstract void copy_add(
		int nptr,
		int optr,
		CharacterIterator c,
		int length)
		throws DLTException;

	abstract int getGlossIdx(int m_ptr);

	abstract GlossCollection getGlossByIdx(int idx);

	abstract GlossCollection getGlossForNode(int m_ptr);

	abstract void setGlossIdx(int m_ptr, int v);

	public void setOwnerDictionary(Dictionary dict) {
		ownerDictionary = dict;
	}

	/**
	 * A version of next for the restricted alphabet case.
	 */
	abstract int next_restricted(
		int node,
		CharacterIterator string,
		int limit);

	/**
	 * Returns the type number of the node.
	 */
	abstract int getType(int node);

	/**
	 * Returns length of longest match for string in trie.
	 */
	abstract int match(int root, CharacterIterator string);

	/**
	 * Search for specified word in dictionary.
	 * <p>
	 * @param  str  iterator positioned at the start of the word
	 * @param  len  length of the word
	 * @return the glosses of the word if found, null otherwise
	 */
	public GlossCollection get(
		CharacterIterator str,
		int len) {

		// The loop runs while strptr <= endptr because next advances the iterator itself; the
		// match is accepted only when the index lands exactly on endptr at a final node.
		int strptr = str.getIndex();
		int endptr = strptr + len;

		// Start at root node:
		int node;
		int ptr;

		node = this.first_ptr();
		// A word that is a prefix of a stored entry stops at a non-final node and falls through to
		// null; running past endptr without a match also ends in null once strptr exceeds it.
		for (; strptr <= endptr; ) {
			ptr = this.next(node, str);
			if (ptr == -1)
				break;

			strptr = str.getIndex();
			if (strptr == endptr && this.isFinal(ptr))
				return this.getGlossForNode(ptr);

			node = ptr;
		}
		return null;
	}

	/**
	 * Variant of the first get() method taking a String.
	 * <p>
	 * @param  str  String containing the word to search for.
	 * @return the glosses of the word if found, null otherwise
	 */
	public GlossCollection get(String str) {

		// Here the loop advances by hand one char at a time, so an empty string never enters the
		// loop and returns null even if the root is final.
		int strptr = 0;
		int endptr = str.length();

		// Start at root node:
		int node;
		int ptr;

		node = this.first_ptr();
		for (; strptr < endptr; ) {
			ptr = this.next(node, str.charAt(strptr++));
			if (ptr == -1)
				break;

			if (strptr == endptr && this.isFinal(ptr))
				return this.getGlossForNode(ptr);

			node = ptr;
		}
		return null;
	}

	/**
	 * Same walk as get(CharacterIterator, int) but returns the gloss index instead of the
	 * collection, with -1 as the fail value.
	 */
	int getInt(CharacterIterator str, int len) {

		int ptr;
		int node;

		int strptr = str.getIndex();
		int endptr = strptr + len;
		node = this.first_ptr();
		for (; strptr <= endptr; ) {
			ptr = this.next(node, str);
			// The index is read before the -1 test, unlike get, so strptr reflects whatever next
			// left the iterator at even on failure.
			strptr = str.getIndex();
			if (ptr == -1)
				break;

			if (this.isFinal(ptr) && strptr == endptr)
				return this.getGlossIdx(ptr);

			node = ptr;
		}
		return -1;
	}

	/**
	 * Returns the final node pointer reached after exactly len characters, or -1.
	 */
	int getFinalNode(CharacterIterator str, int len) {

		int ptr;
		int node;

		int strptr = str.getIndex();
		int endptr = strptr + len;
		node = this.first_ptr();
		for (; strptr <= endptr; ) {
			ptr = this.next(node, str);
			strptr = str.getIndex();
			if (ptr == -1)
				break;

			if (this.isFinal(ptr) && strptr == endptr)
				return ptr;

			node = ptr;
		}
		return -1;
	}

	/**
	 * traverse(ci, mb)
	 * Traverses the dictionary as far as the characters in the string permit.
	 * <p>
	 * The match buffer is filled during traversal. Returns length of longest match (0 if no glosses can be gathered).
	 * This traversal function will traverse the entire match chain and will not be limited
	 * to the length of the longest match.
	 * <p>
	 * @param  ci : string in which matching should occur
	 * @param  mb : MatchBuffer (i.e., an array of matches)
	 */
	public int traverse(
		CharacterIterator ci,
		MatchBuffer mb) {

		int ptr;
		int node;

		// The root is tested for finality before any character is consumed, so an empty match is
		// recorded at the starting index.
		for (node = this.first_ptr(); true;) {
			if (this.isFinal(node)) {
				mb.add(
					ci.getIndex(),
					this.getGlossForNode(node));
			}

			ptr = this.next(node, ci);
			if (ptr == -1)
				break;

			node = ptr;
		}

		// The iterator is left wherever the first failed transition stopped it, not at the end of
		// the longest match.
		int l = mb.matchLength();

		if (l > 0)
			mb.pushMatch();

		return l;
	}

	/**
	 * traverseReversed(CharacterIterator, MatchBuffer)
	 * Traverses the dictionary as far as the characters in the string permit.
	 * Compared to the normal "traverse", this uses previous pointers. 
	 * (Useful for checking words right-to-left.)
	 * <p>
	 * The match buffer is filled during traversal. Returns length of longest match (0 if no glosses can be gathered).
	 * This traversal function will traverse the entire match chain and will not be limited
	 * to the length of the longest match.
	 * <p>
	 * @param  ci : string in which matching should occur
	 * @param  mb : MatchBuffer (i.e., an array of matches)
	 */
	public int traverseReversed(
		CharacterIterator ci,
		MatchBuffer mb) {

		int ptr;
		int node;

		for (node = this.first_ptr(); true;) {
			if (this.isFinal(node)) {
				mb.addReversed(
					ci.getIndex(),
					this.getGlossForNode(node));
			}

			// previous moves the iterator backwards, so recorded indices decrease as the match
			// grows.
			ptr = this.previous(node, ci);
			if (ptr == -1)
				break;

			node = ptr;
		}

		int l = mb.matchLength();

		if (l > 0)
			mb.pushMatch();

		return l;
	}

	/**
	 * Traverses the dictionary as far as the characters in the string permit.
	 * Where a character has no transition, its normalized form (in the given mode)
	 * is tried instead. Returns length of longest match (0 if no glosses can be gathered).
	 */
	public final int normalizingTraverse(
		CharacterIterator ci,
		MatchBuffer matchBuffer,
		Normalizer.Mode normMode) {

		int node;
		int ptr;

		// Unlike traverse, the root node is never tested for finality here; only nodes reached by
		// a transition can add a match.
		for (node = this.first_ptr(); true;) {
			ptr = next(node, ci);
			if (ptr == -1) {
				// no transition: retry with the normalized form of the current character
				String newString =
					Normalizer.normalize(ci.current(), normMode);
				// The normalized form may expand to several characters; all of them must chain
				// from the current node for the retry to succeed.
				CharacterIterator ci2 = new StringCharacterIterator(newString);

				do {
					ptr = this.next(node, ci2);
					// node is overwritten on every step, including the failing one, so after a
					// failed retry node is -1; the following break keeps that from being used.
					node = ptr;

				} while (ptr != -1 && ci2.current() != CharacterIterator.DONE);

				if (ptr == -1)
					break;

				// the normalized form matched, so step over the original character
				ci.setIndex(ci.getIndex() + 1);
			}
			if (this.isFinal(ptr)) {
				matchBuffer.add(
					ci.getIndex(),
					this.getGlossForNode(ptr));

			}

			node = ptr;
		}

		int l = matchBuffer.matchLength();

		if (l > 0)
			matchBuffer.pushMatch();

		return l;
	}

	/**
	 * Variant of traverse for dictionaries which may contain whitespaces inside stored entries.
	 * <P>
	 * The match buffer is filled during traversal. 
	 * Returns length of longest match (0 if no glosses can be gathered). 
	 * This traversal function will traverse the entire match chain and will not be limited 
	 * to the length of the longest match. Where the dictionary has no transition inside an
	 * entry, whitespaces in the string are skipped.
	 */
	public final int whitespaceIgnoringTraverse(
		CharacterIterator s,
		MatchBuffer mb) {

		int ptr;
		// The root is kept to tell a failure at the start of a word from one inside an entry.
		int first_node = this.first_ptr();

		int node;

		for (node = first_node; true;) {

			ptr = this.next(node, s);
			if (ptr == -1) {
				//in case of a failed match inside an entry, swallow a whitespace in the string and retry
				if (node != first_node && Character.isSpaceChar(s.current())) {
					s.next();
					continue;
				}
				break;
			}

			if (this.isFinal(ptr)) {
				mb.add(
					s.getIndex(),
					this.getGlossForNode(ptr));
			}

			node = ptr;
		}

		int l = mb.matchLength();

		if (l > 0)
			mb.pushMatch();

		return l;
	}

	/**
	 * traverseLongest(CharacterIterator, MatchBuffer)
	 * Traverses the dictionary, trying to find the longest match.
	 * <p>
	 * Arguments just like traverse(), above. Returns true iff any match was 
	 * actually made.
	 */
	public boolean traverseLongest(
		CharacterIterator ci,
		MatchBuffer mb) {

		int ptr;
		int node;
		boolean found = false;

		// addMax decides whether the candidate is longer than what the buffer holds; found is set
		// only when it reports a change.
		for (node = this.first_ptr(); true;) {
			if (this.isFinal(node)) {
				if (mb.addMax(
					ci.getIndex(),
					this.getGlossForNode(node))) {
					found = true;
				}
			}

			ptr = this.next(node, ci);
			if (ptr == -1)
				break;

			node = ptr;
		}
		if (found)
			mb.pushMatch();

		return (found);
	}

	/**
	 * Traverses the dictionary, trying to find the longest match.
	 * Compared to traverseLongest, this uses previous pointers.
	 * (Useful for checking words right-to-left.)
	 * <p>
	 * Arguments just like traverse(), above. Returns true iff any match was 
	 * actually made.
	 */
	public boolean traverseLongestReversed(
		CharacterIterator s,
		MatchBuffer mb) {

		int ptr;
		boolean found = false;

		int node;

		// Mirror of traverseLongest using previous and addMin, since reversed positions shrink as
		// matches lengthen.
		for (node = this.first_ptr(); true;) {
			if (this.isFinal(node)) {
				if (mb.addMin(
					s.getIndex(),
					this.getGlossForNode(node))) {
					found = true;
				}
			}

			ptr = this.previous(node, s);
			if (ptr == -1)
				break;

			node = ptr;
		}
		if (found)
			mb.pushMatch();

		return (found);
	}

	/**
	 * Looks up the string right-to-left and returns the gloss of a non-generic
	 * entry matching exactly len characters, or of a generic entry matching fewer
	 * characters, whichever is found first from the longest match down.
	 * <p>
	 * @param  str : string in which matching should occur
	 * @param  len : length of the string to match
	 */
	public Object oovLookup(
		CharacterIterator str,
		int len) {

		MatchBuffer mb = new MatchBuffer();
		mb.setMaxIndex(Integer.MAX_VALUE);

		// The iterator is expected to sit at the end of the word, so start is where a full-length
		// right-to-left match would end.
		int start = str.getIndex() - len;

		this.traverseReversed(str, mb);

		GlossCollection[] g = mb.gloss;
		int[] pos = mb.index;

		// Scanning from the last recorded match back visits longer reversed matches first.
		for (int i = mb.mpos - 1; i >= 0; --i) {
			boolean oov = (g[i] instanceof GlossCollection)
				? ((GlossCollection) g[i]).isGeneric()
				: false;
			// A non-generic entry counts only if it covers all len characters; a generic one
			// counts if it stops short of start, i.e. covers fewer characters.
			if (!oov && pos[i] == start) {
				//we've found a definite closed word hit
				return (g[i]);
			} else if (oov && pos[i] > start) {
				//return the first OOV hit we encounter
				return (g[i]);
			}
		}
		return (null);
	}

	/**
	 * The extra int arguments are ignored; these overloads forward to the two-argument forms.
	 */
	public GlossCollection get(CharacterIterator str, int len, int i1, int i2) {
		return get(str, len);
	}

	public int traverse(CharacterIterator ci, MatchBuffer mb, int i, int i1) {
		return traverse(ci, mb);
	}

	public boolean traverseLongest(CharacterIterator ci, MatchBuffer mb, int i, int i1) {
		return traverseLongest(ci, mb);
	}

	public int traverseReversed(CharacterIterator ci, MatchBuffer mb, int i, int i1) {
		return traverseReversed(ci, mb);
	}

	public boolean traverseLongestReversed(CharacterIterator ci, MatchBuffer mb, int i, int i1) {
		return traverseLongestReversed(ci, mb);
	}

	public Object oovLookup(CharacterIterator str, int len, int i1, int i2) {
		return oovLookup(str, len);
	}

}
