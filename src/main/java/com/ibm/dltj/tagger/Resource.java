package com.ibm.dltj.tagger;

import java.io.IOException;

/**
 * Common interface provided by any kind of resource which is either read from or written to a
 * Tagger dictionary. All method of this interface may throw exceptions, so that implementations of
 * this interface may be associated with one or more files. For example, if a resource extends the
 * {@link java.io.File} class, the <code>open()</code> and <code>close()</code> methods might use file
 * locking; or <code>save()</code> might call <code>force()</code> to maintain data integrity.
 * Implementations may provide a variety of <code>load</code> and <code>save</code> methods, dependent on
 * the supported dictionary media, such as a binary stream, file, or database.
 * 
 */
public interface Resource {

    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
    /**
     * Get this Resource's unique ID. An Id identifies a resource. To simplify a Dictionary's
     * implementation, the Id should refer to a resource abstraction, for example to the name of a
     * file that － by some well defined property － is associated with that Resource. For example,
     * a resource inheriting java.io.File has a pathname as its Id. The Id string may be used by a
     * Dictionary implementation to retrieve the resource back, for example as a map key.
     * 
     * @return The Resource Id.
     */
    String getId();

    /**
     * Load the Resource into memory. This method reads from the corresponding source of this
     * Resource, which is either a file, a database, or a stream. For example, if this class extends
     * the <code>java.io.File</code> class, an appropriate <code>open</code> method would create a
     * new <code>RandomAccessFile</code>.
     * 
     * @throws IOException In the case of an Exception while open.
     */
    void open() throws IOException;

    /**
     * Save this Resource onto a medium.
     * 
     * Flush to any resource but do not close this Resource. For example, if this class extends the
     * <code>java.io.File</code> class, this method would call <code>RandomAccessFile.sync</code>.
     * Using <code>sync</code> we insure that in case of exception, data becomes persistent on disk
     * but we do not necessarily need to loose the handle to the (random access) file.
     * 
     * @throws IOException In the case of an Exception while saving.
     */
    void save() throws IOException;

    /**
     * Save this Resource and close it. For example, if this class extends the
     * <code>java.io.File</code> class, the close method would have to close the
     * <code>RandomAccessFile</code>.
     * 
     * @throws IOException In the case of an Exception while closing.
     */
    void close() throws IOException;
    
    /**
     * Clear the content of this Resource.
     */
    void clear();

}
