/*
 * Rebuilds the integer-table form of a generic dictionary net as a graph of Node objects, starting
 * from the net's first base state. convertNode turns a state's character links into a node, then
 * wraps that node in gloss nodes for any GENGLOSS and GLOSS transitions. One HashMap holds two
 * caches: state numbers map to finished nodes, and structural keys map to nodes already built, so
 * states with matching links and glosses share one Node.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;

public class GenericToObjectConverter {

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    /**
     * Transition indices where a state stores a gloss-collection index instead of a target state;
     * the value is resolved through source.glosses.getGlossByIdx.
     */
    final static int GENGLOSS = 2;
    final static int GLOSS = 3;

    final NetGenericDictionary source;
    final NetGenericReadOnly net;
    /**
     * Keys are Integer state numbers or ConverterNode structural keys. A value may be null for a
     * state with no links and no glosses.
     */
    final HashMap nodes;

    /**
     * A new generic -- object converter -- built to convert the node
     * tree off of <code>source</code> to objects.
     * @param source Dictionary to be converted.
     */
    public GenericToObjectConverter(NetGenericDictionary source) {
        this.source = source;

        this.net = source.net;
        this.nodes = new HashMap();
    }

    /**
     * Performs the conversion and returns the root node for the new object based
     * MultiNet.
     */
    public MultiNet convert() throws DLTException {
        MultiNet net = new MultiNetImpl();
        net.setFirstNode(convertNode(this.net.first_base()));
        return net;
    }

    /**
     * For a state with both glosses, the result is layered as GLOSS over GENGLOSS over the link
     * node.
     */
    Node convertNode(int trans) throws DLTException {
        Node converted = (Node) nodes.get(new Integer(trans));

        if(converted != null) {
            return converted;
        }

        ConverterNode processing;

        processing = new GlossFreeNode(trans);
        converted = (Node) nodes.get(processing);

        // A state with no character links gives no link node, so converted stays null and any
        // gloss layer above becomes a plain NodeGloss leaf.
        if(converted == null && !processing.isNull()) {
            converted = processing.convert();
            nodes.put(processing, converted);
        }

        if(net.transitionPresent(trans, GENGLOSS)) {
            GlossCollection gloss =
                source.glosses.getGlossByIdx(net.transitionValue(trans, GENGLOSS));

            // The key pairs the gloss with the link key below, not the built node, so two states
            // share this node only when both their glosses and their links match.
            processing =
                new GlossNode(processing, converted, gloss);

            converted = (Node) nodes.get(processing);

            if (converted == null) {
                converted = processing.convert();
                this.nodes.put(processing, converted);
            }
        }

        // The outer GLOSS layer is rebuilt on every call and is not stored under a structural key;
        // only the state-number entry below caches it.
        if(net.transitionPresent(trans, GLOSS)) {
            GlossCollection gloss =
                source.glosses.getGlossByIdx(net.transitionValue(trans, GLOSS));

            processing =
                new GlossNode(processing, converted, gloss);

            converted = processing.convert();
        }

        nodes.put(new Integer(trans), converted);

        return converted;
    }

    interface ConverterNode {
        public boolean isNull();
        public Node convert() throws DLTException;
    }

    class GlossNode implements ConverterNode {
        final ConverterNode next;
        final Node mapped_next;
        final Object gloss;

        GlossNode(ConverterNode next, Node mapped_next, Object gloss) {
            this.next = next;
            this.mapped_next = mapped_next;
            this.gloss = gloss;
        }

        public Node convert() {
            NodeBaseGloss mapped;

            // With no link node underneath, the result is a leaf holding only the gloss. Otherwise
            // it is a pointer gloss whose transition 0 leads to the link node.
            if (mapped_next == null) {
                mapped = new NodeGloss();
            }
            else {
                mapped = new NodePtrGloss();
                mapped.set_trans(0, mapped_next);
            }

            mapped.setGloss(gloss);
            return mapped;
        }

        public boolean isNull() { return false; }

        /**
         * Hash and equality use only gloss and next, so they stay consistent with each other.
         */
        public int hashCode() {
            return Utils.combineHash(
                gloss.hashCode(),
                (next!=null?next.hashCode():0));
        }

        public boolean equals(Object o) {
            if(o != null && o instanceof GlossNode) {
                GlossNode cg = (GlossNode)o;

                if(!cg.gloss.equals(gloss)) {
                    return false;
                }

                if(cg.next == null && next == null) {
                    return true;
                } else if(cg.next == null || next == null) {
                    return false;
                }

                return cg.next.equals(next);
            }

            return false;
        }

        public String toString() {
            return "G" + next.toString();
        }
    }

    /**
     * Structural key and builder for one state's character links. Two keys are equal when they
     * have the same link indices present and those links lead to the same raw state numbers.
     */
    class GlossFreeNode implements ConverterNode {
        final int node;

        GlossFreeNode(int node) {
            this.node = node;
        }

        public Node convert() throws DLTException {
            int count = 0;
            final int max = net.getMaxIndex();

            for (int val = net.getFirstLinkIndex();
                 val < max;
                 val++) {

                if (net.transitionPresent(node, val))
                    count++;
            }

            // Counting first lets the node be sized exactly. More than eight links selects the
            // binary-search node, so 10 links give NodeBSearch(10) and 3 links give
            // NodeLSearch(3).
            WritableNode mapped =
                count > 8 ?
                (WritableNode) new NodeBSearch(count) :
                (WritableNode) new NodeLSearch(count);

            for (int val = net.getFirstLinkIndex();
                 val < max;
                 val++) {

                if (net.transitionPresent(node, val)) {
                    // Each link index is mapped back to its character through char_map, and its
                    // target state is converted recursively, which reuses the cache.
                    mapped.addChar(
                        source.char_map.invert(val),
                        0x20000000,
                        convertNode(net.transitionValue(node, val))
                    );
                }
            }

            return mapped;
        }

        public boolean isNull() {
            final int max = net.getMaxIndex();

            for (int val = net.getFirstLinkIndex();
                 val < max;
                 val++) {

                if(net.transitionPresent(node, val)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Starts at 17 and folds in the index and target of each present link, so states that
         * equals treats as equal get the same hash.
         */
        public int hashCode() {
            int hash = 17;
            final int max = net.getMaxIndex();

            for (int val = net.getFirstLinkIndex();
                 val < max;
                 val++) {
                if (net.transitionPresent(node, val)) {
                    hash =
                        Utils.combineHash(
                            hash,
                            val,
                            net.transitionValue(node, val));
                }
            }

            return hash;
        }

        public boolean equals(Object o) {
            if(o != null && o instanceof GlossFreeNode) {
                GlossFreeNode cet = (GlossFreeNode) o;
                final int max = net.getMaxIndex();
                int val;
                boolean thisval;
                boolean otherval;

                for (val = net.getFirstLinkIndex();
                     val < max;
                     val++) {

                    thisval = net.transitionPresent(this.node, val);
                    otherval = net.transitionPresent(cet.node, val);

                    // Returns false when only one of the two states has this link, or when both
                    // have it with different targets.
                    if ( (otherval || thisval)
                         && !(otherval && thisval
                              && net.transitionValue(this.node, val) ==
                                 net.transitionValue(cet.node, val))) {
                        return false;
                    }
                }

                return val == max;
            }

            return false;
        }

        public String toString() {
            return "T"+node;
        }
    }
}
