/*
 * Builds a gloss interpreter for a language. Each GlossInterpreterType is paired with a
 * TokenInterpreterType and wrapped in AbstractGlossInterpreter, which asks TokenInterpreterFactory
 * for the token-level converter. Callers get a factory through newInstance and then call
 * createInterpreter, which builds a new interpreter on every call.
 */
package com.ibm.dltj.tagger.interpreter;

/**
 * Factory for creating language specific gloss interpreters.
 */
public class GlossInterpreterFactory {
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    /**
     * Protected, so instances come from newInstance or from a subclass.
     */
    protected GlossInterpreterFactory() {}
    
    /**
     * Create a new factory instance.
     * 
     * @return an instance
     */
    public static GlossInterpreterFactory newInstance() {
        return new GlossInterpreterFactory();
    }
    
    /**
     * Create an intepreter given language token.
     * 
     * @param interpreter
     *                to create.
     * @return an intepreter
     */
    public GlossInterpreter createInterpreter(GlossInterpreterType interpreter) {
        
        // Switching on a null type throws NullPointerException before any case is tried.
        switch (interpreter) {
            
        case AR:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.AR);
        case DA:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.DA);
        case DE:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.DE);
        case ES:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.ES);
        case FR:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.FR);
        case IT:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.IT);
        case NL:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.NL);
        // PENN is the one case whose name differs from its token type: it uses the EN token
        // interpreter.
        case PENN:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.EN);
        case PT:
            return new AbstractGlossInterpreter<>(TokenInterpreterType.PT);

        // SIMPLIFIED ends up here. It fails with the localized error.factory.unsupported message,
        // or with !error.factory.unsupported! when the bundle lacks that key.
        default:
            throw new UnsupportedOperationException(Messages.getString("error.factory.unsupported", interpreter));
        }
    }
}
