package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.GlossReader;
import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * FST class - basic class of FST-based dictionaries
 */
public class Net {
	
	protected boolean contracted, enchain;
	protected Node[] node_pool = null;
	protected Node first;
	protected Dictionary ownerDictionary;

	static String getCopyright() {
		return    "\n\n(C) Copyright Example Holdings 2003, 2009.\n\n";
	} 
	
	public Net() {
	    first = new NodeLSearch(8);
	    contracted = false; enchain = false; 
	}
      
	public Node first() {
	    return first;
	}
	
	final WritableNode instantiate_node(Class nodeClass, int size) throws DLTException {
	    try {
	    	return (WritableNode) nodeClass.newInstance();
	    } catch (Exception e) {
	    	throw new DLTException(Messages.format("cannot.instantiate", nodeClass.getName(), e.getClass().getName(), e.getMessage()));
	    }
	}

	final void deallocate(Node node) {
	}

	Class next_recommended_type(Node cur_node, int num_new_arcs) {
	    return NodeBSearch.class;
	}

	void processNew(Node gloss, Object value) throws DLTException {
	    ((WritableNode)gloss).setGloss(value);
	}

	void processExisting(Node gloss, Object value) throws DLTException {
	    ((WritableNode)gloss).setGloss(value);
	}

	private final void addTail( CharacterIterator p, int p_ln, 
			WritableNode yf, WritableNode yn, Object value) throws DLTException
	{
	    Class types = NodeGloss.class;
	    int len = 1;

	    Class curtypes = next_recommended_type(yn, 1);
	    WritableNode temp = yn;
	    int size = temp.num_trans() + 1;

	    // When yn has the wrong node type, a copy of the recommended type replaces it and the
	    // parent's arc is redirected to the copy; the root is replaced directly.
	    if (temp.getClass() != curtypes) {
	        temp = instantiate_node(curtypes, size);
	        temp.copy(yn);
	        if (yn == first)
	            first = temp;
	        else {
	            // Only the root can lack a parent; a null yf for any other node means the walk
	            // state is inconsistent.
	            if (yf == null)
	                throw new DLTException(Messages.getString("error.logicFSA"));

	            yf.add(p, Integer.MAX_VALUE, 0x40000000, temp);
	        }

	        deallocate(yn);
	    } else {
	        // This way, we really take the next step through the machine, replacing the transition on
	        // the character at (p) to point to the new node instead of the old one.  Otherwise, we end
	        // up really taking the next step a character too soon.
	        if (yf != null)
	            yf.next(p);

	        yn = temp;
	    }

	    // The character at (p) has been skipped by the "next()" calls, above.
	    int siz = p_ln - 1;
	    if (siz <= 0) {
	        WritableNode pNode = instantiate_node(types, len);
	        temp.add(p, //necessary in case the match fails
	            Integer.MAX_VALUE, 
	            0, pNode);

	        processNew(pNode, value); 
	    } else {
	        // With one character left, or chaining off, the tail becomes single-arc NodeLSearch
	        // nodes; otherwise one NodeChain holds the remaining characters.
	        if ((siz == 1) || (enchain == false)) {
	            types = NodeLSearch.class;
	            curtypes = NodeLSearch.class;
	            WritableNode pNode = instantiate_node(types, 1);
	            temp.add(p, //necessary in case the match fails
	                Integer.MAX_VALUE, 
	                0, pNode);

	            // The first of the remaining characters is already covered by the arc into pNode,
	            // so the loop builds one node fewer.
	            --siz;
	            while (siz-- > 0) {
	                WritableNode pNextNode = instantiate_node(curtypes, 1);
	                pNode.add(p, 1, 0, pNextNode);
	                pNode = pNextNode;
	            }
	            types = NodeGloss.class;
	            WritableNode pGloss = instantiate_node(types, len);
	            pNode.add(p, p_ln - 1, Integer.MIN_VALUE, pGloss);

	            processNew(pGloss, value);
	        } else {
	            types = NodeChain.class;
	            WritableNode pNextNode = instantiate_node(types, siz);
	            temp.add(p, //necessary in case the match fails
	                Integer.MAX_VALUE, 
	                0, pNextNode);

	            types = NodeGloss.class;
	            //instantiate the gloss object
	            WritableNode pGloss = instantiate_node(types, len);
	            pNextNode.add(p, p_ln - 1, Integer.MIN_VALUE, pGloss);

	            processNew(pGloss, value);
	        }
	    }
	}

	private final void split_chain5(CharacterIterator p, int p_ln, WritableNode yf, 
		NodeChain yFirstChain, Object value) throws DLTException
	{
	    Class sub1para = NodeChain.class;
	    Class sub2para = NodeChain.class;
	    Class sub3para = NodeLSearch.class;
	    Class sub4para = NodeChain.class;
	    Class glosspara = NodeGloss.class;
	    Class types;
	    int count;
	    int len = 1;

	    int pos_ps = p.getIndex();
	    yf.next(p);

	    int match = yFirstChain.match(p);

	    // num1 is 2 only when both the new word and the existing chain go on past the shared
	    // prefix, so a two-arc bridge node is needed to fork them.
	    int num1 = (p_ln > match) && (yFirstChain.num_chars() > match) ? 2 : 0;

	    //num4 is number of chars in the original chain node after the mismatch
	    //this number does not include the possible 1 char bridge between the two nodes
	    int num2, num3, num4;
	    // num3 and num4 count the characters left after the match and the fork character; for
	    // example p_ln 6, chain length 5 and match 2 give num1 2, num3 3 and num4 2.
	    num3 = p_ln - match - (num1 >> 1);
	    num4 = yFirstChain.num_chars() - match - (num1 >> 1);
	    if (match == 1)
	        sub1para = NodeLSearch.class;
	    if (num3 == 1)
	        sub2para = NodeLSearch.class;
	    // With no fork the new word ends inside the chain, so its gloss must also carry an onward
	    // transition.
	    if (num1 == 0)
	        glosspara = NodePtrGloss.class;
	    if (num4 == 1)
	        sub4para = NodeLSearch.class;

	    //Usally, the SEMANTIC ACTION will be done in that function
	    //If both NodeChain result in NULL. This is the case where the word
	    //a vocabulary is a part of another word in the vocabulary
	    if ((num1 == 0) && (num4 == 0))
	        throw new DLTException(Messages.getString("error.logic"));

	    //Allocate space for the each of the nodes
	    WritableNode pMatchNode = null;
	    WritableNode pFirstBridge = null;
	    WritableNode pSecondNode = null; 
	    WritableNode pGlossNode = null;
	    WritableNode pSecondNodeEmbeddedGlossNode = null; 

	    // Each piece is allocated only when it has characters; a piece of one character uses
	    // NodeLSearch instead of NodeChain.
	    if (match > 0) {
	        types = sub1para;
	        count = match;
	        pMatchNode = instantiate_node(types, count);
	    }
	    if (num1 > 0) {
	        types = sub3para;
	        count = num1;
	        pFirstBridge = instantiate_node(types, count);
	    }
	    if (num3 > 0) {
	        types = sub2para;
	        count = num3;
	        pSecondNode = instantiate_node(types, count);
	    }
	    types = glosspara; //Always instantiate a gloss node
	    pGlossNode = instantiate_node(types, len);
	    if (num4 > 0) {
	        types = sub4para;
	        count = num4;
	        pSecondNodeEmbeddedGlossNode = instantiate_node(types, count);
	    }

	    //gloss node for the first chain
	    WritableNode pFirstChain = (WritableNode)yFirstChain.get_trans(0);

	    //SPLITING
	    p.setIndex(pos_ps);

	    //the first chain will serve as the starting point for the gloss nodes
	    //this is just a command to set the initial transition to have the
	    //deterministic character of the chain to be become a part of the original network
	    yf.add(p, Integer.MAX_VALUE, 0x40000000, match > 0 ? pMatchNode : pFirstBridge);

	    //Connect the matching chain node
	    //If the matching chain node not equal to zero connect matching node to the next bridge
	    if (match > 0) {
	        pMatchNode.add(p, match, Integer.MIN_VALUE, num1 > 0 ? pFirstBridge : pGlossNode);
	    }

	    //If the first bridge node exist then connect the first bridge node to the following nodes
	    if (num1 > 0) {
	        // The bridge's two arcs: the old chain's next character leads to its remainder, and
	        // the new word's next character leads to the new branch.
	        pFirstBridge.addChar(yFirstChain.get_char(match), 0x20000000, num4 > 0 ? pSecondNodeEmbeddedGlossNode : pFirstChain);
	        pFirstBridge.add(p, 1, 0x20000000, num3 > 0 ? pSecondNode : pGlossNode);
	    }

	    if (num3 > 0) {
	        pSecondNode.add(p, num3, 0, pGlossNode);
	    }

	    //Without a bridge, the gloss node itself connects to the rest of the chain
	    if (num1 == 0) { 
	        pGlossNode.addChar(' ', 0x40000000, pSecondNodeEmbeddedGlossNode);
	    }
	    processNew(pGlossNode, value);

	    if (num4 > 0) {
	        num2 = match + (num1 >> 1);
	        // num2 skips the shared prefix and the fork character, so the old remainder starts
	        // right after the fork.
	        for (int k = num2, endK = num2 + num4; k < endK; k++) {
	            pSecondNodeEmbeddedGlossNode.addChar(yFirstChain.get_char(k), 0x20000000, pFirstChain);
	        }
	    }
	}

	private final void add_gloss_tail(CharacterIterator p, int p_ln, WritableNode yn, NodeGloss pGloss, Object value) throws DLTException
	{
	    Class types;
	    int count;
	    int len = 1;
	    int rest = p_ln;

	    // The gloss tail needs at least one character beyond the existing gloss node.
	    if (p_ln <= 0)
	        throw new IllegalArgumentException(Messages.getString("length.positive"));

	    types = NodePtrGloss.class;
	    count = len;

	    WritableNode pGivenGlossNode = instantiate_node(types, count);

	    yn.add(p, Integer.MAX_VALUE, 0x40000000, pGivenGlossNode);

	    // The pointer gloss takes over the old word's gloss so the old word keeps matching; pGloss
	    // then becomes the new word's end.
	    pGivenGlossNode.setGloss(pGloss.getGloss());

	    processNew(pGloss, value);

	    WritableNode pCurLSearch;
	    if ((rest == 1) || (enchain == false)) {
	        //Add 0 until the last transition '\0'
	        types = NodeLSearch.class;
	        pCurLSearch = instantiate_node(types, 1);
	        // The arc out of pGivenGlossNode supplies one node, so the loop builds one node fewer.
	        --rest;
	        pGivenGlossNode.addChar(' ', 0x40000000, pCurLSearch);
	        while (rest-- > 0) {
	            WritableNode NewLSearch = instantiate_node(types, 1);
	            pCurLSearch.add(p, p_ln, 0, NewLSearch);
	            pCurLSearch = NewLSearch;
	        }
	        pCurLSearch.add(p, p_ln, 0, pGloss); //to see if the match failed or succeeded
	    } else {
	        pCurLSearch = instantiate_node(NodeChain.class, rest);
	        pGivenGlossNode.addChar(' ', 0x40000000, pCurLSearch);
	        pCurLSearch.add(p, rest, Integer.MIN_VALUE, pGloss);
	    }
	}

	private final void slipGloss(CharacterIterator p, int p_ln, WritableNode yf, WritableNode yn, Object value) throws DLTException {
	    // A word that ends on an existing inner node gets a pointer gloss placed in front of that
	    // node, and the node's onward arcs are kept.
	    WritableNode pGivenGlossNode = instantiate_node(NodePtrGloss.class, 1);
	    if (yf != null)
	        yf.add(p, Integer.MAX_VALUE, 0x40000000, pGivenGlossNode);
	    pGivenGlossNode.add(p, 0, 0x40000000, yn);
	    processNew(pGivenGlossNode, value);	
	}

	/**
	 * Store a word into the network.
	 * <P>
	 * Store the sub-word consisting of the next 'len' characters, starting at the current
	 * processing position of 'p', paired with 'value'.
	 */
	public final void add(CharacterIterator p, int len, Object value) throws DLTException {
	    if (contracted == true)
	        throw new DLTException(Messages.getString("cannot.modifyFSA"));

	    int pos_ps, pos_p;
	    pos_ps = pos_p = p.getIndex();
	    int pend = p.getEndIndex();
	    // The end is the smaller of the iterator's end and the current index plus len; for example
	    // index 3, end 10 and len 4 give pend 7.
	    pend = (pend - pos_p) < len ? pend : pos_p + len;

	    // A zero or negative len, or a start already at the end, leaves nothing to store.
	    if (pend <= pos_p) 
	        throw new IllegalArgumentException(Messages.getString("length.length"));

	    Node yn = first();
	    Node yf = null;

	    // Walk the existing path as far as it goes; pos_ps keeps the index before the last step,
	    // so the final transition can be taken again when it is rewired.
	    while (pos_p < pend) {
	        Node tmpy = yn.next(p);

	        if (tmpy == null) break;
	        yf = yn;
	        yn = tmpy;
	        pos_ps = pos_p;
	        pos_p = p.getIndex();	
	    }

	    // Here every character was consumed along existing arcs.
	    if (pos_p == pend) {
	        //The whole string exists in the trie some where
	        //yn has the last gloss node
	        p.setIndex(pos_ps);
	        if (yn.isFinal()) {
	            processExisting(yn, value);
	        } else {
	            // Use NodePtrGloss to point to the existing non-final node
	            slipGloss(p, pend - pos_p, (WritableNode)yf, (WritableNode)yn, value);              
	        }
	    } else {
		// The index is rewound one step for the same reason: each helper below replaces the arc
		// leading out of yf.
		p.setIndex(pos_ps);
		if (yn instanceof NodeGloss) {
	        //Last node of the current trie is a gloss node
	        //yn-yf is the previous two in the traversal
	        //Add rest of the nodes until ' ', add this node as a pointer
	        //from ' ' to the end node
	        add_gloss_tail(p, pend - pos_p, (WritableNode)yf, (NodeGloss)yn, value);
	    } else if (yn instanceof NodeChain) {
	        split_chain5(p, pend - pos_p, (WritableNode)yf, (NodeChain)yn, value);
	    } else {
	        // instantiate the tail of a word, add_tail();
	        addTail(p, pend - pos_p, (WritableNode)yf, (WritableNode)yn, value);
	    }	
	    }
	}  

	/**
	 * Read in structure.
	 */
	public synchronized long read_contents(DataInput p_istrm, GlossReader gloss_parser) throws DLTException, IOException {
	    // magic number of the dictionary format
	    if (p_istrm.readInt() != -1161904401)
	        throw new DLTException(Messages.getString("error.dict.format"));

	    int netsize, total_glosses, flags;
	    netsize = p_istrm.readInt();
	    total_glosses = p_istrm.readInt();
	    flags = p_istrm.readInt();

	    if (netsize < 0 || total_glosses < 0)
	        throw new DLTException(Messages.getString("error.dict.format"));

	    // bit 0: chain policy, bit 1: read-only
	    enchain = ((flags & 1) != 0);
	    // Once the contracted bit is set, add() refuses all changes to this network.
	    contracted = ((flags & 2) != 0);

	    // node_pool must exist before read_nodes, which fills it by index; first is always the
	    // node at index 0.
	    node_pool = new Node[netsize];
	    read_nodes(p_istrm, netsize, gloss_parser);
	    first = node_pool[0];

	    return total_glosses;
	}

	private final int read_nodes(DataInput p_istrm, int netsize, GlossReader gloss_parser)
	  throws IOException, DLTException
	{
	    if (netsize <= 0) {
	        throw new DLTException(Messages.getString("error.dict.format"));
	    }
		
	    // One placeholder per node index; a transition read before its target node exists points
	    // at the placeholder whose n is that index.
	    ReaderNode[] tmp_nodes = new ReaderNode[netsize];

	    for (int n = 0; n < netsize; n++) {
	        tmp_nodes[n] = new ReaderNode();
	        tmp_nodes[n].n = n;
	    }

	    for (int n = 0; n < netsize; n++) {
	        byte ssize = p_istrm.readByte();   //ssize: number of bytes taken to represent a char
	        byte sort = p_istrm.readByte();    //sort: node's type
	        p_istrm.readByte(); //not used for now
	        p_istrm.readByte();

	        int size;
	        // A char width of 2 reads the size as an unsigned short and 1 as an unsigned byte.
	        if (ssize == 2) {
	            size = p_istrm.readShort() & 0xFFFF;
	        } else if (ssize == 1) {
	            size = p_istrm.readByte() & 0xFF;
	        } else {
	            throw new DLTException(Messages.format("node.charsize", ssize));
	        }

	        // Sort must be below 9; readNode still rejects 0, 7 and any other unknown value.
	        if (size < 0 || sort < 0 || sort >= 9)
	            throw new DLTException(Messages.getString("error.dict.format"));

	        Node newNode = readNode(p_istrm, tmp_nodes, gloss_parser, ssize, sort, size);
	        node_pool[n] = newNode;
	    }

	    //transitions assignments
	    for (int n=0; n < netsize; n++) {
	        Node cur = node_pool[n];
	        int cnt_trans = cur.num_trans();
	        for (int ntrn=0; ntrn < cnt_trans; ntrn++) {
	        	ReaderNode tmp = (ReaderNode) cur.get_trans(ntrn);
	            ((WritableNode) cur).set_trans(ntrn, node_pool[tmp.n]);
	        }
	    }

	    return netsize;
	}

	/**
	 * Retrieve gloss stored for string at 'p' of length 'len', if any.
	 * <P>
	 * Get gloss for a word starting from the character at the current index of 'p', and ending 'len' characters later.
	 * @return     gloss of the first word beginning at p, null if not found
	 */
	public GlossCollection get(CharacterIterator p, int len)
	{
	    int pos_p = p.getIndex();
	    int pend = pos_p + len;

	    Node yn = first();
	    Node next_y;

	    // The loop uses <= so the last character is still consumed; a gloss counts only when it is
	    // reached exactly at pend.
	    while (pos_p <= pend) {
	        next_y = yn.next(p);
	        pos_p = p.getIndex();
	        if (next_y == null)
	            break;
	        if (next_y.isFinal() && pos_p == pend)
	            return ((NodeBaseGloss)next_y).getGloss();
	        yn = next_y;
	    }

	    return null;
	}

	public GlossCollection get(String p) {
	    int pos_p = 0;
	    int pend = p.length();

	    Node yn = first();
	    Node next_y;

	    while (pos_p < pend) {
	        // charAt already advances pos_p, so the final test compares against the count of
	        // characters consumed.
	        next_y = yn.next(p.charAt(pos_p++));
	        if (next_y == null)
	            break;
	        if (next_y.isFinal() && pos_p == pend)
	            return ((NodeBaseGloss)next_y).getGloss();
	        yn = next_y;
	    }

	    return null;
	}

	public int traverse(CharacterIterator p, MatchBuffer buff) {
    	Node cur = first();
    	Node next_y = null;
	    while ((next_y = cur.next(p)) != null) {
	        if (next_y.isFinal()) {
	            buff.add(p.getIndex(), next_y.getGloss());
	        }
	        cur = next_y;
	    }
	    int len = buff.matchLength();
	    if(len > 0)
	        buff.pushMatch();
	    return len;	
	}

	public int traverseReversed(CharacterIterator p, MatchBuffer buff) {
    	Node cur = first();
    	Node next_y = null;
	    while ((next_y = cur.previous(p)) != null) {
	        if (next_y.isFinal()) {
	            buff.addReversed(p.getIndex(), next_y.getGloss());
	        }
	        cur = next_y;
	    }
	    int len = buff.matchLength();
	    if(len > 0)
	        buff.pushMatch();
	    return len;	
	}

	public final int normalizingTraverse(CharacterIterator p, MatchBuffer buff, Normalizer.Mode mode) {
    	Node cur = first();
    	Node next_y = null;
	    while (true) {
	        // When a character has no arc, it is normalized and the resulting characters are
	        // followed from the same node; the original iterator then moves on by one character.
	        next_y = cur.next(p);
	        if (next_y == null) {
	            // perform Unicode normalization on the current character
	            CharacterIterator normalizedIterator = new StringCharacterIterator( Normalizer.normalize(p.current(), mode));

	            // continue traversal with the normalized string
	            do {
	                next_y = cur.next(normalizedIterator);
	                cur = next_y;
	            } // do
	            while ( (next_y != null) && (normalizedIterator.current() != CharacterIterator.DONE) );

	            if (next_y == null)
	                break;

	            // step past the normalized character in the original input
	            p.setIndex(p.getIndex()+1);
	        }
	        if (next_y.isFinal()) {
	            buff.add(p.getIndex(), next_y.getGloss());
	        }
	        cur = next_y;
	    }

 	    int len = buff.matchLength();
 	    if(len > 0)
 	        buff.pushMatch();
 	    return len;		
	}


	public final int whitespaceIgnoringTraverse(CharacterIterator p, MatchBuffer buff) {
    	Node cur = first();
    	Node next_y = null;
	    while (true) {
	        next_y = cur.next(p);
	        if (next_y == null) {
	            // skip whitespace inside a match and continue from the current node
	            if (cur != first && Character.isSpaceChar(p.current())) {
	                p.next();
	                continue;
	            } // if
	            break;
	        }
	        if (next_y.isFinal()) {
	            buff.add(p.getIndex(), next_y.getGloss());
	        }
	        cur = next_y;
	    }

	    int len = buff.matchLength();
	    if(len > 0)
	        buff.pushMatch();
	    return len;	
	}
	
	public boolean traverseLongest(CharacterIterator p, MatchBuffer buff) {
		Node cur = first();
		Node next_y = null;
		boolean flag = false;
	    while ((next_y = cur.next(p)) != null) {
	        if (next_y.isFinal()) {
	            if (buff.addMax(p.getIndex(), next_y.getGloss()))
	                flag = true;
	        }
	        cur = next_y;
	    }
	    if(flag) buff.pushMatch();
	    return flag;
	}

	public boolean traverseLongestReversed(CharacterIterator p, MatchBuffer buff) {
		Node cur = first();
		Node next_y = null;
		boolean flag = false;
	    while ((next_y = cur.previous(p)) != null) {
	        if (next_y.isFinal()) {
	            if (buff.addMin(p.getIndex(), next_y.getGloss()))
	                flag = true;
	        }
	        cur = next_y;
	    }
	    if(flag) buff.pushMatch();
	    return flag;
	}

	public Object oovLookup(CharacterIterator p, int offset) {
	    MatchBuffer buff = new MatchBuffer();
	    buff.setMaxIndex(Integer.MAX_VALUE);

	    // startPos is the index of the expected match start; a non-generic gloss must start there
	    // exactly, while a generic one must start after it.
	    int startPos = p.getIndex() - offset;
	    traverseReversed(p, buff);
	    GlossCollection[] gloss = buff.gloss;
	    int[] index = buff.index;

	    // go through all the matches
	    for(int i = buff.mpos - 1; i >= 0; i--){
	        boolean oovFound = false;

	        if(gloss[i] instanceof GlossCollection) {
	            oovFound = ((GlossCollection)gloss[i]).isGeneric();
	        }

	        if(!oovFound && index[i] == startPos) {
	            return gloss[i];
	        } else if(oovFound && index[i] > startPos) {
	            return gloss[i];
	        }
	    }
	    return null;
	}

	Node readNode(
	    DataInput p_istrm, ReaderNode[] tmp_nodes, GlossReader gloss_parser, int charsize, int sort, int size)
		throws IOException, DLTException
	{	
		Node result = null;
	    switch (sort) {
	        case 1: // linear search node
	        {
	            if (charsize < 1 || charsize > 2)
	                throw new DLTException(Messages.format("dlt.charsize", charsize));

	            NodeLSearch pNode = new NodeLSearch(size);

	            for (int j = 0; j < size; j++) {
	                char c = charsize == 2 ? (char) p_istrm.readShort() : (char) (p_istrm.readByte() & 0xFF);// put char src->curMem
	                pNode.inChar[j] = c;
	            }

	            for (int j = 0; j < size; j++) {
	                int sn = p_istrm.readInt();
	                pNode.outNode[j] = readerNodeAt(tmp_nodes, sn);
	            }
	            pNode.size = size;
	            result = pNode;
	            break;
	        }
	        case 2: // binary search node
	            if (charsize < 1 || charsize > 2)
	                throw new DLTException(Messages.format("dlt.bsearch", charsize));

	            NodeBSearch pNode = new NodeBSearch(size);

	            for (int j = 0; j < size; j++) {
	                char c = charsize == 2 ? (char) p_istrm.readShort() : (char) (p_istrm.readByte() & 0xFF);// put char src->curMem
	                pNode.inChar[j] = c;
	            }

	            for (int j = 0; j < size; j++) {
	                int sn = p_istrm.readInt();
	                pNode.outNode[j] = readerNodeAt(tmp_nodes, sn);
	            }
	            pNode.size = size;
	            result = pNode;
	            break;
	        case 3: // table node
	            if (charsize < 1 || charsize > 2)
	                throw new DLTException(Messages.format("dlt.bsearch", charsize));

	            NodeTable pNodeTable = new NodeTable(size);

	            for (int j = 0; j < size; j++) {
	                int sn = p_istrm.readInt();
	                pNodeTable.outNode[j] = readerNodeAt(tmp_nodes, sn);
	                // A table node keeps one slot per possible character, and the count only
	                // includes slots that hold a node.
	                if (pNodeTable.outNode[j] != null)
	                    pNodeTable.size++;
	            }
	            result = pNodeTable;
	            break;
	        case 4: // chain node
	            if (charsize < 1 || charsize > 2)
	                throw new DLTException(Messages.format("dlt.lsearch", charsize));

	            NodeChain pChain = new NodeChain(size);

	            for (int j = 0; j < size; j++) {
	                char c = charsize == 2 ? (char) p_istrm.readShort() : (char) (p_istrm.readByte() & 0xFF);// put char src->curMem
	                pChain.inChar[j] = c;
	            }

	            // A chain node keeps exactly one outgoing node, read after its characters.
	            int sn = p_istrm.readInt();
	            pChain.outNode = readerNodeAt(tmp_nodes, sn);
	            result = pChain;
	            break;
	        case 5: // gloss node
	        {
	            NodeGloss pGloss = new NodeGloss(size);
	            int gpoint = p_istrm.readInt();
	            pGloss.setGloss(gloss_parser.recalc(gpoint));
	            result = pGloss;
	            break;
	        }
	        case 6: // gloss node with a following transition
	        {
	            NodePtrGloss pPtrGloss = new NodePtrGloss(size);
	            int nodeNo = p_istrm.readInt();
	            int gpoint = p_istrm.readInt();	
	            pPtrGloss.next = readerNodeAt(tmp_nodes, nodeNo);
	            pPtrGloss.setGloss(gloss_parser.recalc(gpoint));
	            result = pPtrGloss;
	            break;
	        }
	        case 8: // fork node
	        {
	            NodeFork pFork = new NodeFork(size);

	            for (int j = 0; j < size; j++) {
	                int s = p_istrm.readInt();
	                pFork.outNode[j] = readerNodeAt(tmp_nodes, s);
	            }

	            result = pFork;
	            break;
	        }
	        default:
	            throw new DLTException(Messages.format("node.type", sort));
	    }
	    return result;
	}

	/**
	 * Every node index read from the stream passes through here, so an out-of-range index fails as
	 * a format error rather than an array exception.
	 */
	private static ReaderNode readerNodeAt(ReaderNode[] tmp_nodes, int index) throws DLTException {
	    if (index < 0 || index >= tmp_nodes.length)
	        throw new DLTException(Messages.getString("error.dict.format"));
	    return tmp_nodes[index];
	}

	/**
      * Set the policy on the enchainment of node.
      */
	public final void setChainPolicy(boolean p_enchain) {
	      enchain = p_enchain;
	}
	
	public void setOwnerDictionary(Dictionary dictionary) {
		this.ownerDictionary = dictionary;
	}

      /**
      * Get the policy on the enchainment of node.
      */
	public final boolean getChainPolicy() {
	      return enchain;
	}

      /**
      * Test whether the dictionary prohibits further modifications.
      */
	public final boolean isContracted() {
	      return contracted;
	}
	public boolean isModifiable() {
		return !isContracted();
	}

	public void processGlosses(GlossProcessor proc) throws DLTException {
		// A pool left over from reading covers every node, including those reached by more than
		// one path; otherwise the network is walked from first, and a shared node is then visited
		// once per path.
		if (node_pool != null)
	 		for (int i = 0; i < node_pool.length; i++)
				((WritableNode) node_pool[i]).process_glosses(proc);
		else  // no node pool: walk the network from the first node
			processGlosses(first(), proc);
	}
	
	static void processGlosses(Node node, GlossProcessor gp) throws DLTException {
	    if (node == null)
	        return;

	    WritableNode node_n = (WritableNode)node;
	    node_n.process_glosses(gp);

	    int cnt_trans = node.num_trans();
	    for (int i = 0; i < cnt_trans; i++)
	        processGlosses(node.get_trans(i), gp);
	}

	// after serialization, we no longer need references to all the other net objects of this dictionary
	public void endReading() {
		node_pool = null;
	}

	// let's build an in-main-memory map representation of this network.
	private void processToMap(Map map, Node node, StringBuffer buf) {
		if (node.isFinal()) {
			map.put(buf.toString(), node.getGloss());
			// A pointer gloss ends one word and also continues into longer words, so its successor
			// is walked under the same prefix.
			if (node instanceof NodePtrGloss)
				processToMap(map, node.get_trans(0), buf);
		} else {
			int len = buf.length();
			if (node instanceof NodeChain) {
				for (int i = 0, n = node.num_chars(); i < n; ++i) {
					buf.append(node.get_char(i));
				}
				processToMap(map, node.get_trans(0), buf);
				// The buffer is cut back after each branch so siblings start from the same prefix.
				buf.setLength(len);
			} else {
				for (int i = 0, n = node.num_trans(); i < n; ++i) {
					Node child = node.get_trans(i);
					if (child != null) {
						buf.append(node.get_char(i));
						processToMap(map, child, buf);
						buf.setLength(len);
					}
				}
			}
		}
	}
	
	public void asMap(Map map) {
		if (map != null) {
			map.clear();
			if (this.first() != null) {
				StringBuffer buf = new StringBuffer();
				processToMap(map, this.first(), buf);
			}
		}
	}

	// removes at most one element
	public int remove(CharacterIterator ci, int len) throws DLTException {
		int startIndex = ci.getIndex();

		if (ci.current() == CharacterIterator.DONE)
			return 0;
		int i = 0;
		Node node = first();
		Node lastNonDetNode = first();
		int lastDetIndex = ci.getIndex();
		// nextRestricted is given the characters that remain, so the walk never reads past the
		// word.
		while (ci.getIndex() < startIndex+len) {
			i = ci.getIndex();
			Node next = node.nextRestricted(ci, startIndex+len-i);
			if (next == null)
				return 0;
			// remember the last branching point
			if (node.num_trans() > 1 || next instanceof NodePtrGloss) {
				lastNonDetNode = node;
				lastDetIndex = i;
			}
			node = next;
		}
		// If the walk stops before the word's end while input remains, the word is not stored.
		if (ci.getIndex() != startIndex+len && ci.current() != CharacterIterator.DONE)
			return 0;
		if (!(node instanceof NodePtrGloss) && !(node instanceof NodeGloss))
			return 0;
		
		Node lastDetNode;
		Node child;
		// A pointer gloss is removed by linking its successor straight to the last branching node,
		// which keeps the longer words.
		if (node instanceof NodePtrGloss) {
			// take the node following the last branch,
			// just eat the wanted word and attach the extracted chain to it
			ci.setIndex(lastDetIndex);
			lastDetNode = lastNonDetNode.nextRestricted(ci, startIndex+len);
			child = lastDetNode.get_trans(0);
			deallocate(lastDetNode);
			
			ci.setIndex(lastDetIndex);
			((WritableNode) lastNonDetNode).add(ci, startIndex+len, 0x40000000, child);
		} else {
			// this is most complicated case:
			// add back the last character and following sequence without the gloss
			ci.setIndex(lastDetIndex);
			lastDetNode = lastNonDetNode.nextRestricted(ci, startIndex+len-i);
			if (lastDetNode instanceof NodePtrGloss) {
				child = lastDetNode.get_trans(0);
				GlossCollection gloss = lastDetNode.getGloss();
				deallocate(lastDetNode);
				NodeGloss pGloss = new NodeGloss();
				pGloss.setGloss(gloss);
				
				ci.setIndex(lastDetIndex);
				((WritableNode) lastNonDetNode).add(ci, startIndex+len, 0x40000000, pGloss);
			} else {
				ci.setIndex(lastDetIndex);
				((WritableNode) lastNonDetNode).removeChar(ci.current(), 0);
				child = lastDetNode;
			}
	
			
			// The cut-off path must be a single line; a second arc means another word shares it,
			// and the removal fails with an error.
			while (child != null) {
				if (child.num_trans() > 1)
					throw new DLTException(Messages.getString("error.network"));
				Node next = child.get_trans(0);
				deallocate(child);
				child = next;
			}
		}
		

		return 1;
	}
  
	public Iterator iterator() {
		return new WordIterator(this.first());
	}

	public Iterator iteratorAC(String s) {
		return new WordIterator(this.first(), s, true);
	}

	// The following overloads ignore the extra parameters and fall back to the versions without them.
	public GlossCollection get(CharacterIterator p, int len, int flags, int fileID) {
		return get(p, len);
	}

	public GlossCollection get(String p, int flags, int fileID) {
		return get(p);
	}

	public int traverse(CharacterIterator p, MatchBuffer buff, int flags, int fileID) {
		return traverse(p, buff);
	}

	public boolean traverseLongest(CharacterIterator p, MatchBuffer buff, int flags, int fileID) {
		return traverseLongest(p, buff);
	}

	public int traverseReversed(CharacterIterator p, MatchBuffer buff, int flags, int fileID) {
		return traverseReversed(p, buff);
	}

	public boolean traverseLongestReversed(CharacterIterator p, MatchBuffer buff, int flags, int fileID) {
		return traverseLongestReversed(p, buff);
	}

	public Object oovLookup(CharacterIterator p, int offset, int flags, int fileID) {
		return oovLookup(p, offset);
	}
	
	static protected class ReaderNode extends NodeEmpty {
		public int n;
	}

	static class WordIterator implements Iterator {
		private final StringBuffer buff = new StringBuffer();
		private ArrayListStack stack = new ArrayListStack();
		private boolean hasNext = false;

		WordIterator(Node node) {
			hasNext = propagate(node);
		}

		WordIterator(Node node, String prefix) {
			hasNext = propagate(node, new StringCharacterIterator(prefix), false);
		}

		WordIterator(Node node, String prefix, boolean extend) {
			hasNext = propagate(node, new StringCharacterIterator(prefix), extend);
		}

		// move down network till reaching final node which we treat as if it was entry
		// we rely on postcondition of push() not violated
		private boolean propagate(Node node) {
			if (node == null)
				return false;
			while (node != null) {
				Node tmp = node;
				if (tmp.isFinal()) {
					stack.add(new StackElement(node, -1, ""));
					return true;
				} else {
					int cnt_trans = tmp.num_trans();
					node = null;
					for (int i = 0; i < cnt_trans; ++i) {
						node = tmp.get_trans(i);
						if (node != null) {
							// found transition, push
							stack.add(new StackElement(tmp, i, tmp.get_chars(i)));
							break; // we only track the non-null transitions
						}
					}
				}
			}
			return false;
		}

		/* Move down network till running out of characters.
		 * In case of no match return false.
		 * In case of complete match return true and set the prefix length
		 * to the length of the match.
		 * In case of a partial match follow extended part of the network as long as
		 * it remains in the longest possible final node with the prefix string. 
		 */
		private boolean propagate(Node node, CharacterIterator p, boolean extend) {
			if (node == null)
				return false;
			Node cur = node;
			int pos = p.getIndex();
			while ((node = cur.next(p)) != null) {
				int cnt_trans = cur.num_trans();
				if (!extend) {
					for (int i = 0; i < cnt_trans; ++i) {
						if (node == cur.get_trans(i)) {
							// found transition for prefix char
							stack.add(new StackElement(cur, i, cur.get_chars(i)));
							break; // we only track the non-null transitions
						}
					}
				} else {
					// In extend mode each step pushes the characters actually consumed, and
					// baseLength grows, so the prefix frames are never popped or revisited.
					UniLexAnalyzer.memcpy(buff, p, pos, p.getIndex());
					stack.add(new StackElement(cur, -1, buff.toString()));
				}
				cur = node;
				if (extend)
					++stack.baseLength;
				pos = p.getIndex();
			}
			// A prefix found only as part of a longer path means there is nothing to iterate, so
			// baseLength is reset to 0.
			if (!extend || stack.baseLength > 0) {
				if (p.getIndex() == p.getEndIndex())
					return propagate(cur);
			}
			stack.baseLength = 0;
			return false;
		}

		public boolean hasNext() {
			return hasNext;
		}

		// we arrive at final node propagated; going up stack in search of gloss field, pushing back all visited
		// arcs with subsequent characters of prefix string
		private Entry collectWord() {
			// return null in case nothing was pushed since last remove
			if (stack.size() <= stack.baseLength)
				return null;
			// The word is the characters of all frames joined, and its gloss comes from the final
			// node on top.
			int musterlen = stack.size();
			buff.setLength(0);
			for (int i = 0; i < musterlen; ++i) {
				StackElement elem = (StackElement) stack.get(i);
				buff.append(elem.chars);
			}
			buff.trimToSize();
			String rootWord = buff.toString();
			return new Entry(rootWord, ((StackElement) stack.top()).n.getGloss());
		}

		public Object next() {
			Entry tmpEntry = collectWord();

			// we're popping back up on each exit from the following loop
			// each iteration tries to propagate deeper again
			for (int j = stack.size() - 1; j >= stack.baseLength; --j) {
				StackElement cur = (StackElement) stack.get(j);
				int num_trans = cur.n.num_trans();
				while (num_trans > cur.pos + 1) {
					++cur.pos;
					Node tmp = cur.n.get_trans(cur.pos);

					// on success we should have preconditions to collectWord return non-null
					if (tmp != null && this.propagate(tmp)) {
						// The chars are updated only after a successful descent, so a frame that
						// is removed keeps what it had.
						cur.chars = cur.n.get_chars(cur.pos);
						return tmpEntry;
					}
				}
				stack.remove(j);
			}
			// Once only the prefix frames are left, iteration is over.
			if (stack.size() <= stack.baseLength)
				this.hasNext = false;
			return tmpEntry;
		}

		public void remove() {
			throw new IllegalStateException(Messages.getString("cannot.removeword"));
		}

		protected class StackElement {
			public Node n;
			public int pos;
			String chars = "";

			public StackElement(Node n, int p, String chars) {
				this.n = n;
				this.chars = chars;
				pos = p;
			}
		}

		protected class ArrayListStack extends ArrayList {
			private static final long serialVersionUID = 1L;
			// we may only save entries after this index
			int baseLength = 0;

			public void push(Object o) {
				this.add(o);
			}

			public Object pop() {
				if (this.size() > baseLength)
					return this.remove(this.size() - 1);
				return null;
			}

			public Object top() {
				if (this.size() > 0)
					return this.get(this.size() - 1);
				return null;
			}
		}

		public final class Entry implements Map.Entry {
			private String key;

			private Object value;

			public Entry(String key, Object value) {
				this.key = key;
				this.value = value;
			}

			public Object getKey() {
				return key;
			}

			public Object getValue() {
				return value;
			}

			public Object setValue(Object value) {
				/* this sets the value in the network. currently not supported */
				throw new UnsupportedOperationException();
			}
		}
	}
}
