/*
 * Builds ambiguous (compound) tags over the constants of one enum type, and chooses how to store
 * them from how many constants that enum has. Each create call hands the parts to one of three
 * inner classes: SmallCompoundTag keeps an int bit mask, MediumCompoundTag a long bit mask, and
 * HugeCompoundTag a sorted array without duplicates. All three map parts to and from the shared
 * constant array by ordinal, so first, last and split give parts in ascending ordinal order. Each
 * prints through the shared toString.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Arrays;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Factory class for instances of type CompoundTag.
 * 
 * 
 * @param <T>
 *            The element type.
 */
public class CompoundTagFactory<T extends Enum<T>> {
	
	/**
	 * Checked with isAssignableFrom in contains and add to tell a single enum constant apart from
	 * a compound tag.
	 */
	protected final Class<T> eType;

	/**
	 * Constants in ordinal order, so a set bit at position n maps back to eList[n]; its length
	 * also decides which representation create builds.
	 */
	protected final T[] eList;

    static String getCopyright() {
        return "\n" +
        "\n" +
        "(C) Copyright Acme Software 2003, 2009.\n" +
        "\n";
    }

	/**
	 * Constructor for a composite factory instance.
	 * 
	 * @param eType
	 *            The type of the elements.
	 */
	protected CompoundTagFactory(Class<T> eType) {
		//
		// Pre-condition
		//
		assert (eType != null);
		//
		// Action
		//
		this.eType = eType;
		this.eList = eType.getEnumConstants();
	}

	/**
	 * Create a factory for the given <code>Enum</code> class.
	 * 
	 * @param <T>
	 *            The type of this factory.
	 * @param type
	 *            The type of the factory.
	 * @return The factory instance.
	 */
	public static final <T extends Enum<T>> CompoundTagFactory<T> newInstance(
			Class<T> type) {
		return new CompoundTagFactory<T>(type);
	}
	
	/**
	 * Create an empty commpound tag instance.
	 *  
	 * @return The commpound tag instance created.
	 */
	public CompoundTag<T> create() {
		// Builds an empty tag: isEmpty answers true, and first and last throw
		// NoSuchElementException on it.
		return create(new Tag[0]);
	}

	/**
	 * Create a finite element instance from a collection of enum&rsquo;s single
	 * instances.
	 * 
	 * @param elementType
	 *            collection of single tag values
	 * @return the new finite element instance
	 */
	public CompoundTag<T> create(Collection<T> elementType) {
		// toArray copies the collection into a fresh array, so a huge tag that keeps and sorts
		// that array leaves the collection untouched.
		return create(elementType.toArray(new Tag[elementType.size()]));
	}

	/**
	 * Create a finite element instance as an array of enum&rsquo;s single
	 * instances.
	 * 
	 * @param elementType
	 *            array of single tag values
	 * @return the new finite element instance
	 */
	public CompoundTag<T> create(Tag... elementType) {
		// The bounds are strict: up to 31 constants use an int mask, 32 to 63 a long mask, and 64
		// or more an array. ArabicTag, with 16 constants, gets a SmallCompoundTag.
		if (eList.length < Integer.SIZE) {

			return new SmallCompoundTag(elementType);

		} else if (eList.length < Long.SIZE) {

			return new MediumCompoundTag(elementType);

		} else {

			return new HugeCompoundTag(elementType);

		}
	}

	/**
	 * Joins the parts from split with the separator, so a tag whose parts print as NN and JJ gives
	 * NN_JJ, the form DefaultTagHandler.parse splits again; trimToSize only shrinks the buffer.
	 */
	protected static String toString(CompoundTag<?> tag) {
		//
		// Action
		//
		StringBuilder builder = new StringBuilder();
		for (Tag t : tag.split()) {
			if (builder.length() > 0)
				builder.append(CompoundTag.SEPARATOR);
			builder.append(t.toString());
		}
		builder.trimToSize();
		//
		// Answer
		//
		return builder.toString();
	}

	//
	// -----------------------------------------------------------------------------
	//
	final class HugeCompoundTag implements CompoundTag<T> {

		/**
		 * Kept sorted in ascending ordinal order and free of duplicates; first, last and equals
		 * depend on both.
		 */
		private Tag[] element;

		/**
		 * Arrays.sort needs Comparable parts, which enum constants are, and sorts the caller's
		 * array in place; when there are no duplicates that same array becomes the backing store.
		 */
		public HugeCompoundTag(Tag[] elementType) {
			//
			// Action
			//
			Arrays.sort(elementType);
			// After sorting, duplicates sit side by side; each earlier copy is set to null and
			// counted, so [A, A, A] becomes [null, null, A] with dupes 2 and compacts to [A].
			int dupes = 0;
			for (int k = 0; k < (elementType.length - 1); ++k) {
				if (elementType[k] == elementType[k + 1]) {
					elementType[k] = null;
					++dupes;
				}
			}
			if (dupes == 0) {
				this.element = elementType;
			} else {
				int next = 0;
				// Copies the non-null survivors, in order, into an array shorter by the number of
				// duplicates.
				this.element = new Tag[(elementType.length - dupes)];
				for (Tag t : elementType) {
					if (t != null) {
						this.element[next++] = t;
					}
				}
			}
		}

		public boolean isEmpty() {
			//
			// Answer
			//
			return this.element.length == 0;
		}
		
		@SuppressWarnings("unchecked")
		public boolean contains(Tag tag) {
			//
			// Action
			//
			Class<?> classType = tag.getClass();
			if (eType.isAssignableFrom(classType)) {
				//
				// Check whether or not tag present
				//
				for (Tag t : this.element) {
					if (t == tag)
						return true;
				}
				return false;
			}
			// Another huge tag is contained only if each of its parts appears here, a subset test
			// costing the product of both lengths; any other class answers false.
			if (classType == getClass()) {
				//
				// Check that all tags of given composite tag are present in me
				// already
				//
				Tag[] pattern = ((HugeCompoundTag) tag).element;
				Tag[] store = this.element;
				for (int u = 0; u < pattern.length; ++u) {
					int v;
					for (v = 0; v < store.length; ++v) {
						if (pattern[u] == store[v])
							break;
					}
					if (v == store.length)
						return false;
				}
				return true;
			}
			return false;
		}

		public boolean isAmbiguous() {
			//
			// Answer
			//
			return this.element.length > 1;
		}

		@SuppressWarnings("unchecked")
		public void add(Tag tag) {
			//
			// Action
			//
			Class<?> classType = tag.getClass();
			if (eType.isAssignableFrom(classType)) {
				for (Tag t : this.element) {
					if (t == tag)
						return; // already present
				}
				// Grows by one and re-sorts so the array stays ordered; a part already present
				// returned early above, which keeps it free of duplicates.
				Tag[] expand = new Tag[this.element.length + 1];
				System.arraycopy(this.element, 0, expand, 0, this.element.length);
				expand[expand.length - 1] = tag;
				Arrays.sort(expand);
				this.element = expand;
			} else {
				if (classType == getClass()) {
					// Merges another huge tag one part at a time through the single-constant
					// branch.
					for (Tag t : ((HugeCompoundTag) tag).element)
						add(t);
				} else {
					// Anything that is neither a constant of the element type nor a tag of this
					// same class is refused, naming its class.
					throw new IllegalArgumentException(classType.getName());
				}
			}
		}

		public Tag first() {
			//
			// Pre-condition
			//
			if (element.length == 0)
				throw new NoSuchElementException();
			//
			// Answer
			//
			return this.element[0];
		}

		public Tag last() {
			//
			// Pre-condition
			//
			if (element.length == 0)
				throw new NoSuchElementException();
			//
			// Answer
			//
			return this.element[this.element.length - 1];
		}

		/**
		 * Returns the backing array itself, so a caller who writes into it changes this tag.
		 */
		public Tag[] split() {
			//
			// Answer
			//
			return this.element;
		}

		/**
		 * On an empty tag nextInt(0) throws IllegalArgumentException; each call creates a new
		 * Random.
		 */
		public Tag selectRandom() {
			//
			// Action
			//
			Tag[] elements = split();
			//
			// Answer
			//
			return elements[new Random().nextInt(elements.length)];
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(element);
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
			HugeCompoundTag other = (HugeCompoundTag) obj;
			// Both arrays are sorted and free of duplicates, so equal sets give element-wise equal
			// arrays; hashCode hashes the same contents.
			if (element != other.element && !Arrays.equals(element, other.element))
				return false;
			return true;
		}

		@Override
		public String toString() {
			//
			// Answer
			//
			return CompoundTagFactory.toString(this);
		}

	}

	//
	// -----------------------------------------------------------------------------
	//
	final class MediumCompoundTag implements CompoundTag<T> {

		/**
		 * Bit n is set when the constant with ordinal n is a part; adding a constant twice sets
		 * the same bit, so duplicates collapse.
		 */
		private long element;

		public MediumCompoundTag(Tag[] elementType) {
			//
			// Action
			//
			for (Tag t : elementType)
				add(t);
		}

		private long encode(Tag tag) {
			// Ordinals 2 and 5 give bits 4 and 32, so a tag holding both stores 36.
			return 1L << ((Enum<?>) tag).ordinal();
		}

		public boolean isEmpty() {
			//
			// Answer
			//
			return this.element == 0L;
		}
		
		@SuppressWarnings("unchecked")
		public boolean contains(Tag tag) {
			//
			// Action
			//
			long pattern = 0L;
			// Tests whether every bit of the pattern is also set here; an empty tag of this class
			// yields pattern 0 and so is contained in any tag.
			Class<?> classType = tag.getClass();
			if (eType.isAssignableFrom(classType)) {
				pattern = encode(tag);
			} else {
				if (classType == getClass()) {
					pattern = ((MediumCompoundTag) tag).element;
				}
			}
			//
			// Answer
			//
			return (this.element & pattern) == pattern;
		}

		public boolean isAmbiguous() {
			//
			// Answer
			//
			return Long.bitCount(this.element) > 1;
		}

		@SuppressWarnings("unchecked")
		public void add(Tag tag) {
			//
			// Action
			//
			Class<?> classType = tag.getClass();
			if (eType.isAssignableFrom(classType)) {
				this.element |= encode(tag);
			} else {
				if (classType == getClass()) {
					this.element |= ((MediumCompoundTag) tag).element;
				} else {
					throw new IllegalArgumentException(classType.getName());
				}
			}
		}

		/**
		 * The lowest set bit is the smallest ordinal: for mask 36, numberOfTrailingZeros is 2,
		 * giving eList[2].
		 */
		public Tag first() {
			//
			// Pre-condition
			//
			if (element == 0L)
				throw new NoSuchElementException();
			//
			// Answer
			//
			return (Tag) eList[Long.numberOfTrailingZeros(this.element)];
		}

		/**
		 * The highest set bit is the largest ordinal: for mask 36, numberOfLeadingZeros is 58, so
		 * 64 - 58 - 1 = 5 gives eList[5].
		 */
		public Tag last() {
			//
			// Pre-condition
			//
			if (element == 0L)
				throw new NoSuchElementException();
			//
			// Answer
			//
			return (Tag) eList[Long.SIZE - Long.numberOfLeadingZeros(this.element) - 1];
		}

		/**
		 * Walks bits 0 to 63 with an unsigned shift, filling a new array sized by bitCount in
		 * ascending ordinal order; mask 36 yields eList[2] then eList[5].
		 */
		public Tag[] split() {
			//
			// Action
			//
			Tag[] element = new Tag[Long.bitCount(this.element)];
			long pattern = this.element;
			for (int n = 0, e = 0; n < Long.SIZE; ++n, pattern >>>= 1) {
				if ((pattern & 1L) != 0L)
					element[e++] = (Tag) eList[n];
			}
			//
			// Answer
			//
			return element;
		}

		public Tag selectRandom() {
			//
			// Action
			//
			Tag[] elements = split();
			//
			// Answer
			//
			return elements[new Random().nextInt(elements.length)];
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the upper and lower 32 bits together, so equal masks give equal hashes.
			result = prime * result + (int) (this.element ^ (this.element >>> 32));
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
			MediumCompoundTag other = (MediumCompoundTag) obj;
			if (this.element != other.element)
				return false;
			return true;
		}

		@Override
		public String toString() {
			//
			// Answer
			//
			return CompoundTagFactory.toString(this);
		}
	}

	//
	// -----------------------------------------------------------------------------
	//
	final class SmallCompoundTag implements CompoundTag<T> {

		/**
		 * Same scheme as the medium variant on an int; create only chooses it when every ordinal
		 * is at most 30.
		 */
		private int element;

		public SmallCompoundTag(Tag[] elementType) {
			//
			// Action
			//
			for (Tag t : elementType)
				add(t);
		}

		private int encode(Tag tag) {
			return 1 << ((Enum<?>) tag).ordinal();
		}

		public boolean isEmpty() {
			//
			// Answer
			//
			return this.element == 0;
		}

		@SuppressWarnings("unchecked")
		public boolean contains(Tag tag) {
			//
			// Action
			//
			int pattern = 0;
			Class<?> classType = tag.getClass();
			if (eType.isAssignableFrom(classType)) {
				pattern = encode(tag);
			} else {
				if (classType == getClass()) {
					pattern = ((SmallCompoundTag) tag).element;
				}
			}
			//
			// Answer
			//
			return (this.element & pattern) == pattern;
		}

		public boolean isAmbiguous() {
			//
			// Answer
			//
			return Integer.bitCount(this.element) > 1;
		}

		@SuppressWarnings("unchecked")
		public void add(Tag tag) {
			//
			// Action
			//
			Class<?> classType = tag.getClass();
			if (eType.isAssignableFrom(classType)) {
				this.element |= encode(tag);
			} else {
				if (classType == getClass()) {
					this.element |= ((SmallCompoundTag) tag).element;
				} else {
					throw new IllegalArgumentException(classType.getName());
				}
			}
		}

		public Tag first() {
			//
			// Pre-condition
			//
			if (element == 0)
				throw new NoSuchElementException();
			//
			// Answer
			//
			return (Tag) eList[Integer.numberOfTrailingZeros(this.element)];
		}

		/**
		 * Highest set bit is 32 minus the leading zeros minus one; for mask 36 that is 32 - 26 - 1
		 * = 5.
		 */
		public Tag last() {
			//
			// Pre-condition
			//
			if (element == 0)
				throw new NoSuchElementException();
			//
			// Answer
			//
			return (Tag) eList[Integer.SIZE - Integer.numberOfLeadingZeros(this.element) - 1];
		}

		public Tag[] split() {
			//
			// Action
			//
			Tag[] element = new Tag[Integer.bitCount(this.element)];
			// The unsigned shift empties the mask from the low end, so parts come out in ascending
			// ordinal order, matching first and last.
			for (int n = 0, e = 0, pattern = this.element; n < Integer.SIZE; ++n, pattern >>>= 1) {
				if ((pattern & 1) != 0)
					element[e++] = (Tag) eList[n];
			}
			//
			// Answer
			//
			return element;
		}

		public Tag selectRandom() {
			//
			// Action
			//
			Tag[] elements = split();
			//
			// Answer
			//
			return elements[new Random().nextInt(elements.length)];
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + this.element;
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
			SmallCompoundTag other = (SmallCompoundTag) obj;
			if (this.element != other.element)
				return false;
			return true;
		}

		@Override
		public String toString() {
			//
			// Answer
			//
			return CompoundTagFactory.toString(this);
		}
	}
}
