/*
 * Finds the lowest-weight path through a trellis whose elements each carry one or more state
 * matrices. process() walks text offsets left to right, and extends every edge ending at an offset
 * through every accepted matrix of every element chained there. EdgeList keeps one edge per offset
 * and end state, with a back pointer to its cheapest predecessor. MatrixList holds the matrices
 * chained under each element. The cheapest final-state edge at the last offset is then traced
 * back, reversed into forward order and returned as an EdgeListElement chain; a debug flag also
 * dumps the edges to text and Graphviz files.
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

/**
 * A state-transition machine trellis.  The trellis consists of two types
 * of elements: edges and matrices.  An edge represents an arc from the node
 * at the start index to the node at the end index having a weight and a
 * gloss.  A matrix represents a state transition machine.  Traversals
 * begin in the start state and end in the final state.  The matrix class
 * is <code>StateMatrix</code>.
 * <p>
 * When using a <code>StateTrellis</code>, the
 * first step, after loading the trellis, is to process the trellis.
 * <code>StateTrellis.process()</code> will find the shortest path
 * through the trellis and return it.  The second step, after processing the
 * trellis, is to clear the trellis by calling <code>StateTrellis.clear()</code>.
 * </p>
 */
public abstract class StateTrellis extends AbstractTrellis {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}
	
	/**
	 * State ids understood by every matrix: traversal is seeded in STATE_ID_START, and only edges
	 * in STATE_ID_FINAL at the last offset count as complete paths.
	 */
	private static final int STATE_ID_START = 0;
	private static final int STATE_ID_FINAL = 1;
	
	/**
	 * Matrices chained per element pointer, read in process() through
	 * matrixList.head(elementPointer).
	 */
	protected final MatrixList matrixList = new MatrixList();
	
	/**
	 * Edges chained by their end offset relative to startIndex, so chain i holds every edge ending
	 * at startIndex + i.
	 */
	private final EdgeList edgeList = new EdgeList();
	
	protected StateTrellis() {
	}
	
	protected StateTrellis(GlossFilter filter) {
		super(filter);
	}
	
	public void clear() {
		// Both lists are sized from the current element count and index span, which are read
		// before super.clear() runs.
		matrixList.clear(elementList.size() + 1);
		edgeList.clear(endIndex -  startIndex + 1);
		super.clear();
	}
	/**
	 * If you use a filter, make sure that it accepts the glosses found
	 * in this trellis.
	 */
	public EdgeListElement process() throws DLTException {
		
		terminate();
		
		extract();
		
		// Offset of the last text position relative to startIndex, so there are nEnd + 1 edge
		// chains, numbered 0 to nEnd.
		int nEnd = endIndex - startIndex;
		
		edgeList.ensureIndex(nEnd + 1);
		
		// Seeds chain 0 with a zero-weight edge in the start state; its back pointer 0 is where
		// the later trace-back stops.
		edgeList.chainUp(0,
				edgeList.addElement(startIndex, startIndex, STATE_ID_START,
						STATE_ID_START, 0, null, null,
						0));
		
		// Offsets are visited in increasing order, so every edge ending at i is complete before it
		// is extended. This assumes elements do not end before they start.
		for (int i = 0; i <= nEnd; ++i) {
			for (int ptr1 = edgeList.head(i); ptr1 != 0; ptr1 = edgeList.next(ptr1)) {
				int state1 = edgeList.endState[ptr1];
				int weight1 = edgeList.weight[ptr1];
				for (int ptr2 = elementList.head(i); ptr2 != 0; ptr2 = elementList.next(ptr2)) {
					// These locals are the element's own indices and shadow the trellis fields;
					// this.startIndex is still used below to turn the element end into a chain
					// number.
					int startIndex = elementList.startIndex[ptr2];
					int endIndex = elementList.endIndex[ptr2];
					for (int ptr3 = matrixList.head(ptr2); ptr3 != 0; ptr3 = matrixList.next(ptr3)) {
						Object gloss = matrixList.gloss[ptr3];
						// A matrix whose gloss the filter rejects contributes no edges at all,
						// which can leave no final-state path.
						if (filter.accept(gloss)) {
							StateMatrix matrix = matrixList.matrix[ptr3];
							// -1 means the matrix has no row for the current state, so this edge
							// cannot continue through it.
							int r = matrix.index(state1);
							if (r != -1) {
								Object payload = matrixList.payload[ptr3];
								int wgt = matrixList.ext[ptr3];
								// The transitions of row r lie at positions head(r) up to tail(r),
								// excluding tail(r), in the matrix's endStates and weights arrays.
								int ptr4 = matrix.head(r);
								int tail = matrix.tail(r);
								while (ptr4 != tail) {
									int state2 = matrix.endStates[ptr4];
									// Path cost adds the predecessor weight, the matrix's ext
									// weight and the transition weight, e.g. 10 + 3 + 2 = 15.
									int weight2 = weight1 + wgt + matrix.weights[ptr4];
									int ptr5 = edgeList.head(endIndex - this.startIndex);
									// Linear search for an existing edge with the same end state
									// at the target offset, keeping one edge per (offset, state).
									while (ptr5 != 0 && state2 != edgeList.endState[ptr5]) {
										ptr5 = edgeList.next(ptr5);
									}
									if (ptr5 != 0) {
										// Strict comparison, so on a tie the edge found first
										// keeps its predecessor and gloss.
										if (weight2 < edgeList.weight[ptr5]) {
											edgeList.startIndex[ptr5] = startIndex;
											edgeList.startState[ptr5] = state1;
											edgeList.weight[ptr5] = weight2;
											edgeList.gloss[ptr5] = gloss;
											edgeList.payload[ptr5] = payload;
											// Repointing the back link makes the later trace-back
											// follow the cheaper predecessor.
											edgeList.prev[ptr5] = ptr1;
										}
									} else {
										ptr5 = edgeList.addElement(startIndex, endIndex, state1,
												state2, weight2, gloss,
												payload, ptr1);
										edgeList.chainUp(endIndex - this.startIndex, ptr5);
									}
									++ptr4;
								}
							}
						}
					}
				}
			}
		}
		
		// bestPtr stays 0 when no final-state edge reaches the last offset; reverse and impl then
		// turn 0 into a null result.
		int bestPtr = 0;
		int bestWeight = Integer.MAX_VALUE;
		for (int ptr0 = edgeList.head(nEnd); ptr0 != 0; ptr0 = edgeList.next(ptr0)) {
			if (edgeList.endState[ptr0] == STATE_ID_FINAL && edgeList.weight[ptr0] < bestWeight) {
				bestPtr = ptr0;
				bestWeight = edgeList.weight[ptr0];
			}
		}
		
		if (DEBUG) toGraph();
		
		// The winning edge's back links run from the end to the start; reverse flips them so the
		// returned chain starts at the seed edge.
		return edgeList.impl(edgeList.reverse(bestPtr));
	}
	
	private void toGraph() {
		// The timestamp is formatted in GMT with a fixed locale, and the same stamp names both
		// files so each text and dot dump can be paired.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String timeStamp = sdf.format(new Date());
		
		toText(new File(String.format("trellis-%s.txt", timeStamp)), "utf-8");
		toDot(new File(String.format("trellis-%s.dot", timeStamp)), "utf-8");
	}

	
	/**
	 * Writes one line per edge, grouped by end-offset chain, as start offset and state, end offset
	 * and state, weight and gloss. An IOException is printed rather than thrown, and the writer is
	 * closed in every case.
	 */
	private void toText(File target, String charset) {
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(
					new OutputStreamWriter(
							new BufferedOutputStream(
									new FileOutputStream(target)), charset));
			
			int nEnd = endIndex - startIndex;
			
			for (int i = 0; i <= nEnd; ++i) {
				for (int ptr = edgeList.head(i);
						ptr != 0;
						ptr = edgeList.next(ptr)) {
					
					int startIndex = edgeList.startIndex[ptr];
					int endIndex = edgeList.endIndex[ptr];
					int startState = edgeList.startState[ptr];
					int endState = edgeList.endState[ptr];
					int weight = edgeList.weight[ptr];
					Object gloss = edgeList.gloss[ptr];
					
					writer.printf("(@%d, #%d) -> (@%d, #%d) = %d\t%s",
							startIndex, startState, endIndex, endState, weight, gloss);
					
					writer.println();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (writer != null)
				writer.close();
		}
	}
	
	private void toDot(File target, String charset) {
		
		StateNameHandler stateNameHandler = StateNameHandler.getInstance();
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(
					new OutputStreamWriter(
							new BufferedOutputStream(
									new FileOutputStream(target)), charset));
			
			// Draws a left-to-right chain of plain offset nodes 0..nEnd. Each state node is named
			// "endIndex_endState" and is ranked beside its offset so columns line up.
			writer.println("digraph \"G\" {");
			writer.println("rankdir=LR;");
			writer.println("node [shape=plaintext];");
			writer.println("\"0\" [label=\"Text Index:0\"];");
			
			int nEnd = endIndex - startIndex;
			
			for (int i = 0; i < nEnd; ++i) {
				writer.printf("\"%d\" -> \"%d\";", i, i+1);
				writer.println();
			}
			
			writer.printf("node [fontsize=%d, fontname=%s, width=%f, height=%f, shape=ellipse];", 8,
					"\"MS Gothic,Arial Unicode MS,sans-serif\"", 0.25, 0.25);
			writer.println();
			
			for (int i = 0; i <= nEnd; ++i) {
				writer.printf("{ rank=same; \"%d\" ", i);
				
				for (int ptr = edgeList.head(i);
						ptr != 0;
						ptr = edgeList.next(ptr)) {
					
					int endIndex = edgeList.endIndex[ptr];
					int endState = edgeList.endState[ptr];
					
					// Final-state nodes are left out of the rank group, although they still
					// receive a label below.
					if (endState != STATE_ID_FINAL) {
						writer.printf("\"%d_%d\" ", endIndex, endState);
					}
				}
				
				writer.println("; }");
				
				for (int ptr = edgeList.head(i);
						ptr != 0;
						ptr = edgeList.next(ptr)) {
					
					int endIndex = edgeList.endIndex[ptr];
					int endState = edgeList.endState[ptr];
					
					writer.printf("\"%d_%d\" [label=\"#%d\\n%s\"];", endIndex, endState,
							endState, stateNameHandler.get(endState));
					writer.println();
				}
			}
			
			writer.printf("edge [fontsize=%d, fontname=%s];", 8,
					"\"MS Gothic,Arial Unicode MS,sans-serif\"");
			writer.println();
			
			for (int i = 0; i <= nEnd; ++i) {
				for (int ptr = edgeList.head(i);
						ptr != 0;
						ptr = edgeList.next(ptr)) {
					
					int startIndex = edgeList.startIndex[ptr];
					int endIndex = edgeList.endIndex[ptr];
					int startState = edgeList.startState[ptr];
					int endState = edgeList.endState[ptr];
					int weight = edgeList.weight[ptr];
					
					// No newline is printed between edge statements, so they share one output
					// line, which the dot format accepts.
					writer.printf("\"%d_%d\"->\"%d_%d\" [label=\"%d\"];", 
							startIndex, startState, endIndex, endState, weight);
				}
			}
			
			writer.println("}");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (writer != null)
				writer.close();
		}
	}
	
	/**
	 * Parallel arrays indexed by edge pointer. Every field must be resized in grow and reset in
	 * shrink, or the arrays fall out of step.
	 */
	protected static final class EdgeList extends SingleLinkedList {
		
		int[]     startIndex = EMPTY_INT_ARRAY;
		int[]     endIndex   = EMPTY_INT_ARRAY;
		int[]     startState = EMPTY_INT_ARRAY;
		int[]     endState   = EMPTY_INT_ARRAY;
		int[]     weight     = EMPTY_INT_ARRAY;
		Object[]  gloss      = EMPTY_OBJECT_ARRAY;
		Object[]  payload    = EMPTY_OBJECT_ARRAY;
		/*
		 * back pointers used to trace the best path
		 */
		int[]     prev       = EMPTY_INT_ARRAY;
		
		public int addElement(int startIndex, int endIndex, int startState,
				int endState, int weight, Object gloss, Object payload,
				int prev) {
			
			// The new pointer is the old size, and capacity is ensured before any array is written
			// at that index.
			int ptr = size++;
			
			ensureCapacity(ptr);
			
			this.startIndex[ptr] = startIndex;
			this.endIndex[ptr] = endIndex;
			this.startState[ptr] = startState;
			this.endState[ptr] = endState;
			this.weight[ptr] = weight;
			this.gloss[ptr] = gloss;
			this.payload[ptr] = payload;
			this.prev[ptr] = prev;
			
			return ptr;
		}
		
		protected void grow(int size) {
			super.grow(size);
			startIndex = (int[]) ArrayResize.resize(startIndex, size);
			endIndex = (int[]) ArrayResize.resize(endIndex, size);
			startState = (int[]) ArrayResize.resize(startState, size);
			endState = (int[]) ArrayResize.resize(endState, size);
			weight = (int[]) ArrayResize.resize(weight, size);
			gloss = (Object[]) ArrayResize.resize(gloss, size);
			payload = (Object[]) ArrayResize.resize(payload, size);
			prev = (int[]) ArrayResize.resize(prev, size);
		}
		
		protected void shrink() {
			super.shrink();
			startIndex = EMPTY_INT_ARRAY;
			endIndex = EMPTY_INT_ARRAY;
			startState = EMPTY_INT_ARRAY;
			endState = EMPTY_INT_ARRAY;
			weight = EMPTY_INT_ARRAY;
			gloss = EMPTY_OBJECT_ARRAY;
			payload = EMPTY_OBJECT_ARRAY;
			prev = EMPTY_INT_ARRAY;
		}
		
		/**
		 * Reverses the back-pointer chain in place and returns the new head, so prev then acts as
		 * a forward link. Example: 7→4→1→0 becomes 1→4→7→0, and 1 is returned.
		 */
		public int reverse(int head) {
			if (head == 0) {
				return 0;
			} else {
				int prev = this.prev[head];
				this.prev[head] = 0;
				while (prev != 0) {
					int nextPrev = this.prev[prev];
					this.prev[prev] = head;
					head = prev;
					prev = nextPrev;
				}
				return head;
			}
		}
		
		/**
		 * The view reads the list's arrays at each call rather than copying them, so its values
		 * change if the list is later changed; getNext follows prev, which is forward order after
		 * reverse.
		 */
		public EdgeListElement impl(final int ptr) {
			if (ptr == 0)
				return null;
			else
				return new EdgeListElement() {
					public int getStartIndex() {
						return startIndex[ptr];
					}
					
					public int getEndIndex() {
						return endIndex[ptr];
					}
					
					public Object getGloss() {
						return gloss[ptr];
					}
					
					public Object getPayload() {
						return payload[ptr];
					}
					
					public EdgeListElement getNext() {
						return impl(prev[ptr]);
					}
				};
		}
	}
	
	protected static final class MatrixList extends SingleLinkedList {
		private static final StateMatrix[] EMPTY_STATE_MATRIX_ARRAY = new StateMatrix[0];
		StateMatrix[] matrix = EMPTY_STATE_MATRIX_ARRAY;
		Object[]      gloss  = EMPTY_OBJECT_ARRAY;
		/**
		 * Extra weight added to every transition taken through this matrix in process().
		 */
		int[]         ext     = EMPTY_INT_ARRAY;
		Object[]      payload = EMPTY_OBJECT_ARRAY;
		
		public int addElement(StateMatrix matrix, Object gloss, int ext, Object payload) {
			
			int ptr = size++;
			
			ensureCapacity(ptr);
			
			this.matrix[ptr] = matrix;
			this.gloss[ptr] = gloss;
			this.ext[ptr] = ext;
			this.payload[ptr] = payload;
			
			return ptr;
		}
		
		protected void grow(int size) {
			super.grow(size);
			matrix = (StateMatrix[]) ArrayResize.resize(matrix, size);
			gloss = (Object[]) ArrayResize.resize(gloss, size);
			ext = (int[]) ArrayResize.resize(ext, size);
			payload = (Object[]) ArrayResize.resize(payload, size);
		}
		
		protected void shrink() {
			super.shrink();
			matrix = EMPTY_STATE_MATRIX_ARRAY;
			gloss = EMPTY_OBJECT_ARRAY;
			ext = EMPTY_INT_ARRAY;
			payload = EMPTY_OBJECT_ARRAY;
		}
	}
}
