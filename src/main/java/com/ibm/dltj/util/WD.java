package com.ibm.dltj.util;

/**
 * Bounded edit distance between two strings.
 **/
class WD {

    /**
     * Get the copyright string.
     */
    static String getCopyright() {
        return (
                "\n" +
                "\n" +
                "(C) Copyright Example Software Group 2003, 2009.\n" +
                "\n");
    }

    /**
     * At what distance we can just "call it quits".
     */
    public static final int DISTANCE_THRESHOLD = 2;

    /**
     * Get the distance between two strings. A null argument
     * yields <code>Integer.MAX_VALUE</code>.
     *
     * @param a The first string.
     * @param b The second string.
     * @return The distance of interest.
     */
    public static int GetDist(String a, String b) {
        int rv = Integer.MAX_VALUE;
        if (a != null && b != null) {
            rv = CalcDist (a.toCharArray (), 0, b.toCharArray (), 0, 0);
        }
        return rv;
    }
    
    /**
     * Internal recursive method of getting the distance.
     */
    private static int CalcDist (char[] a, int ai, char[] b, int bi, int dist) {
        // Tries insertion, deletion and substitution on each mismatch, cutting off once dist
        // passes DISTANCE_THRESHOLD. This keeps the exponential recursion shallow.
        int rv = Integer.MAX_VALUE;
        if (dist > DISTANCE_THRESHOLD) {
            // Past the threshold; stop searching
            return dist;
        }
        else if (ai >= a.length || bi >= b.length) {
            // The pointers are over the end of a and/or b
            if (ai == a.length) { // a is short
                // Once one string is exhausted, every remaining character of the other costs one
                // edit.
                rv = dist + (b.length - bi);
            }
            else if (bi == b.length) { // b is short
                rv = dist + (a.length - ai);
            }
            return rv;
        }
        else if (a [ai] == b [bi]) {
            // If the two letters are the same, move on, but don't penalize.
            rv = CalcDist (a, ai + 1, b, bi + 1, dist);
        }
        else {
            // The two letters are different
            int t1, t2, t3;
            // Each branch charges one edit. The cheapest of the three is taken.
            t1 = CalcDist (a, ai + 1, b, bi, dist + 1);
            t2 = CalcDist (a, ai, b, bi + 1, dist + 1);
            t3 = CalcDist (a, ai + 1, b, bi + 1, dist + 1);
            // Compute and return the minimum penalty
            t1 = t2 < t1 ? t2 : t1;
            t1 = t3 < t1 ? t3 : t1;
            rv = t1;
        }
        return rv;
    }
}
