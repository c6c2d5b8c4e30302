/*
 * Sorts implementation locations by the symbol kind of their enclosing type. ViewerComparator puts
 * lower categories first, so the order is other kinds, then enums, then classes, then interfaces.
 * Locations without a kind fall back to the base category, which is also zero.
 */
package com.privavik.eclipse.lsp4e.operations.implementation;

import com.privavik.eclipse.lsp4j.Contexts;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.SymbolKind;

import java.util.Map;

import org.eclipse.jface.viewers.ViewerComparator;

public final class LSOpenImplementationViewerSorter extends ViewerComparator {
	
	/**
	 * Lower values come first in the viewer.
	 */
	private static final int OTHER = 0;
	private static final int ENUM = 1;
	private static final int CLASS = 2;
	private static final int INTERFACE = 3;
	
	/**
	 * Kinds other than Class, Interface and Enum map to OTHER and sort with locations that have no
	 * kind.
	 */
	@Override
	public int category(Object element) {
		if(element instanceof Location) {
			SymbolKind kind = getEnclosingTypeKind((Location) element);
			if(kind != null) {
				switch (kind) {
				case Class:
					return CLASS;
				case Interface:
					return INTERFACE;
				case Enum:
					return ENUM;
				default:
					return OTHER;
				}
			}
		} 
		return super.category(element);
	}
	
	/**
	 * Same lookup as in the label provider; a missing map or a missing "enclTypeKind" value gives
	 * null.
	 */
	private SymbolKind getEnclosingTypeKind(Location location) {
		Map<String, String> additionalProperties = Contexts.getAdditionalProperties(location);
		if (additionalProperties != null) {
			String kind = additionalProperties.get("enclTypeKind"); //$NON-NLS-1$
			if (kind != null) {
				return SymbolKind.forValue(Integer.valueOf(kind));
			}
		}
		return null;
	}

}
