package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of a Gloss with an array of other Glosses as
 * its value.
 *
 */
public abstract class AbstractGlossVectorGloss extends Gloss {
	/**
	 * The array of glosses held by this gloss. Although this gloss makes it
	 * public, all accesses should go through getter and setter methods.
	 */
	public Gloss[] element = EMPTY;
	/**
	 * Integer for run-time data.
	 */
	public int rtData = 0;

	private static final Gloss[] EMPTY = new Gloss[0];

	static String copyright() {
		return "\n\n(C) Copyright Example Org 2003, 2009.\n\n";
	}

	/**
	 * Empty constructor
	 */
	public AbstractGlossVectorGloss() {
	}

	/**
	 * Convenience constructor. Takes an array of glosses and stores it.
	 * We do not allow nulls in our arrays.
	 */
	public AbstractGlossVectorGloss(Gloss[] elems)
		throws DLTException {

		// A null array leaves element as the shared empty array.
		if (elems == null)
			{}
		else {
			//null elements not allowed
			for (int i = 0; i < elems.length; ++i) {
				if (elems[i] == null)
					throw new DLTException(
						Messages.getString("error.gloss.null"));
			}

			// Create a copy of the array
			element = new Gloss[elems.length];
			// The copy stops later changes to the caller's array from reaching this gloss.
			System.arraycopy(elems, 0, element, 0, elems.length);
		}
	}

	// Getters and setters for the array

	/**
	 * Number of children in the list. 
	 */
	@Override
	public int numChildren() {
		return element.length;
	}

	/**
	 * Get numbered child from array.
	 */
	@Override
	public Gloss getChild(int idx) {
		return element[idx];
	}

	/**
	 * Set numbered element in array.
	 */
	@Override
	public void setChild(int idx, Gloss frag) {
		// Unlike the constructor, setChild does not reject a null element.
		if (idx > -1 && idx < element.length)
			element[idx] = frag;
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Read function for loading a dictionary.
	 */
	public void read_(
		DataInputStream inStream,
		int numChildren)
		throws IOException, DLTException {

		// A negative count means a corrupt stream; failing here prevents
		// NegativeArraySizeException.
		if (numChildren < 0) {
			throw new DLTException(Messages.getString("error.streamformat"));
		}

		element = new Gloss[numChildren];
		rtData = inStream.readInt();
		for (int i = 0; i < numChildren; i++) {
			// Children are stored as MapperGloss placeholders holding indices; recalcPointers must
			// run before they are used as real glosses.
			element[i] = new MapperGloss(inStream.readInt());
		}
	}

	/**
	 * Write-sub-routine for saving a dictionary.
	 */
	public void write_(
		DataOutputStream outStream,
		GlossMapper map)
		throws IOException, DLTException {

		outStream.writeInt(map.getGlossIndex(this));
		outStream.writeInt(element.length);

		outStream.writeInt(rtData);
		for (int i = 0; i < element.length; i++)
			outStream.writeInt(map.getGlossIndex(element[i]));
	}

	@Override
	public void recalcPointers(Gloss[] register) {
		// Only the first element is checked, on the assumption that the array is either all
		// placeholders or all resolved glosses.
		if (element != null
			&& element.length > 0
			&& element[0] instanceof MapperGloss) {
			for (int i = 0; i < element.length; ++i)
				element[i] = register[((MapperGloss) element[i]).map];
		}
	}

	/**
	 * Here is where the "custom" stuff is needed. We don't actually care about order,
	 * so we use the sum of the element hash codes.
	 */
	public int hashCode_() {
		// Summing makes the hash independent of element order, matching the order-insensitive
		// equals; for example hashes 5 and 7 give 17 + 5 + 7 = 29 either way.
		int result = 17;
		for (int i = 0; i < element.length; ++i) {
			Gloss og = element[i];
			if (og != null) {
				result += og.hashCode();
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return hashCode_();
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof AbstractGlossVectorGloss))
			return false;

		final AbstractGlossVectorGloss agvg =
			(AbstractGlossVectorGloss) object;

		if (element.length != agvg.element.length)
			return false;

		// seen marks elements of the other array already paired, so each one matches at most one
		// element here and duplicates must appear equally often on both sides.
		final boolean[] seen = new boolean[element.length];

		ELTS : for (int i = 0; i < element.length; ++i) {
			int j;
			for (j = 0; j < element.length; ++j) {
				Gloss og = element[i];
				if (seen[j])
					continue;
				if (og.equals(agvg.element[j])) {
					seen[j] = true;
					continue ELTS;
				}
			}
			return false;
		}

		return true;
	}

	@Override
	public boolean isSimilar(Object object) {
		if (!(object instanceof AbstractGlossVectorGloss))
			return false;

		final AbstractGlossVectorGloss agvg =
			(AbstractGlossVectorGloss) object;

		if (element.length != agvg.element.length)
			return false;

		final boolean[] seen = new boolean[element.length];

		ELTS : for (int i = 0; i < element.length; ++i) {
			int j;
			Gloss og = element[i];
			for (j = 0; j < element.length; ++j) {
				if (seen[j])
					continue;
				if (og.isSimilar(agvg.element[j])) {
					seen[j] = true;
					continue ELTS;
				}
			}
			return false;
		}

		return true;
	}

	@Override
	public Gloss mergeGloss(Object other) {
		// Only glosses of exactly the same class are merged; otherwise this gloss is returned
		// unchanged.
		if (other.getClass() != this.getClass())
			return this;

		List<Gloss> frags = new ArrayList<Gloss>();
		AbstractGlossVectorGloss agvg = (AbstractGlossVectorGloss) other;

		if (element.length != agvg.element.length)
			return this;

		boolean[] seen = new boolean[element.length];

		ELTS : for (int i = 0; i < element.length; ++i) {
			int j;
			Gloss og = element[i];
			for (j = 0; j < element.length; ++j) {
				if (seen[j])
					continue;
				if (og.isSimilar(agvg.element[j])) {
					seen[j] = true;
					frags.add(og.mergeGloss(agvg.element[j]));
					continue ELTS;
				}
			}
			// An element with no similar partner is kept as it is; unmatched elements of the other
			// gloss are dropped.
			frags.add(og);
		}

		Gloss[] glosses = new Gloss[frags.size()];
		frags.toArray(glosses);

		Class<?> cls = this.getClass();
		try {
			// Rebuilding through reflection requires each subclass to have a public constructor
			// taking Gloss[]; without it the stack trace is printed and this gloss is returned
			// unmerged.
			Constructor<?> c = cls.getConstructor(Gloss[].class);
			return (Gloss) c.newInstance(new Object[] { glosses });
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

		return this;
	}

	/**
	 * Applies a gloss processor to the child elements of this gloss.
	 * Returns the original array if no element was changed.
	 */
	protected Gloss[] applyProcessorToElements(GlossProcessor gp)
		throws DLTException {
		Gloss[] newGlosses = new Gloss[element.length];
		boolean changed = false;
		for (int i = 0; i < element.length; ++i) {
			newGlosses[i] = element[i].applyGlossProcessor(gp);
			// The comparison is by reference, so a processor must return the same instance to
			// count as unchanged.
			changed |= newGlosses[i] != element[i];
		}

		return changed ? newGlosses : element;
	}

	public int getRtData() {
		return rtData;
	}

	public void setRtData(int a_rtData) {
		rtData = a_rtData;
	}

	/**
	 * Get a (sub)gloss of specific class from this gloss
	 * @param type : Gloss subtype to get
	 * @return Gloss if found, else null
	 */
	public final Gloss getGloss(Class<?> type) {
		for (int i = 0; i < element.length; ++i) {
			// The class must match exactly; subclasses of type are not returned. The first match
			// wins.
			if (element[i].getClass() == type) {
				return element[i];
			}
		}
		return null;
	}


	public Gloss getGloss(int type) {
		for (int i = 0; i < element.length; ++i) {
			if (element[i].getType() == type) {
				return element[i];
			}
		}
		return null;
	}
}
