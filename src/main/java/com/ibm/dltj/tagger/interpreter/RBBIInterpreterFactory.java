package com.ibm.dltj.tagger.interpreter;

/**
 * Factory for creating language specific tag interpreters (that is, RBBI code
 * interpreters which surface the same labels as the various language-specific
 * disambiguation engines).
 */
public class RBBIInterpreterFactory {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}

	protected RBBIInterpreterFactory() {
	}

	/**
	 * Create a new factory instance.
	 * 
	 * @return an instance
	 */
	public static RBBIInterpreterFactory newInstance() {
		return new RBBIInterpreterFactory();
	}

	/**
	 * Create an intepreter given language token.
	 * 
	 * @param interpreter
	 *            to create.
	 * @return an intepreter
	 */
	public RBBIInterpreter createInterpreter(RBBIInterpreterType interpreter) {
		// PENN maps to the English token interpreter; SIMPLIFIED falls to the default and throws.
		switch (interpreter) {
		case AR:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.AR);
		case DA:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.DA);
		case DE:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.DE);
		case ES:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.ES);
		case FR:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.FR);
		case IT:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.IT);
		case NL:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.NL);
		case PENN:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.EN);
		case PT:
			return new AbstractRBBIInterpreter<>(TokenInterpreterType.PT);

		default:
			throw new UnsupportedOperationException(Messages.getString(
					"error.factory.unsupported", interpreter));
		}
	}
}
