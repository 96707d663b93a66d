/*
 * BOFA checker variant that also records, in gloss order, whether the current state has a
 * transition on each gloss's own BOFA value, appending TRUE or FALSE to len. The state then
 * advances on the combined value as in the base class.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.Node;

import java.text.CharacterIterator;
import java.util.ArrayList;

class BOFAReformedGermanConstraintChecker
    extends BOFAConstraintChecker
    implements ConstraintChecker
{
    static String getCopyright(){
        return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
      }
	@Override
	public final Node
	next_state(
		GlossListElement val,
		ArrayList len,
		Node currentState,
		CharacterIterator iterator,
		int so_far_index,
		int next_index,
		int len_so_far)
	{
		if ( currentState != null )
		{
			char c = 0;
			int x = 0;
			while ( val != null )
			{
				char d = (char) getElementBOFA( val );
				// The test uses the state before advancing, so each entry reflects that gloss
				// alone; two glosses add two entries.
				if ( currentState.next( d ) == null )
					len.add( Boolean.FALSE );
				else
					len.add( Boolean.TRUE );
				c |= d;
				val = val.next;
			}
			if ( c != 0 )
				currentState = currentState.next( c );
			else currentState = null;
			return currentState;
		}
		else return null;
	}
}
