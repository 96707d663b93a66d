package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * The data structure for storing and analyzing a collection of suggestions.
 */
class SuggestionSet {
    /**
     * Every class in this package carries the same notice string; it is returned as is and takes
     * no input.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
    }

    /**
     * All candidates
     */
    final String[] sgsSet;

    /**
     * The cost of each candidate
     */
    final int[] sgsCost;

    /**
     * The maximal size of this data stucture
     */
    private final int setSize;

    /**
     * Entries 0 to count-1 are kept sorted by cost, then by string; entries past count hold no
     * data.
     */
    int count; // number of elements

    public final CharacterBuffer target; // the input from a user

    /**
     * Constructs an instance of this class.
     * 
     * @param nsg Number of suggestions
     * @param tdlTarget The input of user
     */
    SuggestionSet(int nsg, CharacterBuffer tdlTarget) {
        setSize = nsg;
        count = 0;
        target = tdlTarget;
        sgsSet = new String[setSize];
        sgsCost = new int[setSize];
        // The last slot starts at MAX_VALUE, so add accepts any cost until the set is full.
        sgsCost[setSize - 1] = Integer.MAX_VALUE;
    }// SuggestionSet()

    /**
     * Compares current fields of this data structure with a given one, and
     * returns the result.
     * 
     * @param idx The index of this data structure
     * @param suggestion The suggestion word
     * @param cost The penaltry of the candidate
     * @return Fields are compared first by cost, then by suggestion(string). A
     *         positive value means the entry at <code>idx</code> sorts after
     *         the given suggestion, a negative value means it sorts before.
     */
    private final int compare(int idx, String suggestion, int cost) {
        // Plain subtraction; this assumes costs stay far enough from the int limits that the
        // difference cannot overflow.
        int d = sgsCost[idx] - cost;
        if (d == 0) {
            d = sgsSet[idx].compareTo(suggestion);
        }
        // Two entries never tie, because add drops duplicate strings before it compares anything.
        assert (d != 0);
        return d;
    }// compare()

    /**
     * Returns the largest value in this data structure
     * 
     * @return The largest value in this data structure(int)
     */
    public final int getWorstCost() {
        return sgsCost[setSize - 1];
    }// getWorstCost()

    /**
     * Adds a new candidate
     * 
     * @param suggestion The new suggestion with its cost
     * @param cost The cost(penalty) value
     * @return The lenght of collection after this execution
     */
    public int add(String suggestion, int cost) {
        // A cost equal to the worst still passes here; the tie is decided by string order further
        // down.
        if (cost > getWorstCost()) {
            // can't make it into set.
            return count;
        } else {
            int i = count;
            for (int k = 0; k < count; k++) {
                // Each string appears only once. A cheaper copy of an existing string takes over
                // its slot (count is lowered and raised again later), and a copy that costs the
                // same or more is dropped.
                if (sgsSet[k].equals(suggestion)) {
                    if (sgsCost[k] <= cost) {
                        return count;
                    } else {
                        i = k;
                        --count;
                        break;
                    }
                } else {
                    continue;
                }
            }
            // The set is full: the new entry has to sort strictly before the last one, which it
            // then replaces.
            if (i == setSize) {
                // need to replace last element.
                if (compare(i - 1, suggestion, cost) <= 0) {
                    return count;
                } else {
                    --i;
                }
            } else {
                ++count;
            }
            // Insertion sort step: larger entries move up one slot until the right place for the
            // new entry is found.
            while ((i > 0 && compare(i - 1, suggestion, cost) >= 0)) {
                sgsCost[i] = sgsCost[i - 1];
                sgsSet[i] = sgsSet[i - 1];
                --i;
            }
            sgsCost[i] = cost;
            sgsSet[i] = suggestion;
            return count;

        }
    }// add()

    /**
     * Returnd current decription of this data strucutre.
     * 
     * @return The string representation of this data structure
     */
    @Override
    public String toString() {
        String result = "[";
        if (count > 0) {
            // The + adds a char to a String here, so it becomes text concatenation; the output
            // looks like "[word:cost,word:cost]".
            result += sgsSet[0] + ':' + sgsCost[0];
        }
        for (int i = 1; i < count; i++) {
            result += ',' + sgsSet[i] + ':' + sgsCost[i];
        }
        return result + ']';
    }
}
