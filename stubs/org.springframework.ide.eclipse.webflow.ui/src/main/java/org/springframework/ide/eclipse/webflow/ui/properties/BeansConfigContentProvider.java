// Stand-in for Spring IDE Web Flow's content provider of beans configs: gives the viewer the beans
// configs and config sets it was made with, whatever the viewer's input.
package org.springframework.ide.eclipse.webflow.ui.properties;

import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.springframework.ide.eclipse.core.model.IModelElement;

public class BeansConfigContentProvider extends ArrayContentProvider {

	private final Set<IModelElement> elements;

	public BeansConfigContentProvider(Set<IModelElement> elements) {
		this.elements = elements;
	}

	public Object[] getElements(Object input) {
		return elements.toArray();
	}
}
