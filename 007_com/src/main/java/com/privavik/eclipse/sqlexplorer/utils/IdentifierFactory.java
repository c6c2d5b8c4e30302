/*
 * A single instance is created eagerly and shared. Its createIdentifier returns a new
 * UidIdentifier on every call.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.id.UidIdentifier;

public class IdentifierFactory {
	private static final IdentifierFactory s_instance = new IdentifierFactory();

	public static IdentifierFactory getInstance() {
		return s_instance;
	}
	
	public IIdentifier createIdentifier() {
		return new UidIdentifier();
	}
}
