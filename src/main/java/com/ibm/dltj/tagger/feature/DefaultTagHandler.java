package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.TagHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic implementation of the {@link TagHandler} interface. A
 * <code>TagHandler</code> implementation is dependent to the natural language
 * we want to identify. Different tag types exist for different application
 * domains and target languages. An object of class <code>TagHandler</code>
 * prepares, as an abstraction layer, the access to the model's tags and the
 * tokenization of tag sequences. This particular implementation is based a
 * given Java enumeration.
 * 
 * 
 * @param <T>
 *            The type of the tags we deal with.
 */
public class DefaultTagHandler<T extends Enum<T>> implements TagHandler<Tag> {
	
	protected final Class<T> type;

	/**
	 * Maps both name() and toString() to each constant; when they differ, parse accepts either.
	 */
	protected final Map<String, Tag> map;

	protected final CompoundTagFactory<T> factory;

    static String getCopyright() {
        return "\n" +
        "\n" +
        "(C) Copyright Acme Software 2003, 2009.\n" +
        "\n";
    }

	/**
	 * Construct a new <code>TagHandler</code> instances for tags which are based
	 * on a given <code>Enum</code> type.
	 * 
	 * @param type
	 *            The enumeration type our tags are based on.
	 */
	public DefaultTagHandler(Class<T> type) {

		// The generic bound already requires an Enum; this check also guards raw-type callers.
		if (!Enum.class.isAssignableFrom(type)) {
			throw new UnsupportedOperationException(Messages.getString("error.type.unsupported", type));
		}

		this.type = type;
		this.map = new HashMap<String, Tag>();
		this.factory = CompoundTagFactory.newInstance(type);

		//
		// Build map using names as well as the string forms of the tags.
		//
		for (T tag : type.getEnumConstants()) {
			this.map.put(tag.name(), (Tag) tag);
			this.map.put(tag.toString(), (Tag) tag);
		}

	}

	public Class<?> getType() {
		return this.type;
	}

	/**
	 * Answers null if the enum has no constant named or printed as "START".
	 */
	public Tag getStartTag() {
		// NOTE that tag MUST be named "START"
		return this.map.get("START");
	}

	public Tag getFinalTag() {
		// NOTE that tag MUST be named "FINAL"
		return this.map.get("FINAL");
	}

	/**
	 * Prefers "UNKNOWN" and falls back to "UKW"; answers null if neither exists.
	 */
	public Tag getUnknownTag() {
		Tag tag = this.map.get("UNKNOWN");
		if (tag != null)
			return tag;
		return this.map.get("UKW");
	}

	public boolean isAmbiguous(Tag tag) {
		//
		// Answer
		//
		return (tag instanceof CompoundTag<?>) && ((CompoundTag<?>) tag).isAmbiguous();
	}

	// NOTE! The methods below must be used carefully.
	public Tag first(Tag tag) {

		// An empty compound tag is returned itself instead of throwing; the same holds in last.
		if (tag instanceof CompoundTag<?>) {
			CompoundTag<?> ambiguous = (CompoundTag<?>) tag;
			if (!ambiguous.isEmpty()) {
				return ambiguous.first();
			}
		}

		return tag;
	}

	public Tag last(Tag tag) {

		if (tag instanceof CompoundTag<?>) {
			CompoundTag<?> ambiguous = (CompoundTag<?>) tag;
			if (!ambiguous.isEmpty()) {
				return ambiguous.last();
			}
		}

		return tag;
	}

	public Tag selectRandom(Tag tag) {

		// Only ambiguous compounds are sampled; a one-part compound is returned as it is, not as
		// its part.
		if (isAmbiguous(tag)) {
			return ((CompoundTag<?>) tag).selectRandom();
		}

		return tag;
	}

	public Tag parse(final String description) {

		// Text containing the separator becomes a compound; for example "NN_JJ" splits into NN and
		// JJ.
		if (description.contains(CompoundTag.SEPARATOR)) {
			return parse(description.split(CompoundTag.SEPARATOR));
		} else {

			Tag tag = this.map.get(description);

			if (tag == null) {
				throw new IllegalArgumentException(Messages.getString(
						"error.tag.illegal", description));
			}

			return tag;
		}

	}

	public Tag parse(final String[] description) {

		// A single part returns the plain enum tag, not a one-element compound; an empty array
		// throws ArrayIndexOutOfBoundsException.
		if (description.length > 1) {

			Tag[] elements = new Tag[ description.length ];
			for (int u = 0; u < description.length; ++u) {
				Tag tag = this.map.get(description[u]);
				
				if (tag == null)
					throw new IllegalArgumentException(description[u]);
				
				elements[u] = tag;
			}
			
			return this.factory.create( elements );
		}

		else {
			Tag tag = this.map.get(description[0]);
			
			if (tag == null)
				throw new IllegalArgumentException(description[0]);
			
			return tag;
		}
	}

	public Tag[] split(Tag tag) {

		if (tag instanceof CompoundTag<?>) {
			//
			// Answer
			//
			return ((CompoundTag<?>) tag).split();
		}

		return new Tag[] { tag };
	}

	public boolean contains(Tag container, Tag part) {

		// Identity short-cut; a plain tag contains only itself.
		if (container == part) {
			return true;
		}

		if (container instanceof CompoundTag<?>) {
			return ((CompoundTag<?>) container).contains(part);
		}

		return false;
	}

	public String toString(Tag tag) {
		//
		// Action
		//
		if (tag instanceof CompoundTag<?>) {
			//
			// Action
			//
			Tag[] elements = ((CompoundTag<?>) tag).split();
			//
			// Answer
			//
			StringBuilder builder = new StringBuilder();
			for (int u = 0; u < elements.length; ++u) {
				builder.append(elements[u].toString());
				if (u != (elements.length - 1))
					builder.append(CompoundTag.SEPARATOR);
			}
			builder.trimToSize(); // Make an end of it.
			//
			// Answer
			//
			return builder.toString();

		} else {

			return tag.toString();
		}

	}
}
