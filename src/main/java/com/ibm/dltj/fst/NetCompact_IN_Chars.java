package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.IOException;

/**
 * An intermediate node holding a list of character transitions and their links.
 *
 */
class NetCompact_IN_Chars extends NetCompact_IntermediateNode {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}

	/** This is the offset in the array we want to copy to */
	private int pbase_in_array = -1;
	/** The number of character transitions out of this node. */
	private int char_count;
	/** Array of the characters on the transitions */
	private final int chars[];
	/** Array of the links for the transitions */
	private final int links[];

	/**
	 * Create an empty COMPACT chars node:
	 * @param maxcount maximal number of transitions in this node 
	 */
	protected NetCompact_IN_Chars(int maxcount) {
		// char_count starts at 0; transitions are added up to maxcount.
		this.char_count = 0;
		chars = new int[maxcount];
		links = new int[maxcount];
	}
	
	/**
	 * Load a Chars node which was stored in the file
	 * @param dataIn the stream to load the data from
	 * @param net current network builder
	 * @param charSize size of each cell
	 * @param maxcount number of cells read.
	 * @throws DLTException
	 * @throws IOException
	 */
	public NetCompact_IN_Chars(DataInput dataIn, NetCompact_Builder net,int charSize, int maxcount) throws DLTException, IOException {
		this.char_count = maxcount;
		chars = new int[char_count];
		links = new int[char_count];
		// read the transitions' characters
		switch (charSize) {
		case 1: // one byte characters (csize == 1)
			for (int i = 0; i < char_count; i++) {
				// The byte is masked to 8 bits, so bytes 0x80 to 0xFF become chars 0x80 to 0xFF.
				chars[i] = net.processCharacter((char)(dataIn.readByte()&0xFF));
			}
			break;
		case 2: // two bytes characters (csize == 2)
			for (int i = 0; i < char_count; i++) {
				chars[i] = net.processCharacter((char)(dataIn.readShort()&0xFFFF));
			}
			break;
		default: // else =>? CORRUPTED DICTIONARY
			// Only cell sizes 1 and 2 are readable; any other size stops the load before any link
			// is read.
			throw new DLTException(Messages.format("node.charsize", charSize)); //$NON-NLS-1$
		}
		// read the transitions links
		for (int i = 0; i < char_count; i++) {
			links[i] = dataIn.readInt();
		}
	}

	/**
	 * Loads a NIN node from the stream. If there is a non-empty cell,
	 * processes its character and creates a transition with this character.  
	 * @param useless_boolean here in order to make different constructors.
	 * @param dataIn the stream to read the data from
	 * @param net the network this belongs to
	 * @throws IOException
	 */
	public NetCompact_IN_Chars(boolean useless_boolean, DataInput dataIn, NetCompact_Builder net) throws IOException {
		assert useless_boolean == useless_boolean;
		// The stream holds one int link for every possible char value, 65536 in all, whatever the
		// node's real fan-out.
		this.char_count = 65536;
		int tmp_links[] = new int[char_count];
		int tmp_chars[] = new int[char_count];
		int cnt = 0;
		for (int i = 0 ; i < char_count ; i ++) {
			int link = dataIn.readInt();
			// A link of -1 marks an empty cell; it is skipped, so the kept transitions are packed
			// in ascending character order.
			if( link != -1 ) {
				tmp_links[cnt] = link;
				tmp_chars[cnt] = net.processCharacter((char)i);
				cnt++;
			}
		}
		this.links = tmp_links;
		this.chars = tmp_chars;
		// The arrays stay 65536 long while only the first cnt entries are valid.
		this.char_count = cnt;
	}
	
	/**
	 * Clone constructor
	 * @param other the object to clone from
	 */
	public NetCompact_IN_Chars(NetCompact_IN_Chars other) {
		// We are making the array greater by one element, so that
		// when we add an element, we won't have to reallocate the
		// arrays.
		chars = new int [other.chars.length + 1];
		// The extra slot is what lets addTransition store one more transition without growing the
		// arrays; a second add on the same clone would overflow.
		links = new int [other.links.length + 1];
		this.char_count = other.char_count;
		System.arraycopy(other.chars, 0, this.chars, 0, this.char_count);
		System.arraycopy(other.links, 0, this.links, 0, this.char_count);
	}

	/**
	 * single character constructor
	 * @param _ingoingChar this is the character cell on which the transition is.
	 * @param _pLink this is the transition's link
	 */
	public NetCompact_IN_Chars(char _ingoingChar, int _pLink) {
		char_count = 1;
		chars = new int [char_count];
		links = new int [char_count];
		this.chars[0] = _ingoingChar;
		this.links[0] = _pLink;
	}

	/**
	 * @see NetCompact_IntermediateNode#clone()
	 */
	@Override
	public Object clone() {
		return new NetCompact_IN_Chars(this);
	}

	/**
	 * @see NetCompact_IntermediateNode#remapCharacters(CharacterMap)
	 */
	@Override
	public void remapCharacters(CharacterMap map) {
		for (int i = 0; i < char_count; i ++) {
			chars[i] = map.translate((char)chars[i]);
		}
	}

	/**
	 * @see NetCompact_IntermediateNode#markReachable(NetCompact_IntermediateNode[])
	 */
	@Override
	public void markReachable (NetCompact_IntermediateNode[] origNet) {
		if (!reachable) {
			super.markReachable(origNet);
		

			// Only the first char_count entries are walked; slots past that may be stale or
			// unused.
			for(int i = 0; i < char_count; i++) {
				// characters below 4 are special cells whose link is not a node index
				if (chars[i] >= 4) {
					// Every link on a character 4 or above must be a valid index into origNet.
					origNet[links[i]].markReachable(origNet);
				}
			}
		}
	}

	/**
	 * I am assuming that the array exists and is big enough.
	 */
	@Override
	public boolean addTransition(int character, int link, NetCompact_IntermediateNode[] origNet) 
	{
		// A character already present is refused, so at most one transition exists per character.
		if(getIndexForCharacter(character) != -1) {
			return false;
		}

		// The character is stored truncated to 16 bits, and the write throws
		// ArrayIndexOutOfBoundsException when no spare slot is left.
		this.chars[char_count] = (char) character;
		this.links[char_count] = link;
		char_count++;

		return true;
	}
	
	private int getIndexForCharacter(int character) {
		for (int i = 0; i < char_count; i++) {
			if (chars[i] == character) {
				return i;
			} 
		}
		return -1;
	}

	/**
	 * @see NetCompact_IntermediateNode#getMaxSize()
	 */
	@Override
	public int getMaxSize() {
		// Zero or one transition spans zero or one cells, so no range is needed.
		if (char_count <= 1)
			return char_count;

		int min = chars[0];
		int max = chars[0];
		for (int j = 1; j < char_count; j++) {
			min = min > chars[j] ? chars[j] : min;
			max = max < chars[j] ? chars[j] : max;
		}
		// This is the span of cells the node covers; characters 5, 9 and 7 give 9 - 5 + 1 = 5.
		return max - min + 1;
	}


	/**
	 * Finds appropriate place in the NET for the node.
	 */
	@Override
	public void fitInArray(NetCompact_Builder netCompact) throws DLTException {
		// reserveFitForTrans must run before assignLinks and getLink, because pbase_in_array stays
		// -1 until then.
		this.pbase_in_array = netCompact.net.reserveFitForTrans(chars, char_count);
	}

	/**
	 * Writes the transitions of this node to the NGFA.
	 */
	@Override
	public void assignLinks(NetGenericFullAccess NGFA, NetCompact_IntermediateNode[] origNet) {

		// Write the transitions to net
		for (int i = 0; i < char_count; i++) {
			if (chars[i] >= 4) {
				// A real transition stores the final array offset of the target node, so the
				// target must be fitted before this is called.
				NGFA.setNodeCell(pbase_in_array, chars[i], origNet[links[i]].getLink(origNet));
			} else {
				// Special cells below 4 store their raw link value unchanged.
				NGFA.setNodeCell(pbase_in_array, chars[i], links[i]);
			}
		}
	}

	/**
	 * @see NetCompact_IntermediateNode#getLink(NetCompact_IntermediateNode[])
	 */
	@Override
	public int getLink(NetCompact_IntermediateNode[] origNet) {
		return pbase_in_array;
	}

	/**
	 * @see NetCompact_IntermediateNode#getWeight()
	 */
	@Override
	public long getWeight() {
		// find the biggest character
		int biggest_char = chars.length>0?chars[0]:-1;
		for (int i = 1 ; i < char_count ; i ++) {
			biggest_char = Math.max(biggest_char, chars[i]);
		}
		// For example, a maximum size of 5 with 3 transitions and a biggest character of 9 gives
		// 5*0x10000 + 3*0x10000000 + 9.
		return WEIGHT_MUL_MAXSIZE * getMaxSize()
			+ WEIGHT_MUL_SIZE * char_count 
			+ WEIGHT_MUL_BIGGESTCHAR * biggest_char;
	}

	}
