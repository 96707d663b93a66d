package com.ibm.dltj.annotate;

import com.ibm.dltj.Gloss;

/**
 * Methods used to communicate with the linguistics parsing annotator. This is
 * the interface between annotation feature sets and the parser framework.
 *
 */
public interface AnnotateContext {
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";

    /**
     * Create an annotation feature set. The context will be the caller's
     * feature set;
     * 
     * @param key - a description of the annotation
     * @return The handle of the created feature set.
     */
    public int createFS(String key) throws AnnotateException;

    /**
     * Returns the current ambient annotation feature set
     * @throws AnnotateException
     */
    public int getCurrentFS() throws AnnotateException;

    /**
     * add a feature set (fs) into the parent annotation feature set. The
     * context will be the caller's feature set.
     * 
     * @param fs			The feature set to add
     */
    public void addFS(int fs) throws AnnotateException;

    /**
     * Add a child annotation feature set into the parent annotation feature
     * set. The context will be the caller's feature set;
     * 
     * @param fs			The feature set to add
     * @param childKey -	The name of the child
     */
    public void addChildFS(int fs, String childKey) throws AnnotateException;

    /**
     * Set a string value into the annotation feature set. The context will be
     * the caller's feature set.
     * 
     * @param fs			The feature set
     * @param key			The annotation name
     * @param stringVal	The annotation value
     */
    public void setString(int fs, String key, String stringVal) throws AnnotateException;

    /**
     * These overloads store floating and long values under the string setter, so a key's setter
     * follows the boxed type passed, not the key.
     */
    public void setString(int fs, String key, Double dVal) throws AnnotateException;
    public void setString(int fs, String key, Float dVal) throws AnnotateException;
    public void setString(int fs, String key, Long dVal) throws AnnotateException;

    /**
     * Set an integer value into the annotation feature set. The context will
     * be the caller's feature set.
     * 
     * @param fs			The feature set
     * @param key			The annotation name
     * @param intVal	The annotation value
     */
    public void setInteger(int fs, String key, Integer intVal) throws AnnotateException;

    /**
     * Boolean, Byte and Short go through the integer setter, so a caller choosing an overload by
     * static type picks the feature kind.
     */
    public void setInteger(int fs, String key, Boolean intVal) throws AnnotateException;
    public void setInteger(int fs, String key, Byte intVal) throws AnnotateException;
    public void setInteger(int fs, String key, Short intVal) throws AnnotateException;
   
    /**
     * A Gloss object contains data that might be passed into the
     * annotator.
     * @param glossFS - The feature set of a gloss instance
     * @throws AnnotateException
     */
    public void addChildGlosses(int glossFS, Gloss [] glosses) throws AnnotateException;

    /**
     * Get the current input token (as a surface string).
     * 
     * @return String			The current token string.
     * @throws AnnotateException 
     */
    public String getCurrentSurfaceForm() throws AnnotateException;
}
