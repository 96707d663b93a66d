/*
 * Loads a map from integer state numbers to names out of the state.dat resource beside this class,
 * read as UTF-8, and get returns the name or "---" when there is none. Each getInstance call
 * builds a new instance and reads the resource again.
 */
package com.ibm.dltj.trellis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class StateNameHandler {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    private static final String fname = "state.dat";
    private static final String ENCODING = "utf-8";

    private final Map data = new HashMap();

    static final StateNameHandler getInstance() {

        return new StateNameHandler();
    }

    private StateNameHandler() {

    	final URL url;
    	final BufferedReader reader;
    	final StreamTokenizer tokenizer;
        
    	try {
    		
    		// A missing resource is reported on standard error and leaves the map empty, so every
    		// get returns "---".
    		if ((url = getClass().getResource(fname)) == null) {
    			
                System.err.println("Resource: " + fname + " is not provided.");
                System.err.println();
    			
    			return;
    		}
    		
    		reader = new BufferedReader(new InputStreamReader(url.openStream(), ENCODING));
    		tokenizer = new StreamTokenizer(reader);
    		
    		// An entry is stored only when a line end arrives as TT_EOL, so a last line with no
    		// newline is not stored; text after '#' is ignored.
    		tokenizer.parseNumbers();
    		tokenizer.commentChar('#');
    		tokenizer.eolIsSignificant(true);
    		
    		// key and value carry over between lines, so a line lacking one of them reuses the
    		// previous line's; within a line only the last number and the last word count.
    		int key = 0;
    		String value = null;
    		int token;
    		while ((token = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
    			
    			switch (token) {
    				
    			case StreamTokenizer.TT_NUMBER:
    				// Fractional numbers are truncated, so 3.7 becomes key 3.
    				key = (int) tokenizer.nval;
    				break;
    				
    			case StreamTokenizer.TT_WORD:
    				value = tokenizer.sval;
    				break;
    				
    			case StreamTokenizer.TT_EOL:
    				data.put(new Integer(key), value);
    				break;
    			}
    		}
    	} catch (final IOException e) {
    		
    		// Entries read before the failure stay in the map.
    		e.printStackTrace();
    	}
    }

    String get(final int k) {

        final String v = (String) data.get(new Integer(k));

        return v == null
            ? "---"
            : v;
    }
}
