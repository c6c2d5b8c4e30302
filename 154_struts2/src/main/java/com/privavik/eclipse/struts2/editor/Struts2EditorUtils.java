/*
 * Resolves workbench context for the Struts 2 editor. It walks from the workbench to the active
 * editor, narrows that to a Struts2ConfigEditor or its flow editor, and derives the input file,
 * project, Java project and Struts 2 model project from it. Most methods return null at the first
 * missing link, such as when there is no active window or the active editor is of another type.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.model.Struts2ModelBuilder;
import com.privavik.eclipse.struts2.model.Struts2Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class Struts2EditorUtils
{
	
	public static Struts2Project getStruts2Project()
	{
		IFile file = getInputFile();	
		if(file!=null)
		{
			IProject project = file.getProject();
			return Struts2ModelBuilder.getStruts2Project(project);			
		}
		return null;
	}
	
	public static IProject getProject() {
		IFile inputFile = getInputFile();
		if(inputFile!=null) {
			return inputFile.getProject();
		}
		return null;
	}
	public static IJavaProject getJavaProject(IDOMModel model)
	{
		if (model != null)
		{
			// The project is the first segment of the model's base location; for
			// "/shop/WebRoot/WEB-INF/struts.xml" it is "shop", and a path of one segment or less
			// yields null.
			IPath path = new Path(model.getBaseLocation());
			if (path.segmentCount() > 1)
			{
				String projectName = path.segment(0);
				IProject prj = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				return JavaMetaUtils.getJavaProject(prj);
			}
		}
		return null;
	}	
	public static IJavaProject getJavaProject()
	{
		return JavaMetaUtils.getJavaProject(getProject());
	}
	public static IFile getInputFile() 
	{
		IEditorPart editor = getActiveEditor();
		if(editor!=null)
		{
			IEditorInput input = editor.getEditorInput();
			// The editor input must be file-based for this cast to succeed.
			IFileEditorInput fileEditorInput = (IFileEditorInput)input;
			return fileEditorInput.getFile();
		}
		return null;
	}
	
	/**
	 * Walks the window, page and editor in turn, and returns the active editor of the active page
	 * or null.
	 */
	public static IEditorPart getActivePart()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage activePage = null;
		IEditorPart activeEditor = null;
		if(activeWorkbenchWindow!=null)
		{
			activePage = activeWorkbenchWindow.getActivePage();
			if(activePage!=null)
			{				
				activeEditor = activePage.getActiveEditor(); 		
				if(activeEditor!=null)
				{
					return activeEditor;
				}			
			}
		}
		return null;		
	}
	
	public static IEditorPart getActiveEditor() 
	{
		IEditorPart editorPart = getActivePart();
		if(editorPart!=null && editorPart instanceof Struts2ConfigEditor)
		{
			// This goes through the config editor's getAdapter, where the flow editor is asked
			// first.
			return editorPart.getAdapter(Struts2Editor.class);
		}
		return null;
	}

	public static Struts2ConfigEditor getConfigEditor()
	{
		IEditorPart editorPart = getActivePart();
		if(editorPart!=null&&editorPart instanceof Struts2ConfigEditor)
		{			
			return (Struts2ConfigEditor) editorPart;
		}
		return null;
	}
	
	public static boolean isModifyDIModel()
	{
		// Returns true only when a config editor is the active editor and its flow page, index 0,
		// is showing.
		if(Struts2Core.getDefault().isActiveStruts2Editor())
		{
			return isActiveFlowEditor();			
		}
		return false;	
	}
	
	public static boolean isActiveFlowEditor()
	{
		Struts2ConfigEditor configEditor=(Struts2ConfigEditor) EditorUtil.getActiveEditor();
		if(configEditor.getActivePage()==0)//The Page is Flow.
		{
			return true;
		}
		return false;	

	}
	
	public static boolean isWorkbenchStarting() {
		// True while the workbench is still starting up.
		return PlatformUI.getWorkbench().isStarting();
	}
}
