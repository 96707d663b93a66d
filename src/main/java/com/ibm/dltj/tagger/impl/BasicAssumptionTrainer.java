/*
 * Learns two lookup tables from tagged annotations, where each annotation's gloss and tag share
 * the type T. process first builds the pretag book: words whose commonest tag far outnumbers the
 * rest are fixed to that tag, and their annotations are overwritten with it. It then builds the
 * mapping book from ambiguous glosses often resolved to a tag outside the gloss. Both books live
 * in the dictionary at the URL, and the tag handler given through setFeature does all tag
 * splitting, so it must be set after open and before process.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

class BasicAssumptionTrainer<T> extends AbstractTagger<T, T> {
	protected PretagBook<T> pretag;
	protected MappingBook<T, T> mapping;
	protected TagHandler<T> handler;


	/**
	 * Defaults that setFeature can replace: the pretag pair limits how many words are kept and how
	 * many times the top tag must outnumber the second, and the mapping pair limits how many
	 * mappings are kept and the minimum count of a pair.
	 */
	protected int MAX_NUMBER_OF_PRETAG_WORD = 10;
	protected int THRESHOLD_FOR_PRETAG_WORD = 20;

	protected int MAX_NUMBER_OF_TAG_MAPPING = 10;
	protected int THRESHOLD_FOR_TAG_MAPPING = 10;


	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}
	public BasicAssumptionTrainer() {}

	protected void open(URL url, int capacity) throws IOException {
		super.open(url, capacity);

		// Only an existing dictionary file is loaded; the URL must be a file URL, since File(URI)
		// rejects other schemes.
		if (new File(URI.create(this.url.toString())).exists()){
			this.dictionary.open();
		}

		// Books from a loaded dictionary are reused but emptied, so after a run they hold only
		// what that run learned.
		this.pretag = (PretagBook<T>) this.dictionary.getResource("pretag.lst"); //$NON-NLS-1$
		if (this.pretag == null) {
			this.pretag = new PretagBook<T>("pretag.lst"); //$NON-NLS-1$
			this.dictionary.addResource(this.pretag.getId(), this.pretag);
		} else {
			this.pretag.clear();
		}

		this.mapping = (MappingBook<T, T>) this.dictionary.getResource("mapping.lst"); //$NON-NLS-1$
		if (this.mapping == null) {
			this.mapping = new MappingBook<T, T>("mapping.lst"); //$NON-NLS-1$
			this.dictionary.addResource(this.mapping.getId(), this.mapping);
		} else {
			this.mapping.clear();
		}
	}

	public void save() throws IOException {
		super.save();
	}

	public void close() throws IOException {
		super.close();
		this.pretag = null;
		this.mapping = null;
	}

	public void clear() {
		super.clear();
		if (this.pretag != null) {
			this.pretag.clear();
		}
		if (this.mapping != null) {
			this.mapping.clear();
		}
	}


	@Override
	public <V> void setFeature(String name, V value) {
		super.setFeature(name, value);

		// The value for each of the four limit names must be an Integer, or the cast throws
		// ClassCastException; super.setFeature has already stored it in the feature map.
		if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-pretag-word")) {
			this.MAX_NUMBER_OF_PRETAG_WORD = (Integer) value;
		} else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-pretag-word")) {
			this.THRESHOLD_FOR_PRETAG_WORD = (Integer) value;
		} else if (name.equals(
				"com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-tag-mapping")) {
			this.MAX_NUMBER_OF_TAG_MAPPING = (Integer) value;
		} else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-tag-mapping")) {
			this.THRESHOLD_FOR_TAG_MAPPING = (Integer) value;
		} else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.tag-handler")) {

			// pretag and mapping are only created in open, so this name must be set after open;
			// one handler serves as both input and output handler of the mapping.
			this.handler = (TagHandler<T>) value;

			this.pretag.setHandler(this.handler);
			this.mapping.setInputHandler(this.handler);
			this.mapping.setOutputHandler(this.handler);
		} else if (name.equals("com.ibm.dltj.tagger.dictionary.name")) {
			this.dictionary.getDescription().setName((String) value);
		} else if (name.equals("com.ibm.dltj.tagger.dictionary.provider")) {
			this.dictionary.getDescription().setProvider((String) value);
		} else if (name.equals("com.ibm.dltj.tagger.dictionary.copyright")) {
			this.dictionary.getDescription().setCopyrightStatement((String) value);
		} else if (name.equals("com.ibm.dltj.tagger.dictionary.build-number")) {
			this.dictionary.getDescription().setBuildNumber((String) value);
		}
	}

	public void process() throws DLTException {
		// preprocessing using pretag
		this.process_pretag();

		// Pretag runs first so the book is filled before this lookup. An overwritten annotation
		// gets equal gloss and tag, which process_mapping skips, so words settled by the pretag
		// book yield no mappings.
		for (int i = 0; i < this.size; ++i) {
			T g =  this.pretag.get(this.text(i));

			if (g != null) {
				this.gloss[i] = g;
				this.tag[i] = g;
			}
		}

		this.process_mapping();
	}

	/**
	 * Collects words whose most frequent tag clearly dominates the others and adds them to the pretag book.
	 */
	private void process_pretag() {
		// map(word -> map(tag --> count))
		Map<String,HashMap<T, Integer>> wordmap = new HashMap<String,HashMap<T, Integer>>();

		for (int index = 0; index < this.size; ++index) {
			String word = this.text(index);
			HashMap<T, Integer> pretagMap = wordmap .get(word);
			if (pretagMap == null) {
				pretagMap = new HashMap<T, Integer>();
				wordmap.put(word, pretagMap);
			}

			// An ambiguous tag counts once per member: tag "NN,VB" on "run" adds 1 to NN and 1 to
			// VB.
			for (T key : this.handler.split(this.tag[index])) {
				Integer count = pretagMap.get(key);
				if (count == null) {
					pretagMap.put(key, 1);
				} else {
					pretagMap.put(key, count + 1);
				}
			}
		}

		Map<String,Pair<T,Integer>> candidates = new HashMap<String,Pair<T,Integer>>();
		for (Entry<String,HashMap<T, Integer>> wordmap_entry : wordmap.entrySet()) {
			String word = wordmap_entry.getKey();

			HashMap<T, Integer> pretagMap = wordmap_entry.getValue();
			// A word seen with only one distinct tag is skipped and never enters the pretag book.
			if (pretagMap.keySet().size() <= 1) {
				continue;
			}

			T winner = null;
			int best = 0;
			int second = 0;
			int sum = 0;
			for (Entry<T, Integer> pretag_entry : pretagMap.entrySet()) {
				T tag = pretag_entry.getKey();
				int count = pretag_entry.getValue();
				sum += count;
				// Tracks the two largest counts in one pass; a count equal to best falls to the
				// else branch and becomes second.
				if (count > best) {
					second = best;
					best = count;
					winner = tag;
				} else if (count > second) {
					second = count;
				}
			}

			if (second != 0) {
				// Integer division: best 42 and second 2 give 21, which passes the default
				// threshold 20; best 40 and second 2 give exactly 20 and fail.
				int ratio = best / second;
				if (ratio > this.THRESHOLD_FOR_PRETAG_WORD) {
					candidates.put(word, new Pair<T,Integer>(winner, best));
				}
			}
		}

		//map(word -> P(%tag, %count))
		List<Entry<String, Pair<T,Integer>>> list = new ArrayList<Entry<String, Pair<T,Integer>>>(candidates.entrySet());
		// Sorts candidates by the winner's count, highest first, so the limit below keeps the most
		// frequent words.
		Collections.sort(list, new Comparator<Entry<String, Pair<T,Integer>>>() {

			public int compare(Entry<String, Pair<T,Integer>> obj1,
					Entry<String, Pair<T,Integer>> obj2) {
				Pair<T,Integer> first = obj1.getValue();
				Pair<T,Integer> second = obj2.getValue();

				int firstVal = first.value;
				int secondVal = second.value;
				return secondVal - firstVal;
			}
		});

		int limit = this.MAX_NUMBER_OF_PRETAG_WORD;
		for (int i = 0; i < limit && i < list.size(); i++) {
			Entry<String, Pair<T,Integer>> entry = list.get(i);
			String word = entry.getKey();
			T tag = entry.getValue().key;

			this.pretag.add(word, tag);
		}
	}

	/**
	 * Collects frequent mappings from ambiguous glosses to differing tags and adds them to the mapping book.
	 */
	private void process_mapping() {
		// building candidate list.
		Map<Pair<T,T>,Integer> table = new HashMap<Pair<T,T>,Integer>();
		for (int i = 0; i < this.size; i++) {
			T key = this.gloss[i];
			T value = this.tag[i];

			// Only annotations whose gloss is ambiguous and differs from its tag are counted,
			// keyed by the (gloss, tag) pair.
			if (this.handler.isAmbiguous(key) && !key.equals(value)) {
				Pair<T,T> pair = new Pair<T,T>(key, value);

				int count = 1;

				if (table.containsKey(pair)) {
					count = table.get(pair) + 1;
				}

				table.put(pair, count);
			}
		}

		// filter candidate which has maximum term for similar pair.
		Map<Pair<T,T>, Integer> filtered_candidate = new ConcurrentHashMap<Pair<T,T>, Integer>();

		// for memoize high scored candidate.
		Map<T, Integer> memoize = new HashMap<T, Integer>();

		// For each gloss only the pair with the highest count above the threshold can survive; on
		// equal counts the pair met first in map order wins. Example with threshold 10: gloss
		// "NN,VB" resolved to "VB" 15 times and "JJ" 12 times; "VB" sets the memo to 15 and evicts
		// or blocks "JJ", but is itself dropped because VB is already in the gloss, so that gloss
		// gets no mapping.
		for (Entry<Pair<T,T>, Integer> entry : table.entrySet()) {
			Pair<T,T> pair = entry.getKey();
			int count = entry.getValue();

			T key = pair.key;
			T value = pair.value;

			if (memoize.containsKey(key) && count <= memoize.get(key)) {
				continue;
			}

			if (count <= this.THRESHOLD_FOR_TAG_MAPPING) {
				continue;
			}

			// The memo is set before the containDifferentTag check, so a higher-count pair removes
			// lower ones for its gloss even when it is not added itself.
			memoize.put(key, count);

			// filtered_candidate is a ConcurrentHashMap, so removing entries while iterating its
			// entry set does not throw ConcurrentModificationException.
			for (Entry<Pair<T,T>, Integer> protected_entry : filtered_candidate.entrySet()) {
				Pair<T,T> protected_pair = protected_entry.getKey();
				if (key.equals(protected_pair.key)) {
					filtered_candidate.remove(protected_pair);
				}
			}

			if (!this.containDifferentTag(key, value)) {
				continue;
			}

			filtered_candidate.put(pair, count);
		}

		List<Entry<Pair<T,T>, Integer>> list = new ArrayList<Entry<Pair<T,T>, Integer>>(filtered_candidate.entrySet());
		Collections.sort(list, new Comparator<Entry<Pair<T,T>, Integer>>() {

			public int compare(Entry<Pair<T,T>, Integer> obj1, Entry<Pair<T,T>, Integer> obj2) {
				int first = obj1.getValue();
				int second = obj2.getValue();
				return second - first;
			}
		});

		int limit = this.MAX_NUMBER_OF_TAG_MAPPING;
		for (int i = 0; i < limit && i < list.size(); i++) {
			Entry<Pair<T,T>, Integer> entry = list.get(i);
			Pair<T,T> pair = entry.getKey();
			T key = pair.key;
			T value = pair.value;

			this.mapping.add(key, value);
		}
	}

	/**
	 * Tells whether value holds a tag that key does not hold.
	 */
	private boolean containDifferentTag(T key, T value) {
		// Example: gloss "NN,VB" with tag "JJ" gives true; with tag "VB" it gives false.
		for (T element : this.handler.split(value)) {
			boolean flag = false;

			for (T gt : this.handler.split(key)) {
				if (gt.equals(element)) {
					flag = true;
				}
			}

			if (!flag) {
				return true;
			}
		}

		return false;
	}
}
