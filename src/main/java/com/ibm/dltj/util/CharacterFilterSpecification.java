/*
 * Declares a single lookup from an int character to a String of equivalent characters.
 */
package com.ibm.dltj.util;

public interface CharacterFilterSpecification
{

	String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	
	public String getEquivalentCharacters(int character);
	
}
