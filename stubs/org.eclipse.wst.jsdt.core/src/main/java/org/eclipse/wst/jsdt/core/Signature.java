// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: type signatures.
package org.eclipse.wst.jsdt.core;

public final class Signature {

	private Signature() {
	}

	/** The signature of a type name: "QName;" for an unresolved name, "LName;" for a resolved one. */
	public static String createTypeSignature(String typeName, boolean isResolved) {
		return (isResolved ? "L" : "Q") + typeName + ";";
	}
}
