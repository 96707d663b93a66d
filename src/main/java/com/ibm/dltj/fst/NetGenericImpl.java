package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

final class NetGenericImpl implements NetGenericFullAccess,
		LoopReferenceCounter.ObjectInterface {

	@Override
	public final int first_base() {
		return first_base;
	}

	@Override
	public final boolean isEmpty() {
		return (first_base == -1);
	}

	@Override
	public final int getBiggestValue() {
		return biggest_value;
	}

	/* ---- members ---- */

	private int first_base;

	final int first_link_index;

	private int biggest_value;
	private int max_index = REFERRER_NONE;
	NetGeneric.IntegerValueManipulator ivmanip;
	public static final int DEFAULT_SIGNATURE = 0x1ab4e031;
	final NetGenericInitializer initializer;

	private final IntArray node_history;

	NetCompact_Table table = null;
	private NetGenericReader reader = null;
	public final LoopReferenceCounter references;
	private final NetFitFinder fits;
	private Map<HashNode, HashNode> match_map = null;
	/**
	 * grow the table by this many multiples of max_index when it is full
	 */
	protected int GROW_FACTOR = 11;
	/**
	 * shrink the table after modification only if at least SHRINK_FACTOR
	 * times max_index bases at its end are unused
	 */
	protected int SHRINK_FACTOR = 2;
	final NetGenericInPlaceMerger merger;
	private static final int REFERRER_NONE = -1; /*
										 * value of a link which does not refer
										 * to any index
										 */

	NetGenericStatistics transToString = this;

	static String getCopyright() {
		return "\n\n"
				+ "Licensed Materials - Property of Acme Software\n" //$NON-NLS-1$
				+ "ASW16ZZ\n" //$NON-NLS-1$
				+ "(C) Copyright Acme Software 2003, 2009. All Rights Reserved.\n" //$NON-NLS-1$
				+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
				+ "disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n" //$NON-NLS-1$
				+ "\n"; //$NON-NLS-1$
	}

	public final int getMaxIndex() {
		return this.max_index;
	}

	public void setMaxIndex(int max_index) throws DLTException {
		// Only a growing max_index can make existing nodes overrun the table end or clash with
		// cells, so a shrink just records the new value.
		if (max_index != this.max_index && table != null) {
			boolean needsGrowth = false;
			if (max_index > this.max_index) {
				// implement accepts(newIndex, maxLink)
				int tableSize = table.getSize();
				// this loop will detect a change where newIndex states become
				// otherwise used
				int oldMinIndex = tableSize - this.max_index + 1;
				int newMinIndex = tableSize - max_index + 1;
				needsGrowth = newMinIndex <= 0
						|| !table.accepts(max_index, biggest_value + 1);
				if (!needsGrowth) {
					if (references.initialized()) {
						for (int i = newMinIndex; i < oldMinIndex; i++) {
							if (references.allocated(i)) {// this state is
															// allocated, so the
															// table must grow
								needsGrowth = true;
								break;
							}
						}
					} else {
						// Without reference counts, a base in the newly unusable range is detected
						// from any assigned cell whose base (cell minus its char) falls in that
						// range.
						for (int i = newMinIndex + 1; i < tableSize; i++) {
							if (table.isAssigned(i)) {
								int first = table.getChar(i);
								int base = i - first;
								if (base >= newMinIndex) {
									needsGrowth = true;
									break;
								}
							}
						}
					}
				}
			}
			this.max_index = max_index;
			if (needsGrowth) {
				growTable();
			} else {
				reader = new NetGenericReader(table, this.max_index,
						first_link_index, first_base);
				fits.updateMaxIndex(max_index);
			}
		} else {
			this.max_index = max_index;
		}
	}

	public final int getFirstLinkIndex() {
		return first_link_index;
	}

	NetGenericImpl(
			final int first_link_index, NetGeneric.IntegerValueManipulator ivmanip,
			NetGenericInitializer initializer) {
		// Indices below first_link_index are value transitions and 0 ends a path, so at least one
		// value index must exist.
		assert first_link_index > 1;
		this.first_link_index = first_link_index;
		this.max_index = this.first_link_index;
		this.node_history = new IntArray(1);
		this.first_base = -1;
		this.references = new LoopReferenceCounter(this);
		this.fits = new NetFitFinder(references);
		if (ivmanip == null) {
			ivmanip = new NetGeneric.IntegerValueManipulator.Default();
		}
		this.ivmanip = ivmanip;
		this.initializer = initializer != null ? initializer : this;
		this.merger = new NetGenericInPlaceMerger(this, REFERRER_NONE);
	}

	/** This method removes all entries from the net. */
	public void reset() {
		this.references.reset();
		this.fits.reset();
		this.match_map = null;
		this.first_base = -1;
		this.table = null;
		this.max_index = this.first_link_index;
		this.biggest_value = 0;
	}

	/*
	 * Following functions are being used in search operation (reader.getEntry)
	 * This should be quick
	 */
	@Override
	public final boolean transitionPresent(final int base, final int ch) {
		// A cell belongs to the node at base only when its stored char equals ch, so cells owned
		// by other overlapping nodes are not mistaken for this one.
		assert ch >= 1 && (this.max_index == -1 || ch < this.max_index);
		return (table.getChar(base + ch) == ch);
	}

	@Override
	public final int transitionValue(final int base, final int ch) {
		assert transitionPresent(base, ch);
		return table.getLink(base + ch);
	}

	@Override
	public final Object getPayload(final int base, final int ch)
			throws DLTException {
		if (!transitionPresent(base, ch)) {
			return null;
		}
		return ivmanip.getObject(ch, transitionValue(base, ch));
	}

	@Override
	public final int getEntry(final NetGeneric.IndexIterator iterator) {
		int base;
		int c;
		base = first_base;

		for (c = iterator.first(); c >= first_link_index; c = iterator.next()) {
			if (!transitionPresent(base, c)) {
				return -1;
			}
			base = transitionValue(base, c);

		}
		// The iterator returns 0 when the path ends, giving the node itself. A value index below
		// first_link_index gives the value stored under it instead.
		if (c == 0) {
			return base;
		}

		if (!transitionPresent(base, c)) {
			return -1;
		}
		return transitionValue(base, c);
	}

	@Override
	public final int gatherNodeLinks(final int base, final int[] links,
			final int offset) {
		final int max_index = this.max_index;
		int recidx = offset;

		for (int ch = first_link_index; ch < max_index; ch++) {
			if (transitionPresent(base, ch)) {
				links[recidx++] = ch;
			}
		}
		return recidx - offset;
	}

	@Override
	public final int gatherNodeLinksCount(final int base) {
		final int max_index = this.max_index;
		int recidx = 0;

		for (int ch = first_link_index; ch < max_index; ch++) {
			if (transitionPresent(base, ch)) {
				recidx++;
			}
		}
		return recidx;
	}

	@Override
	public final int[] gatherNodeLinks(int base) {
		int[] links = new int[gatherNodeLinksCount(base)];
		gatherNodeLinks(base, links, 0);
		return links;
	}

	/*
	 *
	 * The following functions deal with modifying the trie and with all the
	 * trie construction in general
	 */

	@Override
	public final void modifyEntry(NetGeneric.IndexIterator iterator, NetGeneric.ChangeEncapsulator val)
			throws DLTException {
		ensureModifyStarted();
		int current_base = first_base;

		assert node_history.isEmpty();
		if (current_base != -1) {
			node_history.push(current_base);
			int new_first_base = propagateChangeContracted(current_base,
					iterator.first(), 1, iterator, val);
			node_history.pop();
			first_base = new_first_base;
			if (first_base != -1)
				references.addReference(-1, first_base);
			references.removeReference(-1, current_base);
		} else {
			int new_first_base = propagateChangeContracted(current_base,
					iterator.first(), 1, iterator, val);
			first_base = new_first_base;
			if (first_base != -1)
				references.addReference(-1, first_base);
		}
	}

	@Override
	public void startModify() {
		if (table == null)
			newBuffer();
		// A biggest_value of -1 means it is unknown, so it is rebuilt from every value cell (char
		// below first_link_index).
		if (biggest_value == -1) { // recalculate this value
			for (int c = 0; c < getSize(); c++) {
				if (table.getChar(c) < first_link_index) {
					biggest_value = Math.max(biggest_value, table.getLink(c));
				}
			}
		}
		match_map = new HashMap<HashNode, HashNode>();
		HashNode match = new HashNode(REFERRER_NONE);
		match_map.put(match, match);
		// Reference counts and the match map are rebuilt from the table on every start, because
		// endModify discards both.
		countAllReferences(references);
		for (int i = 0; i <= getLastBase(); i++) {
			if (references.allocated(i))
				addNodeToMatchMap(i);
		}
		fits.initialize(table, getMaxIndex());
		node_history.ensureCapacity(32);
	}

	@Override
	public void endModify() {
		match_map = null;
		// if number of free cells is bigger than table size / 16 there is
		// probably rubbish that needs cleaning.
		// do the following before shrinking to save memory
		if (references.initialized() && getFreeCellsCount() * 16L > getSize()) {
			int[] relocation = new int[getSize()];
			moveAllToFront(relocation);
			int lastBase;
			for (lastBase = getLastBase(); lastBase > 0
					&& !references.allocated(lastBase); lastBase--)
				;
			assert first_base <= lastBase;
			// only shrink the table if lastbase is far enough away from tablesize.
			if (lastBase < getLastBase() - SHRINK_FACTOR * max_index) {
				table = NetCompact_Table.createTableCopy(table, max_index,
						lastBase + max_index, biggest_value + 1);
				reader = new NetGenericReader(table, max_index,
						first_link_index, first_base);
			}
		}
		references.reset();
		fits.reset();
	}

	@Override
	public final int getSize() {
		return table == null ? 0 : table.getSize();
	}

	@Override
	public final int getSignature() {
		if (table == null)
			newBuffer();
		// The top byte 0x1a marks this net kind, and the low 24 bits carry the table type.
		return (0x1a << 24) | (table.getTypeSignature() & 0xffffff);
	}

	/** Read the net from the data input stream */
	@Override
	public void readNet(final DataInput in, int tabtype, int size, int b_value)
			throws DLTException, IOException {

		biggest_value = b_value;
		table = NetCompact_Table.CreateTable(
				NetGenericFactory.toTableSignature(tabtype), size,
				biggest_value + 1); /* Allocate the buffer */
		if (table == null) {
			throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$
		}
		table.Load(in);
		first_base = in.readInt();
		reader = new NetGenericReader(table, max_index, first_link_index,
				first_base);
	}

	@Override
	public long writeNet(DataOutput out) throws IOException {
		if (table == null)
			newBuffer();
		table.Save(out);
		out.writeInt(first_base);
		// The 4 extra bytes are for the int first_base written after the table.
		return table.getByteSize() + 4;
	}

	/*
	 * The following functions deal with building trees, so they utilise some
	 * get functions which are NOT provided by reader and use some structures
	 * which are NOT available in reader
	 */
	public final void attachFSA(NetGeneric.IndexIterator input,
			NetGenericMerger.MergerNode merge) throws DLTException {
		NetGenericMerger merger = new NetGenericMerger(this, merge);
		modifyEntry(input, merger);
	}

	public final void transformBranch(NetGeneric.IndexIterator input,
			NetGenericMerger.MergerNode merge) throws DLTException {
		ensureModifyStarted();
		NetGenericMerger mrg = new NetGenericMerger(this, merge);
		int newlink = mrg.Apply(REFERRER_NONE);
		NetGeneric.ChangeEncapsulator action = new NetGeneric.ChangeEncapsulator.Setter(newlink);
		modifyEntry(input, action);
	}

	public NetGeneric.IntegerValueManipulator getIntegerValueManipulator() {
		return ivmanip;
	}

	public NetGeneric.IntegerValueManipulator setIntegerValueManipulator(
			NetGeneric.IntegerValueManipulator newivmanip) {
		NetGeneric.IntegerValueManipulator oldivmanip = this.ivmanip;
		this.ivmanip = newivmanip;
		return oldivmanip;
	}

	@Override
	public NetGenericRegExBuilder getRegExBuilder() {
		return new NetGenericRegExBuilder(this);
	}

	static boolean isSingleOption(int[][] transitions, boolean[] tests) {
		for (int i = 0; i < transitions.length; i++) {
			if (transitions[i].length != 1 || (tests != null && tests[i])) {
				return false;
			}
		}
		return true;
	}

	static void addSingle(final NetGeneric net, final NetGeneric.IndexIterator where,
			final int[][] transitions, final int index, final Object value)
			throws DLTException {
		net.modifyEntry(new NetGeneric.IndexIterator() {
			int pos = -1;

			int getTrans(int trans) {
				if (trans == 0) {
					// Each 0 from the outer iterator is replaced by the next single transition in
					// turn. After the last one the value index is returned, and after that 0 again
					// ends the path.
					if (++pos < transitions.length) {
						trans = transitions[pos][0];
					} else if (pos == transitions.length) {
						trans = index;
					}
				}
				return trans;
			}

			@Override
			public int first() {
				pos = -1;
				return getTrans(where.first());
			}

			@Override
			public int next() {
				return getTrans(where.next());
			}
		}, new NetGeneric.ChangeEncapsulator() {
			@Override
			public int Apply(int current) throws DLTException {
				return net.getIntegerValueManipulator().integerValueMerge(
						index, current, value);
			}
		});
	}

	// Builds forward pointers which may have alternatives and tested
	// elements. Plain sequences are added directly, anything else goes
	// through the regular expression builder.
	@Override
	public void addMultiple(final NetGeneric.IndexIterator where,
			final int[][] transitions, final boolean[] tests, final int index,
			final Object value) throws DLTException {

		ensureModifyStarted();
		if (isSingleOption(transitions, tests)) {
			addSingle(this, where, transitions, index, value);
			return;
		}
		NetGenericRegExBuilder rxb = getRegExBuilder();
		NetGenericRegExBuilder.RegExElement match = buildMultiple(rxb, transitions, tests);
		rxb.addRegEx(match, where, index, value);
	}

	@Override
	public void addPermutations(NetGeneric.IndexIterator where, int[][] transitions,
			boolean[] tests, int index, Object ovalue) throws DLTException {
		NetGenericPermutations.addPermutations(this, where, transitions, tests,
				index, ovalue);
	}

	@Override
	public NetGenericReadOnly getReader() {
		assert reader != null;
		reader.updateFirstBase(first_base);
		return reader;
	}

	@Override
	public int getLastBase() {
		return getSize() - getMaxIndex();
	}

	/*
	 * The following (private) functions are used by the tree constructor. The
	 * purpose of these functions is to supply the trie constructor with a set
	 * of "free blocks" in the trie that can be used to hold the nodes requested
	 * by the constructor.
	 */
	/* allocate a fresh empty buffer */
	private void newBuffer() {
		if (max_index <= 0) {
			max_index = first_link_index;
		}
		table = NetCompact_Table.createTableCopy(null, max_index, Math.max(100, max_index), 0);
		first_base = -1;
		reader = new NetGenericReader(table, max_index, first_link_index,
				first_base);
	}

	private void growTable() {
		table = NetCompact_Table.createTableCopy(table, max_index,
				table.getSize() + max_index * GROW_FACTOR, biggest_value
						+ GROW_FACTOR * 16);
		reader = new NetGenericReader(table, max_index, first_link_index,
				first_base);
		references.updateIndexLimit(table.getSize());
		fits.update(table, max_index);
	}

	@Override
	public void setNodeCell(final int base, final int ch, final int value) {
		assert !table.isAssigned(base + ch) || table.getChar(base + ch) == ch;
		assert value >= 0;
		updateBiggestValue(ch, value);
		table.setCell(base + ch, ch, value);
	}

	private void updateBiggestValue(final int ch, final int value) {
		// Index 1 and link transitions are left out. The table is grown when its value field can
		// no longer hold the new maximum.
		if (ch < first_link_index && ch > 1 && value > this.biggest_value) {
			this.biggest_value = value;
			if (!table.accepts(max_index, biggest_value + 1)) {
				growTable();
			}
		}
	}

	// may be used in merger to set a cell to a value or free it.
	// called after reserveFit was used
	@Override
	public void setOrFree(int base, int ch, int value) {
		assert !table.isAssigned(base + ch) || table.getChar(base + ch) == ch;
		if (value != REFERRER_NONE) {
			assert value >= 0;
			updateBiggestValue(ch, value);
			table.setCell(base + ch, ch, value);
		} else {
			freeCell(base + ch);
		}
	}

	private void setNodeCellRef(final int base, final int ch, int newlink)
			throws DLTException {
		assert !table.isAssigned(base + ch) || table.getChar(base + ch) == ch;
		assert newlink >= 0;
		if (ch >= first_link_index) {
			references.addReference(base, newlink);
		} else {
			newlink = ivmanip.referenceIntegerValue(ch, newlink);
			updateBiggestValue(ch, newlink);
		}
		table.setCell(base + ch, ch, newlink);
	}

	/**
	 * This method finds a new location in the base chain to store common
	 * entries for dict1 and dict2 (at the same character). The location is
	 * 'removed' from the base chain. It is allocated in the
	 * LoopReferenceCounter.
	 */
	@Override
	public int reserveFitForMerge(int dict1, int dict2) {
		int newfit = fits.findFitForMerge(0, dict1, dict2);
		// -3 means no fit was found. The table is grown and the search resumes at the first base
		// that the growth made usable.
		if (newfit == -3) {
			// search again at end of the table
			int firstBase = getSize() - max_index + 1;
			growTable();
			newfit = fits.findFitForMerge(firstBase, dict1, dict2);
		}
		assert newfit >= REFERRER_NONE;
		assert newfit <= getLastBase();
		// The merge target only gets placeholder cells of 0 to claim positions, and the merger
		// later fills or frees them through setOrFree.
		for (int i = 1; i < max_index; i++) {
			if (transitionPresent(dict1, i) || transitionPresent(dict2, i)) {
				assert !table.isAssigned(newfit + i);
				setNodeCell(newfit, i, 0);
			}
		}
		if (newfit >= 0)
			references.allocate(newfit);
		return newfit;
	}

	/**
	 * Returns a node equal to the node at base, but with the transition ch
	 * set to newlink. An existing matching node is reused when there is one,
	 * otherwise a copy is made and added to the match map.
	 */
	public int modifyNode(int base, int ch, int newlink) throws DLTException {
		int newbase = findFullMatch(base, ch, newlink);
		if (newbase >= REFERRER_NONE) {
			// we already have the modification we need
			return newbase;
		}
		newbase = makeNodeCopy(base, ch, newlink);
		addNodeToMatchMap(newbase);
		return newbase;
	}

	private int allocateFitForCopy(int base, int ch, int newlink) {
		// we believe the base node is in use, so its fit cells will mess us up.
		// we must compensate.
		int newfit = fits.findFitForCopy(0, base, ch, newlink, false);
		if (newfit == -3) {
			// search again at end of the table
			int firstBase = getSize() - max_index + 1;
			growTable();
			newfit = fits.findFitForCopy(firstBase, base, ch, newlink, false);
		}
		assert newfit >= -1;
		assert newfit <= getLastBase();
		if (newfit >= 0)
			references.allocate(newfit);
		return newfit;
	}

	@Override
	public int reserveFitForCopy(int base, int ch, int newlink) {
		int newfit = allocateFitForCopy(base, ch, newlink);
		for (int i = 1; i < getMaxIndex(); i++) {
			if (i != ch && transitionPresent(base, i)) {
				setNodeCell(newfit, i, 0);
			}
		}
		if (ch != REFERRER_NONE && newlink != REFERRER_NONE) {
			setNodeCell(newfit, ch, newlink);
		}
		return newfit;
	}

	private int allocateFitForTrans(int[] transitions, int length) {
		if (length == 0) {
			return REFERRER_NONE;
		}
		int newfit = fits.findFitForTrans(0, transitions, length);
		if (newfit == -3) {
			// search again at end of the table
			int firstBase = getSize() - max_index + 1;
			growTable();
			newfit = fits.findFitForTrans(firstBase, transitions, length);
		}
		assert newfit >= -1;
		assert newfit <= getLastBase();
		if (newfit >= 0)
			references.allocate(newfit);
		return newfit;
	}

	@Override
	public int reserveFitForTrans(int[] transitions, int length) {
		int newfit = allocateFitForTrans(transitions, length);
		for (int i = 0; i < length; i++) {
			setNodeCell(newfit, transitions[i], 0);
		}
		return newfit;
	}

	private int makeNodeCopy(int base, int ch, int newlink)
			throws DLTException {
		// The table must be larger than any link it stores, so it is grown until newlink is in
		// range.
		while (newlink >= table.getSize()) {
			// this likely won't happen if original link was in range, but...
			growTable();
		}
		int newbase = allocateFitForCopy(base, ch, newlink);
		if (base != REFERRER_NONE) {
			for (int i = 1; i < max_index; i++) {
				if (i != ch && transitionPresent(base, i)) {
					assert !table.isAssigned(newbase + i);
					int value = transitionValue(base, i);
					setNodeCellRef(newbase, i, value);
				}
			}
		}
		if (newlink != REFERRER_NONE) {
			setNodeCellRef(newbase, ch, newlink);
		}
		return newbase;
	}

	private void freeCell(int cell) {
		fits.freeCell(cell);
		table.unassign(cell);
	}

	private void freeBase(int base) {
		fits.freeBase(base);
	}

	/**
	 * This method removes all references to the node starting at base, and
	 * removes its fits. Dereferences all nodes pointed to by the base.
	 */
	public void deleteNode(int base) {
		removeNodeFromMatchMap(base);
		int i = 1;
		// Value cells release their payload through ivmanip, while link cells drop a node
		// reference, so the two ranges are walked separately.
		for (; i < first_link_index; i++) {
			if (transitionPresent(base, i)) {
				int value = transitionValue(base, i);
				ivmanip.dereferenceIntegerValue(i, value);
				freeCell(base + i);
			}
		}
		for (; i < max_index; i++) {
			if (transitionPresent(base, i)) {
				references.removeReference(base, transitionValue(base, i));
				freeCell(base + i);
			}
		}
		freeBase(base);
	}

	/**
	 * This method is like deleteNode, but it only deallocates the node and
	 * frees its cells. It neither dereferences the nodes the base points to
	 * nor removes the node from the match map.
	 */
	public void deleteNodeNoMapRef(int base) {
		references.deallocate(base);
		for (int i = 1; i < max_index; i++) {
			if (transitionPresent(base, i)) {
				freeCell(base + i);
			}
		}
		freeBase(base);
	}

	/**
	 * This method reinitializes the reference counter, records the loops
	 * reachable from the start state, counts all links between states and
	 * finally adds the external reference to the start state.
	 */
	private void countAllReferences(LoopReferenceCounter r) {
		r.initialize(getSize());
		if (first_base < 0) {
			return;
		}
		SelfReferenceGatherer gatherer = new SelfReferenceGatherer(r);
		gatherer.gatherSelfReferences(first_base());

		for (int i = 0; i < getSize(); i++) {
			if (table.isAssigned(i)) {
				final int char_val = table.getChar(i);

				if (char_val >= first_link_index) {
					final int val = table.getLink(i);
					r.addReference(i - char_val, val);
				}
			}
		}
		r.addReference(REFERRER_NONE, first_base);
	}

	private int findFullMatch(int base, int ch, int link) {
		HashNode node = new HashNode(base, ch, link);
		Object o = match_map.get(node);
		return o == null ? -3 : ((HashNode) o).base;
	}

	public void removeNodeFromMatchMap(int base) {
		if (match_map != null && base != REFERRER_NONE) {
			HashNode hash = new HashNode(base);
			Object o = match_map.remove(hash);
			assert o != null;
		}
	}

	public void addNodeToMatchMap(int base) {
		assert match_map != null;
		assert base > REFERRER_NONE;
		HashNode node = new HashNode(base);
		assert match_map.get(node) == null;
		match_map.put(node, node);
	}

	public int findNodeMatch(int base) {
		assert match_map != null;
		assert base > REFERRER_NONE;
		HashNode node = new HashNode(base);
		node = match_map.get(node);
		return node == null ? -3 : node.base;
	}

	/**
	 * This method should be run after copying a node's transitions to another
	 * base. This allows compression code to identify and reuse an uplevel node.
	 * 
	 * @param base the node whose targets get referenced
	 */
	public void addNodeReferences(int base) {
		int i = 1;
		for (; i < first_link_index; i++) {
			if (transitionPresent(base, i)) {
				int value = transitionValue(base, i);
				value = ivmanip.referenceIntegerValue(i, value);
				setNodeCell(base, i, value);
			}
		}
		for (; i < max_index; i++) {
			if (transitionPresent(base, i)) {
				int value = transitionValue(base, i);
				references.addReference(base, value);
			}
		}
	}

	/**
	 * Walks the iterator path and returns the base that replaces base after val has been applied
	 * at the end of the path. It returns -1 when the node becomes empty. A ch of 0 ends the path,
	 * and val then replaces the whole target.
	 */
	private int propagateChangeContracted(int base, int ch, int depth,
			NetGeneric.IndexIterator iterator, NetGeneric.ChangeEncapsulator val)
			throws DLTException {
		if (ch == 0) {
			return val.Apply(base);
		}
		assert ch < max_index;
		// the node can only be changed in place when it lies on the current
		// path and nothing else refers to it
		boolean mustCopy = !(node_history.size() >= depth
				&& base != REFERRER_NONE && references.singlyReferenced(base));
		int oldlink = transitionPresent(base, ch) ? transitionValue(base, ch)
				: REFERRER_NONE;
		int newlink;
		if (ch >= first_link_index) {
			if (mustCopy) {
				newlink = propagateChangeContracted(oldlink, iterator.next(),
						depth + 1, iterator, val);
			} else {
				node_history.push(oldlink);
				newlink = propagateChangeContracted(oldlink, iterator.next(),
						depth + 1, iterator, val);
				// If checkNodeHistory cut the history below this depth during the recursion, this
				// node is no longer known to be private to the path, so the change falls back to
				// copying.
				if (node_history.size() > depth) {
					node_history.pop();
				} else {
					mustCopy = true;
				}
			}
		} else {
			oldlink = transitionPresent(base, ch) ? transitionValue(base, ch)
					: REFERRER_NONE;
			newlink = val.Apply(oldlink);
		}
		// An unchanged link leaves the node as it is, so the caller sees the same base and stops
		// rewriting its parents.
		if (oldlink == newlink) {
			return base;
		}
		assert base != REFERRER_NONE || newlink != REFERRER_NONE;
		// Before writing, an existing node equal to the modified one is looked up. Reusing it
		// keeps the net minimal, and the history after it is dropped because that node may be
		// shared.
		int match = findFullMatch(base, ch, newlink);
		if (match >= REFERRER_NONE) {
			checkNodeHistory(match);
			return match;
		}
		// For an in place update the target cell must be this node's own cell or still free. A
		// cell owned by another node at the same position forces a copy.
		if (!mustCopy
				&& (table.getChar(base + ch) == ch || !table.isAssigned(base + ch))) {
			// The node's hash changes with its contents, so it is taken out of the match map
			// before the edit and put back afterwards.
			removeNodeFromMatchMap(base);
			if (newlink != REFERRER_NONE) {
				if (!table.isAssigned(base + ch)) {
					fits.grabCell(base + ch);
				}
				setNodeCellRef(base, ch, newlink);
			} else {
				freeCell(base + ch);
			}
			// The new link is referenced before the old one is released. If the old reference were
			// released first, a target that is both old and new could drop to zero references.
			if (oldlink >= 0) {
				if (ch >= first_link_index) {
					references.removeReference(base, oldlink);
				} else {
					ivmanip.dereferenceIntegerValue(ch, oldlink);
				}
			}
			addNodeToMatchMap(base);
			return base;
		}
		int newbase = makeNodeCopy(base, ch, newlink);
		addNodeToMatchMap(newbase);
		return newbase;
	}

	// drop everything in the node history after the given base
	public void checkNodeHistory(int base) {
		int pos = node_history.indexOf(base);
		if (pos >= 0) {
			node_history.removeRange(pos + 1, node_history.size());
		}
	}

	// moves allocated nodes to the first free fit before them and relinks
	// the table; returns the number of nodes moved
	private int moveAllToFront(int[] relocation) {
		int moved = 0;
		int lastBase = getLastBase();
		final int max_index = this.max_index;
		for (int base = 0; base <= lastBase; base++) {
			if (references.allocated(base)) {
				int newbase = fits.findFitForCopy(0, base, REFERRER_NONE,
						REFERRER_NONE, true);
				// A node moves only to a strictly lower fit, so each base is moved at most once in
				// this pass.
				if (newbase != -3 && newbase < base) {
					references.allocate(newbase);
					for (int i = 1; i < max_index; i++) {
						if (transitionPresent(base, i)) {
							setNodeCell(newbase, i, transitionValue(base, i));
							freeCell(base + i);
						}
					}
					references.moveReferences(base, newbase);
					deleteNode(base);
				} else {
					newbase = base;
				}
				if (newbase != base) {
					moved++;
				}
				relocation[base] = newbase;
			}
		}
		int tableSize = getSize();
		if (moved > 0) {
			// After the moves every link cell is rewritten through relocation. Entries for bases
			// that were not moved point to themselves.
			for (int cell = 0; cell < tableSize; cell++) {
				int ch = table.getChar(cell);
				if (ch >= first_link_index && ch >= 1 && ch < this.max_index) {
					table.setCell(cell, ch, relocation[table.getLink(cell)]);
				}
			}
			first_base = relocation[first_base];
		}
		return moved;
	}

	public int attachNonloopingNode(int base) {
		int endmatch = findNodeMatch(base);
		// -3 means no equivalent node exists, so the new node is kept and referenced. Otherwise it
		// is discarded and the existing one is shared.
		if (endmatch == -3) {
			addNodeReferences(base);
			addNodeToMatchMap(base);
			return base;
		} else {
			deleteNodeNoMapRef(base);
			return endmatch;
		}
	}

	public int addNode(final int[] chars, final int[] links, final int length)
			throws DLTException {
		int newbase = allocateFitForTrans(chars, length);
		for (int i = 0; i < length; i++) {
			setNodeCell(newbase, chars[i], links[i]);
		}
		return attachNonloopingNode(newbase);
	}

	public int addNode(final int[] chars, final int link, final int length)
			throws DLTException {
		int newbase = allocateFitForTrans(chars, length);
		for (int i = 0; i < length; i++) {
			setNodeCell(newbase, chars[i], link);
		}
		return attachNonloopingNode(newbase);
	}

	static NetGenericRegExBuilder.RegExElement buildMultiple(NetGenericRegExBuilder rxb,
			int transitions[][], boolean[] tests) throws DLTException {
		NetGenericRegExBuilder.RegExElement[] sequence = new NetGenericRegExBuilder.RegExElement[transitions.length];

		for (int i = 0; i < transitions.length; i++) {
			NetGenericRegExBuilder.RegExElement[] alternative;
			NetGenericRegExBuilder.RegExElement elem;
			if (transitions[i].length == 1) {
				elem = rxb.createTransition(transitions[i][0]);
			} else {
				alternative = new NetGenericRegExBuilder.RegExElement[transitions[i].length];
				for (int j = 0; j < transitions[i].length; j++) {
					alternative[j] = rxb.createTransition(transitions[i][j]);
				}
				elem = rxb.createAlternation(alternative);
			}
			if (tests != null && tests[i]) {
				elem = rxb.createTest(elem);
			}
			sequence[i] = elem;
		}
		return rxb.createConcatenation(sequence);
	}

	@Override
	public void forAllInstances(final int ch, final NetGeneric.ChangeEncapsulator val)
			throws DLTException {
		assert ch < first_link_index;
		int targetstate;
		int ci;
		int lastBase = getLastBase();
		for (int i = 0; i <= lastBase; i += 1) {
			if (!transitionPresent(i, ch)) {
				continue;
			}
			targetstate = transitionValue(i, ch);
			ci = val.Apply(targetstate);
			// The values returned by val.Apply act as commands: -2 keeps the cell, -1 frees it, -3
			// ends the scan, and any other value is stored.
			if (ci == -2) { // no change
				continue;
			} else if (ci == REFERRER_NONE) { // REFERRER_NONE means delete
				freeCell(i + ch);
			} else if (ci == -3) { // stop
				break;
			} else {
				setNodeCell(i, ch, ci);
			}
		}
	}

	private int countAllReferences(int base) {
		// counts the links to base, or to its loop when it is self referenced
		int count = 0;
		int tableSize = getSize();
		if (references.selfReferenced(base)) {
			// we can skip all of the nodes that are in the same loop
			HashSet<Integer> skip = new HashSet<Integer>();
			for (int c = 0; c < tableSize; c += 1) {
				if (references.sameSelfReference(c, base)) {
					skip.add(c);
				}
			}
			// References coming from inside the loop are skipped, so only edges entering the loop
			// from outside are counted.
			for (int ch = 0; ch < tableSize; ch += 1) {
				int first = table.getChar(ch);
				if (first < first_link_index) {
					continue;
				}
				int newbase = ch - first;
				if (skip.contains(newbase)) {
					continue;
				}
				if (skip.contains(table.getLink(ch))) {
					count += 1;
				}
			}
			if (skip.contains(first_base)) {
				count += 1;
			}
		} else {
			for (int ch = 0; ch < tableSize; ch += 1) {
				if (table.getChar(ch) >= first_link_index
						&& table.getLink(ch) == base) {
					count += 1;
				}
			}
			if (base == first_base) {
				count += 1;
			}
		}
		return count;
	}

	private boolean checkReferences() {
		if (!references.initialized()) {
			return true;
		}
		int i;
		for (i = 0; i <= getLastBase(); i += 1) {
			if (table.getChar(i) >= getFirstLinkIndex()
					&& !references.referenced(table.getLink(i))) {
				return false;
			}
			if (!references.referenced(i)) {
				if (references.allocated(i)) {
					return false;
				}
			}
		}
		// should not allocate states at end of table that were
		// not allocated previously
		for (int tableSize = getSize(); i < tableSize; i += 1) {
			if (table.getChar(i) >= getFirstLinkIndex()
					&& !references.referenced(table.getLink(i))) {
				return false;
			}
			if (references.allocated(i)) {
				return false;
			}
		}
		LoopReferenceCounter reference2 = new LoopReferenceCounter(this);
		countAllReferences(reference2);
		return references.equals(reference2);
	}

	private boolean checkMatchMap() {
		if (match_map == null) {
			return true;
		}
		for (int base = 0; base <= getLastBase(); base += 1) {
			if (references.referenced(base)) {
				HashNode n = match_map.get(new HashNode(base));
				if (n == null || n.base != base) {
					return false;
				}
			}
		}
		// might have REFERRER_NONE here, but cannot reference any absent state
		for (HashNode n : match_map.keySet()) {
			if (n.base > REFERRER_NONE && !references.referenced(n.base)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean verifyConsistency() {
		boolean rc;
		rc = checkReferences();
		rc = rc && checkMatchMap();
		rc = rc && merger.minimizer.verifyMinimality();
		if (!rc) {
			dumpNet(System.err);
		}
		return rc;
	}

	public String transitionToString(int c, int link) {
		Object obj;
		if (c >= getFirstLinkIndex()) {
			return "" + c + "->" + link; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			try {
				obj = ivmanip.getObject(c, link);
			} catch (DLTException ex) {
				obj = "" + link + '(' + ex + ')'; //$NON-NLS-1$
			}
		}
		return "i"+c + "->" + obj;
	}

	public void dumpBranch(PrintStream ps, int base, HashSet<Integer> bases) {
		Integer baseInt = base;
		if (bases.contains(baseInt)) {
			return;
		}
		bases.add(baseInt);
		dumpBase(ps, base, false, false, false);
		for (int i = getFirstLinkIndex(); i < getMaxIndex(); i++) {
			if (transitionPresent(base, i)) {
				dumpBranch(ps, transitionValue(base, i), bases);
			}
		}
	}

	@Override
	public void dumpNet(PrintStream ps, int base) {
		HashSet<Integer> bases = new HashSet<Integer>();
		dumpBranch(ps, base, bases);
		ps.println();
	}

	/**
	 * This method prints out the transitions off the given base, and verifies
	 * integrity of some of the fields and data structures.
	 */
	public boolean dumpBase(PrintStream ps, int i, boolean in_loop,
			boolean verify, boolean fullCheck) {
		int linkLimit = Math.min(getMaxIndex(), getSize() - i);
		int c = 1;
		for (; c < linkLimit; c += 1) {
			if (transitionPresent(i, c)) {
				break;
			}
		}
		if (!references.initialized() || references.selfReferenced(i)) {
			in_loop = true;
		}
		if (c == linkLimit) {
			if (references.initialized() && references.allocated(i)) {
				ps.println("Base " + i + " *** free allocated base, "
						+ "reference count " + references.dump(i) + " ***");
			}
			return in_loop;
		}
		if (!references.initialized()) {
			ps.print("Base " + i + ": ");
		} else {
			String dump = references.dump(i);
			if (verify) {
				int count = countAllReferences(i);
				dump = dump + references.dumpVerify(i, count);
			}
			ps.print("Base " + i + "(" + dump + " refs): ");
		}
		for (; c < linkLimit; c += 1) {
			if (transitionPresent(i, c)) {
				int link = transitionValue(i, c);
				ps.print(transToString.transitionToString(c, link));
				if (c >= first_link_index) {
					if (link > (getSize() - getMaxIndex())) {
						ps.print("*** incorrect link ***");
					}
				}
				ps.print(' ');
			}
		}
		if (match_map != null && fullCheck) {
			HashNode n = new HashNode(i);
			n = match_map.get(n);
			if (n == null) {
				ps.print(" *** no match ***");
			} else if (n.base != i) {
				ps.print(" *** match for " + n + " ***");
			}
		}
		if (i + linkLimit > getSize()) {
			ps.print("*** this base should not be used ***");
		}
		ps.println();
		return in_loop;
	}

	/**
	 * This function prints out the contents of this finite state net. It also
	 * does some verification of references and so on.
	 */
	@Override
	public boolean dumpNet(PrintStream ps) {
		ps.println("First base: " + first_base());
		boolean in_loop = false;
		for (int i = 0, tableSize = getSize(); i < tableSize; i += 1) {
			// for verification in debugging set verify and fullCheck to true
			in_loop = dumpBase(ps, i, in_loop, true, true);
		}
		if (match_map != null) {
			fits.dumpChain(ps);
			for (HashNode n : match_map.keySet()) {
				if (n.base > REFERRER_NONE && !references.referenced(n.base)) {
					ps.println("*** Unreferenced match_map entry: " + n + "***");
				}
			}
		}
		return in_loop;
	}

	private int getFreeCellsCount() {
		int freeCellCount = 0;
		for (int i = 0, tableSize = getSize(); i < tableSize; i += 1) {
			if (!table.isAssigned(i)) {
				freeCellCount += 1;
			}
		}
		return freeCellCount;
	}

	public void printStatistics(PrintStream ps) {
		// print out final statistics
		int freeCells = getFreeCellsCount();
		// The +1 avoids a division by zero when every cell is free.
		ps.format(
				"dictionary size %d cells %d/%d max index %d waste factor %.3f\n", //$NON-NLS-1$
				table.getByteSize(), getSize() - freeCells, getSize(),
				getMaxIndex(), (double) getSize() / (getSize() - freeCells + 1));
	}

	// map an int transition to a label for dumping nets
	public void setTransitionToStringMapper(
			NetGenericStatistics transToString) {
		this.transToString = transToString;
	}

	public LoopReferenceCounter getReferences() {
		return references;
	}

	/**
	 * Key in the match map. It compares nodes by transition contents rather than by base, so a
	 * lookup returns an existing equivalent node.
	 */
	private final class HashNode {
		HashNode(int base) {
			this.base = base;
			this.ch = REFERRER_NONE;
			this.newlink = REFERRER_NONE;
		}

		HashNode(int base, final int ch, final int newlink) {
			this.base = base;
			this.ch = ch;
			this.newlink = newlink;
		}

		/**
		 * The hash must match that of the node as it would look with ch set to newlink, so that
		 * findFullMatch finds existing nodes equal to the modified one. Cells before and after ch
		 * are folded in the same order as a plain node.
		 */
		@Override
		public int hashCode() {
			// An empty node (-1) with one pending transition is hashed from that transition alone,
			// which matches a real node with just that transition only when combineHash starting
			// from 1 gives the same result.
			if (base == REFERRER_NONE) {
				if (ch != REFERRER_NONE) {
					return Utils.combineHash(1, ch, newlink);
				} else {
					return 1;
				}
			} else {
				NetCompact_Table tbl = table;
				int result = 1;
				final int maxIndex = getMaxIndex();
				int i = 1;
				if (ch != REFERRER_NONE) {
					while (i < ch) {
						if (tbl.getChar(base + i) == i) {
							result = Utils.combineHash(result, i,
									tbl.getLink(base + i));
						}
						i += 1;
					}
					if (newlink != REFERRER_NONE) {
						result = Utils.combineHash(result, i, newlink);
					}
					i += 1;
				}
				while (i < maxIndex) {
					if (tbl.getChar(base + i) == i) {
						result = Utils.combineHash(result, i,
								tbl.getLink(base + i));
					}
					i += 1;
				}
				return result;
			}
		}

		@Override
		public boolean equals(Object obj) {
			HashNode other = (HashNode) obj;

			// Only one side of a comparison may carry a pending (ch, newlink) change. A probe with
			// a change is always compared by swapping sides, so the change is applied to the
			// probe.
			assert ch == REFERRER_NONE || other.ch == REFERRER_NONE; // should only
																// happen once
																// in duplicate
																// search
			if (other.ch != REFERRER_NONE) {
				return other.equals(this);
			}
			int minbase, i, maxIndex;
			boolean me, him;
			NetCompact_Table table = NetGenericImpl.this.table;
			minbase = 1;
			maxIndex = getMaxIndex();
			i = minbase;
			if (ch != REFERRER_NONE) {
				if (newlink == REFERRER_NONE) {
					if (table.getChar(other.base + ch) == ch) {
						return false;
					}
				} else if (table.getChar(other.base + ch) != ch
						|| table.getLink(other.base + ch) != newlink) {
					return false;
				}
				while (i < ch) {
					me = table.getChar(base + i) == i;
					him = table.getChar(other.base + i) == i;
					if (me != him
							|| (me && him && table.getLink(base + i) != table.getLink(other.base
									+ i))) {
						return false;
					}
					i += 1;
				}
				i += 1;// skip ch, it was compared above
			}
			while (i < maxIndex) {
				me = table.getChar(base + i) == i;
				him = table.getChar(other.base + i) == i;
				if (me != him
						|| (me && him && table.getLink(base + i) != table
								.getLink(other.base + i))) {
					return false;
				}
				i += 1;
			}
			return true;
		}

		final int base;
		private final int ch;
		private final int newlink;

		public String toString() {
			return "[" + base + (ch == REFERRER_NONE ? "" : " (" + ch + "->" + newlink + ")") + "]";
		}
	}

	class SelfReferenceGatherer {
		final Map<Integer, Integer> loopMap = new HashMap<Integer, Integer> ();
		final LoopReferenceCounter ref;
		int index_counter = 0;
		IntArray stack = new IntArray();

		public SelfReferenceGatherer(LoopReferenceCounter r) {
			this.ref = r;
		}
		
		/**
		 * Depth first search over link transitions that groups states lying on a common cycle. It
		 * allocates every state reachable from v in the counter. Deep nets recurse once per state
		 * on the path.
		 */
		final int gatherSelfReferences(Integer v) {
			int numval = index_counter++;

			Integer val = numval;
			loopMap.put(v, val);
			ref.allocate(v);
			int lowlink = numval + 1;
			stack.push(v);
			for (int i = getFirstLinkIndex(); i < getMaxIndex(); i++) {
				if (transitionPresent(v, i)) {
					Integer target = transitionValue(v, i);
					// A target not yet allocated is unvisited, so it is recursed into. An
					// allocated target that is still in loopMap is on the stack and closes a loop.
					// One already removed belongs to a finished group and is ignored.
					if (!ref.allocated(target)) {
						int edgeval = gatherSelfReferences(target);
						lowlink = Math.min(lowlink, edgeval);
					} else if ((val = loopMap.get(target)) != null) {
						lowlink = Math.min(lowlink, val);
					}
				}
			}
			// When the lowest reachable index stays above this node's own, no path leads back to
			// it, so it is dropped from the loop map and popped from the stack, and MAX_VALUE
			// tells the caller that this edge joins no loop.
			if (lowlink > numval) {
				// not a self reference
				loopMap.remove(v);
				assert stack.peek() == v.intValue();
				stack.pop();
				return Integer.MAX_VALUE;
			}
			// A lowlink equal to this node's own index makes it the root of a loop, so every state
			// pushed since it is popped and tied to it as one self reference group.
			if (lowlink == numval) {
				// complete loop
				int popped;
				do {
					popped = stack.pop(); //removes v
					ref.createSelfReference(popped, v);
					loopMap.remove(Integer.valueOf(popped));
				} while (popped != v.intValue());
				return Integer.MAX_VALUE;
			} else {
				return lowlink;
			}
		}
	}

	public final void ensureModifyStarted() throws DLTException {
		if (match_map == null) {
			initializer.startModify();
		}
		assert match_map != null;
	}

}
