/*
 * Maps words to gloss collections by storing them in a NetGeneric transition network, where each
 * character is first translated to an internal transition index through the CharacterMap. Indices
 * below SPECIAL_VALUES_END are reserved: two of them mark where an entry ends, and their
 * transition values are indices into the GlossCollectionHandler rather than links to other nodes.
 * Lookups and traversals start at first_base() and follow one translated character at a time,
 * checking for gloss transitions at the end of the walk or along it and feeding hits to a
 * MatchBuffer. Edits go through net.modifyEntry with small change encapsulators that update gloss
 * references, and they need startModify first, which recounts gloss references once after each
 * load. Merging another dictionary or an arbitrary Node graph uses MergerNode adapters that
 * translate indices between character maps while net.attachFSA copies the structure.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the MultiNet interface on top of a NetGeneric, using a
 * collection of tables (CharacterMap, GlossCollectionHandler). This class operates
 * on unicode characters.
 */
public class NetGenericDictionary implements MultiNet, NetGenericStatistics, NetGenericInitializer {
	/**
	 * Returns a fixed notice string assembled from literal pieces; it plays no part in lookups or
	 * storage.
	 */
	static String getCopyright() {
		return "\n\n" + "Licensed Materials - Property of Sample Vendor\n" + "ASW16ZZ\n"
				+ "(C) Copyright Sample Vendor 2003, 2009. All Rights Reserved.\n"
				+ "US Government Users Restricted Rights - " + "Use, duplication or\n"
				+ "disclosure restricted by GSA ADP Schedule " + "Contract with Sample Vendor.\n" + "\n";
	}

	/** values with special properties to be used in NetGeneric */
	protected final static char SPECIAL_VALUE_UNASSIGNED_CELL = 0;
	/**
	 * Indices 0 and 1 never stand for characters, so a cell holding one of these values cannot be
	 * mistaken for a real transition.
	 */
	protected final static char SPECIAL_VALUE_UNUSED_CHARACTER = 1;

	/* values to be used for inserting fake glosses - these are public */
	public final static char SPECIAL_VALUE_GENERIC_GLOSS = 2;
	/**
	 * A transition under SPECIAL_VALUE_GLOSS marks a complete entry, and its value is a gloss
	 * index into glosses. SPECIAL_VALUE_GENERIC_GLOSS is stored the same way, but oovLookup reads
	 * it as a fallback guess, and getGloss merges it in.
	 */
	public final static char SPECIAL_VALUE_GLOSS = 3;
	/**
	 * First index free for real characters, so character transitions are numbered from 4 upward.
	 * get_trans and the merger loops add or start from this value.
	 */
	protected final static char SPECIAL_VALUES_END = 4; // Change this when
														// adding special
														// values

	final NetGeneric net;
	/**
	 * Gloss store shared with the NetGenericGlossManipulator and with every DictionaryAccess, so
	 * the integer values kept on gloss transitions are only meaningful together with this handler.
	 */
	final GlossCollectionHandler glosses;
	/**
	 * Attached to net in the constructors. translate/translateAdding go from text characters to
	 * transition indices, and invert goes back.
	 */
	final CharacterMap char_map;

	/**
	 * False after every load, so the next startModify recounts how often each gloss index is
	 * referenced before any edit can change those counts.
	 */
	private boolean glossesRefCountInitialized = false;

	/**
	 * Static, so one BitSet is shared by every dictionary instance once it has been built.
	 */
	static private BitSet GlossIndexSet = null;

	/**
	 * Built lazily on first use. BitSet.set's upper bound is exclusive, hence the +1, so the set
	 * holds exactly indices 2 and 3: the two gloss transition kinds.
	 */
	synchronized BitSet getGlossIndexSet() {
		if (GlossIndexSet == null) {
			GlossIndexSet = new BitSet();
			GlossIndexSet.set(SPECIAL_VALUE_GENERIC_GLOSS, SPECIAL_VALUE_GLOSS + 1);
		}
		return GlossIndexSet;
	}

	/**
	 * Create new CharacterMap for use by Dictionary.
	 */
	static public CharacterMap createCharacterMap() {
		// Passes the reserved-value bounds of this class so the new map numbers characters
		// consistently with the net's special indices.
		return new CharacterMapImpl(SPECIAL_VALUES_END, SPECIAL_VALUE_GLOSS);
	}

	/**
	 * Create an empty dictionary with given CharacterMap and GlossCollectionHandler.
	 */
	public NetGenericDictionary(GlossCollectionHandler glosses, CharacterMap char_map) {
		// glosses must be assigned before the net is built, because the gloss manipulator handed
		// to the net receives this.glosses.
		this.glosses = glosses;
		net = new NetGenericImpl(SPECIAL_VALUES_END,
				new NetGenericGlossManipulator(this.glosses, getGlossIndexSet()), this);
		this.char_map = char_map;
		// The map can only be attached once the net exists. Registering this object as the string
		// mapper makes net dumps print transitions through transitionToString.
		this.char_map.attachToNet(net);
		net.setTransitionToStringMapper(this);
	}

	/**
	 * Create an empty dictionary with new GlossCollectionHandler and CharacterMap.
	 */
	public NetGenericDictionary() {
		// The null argument is passed straight to the GlossCollectionHandler constructor.
		this(new GlossCollectionHandler(null), createCharacterMap());
	}

	/**
	 * Create an empty dictionary with given GlossCollectionHandler, CharacterMap
	 * and type of Net.
	 * 
	 * @param type
	 *            type of net, passed to NetGenericFactory
	 * @param glosses
	 *            GlossCollectionHandler, or null for a new one
	 * @param char_map
	 *            Dictionary mapping input characters to internal used values, or null for a new one
	 * @exception DLTException
	 *                when something went bad
	 */
	public NetGenericDictionary(int type, GlossCollectionHandler glosses, CharacterMap char_map) throws DLTException {
		// A null handler or map is replaced by a fresh one, so the fields below are never null.
		if (glosses == null) glosses = new GlossCollectionHandler(null);
		if (char_map == null) char_map = createCharacterMap();
		this.glosses = glosses;
		// NetGenericFactory picks the net implementation from type; special-value handling is the
		// same as in the other constructor.
		net = NetGenericFactory
				.create(type, SPECIAL_VALUES_END, new NetGenericGlossManipulator(this.glosses, getGlossIndexSet()), this);
		this.char_map = char_map;
		this.char_map.attachToNet(net);
		net.setTransitionToStringMapper(this);
	}

	/**
	 * Returns the map that translates text characters to the characters of the net.
	 */
	public CharacterMap getCharacterMap() {
		return char_map;
	}

	public void reset() {
		// Clears map, gloss store and net together, and sets fileFstFormat back to -1 because no
		// file contents remain loaded.
		char_map.reset();
		fileFstFormat = -1;
		glosses.reset();
		net.reset();
	}

	/**
	 * Bundles a read-only view of the net with the map and gloss store, so navigation nodes need
	 * no reference to the whole dictionary. first() builds a new one on each call, which means the
	 * reader is taken at that moment.
	 */
	static class DictionaryAccess {
		final NetGenericReadOnly net;
		final CharacterMap characters;
		final GlossCollectionHandler glosses;

		DictionaryAccess(NetGenericDictionary dictionary) {
			net = dictionary.net.getReader();
			characters = dictionary.char_map;
			glosses = dictionary.glosses;
		}
	}

	/**
	 * Generic implementation of Node interface. Simple not too efficient
	 * for staged networks.
	 */
	static class NetGenericNode implements Node {
		/**
		 * Node index inside the net. Each step creates a new NetGenericNode instead of changing
		 * this one.
		 */
		final int node;
		final DictionaryAccess dic;

		NetGenericNode(DictionaryAccess dic, int node) {
			this.node = node;
			this.dic = dic;
		}

		public boolean transitionPossible(char c) {
			char cc = dic.characters.translate(c);
			return dic.net.transitionPresent(node, cc);
		}

		public Node next(char c) {
			char cc = dic.characters.translate(c);
			if (dic.net.transitionPresent(node, cc))
				return new NetGenericNode(dic, dic.net.transitionValue(node, cc));
			return null;
		}

		/**
		 * The iterator advances only when the transition exists; on failure it still points at the
		 * character that did not match, which the traversal methods rely on.
		 */
		public Node next(CharacterIterator iter) {
			char cc = dic.characters.translate(iter.current());
			if (dic.net.transitionPresent(node, cc)) {
				iter.next();
				return new NetGenericNode(dic, dic.net.transitionValue(node, cc));
			}
			return null;
		}

		/**
		 * Steps back first and, on failure, steps forward again, so a failed call leaves the
		 * iterator where it was.
		 */
		public Node previous(CharacterIterator iter) {
			char cc = dic.characters.translate(iter.previous());
			if (dic.net.transitionPresent(node, cc))
				return new NetGenericNode(dic, dic.net.transitionValue(node, cc));
			iter.next();
			return null;
		}

		/**
		 * Reports every character the map uses, not just those leaving this node; get_trans
		 * returns null for the ones that are absent.
		 */
		public int num_trans() {
			return dic.characters.getUsedCount();
		}

		public int num_chars() {
			return 1;
		}

		/**
		 * Position i in 0..num_trans()-1 becomes transition index i + SPECIAL_VALUES_END. For
		 * example, i = 0 checks index 4. This lines up with get_char(i), which reads the map's
		 * i-th used character.
		 */
		public Node get_trans(int i) {
			i += SPECIAL_VALUES_END;
			if (dic.net.transitionPresent(node, i)) return new NetGenericNode(dic, dic.net.transitionValue(node, i));
			return null;
		}

		public char get_char(int i) {
			assert (i >= 0 && i < num_trans());
			return dic.characters.getUsedChar(i);
		}

		public String get_chars(int i) {
			assert (i >= 0 && i < num_trans());
			char[] ca = new char[1];
			ca[0] = dic.characters.getUsedChar(i);
			return new String(ca);
		}

		/**
		 * A node is final when either gloss kind hangs off it, so isFinal can be true even when
		 * SPECIAL_VALUE_GLOSS is absent.
		 */
		public boolean isFinal() {
			return dic.net.transitionPresent(node, SPECIAL_VALUE_GLOSS)
					|| dic.net.transitionPresent(node, SPECIAL_VALUE_GENERIC_GLOSS);
		}

		/**
		 * If both gloss kinds are present, a new collection is built from the regular one and the
		 * generic entries are added to it, so the collection returned by the handler is not added
		 * to directly.
		 */
		public GlossCollection getGloss() {
			GlossCollection ge = null;
			if (dic.net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
				ge = dic.glosses.getGlossByIdx(dic.net.transitionValue(node, SPECIAL_VALUE_GLOSS));
			}
			if (dic.net.transitionPresent(node, SPECIAL_VALUE_GENERIC_GLOSS)) {
				GlossCollection ge2 = dic.glosses.getGlossByIdx(dic.net.transitionValue(node,
						SPECIAL_VALUE_GENERIC_GLOSS));
				if (ge == null) {
					ge = ge2;
				} else {
					ge = new GlossCollection(ge);
					ge.addAll(ge2);
				}
			}
			return ge;
		}

		/**
		 * With cycles <= 0 the node stays where it is and consumes nothing.
		 */
		public Node nextRestricted(CharacterIterator iter, int cycles) {
			if (cycles > 0) return next(iter);
			return this;
		}

		public void dispose() {
		}

		/**
		 * Equality and hash use only the node index. equals casts without checking, so it expects
		 * another NetGenericNode from the same DictionaryAccess.
		 */
		public int hashCode() {
			return node;
		}

		public boolean equals(Object o) {
			assert (((NetGenericNode) o).dic == dic);
			return ((NetGenericNode) o).node == node;
		}
	}

	/**
	 * Implementation of Node interface for staged networks
	 */
	static class NetStagedNode extends NetGenericNode implements Node {
		/**
		 * Holds the actual links leaving this node, gathered lazily by num_trans. get_trans reads
		 * this array without checking it, so num_trans must be called before get_trans.
		 */
		int[] transitions = null;

		NetStagedNode(DictionaryAccess dic, int node) {
			super(dic, node);
		}

		public int num_trans() {
			if (transitions == null) transitions = dic.net.gatherNodeLinks(node);
			// Unlike the base class, the count covers only transitions that exist, so get_trans
			// never returns null here.
			return transitions.length;
		}

		public Node get_trans(int index) {
			return new NetStagedNode(dic, dic.net.transitionValue(node, transitions[index]));
		}

		public char get_char(int i) {
			assert (i >= 0 && i < num_trans());
			return dic.characters.invert(transitions[i]);
		}

		public String get_chars(int i) {
			assert (i >= 0 && i < num_trans());
			char[] ca = new char[1];
			ca[0] = dic.characters.invert(transitions[i]);
			return new String(ca);
		}

		/**
		 * The stepping overrides return NetStagedNode so the lazy per-node link list keeps working
		 * further down the walk.
		 */
		public Node next(char c) {
			char cc = dic.characters.translate(c);
			if (dic.net.transitionPresent(node, cc)) return new NetStagedNode(dic, dic.net.transitionValue(node, cc));
			return null;
		}

		public Node next(java.text.CharacterIterator iter) {
			char cc = dic.characters.translate(iter.current());
			if (dic.net.transitionPresent(node, cc)) {
				iter.next();
				return new NetStagedNode(dic, dic.net.transitionValue(node, cc));
			}
			return null;
		}

		public Node previous(java.text.CharacterIterator iter) {
			char cc = dic.characters.translate(iter.previous());
			if (dic.net.transitionPresent(node, cc)) return new NetStagedNode(dic, dic.net.transitionValue(node, cc));
			iter.next();
			return null;
		}
	}

	/**
	 * Retrieve the "first" node in this Dictionary.
	 * 
	 * @return The first node from the dictionary or null if empty
	 */
	public Node first() {
		// Returns null for an empty net. The node class depends on whether the net is staged,
		// which changes how num_trans/get_trans enumerate links.
		if (net.isEmpty()) return null;
		return (net instanceof NetGenericStaged) ? new NetStagedNode(new DictionaryAccess(this), net.first_base())
				: new NetGenericNode(new DictionaryAccess(this), net.first_base());
	}

	/**
	 * Returns list of glosses for this "word".
	 * 
	 * @param charLength
	 *            number of valid characters in iterator
	 * @return One or more gloss entries or null if not found
	 */
	public GlossCollection get(CharacterIterator iter, int charLength) {
		if (net.isEmpty()) return null;
		// Fast path, used only for a plain NetGenericImpl over a byte-char compact table, with a
		// non-lowercasing map and a StringCharacterIterator. In that case it reads table cells
		// directly instead of going through the reader.
		if ((net instanceof NetGenericImpl
				&& ((NetGenericImpl) net).table instanceof NetCompact_Table_ByteChars
				&& !(char_map instanceof CharacterMapLowercase)
				&& iter instanceof java.text.StringCharacterIterator)) {

			NetCompact_Table_ByteChars t = (NetCompact_Table_ByteChars) ((NetGenericImpl) net).table;
			char[] lookup = ((CharacterMapImpl) char_map).getCharMap();

			java.text.StringCharacterIterator iter2 = (java.text.StringCharacterIterator) iter;
			// lookup is indexed by the raw char value. The iterator's current character is
			// translated ahead of each step, so after the loop one character past the key has been
			// read but not matched.
			char cc = lookup[iter2.current()];
			int node = net.first_base();
			while (--charLength >= 0) {
				// In this table a transition cc from node exists when the cell at node+cc holds cc
				// itself, and that cell's link is the target. For "cat" (charLength 3), three such
				// checks are made, then the gloss cell at node+3 is tested.
				if (cc != t.getChar(node + cc)) return null;
				node = t.getLink(node + cc);
				cc = lookup[iter2.next()];
			}

			cc = SPECIAL_VALUE_GLOSS;
			if (cc != t.getChar(node + cc)) return null;
			return glosses.getGlossByIdx(t.getLink(node + cc));
		}
		// General path with the same logic: consume exactly charLength characters, then require a
		// SPECIAL_VALUE_GLOSS transition. A generic gloss alone is not enough here.
		NetGenericReadOnly net_ = net.getReader();
		char cc = char_map.translate(iter.current());
		int node = net.first_base();
		while (--charLength >= 0) {
			if (!net_.transitionPresent(node, cc)) return null;
			node = net_.transitionValue(node, cc);
			cc = char_map.translate(iter.next());
		}

		cc = SPECIAL_VALUE_GLOSS;
		if (!net_.transitionPresent(node, cc)) return null;
		return glosses.getGlossByIdx(net_.transitionValue(node, cc));
	}

	/**
	 * Returns list of glosses for this "word".
	 * 
	 * @return One or more gloss entries or null if not found
	 */
	public GlossCollection get(String key) {
		if (net.isEmpty()) return null;

		// The key goes through the map's own iterator, and whatever index net.getEntry returns is
		// resolved in the gloss store.
		return glosses.getGlossByIdx(net.getEntry(char_map.makeIterator(key)));
	}

	/**
	 * Expects a SPECIAL_VALUE_GLOSS transition on node; every caller checks transitionPresent
	 * first.
	 */
	protected GlossCollection getGlossByNode(int node) {
		return glosses.getGlossByIdx(net.transitionValue(node, SPECIAL_VALUE_GLOSS));
	}

	/**
	 * Records every prefix that ends on a gloss transition, using the iterator index after its
	 * last character. For "cats" at index 0 with entries "cat" and "cats", it adds 3 and then 4.
	 * An empty net gives -1, while no match gives whatever matchLength reports.
	 */
	public int traverse(CharacterIterator iter, MatchBuffer matches) {
		if (net.isEmpty()) return -1;
		char cc = char_map.translate(iter.current());
		int node = net.first_base();
		while (net.transitionPresent(node, cc)) {
			node = net.transitionValue(node, cc);
			cc = char_map.translate(iter.next());
			if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
				matches.add(iter.getIndex(), getGlossByNode(node));
			}
		}
		int maxlen = matches.matchLength();
		if (maxlen > 0) {
			matches.pushMatch();
		}
		return maxlen;
	}

	/**
	 * Reads backwards. Each match is recorded at the index of the character just stepped over,
	 * which is where the matched suffix begins.
	 */
	public int traverseReversed(java.text.CharacterIterator iter, MatchBuffer matches) {
		if (net.isEmpty()) return -1;
		char cc = char_map.translate(iter.previous());
		int node = net.first_base();
		while (net.transitionPresent(node, cc)) {
			node = net.transitionValue(node, cc);
			if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
				matches.addReversed(iter.getIndex(), getGlossByNode(node));
			}
			cc = char_map.translate(iter.previous());
		}
		int maxlen = matches.matchLength();
		if (maxlen > 0) {
			matches.pushMatch();
		}
		return maxlen;
	}

	/**
	 * Slow normalizing traverse. A character without a direct transition is
	 * normalized and its normalized form is followed instead.
	 */
	public final int normalizingTraverse(CharacterIterator orig_iter, MatchBuffer matches,
			Normalizer.Mode accent_mode) {
		// When a direct step fails, the current character is normalized with ICU and each
		// character of the normalized form is followed from the same node. For example, a
		// precomposed accented letter under a decomposing mode becomes base letter plus combining
		// mark, and both must have transitions.
		Node nnode = first();
		if (nnode != null) {
			Node node = nnode;
			while (true) {
				nnode = node.next(orig_iter);
				if (nnode == null) { // nnode == null could be because of fst
										// loop
					String norm_str = Normalizer.normalize(orig_iter.current(), accent_mode);
					java.text.StringCharacterIterator norm_iter = new java.text.StringCharacterIterator(norm_str);
					do {
						nnode = node.next(norm_iter);
						node = nnode;
					} while (nnode != null && norm_iter.current() != CharacterIterator.DONE);
					if (nnode == null) break;
					// The whole normalized form matched, so exactly one character of the original
					// text is consumed.
					orig_iter.setIndex(orig_iter.getIndex() + 1);
				}
				if (nnode.isFinal()) {
					matches.add(orig_iter.getIndex(), nnode.getGloss());
				}
				node = nnode;
			}
		}

		int maxlen = matches.matchLength();
		if (maxlen > 0) {
			matches.pushMatch();
		}
		return maxlen;
	}

	/**
	 * Slow whitespace ignoring traverse. Whitespace is skipped only after at
	 * least one character has been matched.
	 */
	public final int whitespaceIgnoringTraverse(CharacterIterator orig_iter, MatchBuffer matches) {
		// start keeps the root, so whitespace is skipped only after at least one character has
		// been matched. For example, "ice cream" can reach an entry "icecream", but a leading
		// space stops the walk.
		Node node = first();
		Node start = node;
		Node nnode;
		if (node != null) {
			while (true) {
				nnode = node.next(orig_iter);
				if (nnode == null) { // nnode == null could be because of fst
										// loop
					if (node == start || !Character.isSpaceChar(orig_iter.current())) break;
					orig_iter.next();
					continue;
				}
				if (nnode.isFinal()) {
					matches.add(orig_iter.getIndex(), nnode.getGloss());
				}
				node = nnode;
			}
		}

		int maxlen = matches.matchLength();
		if (maxlen > 0) {
			matches.pushMatch();
		}
		return maxlen;
	}

	/**
	 * Traver cannot add one match per entry. It needs to be able to add a match
	 * with max length when a word ends, assuming we start all over again.
	 * Longest match allows only one match per word.
	 * 
	 * @return true if added
	 */
	public boolean traverseLongest(CharacterIterator iter, MatchBuffer matches) {
		// Only the longest gloss-ending prefix is added, through addMax, and it is pushed only if
		// one exists.
		if (net.isEmpty()) return false;

		int longest = 0;
		int longest_gloss = 0;
		int node = net.first_base();

		NetGenericReadOnly net_ = net.getReader(); // get accessor to net

		// fast path reading the byte char table directly
		if ((net instanceof NetGenericImpl
				&& ((NetGenericImpl) net).table instanceof NetCompact_Table_ByteChars
				&& !(char_map instanceof CharacterMapLowercase)
				&& iter instanceof java.text.StringCharacterIterator)) {
			char[] lookup = ((CharacterMapImpl) char_map).getCharMap();
			NetCompact_Table_ByteChars t = (NetCompact_Table_ByteChars) ((NetGenericImpl) net).table;
			// The fast path counts consumed characters and adds the starting offset at the end.
			// With offset 5 and a 3-character entry, addMax gets 8, the same absolute end index
			// the slow path takes from iter.getIndex().
			int longest_runner = 0;
			int offset = iter.getIndex();
			java.text.StringCharacterIterator iter2 = (java.text.StringCharacterIterator) iter;
			char cc = lookup[iter2.current()];
			// Same cell test as in get: a transition exists when the cell at node+cc holds cc. The
			// loop ends at the first character that has no transition.
			while (t.getChar(node + cc) == cc) {
				node = t.getLink(node + cc);
				cc = lookup[iter2.next()];
				longest_runner++;
				if (SPECIAL_VALUE_GLOSS == t.getChar(node + SPECIAL_VALUE_GLOSS)) {
					longest_gloss = t.getLink(node + SPECIAL_VALUE_GLOSS);
					longest = longest_runner;
				}
			}
			if (longest != 0) {
				matches.addMax(longest + offset, glosses.getGlossByIdx(longest_gloss));
				matches.pushMatch();
			}
		}

		else {
			char cc = char_map.translate(iter.current());
			while (net_.transitionPresent(node, cc)) {
				node = net_.transitionValue(node, cc);
				cc = char_map.translate(iter.next());
				if (net_.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
					longest_gloss = net_.transitionValue(node, SPECIAL_VALUE_GLOSS);
					longest = iter.getIndex();
				}
			}
			// An absolute index of 0 cannot occur after at least one character has been consumed,
			// so 0 safely means no match.
			if (longest != 0) {
				matches.addMax(longest, glosses.getGlossByIdx(longest_gloss));
				matches.pushMatch();
			}
		}

		return longest != 0;
	}

	/**
	 * Reversed traver can add one match per entry. (Order does not matter.)
	 * 
	 * @return true if added
	 * @see traverseLongest
	 */
	public boolean traverseLongestReversed(java.text.CharacterIterator iter, MatchBuffer matches) {
		// Every suffix that ends on a gloss is offered through addMin. A match is pushed only if
		// at least one offer was accepted, and that decides the result.
		if (net.isEmpty()) return false;
		boolean added = false;
		char cc = char_map.translate(iter.previous());
		int node = net.first_base();
		while (net.transitionPresent(node, cc)) {
			node = net.transitionValue(node, cc);
			if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS)
					&& matches.addMin(iter.getIndex(), getGlossByNode(node))) {
				added = true;
			}
			cc = char_map.translate(iter.previous());
		}
		if (added) matches.pushMatch();
		return added;
	}

	/**
	 * This is specifically for out of vocabulary word lookup. Returns a gloss by following the
	 * suffix backwards and remembering the last generic gloss seen, or the gloss of the full
	 * suffix if present.
	 * 
	 * @param iter
	 *            iter positioned after last char
	 * @param maxSuffix
	 *            maximum number of characters to backtrace
	 * @return GlossCollection or null
	 */
	public Object oovLookup(java.text.CharacterIterator iter, int maxSuffix) {
		// Walks backwards over at most maxSuffix characters, remembering the deepest
		// SPECIAL_VALUE_GENERIC_GLOSS seen. If a step fails, that last generic gloss is returned.
		// Only when all maxSuffix steps succeed can a full SPECIAL_VALUE_GLOSS at the final node
		// take precedence. When nothing was seen, guessLink stays -1 and is passed to
		// getGlossByIdx as it is.
		if (net.isEmpty()) return null;
		int guessLink = -1;
		NetGenericReadOnly net_ = net.getReader(); // get accessor to net
		char cc = char_map.translate(iter.previous());
		int node = net.first_base();
		while (--maxSuffix >= 0) {
			if (!net_.transitionPresent(node, cc)) return glosses.getGlossByIdx(guessLink);
			node = net_.transitionValue(node, cc);
			if (net_.transitionPresent(node, SPECIAL_VALUE_GENERIC_GLOSS)) {
				guessLink = net_.transitionValue(node, SPECIAL_VALUE_GENERIC_GLOSS);
			}
			cc = char_map.translate(iter.previous());
		}
		if (net_.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
			guessLink = net_.transitionValue(node, SPECIAL_VALUE_GLOSS);
		}
		return glosses.getGlossByIdx(guessLink);
	}

	/**
	 * Returns an iterator over the entries in this Dictionary
	 * 
	 * @return Iterator over the entries (Map.Entry keyed by word) in the Dictionary
	 */
	public Iterator<?> iterator() {
		// first() is null for an empty dictionary, and WordIterator receives that null.
		return new Net.WordIterator(first());
	}

	public Iterator<?> iteratorAC(String openIter) {
		return new Net.WordIterator(first(), openIter, true);
	}

	/**
	 * Grammar: plain characters are concatenated. "(x)" with a single branch is a loop, and
	 * "(a|b)" is an alternation. For example, "a(b)c" parses as a, then a loop of b, then c. The
	 * result is attached at the root with a SPECIAL_VALUE_GLOSS transition carrying data.
	 */
	public void addRegEx(String regex, Object data) throws DLTException {
		NetGenericRegExBuilder re = net.getRegExBuilder();
		NetGenericRegExBuilder.RegExElement regex_tree = parseRegEx(re, regex, new Utils.ModifiableInteger(0));
		re.addRegEx(regex_tree, NetGeneric.IndexIterator.Root, SPECIAL_VALUE_GLOSS, data);
	}

	private NetGenericRegExBuilder.RegExElement parseRegExElement(NetGenericRegExBuilder re, String regex,
			Utils.ModifiableInteger pos) throws DLTException {
		NetGenericRegExBuilder.RegExElement element;
		// Any character other than '(' is one transition. translateAdding registers characters in
		// the map as parsing reaches them.
		if (!(regex.charAt(pos.v) == '(')) return re.createTransition(char_map.translateAdding(regex.charAt(pos.v++)));
		ArrayList<NetGenericRegExBuilder.RegExElement> subexprs = new ArrayList<NetGenericRegExBuilder.RegExElement>();
		// On entry pos is at '(' and later at '|'. Each pass skips that delimiter and parses one
		// branch up to the next '|' or ')'. Running off the end means the parenthesis was never
		// closed, and an UnsupportedOperationException is thrown.
		while (regex.charAt(pos.v) != ')') {
			pos.v++;
			subexprs.add(parseRegEx(re, regex, pos));
			if (pos.v >= regex.length()) throw new UnsupportedOperationException();
		}
		pos.v++;
		if (subexprs.size() == 1) {
			element = re.createLoop(subexprs.get(0));
		}
		else {
			element = re.createAlternation(subexprs);
		}
		return element;
	}

	private NetGenericRegExBuilder.RegExElement parseRegEx(NetGenericRegExBuilder re, String regex,
			Utils.ModifiableInteger pos) throws DLTException {
		ArrayList<NetGenericRegExBuilder.RegExElement> subexprs = new ArrayList<NetGenericRegExBuilder.RegExElement>();
		while (pos.v < regex.length() && regex.charAt(pos.v) != '|' && regex.charAt(pos.v) != ')') {
			subexprs.add(parseRegExElement(re, regex, pos));
		}
		// A single element is returned as it is. Anything else, including an empty branch, becomes
		// a concatenation.
		if (subexprs.size() == 1) return subexprs.get(0);
		return re.createConcatenation(subexprs);
	}

	/**
	 * Simple adding of an entry to net.
	 * 
	 * @param key
	 *            iterator over the characters of the entry
	 * @param gloss
	 *            Object that identifies the entry
	 * @exception DLTException
	 *                when something went bad
	 */
	public void add(CharacterIterator key, int charLength, final Object gloss) throws DLTException {
		// The key's characters are added to the map before makeIterator translates them, so the
		// path can be created for characters never seen before.
		char_map.addCharacters(key, charLength);
		class GlossAdder implements NetGeneric.ChangeEncapsulator {
			/**
			 * Gets the gloss index currently on the entry and returns the index the handler
			 * produces after adding gloss to it.
			 */
			public int Apply(int oldValue) throws DLTException {
				return glosses.processGlossAdd(oldValue, (Gloss) gloss);
			}
		}
		net.modifyEntry(char_map.makeIterator(key, charLength), new GlossAdder());
	}

	/**
	 * Removes all glosses from the given entry.
	 * 
	 * @param key
	 * @return always 0 (all occurences of the gloss are removed)
	 * @throws DLTException
	 */
	public int remove(CharacterIterator key, int charLength) throws DLTException {
		// Stores -1 as the entry's gloss value, dropping all its glosses at once, which is why the
		// result is always 0.
		net.modifyEntry(char_map.makeIterator(key, charLength), new NetGeneric.ChangeEncapsulator.Setter(-1));
		return 0;
	}

	/**
	 * Removes the given gloss from the specified entry.
	 * 
	 * @param key
	 * @param gloss
	 * @throws DLTException
	 */
	public void removeGloss(CharacterIterator key, int charLength, final Gloss gloss) throws DLTException {
		class GlossRemover implements NetGeneric.ChangeEncapsulator {
			public int Apply(int oldValue) throws DLTException {
				return glosses.processGlossRemove(oldValue, gloss);
			}
		}
		net.modifyEntry(char_map.makeIterator(key, charLength), new GlossRemover());
	}

	/**
	 * This method is not supported but satisfies the interface.
	 */
	public WritableNode newNode(int index, int num_trans) throws DLTException {
		throw new DLTException(Messages.getString("wrong.call")); //$NON-NLS-1$
	}

	/**
	 * This method is not supported but satisfies the interface.
	 */
	public void setFirstNode(Node node) throws DLTException {
		throw new DLTException(Messages.getString("wrong.call")); //$NON-NLS-1$
	}

	public void processGlosses(GlossProcessor processor) throws DLTException {
		glosses.processGlosses(processor);
	}

	/**
	 * Adds all permutations of this key to Dictionary with given gloss.
	 * 
	 * @param key
	 *            String to be inserted
	 * @param gloss
	 *            Object that identifies the key
	 * @exception DLTException
	 *                when something went bad
	 */
	public void addPermutations(String key, Gloss gloss) throws DLTException {
		// Each position gets a one-element array holding that character's translated index,
		// registering it in the map as needed.
		int[][] iterators = new int[key.length()][];
		// map characters in key to "fst" value
		for (int i = 0; i < key.length(); ++i)
			iterators[i] = new int[] { char_map.translateAdding(key.charAt(i)) };
		net.addPermutations(NetGeneric.IndexIterator.Root, iterators, null, SPECIAL_VALUE_GLOSS, gloss);
	}

	/* code for mixing/cloning networks */
	NetGenericMerger.MergerNode getMergerNode(final CharacterMap target_char_map, final GlossProcessor processor) {
		// Adapter over this net as the merge source. Target indices are turned back into
		// characters and translated into this map. A first_base of -1 means the net is empty, and
		// then null is returned.
		if (net.first_base() == -1) return null; // Empty network
		class NGDicMergerNode implements NetGenericMerger.MergerNode {
			final int node;

			NGDicMergerNode(int i) {
				this.node = i;
			}

			public boolean startCopy() throws DLTException {
				// Registers every character leaving this node in the target map before gatherLinks
				// translates them, so startCopy must run before gatherLinks.
				for (int i = SPECIAL_VALUES_END; i < net.getMaxIndex(); i++) {
					if (net.transitionPresent(node, i)) {
						char ch = char_map.invert(i);
						target_char_map.translateAdding(ch);
					}
				}
				return true;
			}

			public int[] gatherLinks() {
				int[] trans = net.gatherNodeLinks(node);
				for (int i = 0; i < trans.length; i++) {
					char c = char_map.invert(trans[i]);
					trans[i] = target_char_map.translate(c);
				}
				// Translation changes the numbering, so the links are sorted again into ascending
				// target order.
				Arrays.sort(trans); // Sanity
				return trans;
			}

			public boolean transitionPresent(int index) {
				// Reserved indices mean the same in both maps and pass through unchanged.
				// Character indices are inverted through the target map and translated through
				// this one.
				if (index >= SPECIAL_VALUES_END) {
					char c = target_char_map.invert(index);
					c = char_map.translate(c);
					index = c; // Correct but slow...
				}
				return net.transitionPresent(node, index);
			}

			public Object transitionValue(int index) {
				if (net.transitionPresent(node, index)) {
					try {
						// Merge values are gloss objects, not indices: the stored index is
						// resolved and passed through the processor. A DLTException is rethrown
						// unchecked because this method declares none.
						return processor.process(glosses.getGlossByIdx(net.transitionValue(node, index)));
					}
					catch (DLTException e) {
						throw new UnsupportedOperationException();
					}
				}
				return null;
			}

			public NetGenericMerger.MergerNode getTransition(int index) {
				char c = target_char_map.invert(index);
				c = char_map.translate(c);
				return new NGDicMergerNode(net.transitionValue(node, c));
			}

			public void finalizeCopy() {
				// No-op
			}

			public int hashCode() {
				return this.node;
			}

			public boolean equals(Object obj) {
				NGDicMergerNode other = (NGDicMergerNode) obj;
				return this.node == other.node;
			}

			public String toString() {
				return Integer.toString(this.node);
			}
		}
		// Staged variant that gathers, translates and registers the links once in startCopy and
		// caches them. gatherLinks returns that cache, so it is null until startCopy has run.
		class NGStagedMergerNode extends NGDicMergerNode {
			int[] trans = null;

			NGStagedMergerNode(int i) {
				super(i);
			}

			public boolean startCopy() throws DLTException {
				if (trans == null) {
					trans = net.gatherNodeLinks(node);
					for (int i = 0; i < trans.length; i++) {
						char c = char_map.invert(trans[i]);
						trans[i] = target_char_map.translateAdding(c);
					}
					Arrays.sort(trans); // Sanity
				}
				return true;
			}

			public int[] gatherLinks() {
				return trans;
			}

			public NetGenericMerger.MergerNode getTransition(int index) {
				char c = target_char_map.invert(index);
				c = char_map.translate(c);
				return new NGStagedMergerNode(net.transitionValue(node, c));
			}
		}
		if (net instanceof NetGenericStaged) return new NGStagedMergerNode(net.first_base());
		return new NGDicMergerNode(net.first_base());
	}

	NetGenericMerger.MergerNode getMultiMappedMergerNode(final CharacterMap.MapMergeData merge_data,
			final GlossProcessor processor) {
		/* Multi mapped values are indices of the source character map */
		if (net.first_base() == -1) return null; // Empty network
		// Adapter used when combineMaps produced index tables. sourceToDest lists every target
		// index for one source index, and destToSource maps back, so one source link can fan out
		// into several target links.
		class MultiMappedMergerNode implements NetGenericMerger.MergerNode {
			final int node;

			MultiMappedMergerNode(int i) {
				this.node = i;
			}

			public boolean startCopy() throws DLTException {
				return true; // N O O P
			}

			public int[] gatherLinks() {
				int[] trans = net.gatherNodeLinks(node);
				IntArray dest_indices = new IntArray(trans.length);
				for (int t : trans) {
					dest_indices.addAll(merge_data.sourceToDest[t]);
				}
				int[] ar = dest_indices.toArray();
				Arrays.sort(ar); // Sanity
				return ar;
			}

			public boolean transitionPresent(int index) {
				int source_idx = merge_data.destToSource.get(index);
				return net.transitionPresent(node, source_idx);
			}

			public Object transitionValue(int index) {
				if (net.transitionPresent(node, index)) {
					try {
						return processor.process(glosses.getGlossByIdx(net.transitionValue(node, index)));
					}
					catch (DLTException e) {
						throw new UnsupportedOperationException(e);
					}
				}
				return null;
			}

			public NetGenericMerger.MergerNode getTransition(int index) {
				index = merge_data.destToSource.get(index);
				return new MultiMappedMergerNode(net.transitionValue(node, index));
			}

			public void finalizeCopy() {
				// No-op
			}

			public int hashCode() {
				return this.node;
			}

			public boolean equals(Object obj) {
				MultiMappedMergerNode other = (MultiMappedMergerNode) obj;
				return this.node == other.node;
			}

			public String toString() {
				return Integer.toString(this.node);
			}
		}
		return new MultiMappedMergerNode(net.first_base());
	}

	/**
	 * Rewrites this net so that each transition index i with a duplications[i] list also appears
	 * under every index in that list, with the same target. invmap sends each new index back to
	 * the index it copies.
	 */
	void duplicateNodes(final IntArray[] duplications) throws DLTException {
		class DuplicationNode implements NetGenericMerger.MergerNode {
			int node;
			int[] trans;
			int[] invmap;

			public DuplicationNode(int node) {
				this.node = node;
			}

			public boolean startCopy() throws DLTException {
				int[] orig_trans = net.gatherNodeLinks(this.node);
				invmap = new int[net.getMaxIndex()];
				IntArray arr = new IntArray(orig_trans.length);
				arr.addAll(orig_trans);
				for (int i : orig_trans) {
					// invmap[i] = i for existing links, and duplicate indices point to their
					// original. An entry of 0 means absent, since index 0 is the reserved
					// unassigned value and never a real link.
					invmap[i] = i;
					IntArray arr2 = duplications[i];
					if (arr2 != null) {
						arr.addAll(arr2);
						for (int j = 0; j < arr2.size(); j++) {
							invmap[arr2.get(j)] = i;
						}
					}
				}
				this.trans = arr.toArray();
				Arrays.sort(this.trans); // Sanity
				return true;
			}

			public int[] gatherLinks() {
				return trans;
			}

			public boolean transitionPresent(int i) {
				// First passing, then dest
				if (i < net.getFirstLinkIndex()) {
					return net.transitionPresent(node, i);
				}
				else {
					return invmap[i] != 0;
				}
			}

			public Object transitionValue(int i) throws DLTException {
				return net.getPayload(node, i);
			}

			public NetGenericMerger.MergerNode getTransition(int i) throws DLTException {
				// A duplicate index is followed through its original link, so both lead to copies
				// of the same subtree.
				return new DuplicationNode(net.transitionValue(this.node, i < net.getFirstLinkIndex() ? i : invmap[i]));
			}

			public void finalizeCopy() {
				// No-op
			}

			public int hashCode() {
				return this.node;
			}

			public boolean equals(Object obj) {
				DuplicationNode another = (DuplicationNode) obj;
				return this.node == another.node;
			}
		}
		// Attaches the duplicating view of this net's own root, so the net is rebuilt with the
		// extra links.
		net.attachFSA(NetGeneric.IndexIterator.Root, new DuplicationNode(net.first_base()));
	}

	public void append(NetGenericDictionary source, final GlossProcessor processor) throws DLTException {
		// If combineMaps returns null, source characters are translated one by one. Otherwise the
		// precomputed index tables are used, after this net's own links are duplicated where the
		// tables ask for it.
		CharacterMap.MapMergeData merge_data = char_map.combineMaps(source.char_map);
		if (merge_data == null) {
			net.attachFSA(NetGeneric.IndexIterator.Root, source.getMergerNode(char_map, processor));
		}
		else {
			if (merge_data.destDuplications != null) {
				duplicateNodes(merge_data.destDuplications);
			}
			net.attachFSA(NetGeneric.IndexIterator.Root, source.getMultiMappedMergerNode(merge_data, processor));
		}
	}

	/**
	 * Merger node reading a source Node and translating its characters through the
	 * given character map.
	 */
	static class LWareMergerNode implements NetGenericMerger.MergerNode {
		/**
		 * Adapter that copies any Node graph into this net. It folds glosses reachable through
		 * zero-character transitions into this node and maps every character through char_map.
		 */
		private final Node node;
		private Node tnode;
		Object gloss;
		Object gen_gloss;
		final CharacterMap char_map;
		GlossProcessor processor;

		LWareMergerNode(Node node, CharacterMap char_map, GlossProcessor processor) {
			this.node = node;
			this.char_map = char_map;
			this.processor = processor;
			gloss = null;
			gen_gloss = null;
		}

		public boolean startCopy() throws DLTException {
			Node _tnode = node;
			GlossCollection ge = null;
			GlossCollection mk = null;
			do {
				if (_tnode.isFinal()) {
					Object o = _tnode.getGloss();
					if (ge == null) ge = new GlossCollection();
					if (mk == null) mk = new GlossCollection();
					// MidGlosses that carry a MorphRuleGloss go to the generic-gloss slot and all
					// other glosses to the regular slot. Both are handed to the processor only if
					// non-empty.
					for (Gloss gloss : (Iterable<Gloss>) o) {
						if (gloss instanceof MidGloss
								&& ((MidGloss) gloss).getGloss(MorphRuleGloss.class) != null) {
							mk.add(gloss);
						}
						else {
							ge.add(gloss);
						}
					}
				}
				// The chain is followed through get_trans(0) only while a node reports zero
				// characters per transition. The last node reached is the one whose outgoing
				// characters are copied.
				if (_tnode.num_chars() != 0) break; // Only follow singular
													// moves.
				_tnode = _tnode.get_trans(0);
			}
			while (_tnode != null);
			if (ge != null && !ge.isEmpty()) {
				gloss = processor.process(ge);
			}
			if (mk != null && !mk.isEmpty()) {
				gen_gloss = processor.process(mk);
			}
			tnode = _tnode;
			if (tnode != null) {
				// Adds every character that has a real transition to char_map before gatherLinks
				// looks them up with translate.
				for (int i = 0; i < tnode.num_trans(); i++) {
					if (tnode.get_trans(i) != null) {
						char c = tnode.get_char(i);
						char_map.translateAdding(c);
					}
				}
			}
			return true;
		}

		public int[] gatherLinks() {
			// Missing transitions are set to Integer.MAX_VALUE so sorting pushes them to the end,
			// where they are cut off. For example, [7, MAX, 5] sorts to [5, 7, MAX] and becomes
			// [5, 7].
			int[] trans = new int[tnode.num_trans()];
			int nullcount = 0;
			for (int i = 0; i < trans.length; i++) {
				char c = tnode.get_char(i);
				trans[i] = char_map.translate(c);
				Node n = tnode.get_trans(i);
				if (n == null) {
					trans[i] = Integer.MAX_VALUE;
					nullcount++;
				}
			}
			Arrays.sort(trans); // Sanity
			if (nullcount > 0) {
				int[] new_a = new int[trans.length - nullcount];
				System.arraycopy(trans, 0, new_a, 0, new_a.length);
				trans = new_a;
			}
			return trans;
		}

		public boolean transitionPresent(int index) {
			// Character indices are checked by inverting and stepping the wrapped node. Reserved
			// indices count as present only when startCopy produced a processed gloss for that
			// slot.
			if (index >= SPECIAL_VALUES_END) {
				if (tnode == null) return false;
				char c = char_map.invert(index);
				return tnode.next(c) != null;
			}
			return transitionValue(index) != null;
		}

		public Object transitionValue(int index) {
			switch (index) {
			case SPECIAL_VALUE_GENERIC_GLOSS:
				return gen_gloss;
			case SPECIAL_VALUE_GLOSS:
				return gloss;
			default:
				return null;
			}
		}

		public NetGenericMerger.MergerNode getTransition(int index) {
			// Each target node wraps a fresh LWareMergerNode, which runs its own startCopy when
			// the merger reaches it.
			if (tnode == null) return null;
			char c = char_map.invert(index);
			Node n = tnode.next(c);
			if (n == null) return null;
			return new LWareMergerNode(n, char_map, processor);
		}

		public void finalizeCopy() {
			// No-op
		}

		public int hashCode() {
			return this.node.hashCode();
		}

		public boolean equals(Object obj) {
			LWareMergerNode other = (LWareMergerNode) obj;
			return this.node.equals(other.node);
		}

		public String toString() {
			return this.node.toString();
		}
	}

	/**
	 * Append the FSA starting at the given node, translating its characters
	 * through this dictionary's character map.
	 * 
	 * @param source_node
	 *            Source node, ignored if null
	 * @param processor
	 *            Processor applied to the glosses of the source
	 * @throws DLTException
	 */
	public void append(Node source_node, GlossProcessor processor) throws DLTException {
		// A null source is silently ignored, leaving the net unchanged.
		if (source_node != null) {
			net.attachFSA(NetGeneric.IndexIterator.Root, new LWareMergerNode(source_node, char_map, processor));
		}
	}

	/**
	 * Stays -1 until readContents reads a net dump, which sets it to 3. The brute-file path and
	 * load leave it as it was.
	 */
	private int fileFstFormat = -1;

	/**
	 * Read contents of NetGeneric dump create Dictionarys char_map and net. Assumes that
	 * the net file is a
	 * <b>contracted</b> net.
	 * 
	 * @param d
	 *            input data stream
	 * @param flags
	 *            not used
	 * @return long number of node as given in file
	 */
	public long readContents(DataInput d, int flags) throws java.io.IOException, DLTException {
		int net_signature;
		int nr_states;
		int dict_flags;

		// Header of seven ints: a fixed signature that must match, two ignored values, the net
		// signature, the state count, one more ignored value and the flags.
		if (d.readInt() != 0xBABEBEEF) throw new DLTException(Messages.getString("error.dict.signature")); //$NON-NLS-1$

		d.readInt();
		d.readInt();

		net_signature = d.readInt();
		nr_states = d.readInt();
		d.readInt();
		dict_flags = d.readInt();

		if (nr_states < 0) throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$

		// Flag bit 2 must be set; otherwise the file is rejected as not contracted.
		if (0 == (dict_flags & 2)) throw new DLTException(Messages
				.getString("error.dict.not.contracted")); //$NON-NLS-1$

		// A net signature different from the file signature means a net dump. Its header ends with
		// a count of extra ints, the first of which is the first state index and the rest of which
		// are skipped.
		if (net_signature != 0xBABEBEEF) {
			fileFstFormat = 3;
			// Net dump. Not reading from brute file.
			int remainingLongs = d.readInt();
			int first_state_index = -1;

			if (remainingLongs > 0) {
				first_state_index = d.readInt();
				--remainingLongs;
			}
			while (remainingLongs-- > 0)
				d.readInt();

			// The map must be read first, because the net's maximum index is taken from it before
			// the nodes are read.
			char_map.load(d, net);
			net.setMaxIndex(char_map.getMaxIndex());
			net.readNet(d, net_signature, nr_states, first_state_index);

		} else { // Handle brute file differently.
			NetCompact_Builder net_g = new NetCompact_Builder(net, char_map);
			net_g.readFSAContents(d, net_signature, nr_states);
		}

		// The gloss reference counts no longer match the net, so the next startModify must recount
		// them.
		glossesRefCountInitialized = false;
		return nr_states;
	}

	/**
	 * Write all nodes to the given data stream.
	 * 
	 * @return size of the written data
	 */
	public long writeNodes(DataOutput d) throws java.io.IOException, DLTException {
		int num_written = 0;

		// A type marker and the biggest value make the 8 bytes counted below, followed by the map
		// and then the net.
		d.writeInt(1); // Type of dump

		d.writeInt(net.getBiggestValue());

		num_written += 8;

		num_written += char_map.save(d, net);

		return (int) (num_written + net.writeNet(d));
	}

	/**
	 * Read all nodes from the given data stream.
	 */
	public void load(DataInput d) throws java.io.IOException, DLTException {
		// Read order mirrors save: character map, then the net sized to the map's maximum index.
		char_map.load(d, net);
		net.setMaxIndex(char_map.getMaxIndex());
		NetGenericFactory.load(d, net);
		glossesRefCountInitialized = false;
	}

	/** character map + all nodes */
	public long save(DataOutput d) throws java.io.IOException, DLTException {
		// Starting with 0L makes the sum long arithmetic.
		return 0L + char_map.save(d, net) + NetGenericFactory.save(d, net);
	}

	public boolean getChainPolicy() {
		return false;
	}

	public void setChainPolicy(boolean chain) {
	}

	public int getFileFSTFormat() {
		return fileFstFormat;
	}

	/**
	 * This class always reports itself as contracted and modifiable, and contract() does nothing.
	 */
	public boolean isContracted() {
		return true;
	}

	public boolean isModifiable() {
		return true;
	}

	public void contract() throws DLTException {
	}

	public void startBuild(boolean readWrite) throws DLTException {
		// readWrite is ignored, and building is the same as starting a modification.
		startModify();
	}

	public int endBuild() {
		// Only the net leaves modification mode here; unlike endModify, the gloss store and map
		// are not closed.
		net.endModify();
		return 0;
	}

	public void endReading() {
	}

	public void startModify() throws DLTException {
		net.startModify();
		char_map.startModify();
		// The gloss store's build is started and its collections are created only once.
		if (!glosses.buildStarted()) {
			glosses.startBuild(true);
			glosses.create_collections();
		}

		// After a load, every stored gloss index of both kinds is registered once with
		// processNewReference, so later adds and removes keep the counts balanced.
		if (!glossesRefCountInitialized) {
			net.forAllInstances(SPECIAL_VALUE_GLOSS, new NetGeneric.ChangeEncapsulator() {
				public int Apply(int oldValue) throws DLTException {
					return glosses.processNewReference(oldValue);
				}
			});
			net.forAllInstances(SPECIAL_VALUE_GENERIC_GLOSS, new NetGeneric.ChangeEncapsulator() {
				public int Apply(int oldValue) throws DLTException {
					return glosses.processNewReference(oldValue);
				}
			});
			glossesRefCountInitialized = true;
		}
	}

	public void endModify() {
		// Closes the net first, then the gloss store, then the map.
		net.endModify();
		glosses.endBuild();
		char_map.endModify();
	}

	public int getSize() {
		return net.getSize();
	}

	public int getSignature() {
		return net.getSignature();
	}

	public String transitionToString(int index, int value) {
		String from = "";
		switch (index) {
		// The unused-character case only sets a label and still goes through the link check below,
		// whereas both gloss kinds return right away.
		case SPECIAL_VALUE_UNUSED_CHARACTER:
			from = "*** unused char should not be used ***";
			break;
		case SPECIAL_VALUE_GENERIC_GLOSS:
			return "gengloss->" + glosses.getGlossByIdx(value);
		case SPECIAL_VALUE_GLOSS:
			return "gloss->" + glosses.getGlossByIdx(value);
		default:
			char ch = char_map.invert(index);
			if (Character.isJavaIdentifierPart(ch)) {
				from = "" + ch;
			}
			else {
				from = "\\u" + Integer.toHexString(ch);
			}
		}

		String toValue = from + "->" + value;
		// A negative value, or a regular gloss index with no collection behind it, is marked as a
		// broken link.
		if (value < 0 || (index == SPECIAL_VALUE_GLOSS && glosses.getGlossByIdx(value) == null)) {
			toValue += "*** incorrect link ***";
		}
		return toValue;
	}

	public boolean dumpNet(PrintStream out) {
		// A true result from net.dumpNet is reported as loops. An empty net or loops both return
		// false before any words are listed.
		if (net.dumpNet(out) || net.isEmpty()) {
			if (net.isEmpty())
				out.println("Empty dictionary.\n");
			else
				out.println("Dictionary has loops.\n");
			return false;
		}
		out.print("  words in dict: ");
		Iterator<?> iter = iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			out.print(e.getKey());
			out.print(' ');
		}
		out.println("\n");
		return true;
	}

	boolean checkGlossReferences(final PrintStream out) {
		// Counts, for each index, how many SPECIAL_VALUE_GLOSS transitions point at it, then
		// compares each count with the handler's own. The array has one slot more than the highest
		// index, and that slot is not part of the comparison.
		final int maxGloss = glosses.getHighestIndex() + 1;
		final int[] refCounts = new int[maxGloss];
		boolean ok = true;
		try {
			net.forAllInstances(SPECIAL_VALUE_GLOSS, new NetGeneric.ChangeEncapsulator() {
				public int Apply(int oldValue) {
					if (oldValue >= refCounts.length - 1) {
						out.println("Invalid gloss index " + oldValue);
						refCounts[refCounts.length - 1] = -1;
					}
					else {
						refCounts[oldValue]++;
					}
					return -2;
				}
			});
		}
		catch (DLTException e) {
			ok = false;
			e.printStackTrace(out);
		}
		for (int i = 0; i < refCounts.length - 1; i++) {
			if (glosses.getRefCount(i) != refCounts[i]) {
				out.println("Gloss refcount mismatch, gloss " + i + ", " + glosses.getRefCount(i) + " vs "
						+ refCounts[i] + " actual references.");
				ok = false;
			}
		}
		return ok;
	}

	public boolean verifyConsistency() {
		boolean ok = net.verifyConsistency();
		// The gloss count check runs only when the net passes its own check and the map is not
		// attached to more than one net. On failure, the whole net is dumped to System.err.
		if (ok && !char_map.attachedToMultipleNets()) {
			ok = checkGlossReferences(System.err);
			if (!ok) {
				dumpNet(System.err);
			}
		}
		return ok;
	}

	public void dumpNet(PrintStream out, int offset) {
		net.dumpNet(out, offset);
	}

	public void printStatistics(PrintStream out) {
		net.printStatistics(out);
	}

	public void setTransitionToStringMapper(NetGenericStatistics trStringMapper) {
		net.setTransitionToStringMapper(trStringMapper);
	}

	public void setOwnerDictionary(Dictionary owner) {
		glosses.setOwnerDictionary(owner);
	}

	public final void ensureInitialized() throws DLTException {
		// A net of size 0 is put into modification mode so it can receive entries. A non-empty net
		// is left as it is.
		if (net.getSize() == 0) {
			startModify();
		}
	}

	/**
	 * level and context are ignored, and the call is the plain lookup.
	 */
	public GlossCollection get(CharacterIterator key, int charLength, int level, int context) {
		return get(key, charLength);
	}

	public boolean traverseLongest(CharacterIterator iter, MatchBuffer matches, int level, int context) {
		return traverseLongest(iter, matches);
	}

	public int traverse(CharacterIterator iter, MatchBuffer matches, int level, int context) {
		return traverse(iter, matches);
	}

	public MultiNet getMultiNet() {
		return this;
	}
}
