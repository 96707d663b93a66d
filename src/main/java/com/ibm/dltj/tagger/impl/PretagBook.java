package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The pre-tag handbook.
 * 
 * @param <T> the type of tag
 */
class PretagBook<T> extends DefaultResource {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	/**
	 * Maps text to its predetermined tag; a later line or add with the same text replaces the
	 * earlier tag.
	 */
	private final Map<String, T> book = new HashMap<String, T>();

	private TagHandler<T> handler;

	/**
	 * The identity of a pre-tag book.
	 * 
	 * The default identity is:
	 * 
	 * <pre>
	 * pretag.lst
	 * </pre>
	 */
	public static final String ID = "pretag.lst"; //$NON-NLS-1$

	private static final String TAG_SET_HEADER = "#tag-set="; //$NON-NLS-1$

	private static final String TAG_HANDLER_HEADER = "#tag-handler="; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public PretagBook() {
		this(ID);
	}

	/**
	 * Constructor.
	 * 
	 * @param resource identity of the resource of this book.
	 */
	public PretagBook(final String resource) {
		super(resource);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.DefaultResource#load(java.io.DataInputStream)
	 */
	@Override
	public void load(final DataInputStream in) throws IOException {
		BufferedReader reader = null;
		try {
			String name = null;
			String clazz = null;
			// Each line is either a header or a "text<TAB>tag" entry.
			reader = new BufferedReader(new InputStreamReader(in, "utf-8")); //$NON-NLS-1$
			String textual;
			while ((textual = reader.readLine()) != null) {
				// Skip the Byte-Order-Mask.
				if (textual.length() > 0 && textual.charAt(0) == 0xFEFF) {
					textual = textual.substring(1);
				}
				if (textual.length() == 0) {
					continue;
				}
				if (textual.startsWith(TAG_SET_HEADER)) {
					name = textual.substring(TAG_SET_HEADER.length());
				} else if (textual.startsWith(TAG_HANDLER_HEADER)) {
					clazz = textual.substring(TAG_HANDLER_HEADER.length());
				} else {
					// The handler is built from whichever headers appear before the first entry;
					// headers after that are read but no longer change the handler.
					if (handler == null) {
						// Create a handler from the headers read so far.
						setHandler(DLTTagHandlerFactory.<T>createHandler(name, clazz));
					}
					// Splits on the last tab, so the text may itself contain tabs; a line with no
					// tab gives -1 and substring throws.
					final int tab = textual.lastIndexOf('\t');
					final String text = textual.substring(0, tab);
					final T tag = handler.parse(textual.substring(tab + 1, textual.length()));
					book.put(text, tag);
				}
			}
		} catch (IllegalArgumentException | UnsupportedOperationException e) {
			throw new IOException(e.getMessage());
		} finally {
			if (reader != null) {
				// Closing the reader also closes the stream passed in.
				reader.close();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.DefaultResource#save(java.io.DataOutputStream)
	 */
	@Override
	public void save(final DataOutputStream out) throws IOException {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new OutputStreamWriter(out, "utf-8")); //$NON-NLS-1$
			writer.print(TAG_SET_HEADER);
			// Writes the headers first so that load can rebuild the same handler before reading
			// entries.
			writer.print(handler.getType().getName());
			writer.println();
			// A DefaultTagHandler needs no handler header; load is left to build one from the
			// tag-set name alone.
			if (handler.getClass() != DefaultTagHandler.class) {
				writer.print(TAG_HANDLER_HEADER);
				writer.print(handler.getClass().getName());
				writer.println();
			}
			final ArrayList<Map.Entry<String, T>> list = new ArrayList<Map.Entry<String, T>>(book.entrySet());
			// Write the entries ordered by text.
			Collections.sort(list, new Comparator<Map.Entry<String, T>>() {
				public int compare(final Map.Entry<String, T> left, final Map.Entry<String, T> right) {
					return left.getKey().compareTo(right.getKey());
				}
			});
			for (final Map.Entry<String, T> entry : list) {
				final String text = entry.getKey();
				final T tag = entry.getValue();
				writer.print(text);
				writer.print('\t');
				writer.print(handler.toString(tag));
				writer.println();
			}
		} finally {
			if (writer != null) {
				// Only flushed, not closed, so the caller keeps ownership of the output stream.
				writer.flush();
			}
		}
	}

	public void close() throws IOException {
		book.clear();
		// Unlike clear, close also drops the handler, so save afterwards needs a new handler.
		handler = null;
	}

	public void clear() {
		book.clear();
	}

	/**
	 * Get the tag handler.
	 * 
	 * @return a tag handler.
	 */
	public TagHandler<T> getHandler() {
		return handler;
	}

	/**
	 * Set the tag handler.
	 * 
	 * @param handler a tag handler.
	 */
	public void setHandler(final TagHandler<T> handler) {
		this.handler = handler;
	}

	/**
	 * Add a pair text-tag.
	 * 
	 * @param text text.
	 * @param tag tag.
	 */
	public void add(final String text, final T tag) {
		book.put(text, tag);
	}

	/**
	 * Get a pre-determined tag corresponding to a text.
	 * 
	 * @param text text.
	 * @return a tag.
	 */
	public T get(final String text) {
		return book.get(text);
	}

	/**
	 * Get the size of the book.
	 * 
	 * @return the size of the book.
	 */
	public int size() {
		return book.size();
	}
}
