/*
 * Finds the lowest-weight path across a span of text, where each candidate element offers one or
 * more weighted glosses. weightList holds those glosses, chained per element index; edgeList holds
 * the best edges found, chained per offset from startIndex and linked backwards to their origin
 * edge through prev. process() sweeps the offsets left to right, extending every edge with every
 * accepted gloss and keeping only the cheaper edge at each end offset. It then picks the cheapest
 * edge at the last offset, reverses its prev chain in place and returns it as a forward-linked
 * EdgeListElement chain. clear() resets both lists for the next run.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.ArrayResize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class WeightTrellis
    extends AbstractTrellis
{

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Per-element weighted glosses, chained by element index; process() reads them but never adds
     * to them.
     */
    protected final WeightList weightList = new WeightList();

    /**
     * Best edges, chained by offset from startIndex, so slot 0 is text position startIndex.
     */
    private final EdgeList edgeList = new EdgeList();

    protected WeightTrellis()
    {
        super();
    }

    protected WeightTrellis(GlossFilter filter)
    {
        super(filter);
    }

    @Override
    public void clear()
    {
        // The sizes passed are one more than the current element count and the current index span.
        weightList.clear(elementList.size() + 1);
        edgeList.clear((endIndex - startIndex) + 1);
        super.clear();
    }

    @Override
    public EdgeListElement process()
        throws DLTException
    {
        terminate();
        extract();

        // Offsets are relative to startIndex: with startIndex 10 and endIndex 14 this is 4, giving
        // slots 0 through 4, so the end position itself has a slot.
        final int indexCount = (endIndex - startIndex);

        // Makes room for every slot from 0 to indexCount before anything is chained.
        edgeList.ensureIndex(indexCount + 1);
        // the first edge is always startIndex to startIndex.
        edgeList.chainUp(0, edgeList.addElement(startIndex, startIndex, 0,
            null, 0));

        /*
         * Starting from the first trellis index and traveling right, we
         * manipulate links into the edge trellis.
         */
        for (int i = 0; i <= indexCount; ++i)
        {
            // Every edge chained at slot i is an origin, and its weight is the cost so far of
            // reaching this offset.
            for (int toHead = edgeList.head(i); toHead != 0; toHead =
                    edgeList.next(toHead))
            {
                int fromWeight = edgeList.weight[toHead];

                // Elements chained at slot i are the candidates for extending a path from here;
                // their start and end are absolute text positions, which is why end is shifted by
                // startIndex below.
                for (int eleHead = elementList.head(i); eleHead != 0; eleHead =
                        elementList.next(eleHead))
                {
                    int start = elementList.startIndex[eleHead];
                    int end = elementList.endIndex[eleHead];

                    // One element can offer several glosses, each with its own weight; each is
                    // tried as a separate candidate.
                    for (int wlHead = weightList.head(eleHead); wlHead != 0; wlHead =
                            weightList.next(wlHead))
                    {
                        Object gloss = weightList.gloss[wlHead];
                        // A gloss the filter rejects adds no edge and changes no existing one.
                        if (filter.accept(gloss))
                        {
                            // Example: an origin of weight 2 plus a gloss of weight 1 gives 3; if
                            // the end slot holds an edge of weight 5 it is overwritten below,
                            // while an edge of weight 3 or less is kept, so on a tie the first
                            // candidate found wins.
                            int newWeight =
                                fromWeight + weightList.weight[wlHead];

                            // Our dominant lookup is on the end index: is
                            // there a best path yet?
                            int gIndex = edgeList.head(end - startIndex);

                            // If so, then if we're cheaper, replace it.
                            if (gIndex != 0 && newWeight < edgeList.weight[gIndex])
                            {
                                // The edge is rewritten in place rather than added; endIndex needs
                                // no change because the slot already fixes it, and prev is
                                // redirected to the new origin.
                                edgeList.startIndex[gIndex] = start;
                                edgeList.weight[gIndex] = newWeight;
                                edgeList.gloss[gIndex] = gloss;

                                // this edge has a parent...
                                edgeList.prev[gIndex] = toHead;
                            }

                            // otherwise, create a new edge.
                            if (gIndex == 0)
                            {
                                // A slot gets a new edge only while it has none, so later
                                // candidates for that offset compete with that single edge instead
                                // of piling up.
                                int newEdge =
                                    edgeList.addElement(start, end, newWeight,
                                        gloss, toHead);
                                edgeList.chainUp(end - startIndex, newEdge);
                            }
                        }
                    }
                }
            }
        }

        // If no edge reached the last slot, minEdge stays 0; reverse(0) then returns 0 and impl(0)
        // returns null, so process() returns null.
        int minEdge = 0;
        int minWeight = Integer.MAX_VALUE;
        for (int toHead = edgeList.head(indexCount); toHead != 0; toHead =
                edgeList.next(toHead))
        {
            if (edgeList.weight[toHead] < minWeight)
            {
                minEdge = toHead;
                minWeight = edgeList.weight[toHead];
            }
        }

        // When DEBUG is set, every call writes a text dump and a dot graph into the working
        // directory.
        if (DEBUG)
        {
            toGraph();
        }

        // Reversal turns the chain that runs backwards from the cheapest last edge into one whose
        // getNext() walks from the path's first edge to its last.
        return edgeList.impl(edgeList.reverse(minEdge));
    }

    // /////////////////////// for debug only

    private void toGraph()
    {
        // Both files share one GMT timestamp down to milliseconds, so each text dump can be
        // matched to its graph.
        SimpleDateFormat sdf =
            new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String ts = sdf.format(new Date());
        toText(new File(String.format("trellis-%s.txt", ts)), "utf-8");
        toDot(new File(String.format("trellis-%s.dot", ts)), "utf-8");
    }

    /**
     * Text dump of the edges; start/end are character indices, e.g.
     * "(134 -> 137)"
     * 
     * @param file
     * @param enc
     */
    private void toText(File file, String enc)
    {
        PrintWriter pw = null;
        try
        {
            pw =
                new PrintWriter(new OutputStreamWriter(
                    new BufferedOutputStream(new FileOutputStream(file)), enc));

            // Edges are written slot by slot, from offset 0 to indexCount.
            final int indexCount = (endIndex - startIndex);

            for (int i = 0; i <= indexCount; ++i)
            {
                for (int toHead = edgeList.head(i); toHead != 0; // stop marker
                    toHead = edgeList.next(toHead))
                {
                    int s = edgeList.startIndex[toHead];
                    int e = edgeList.endIndex[toHead];
                    int w = edgeList.weight[toHead];
                    Object g = edgeList.gloss[toHead];
                    // Each line holds the start and end positions, the path weight, a tab and the
                    // gloss's string form.
                    pw.printf("(%d -> %d) = %d\t%s", s, e, w, g);
                    pw.println();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (pw != null)
            {
                pw.close();
            }
        }
    }

    private void toDot(File file, String enc)
    {
        PrintWriter pw = null;
        try
        {
            pw =
                new PrintWriter(new OutputStreamWriter(
                    new BufferedOutputStream(new FileOutputStream(file)), enc));

            // The graph is laid out left to right, with a plain-text ruler of offsets along the
            // top.
            pw.println("digraph \"G\" {");

            pw.println("rankdir=LR;");

            pw.println("node [shape=plaintext];");
            pw.println("\"0\" [label=\"Text Index:0\"];");
            final int indexCount = (endIndex - startIndex);
            // The ruler nodes "0" to "indexCount" are chained so that they keep their order across
            // the page.
            for (int i = 0; i < indexCount; ++i)
            {
                pw.printf("\"%d\" -> \"%d\";", i, i + 1);
                pw.println();
            }
            final int fontsize = 8;
            final String fontname = "\"MS Gothic,Arial Unicode MS,sans-serif\"";
            pw.printf(
                "node [fontsize=%d, fontname=%s, width=%f, height=%f, shape=ellipse];",
                fontsize, fontname, 0.25D, 0.25D);
            pw.println();
            // Each ruler node is ranked together with an ellipse node "indexN", so the edge nodes
            // line up under their offsets.
            for (int i = 0; i <= indexCount; ++i)
            {
                pw.printf("{ rank=same; \"%d\" ", i);
                pw.printf("\"index%d\" ; }", i);
                pw.println();
                pw.printf("\"index%d\" [label=\"%d\"];", i, i);
                pw.println();
            }

            pw.printf("edge [fontsize=%d];", fontsize);
            pw.println();

            // Every stored edge is drawn from its start node to its end node, labelled with its
            // weight.
            for (int i = 0; i <= indexCount; ++i)
            {
                for (int toHead = edgeList.head(i); toHead != 0; // stop marker
                    toHead = edgeList.next(toHead))
                {
                    int s = edgeList.startIndex[toHead];
                    int e = edgeList.endIndex[toHead];
                    int w = edgeList.weight[toHead];
                    pw.printf("\"index%d\"->\"index%d\" [label=\"%d\"];", s, e,
                        w);
                    pw.println();
                }
            }
            pw.println("}");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (pw != null)
            {
                pw.close();
            }
        }
    }

    // ///////////////// inner-class private states

    protected final static class WeightList
        extends SingleLinkedList
    {
        /**
         * Parallel to the base list: weight[k] and gloss[k] describe the entry at list index k.
         */
        int[] weight = EMPTY_INT_ARRAY;

        Object[] gloss = EMPTY_OBJECT_ARRAY;

        public int addElement(final int _weight, final Object _gloss)
        {
            // The index is reserved by bumping size before ensureCapacity is asked to make room
            // for it.
            final int index = size++;
            ensureCapacity(index);
            weight[index] = _weight;
            gloss[index] = _gloss;
            return index;
        }

        @Override
        protected void grow(int newCapacity)
        {
            // Every parallel array must be resized together with the base list, or addElement
            // would write past the end of the one left behind.
            super.grow(newCapacity);
            weight = (int[])ArrayResize.resize(weight, newCapacity);
            gloss = (Object[])ArrayResize.resize(gloss, newCapacity);
        }

        @Override
        protected void shrink()
        {
            super.shrink();
            // All parallel arrays are dropped together with the base storage, keeping their
            // lengths in step.
            weight = EMPTY_INT_ARRAY;
            gloss = EMPTY_OBJECT_ARRAY;
        }

    }

    // ///////////////// inner-class private states

    protected final static class EdgeList
        extends SingleLinkedList
    {
        /**
         * Parallel arrays indexed by edge index; startIndex and endIndex hold absolute text
         * positions.
         */
        int[] startIndex = EMPTY_INT_ARRAY;

        int[] endIndex = EMPTY_INT_ARRAY;

        int[] weight = EMPTY_INT_ARRAY;

        Object[] gloss = EMPTY_OBJECT_ARRAY;

        /**
         * Index of the origin edge, with 0 meaning none; after reverse() the same slots point
         * forwards instead.
         */
        int[] prev = EMPTY_INT_ARRAY;

        public int addElement(final int _startIndex, final int _endIndex,
                              final int _weight, final Object _gloss,
                              final int _prev)
        {
            // The index is reserved before the capacity check, the same way as in
            // WeightList.addElement.
            final int index = size++;
            ensureCapacity(index);
            startIndex[index] = _startIndex;
            endIndex[index] = _endIndex;
            weight[index] = _weight;
            gloss[index] = _gloss;
            prev[index] = _prev;
            return index;
        }

        @Override
        protected void grow(int newCapacity)
        {
            super.grow(newCapacity);
            startIndex = (int[])ArrayResize.resize(startIndex, newCapacity);
            endIndex = (int[])ArrayResize.resize(endIndex, newCapacity);
            weight = (int[])ArrayResize.resize(weight, newCapacity);
            gloss = (Object[])ArrayResize.resize(gloss, newCapacity);
            prev = (int[])ArrayResize.resize(prev, newCapacity);
        }

        @Override
        protected void shrink()
        {
            super.shrink();
            startIndex = EMPTY_INT_ARRAY;
            endIndex = EMPTY_INT_ARRAY;
            weight = EMPTY_INT_ARRAY;
            gloss = EMPTY_OBJECT_ARRAY;
            prev = EMPTY_INT_ARRAY;
        }

        /*
         * For the winning edge, reverse the 'prev' links.
         */
        public int reverse(int from)
        {
            // 0 is the empty marker, so there is no chain to reverse.
            if (from == 0)
            {
                return 0;
            }

            // Example: with prev C=B, B=A and A=0, reverse(C) sets prev C=0, B=C and A=B and
            // returns A; calling it again on the result flips the links back.
            int temp = prev[from];
            prev[from] = 0;
            // Each step points the older edge at the one just visited, then moves one link further
            // back.
            while (temp != 0)
            {
                int next = prev[temp];
                prev[temp] = from;
                from = temp;
                temp = next;
            }
            // The returned edge is the one that had no prev, which is now the head of the forward
            // chain.
            return from;
        }

        /*
         * Rather than do all of that cursor juggling, we simply return an
         * implementation inner class based directly on single-linked list data.
         */

        public EdgeListElement impl(final int idx)
        {
            // 0 ends the chain, so getNext() on the last edge returns null.
            if (idx == 0)
            {
                return null;
            }
            // The element keeps only its index and reads EdgeList's arrays each time it is called,
            // so a later clear or process() changes what it returns.
            return new EdgeListElement()
            {
                public int getStartIndex()
                {
                    return startIndex[idx];
                }

                public int getEndIndex()
                {
                    return endIndex[idx];
                }

                public Object getGloss()
                {
                    return gloss[idx];
                }

                public Object getPayload()
                {
                    return null;
                }

                public EdgeListElement getNext()
                {
                    // After reverse(), prev holds the forward link, so this walks towards the end
                    // of the path.
                    return EdgeList.this.impl(prev[idx]);
                }
            };
        }
    }

}
