/*
 * Stand-in for the WTP loose-configuration model (org.eclipse.jst.j2ee.core,
 * org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal), which no registry serves: EMF objects
 * that describe an application assembled from folders in place, saved as XMI. Only the members the
 * project's parts call.
 */
package org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal;

import org.eclipse.emf.common.util.Enumerator;

/** The kind of a loose archive; saved as its literal. */
public enum ArchiveType implements Enumerator {
	EAR_LITERAL("EAR"), WAR_LITERAL("WAR"), EJBJAR_LITERAL("EJBJAR"), APPCLIENTJAR_LITERAL("APPCLIENTJAR"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	RAR_LITERAL("RAR"), WEBFRAGMENTJAR_LITERAL("WEBFRAGMENTJAR"), SIMPLEJAR_LITERAL("SIMPLEJAR"), OTHER_LITERAL("OTHER"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String literal;

	ArchiveType(String literal) {
		this.literal = literal;
	}

	@Override
	public int getValue() {
		return ordinal();
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}
}
