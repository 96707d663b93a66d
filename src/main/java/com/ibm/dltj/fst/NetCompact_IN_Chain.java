package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

import java.io.DataInput;
import java.io.IOException;

/**
 * Class <code>NetCompact_IN_Chain</code> implements internal intermediate network node
 * corresponding to a unique chain.
 */
class NetCompact_IN_Chain extends NetCompact_IntermediateNode
{

    /**
     * Variable <code>char_count</code> is the number of characters in the chain.
     */
    private int char_count;

    /**
     * <code>chars[]</code> array contains the characters of the chain.
     */
    private char[] chars;

    /**
     * reserved base for each chars[i]
     */
    private int[] bases;

    /**
     * link to the node after the chain
     */
    private int link;

    /*
     * making it work like a normal char-node
     */
    private NetCompact_IntermediateNode firstnode;

    /*
     * like in NetCompact_IN_Chars
     */
    private NetCompact_IntermediateNode[] foolmap;

    private int foolmappos;

    static String getCopyright()
    {

        return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
    }

    /**
     * Creates a <code>NetCompact_IN_Chain</code> object.
     */
    public NetCompact_IN_Chain(DataInput pdis, NetCompact_Builder builder, int char_size,
            int nchars) throws IOException
    {

        char_count = nchars;
        chars = new char[char_count];
        bases = new int[char_count];
        // A base of 0 marks the chain as not yet placed; fitInArray sets it to 1 once it is
        // placed.
        bases[0] = NetCompact_Builder.LINK_BASE_UNASSIGNED; // special: not reserved - node not yet linked
        for (int i = 0; i < char_count; i++)
            chars[i] = builder.processCharacter(char_size == 2 ? (char) pdis.readShort()
                    : (char) (pdis.readByte() & 0xFF));

        // The first node stands in for the chain's head, so transitions into the chain work as for
        // an ordinary char node.
        firstnode = new NetCompact_IN_Chars(chars[0], NetCompact_Builder.LINK_BASE_UNASSIGNED);

        // the "fool map" initially had just this node as destination
        foolmap = new NetCompact_IntermediateNode[1];
        foolmap[0] = this;
        foolmappos = 1;

        link = pdis.readInt();

    }

    /**
     * Creates a <code>NetCompact_IN_Chain</code> object. this one makes a copy - it is analogous
     * to copy constructor
     */
    public NetCompact_IN_Chain(NetCompact_IN_Chain other)
    {

        char_count = other.char_count;
        chars = other.chars.clone();
        // The bases array is shared with the original, so placing either copy marks both as
        // placed.
        bases = other.bases;

        // clone the node that should be like our behavior
        // for the time being, it is an array of children
        // - with default values
        firstnode = (NetCompact_IntermediateNode) other.firstnode.clone();

        // clone the matching of children
        foolmappos = other.foolmappos;
        foolmap = new NetCompact_IntermediateNode[other.foolmap.length + 1];
        // Slot 0 always points to the chain itself and is not copied; the new array has one more
        // slot than the old one.
        System.arraycopy(other.foolmap, 1, foolmap, 1, foolmappos - 1); // link 0 is special
        foolmap[0] = this;

        // copy the link
        link = other.link;

    }

    public Object clone()
    {
        return new NetCompact_IN_Chain(this);
    }

    // translates the chars through the character map
    public void remapCharacters(CharacterMap map)
    {
        firstnode.remapCharacters(map);
        for (int i = 0; i < char_count; i++)
            chars[i] = map.translate(chars[i]);
    }

    public void markReachable(NetCompact_IntermediateNode[] map)
    {
        if (!reachable)
        {
            super.markReachable(map);

            // let them mark what's reachable from them
            map[link].markReachable(map);
        }
    }

    /**
     * Method <code>addTransition</code> adds the transition to the first node of the chain,
     * recording the destination node in the chain's own node map.<br>
     * 
     * @param c
     * @param destinode
     * @param map
     */
    public boolean addTransition(int c, int destinode,
            NetCompact_IntermediateNode[] map) throws DLTException
    {

        // special values go straight to the first node, pointing at this chain
        if (c < 4)
            return firstnode.addTransition(c, destinode, foolmap);
        else
        {
            // the node of destination
            foolmap[foolmappos] = map[destinode];

            // Each destination gets the next slot in the chain's own map, and that slot number is
            // passed as the link index.
            return firstnode.addTransition(c, foolmappos++, foolmap);
        }
    }

    public int getMaxSize()
    {
        return (char_count - 1) + firstnode.getMaxSize();
    }

    public void fitInArray(NetCompact_Builder builder) throws DLTException
    {

        // it is okay if the firstnode doesn't do anything (but we don't want it assigned at all!)
        firstnode.fitInArray(builder);

        // put this chain on the net
        if (bases[0] == NetCompact_Builder.LINK_BASE_UNASSIGNED)
        {
            for (int i = 1; i < char_count; i++)
            {
                // it's a normal char-char transition, so put the character in appropriate position
                // - and then everything becomes okay! All we need to care for is that it will be
                // possible to walk from the first node to the end of our "chain"
                int base = builder.net.reserveFitForCopy(
                        -1, chars[i], 1);
                bases[i] = base;
            }
            bases[0] = 1; // mark the chain as placed
        }
        // no other alternatives -- it's never modified
    }

    public void assignLinks(NetGenericFullAccess net, NetCompact_IntermediateNode[] nodes)
    {

        firstnode.assignLinks(net, foolmap);
        int i;
        // Every cell in the chain links to the next reserved base; the last cell links to the node
        // after the chain.
        for (i = 1; i < char_count - 1; i++)
            net.setNodeCell(bases[i], chars[i], bases[i + 1]);
        // the last thing will be to say that the last node
        // of the chain goes in fact to the node that previously
        // "floated in the void" ;-)
        net.setNodeCell(bases[i], chars[i], nodes[link].getLink(nodes));
    }

    public int getLink(NetCompact_IntermediateNode[] map)
    {

        // if before chain -> ask firstnode, otherwise -> pass to destination
        return (map != foolmap) ? firstnode.getLink(map) : bases[1];
    }

    public long getWeight()
    {
        return firstnode.getWeight() + (char_count - 1) * 268500992L;
    }

}
