// Stand-in for the Hibernate Tools console plug-in: edits a type mapping in its table; the column properties are "jdbctype",
// "hibernatetype" (text, empty: not set), "length", "scale", "precision" (Integer, null: not set) and "not-null" (the state of
// TreeToTableComposite.MultiStateCellEditor: 0 true, 1 false, 2 not set).
package org.hibernate.eclipse.console.wizards;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;
import org.hibernate.eclipse.console.model.ITypeMapping;

public class TypeMappingCellModifier implements ICellModifier {

	private final TableViewer viewer;

	public TypeMappingCellModifier(TableViewer viewer) {
		this.viewer = viewer;
	}

	public boolean canModify(Object element, String property) {
		return element instanceof ITypeMapping;
	}

	public Object getValue(Object element, String property) {
		ITypeMapping mapping = (ITypeMapping) element;
		if ("jdbctype".equals(property)) //$NON-NLS-1$
			return mapping.getJDBCType();
		if ("hibernatetype".equals(property)) //$NON-NLS-1$
			return mapping.getHibernateType();
		if ("length".equals(property)) //$NON-NLS-1$
			return mapping.getLength();
		if ("scale".equals(property)) //$NON-NLS-1$
			return mapping.getScale();
		if ("precision".equals(property)) //$NON-NLS-1$
			return mapping.getPrecision();
		if ("not-null".equals(property)) { //$NON-NLS-1$
			Boolean notNull = mapping.getNotNull();
			return Integer.valueOf(notNull == null ? 2 : notNull.booleanValue() ? 0 : 1);
		}
		return null;
	}

	public void modify(Object element, String property, Object value) {
		if (element instanceof Item)
			element = ((Item) element).getData();
		ITypeMapping mapping = (ITypeMapping) element;
		if ("jdbctype".equals(property)) //$NON-NLS-1$
			mapping.setJDBCType((String) value);
		else if ("hibernatetype".equals(property)) //$NON-NLS-1$
			mapping.setHibernateType((String) value);
		else if ("length".equals(property)) //$NON-NLS-1$
			mapping.setLength((Integer) value);
		else if ("scale".equals(property)) //$NON-NLS-1$
			mapping.setScale((Integer) value);
		else if ("precision".equals(property)) //$NON-NLS-1$
			mapping.setPrecision((Integer) value);
		else if ("not-null".equals(property)) { //$NON-NLS-1$
			int state = value == null ? 2 : ((Integer) value).intValue();
			mapping.setNotNull(state == 2 ? null : Boolean.valueOf(state == 0));
		}
		viewer.update(element, null);
	}
}
