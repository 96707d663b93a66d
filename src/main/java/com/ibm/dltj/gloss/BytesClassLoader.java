package com.ibm.dltj.gloss;

/**
 * Utility class for loading class files encoded as byte arrays.  Normally,
 * <code>Class.forName()</code> is used to load a class.  However, if the class's
 * bytecode is encoded as a byte array, then there is no way to access it.
 * This class simply provides a protected access to an existing ClassLoader's
 * <code>defineClass()</code> method.
 * @see ClassLoader#defineClass
 * @see Class#forName
 */
public class BytesClassLoader extends ClassLoader{
    static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }
    
    /**
     * This class requires a parent class loader to pass the buck.
     * @param parent the ClassLoader that would have been used instead
     * of this instance.
     */
    public BytesClassLoader(ClassLoader parent) {
        super(parent);
    }
    
    /**
     * Build a class from its encoded form.
     * @param name the fully qualified input name of the new class.
     * @param encodedClass the byte array that contains the class.
     * @return the newly loaded and defined class.
     */
    public Class loadClass(String name, byte[] encodedClass)
    {
        // A name already defined by this loader is returned as is, so the same bytes can be
        // offered twice without defineClass failing on a duplicate name.
        Class c = findLoadedClass(name);
        
        if (c == null)
            {
                // The whole array is taken as the class file; an empty or malformed array makes
                // defineClass throw.
                c = defineClass(name, encodedClass, 0, encodedClass.length);
                // Linking happens here so the returned class is ready before the caller uses it.
                resolveClass(c);
            }
        return c;
    }
}
