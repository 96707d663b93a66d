package com.ibm.dltj.annotate;

/**
 * Interface used by classes that implement one last pass at the parsed text
 *
 */
public interface Annotate {
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";

    /**
     * This method accepts an AnnotateContext instance and does an
     * appropriate set of annotations.
     * 
     * @param context
     * @throws AnnotateException 
     */
    public void annotate(AnnotateContext context) throws AnnotateException;
}
