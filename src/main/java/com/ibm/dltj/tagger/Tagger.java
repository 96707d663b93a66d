package com.ibm.dltj.tagger;

import com.ibm.dltj.DLTException;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Common interface of any Tagger.
 * 
 */
public interface Tagger<G, T> extends Iterable<Token<G, T>> {

	/** The COPYRIGHT statement. */
	public static final String COPYRIGHT = "\n" + "\n"
			+ "(C) Copyright Acme Software 2003, 2009.\n" + "\n";

	/**
	 * Loads this Tagger from the specified <code>url</code>. Readable
	 * resource locations include files, jar/zip-archives, and URLs.
	 * 
	 * @param url
	 *            The resource location.
	 * @throws IOException
	 */
	void open(final URL url) throws IOException;

	/**
	 * Flushes current state to the backing medium without releasing it, in the manner of
	 * Resource.save.
	 */
	void save() throws IOException;

	/**
	 * Saves and releases whatever open acquired; the Tagger is not meant to be used again until
	 * reopened.
	 */
	void close() throws IOException;

	/**
	 * Clear at least the text this Tagger currently operates on.
	 */
	void clear();

	/**
	 * Number of result tokens available from iterator, as far as the implementation counts them.
	 */
	int size();

	/**
	 * True when size would answer zero, that is when there is nothing to iterate over.
	 */
	boolean isEmpty();

	/**
	 * Get the current log level. Implementions may ignore this setting.
	 * 
	 * @return The current log level.
	 */
	Level getLevel();

	/**
	 * Set the logger's level.
	 * 
	 * @param level
	 */
	void setLevel(Level level);

	/**
	 * Return the implementation -specific feature with given name.
	 * 
	 * @param <V>
	 * @param name
	 */
	<V> V getFeature(String name);

	/**
	 * Sets the implementation-specific feature to the specified value which may
	 * be null.
	 * 
	 * @param name
	 * @param value
	 */
	<V> void setFeature(String name, V value);

	/**
	 * Decide whether or not this Tagger features the given feature.
	 * 
	 * @param name
	 * @return <code>true</code> if this Tagger has the given
	 *         <code>name</code>, <code>false</code> otherwise.
	 * 
	 * @see #getFeature(String)
	 */
	boolean hasFeature(String name);

	/**
	 * Get the text associated with this Tagger.
	 * 
	 * @return The Tagger's text.
	 */
	String getText();

	/**
	 * Associate the given Tagger with an original text as an input.
	 * 
	 * @param text
	 *            The character sequence and corresponding position offsets for
	 *            the Tagger to find annotations in.
	 */
	void setText(String text);

	/**
	 * Set annotation with its location in the original file. The end tag will
	 * be marked null, and will be set by the tagger,
	 * 
	 * @param begin
	 *            Begin offset of the token.
	 * @param end
	 *            End offset of the token.
	 * @param gloss
	 *            Gloss or string part of the token.
	 */
	void setAnnotation(int begin, int end, G gloss);

	/**
	 * Set annotation with its location in the original file. Part-of-speech tag
	 * is also set so that tagger may know begin tag.
	 * 
	 * @param begin
	 *            Begin offset of the token.
	 * @param end
	 *            End offset of the token.
	 * @param gloss
	 *            Gloss or string part of the token.
	 * @param tag
	 *            Part-of-speech tag of the token.
	 */
	void setAnnotation(int begin, int end, G gloss, T tag);

	/**
	 * Validate annotations and pretag the associated text, that is split words
	 * into tokens.
	 * 
	 * @throws DLTException
	 */
	void process() throws DLTException;

	/**
	 * Return an iterator over the results.
	 */
	Iterator<Token<G, T>> iterator();

}
