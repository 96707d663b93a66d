package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;

/**
 * The trellis interface.
 * <p>
 * When the trellis has been initialized, you can begin to add
 * "cells" to the trellis by calling <code>Trellis.addElement</code>.  When
 * done loading the trellis, call <code>Trellis.process</code>.
 * </p>
 */
public interface Trellis {

    public static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

    /**
     * this method must be called to initialize the trellis
     * before it can be used.
     */
    public void init(int size);

    /**
     * clear any tracking information from this trellis.
     */
    public void clear();

    /**
     * add an element to the trellis.
     */
    public void addElement(int startIndex, int endIndex, GlossCollection payload);

    /**
     * is there ambiguity at this location?
     */
    public boolean isAmbiguous(int pos);

    /**
     * is the trellis empty?  Does it contain any segments?
     */
    public boolean isEmpty();

    /**
     * the start index of the trellis.
     */
    public int getStartIndex();

    /**
     * the end index of the trellis.
     */
    public int getEndIndex();

    /**
     * get all the elements between indices.
     */
    public GlossCollection[] getElement(int startIndex, int endIndex);

    /**
     * append elements from another trellis between indices.
     */
    public void append(Trellis element, int startIndex, int endIndex);

    /**
     * Process the trellis and find the best segmentation of it.
     * <p>
     * After <code>Trellis.process</code> is called and the best
     * segmentation found, the trellis needs to be cleared before it can
     * be used again.  <code>clear</code> will reset all information in
     * the trellis.</p>
     */
    public EdgeListElement process() throws DLTException;
}
