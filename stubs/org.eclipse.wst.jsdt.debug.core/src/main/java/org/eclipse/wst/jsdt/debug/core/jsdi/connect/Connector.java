// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi.connect;

/**
 * A way to reach a JavaScript engine, registered under an id.
 */
public interface Connector {
	String id();

	/** An argument of a connector, edited as text. */
	interface Argument extends java.io.Serializable {
		String name();

		String label();

		String description();

		String value();

		void setValue(String value);

		boolean isValid(String value);

		boolean mustSpecify();
	}

	interface BooleanArgument extends Argument {
		boolean booleanValue();

		void setValue(boolean value);
	}

	interface IntegerArgument extends Argument {
		int intValue();

		void setValue(int value);

		boolean isValid(int value);

		int min();

		int max();
	}
}
