/*
 * Builds a punctuation interpreter for a language by wrapping the matching TokenInterpreterType in
 * AbstractPunctuationInterpreter. That wrapper tags a token by handing its whole length to the
 * token interpreter's span-based toTag. Get the factory from newInstance, then call
 * createInterpreter once per interpreter wanted.
 */
package com.ibm.dltj.tagger.interpreter;

/**
 * Factory for creating language specific punctuation interpreters.
 */
public class PunctuationInterpreterFactory {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}

	/**
	 * Protected, so outside code gets instances through newInstance.
	 */
	protected PunctuationInterpreterFactory() {
	}

	/**
	 * Create a new factory instance.
	 * 
	 * @return an instance
	 */
	public static PunctuationInterpreterFactory newInstance() {
		return new PunctuationInterpreterFactory();
	}

	/**
	 * Create an intepreter given language token.
	 * 
	 * @param interpreter
	 *            to create.
	 * @return an intepreter
	 */
	public PunctuationInterpreter createInterpreter(
			PunctuationInterpreterType interpreter) {
		// A null type throws NullPointerException here.
		switch (interpreter) {
		case AR:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.AR);
		case DA:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.DA);
		case DE:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.DE);
		case ES:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.ES);
		case FR:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.FR);
		case IT:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.IT);
		case NL:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.NL);
		// The PENN punctuation type is served by the EN token interpreter.
		case PENN:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.EN);
		case PT:
			return new AbstractPunctuationInterpreter<>(
					TokenInterpreterType.PT);

		// Reached only by SIMPLIFIED, which raises UnsupportedOperationException with the type's
		// name formatted into the message.
		default:
			throw new UnsupportedOperationException(Messages.getString(
					"error.factory.unsupported", interpreter));
		}
	}
}
