/*
 * Represents a JSF configuration whose DOM model is already held by an open editor. The editor
 * constructor finds that model and the underlying file through adapter lookups on the editor and
 * its input, and openInEditor activates the existing editor rather than opening a new one. When
 * built from a model alone, there is no file and no editor.
 */
package com.privavik.eclipse.jsf.modeler.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public final class OpenedJSFConfig extends JSFConfig {
	
	private final IFile file;
	private final IDOMModel model;
	private IEditorPart editor;

	public OpenedJSFConfig(String name, IEditorPart editor) {
		this(name, findDomModel(editor), findFile(editor));
		this.editor = editor;
	}

	/**
	 * The Class is loaded by name once and cached in this field; if it is not found, the lookup
	 * throws NoClassDefFoundError.
	 */
	static Class domModelClass;
	private static IDOMModel findDomModel(IEditorPart editor)
	{
		Class c = domModelClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			domModelClass = c;
		}
		// Returns whatever the editor gives as an adapter for IDOMModel, which may be null.
		return (IDOMModel) editor.getAdapter(c);
	}

	static Class resourceClass;
	private static IFile findFile(IEditorPart editor)
	{
		IEditorInput editorInput = editor.getEditorInput();
		Class c = resourceClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("org.eclipse.core.resources.IResource");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			resourceClass = c;
		}
		// Asks the input for an IResource adapter and casts the result to IFile.
		return (IFile) editorInput.getAdapter(c);
	}

	/**
	 * Configs built this way have a null file and no editor.
	 */
	public OpenedJSFConfig(String name, IDOMModel model) {
		this(name, model, null);
	}

	public OpenedJSFConfig(String name, IDOMModel model, IFile file) {
		super(name);
		this.model = model;
		this.file = file;
	}

	protected IDOMModel getModel() { return model; }

	public JSFConfig openInEditor(IWorkbenchPage activePage) {
		// Without an editor there is nothing to activate, and the page argument is not consulted.
		if (editor != null)
			editor.getEditorSite().getPage().activate(editor);
		return this;
	}

	protected void save(IDOMModel domModel) {
	}

	public IFile getFile() {
		return file;
	}

	public void release() {
	}

}
