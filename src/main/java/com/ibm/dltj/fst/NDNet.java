package com.ibm.dltj.fst;

import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * Non-deterministic Finite-State-Transducer with arbitrary output (e.g. glosses).
 */
public class NDNet extends MultiNetImpl {
	
	static String getCopyright() {
		return MultiNet.COPYRIGHT;
	}

	/**
	 * Traverses every branch starting at the first node.
	 * @return the number of matches found
	 */
	public final int traverse(CharacterIterator cin, MatchBuffer buffer) {
		Node first_state = first();
		recursive_traverse(first_state, cin, buffer);
		// ensure that the match buffer has a consistant state for the next call
		buffer.mpos = buffer.savedPositions[buffer.savedIndex];
		return buffer.getNumMatches();
	}
	
	/*
	 * @see com.ibm.dltj.fst.MultiNet#traverseLongest(java.text.CharacterIterator, com.ibm.dltj.fst.MatchBuffer)
	 */
	public final boolean traverseLongest(CharacterIterator key, MatchBuffer buffer) {
		// The longest match is simply whether the full search found any match.
		return(traverse(key,buffer)>0);
	}

	/*
	 * @see com.ibm.dltj.fst.MultiNet#traverseLongestReversed(java.text.CharacterIterator, com.ibm.dltj.fst.MatchBuffer)
	 */
	public final boolean traverseLongestReversed(
			CharacterIterator key,
			MatchBuffer buffer) {
		// Reversed traversal is not supported for this dictionary type.
		throw new IllegalStateException(Messages.getString("wrong.dict"));
	}


	boolean recursive_traverse(Node node,
			CharacterIterator cin,
			MatchBuffer buffer){
		Node tmp;
		Node state_ptr = node;
		int initial_mpos = buffer.mpos;
		// Matches below the saved mark belong to earlier traversals and are never changed here.
		int baseMark = buffer.savedPositions[buffer.savedIndex];
		// sanity check
		if ((buffer.mpos > buffer.savedPositions[buffer.savedIndex]) && (cin.getIndex() < buffer.index[buffer.mpos -1])){
			throw new IllegalArgumentException();
		}
			for (;;) {
				if (state_ptr instanceof NodeFork) {
					int brlen = state_ptr.num_trans();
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
								&& (initial_pos < buffer.index[buffer.mpos -1])){
							throw new IllegalArgumentException();
						}
						
						boolean producedMatch =	recursive_traverse(state_ptr.get_trans(i), cin, buffer);
						// set progress made flag to true
						if (producedMatch) progressMade = producedMatch;
						// sanity check
						if ((buffer.mpos > buffer.savedPositions[buffer.savedIndex]) 
								&& (initial_pos < buffer.index[buffer.mpos -1])){
							throw new IllegalArgumentException();
						}
					}
					// The position is rebuilt relative to the current mark, because a branch that
					// succeeds pushes a new mark.
					buffer.mpos = buffer.savedPositions[buffer.savedIndex] + (initial_mpos- baseMark);
					return progressMade;
				} 

				if (state_ptr instanceof NodeBaseGloss) {
					NodeBaseGloss t =
						(NodeBaseGloss) state_ptr;
					// A glossed node records a match that ends at the current input position.
					buffer.add(cin.getIndex(), t.getGloss());
				}

				// exit loop if nothing further to try
				if ((tmp = state_ptr.next(cin)) == null) {
					// don't count matches from prior traversal
					if (buffer.mpos > buffer.savedPositions[buffer.savedIndex]) {
						// A match ending before the best end found so far is discarded, its
						// entries get the -17 marker and the buffer is rolled back.
						if (buffer.index[buffer.mpos -1] < buffer.maxIndex) {
							if (buffer.mpos > initial_mpos) {
								for (int i=initial_mpos; i< buffer.mpos; ++i) {
									buffer.index[i] = -17;
								}
							}
							buffer.mpos = initial_mpos;
							return false;
						}
						// The longest end is raised to this match, and the run is pushed and
						// prepended with the matches before the fork.
						buffer.maxIndex = buffer.index[buffer.mpos -1];
						buffer.pushMatch();
						buffer.prepend(baseMark, initial_mpos);
						return true;

					} else {
						// cannot count matches from prior traversal
						return false;
					}
				}
				state_ptr = tmp;
			}
	}
	
	/**
	 * @return false, this FST cannot be modified
	 */
	public boolean isModifiable() {
		// Always false, because this non-deterministic FST cannot be modified.
		return false;
	}

}
