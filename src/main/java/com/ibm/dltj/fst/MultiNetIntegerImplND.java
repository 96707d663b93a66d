package com.ibm.dltj.fst;

import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * Finite-State-Transducer with integer index for non-deterministic multi-gloss
 * dictionaries.
 */
public class MultiNetIntegerImplND extends MultiNetIntegerImpl {

	static String getCopyright() {
		return MultiNet.COPYRIGHT;
	}

	/**
	 * Traverse using <CODE>cin</CODE>, following every branch of
	 * non-deterministic nodes.
	 * 
	 * @return the number of matches found
	 */
	public final int traverse(CharacterIterator cin, MatchBuffer buffer) {
		// The match buffer is reset to the saved mark after the recursion, so the count reflects
		// only this call.
		int first_state = first_ptr();
		recursive_traverse(first_state, cin, buffer, cin.getIndex());
		// ensure that the match buffer has a consistant state for the
		// next call
		buffer.mpos = buffer.savedPositions[buffer.savedIndex];
		return buffer.getNumMatches();
	}

	/**
	 * Same as traverse for NDTaggers
	 */
	public final boolean traverseLongest(CharacterIterator cin,
			MatchBuffer buffer) {
		// The longest match is simply whether the full search found any match.
		return (traverse(cin, buffer) > 0);
	}

	public final boolean traverseLongestReversed(CharacterIterator cin,
			MatchBuffer buffer) {
		// Reversed traversal is not supported for this dictionary type.
		throw new IllegalStateException(Messages.getString("wrong.dict"));
	}

	/**
	 * Traverse the FST one "state" at a time using <CODE>cin</CODE>.
	 * 
	 * This method handles FSTs which are are deterministic or
	 * nondeterministic (i.e. nodes with multiple transitions on the
	 * same input). When a fork node is encountered, each
	 * candidate node is traversed recursively another level and all
	 * matches are accumulated in the buffer. If no progress is made
	 * in the sublevel, then the match buffer is set to what it was
	 * before recurring another level and false is returned.
	 * 
	 * @param state
	 *            the current FST state
	 * @param cin
	 * @param buffer
	 * @param pos
	 *            the input position at which this traversal starts
	 *  
	 */
	boolean recursive_traverse(int state, CharacterIterator cin,
			MatchBuffer buffer, int pos) {
		int state_ptr = state;
		int initial_mpos = buffer.mpos;
		// Matches below the saved mark belong to earlier traversals and are never changed here.
		int baseMark = buffer.savedPositions[buffer.savedIndex];
		// sanity check
		if (buffer.mpos > buffer.savedPositions[buffer.savedIndex]
				&& cin.getIndex() < buffer.index[buffer.mpos - 1]) {
			throw new IllegalArgumentException();
		}
		for (;;) {
			// type 8 is a fork node
			if (getType(state_ptr) == 8) {
				int brlen = num_trans(state_ptr);
				boolean progressMade = false;
				// pick up previous end of input location
				int initial_pos = cin.getIndex();
				// Every branch restarts from the same input position, so the branches are
				// alternatives and do not follow one another.
				for (int i = 0; i < brlen; ++i) {
					if (i != 0) {
						// reset input position to previous end of input
						cin.setIndex(initial_pos);
					}
					// sanity check
					if ((buffer.mpos > buffer.savedPositions[buffer.savedIndex])
							&& initial_pos < buffer.index[buffer.mpos - 1]) {
						throw new IllegalArgumentException();
					}

					boolean producedMatch = recursive_traverse(
							get_trans(state_ptr, i), cin, buffer, initial_pos);

					// set progress made flag to true
					if (producedMatch) {
						progressMade = producedMatch;
					}

					// sanity check
					if ((buffer.mpos > buffer.savedPositions[buffer.savedIndex])
							&& initial_pos < buffer.index[buffer.mpos - 1]) {
						throw new IllegalArgumentException();
					}
				}
				// The position is rebuilt relative to the current mark, because a branch that
				// succeeds pushes a new mark.
				buffer.mpos = buffer.savedPositions[buffer.savedIndex]
						+ (initial_mpos - baseMark);
				return progressMade;
			}

			if (isFinal(state_ptr)) {
				int k = getGlossIdx(state_ptr);
				buffer.add(cin.getIndex(), getGlossByIdx(k));
			}

			int tmp;
			// stop traversing if there is nothing left to
			// traverse. <CODE>next()</CODE> returns -1 if there are no
			// more states to traverse.
			if ((tmp = next(state_ptr, cin)) == -1) {
				// don't count matches from prior traversal
				if (buffer.mpos > buffer.savedPositions[buffer.savedIndex]) {
					// A match ending before the best end found so far is discarded, its entries
					// get the -17 marker and the buffer is rolled back.
					if (buffer.index[buffer.mpos - 1] < buffer.maxIndex) {
						if (buffer.mpos > initial_mpos) {
							for (int i = initial_mpos; i < buffer.mpos; ++i) {
								buffer.index[i] = -17;
							}
						}
						buffer.mpos = initial_mpos;
						return false;
					}
					// The longest end is raised to this match, and the run is pushed and prepended
					// with the matches before the fork.
					buffer.maxIndex = buffer.index[buffer.mpos - 1];
					buffer.pushMatch();
					buffer.prepend(baseMark, initial_mpos);
					return true;

				}
				// cannot count matches from prior traversal
				return false;
			}
			state_ptr = tmp;
		}
	}

}
