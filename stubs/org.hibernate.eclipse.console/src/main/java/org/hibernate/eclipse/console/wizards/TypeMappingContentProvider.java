// Stand-in for the Hibernate Tools console plug-in: the rows of the type-mapping table, the type mappings of the
// reverse-engineering definition that is the viewer's input; the table refreshes when the definition's mappings change.
package org.hibernate.eclipse.console.wizards;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.hibernate.eclipse.console.model.IReverseEngineeringDefinition;

public class TypeMappingContentProvider implements IStructuredContentProvider, PropertyChangeListener {

	private final TableViewer viewer;

	private IReverseEngineeringDefinition definition;

	public TypeMappingContentProvider(TableViewer viewer) {
		this.viewer = viewer;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IReverseEngineeringDefinition)
			return ((IReverseEngineeringDefinition) inputElement).getTypeMappings();
		return new Object[0];
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		if (definition != null)
			definition.removePropertyChangeListener(this);
		definition = newInput instanceof IReverseEngineeringDefinition ? (IReverseEngineeringDefinition) newInput : null;
		if (definition != null)
			definition.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (IReverseEngineeringDefinition.TYPEMAPPING_STRUCTURE.equals(evt.getPropertyName())
				&& viewer.getControl() != null && !viewer.getControl().isDisposed())
			viewer.refresh();
	}

	public void dispose() {
		if (definition != null)
			definition.removePropertyChangeListener(this);
		definition = null;
	}
}
