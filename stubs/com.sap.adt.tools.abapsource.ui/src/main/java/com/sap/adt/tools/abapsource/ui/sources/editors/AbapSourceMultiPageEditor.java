/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; the editor is not rebuilt; it keeps the files of its object (one page each), its object, the loader of
 * the files' objects and its model manager. */
package com.sap.adt.tools.abapsource.ui.sources.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.sap.adt.tools.abapsource.IAdtObjectLoader;
import com.sap.adt.tools.core.model.adtcore.IAdtObject;
import com.sap.adt.tools.core.ui.editors.IAdtFormEditor;
import com.sap.adt.tools.core.ui.editors.IFormEditorModelManager;

public class AbapSourceMultiPageEditor extends MultiPageEditorPart implements IAdtFormEditor {
	private final List<IFile> files = new ArrayList<>();
	private IAdtObject model;
	private IAdtObjectLoader adtObjectLoader;
	private IFormEditorModelManager modelManager;

	@Override
	protected void createPages() {
		for (IFile file : files) {
			Label label = new Label(getContainer(), SWT.NONE);
			label.setText(file.getName());
			setPageText(addPage(label), file.getName());
		}
	}

	public List<IFile> getAllFiles() {
		return new ArrayList<>(files);
	}

	/** Shows the page of file, if the editor has one. */
	public void navigateToPage(IFile file) {
		int index = files.indexOf(file);
		if (index >= 0 && index < getPageCount())
			setActivePage(index);
	}

	public IAdtObject getModel() {
		return model;
	}

	@Override
	public IFormEditorModelManager getModelManager() {
		return modelManager;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
