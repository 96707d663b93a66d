package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Class used for storing words.
 *
 *  The terminal representation is as follow:
 *  Transition index specifies one of arcs:
 *     1 : unused character
 *     2 : hash offset
 *     3 : word gloss
 *     4 and up : characters
 *  Based on character value the following values are expected:
 *   hash : offset added to the hash of the word; the word is allocated at
 *          (offset+hash) mod (hash mask+1), if that value is already taken
 *          the next offset is tried.
 *   gloss :  index to the collection of glosses.
 */
class IntegerDictionary
implements PerfectWordHash, NetGenericStatistics, NetGenericInitializer
{
	/**
	 * Fixed notice text returned as is; nothing in this class reads it.
	 */
	final static String getCopyright()
	{
		return
   "\n\nLicensed Materials - Property of Acme\n"
			+ "ASW16ZZ\n"
			+ "(C) Copyright Acme Inc. 2003, 2009. All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n\n"
			;
	}


	/** Collection of written nodes (written with the same char mapping)  */
	final NetGeneric net;

	/** Character mapping */
	final CharacterMap char_map;

	/** Handler of the gloss collections referenced from the net. */
	final GlossCollectionHandler glosses;

	/** True once the gloss reference counts were initialized from the net. */
	private boolean glossesRefCountInitialized = false;

	/** Normalizer */
	final Normalizer normalizer;

	/** Hasher */
	final StringHash hasher;

	/** Create new Character MAP with proper settings */
	public static CharacterMap createCharacterMap()
	{
		// The map keeps its character indices at INDEX_FIRST_LINK and above, so indices 1 to 3
		// stay free for the unused, entry and lemma-gloss transitions.
		return new CharacterMapImpl(INDEX_FIRST_LINK,
												  HASH_INDEX_STAGES);
	}


	/** Create new node with supplied character mapping, normalizer, and hasher */
	public IntegerDictionary(NetGenericInitializer   initializer,
									 CharacterMap            character_map,
									 GlossCollectionHandler  glosses,
									 Normalizer              normalizer,
									 StringHash              hasher)
	{
		this.glosses = glosses;
		// Unless another initializer is supplied, the net calls back into this dictionary to
		// initialize itself.
		net = new  NetGenericImpl(INDEX_FIRST_LINK,
								 new NetGenericGlossManipulator(this.glosses, null),
								 initializer == null ? this : initializer);
		char_map = (character_map == null)
		         ? createCharacterMap()
		         : character_map;
		// The map is attached only after the net exists, and the net is then told to use this
		// class to print its transitions.
		char_map.attachToNet(net);
		net.setTransitionToStringMapper(this);

		this.normalizer = normalizer;
		this.hasher = hasher;
		hashes_used = new HashSet<Integer>();
	}


	/** Prepare for storing of first valid entry */
	public void reset()
	{
		net.reset();
		char_map.reset();
		hashes_used.clear();
	}


	/** Prepares the dictionary for modification, collecting the hashes already used. */
	public void startModify()
	throws DLTException
	{
		net.startModify();
		char_map.startModify();
		// Rebuilds the set of taken hash slots from the entries already stored, so that new words
		// never reuse a slot that an existing word owns.
		applyForEachEntry("", net.first_base(), new EntryProcessor()
		{
			public void apply(String prefix,int base)
			{
				hashes_used.add(
					getHash(hasher.getHash(
							new StringCharacterIterator(prefix),
							prefix.length()),
						base));
			}
		});
		if (!glosses.buildStarted())
		{
			glosses.startBuild(true);
			glosses.create_collections();
		}
		// Reference counts are set up from the net only once per load, because counting them a
		// second time would double every count. load() clears the flag.
		if (!glossesRefCountInitialized)
		{
			net.forAllInstances(INDEX_LEMMA_GLOSS,
									  new NetGeneric.ChangeEncapsulator()
			{
				public int Apply(int i)
				throws DLTException
				{
					return glosses.processNewReference(i);
				}
			});
			glossesRefCountInitialized = true;
		}
	}


	/** Ends modification and clears hashes used. */
	public void endModify()
	{
		// The set of taken slots is needed only while the dictionary is being modified, so it is
		// cleared here.
		net.endModify();
		char_map.endModify();
		hashes_used.clear();
	}


	/** Returns true if no entires were added to the hash */
	public boolean isEmpty()
	{
		return net.isEmpty();
	}


	/** Returns maximal possible returned value */
	public int getMaxHash()
	{
		// This is one above the largest value getHash can return. With HASH_MASK = 2097151 and
		// INDEX_FIRST_LINK = 4, the largest hash is 2097155 and this returns 2097156.
		return HASH_MASK + INDEX_FIRST_LINK + 1;
	}


	/** Load data for hash */
	public void load(DataInput dataInput)
	throws IOException, DLTException
	{

		// The character map is read first because the net's index limit comes from it, and the net
		// data is read only after that limit is set.
		char_map.load(dataInput, net);
		net.setMaxIndex(char_map.getMaxIndex());
		NetGenericFactory.load(dataInput, net);
		// The newly loaded net has no reference counts yet, so the next startModify must count
		// them.
		glossesRefCountInitialized = false;
	}


	/** Save data.
	 *  @return size of saved data */
	public long save(DataOutput dataOutput)
	throws IOException, DLTException
	{
		long result = 0;

		// The write order matches the read order in load(): character map first, then the net.
		result += char_map.save(dataOutput, net);
		result += NetGenericFactory.save(dataOutput, net);
		return result;
	}


	/** Applies given entry processor to all entires */
	private void applyForEachEntry(String         prefix_text,
											 int            prefix_base,
											 EntryProcessor entryProcessor)
	{
		if (net.transitionPresent(prefix_base, INDEX_ENTRY))
		{
			entryProcessor.apply(prefix_text,
										net.transitionValue(prefix_base, INDEX_ENTRY));
		}
		// Index 0 and the special transitions below INDEX_FIRST_LINK are skipped, so only
		// character links are followed.
		final int usedEntries = net.getMaxIndex();

		for (int i = INDEX_FIRST_LINK; i < usedEntries; ++i)
		{
			if (net.transitionPresent(prefix_base, i))
			{
				applyForEachEntry(prefix_text + char_map.invert(i),
										net.transitionValue(prefix_base, i),
										entryProcessor);
			}
		}
	}


	/** Set of used hashes */
	final Set<Integer> hashes_used;


	/** Returns first free hash offset for the given hash and marks it used */
	int selectHashOffset(int base_hash)
	throws DLTException
	{
		int result = 0;

		// Linear probing: offsets 0, 1, 2 and so on are tried until a free slot turns up. If all
		// 2^21 slots are taken, this loop never ends.
		while (hashes_used.contains(getHash(base_hash, result)))
		{
			++result;
		}
		hashes_used.add(getHash(base_hash, result));
		return result;
	}


	/** Adds new entry to the list */
	public void addEntry(Query query, Gloss gloss)
	throws DLTException
	{
		// The hasher moves the iterator forward, so its position is saved here and put back before
		// each later pass over the same text.
		final int index_save = query.normalized_form.getIndex();
		final int base_hash = hasher.getHash(query.normalized_form,
														query.nf_length);
		query.normalized_form.setIndex(index_save);

		int hash_offset = -1;
		int gloss_index = -1;

		// A word that is already stored keeps its hash offset, so its hash stays the same when a
		// gloss is added later.
		if (!net.isEmpty())
		{
			int fsa_last_base = net.getEntry(
				char_map.makeIterator(query.normalized_form, query.nf_length, 0));
			if (net.transitionPresent(fsa_last_base, INDEX_ENTRY))
			{
				hash_offset = net.transitionValue(fsa_last_base, INDEX_ENTRY);
				if (net.transitionPresent(fsa_last_base, INDEX_LEMMA_GLOSS))
				{
					gloss_index = net.transitionValue(fsa_last_base, INDEX_LEMMA_GLOSS);
				}
			}
		}

		// Only a new word gets a slot; the offset is written into the entry transition so that
		// later lookups give the same hash.
		if (hash_offset == -1)
		{
			hash_offset = selectHashOffset(base_hash);
			query.normalized_form.setIndex(index_save);
			net.modifyEntry(
				char_map.makeAddingIterator(query.normalized_form,
														  query.nf_length,
														  INDEX_ENTRY),
				new NetGeneric.ChangeEncapsulator.Setter(hash_offset));
		}
		if (gloss != null)
		{
			// Can put into the node new list of glosses.
			query.normalized_form.setIndex(index_save);
			LemmaGlossAdder gc_adder = new LemmaGlossAdder(gloss);
			net.modifyEntry(
				char_map.makeAddingIterator(query.normalized_form,
														  query.nf_length,
														  INDEX_LEMMA_GLOSS),
				gc_adder);
			query.gloss = gc_adder.gc_after_add;
		}
		else
		{
			// When no gloss is given, the query returns the existing collection. gloss_index is -1
			// if the word had none.
			query.gloss = glosses.getGlossByIdx(gloss_index);
		}
		// The hash is computed from the offset chosen above, so it matches what performQuery
		// returns for this word.
		query.hash = getHash(base_hash, hash_offset);
	}


	/** Returns normalizer used by the dictionary */
	public Normalizer getNormalizer()
	{
		return normalizer;
	}


	/** Returns the effective hash based on offset and hash specified */
	int getHash(int hash_value, int offset_of_hash)
	{
		// Example: a hash of 2097150 with offset 3 wraps round to (2097153 & 2097151) = 1, which
		// gives 1 + 4 = 5. The result is always between 4 and 2097155.
		return INDEX_FIRST_LINK
			+ ((hash_value + offset_of_hash) & HASH_MASK);
	}


	// Inherited doc comment
	public void performQuery(Query query)
	{
		// The normalizer may produce a chain of variant queries, and each one is looked up in
		// turn.
		for (normalizer.normalize(query); query != null; query = query.next)
		{
			final int index_saved = query.normalized_form.getIndex();
			int fsa_base = net.getEntry(char_map.makeIterator(query.normalized_form, query.nf_length, 0));

			if (net.transitionPresent(fsa_base, INDEX_ENTRY))
			{
				// Resets the query properly.
				query.normalized_form.setIndex(index_saved);
				query.hash = getHash(hasher.getHash(query.normalized_form, query.nf_length),
											net.transitionValue(fsa_base, INDEX_ENTRY));
				if (net.transitionPresent(fsa_base, INDEX_LEMMA_GLOSS))
				{
					query.gloss = glosses.getGlossByIdx(
						net.transitionValue(fsa_base, INDEX_LEMMA_GLOSS));
					normalizer.filterResult(query);
				}
				else
				{
					query.gloss = null;
				}
			}
			else
			{
				// Not found any entry
				query.hash = INDEX_UNMAPPED;
				query.gloss = null;
			}
		}
	}


	/** Build inverse map */
	private void buildInverseMap(int base, String perfix, Map<Integer, String> m)
	{
		if (net.transitionPresent(base, INDEX_ENTRY))
		{
			// The hash is recomputed from the word text, so it matches the values that
			// performQuery produces.
			m.put(new Integer(
						 	getHash(hasher.getHash(new StringCharacterIterator(perfix),
													 perfix.length()),
								   net.transitionValue(base, INDEX_ENTRY))),
						 perfix);
		}
		final int usedEntries = net.getMaxIndex();

		for (int i = INDEX_FIRST_LINK; i < usedEntries; ++i)
		{
			if (net.transitionPresent(base, i))
			{
				buildInverseMap(net.transitionValue(base, i), perfix + char_map.invert(i), m);
			}
		}
	}

	/** Creates map from hash to word */
	public Map<Integer, String> buildInverseMap()
	{
		Map<Integer, String> result = new HashMap<Integer, String>();

		buildInverseMap(net.first_base(), "", result);
		return result;
	}


	/** Factory method for creating merger node */
	private NetGenericMerger.MergerNode getMergerNode(IntegerDictionary this_dict,
												Map<Integer, Integer> this_entry_map,
												Map<Integer, Integer> this_ldh_map,
												GlossProcessor new_gloss_processor)
	{
		// This one iterator is reused for every node, so hashing in startCopy creates no new
		// objects.
		final StringCharacterIterator sci = new StringCharacterIterator("");

		class IDMergerNode implements NetGenericMerger.MergerNode
		{
			IDMergerNode(int base_, String perfix_)
			{
				base   = base_;
				string = perfix_;
			}

			// Inherited doc-comment
			public boolean startCopy()
			throws DLTException
			{
				if (net.transitionPresent(base, INDEX_ENTRY))
				{
					int offset, offset_new;

					// -1 means the word is not yet present in the destination dictionary.
					offset = this_dict.net.getEntry(
						this_dict.char_map.makeIterator(string, 2));

					offset_new = net.transitionValue(base, INDEX_ENTRY);

					if (offset == offset_new)
					{
						// All is fine OLD dictionary agrees with its own hashing
					}
					else
					{
						sci.setText(string);
						final int this_hash = hasher.getHash(sci, string.length());
						// A new word takes a fresh slot in the destination. Only then does
						// new_offset become set, so the merged node carries an entry transition
						// for it.
						if (offset == -1)
						{
							offset = this_dict.selectHashOffset(this_hash);
							new_offset = offset;
						}
						// Where the hash differs, callers get a map from the old hash to the new
						// one so they can rewrite their stored hashes.
						if (offset != offset_new)
						{
							this_entry_map.put(getHash(this_hash,offset_new),
													 this_dict.getHash(this_hash, offset));
						}
					}
				}
				// Make sure the destination character map knows all characters
				// of the outgoing links.
				final int usedEntries = net.getMaxIndex();

				for (int i = INDEX_FIRST_LINK; i < usedEntries; ++i)
				{
					if (net.transitionPresent(base, i))
					{
						this_dict.char_map.translateAdding(char_map.invert(i));
					}
				}
				return true;
			}


			/** Returns list of transitions to be made */
			public int[] gatherLinks()
			{
				int [] result = net.gatherNodeLinks(base);
				for (int i = 0; i < result.length; ++i)
				{
					result[i] = this_dict.char_map.translate(
						char_map.invert(result[i]));
				}
				// Translating into the destination map changes the link indices, so the order has
				// to be restored by sorting.
				Arrays.sort(result);
				return result;
			}


			// Inherited doc comment
			public boolean transitionPresent(int index)
			{
				switch (index)
				{
					case INDEX_UNMAPPED:
						return false;
					case INDEX_ENTRY:
						return new_offset != -1;
					case INDEX_LEMMA_GLOSS:
						return net.transitionPresent(base, index);
				}
				// The index is given in the destination map's numbering, so it is turned back into
				// a character and then into this net's numbering.
				return net.transitionPresent(base,
					char_map.translate(this_dict.char_map.invert(index)));
			}


			// Inherited doc comment
			public Object transitionValue(int index)
			throws DLTException
			{
				switch (index)
				{
					case INDEX_UNMAPPED:
						return null;
					case INDEX_ENTRY:
						return new Integer(new_offset);

					case INDEX_LEMMA_GLOSS:
					{

						GlossCollection gc = glosses.getGlossByIdx(
							net.transitionValue(base, index));
						GlossCollection result = new GlossCollection();
						for (Gloss gloss_i : (Iterable<Gloss>) gc)
						{
							if (gloss_i instanceof MWEntryLemmaGloss)
							{
								MWEntryLemmaGloss gloss_i_mwel = (MWEntryLemmaGloss)gloss_i;
								// Lemma groups are renumbered through the map that append() built.
								// Groups missing from the map are passed to
								// Utils.translateThroughMap as they are.
								result.add(gloss_i_mwel.copyNewLemmaGroup(
									Utils.translateThroughMap(gloss_i_mwel.getLemmaGroup(),
																	this_ldh_map)));
							}
							else
							{
								result.add(gloss_i);
							}
						}
						return new_gloss_processor.process(result);
					}
				}
				return null;
			}


			// Inherited doc comment
			public NetGenericMerger.MergerNode getTransition(int index)
			{
				char invert = this_dict.char_map.invert(index);
				NetGenericMerger.MergerNode result = new IDMergerNode(
					net.transitionValue(base, char_map.translate(invert)),
					string + invert);

				return result;
			}


			/** Finalizes copy */
			public void finalizeCopy() {}


			// Private attributes

			private int    base;
			/** Offset of a new hash value */
			private int    new_offset = -1;
			private String string;
		}
		return new IDMergerNode(net.first_base(), "");
	}


	/** Collects lemma/gloss pairs of all entries, grouped by lemma group */
	private final void collectLemmaGroups(
		int                                  base,
		String                               lemma,
		List<Collection<Utils.ModifiableObjectPair<String, Gloss>>> lemma_group_map)
	{
		if (net.transitionPresent(base, INDEX_LEMMA_GLOSS))
		{
			GlossCollection gc = glosses.getGlossByIdx(
				net.transitionValue(base, INDEX_LEMMA_GLOSS));
			for (Gloss gloss : (Iterable<Gloss>) gc)
			{
				if (gloss instanceof MWEntryLemmaGloss)
				{
					MWEntryLemmaGloss gloss_mwel = (MWEntryLemmaGloss)gloss;
					int lg = gloss_mwel.getLemmaGroup();

					while (lemma_group_map.size() <= lg)
					{
						lemma_group_map.add(new ArrayList<Utils.ModifiableObjectPair<String, Gloss>>());
					}
					lemma_group_map.get(lg).add(new Utils.ModifiableObjectPair<String,Gloss>(lemma, gloss_mwel));
				}
			}
		}
		int used_indices = net.getMaxIndex();
		for (int i = INDEX_FIRST_LINK; i < used_indices; ++i)
		{
			if (net.transitionPresent(base, i))
			{
				collectLemmaGroups(net.transitionValue(base, i),
										 lemma + char_map.invert(i),
										 lemma_group_map);
			}
		}
	}


	/** Find lemma groupd id for given
	 *  @param l_gloss_map pairs of lemma string and mwel gloss of one lemma group
	 *  @param used_sym_groups lemma groups already assigned in the destination dictionary
	 *  @return lemma group index in the destination dictionary */
	public int assignLemmaGroup(Collection<Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>> l_gloss_map,
										 BitSet used_sym_groups)
	{
		// An empty group yields -1.
		if (l_gloss_map.isEmpty())
		{
			return -1;
		}
		// common_sym_groups is the set of destination groups in which every lemma of this group
		// already has an equal gloss. non_common_sym_groups collects groups that are already used
		// or already hold different glosses.
		BitSet common_sym_groups = null;
		BitSet non_common_sym_groups = (BitSet)used_sym_groups.clone();
		for (Utils.ModifiableObjectPair<String,MWEntryLemmaGloss> gloss_items : l_gloss_map)
		{
			final String lemma = gloss_items.l;
			final MWEntryLemmaGloss gloss = gloss_items.r;
			final int gc_index = net.getEntry(char_map.makeIterator(lemma, INDEX_LEMMA_GLOSS));
			final GlossCollection gc = glosses.getGlossByIdx(gc_index);

			BitSet sym_groups_for_this_lemma = new BitSet();

			if (gc != null)
			{
				for (Gloss gloss_g2 : (Iterable<Gloss>) gc)
				{
					if (!(gloss_g2 instanceof MWEntryLemmaGloss))
					{
						continue;
					}
					MWEntryLemmaGloss g2 = (MWEntryLemmaGloss)gloss_g2;
					if (gloss.equalsIgnoreLemmaGroup(g2))
					{
						sym_groups_for_this_lemma.set(g2.getLemmaGroup());
					}
					else
					{
						non_common_sym_groups.set(g2.getLemmaGroup());
					}
				}
			}

			// The first lemma sets the starting set and drops the groups already taken; each later
			// lemma narrows it down.
			if (common_sym_groups == null)
			{
				common_sym_groups = sym_groups_for_this_lemma;
				// Remove used sym groups
				common_sym_groups.andNot(used_sym_groups);
			}
			else
			{
				common_sym_groups.and(sym_groups_for_this_lemma);
			}
		}
		int result = common_sym_groups != null ? common_sym_groups.nextSetBit(0) : -1;

		// If no existing group fits, the lowest group number that is neither used nor in conflict
		// is chosen.
		if (result == -1)
		{
			result = non_common_sym_groups.nextClearBit(0);
		}
		return result;
	}


	/** Adds another dictionary to this dictionary.
	 *  @param other dictionary to process
	 *  @param entry_hash_map map from hashes in the other dictionary to hashes in this dictionary
	 *  @param lemma_group_hash_map map from old lemma group to the assigned lemma group
	 *  @param new_gloss_processor the processor for new gloss collections */
	public void append(PerfectWordHash      other,
							 Map<Integer, Integer> entry_hash_map,
							 Map<Integer, Integer> lemma_group_hash_map,
							 GlossProcessor        new_gloss_processor)
	throws DLTException
	{
		IntegerDictionary other_ = (IntegerDictionary)other;
		List<Collection<Utils.ModifiableObjectPair<String, Gloss>>> l_gloss_map = new ArrayList<Collection<Utils.ModifiableObjectPair<String, Gloss>>>();
		other_.collectLemmaGroups(other_.net.first_base(), "", l_gloss_map);

		BitSet used_sym_groups = new BitSet();

		// Groups are assigned before the nets are merged, so the merger node can translate lemma
		// groups through lemma_group_hash_map. Groups that keep their number are left out of the
		// map.
		for (int i = 0; i < l_gloss_map.size(); ++i)
		{
			int assigned_ldh = assignLemmaGroup((Collection) l_gloss_map.get(i), used_sym_groups);
			if (assigned_ldh == -1)
			{
				continue;
			}
			used_sym_groups.set(assigned_ldh);
			if (assigned_ldh != i)
			{
				lemma_group_hash_map.put(new Integer(i), new Integer(assigned_ldh));
			}
		}


		// The other dictionary is walked starting at its root, and the nodes are copied into this
		// net.
		net.attachFSA(NetGeneric.IndexIterator.Root,
							other_.getMergerNode(this, entry_hash_map, lemma_group_hash_map, new_gloss_processor));
	}


	/** Dump net into text file */
	public void dumpNet(PrintStream os, int verbose_level)
	{
		net.dumpNet(os, verbose_level);
	}


	/** Returns true if net dumps correctly */
	public boolean dumpNet(PrintStream os)
	{
		return net.dumpNet(os);
	}


	/** Prints statistics of the net */
	public void printStatistics(PrintStream os)
	{
		net.printStatistics(os);
	}


	/** Returns true if net is consistent */
	public boolean verifyConsistency()
	{
		return net.verifyConsistency();
	}


	/** Sets the transition to string mapper of the net */
	public void setTransitionToStringMapper(NetGenericStatistics t)
	{
		net.setTransitionToStringMapper(t);
	}


	// Inherited doc comment
	public String transitionToString(final int index, final int value)
	{
		String result;
		switch (index)
		{
		default:
			result = "" + char_map.invert(index);
			break;

		case INDEX_UNMAPPED:
			result = "*** unused char should not be used ***";
			break;

		case INDEX_ENTRY:
			result = "entry";
			break;

		// This case returns directly, so the "->value" suffix is never added to it.
		case INDEX_LEMMA_GLOSS:
			Object value_object;
			try
			{
				value_object =
					net.getIntegerValueManipulator().getObject(index, value);
			}
			catch (DLTException e)
			{
				value_object = "" + value +'(' + e + ')';
			}
			return "lemma->" + value_object;
		}
		result += "->" + value;
		return result;
	}


	/** Class to be used as adder to net */
	final class GlossCollectionAdder implements NetGeneric.ChangeEncapsulator
	{
		final GlossCollection gc;

		GlossCollection gc_after_add;

		GlossCollectionAdder(GlossCollection gc_)
		{
			gc = gc_;
		}

		public int Apply(int in)
		throws DLTException
		{
			// The handler returns the index of the collection after the add, and that index
			// becomes the new transition value.
			int result = glosses.processGlossCollectionAdd(in, gc);
			gc_after_add = glosses.getGlossByIdx(result);
			return result;
		}
	}


	/** Class to be used as lemma gloss adder. */
	final class LemmaGlossAdder implements NetGeneric.ChangeEncapsulator
	{
		final Gloss lemma_gloss;

		GlossCollection gc_after_add;

		LemmaGlossAdder(Gloss lemma_gloss_)
		{
			lemma_gloss = lemma_gloss_;
		}

		public int Apply(int in)
		throws DLTException
		{
			int result = glosses.processGlossAdd(in, lemma_gloss);
			gc_after_add = glosses.getGlossByIdx(result);
			return result;
		}
	}


	/** Transition of the unused character.   */
	static final int INDEX_UNMAPPED      = 1;
	/** Transition holding the hash offset of the entry. */
	static final int INDEX_ENTRY         = 2;
	/** The entry mapped into the lemma gloss...  */
	static final int INDEX_LEMMA_GLOSS   = 3;
	/** The start of actual character collection */
	static final int INDEX_FIRST_LINK    = 4;

	/** No glosses should reach this value */
	static final int GLOSS_NOT_PRESENT = -1;

	/** Hash of an entry not present, same as INDEX_UNMAPPED */
	static final int ENTRY_NOT_PRESENT = 1;

	/**
	 * Passed to the character map along with INDEX_FIRST_LINK when it is created.
	 */
	final static int HASH_INDEX_STAGES = 3;
	final static int HASH_BITS = 21;

	/** Mask of hash values - 2^HASH_BITS - 1 */
	final static int HASH_MASK         = (1 << (HASH_BITS)) - 1;


	/** Callback applied to each entry of the dictionary.
	 */
	private interface EntryProcessor
	{
		void apply(String text, int entry_base);
	}


}
