package com.privavik.eclipse.editor.ui.internal;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementProperty;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;

/** A small model for the form component tests: a shelf that may hold one book. */
public interface Shelf extends Element {

	interface Book extends Element {
		ElementType TYPE = new ElementType(Book.class);
	}

	ElementType TYPE = new ElementType(Shelf.class);

	ElementProperty PROP_BOOK = new ElementProperty(Book.TYPE, "Book");

	static Shelf create() throws Exception {
		return TYPE.instantiate(new RootXmlResource(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()));
	}
}
