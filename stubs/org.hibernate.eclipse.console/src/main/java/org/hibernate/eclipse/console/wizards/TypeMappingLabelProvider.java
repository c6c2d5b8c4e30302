// Stand-in for the Hibernate Tools console plug-in: the columns of the type-mapping table (JDBC type, Hibernate type, length,
// scale, precision, not-null) of an ITypeMapping.
package org.hibernate.eclipse.console.wizards;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.hibernate.eclipse.console.model.ITypeMapping;

public class TypeMappingLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ITypeMapping mapping = (ITypeMapping) element;
		switch (columnIndex) {
		case 0:
			return text(mapping.getJDBCType());
		case 1:
			return text(mapping.getHibernateType());
		case 2:
			return text(mapping.getLength());
		case 3:
			return text(mapping.getScale());
		case 4:
			return text(mapping.getPrecision());
		case 5:
			return text(mapping.getNotNull());
		default:
			return ""; //$NON-NLS-1$
		}
	}

	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}
}
