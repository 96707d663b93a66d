package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * This interface validates suggestions.
 */
public interface ISuggestionValidator {

    /**
     * Implementations may reject a suggestion by returning false or by throwing DLTException.
     */
    static final String COPYRIGHT =
 "\n" +
 "\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n" +
 "\n";


    public boolean isValidSuggestion(String suggestion) throws DLTException;

    public boolean isValidSuggestion(CharacterIterator charIt) throws DLTException;
    
    /**
     * Returns the case handling method preferred by the validator
     * for the given suggestion.
     */
    public int getCaseHandlingMethod();
}
// end of ISuggestionValidator interface
