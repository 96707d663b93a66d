package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossProcessor;

import java.text.CharacterIterator;

/**
  * A node of a dictionary network that can be modified.
  */
public interface WritableNode extends PolymorphicNode
{
    /** @category internal common */
    static final String COPYRIGHT =
            "\n\n"                                             +
            "(C) Copyright Example Vendor 2003, 2009.\n\n";


    /** DLT library mode flag.  Add to the network if the node does not already exist.
     */
    static public final int DLT_NODE_ADD                = (1<<29);

    /** DLT library mode flag.  Add to the network if the node does not already exist.
     *  If the node already exists in the network, modify it.
     */
    static public final int DLT_NODE_ADD_REPLACE_EXISTING = (1<<30);

    /** DLT library mode flag.  The node must already exist in the network for the operation to complete.
     */
    static public final int DLT_NODE_ADD_REPLACE        = (1<<31);


    /** Set the transition at an index position in the node.
     *
     * @param trans transition index
     * @param statenumber target state for transition
     * @exception DLTException the transition cannot be set
     */
    void set_trans(int trans, Node statenumber) throws DLTException;

    /** Process the gloss of this node by a GlossProcessor and store the
     * result as the gloss of this node.
     *
     * @param gp gloss processor
     * @exception com.ibm.dltj.DLTException
     */
    void process_glosses(GlossProcessor gp) throws DLTException;

    /** Add a char at a position in the node with a transition to destination.
     *
     * @param currentchar character to add
     * @param addIndex position in the node
     * @param destination target network node
     * @exception com.ibm.dltj.DLTException
     */
    int addChar(char currentchar, int addIndex, Node destination) throws DLTException;

    /** Add a sequence of characters to the network pointing to the destination node.
     *
     * @param chars Character iterator to read from, starting at its current position.
     * @param count Number of chars to add
     * @param mode mode of the operation
     * @param destination target network node
     * @exception DLTException internal error
     */
    int add(CharacterIterator chars, int count, int mode, Node destination) throws DLTException;

    /** Remove a char from the node.
     *
     * @param currentchar character to remove
     * @param childIndex index of the child
     */
    int removeChar(char currentchar, int childIndex) throws DLTException;

    /** Create a copy of this node without the given char.
     *
     * @param currentchar character to leave out
     * @exception DLTException
     */
    Node dupRemoveChar(char currentchar) throws DLTException;


    /** Copy the contents of sourcenode to this node.
     *
     * @param sourcenode
     * @exception com.ibm.dltj.DLTException
     */
    void copy(Node sourcenode) throws DLTException;

    /** Set the gloss for this node.
     *
     * @param obj
     * @exception com.ibm.dltj.DLTException
     */
    void setGloss(Object obj) throws DLTException;

    /**
     * Deallocate the node and reclaim its resources.
     * <p>Once this node is deallocated it is invalid to use
     * it any longer.</p>
     */
    public void deallocate();


}
