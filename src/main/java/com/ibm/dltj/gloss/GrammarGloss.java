/*
 * A gloss holding a set of 32-bit feature mask words plus one extra integer, rtData, whose bits
 * GrammarFeatureExtractor tests. Equality and hashCode depend on the mask words only. Merging two
 * glosses yields a new gloss whose words are the sorted, duplicate-free union of both.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class GrammarGloss extends Gloss
{
	static String copyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	public int rtData;
	
	public int[] mask; // mask is implemented as a set of 32-bit integers.
	
	private static final int[] EMPTY_MASK = {};

	public GrammarGloss()
	{
		mask = EMPTY_MASK;
	}

	/**
	 * The given array is stored, not copied, so later changes by the caller show through; null
	 * becomes the shared empty mask.
	 */
	public GrammarGloss(int[] mask)
	{
		this.mask = (mask != null) ? mask : EMPTY_MASK;
	}

	/**
	 * The stream must be positioned at rtData, and maxlen must equal the word count, which write
	 * emits ahead of rtData.
	 */
	public void read(DataInputStream dis, int maxlen) throws IOException
	{
		rtData = dis.readInt();
		mask = new int[maxlen];
		for (int i = 0; i < maxlen; i++)
		{
			mask[i] = dis.readInt();
		}
	}

	public void write(DataOutputStream dos, GlossMapper glmap) throws IOException, DLTException
	{
		dos.writeInt(glmap.getGlossIndex(this));
		dos.writeInt(mask.length);
		dos.writeInt(rtData);
		for (int i = 0; i < mask.length; i++)
		{
			dos.writeInt(mask[i]);
		}
	}

	public boolean equals(Object o)
	{
		return (o instanceof GrammarGloss && Arrays.equals(mask, ((GrammarGloss)o).mask));
	}

	public boolean isSimilar(Object o)
	{
		return o instanceof GrammarGloss;
	}

	public Gloss mergeGloss(Object g1)
	{
		if (!(g1 instanceof GrammarGloss))
			return this;

		// Keys are zero-padded 32-character binary strings, so duplicates collapse and order is
		// unsigned; filling from the end gives descending order, e.g. {1, 4} merged with {4, 2}
		// gives {4, 2, 1}, with rtData left at zero.
		Map map = new TreeMap();
		for (int i = 0; i < getMaskN(); i++)
			addToMap(map, getMask(i));

		for (int i = 0; i < ((GrammarGloss) g1).getMaskN(); i++)
			addToMap(map, ((GrammarGloss) g1).getMask(i));

		int[] nMask = new int[map.size()];

		int index = map.size() - 1;

		// keys are sorted ascending, so fill the new mask from the end
		for (Iterator it = map.keySet().iterator(); it.hasNext();)
		{
			nMask[index] = ((Integer) map.get(it.next())).intValue();
			index--;
		}

		return new GrammarGloss(nMask);
	}

	private void addToMap(Map m, int value)
	{
		String s = Integer.toBinaryString(value);
		final int length = s.length();
		String bitmask = "00000000000000000000000000000000";
		String ss = bitmask + s;
		// Dropping the first length characters of 32 zeros plus the digits leaves exactly 32:
		// value 5 gives 29 zeros then 101, while a negative value already has 32 digits and sorts
		// last.
		ss = ss.substring(length);
		m.put(ss, new Integer(value));
	}

	public int hashCode()
	{
		int h = 1;
		for (int i = 0; i < mask.length; i++)
			h = 37 * h + mask[i];
		return h;
	}

	public int getRtData()
	{
		return rtData;
	}

	public int setRtData(int data)
	{
		return this.rtData = data;
	}

	public int getType()
	{
		return 13;
	}

	public int getMaskN()
	{
		return mask.length;
	}

	public int getMask(int index)
	{
		return mask[index];
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Gramm");
		sb.append('(');
		for (int i = 0; i < mask.length; i++)
		{
			if (i > 0)
			{
				sb.append(';');
			}
			sb.append(Integer.toHexString(mask[i]));
		}
		sb.append(')');
		sb.trimToSize();
		return sb.toString();
	}
}
