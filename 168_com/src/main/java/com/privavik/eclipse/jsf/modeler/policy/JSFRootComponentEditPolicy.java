/*
 * Accepts files dropped on the flow diagram and turns a JSP inside the project's web root into a
 * new flow resource at the drop point. A file request passes a series of checks: the file is in
 * the editor's project, it is not claimed by the generic file-drop handling, the project is a web
 * project, the file is under its web root, and its content type is JSP. Each failed check returns
 * an unexecutable command, most of them after an error dialog. Other request types go to the
 * superclass.
 */
package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.editor.dnd.FileDropAction;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.command.JSFFlowResourceCreationCommand;
import com.privavik.eclipse.modeling.policy.ModelerRootComponentEditPolicy;

import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;

public class JSFRootComponentEditPolicy extends ModelerRootComponentEditPolicy 
{

	public JSFRootComponentEditPolicy() 
	{
		super("JSF File Request"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPolicy#getCommand(org.eclipse.gef.Request)
	 */
	public Command getCommand(Request request) 
	{
		if("JSF File Request".equals(request.getType())) { //$NON-NLS-1$
			
			final JSFFileRequest sfRequest = (JSFFileRequest)request;
			JSFFlowDiagram flowDiagram = (JSFFlowDiagram)getHost().getModel();
			JSFConfigEditor editor = flowDiagram.getConfigEditor();
			IProject prj = editor.getProject();
			
			// find the files for the data
			String filePath = sfRequest.getFilePath();
			// One OS location can map to several workspace files, for example through linked
			// resources, so the first one that belongs to the editor's project is used.
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().
				findFilesForLocation( new Path( filePath ));
			
			// find a file in the same project
			IFile file = null;
			for (int i = 0; i < files.length; i++) {
				IFile f = files[i];
				if( prj.equals( f.getProject() )) {
					file = f;
					break;
				}
			}
			
			// if no file in the project, skip this
			if( file == null ) {
				MessageDialog.openError(
						UIUtil.getActiveShell(), 
						Messages.JSFRootComponentEditPolicy_title_error_dialog, 
						Messages.JSFRootComponentEditPolicy_error_not_workspace_file );
				return UnexecutableCommand.INSTANCE;				
			}
			
			// hand off to dropping a file if that is what is to be done
			if( FileDropAction.dropResource( new IResource[]{ file }, editor ) )
				return UnexecutableCommand.INSTANCE;

			// verify the file is within the web content, get the root path
			IWebProject webPrj = J2EECore.getDefault().getWebProject( prj );
			if( webPrj == null )
			{
				MessageDialog.openError(
						null, 
						Messages.JSFRootComponentEditPolicy_title_error_dialog, 
						Messages.JSFRootComponentEditPolicy_error_not_web_project );
				return UnexecutableCommand.INSTANCE;				
			}
			IPath webRootOSPath = webPrj.getWebRootPath();
			// The web root and the file are compared as project-relative paths. A web root of
			// WebContent accepts WebContent/pages/a.jsp but rejects src/a.jsp.
			if( !webRootOSPath.isPrefixOf( file.getProjectRelativePath() ))
			{
				MessageDialog.openError(
						null, 
						Messages.JSFRootComponentEditPolicy_title_error_dialog, 
						Messages.JSFRootComponentEditPolicy_error_outside_web_root );
				return UnexecutableCommand.INSTANCE;				
			}

			// obtain the content type of the file			
			IContentType jspCT = ContentTypeManager.getInstance().getContentType( ContentTypeIdForJSP.ContentTypeID_JSP );
			IContentType type;
			try {
				IContentDescription contentDescription = file.getContentDescription();
				// A file with no content description ends up with a null type and so gets the
				// not-a-JSP error. A CoreException is logged without a dialog.
				type = contentDescription != null ? contentDescription.getContentType() : null;
			} catch (CoreException e) {
				JSFCore.getDefault().log(e);
				return UnexecutableCommand.INSTANCE;
			}
			
			// isKindOf also accepts content types derived from the JSP type.
			if( type == null || !type.isKindOf( jspCT ) )
			{
				MessageDialog.openError(
					UIUtil.getActiveShell(), 
					Messages.JSFRootComponentEditPolicy_title_error_dialog, 
					Messages.JSFRootComponentEditPolicy_error_not_jsp );
				return UnexecutableCommand.INSTANCE;								
			}	
			
			// build the creation command
			JSFFlowResourceCreationCommand command = new JSFFlowResourceCreationCommand(flowDiagram.getFlowEditor(), flowDiagram.getConfigEditor().getXMLDocument());
			command.setConfigDiagram( flowDiagram );
			// The stored path drops the web-root segments and is made absolute with no device.
			// With web root WebContent, WebContent/pages/a.jsp becomes /pages/a.jsp.
			command.setPath( file.getProjectRelativePath().removeFirstSegments( webRootOSPath.segmentCount() )
					.makeAbsolute().setDevice( null ).toString() );
			
			// The drop point goes through getViewportTranslatedLocation before it becomes the
			// rectangle's corner. The size stays at -1 by -1 instead of a fixed value.
			Point tPoint = getViewportTranslatedLocation( new Point( sfRequest.getX(), sfRequest.getY() ) );
			command.setConstraint(new Rectangle( tPoint, new Dimension(-1,-1)));					
			
			return command;
		} 
		else 
			return super.getCommand(request);
	}
}
