package com.privavik.eclipse.code.common.portability.wizard;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A label, a text field and, after it, an icon that tells whether the value is good (its tooltip
 * says why). The whole row can be left out of the layout.
 */
public class SimpleStringDialogFieldWithInfo extends SimpleStringDialogField {

	private Label infoLabel;
	private Control[] controls = new Control[0];

	public SimpleStringDialogFieldWithInfo() {
		this(false);
	}

	public SimpleStringDialogFieldWithInfo(boolean password) {
		super(password);
	}

	/** Fills the label and text into nColumns, and the icon into one more column after them. */
	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		Control[] fields = super.doFillIntoGrid(parent, nColumns);
		infoLabel = new Label(parent, 0);
		infoLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		controls = new Control[fields.length + 1];
		System.arraycopy(fields, 0, controls, 0, fields.length);
		controls[fields.length] = infoLabel;
		return controls;
	}

	public void setInfo(Image icon, String text) {
		if (infoLabel != null && !infoLabel.isDisposed()) {
			infoLabel.setImage(icon);
			infoLabel.setToolTipText(text);
			infoLabel.getParent().layout(true);
		}
	}

	/** Hides the row and takes it out of the grid, or shows it again. */
	public void setExcluded(boolean excluded) {
		for (Control control : controls) {
			if (control.isDisposed()) {
				continue;
			}
			Object data = control.getLayoutData();
			if (data instanceof GridData) {
				((GridData) data).exclude = excluded;
			}
			control.setVisible(!excluded);
		}
	}
}
