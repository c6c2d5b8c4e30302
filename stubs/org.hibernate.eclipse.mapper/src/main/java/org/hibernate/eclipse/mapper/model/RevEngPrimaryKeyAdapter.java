// Stand-in for the Hibernate Tools mapper plug-in: a table's <primary-key> (generator?, key-column*) in a reverse-engineering
// settings document (see DOMReverseEngineeringDefinition).
package org.hibernate.eclipse.mapper.model;

import java.util.List;

import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngGenerator;
import org.hibernate.eclipse.console.model.IRevEngPrimaryKey;
import org.w3c.dom.Element;

public class RevEngPrimaryKeyAdapter implements IRevEngPrimaryKey {

	private final DOMReverseEngineeringDefinition definition;

	private final Element element;

	RevEngPrimaryKeyAdapter(DOMReverseEngineeringDefinition definition, Element element) {
		this.definition = definition;
		this.element = element;
	}

	public IRevEngGenerator getGenerator() {
		Element generator = DOMReverseEngineeringDefinition.child(element, "generator"); //$NON-NLS-1$
		return generator == null ? null : (IRevEngGenerator) definition.adapter(generator);
	}

	public void addGenerator() {
		if (DOMReverseEngineeringDefinition.child(element, "generator") == null) //$NON-NLS-1$
			element.insertBefore(element.getOwnerDocument().createElement("generator"), element.getFirstChild()); //$NON-NLS-1$
	}

	public void removeGenerator() {
		Element generator = DOMReverseEngineeringDefinition.child(element, "generator"); //$NON-NLS-1$
		if (generator != null)
			element.removeChild(generator);
	}

	public IRevEngColumn[] getColumns() {
		List<Element> columns = DOMReverseEngineeringDefinition.children(element, "key-column"); //$NON-NLS-1$
		IRevEngColumn[] result = new IRevEngColumn[columns.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (IRevEngColumn) definition.adapter(columns.get(i));
		return result;
	}

	public void addColumn() {
		element.appendChild(element.getOwnerDocument().createElement("key-column")); //$NON-NLS-1$
	}
}
