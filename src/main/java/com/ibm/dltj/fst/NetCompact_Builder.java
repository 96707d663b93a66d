package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Class <code>NetCompact_Builder</code> builds a compact net from the nodes read from an FSA
 * dictionary file.
 */
class NetCompact_Builder extends NetCompact_Consts
{

    /**
     * The net is cast to the full-access type, so the constructor throws ClassCastException for
     * any other NetGeneric.
     */
    final NetGenericFullAccess net;

    final CharacterMap char_map;

    private int[] char_freq;

    // special: not reserved - default value
    static final int LINK_BASE_UNASSIGNED = 0;

    static String getCopyright()
    {

        return "\n\nLicensed Materials - Property of Example Company\nASW16ZZ\n(C) Copyright Example Company "
                + "2003, 2009. All Rights Reserved.\n"
                + "US Government Users Restricted Rights - Use, duplication or\n"
                + "disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n";
    }

    /**
     * Creates a <code>NetCompact_Builder</code> object.
     * 
     * @param net
     * @param charmap
     */
    public NetCompact_Builder(NetGeneric net, CharacterMap charmap)
    {

        super();
        this.net = (NetGenericFullAccess) net;
        char_map = charmap;
    }

    void initializeCharMap()
    {
        // Clear out the frequency map for the character map
        char_freq = new int[65536];
        Arrays.fill(char_freq, 0);
    }

    public char processCharacter(char c)
    {
        // Increment the character frequency for the character map
        char_freq[c]++;
        return c;
    }

    void generateCharMap() throws DLTException
    {
        // create the mapping table
        char_map.createFromFrequencyMap(char_freq);
    }

    private NetCompact_IntermediateNode readNode(DataInput dis) throws IOException, DLTException
    {
        // Read the character size (in bytes)
        byte char_size = dis.readByte();
        // Read the node type
        byte node_type = dis.readByte();
        // skip next two bytes -- they are just alignment bytes
        dis.skipBytes(2);

        int num_chars;
        // One-byte counts are masked to 0..255 so that they are unsigned.
        if (char_size == 2)
            num_chars = dis.readShort() & 0xFFFF;
        else if (char_size == 1) num_chars = dis.readByte() & 0xFF;
        else
            throw new DLTException(Messages.format("node.charsize", char_size));

        switch (node_type)
        {
        case 4:
            return new NetCompact_IN_Chain(dis, this, char_size, num_chars);

        case 1:
        case 2:
            return new NetCompact_IN_Chars(dis, this, char_size, num_chars);

        case 3:
            return new NetCompact_IN_Chars(true, dis, this);

        case 5:
            return new NetCompact_IN_Gloss(dis);

        case 6:
            return new NetCompact_IN_GlossPtr(dis);

        case 8:
            throw new DLTException(Messages.format("node.type", node_type));

        default:
            throw new DLTException(Messages.format("node.type", node_type));
        }
    }

    /**
     * Function <code>fitNodes</code> fits the intermediate nodes into our compact representation
     * and gives the correct links to everybody. <br>
     * Returns false if the time limit is exceeded.
     * 
     * @param nodes
     * @param readable
     * @param timelimit
     * @return boolean
     */
    private boolean fitNodes(NetCompact_IntermediateNode[] nodes,
            NetCompact_IntermediateNode[] readable, int timelimit) throws DLTException
    {

        net.reset(); // throws away current state
        // it's time to add cells to our net - allocate them and remember them
        net.setMaxIndex(char_map.getUsedCount() + 4); // almost enough; fitting
                                                      // may fail
        // and we may be here even if not fully ready with the previous net
        net.ensureModifyStarted();

        long time0 = System.currentTimeMillis();
        for (int i = 0; i < readable.length; i++)
        {
            // try to fit the node in the array - one by one
            readable[i].fitInArray(this);
            // The clock is checked once per 256 nodes, at i = 15, 271, 527 and so on, to keep
            // timing cheap.
            if ((i & 0xFF) == 0xF)
                if ((System.currentTimeMillis() - time0) > timelimit) return false;
        }

        // Links are set only after every node has been placed, because a link needs its target's
        // base.
        for (int i = 0; i < readable.length; i++)
            readable[i].assignLinks(net, nodes);

        return true;
    }

    /**
     * Function <code>read_nodes</code> reads the nodes from the input stream and builds the net. <br>
     * 
     * @param pdis
     * @param nodeCount
     * @return the number of nodes read
     * @throws IOException
     */
    private int read_nodes(DataInput pdis, int nodeCount) throws IOException, DLTException
    {
        // First, let's read the nodes
        if (!(nodeCount > 0)) throw new DLTException(Messages.getString("error.dict.format"));

        initializeCharMap();

        NetCompact_IntermediateNode[] arrayNodes = new NetCompact_IntermediateNode[nodeCount];

        for (int i = 0; i < arrayNodes.length; i++)
            arrayNodes[i] = readNode(pdis);

        // The map is built from the frequencies counted while reading, so it must come after all
        // nodes are read and before they are remapped.
        generateCharMap();

        for (int i = 0; i < arrayNodes.length; i++)
            arrayNodes[i].remapCharacters(char_map);
        //
        // we have to add the children features to their parent node
        //
        for (int i = 0; i < arrayNodes.length; i++)
            arrayNodes[i].applyChildFeatures(arrayNodes);

        // Let's find out what's reachable from the root and what isn't
        arrayNodes[0].markReachable(arrayNodes);
        // count how many nodes are there now
        int readcount = 0;
        for (int i = 0; i < arrayNodes.length; i++)
            if (arrayNodes[i].reachable) readcount++;
        // fill in readable_nodes array
        NetCompact_IntermediateNode[] readable_nodes = new NetCompact_IntermediateNode[readcount];
        int p = 0;
        for (int i = 0; i < arrayNodes.length; i++)
            if (arrayNodes[i].reachable) readable_nodes[p++] = arrayNodes[i];

        // If the first pass takes more than 15 seconds, the nodes are sorted and fitted again with
        // no time limit.
        if (!fitNodes(arrayNodes, readable_nodes, 15000))
        {
            Arrays.sort(readable_nodes);
            fitNodes(arrayNodes, readable_nodes, Integer.MAX_VALUE);
        }

        net.modifyEntry(NetGeneric.IndexIterator.Root, new NetGeneric.ChangeEncapsulator.Setter(arrayNodes[0]
                .getLink(arrayNodes)));
        return nodeCount;
    }

    void readFSAContents(DataInput pdis, int signature, int nodeCount) throws IOException,
            DLTException
    {
    	// Any other signature is rejected as a format error.
    	if (signature == 0xBABEBEEF)
        {
            read_nodes(pdis, nodeCount);
            net.endModify();
        }
        else
        	throw new DLTException(Messages.getString("error.dict.format"));
    }
}
