/*
 * Maps numeric symbol-kind codes to constants and their icons; codes run from 0 to 25, and UNKNOWN
 * uses -1. Several kinds share the default icon.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.ui.CommonImage;

import org.eclipse.swt.graphics.Image;

public enum SymbolKind {
	UNKNOWN 		(-1, CommonImage.DEFAULT),
	FILE			(0, CommonImage.FILE), 
	MODULE			(1, CommonImage.MODULE), 
	NAMESPACE		(2, CommonImage.NAMESPACE), 
	PACKAGE			(3, CommonImage.PACKAGE), 
	CLASS			(4, CommonImage.CLASS), 
	METHOD			(5, CommonImage.METHOD), 
	PROPERTY		(6, CommonImage.PROPERTY), 
	FIELD			(7, CommonImage.FIELD), 
	CONSTRUCTOR		(8, CommonImage.CONSTRUCTOR), 
	ENUM			(9, CommonImage.ENUM), 
	INTERFACE		(10, CommonImage.INTERFACE), 
	FUNCTION		(11, CommonImage.FUNCTION), 
	VARIABLE		(12, CommonImage.VARIABLE),
	CONSTANT		(13, CommonImage.CONSTANT), 
	STRING			(14, CommonImage.STRING), 
	NUMBER			(15, CommonImage.NUMBER), 
	BOOLEAN			(16, CommonImage.DEFAULT), 
	ARRAY			(17, CommonImage.ARRAY), 
	OBJECT			(18, CommonImage.OBJECT), 
	KEY				(19, CommonImage.KEY), 
	NULL			(20, CommonImage.DEFAULT), 
	ENUMMEMBER		(21, CommonImage.ENUM_MEMBER), 
	STRUCT			(22, CommonImage.STRUCT), 
	EVENT			(23, CommonImage.EVENT), 
	OPERATOR		(24, CommonImage.DEFAULT), 
	TYPEPARAMETER	(25, CommonImage.DEFAULT);

	private int kind;
	private CommonImage icon;

	private SymbolKind(int kind, CommonImage icon) {
		this.kind = kind;
		this.icon = icon;
	}

	public int getKind() { return kind; }

	public Image getImage() { return icon.getImage(); }

	/**
	 * Searches values() in order for the matching code. An unmatched code falls back to UNKNOWN
	 * instead of null: byKind(5) gives METHOD, and byKind(99) gives UNKNOWN.
	 */
	public static SymbolKind byKind(int kind) {
		for (SymbolKind symbolKind : values()) {
			if (symbolKind.kind == kind) {return symbolKind;}
		}
		return UNKNOWN;
	}
}
