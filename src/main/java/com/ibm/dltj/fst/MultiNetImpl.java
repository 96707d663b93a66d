package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.GlossReader;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.MapperGloss;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * Basic implementation of MultiNet
 */
public class MultiNetImpl extends Net implements MultiNet {

	static String getCopyright() {
		return MultiNet.COPYRIGHT;
	}

	
	/**
	 * @return integer indicating the file format used
	 **********************************************************************************************************/
	public int getFileFSTFormat() {
		// This implementation always reports the object-node format, whatever the stream it was
		// read from.
		return FILE_FST_FORMAT_OBJECT;
	}
	
	/**
	 * Sets node's GlossCollection
	 */
	void processNew(Node node, Object o) throws DLTException {
		// A new node gets a fresh one-element collection, so the data passed in must be a Gloss or
		// the cast fails.
		GlossCollection gc = new GlossCollection();
		gc.add((Gloss) o);
		((WritableNode) node).setGloss(gc);
	}

	/**
	 * Adds Gloss to node's collection
	 */
	void processExisting(Node node, Object o) throws DLTException {
		GlossCollection gc = node.getGloss();
		// The instanceof test also rejects a null collection, so a node without glosses raises the
		// same error as a wrong data type.
		if (gc instanceof GlossCollection && o instanceof Gloss) {
			((GlossCollection) gc).add((Gloss) o);
		} else {
			throw new DLTException(Messages.getString("error.gloss.unexpected"));
		}
	}
	
	/**
	 * A simple reader for processing fst elements read in
	 * from a serialized common lexicon.
	 */
	private static class SimpleGlossReader extends GlossReader 
	implements GlossProcessor {

		// A map linking the read in index to 
		// a "convenience" mapper gloss element
		// Map is also used to store the recalculated gloss
		Object [] map;

		/**
		 * Set a map large enough to manage the size
		 * @param size
		 */
		SimpleGlossReader(int size) {
			super();
			// A negative or zero slot count from the stream gives an empty map instead of a
			// NegativeArraySizeException.
			map = new Object [size>0?size:0];
		}

		/**
		 * Replaces a mapper gloss by the collection it refers to.
		 */
		public final Object process (Object ref) {
			Object retval = null;
			if (ref == null || (!(ref instanceof MapperGloss))) {
				return ref;
			} else {
				// A MapperGloss is replaced by the collection stored at its map slot; a slot not
				// yet filled yields null.
				retval = map[((MapperGloss)ref).map];
			}
			return retval;
		}

		/**
		 * Returns the mapped object, or a MapperGloss placeholder
		 * if the slot has not been filled yet.
		 */
		public Object recalc(long l) throws DLTException {
			// -1 marks a node that has no gloss.
			if (l == -1)
				return null;

			int impl = decode_ordinal ((int)l);
			// While the collections are still unread, the slot is empty and a placeholder carries
			// the index, to be resolved later by process.
			return 
			(map[impl]==null)?
					(new MapperGloss(impl)):
						(map[impl]);
		}

		/**
		 * Empty
		 */
		public final void reset() {}

	}

	/** 
	 * Reads in the FST and Gloss file data.
	 * @param in data to be read in.
	 * @param read_flags
	 * @throws DLTException
	 * @throws IOException
	 ***********************************************************************************/
	public long readContents(DataInput in, int read_flags) throws DLTException, IOException {
		// Stream layout: FST signature, one skipped int, slot count, the net, the gloss count,
		// collections each ended by -1, then the footer.
		int sig = in.readInt();
		if (sig != SIGNATURE_FST)
			throw new DLTException(Messages.getString("error.dict.signature"));
		// skipped header field
		in.readInt();
		int slots_total = in.readInt();
		// The reader has to exist before the net is read, because net reading calls recalc for
		// each gloss reference.
		SimpleGlossReader shell = new SimpleGlossReader(slots_total);

		super.read_contents(in, shell);

		int points_to = in.readInt();
		int remaining_inputs = points_to;
		int pos = 0;
		int total = 0; 
		// Loops until the count of ordinals read equals the header count. With points_to 5 and
		// collections of 2 and 3 ordinals, the loop runs twice. If a collection is empty it
		// subtracts 0, so the data must add up exactly or pos runs past the map.
		while (remaining_inputs != 0) {
			total = 0;
			GlossCollection entry = new GlossCollection();
			int ordinal;
			while ((ordinal = in.readInt()) != -1) {
				entry.add(new MapperGloss(ordinal), ownerDictionary);
				total++;
			}
			// The slot number is the order in which collections appear, and it matches the index
			// that recalc decoded.
			shell.map[pos++] = entry;
			remaining_inputs -= total;
		}

		int terminator = in.readInt();
		if (terminator != SIGNATURE_FOOTER)
			throw new DLTException(Messages.getString("error.marker"));

		// Placeholders are resolved only after every slot has been filled; the map is then dropped
		// so it can be collected.
		processGlosses(shell);
		shell.map = null;

		return(points_to);
	}

	/**
	 * Specialized removal method which only deletes a particular
	 * gloss. If the gloss is null or the collection becomes empty,
	 * the key itself is removed.
	 ***********************************************************************************/
	public void removeGloss(CharacterIterator key, int i, Gloss gloss) throws DLTException {
		// The lookup advances the iterator, so the start index is saved and restored before remove
		// walks the key again.
		int pos = key.getIndex();
		GlossCollection alist = get(key, i);
		if (gloss != null) {
			// If the key is absent, get returns null and this call throws.
			alist.remove(gloss);
		}
		if (gloss == null || alist.isEmpty()) {
			key.setIndex(pos);
			remove(key, i);
		}
	}

	/**
	 * Not supported by this implementation.
	 ***********************************************************************************/
	public void contract() throws DLTException {
		// Always throws; this FST cannot be contracted.
		throw new DLTException(Messages.getString("notimplement.method"));
	}

	/**
	 * Not supported by this implementation.
	 ***********************************************************************************/
	public WritableNode newNode(int i, int frameLength) throws DLTException {
		// Always throws; nodes cannot be created through this method here.
		throw new DLTException(Messages.getString("notimplement.method"));
	}

	/**
	 * Sets up the node used to start recognition.
	 * @param firstNode
	 ***********************************************************************************/
	public void setFirstNode(Node firstNode) {
		first = firstNode;
	}

	/**
	 * @see com.ibm.dltj.fst.MultiNet#startBuild(boolean)
	 */
	public void startBuild(boolean isMutable) {
	}

	/**
	 * @see com.ibm.dltj.fst.MultiNet#endBuild()
	 */
	public int endBuild() {
		// Nothing is shared in this implementation, so the shared count is always 0.
		return 0;
	}

	/**
	 * Return the MultiNet
	 */
	public MultiNet getMultiNet() {
		return this;
	}

}
