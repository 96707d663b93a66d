package com.ibm.dltj;

import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * 
 * A debug version of Multi-Word Decorator. Loading this class switches {@link MWDecorator#DEBUG} on and sets
 * {@link MWDecorator#DEBUG_LEVEL} to {@link Level#ALL}; everything is displayed directly on System.out
 * 
 * 
 */
public class MWDecoratorDebug extends MWDecorator {

    /**
     * A mapping containing the reverse of the multi-word dictionaries. MWEs are hashed to lemmas.
     * <p>
     * Filled in the constructor.
     */
    Map mwe2lemma = new HashMap(393241);

    static {
	// Switches on debug output for every MWDecorator in the JVM once this class is loaded, not
	// only for debug instances.
	DEBUG = true;
	DEBUG_LEVEL = Level.ALL;
    }

    /**
     * Trivial method to display the copyright statement
     * 
     * @return copyright text statement
     */
    static String getCopyright() {
	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Constructor for a specific {@link ParsingStream} objects (output destination) to work on, i.e. that is
     * responsible for creating those objects
     * 
     * @param dics
     *            the dictionary
     * @param myParsingStream
     *            which has to be a MWUParsingStream object
     */
    public MWDecoratorDebug(Dictionary[] dics, ParsingStream myParsingStream) throws DLTException {
	super(dics, myParsingStream);
	// Every gloss in every dictionary is read once at construction to build the map from element
	// back to lemma; this cost is paid only for the debug decorator.
	for (int i = 0; i < dics.length; i++) {
	    Iterator it = dics[i].iterator();
	    while (it.hasNext()) {
		Map.Entry me = (Map.Entry) it.next();
		String lemma = (String) me.getKey();
		for (Iterator it2 = ((GlossCollection) me.getValue()).iterator(); it2.hasNext();) {
		    Gloss thisG = (Gloss) it2.next();
		    if (thisG instanceof MWElementGloss) {
			MWElementGloss mweg = (MWElementGloss) thisG;
			// When an element appears under several lemmas, the one read last is kept.
			mwe2lemma.put(mweg, lemma);
		    }
		}
	    }
	}
    }

    /**
     * print a {@link String} to System.out
     * 
     * @param myLevel
     *            a {@link Level} of the message
     * @param myString
     *            the {@link String} to display
     */
    void debugPrint(Level myLevel, String myString) {
	// Messages below DEBUG_LEVEL are skipped; with Level.ALL, the lowest level, everything prints.
	if (myLevel.intValue() < DEBUG_LEVEL.intValue()) {
	    return;
	}
	System.out.print(myString);
    }

    /**
     * print a {@link MWUGloss} as the lemmas of its elements
     * 
     * @param level
     *            a {@link Level} of the message
     * @param mwu
     *            the {@link MWUGloss} to display
     */
    void debugPrint(Level level, MWUGloss mwu) {
	if (level.intValue() < DEBUG_LEVEL.intValue()) {
	    return;
	}
	if (mwu != null) {
	    debugPrint(level, "MWU(");
	    for (int i = 0; i < mwu.element.length; i++) {
		// Prints null for an element that was not found in any dictionary.
		debugPrint(level, (String) mwe2lemma.get(mwu.element[i]));
		debugPrint(level, " ");
	    }
	    debugPrint(level, ") ");
	}
    }

    /**
     * print a message and a {@link MWUMatch}
     * 
     * @param level
     *            a {@link Level} of the message
     * @param text
     *            a message
     * @param mwuMatch
     *            the {@link MWUMatch} to display
     */
    void debugPrint(Level level, String text, MWUMatch mwuMatch) {
	if (level.intValue() < DEBUG_LEVEL.intValue()) {
	    return;
	}
	debugPrint(level, text + " ");
	if (mwuMatch != null) {
	    debugPrint(level, "MWUMatch(");
	    debugPrint(level, mwuMatch.mwu);
	    debugPrint(level, " = ");
	    debugPrint(level, ") ");
	}
	debugPrint(level, "\n");
    }

    /**
     * print a message, a {@link MWUGloss} and a {@link MWElementGloss}
     * 
     * @param level
     *            a {@link Level} of the message
     * @param text
     *            a message
     * @param mwu
     *            the {@link MWUGloss} to display
     * @param mwe
     *            the {@link MWElementGloss} to display
     */
    void debugPrint(Level level, String text, MWUGloss mwu, MWElementGloss mwe) {
	if (level.intValue() < DEBUG_LEVEL.intValue()) {
	    return;
	}
	debugPrint(level, text);
	debugPrint(level, " ");
	debugPrint(level, mwu);
	if (mwe != null) {
	    debugPrint(level, "MWE(");
	    debugPrint(level, (String) mwe2lemma.get(mwe));
	    debugPrint(level, ")");
	}
	debugPrint(level, "\n");
    }
}
