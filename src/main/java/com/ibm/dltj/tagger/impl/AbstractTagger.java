/*
 * Stores annotations (begin and end offsets into a text, a gloss and a tag) in parallel arrays in
 * insertion order, with size counting the filled slots. open allocates the arrays, the feature map
 * and the dictionary, and must come before setAnnotation or clear; close drops them all again.
 * setAnnotation appends and grows the arrays by doubling. text(index) cuts the annotated span out
 * of the string given to setText, and iterator exposes each slot as a Token read live from the
 * arrays.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.TaggerDictionary;
import com.ibm.dltj.tagger.Token;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractTagger<G,T> implements Tagger<G,T> {

	protected URL url;
	private String text;
	protected int size = 0;
	protected Map<String, Object> map;
	/**
	 * beginIndex, endIndex, gloss and tag are parallel: slot i of each describes annotation i, and
	 * only slots below size hold data.
	 */
	int[] beginIndex;
	int[] endIndex;
	G[] gloss;
	T[] tag;
	BitSet skip;

	protected TaggerDictionary dictionary;
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}


	protected AbstractTagger() {
	}

	public void open(URL url) throws IOException {
		this.open(url, 0x10);
	}

	@SuppressWarnings("unchecked") //$NON-NLS-1$
	protected void open(URL url, int capacity) throws IOException {
		this.url = url;
		this.beginIndex = new int[capacity];
		this.endIndex = new int[capacity];
		// Generic arrays cannot be created directly, so Object arrays are cast; handing one out
		// typed as a concrete G[] or T[] would fail with ClassCastException.
		this.gloss = (G[]) new Object[capacity];
		this.tag = (T[]) new Object[capacity];

		this.skip = new BitSet(capacity);
		this.size = 0;
		this.text = null;
		this.map = new HashMap<String, Object>();

		this.dictionary = new DLTTaggerDictionary(url);
	}


	public void save() throws IOException {
		this.dictionary.save();
	}

	public void close() throws IOException {
		this.url = null;
		this.beginIndex = null;
		this.endIndex = null;
		this.gloss = null;
		this.tag = null;
		this.skip = null;
		this.size = 0;
		this.text = null;
		this.map = null;
		if (this.dictionary != null) {
			this.dictionary.close();
		}
		this.dictionary = null;
	}

	public void clear() {
		// Only the first size slots are reset; the arrays keep their grown length for reuse.
		Arrays.fill(this.beginIndex, 0, this.size, 0);
		Arrays.fill(this.endIndex, 0, this.size, 0);
		Arrays.fill(this.gloss, 0, this.size, null);
		Arrays.fill(this.tag, 0, this.size, null);

		this.skip.clear();
		this.size = 0;
		this.text = null;
	}

	public int size() {
		return this.size;
	}
	public boolean isEmpty() {
		return this.size == 0;
	}


	public Level getLevel() {
		return this.logger.getLevel();
	}

	public void setLevel(Level level) {
		this.logger.setLevel(level);
	}

	@Override
	public <V> V getFeature(String name) {
		// A missing name and a name mapped to null both give null; hasFeature tells them apart.
		return map.get(name) == null ? null : (V) map.get(name);
	}

	@Override
	public <V> void setFeature(String name, V value) {
		map.put(name, value);
	}

	@Override
	public boolean hasFeature(String name) {
		return map.containsKey(name);
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}
	@Override
	public void setAnnotation(int beginIndex, int endIndex, G gloss) {
		this.setAnnotation(beginIndex, endIndex, gloss, null);
	}

	@Override
	public void setAnnotation(int beginIndex, int endIndex, G gloss, T tag) {
		// size is bumped first, so ensureCapacity sizes the arrays for the new slot.
		int index = this.size++;
		this.ensureCapacity(index);
		this.beginIndex[index] = beginIndex;
		this.endIndex[index] = endIndex;
		this.gloss[index] = gloss;
		this.tag[index] = tag;
	}
	protected final String text(int index) {
		try {
			// Offsets are relative to the text from setText; a span out of range is rethrown with
			// both offsets and the text in the message.
			return this.text.substring(this.beginIndex[index], this.endIndex[index]);
		} catch (StringIndexOutOfBoundsException e) {
			throw new StringIndexOutOfBoundsException(
					Messages.getString("error.annotation.text.bounds", //$NON-NLS-1$
							this.beginIndex[index], this.endIndex[index], this.text));
		}
	}
	public Iterator<Token<G, T>> iterator() {
		// Each Token keeps the position at which it was returned, so a Token fetched earlier still
		// reports its own annotation after next() is called again.
		return new Iterator<Token<G, T>>() {
			int pivot = -1;
			@Override
			public boolean hasNext() {
				return pivot + 1 < size;
			}

			@Override
			public Token<G, T> next() {
				this.pivot++;
				final int current = this.pivot;

				return new Token<G, T>() {
					@Override
					public int getBeginIndex() {
						// Reads the current arrays when called, so a Token read after clear sees
						// the reset values.
						return beginIndex[current];
					}
					@Override
					public int getEndIndex() {
						return endIndex[current];
					}
					@Override
					public G getGloss() {
						return gloss[current];
					}
					@Override
					public T getTag() {
						return tag[current];
					}
				};
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Grows the annotation arrays by doubling until they can hold the given index.
	 *
	 * @param index
	 */
	protected void ensureCapacity(int index) {
		if (index < this.beginIndex.length) {
			return;
		}

		// Example: with length 16 and index 16, dim doubles once to 32; with index 40 it doubles
		// to 64.
		int dim = this.beginIndex.length;
		while (dim <= index) {
			dim *= 2;
		}

		this.beginIndex = resize(this.beginIndex, dim);
		this.endIndex = resize(this.endIndex, dim);
		this.gloss = resize(this.gloss, dim);
		this.tag = resize(this.tag, dim);
	}

	protected static <T> T resize(T node, int dim) {
		@SuppressWarnings("unchecked")
		T clone = (T) Array.newInstance(node.getClass().getComponentType(), dim);

		System.arraycopy(
				node,
				0,
				clone,
				0,
				Math.min(Array.getLength(node), dim));
		return clone;

	}
}
