package com.privavik.eclipse.sqlexplorer.actions.directedit;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the rows of a table model (each row a list of column values): a null value shows as
 * &lt;NULL&gt;, the literal the editor takes for SQL NULL.
 */
public class SqlTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	protected static final Image readOnlyImage = ImageDescriptor.createFromURL(SQLExplorerImages.getReadOnlyIcon()).createImage();

	protected final SqlTableModel model;

	public SqlTableLabelProvider(SqlTableModel model) {
		this.model = model;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		List row = (List) element;
		if (columnIndex >= row.size())
			return ""; //$NON-NLS-1$
		Object value = row.get(columnIndex);
		return value == null ? "<NULL>" : value.toString(); //$NON-NLS-1$
	}
}
