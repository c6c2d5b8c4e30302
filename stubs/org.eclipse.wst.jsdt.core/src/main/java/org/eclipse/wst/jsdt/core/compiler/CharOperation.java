// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: character-array helpers.
package org.eclipse.wst.jsdt.core.compiler;

public final class CharOperation {

	public static final String[] NO_STRINGS = new String[0];

	private CharOperation() {
	}
}
