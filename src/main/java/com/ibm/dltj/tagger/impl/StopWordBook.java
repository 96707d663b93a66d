package com.ibm.dltj.tagger.impl;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The stop-word handbook.
 */
class StopWordBook extends DefaultResource {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	/**
	 * Duplicates collapse into one entry; membership is exact and case-sensitive.
	 */
	private final Set<String> book = new HashSet<String>();

	/**
	 * The identity of a stop-word book.
	 * 
	 * The default identity is:
	 * 
	 * <pre>
	 * stop-word.lst
	 * </pre>
	 */
	public static final String ID = "stop-word.lst"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public StopWordBook() {
		this(ID);
	}

	/**
	 * Constructor.
	 * 
	 * @param resource identity of the resource of this book.
	 */
	public StopWordBook(final String resource) {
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
			reader = new BufferedReader(new InputStreamReader(in, "utf-8")); //$NON-NLS-1$
			String textual;
			while ((textual = reader.readLine()) != null) {
				// Skip the Byte-Order-Mask.
				if (textual.length() > 0 && textual.charAt(0) == 0xFEFF) {
					textual = textual.substring(1);
				}
				// Every remaining line, including surrounding whitespace, is stored as one
				// stop-word.
				book.add(textual);
			}
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		} finally {
			if (reader != null) {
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
			final ArrayList<String> list = new ArrayList<String>(book);
			// Write the stop-words in sorted order.
			Collections.sort(list);
			for (final String textual : list) {
				writer.println(textual);
			}
		} finally {
			if (writer != null) {
				// Flushed but not closed; the caller owns the stream.
				writer.flush();
			}
		}
	}

	public void close() throws IOException {
		book.clear();
	}

	public void clear() {
		book.clear();
	}

	/**
	 * Add a stop-word.
	 * 
	 * @param textual a stop-word.
	 */
	public void add(final String textual) {
		book.add(textual);
	}

	/**
	 * Test whether the given textual is stop word or not.
	 * 
	 * @param textual the string.
	 * @return <code>true</code>: the string is a stop-word; <code>false</code>: otherwise
	 */
	public boolean contains(final String textual) {
		// The emptiness check returns false before the lookup when no stop-words are loaded.
		return !book.isEmpty() && book.contains(textual);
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
