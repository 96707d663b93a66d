package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;
import com.ibm.dltj.trellis.StateMatrix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;

/**
 * This gloss type represents a morphosyntactic table of state transitions.
 * Each transition is packed into a long flag:
 * <pre>
 * +-------------------+--------+--------+
 * |      Weight       | Top 16 | Low 16 |
 * +-------------------+--------+--------+
 *   bits 32-63          start    end
 * </pre>
 * where:
 * <ul>
 * <li>{@code start} (16 bits) is the starting state of the transition,
 * <li>{@code end} (16 bits) is the ending state of the transition, and
 * <li>{@code weight} (32 bits) is the inherent weight of the transition.
 * </ul>
 * In addition, the gloss holds an extra weight per length.
 */
public final class JaGramSetGloss extends Gloss
{
	static String copyright()
	{	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}

	private StateMatrix matrix;
	private int extraWeightPerLength;
	/**
	 * Every path that changes matrix or extraWeightPerLength must call updateHashCode, or hashCode
	 * and toString go stale.
	 */
	private int hash = 1;			// cached -- computed in {@link #updateHashCode}

	/**
	 * A comparator for the values in the instance table.
	 */
	public static final Comparator<Long> comparator =  new Comparator<Long>()
	{
		public int compare(Long alhs, Long arhs) {
			long lhs = alhs.longValue();
			long rhs = arhs.longValue();
			int retval;
			// Subtraction cannot overflow for states because both lie in 0..65535; weights are
			// signed 32-bit and can overflow for widely separated values.
			if (0 != (retval = getStartState(lhs) - getStartState(rhs)))
				;
			else if (0 != (retval = getEndState(lhs) - getEndState(rhs)))
				;
			else if (0 != (retval = getWeight(lhs) - getWeight(rhs)))
				;
			else
				retval = 0;
			return retval;
		}
	};

	/**
	 * Creates an empty gloss.
	 */
	public JaGramSetGloss()
	{
		this(new StateMatrix(), 0);
	}

	/**
	 * Create a new array, given start states, end states, and inherent
	 * weights. There is no extra weight per length.
	 * @param start Starting states
	 * @param end Ending states
	 * @param weight Inherent weights
	 */
	public JaGramSetGloss(int[] start, int[] end, int[] weight)
	{	this(new StateMatrix(start, end, weight), 0);
	}

	/**
	 * Create a new array, given start states, end states, inherent weights,
	 * and extra weight per length.
	 * @param start Starting states
	 * @param end Ending states
	 * @param weight Inherent weights
	 */
	public JaGramSetGloss(int[] start, int[] end, int[] weight,
			int ext)
	{	this(new StateMatrix(start, end, weight), ext);
	}

	/**
	 * Create a new array, given a table of flags: one flag for each element.
	 * There is no extra weight per length.
	 * @param  flags the flag table, see {@link #getFlag}
	 */
	public JaGramSetGloss(long[] flags)
	{	this(getMatrix(flags), 0);
	}

	/**
	 * Create a new array, given a table of flags: one flag for each element.
	 * @param  flags the flag table, see {@link #getFlag}
	 */
	public JaGramSetGloss(long[] flags, int ext)
	{	this(getMatrix(flags), ext);
	}

	/**
	 * Create a new array, given a table of data.
	 * There is no extra weight per length.
	 * @param  matrix the state matrix
	 */
	public JaGramSetGloss(StateMatrix matrix)
	{	this(matrix, 0);
	}

	/**
	 * Create a new array, given a table of data.
	 * @param  matrix the state matrix
	 */
	public JaGramSetGloss(StateMatrix matrix, int ext)
	{	this.matrix = matrix;
		extraWeightPerLength = ext;
		updateHashCode();
	}

	// specified in superclass
	public int getType()
	{	return 34;
	}

	// specific to this class
	public void read(DataInputStream istream, int size)
		throws IOException, DLTException
	{
		// An empty table is rejected as a malformed stream, so a stored gloss always has at least
		// one transition.
		if (size <= 0)
			throw new DLTException(Messages.getString("error.streamformat"));
		// On the stream the extra weight precedes the packed flags, matching the order written by
		// write.
		extraWeightPerLength = istream.readInt();
		{
			int[] start = new int[size];
			int[] end = new int[size];
			int[] inherentWeight = new int[size];
			for (int e = 0; e < size; e++)
			{
				long packed = istream.readLong();
				start[e] = getStartState(packed);
				end[e] = getEndState(packed);
				inherentWeight[e] = getWeight(packed);
			}
			matrix = new StateMatrix(start, end, inherentWeight);
		}
		updateHashCode();
	}

	public void write(DataOutputStream ostream, GlossMapper glossArray)
		throws IOException, DLTException
	{
		// Flags are emitted grouped by start state in ascending order, each state's transitions
		// taken from head up to tail.
		long[] flags = new long[matrix.size()];
		{
			int f = 0;
			for (int s = 0; s <= matrix.last(); s++)
			{
				int index;
				if ((index = matrix.index(s)) >= 0)
				{
					int start = matrix.head(index);
					int end = matrix.tail(index);
					for (int e = start; e != end; e++)
					{
						int es = matrix.endStates(e);
						int wt = matrix.weights(e);
						long flag = getFlag(s, es, wt);
						flags[f++] = flag;
					}
				}
			}
		}
		// Header is gloss index, flag count, extra weight; read receives the count as size and
		// begins at the extra weight.
		ostream.writeInt(glossArray.getGlossIndex(this));
		ostream.writeInt(flags.length);
		ostream.writeInt(extraWeightPerLength);
		for (int e = 0; e < flags.length; e++)
			ostream.writeLong(flags[e]);
	}

	public boolean equals(Object rhs)
	{
		if (this == rhs)
			return true;
		if (rhs == null || getClass() != rhs.getClass())
			return false;
		JaGramSetGloss castRhs = (JaGramSetGloss)rhs;
		if (extraWeightPerLength!=castRhs.extraWeightPerLength)
			return false;
		if (matrix == null) {
			if (castRhs.matrix != null)
				return false;
		} else {
			if (!matrix.equals(castRhs.matrix))
				return false;
		}
		return true;
	}

	public int hashCode()
	{	return hash;
	}
	
	private void updateHashCode() {
		final int prime = 31;
		int result = prime;
		result = prime * result + ((matrix == null) ? 0 : matrix.hashCode());
		result = prime * result + extraWeightPerLength;
		hash = result;
	}

	/**
	 * Print this gloss for debugging.
	 * @return the string (the hash code)
	 */
	public String toString()
	{	return String.format("JAgrs(%d)", hash);
	}

	/**
	 * Add a vector of flags to this gloss.
	 * There's no extra weight per length.
	 * @param flags the flags for this gloss
	 */
	public void add(long[] flags)
	{	add(flags, 0);
	}

	/**
	 * Add a vector of flags to this gloss.
	 * @param flags the flags for this gloss
	 * @param ext the extra weight per length
	 */
	public void add(long[] flags, int ext)
	{
		int[] start = new int[flags.length];
		int[] end = new int[flags.length];
		int[] inherentWeight = new int[flags.length];
		for (int e = 0; e < flags.length; e++)
		{
			long packed = flags[e];
			start[e]          = getStartState(packed);
			end[e]            = getEndState(packed);
			inherentWeight[e] = getWeight(packed);
		}
		// The new transitions are merged into the existing matrix, but ext replaces rather than
		// adds to the extra weight.
		matrix.add(start, end, inherentWeight);
		extraWeightPerLength = ext;
		updateHashCode();		// changed matrix, must recalculate cached hash
	}

	/**
	 * Returns the contents of this gloss.
	 * @return the contents of this gloss
	 */
	public StateMatrix getData()
	{	return matrix;
	}

	/**
	 * Returns the extra weight per length.
	 * @return the extra weight per length
	 */
	public int getExt()
	{	return extraWeightPerLength;
	}

	static final int getStartState(long flag)
	{	return (int)((flag>>16) & 0xFFFF);
	}
	static final int getEndState(long flag)
	{	return (int)(flag & 0xFFFF);
	}
	/**
	 * The mask is an int literal, so widening keeps the top 32 bits; the cast to int yields the
	 * full signed weight.
	 */
	static final int getWeight(long flag)
	{	return (int)((flag>>32) & 0xFFFFFFFF);
	}
	private static StateMatrix getMatrix(long[] flags)
	{
		int[] start = new int[flags.length];
		int[] end = new int[flags.length];
		int[] inherentWeight = new int[flags.length];
		for (int e = 0; e < flags.length; e++)
		{
			long packed = flags[e];
			start[e]          = getStartState(packed);
			end[e]            = getEndState(packed);
			inherentWeight[e] = getWeight(packed);
		}
		return new StateMatrix(start, end, inherentWeight);
	}
	/**
	 * Compute the flag for a transition.
	 * @param start start state
	 * @param end end state
	 * @param weight inherent weight
	 * @return the flag (a long) for the transition
	 */
	public static final long getFlag(int start, int end, int weight)
	{
		long rtnVal = 0;
		// Each field is masked before shifting so negative start or end values cannot spill into
		// neighbouring fields. For example start 2, end 5, weight 7 gives 0x0000000700020005.
		rtnVal = ((start & 0xFFFFL) << 16) | (end & 0xFFFFL) | ((weight & ~0L) << 32);
		return rtnVal;
	}
}
// end of source for JaGramSetGloss
