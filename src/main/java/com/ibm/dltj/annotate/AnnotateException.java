/*
 * Checked exception for the annotation interfaces; it extends the library's base exception and
 * passes an optional message up unchanged.
 */
package com.ibm.dltj.annotate;

import com.ibm.dltj.DLTException;

/**
 * The exception class for the annotation interfaces.
 *
 */
public class AnnotateException extends DLTException {
    private static final long serialVersionUID = 1L;

    public static String getCopyright() { return Annotate.COPYRIGHT; }

    /**
     * Constructors
     */
    public AnnotateException() {
        super();
    }

    public AnnotateException(String msg) {
        super(msg);
    }
}
