/*
 * Maps string keys to tags through a Properties table. load fills the table from a stream, and
 * save writes it back with a header naming the concrete class. The table exists only between load
 * and close, so clear, save and toTag need load to have run first.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.impl.DefaultResource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Interpreter which maps keys to tags through a properties table loaded
 * from a stream.
 */
public class DefaultInterpreter<V,T>
    extends DefaultResource
    implements Interpreter<V, T> {
    
       
    /** Mapping table. */
    protected Properties properties;
    
    /** Identifier of this resource. */
    protected static final String ID = "tag-map.lst";
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public DefaultInterpreter() {
        // Uses the fixed resource identifier tag-map.lst.
        this(ID);
    }
    
    public DefaultInterpreter(String id) {
        super(id);
    }
    
    
    @Override
    public void load(DataInputStream input) throws IOException {
        // A new table is built on every call, so a second load replaces the earlier entries
        // instead of merging with them.
        properties = new Properties();
        properties.load(input);
    }
    
    @Override
    public void save(DataOutputStream output) throws IOException {
        // Class.toString puts "class " before the name, so the header reads interpreter=class
        // followed by the full class name.
        properties.store(output, "interpreter=" + this.getClass().toString());
    }
    
    public void close() throws IOException {
        properties = null;
    }
    
    public void clear() {
        properties.clear();
    }
    
    @SuppressWarnings("unchecked")
    public T toTag(String token, V tagcode) {
        // The token is not read. tagcode must be a String or the cast throws ClassCastException,
        // and a key missing from the table gives null.
        return (T) properties.getProperty((String) tagcode);
    }
    
}
