// Stand-in for Spring IDE's file selection validator: accepts a selection of files only (one, or
// several when multi-select is on).
package org.springframework.ide.eclipse.ui.dialogs;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class FileSelectionValidator implements ISelectionStatusValidator {

	private final boolean multiSelect;

	public FileSelectionValidator(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public IStatus validate(Object[] selection) {
		if (selection.length == 0 || (!multiSelect && selection.length > 1)) {
			return new Status(IStatus.ERROR, "org.springframework.ide.eclipse.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Object element : selection) {
			if (!(element instanceof IFile)) {
				return new Status(IStatus.ERROR, "org.springframework.ide.eclipse.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return new Status(IStatus.OK, "org.springframework.ide.eclipse.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
