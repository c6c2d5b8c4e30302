// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the editor that shows a builder; saves the statement to its file.
package org.eclipse.datatools.sqltools.sqlbuilder;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInput;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class SQLBuilderEditor extends EditorPart implements IContentChangeListener {

	protected SQLBuilder _sqlBuilder;
	private boolean dirty;

	public SQLBuilderEditor() {
		init();
	}

	protected void init() {
		_sqlBuilder = new SQLBuilder(this);
		_sqlBuilder.addContentChangeListener(this);
	}

	public SQLBuilder getSQLBuilder() {
		return _sqlBuilder;
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof ISQLBuilderEditorInput))
			throw new PartInitException("Not an SQL builder input: " + input.getName()); //$NON-NLS-1$
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		_sqlBuilder.setInput((ISQLBuilderEditorInput) input);
	}

	public void createPartControl(Composite parent) {
		_sqlBuilder.createClient(parent);
	}

	public void notifyContentChange() {
		if (!dirty) {
			dirty = true;
			firePropertyChange(PROP_DIRTY);
		}
	}

	public void doSave(IProgressMonitor monitor) {
		if (getEditorInput() instanceof IFileEditorInput) {
			try {
				((IFileEditorInput) getEditorInput()).getFile().setContents(
						new ByteArrayInputStream(_sqlBuilder.getSQL().getBytes("UTF-8")), true, true, monitor); //$NON-NLS-1$
				dirty = false;
				firePropertyChange(PROP_DIRTY);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		if (_sqlBuilder.getDesignViewer() != null)
			_sqlBuilder.getDesignViewer().setFocus();
	}
}
