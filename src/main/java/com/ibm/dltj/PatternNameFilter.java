package com.ibm.dltj;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 *  Use this class to select from a list of file names those files that match
 *  a filter pattern.  The pattern may contain '*' to match any sequence of
 *  characters and '?' to match any single character.
 */
public final class PatternNameFilter implements FilenameFilter {
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    /**
     *  Implements a convenience test for language names that does an
     *  <em>ignore case</em> comparison an interprets '_' and '-' equivalently.
     *  @param pattern May contain wildcards
     *  @param input Is each language name compared agains
     *  @return true if this name matches
     */
    public static boolean langNameWildmatch(String pattern, String input) {
        // Both sides are lowercased with the default locale before '_' is mapped to '-', so
        // "en_US" matches "EN-us".
        return wildmatch(pattern.toLowerCase().replace('_','-'), 
                         input.toLowerCase().replace('_','-'));
    }


    /**
     *  This is a simplified wildcard matcher supporting '*' and '?'.
     *  @param pattern May contain wildcards
     *  @param input Is each language name compared agains
     *  @return true if this name matches
     */
    public static boolean wildmatch(String pattern, String input) {
        int sp = 0;  // pattern index just after the last '*'
        int s = 0;   // input index to retry from on mismatch
        int i = 0;
        int j = 0;
        int J = pattern.length();
        int I = input.length();
    
        // Before the first '*' every character must match in place; any mismatch here fails at
        // once because there is no star to fall back to.
        while (i<I && j<J && pattern.charAt(j) != '*') {
            if (pattern.charAt(j) == input.charAt(i) 
                || pattern.charAt(j) == '?') {
                ++j;
                ++i;
            }
            else {
                return false;
            }
        }

        while (i<I && (j<J || sp>0)) {
            if (j<J && pattern.charAt(j) == '*') {
                ++j;
                if (j >= J) return true;
                // sp and s remember where to resume; after a mismatch the pattern restarts just
                // after the star and the input one character further on, so the star absorbs one
                // more character each time.
                sp = j;
                s = i+1;
            }
            else if (j<J && (pattern.charAt(j) == input.charAt(i) 
                || pattern.charAt(j) == '?')) {
                ++j;
                ++i;
            }
            else {
                // Backtracking reaches only the most recent '*', which is enough for these two
                // wildcards.
                j = sp;
                i = s;
                s++;
            }
        }

        while (j < J && pattern.charAt(j) == '*') ++j;
        // Trailing stars match the empty string, so "ab*" matches "ab", but any other pattern
        // characters left over mean no match.
        return (j>=J && i>=I);
    }
    private final String pattern;

    /**
     *  Constructs an instance with the specified pattern
     *  @param p the pattern to use for the filter, may contain wildcards
     */ 
    public PatternNameFilter(String p) {
        pattern = p;
    }

    /**
     *  Returns true if the name matches the filter pattern
     *  @param dir the directory this file belongs to (never consulted)
     *  @param name the file name to be checked
     */ 
    public boolean accept(File dir, String name)
    {   //
        //  Something needs to be done here to handle case insensitive matches.
        //
	return wildmatch(pattern, name);
    }

    public static boolean localeWildmatch(Locale pattern, Locale input) {
        // Each field is compared on its own; a field that is exactly "*" in the pattern matches
        // any value, including an empty one.
        if (pattern.equals(input)) return true;
        String val = pattern.getLanguage();
        if (!val.equals("*") && !val.equalsIgnoreCase(input.getLanguage()))
            return false;
        val = pattern.getCountry();
        if (!val.equals("*") && !val.equalsIgnoreCase(input.getCountry()))
            return false;
        val = pattern.getVariant();
        if (!val.equals("*") && !val.equalsIgnoreCase(input.getVariant()))
            return false;
        return true;

    }

}
