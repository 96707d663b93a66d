package com.ibm.dltj.tagger.interpreter;

/**
 * A factory for creating interpreters.  Call the newInstance() method in order to
 * create a new instance of this factory.  Call the createInterpreter() method of
 * the factory instance to create a "typed" interpreter for a particular language.
 */
public class TokenInterpreterFactory {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Creates a factory for generating token interpreters.
     */
    protected TokenInterpreterFactory()
        { }

    /**
     * Creates an instance of this factory.
     *
     * @return An instance of this factory.
     */
    public static TokenInterpreterFactory newInstance() {
        return new TokenInterpreterFactory();
    }

    /**
     * <P>Creates a new interpreter for a specific language.
     *
     * @param type The language of the interpreter.
     *
     * @return A token interpreter.
     */
    public <T> TokenInterpreter<T> createInterpreter(TokenInterpreterType type) {
        // Languages without a dedicated interpreter share TokenInterpreterSimplified; EN alone
        // uses the Penn tag set, and JA and ZH share TokenInterpreterCJ.
        switch(type) {
            case AR :
                // The casts are unchecked: the caller's T is not verified, so a wrong T shows up
                // later as a ClassCastException at the use site.
                return (TokenInterpreter<T>) new TokenInterpreterAr();
            case DA :
                return (TokenInterpreter<T>) new TokenInterpreterSimplified();
            case DE :
                return (TokenInterpreter<T>) new TokenInterpreterSimplified();
            case EN :
                return (TokenInterpreter<T>) new TokenInterpreterPenn();
            case ES :
                return (TokenInterpreter<T>) new TokenInterpreterEs();
            case FR :
                return (TokenInterpreter<T>) new TokenInterpreterFr();
            case IT :
                return (TokenInterpreter<T>) new TokenInterpreterSimplified();
            case JA :
                return (TokenInterpreter<T>) new TokenInterpreterCJ();
            case NL :
                return (TokenInterpreter<T>) new TokenInterpreterSimplified();
            case PT :
                return (TokenInterpreter<T>) new TokenInterpreterSimplified();
            case ZH :
                return (TokenInterpreter<T>) new TokenInterpreterCJ();
            default :
                // Reached only for an enum constant added to TokenInterpreterType without a case
                // here; a null type throws NullPointerException at the switch instead.
                throw new UnsupportedOperationException(Messages.getString("error.factory.unsupported",type));
        }
    }
}
