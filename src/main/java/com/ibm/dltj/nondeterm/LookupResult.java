package com.ibm.dltj.nondeterm;

import com.ibm.dltj.GlossCollection;

/**
 * an array of this type is returned by lookup methods.
 *
 */

public class LookupResult {
    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }

    /**
     * Both fields are set once in the constructor and have no setters.
     */
    private String surface;
    private GlossCollection gloss;

    /**
     * constructor that assigns the values.
     * @param sur the surface form.
     * @param gl the gloss assigned.
     */
    public LookupResult(String sur, GlossCollection gl) { 
        // Null values are stored as given; callers must check before use.
        this.surface = sur;
        this.gloss = gl;
    }

    /**
     * gets the gloss.
     * @return the gloss.
     */
    public GlossCollection getGloss() { 
        return gloss;
    }

    /**
     * get the surface form.
     * @return the surface form.
     */
    public String getSurface() { 
        return surface;
    }
}
