package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.SetIndexManipulable;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParserFilter implements NetGenericInitializer,
		NetGenericStatistics {

	/**
	 * The entry returned from a query when the string is not supposed to be
	 * indexed.
	 */
	public static final int INDEX_UNMAPPED = 1;

	static final int INDEX_RESERVED = 2;

	/**
	 * Codes below INDEX_FIRST_LINK are reserved; INDEX_SETID marks a final state, and its value is
	 * the id of an index set held in sets.
	 */
	static final int INDEX_SETID = 3;

	/**
	 * Type codes are handed out from here upward; transitionToString names any code at or above it
	 * as a type.
	 */
	static final int INDEX_FIRST_LINK = 4;

	final NetGeneric net;

	final SetIndexManipulable sets;

	final Map<String, Integer> types_map;

	/**
	 * Next unused type code. The types in use are exactly INDEX_FIRST_LINK to free_index - 1,
	 * which save relies on.
	 */
	int free_index;

	static String copyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}

	/**
	 * Create a new <code>ParserFilter</code>.
	 * 
	 * @throws DLTException
	 */
	public ParserFilter() throws DLTException {
		sets = new SetIndexManipulable();
		net = new NetGenericImpl(INDEX_FIRST_LINK, new SetIndexManipulator(
				null), this);
		types_map = new HashMap<String, Integer>();

		free_index = INDEX_FIRST_LINK;
		net.setTransitionToStringMapper(this);
	}

	/**
	 * Get the builder for adding regular expressions to the net.
	 * 
	 * @return the regular expression builder
	 */
	public NetGenericRegExBuilder getRegExBuilder() {
		return net.getRegExBuilder();
	}

	/**
	 * Add an index rule to the parser filter.
	 * 
	 * @param index
	 *            term index returned when the filter accepts a member of
	 *            <code>element</code>
	 * @param element
	 *            set of strings representing the filter's responsibility
	 * @param builder
	 *            where to add this rule
	 * @throws DLTException
	 */
	public void processRule(int index, NetGenericRegExBuilder.RegExElement element,
			NetGenericRegExBuilder builder) throws DLTException {
		// set index for this element
		final BitSet set = new BitSet();
		// The rule's result set holds only index, e.g. index 7 gives {7}. It is stored as the
		// INDEX_SETID value at the end of element's path from the root.
		set.set(index);

		builder.addRegEx(element, NetGeneric.IndexIterator.Root, INDEX_SETID, set);
	}

	/**
	 * Push all final states (containing a <code>BitSet</code>) downstream, so
	 * that each final state also holds the sets of the final states preceding
	 * it.
	 * 
	 * @throws DLTException
	 */
	public void pushFinalsDownstream() throws DLTException {
		/**
		 * Simple node which keeps a new <code>BitSet</code> to combine all
		 * <code>BitSet</code>s of its finalstates.
		 */
		class PushFinalsMergerNode implements NetGenericMerger.MergerNode {
			final int node;

			final BitSet gatheredGlosses;

			/**
			 * True when this node adds no index beyond what was already gathered. transitionValue
			 * then returns null, which SetIndexManipulator.integerValueMerge treats as keeping the
			 * existing set.
			 */
			final boolean subsumedGlosses;

			public PushFinalsMergerNode(final int node,
					final BitSet gatheredGlosses) {
				this.node = node;
				if (net.transitionPresent(node, INDEX_SETID)) {
					final BitSet set = sets.getSet(net.transitionValue(node,
							INDEX_SETID));
					if (gatheredGlosses == null) {
						// The set from sets is held without cloning, so it must not be modified
						// here; the branch below clones before or-ing.
						this.gatheredGlosses = set;
						subsumedGlosses = false;
					} else {
						this.gatheredGlosses = (BitSet) gatheredGlosses.clone();
						this.gatheredGlosses.or(set);
						subsumedGlosses = this.gatheredGlosses
								.equals(gatheredGlosses);
					}
				} else {
					this.gatheredGlosses = gatheredGlosses;
					subsumedGlosses = true;
				}
			}

			public boolean startCopy() throws DLTException {
				return true;
			}

			public int[] gatherLinks() {
				return net.gatherNodeLinks(node);
			}

			public boolean transitionPresent(final int code) {
				return net.transitionPresent(node, code);
			}

			public NetGenericMerger.MergerNode getTransition(final int code) throws DLTException {
				return new PushFinalsMergerNode(net.transitionValue(node, code),
						gatheredGlosses);
			}

			public Object transitionValue(final int code) throws DLTException {
				assert code == INDEX_SETID;
				return subsumedGlosses ? null : gatheredGlosses;
			}

			public void finalizeCopy() {
			}

			/**
			 * Equality covers node and both gloss fields, so one net node reached with different
			 * gathered sets stays distinct.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime
						* result
						+ (gatheredGlosses == null ? 0 : gatheredGlosses
								.hashCode());
				result = prime * result + node;
				result = prime * result + (subsumedGlosses ? 1231 : 1237);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				final PushFinalsMergerNode other = (PushFinalsMergerNode) obj;
				if (gatheredGlosses == null) {
					if (other.gatheredGlosses != null)
						return false;
				} else if (!gatheredGlosses.equals(other.gatheredGlosses))
					return false;
				if (node != other.node)
					return false;
				if (subsumedGlosses != other.subsumedGlosses)
					return false;
				return true;
			}
		}

		// Start at the root with nothing gathered.
		net.transformBranch(NetGeneric.IndexIterator.Root, new PushFinalsMergerNode(net
				.first_base(), null));
	}

	/**
	 * Wherever a transition on <code>oldCode</code> exists, add transitions
	 * on each of <code>newCodes</code> that also lead to the destination of
	 * the <code>oldCode</code> transition, merged with any existing
	 * destination.
	 * 
	 * @param oldCode
	 *            the code to duplicate
	 * @param newCodes
	 *            the codes receiving the duplicated transitions
	 * @throws DLTException
	 */
	public void duplicateTransitions(final int oldCode, final BitSet newCodes)
			throws DLTException {
		// The walk starts from a union holding only the root.
		final IntArray array = new IntArray(
				new int[] { net.first_base() }, 1);

		/**
		 * Simple node which represents a union of destinations of all nodes in
		 * the <code>node</code> array.
		 */
		class DuplicateTransitionNode implements NetGenericMerger.MergerNode {
			final IntArray node;

			final BitSet gatheredGlosses;

			final boolean subsumedGlosses;

			/**
			 * True when any member node has an oldCode transition; only then do newCodes become
			 * outgoing links.
			 */
			final boolean hasOld;

			public DuplicateTransitionNode(final IntArray node,
					final BitSet gatheredGlosses) {
				this.node = node;
				boolean oldPresent = false;
				int index = 0;
				// Scan up to the first member with a set, so that set can seed the union.
				// oldPresent keeps accumulating across all members.
				while (index < node.size()) {
					oldPresent = oldPresent
							|| net.transitionPresent(node.get(index), oldCode);
					if (net.transitionPresent(node.get(index), INDEX_SETID))
						break;
					++index;
				}
				if (index < node.size()) {
					assert net.transitionPresent(node.get(index), INDEX_SETID);
					final BitSet set = sets.getSet(net.transitionValue(node
							.get(index), INDEX_SETID));
					if (gatheredGlosses == null) {
						// Cloned because the sets of later members are or-ed in below, which would
						// otherwise alter the set held in sets.
						this.gatheredGlosses = (BitSet) set.clone();
					} else {
						this.gatheredGlosses = (BitSet) gatheredGlosses.clone();
						this.gatheredGlosses.or(set);
					}
					index++;
					while (index < node.size()) {
						oldPresent = oldPresent
								|| net.transitionPresent(node.get(index), oldCode);
						if (net.transitionPresent(node.get(index),
								INDEX_SETID)) {
							final BitSet set2 = sets.getSet(net.transitionValue(node
									.get(index), INDEX_SETID));
							this.gatheredGlosses.or(set2);
						}
						++index;
					}
					// With no inherited set this is always false, since a non-null set never
					// equals null.
					subsumedGlosses = this.gatheredGlosses
							.equals(gatheredGlosses);
				} else {
					this.gatheredGlosses = gatheredGlosses;
					subsumedGlosses = true;
				}
				hasOld = oldPresent;
			}

			public boolean startCopy() throws DLTException {
				return true;
			}

			public int[] gatherLinks() {
				// count is an upper bound: the new codes plus every member's links, duplicates
				// included until removeDuplicates.
				int count = 0;
				if (hasOld)
					count += newCodes.cardinality();
				for (int index = 0; index < node.size(); index++)
					count += net.gatherNodeLinksCount(node.get(index));
				final int[] ar = new int[count];
				int sdest = 0;
				if (hasOld) {
					int dest = newCodes.nextSetBit(0);
					while (dest >= 0) {
						ar[sdest++] = dest;
						dest = newCodes.nextSetBit(dest + 1);
					}
				}
				for (int n = 0; n < node.size(); n++)
					sdest += net.gatherNodeLinks(node.get(n), ar, sdest);
				return Utils.removeDuplicates(ar);
			}

			public boolean transitionPresent(final int code) {
				// The set transition exists only when the union adds indices beyond those
				// inherited.
				if (code == INDEX_SETID) {
					return !subsumedGlosses;
				}
				if (hasOld && newCodes.get(code))
					return true;
				for (int index = 0; index < node.size(); index++) {
					if (net.transitionPresent(node.get(index), code))
						return true;
				}
				return false;
			}

			private void getNodes(final int code, final IntArray array) {
				for (int index = 0; index < node.size(); index++) {
					if (net.transitionPresent(node.get(index), code))
						array.add(net
								.transitionValue(node.get(index), code));
				}
			}

			public NetGenericMerger.MergerNode getTransition(final int code) throws DLTException {
				final IntArray array = new IntArray();
				// For a new code the destination also takes in every oldCode destination; e.g.
				// oldCode leading to node 12 and the new code to node 15 gives the union {12, 15}.
				if (hasOld && newCodes.get(code))
					getNodes(oldCode, array);
				getNodes(code, array);
				array.removeDuplicates();
				return new DuplicateTransitionNode(array, gatheredGlosses);
			}

			public Object transitionValue(final int code) throws DLTException {
				assert code == INDEX_SETID;
				return subsumedGlosses ? null : gatheredGlosses;
			}

			public void finalizeCopy() {
			}

			/**
			 * hasOld is left out of equality because it follows from node and oldCode.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime
						* result
						+ (gatheredGlosses == null ? 0 : gatheredGlosses
								.hashCode());
				result = prime * result + node.hashCode();
				result = prime * result + (subsumedGlosses ? 1231 : 1237);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				final DuplicateTransitionNode other = (DuplicateTransitionNode) obj;
				if (gatheredGlosses == null) {
					if (other.gatheredGlosses != null)
						return false;
				} else if (!gatheredGlosses.equals(other.gatheredGlosses))
					return false;
				if (subsumedGlosses != other.subsumedGlosses)
					return false;
				if (!node.equals(other.node))
					return false;
				return true;
			}
		}

		net.transformBranch(NetGeneric.IndexIterator.Root, new DuplicateTransitionNode(array,
				null));
	}

	/**
	 * Create a match session for matching input against the net.
	 * 
	 * @return the new match session.
	 */
	public MatchSession createMatchSession() {
		return new MatchSession();
	}

	/**
	 * Save the net.
	 * 
	 * @param output
	 *            data stream for holding serialized net
	 */
	public void save(final DataOutput output) throws IOException, DLTException {
		// Layout: free_index, then one type name per code from INDEX_FIRST_LINK up, then sets,
		// then the net. The loading constructor reads in the same order.
		output.writeInt(free_index);
		for (int index = INDEX_FIRST_LINK; index < free_index; ++index)
			output.writeUTF(invertType(index));
		sets.save(output);
		NetGenericFactory.save(output, net);
	}

	/**
	 * Load a net from a data stream.
	 * 
	 * @param input
	 *            data stream holding a serialized net
	 * @throws IOException
	 * @throws DLTException
	 */
	public ParserFilter(final DataInput input) throws IOException, DLTException {
		final SetIndexManipulator manipulator = new SetIndexManipulator(null);
		types_map = new HashMap<String, Integer>();
		free_index = input.readInt();
		for (int index = INDEX_FIRST_LINK; index < free_index; ++index) {
			final String typeName = input.readUTF();
			// Codes are reassigned by position, so the names must have been written in code order.
			types_map.put(typeName, index);
		}
		sets = new SetIndexManipulable();
		sets.load(input);

		net = NetGenericFactory.load(input, INDEX_FIRST_LINK, free_index,
				manipulator, this);
		net.setTransitionToStringMapper(this);
	}

	/**
	 * Put the net in read mode.
	 */
	public void endModify() {
		net.endModify();
		sets.endModify();
	}

	/**
	 * Clear the net, the sets and all types.
	 */
	public void reset() {
		net.reset();
		sets.reset();
		types_map.clear();
		free_index = INDEX_FIRST_LINK;
	}

	/**
	 * Put the net in edit mode.
	 * 
	 * @throws DLTException
	 */
	public void startModify() throws DLTException {
		net.startModify();
		sets.startModify();
	}

	private int addType(final String typeName) throws DLTException {
		types_map.put(typeName, free_index++);
		// The net must accept the new code before any transition on it is added.
		net.setMaxIndex(free_index);
		return (free_index - 1);
	}

	public int translateType(final String typeName) {
		final Integer idx = types_map.get(typeName);
		if (idx != null)
			return idx.intValue();
		// Unknown names are not added; they map to INDEX_UNMAPPED.
		return INDEX_UNMAPPED;
	}

	public int translateTypeAdding(final String typeName) throws DLTException {
		final Integer idx = types_map.get(typeName);
		if (idx != null)
			return idx.intValue();
		return addType(typeName);
	}

	String invertType(final int index) {
		for (final Map.Entry<String, Integer> entry : types_map.entrySet()) {
			if (entry.getValue().intValue() == index)
				return entry.getKey();
		}
		return null;
	}

	String invertTypes(final BitSet set) {
		final StringBuilder result = new StringBuilder();
		char beginChar = '[';
		for (final Map.Entry<String, Integer> entry : types_map.entrySet()) {
			if (set.get(entry.getValue().intValue())) {
				result.append(beginChar);
				result.append(entry.getKey());
				beginChar = ',';
			}
		}
		// With no matching type the result is "[]"; otherwise e.g. "[a,b]", in map iteration
		// order.
		if (beginChar == '[')
			result.append(beginChar);
		result.append(']');
		return result.toString();
	}

	public Set<Map.Entry<String, Integer>> getTypesSet() {
		return types_map.entrySet();
	}

	public void dumpNet(final PrintStream output, final int flags) {
		net.dumpNet(output, flags);
	}

	public boolean dumpNet(final PrintStream output) {
		return net.dumpNet(output);
	}

	public void printStatistics(final PrintStream output) {
		net.printStatistics(output);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Does nothing; this filter is itself the mapper of its net.
	 */
	public void setTransitionToStringMapper(
			@SuppressWarnings("unused") final NetGenericStatistics self) {
	}

	public String transitionToString(final int code, final int destIndex) {
		if (code >= INDEX_FIRST_LINK)
			return invertType(code) + "->" + destIndex;
		return net.transitionToString(code, destIndex);
	}

	public boolean verifyConsistency() {
		return net.verifyConsistency();
	}

	/**
	 * Simple class that handles the values of transition
	 * <code>INDEX_SETID</code> (index sets).
	 */
	class SetIndexManipulator implements NetGeneric.IntegerValueManipulator {
		final NetGeneric.IntegerValueManipulator fallback;

		public SetIndexManipulator(final NetGeneric.IntegerValueManipulator fallback) {
			this.fallback = fallback;
		}

		public int referenceIntegerValue(final int code, final int passals) {
			if (code == INDEX_SETID) {
				sets.reference(passals - SetIndexManipulable.EMPTYSET);
				return passals;
			}
			return fallback.referenceIntegerValue(code, passals);
		}

		public void dereferenceIntegerValue(final int code, final int passals) {
			if (code == INDEX_SETID)
				sets.dereference(passals - SetIndexManipulable.EMPTYSET);
			else
				fallback.dereferenceIntegerValue(code, passals);
		}

		public Object getObject(final int code, final int passals)
				throws DLTException {
			if (code == INDEX_SETID) {
				return sets.getSet(passals);
			}
			return fallback.getObject(code, passals);
		}

		public int integerValueMerge(final int code, final int set,
				final Object newSet) throws DLTException {
			if (code == INDEX_SETID) {
				// A null set means nothing new was gathered, so the existing set id is kept.
				if (newSet == null)
					return set;
				return sets.merge(set, (BitSet) newSet);
			}
			return fallback.integerValueMerge(code, set, newSet);
		}

		public int integerValueMergeInternal(final int code, final int set,
				final int set2) throws DLTException {
			if (code == INDEX_SETID)
				return sets.merge(set, set2);
			return fallback.integerValueMergeInternal(code, set, set2);
		}

		public String getName(final int code) {
			if (code == INDEX_SETID) {
				return "set";
			}
			return fallback.getName(code);
		}
	}

	/**
	 * Object that maintains lists of all possible acceptable states of a net in
	 * all possible paths to obtain a given input string.
	 */
	public final class MatchSession {

		/**
		 * Parallel arrays with one entry per path: the current state, the last final state passed
		 * (or -1), and the source symbol.
		 */
		private int[] states = new int[32];

		private int[] states_final = new int[32];

		/**
		 * One slot longer than the others, so the null end marker after the last symbol always
		 * fits.
		 */
		private Object[] state_data = new Object[32 + 1];

		private int active_states = 0;

		private int state_idx;

		private Object cur_data = null;

		public MatchSession() {
		}

		/**
		 * Cancel any active match session.
		 */
		public void reset() {
			active_states = 0;
		}

		private void makeSpace(final int idx) {
			if (idx >= states.length) {
				// Grows to idx + 16, keeping state_data one slot longer.
				final int[] new_states = new int[idx + 16];
				System.arraycopy(states, 0, new_states, 0, states.length);
				states = new_states;
				final int[] new_states_m = new int[idx + 16];
				System.arraycopy(states_final, 0, new_states_m, 0,
						states_final.length);
				states_final = new_states_m;
				final Object[] new_data = new Object[idx + 16 + 1];
				System
						.arraycopy(state_data, 0, new_data, 0, state_data.length);
				state_data = new_data;
			}
		}

		/**
		 * Initialize this match session to be a source for a query.
		 * 
		 * @param data
		 *            the symbol to be matched
		 */
		public void initializeAsSource(final Object data) {
			makeSpace(active_states);
			state_data[active_states] = data;
			// End marker; getResults reads the slot after the current symbol to tell whether this
			// is its last entry.
			state_data[active_states + 1] = null;
			states_final[active_states] = -1;
			states[active_states] = net.first_base();
			active_states++;
			// -1, so the first advanceSource moves to entry 0.
			state_idx = -1;
		}

		/**
		 * Initialize this match session to be the destination for a query.
		 * 
		 * @param src
		 *            the source <code>MatchSession</code>
		 */
		public void initializeAsDestination(final MatchSession src) {
			state_idx = 0;
			cur_data = src.state_data[0];
		}

		/**
		 * Finalize the destination match session.
		 */
		public void finalizeDestination() {
			// Keeps exactly the entries written since initializeAsDestination.
			active_states = state_idx;
		}

		/**
		 * Advance to the next symbol in the source.
		 * 
		 * @return <code>true</code> if another is available
		 */
		public boolean advanceSource() {
			return ++state_idx < active_states;
		}

		/**
		 * Advance matching to another symbol.
		 * 
		 * @param src
		 *            <code>MatchSession</code> containing the states
		 * @param c
		 *            the code to match
		 */
		public void processTransition(final MatchSession src, final int c) {
			final int idx = src.state_idx;
			final int state = src.states[idx];
			if (state != -1 && net.transitionPresent(state, c)) {
				makeSpace(state_idx);
				final int next = net.transitionValue(state, c);
				state_data[state_idx] = src.state_data[idx];
				states[state_idx] = next;
				if (net.transitionPresent(next, INDEX_SETID))
					states_final[state_idx] = next;
				else
					states_final[state_idx] = src.states_final[idx];
				// An entry equal in state, data and final state to the previous one is not kept,
				// and its slot is reused; the first two slots are always kept.
				if (state_idx <= 1
						|| states[state_idx - 1] != states[state_idx]
						|| state_data[state_idx - 1] != state_data[state_idx]
						|| states_final[state_idx - 1] != states_final[state_idx])
					state_idx++;
				cur_data = null;
			} else {
				// The path cannot go on. If it has passed a final state, it is kept as a dead
				// entry (state -1) so its set is still reported.
				final int next = src.states_final[idx];
				if (next != -1) {
					makeSpace(state_idx);
					state_data[state_idx] = src.state_data[idx];
					states[state_idx] = -1;
					states_final[state_idx] = next;
					state_idx++;
				}
			}
		}

		/**
		 * Get the set of indices for this final state. The union of sets are
		 * calculated along all possible tokenizations.
		 * 
		 * @param src
		 *            the source of valid data
		 * @return the set of valid indices
		 */
		public BitSet getResults(final MatchSession src) {
			final int idx = src.state_idx;
			int pos = state_idx - 1;
			// Results come only at the last entry for the current symbol: its data matches
			// cur_data and the next entry's data differs.
			if (cur_data != src.state_data[idx]
					|| cur_data == src.state_data[idx + 1])
				return null;
			if (pos < 0) {
				cur_data = src.state_data[idx + 1];
				assert state_idx == 0;
				return null;
			}
			BitSet result = sets.getSet(net.transitionValue(states_final[pos],
					INDEX_SETID));
			if (pos > 0) {
				// With several final states the union is built on a clone, so the set held in sets
				// stays unchanged.
				result = (BitSet) result.clone();
				while (--pos >= 0) {
					assert states[pos] == -1;
					assert state_data[pos] == cur_data;
					result.or(sets.getSet(net.transitionValue(states_final[pos],
							INDEX_SETID)));
				}
			}
			// Move on to the next symbol and empty this session for it.
			cur_data = src.state_data[idx + 1];
			state_idx = 0;
			return result;
		}

		/**
		 * Get the data of the state at the current position.
		 * 
		 * @return the symbol
		 */
		public Object getFinalStateData() {
			return state_data[state_idx];
		}
	}
}
