/*
 * Builds a fixed StateMatrix of 1024 start states in which each state i leads only to end state i
 * with weight 0; newInstance is the only way to create one.
 */
package com.ibm.dltj.trellis;

public class PaddingMatrix extends StateMatrix {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    private static final int SIZE = 1024;

    private PaddingMatrix(final int key[], int[] endStates, int[] weights) {

        super(key, endStates, weights);
    }

    public static StateMatrix newInstance() {

        final int[] key = new int[SIZE];
        final int[] endStates = new int[SIZE];
        final int[] weights = new int[SIZE];

        for (int i = 0; i < SIZE; i++) {

            // The keys are distinct and already ascending, so after building the matrix index(i)
            // equals i.
            key[i] = i;
            endStates[i] = i;
            weights[i] = 0;
        }

        return new PaddingMatrix(key, endStates, weights);
    }
}
