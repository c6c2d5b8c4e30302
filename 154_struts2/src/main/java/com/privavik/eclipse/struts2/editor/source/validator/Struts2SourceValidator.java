/*
 * Eclipse markup validator for Struts 2 configuration files that adds Struts 2 checks on top of
 * the XML checks of its superclass. There are two entry points. validate(helper, reporter) serves
 * the editor's URIs, and validate(resource, kind, state, monitor) serves single workspace files.
 * Both set configFile, clear old markers and call performValidationOn(file, reporter). That method
 * opens a read-only structured model and passes it to the three-argument hook, which is empty
 * here. The editor path is skipped until the project model is built. In that case the instance
 * registers as a property listener on the project model, and on the next change it re-runs
 * validation with the stored helper and reporter.
 */
package com.privavik.eclipse.struts2.editor.source.validator;

import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.model.Struts2ModelBuilder;
import com.privavik.eclipse.struts2.model.Struts2Project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.xml.ui.internal.validation.MarkupValidator;

public class Struts2SourceValidator extends MarkupValidator implements PropertyChangeListener {

	/**
	 * Set by connect; the editor path does nothing while this is null.
	 */
	private IDocument document;
	/**
	 * Current file under validation; getStruts2Project resolves the project model through it.
	 */
	private IFile configFile;
	private IValidationContext helper;
	private IReporter reporter;
	
	/**
	 * Cleared for good on the first property change, so later validations no longer wait for the
	 * build.
	 */
	private boolean checkBuildCompetionStatus = true;
	
	private Struts2Project listenedProject;
	
	/**
	 * Gets and returns the workspace root
	 * @return IWorkspaceRoot
	 */
	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	/**
	 * Gets and returns IFile for given IPath
	 * @param path
	 * @return IFile
	 */
	private IFile getFileFor(IPath path) {		
		return getWorkspaceRoot().getFile(path);
	}

	/**
	 * The model's base location is workspace-relative, so its first segment is the project name. A
	 * location with fewer than two segments yields null.
	 */
	protected IProject getProject(IStructuredModel model) {
		IProject project = null;
		if (model != null) {
			IPath path = new Path(model.getBaseLocation());
			if (path.segmentCount() > 1) {
				// first segment is the project name
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
			}
		}
		return project;
	}
	
	protected Struts2Project getStruts2Project(){
		IFile file = getConfigFile();
		
		if(file != null){
			return Struts2ModelBuilder.getStruts2Project(file.getProject());
		}
		
		return null;
	}									
		
	/**
	 * Walks from the file up through its folders and returns true on reaching the project, which
	 * itself is not tested. Any derived, team-private, inaccessible or excluded resource, or one
	 * whose name starts with '.', rejects the file. For example, "proj/.settings/struts.xml" fails
	 * at ".settings".
	 */
	private boolean performValidationOn(IFile file){
		if (file != null && file.exists()) {				
			IResource elt = file;
	        do {
	            if (elt.isDerived() || elt.isTeamPrivateMember() || !elt.isAccessible() || elt.getName().charAt(0) == '.' ||
	            		!ValidationHelper.getInstance().shouldValidate(elt)) {
	                return false;
	            }
	            
	            elt = elt.getParent();
	            if ((elt.getType() & IResource.PROJECT) != 0) {
	            	return true;
	            }
	        } while (true);
	    }
		return false;
	}
	
	public void validate(IValidationContext helper, IReporter reporter) throws ValidationException {
		this.helper = helper;
		this.reporter = reporter;
				
		String[] uris = helper.getURIs();
		if(uris.length > 0){
			// Checks cancellation before each URI, so a cancelled run stops between files.
			for (int i = 0; i < uris.length && !reporter.isCancelled(); i++) {
				configFile  = getFileFor(new Path(uris[i]));				
				if (configFile != null && performValidationOn(configFile)) {					
					if (getDocument() != null && isProjectBuildCompleted(configFile)) {										
						// Old markers and messages are removed before the XML validation in
						// super.validate and the Struts 2 checks both add fresh ones, so the later
						// scan sees only this run's messages.
						clearAllErrorMarkers(configFile);
						clearAllOldMessages(reporter);
						super.validate(helper, reporter);										
						reporter.displaySubtask(this, new LocalizedMessage(IMessage.LOW_SEVERITY, uris[i]));
						performValidationOn(configFile, reporter);	
						
						// Only XML errors block switching to the flow page; messages tagged as
						// Struts 2 problems do not.
						if(sourceContainsXMLErrors(reporter)){
							Struts2Core.getDefault().setAllowSwitchToFlowPage(false);
						}else{
							Struts2Core.getDefault().setAllowSwitchToFlowPage(true);
						}
						
					}
				}
			}
		}
	}

	/**
	 * When the model is unbuilt, it returns false and subscribes once per project model. The
	 * identity check stops repeated validations of an unbuilt project from adding the same
	 * listener again.
	 */
	private boolean isProjectBuildCompleted(IFile configFile){
		if(!this.checkBuildCompetionStatus){
			return true;
		}
		
		IProject project = configFile.getProject();
		if(project != null){
			Struts2Project sProject = Struts2ModelBuilder.getStruts2Project(project);
			boolean isBuilt = sProject.isBuilt();
			if(!isBuilt){
				if(listenedProject != sProject){
					sProject.addPropertyChangeListener(this);
					listenedProject = sProject;
				}
			}else{
				return true;
			}
		}
		
		return false;
	}
	
	protected void clearAllErrorMarkers(IFile currentFile){
		Struts2ElementMarkerSupport.removeAllErrorMarkers(currentFile);		
	}
	
	private void clearAllOldMessages(IReporter reporter){
		reporter.removeAllMessages(this);
	}
	
	private boolean sourceContainsErrors(IReporter reporter){
		if(reporter.getMessages() == null || reporter.getMessages().size() == 0){
			return false;
		}
		
		return true;
	}
	
	private boolean sourceContainsXMLErrors(IReporter reporter){
		// A LocalizedMessage without the "Struts2ProblemType" attribute comes from the XML checks,
		// whatever its severity. Other message types are ignored.
		for(Object msg : reporter.getMessages()){
			if(msg instanceof LocalizedMessage){
				LocalizedMessage message = (LocalizedMessage)msg;
				Object key = message.getAttribute("Struts2ProblemType");
				if(key == null){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Each model obtained here must be released through releaseReadModel, or the shared model
	 * manager keeps a read reference to it.
	 */
	private IStructuredModel getModelForReading(final IFile configurationFile) throws IOException, CoreException{
		return StructuredModelManager.getModelManager().getModelForRead(configurationFile);		
	}
	
	private void releaseReadModel(final IStructuredModel readModel){
		if(readModel != null){
			readModel.releaseFromRead();
		}
	}
	
	protected void performValidationOn(IFile configurationFile, IReporter reporter){
		IStructuredModel modelForRead = null;
		
		// Any failure is logged and swallowed, so validation does not fail on it. The finally
		// block still releases the model if one was obtained.
		try {
			modelForRead = getModelForReading(configurationFile);
				if (modelForRead != null && !reporter.isCancelled()) {										
					performValidationOn(configurationFile, reporter, modelForRead);			
				}
		} catch (Exception exception) {
			Struts2Core.getDefault().log(exception);
			return;
		} finally {
			releaseReadModel(modelForRead);
		}
	}
	
	/**
	 * Hook for subclasses to run their checks against the open model; it is only called when the
	 * model is non-null and the run was not cancelled.
	 */
	protected void performValidationOn(IFile configurationFile, IReporter reporter, IStructuredModel modelForRead){		
	}
	
	public void connect(IDocument document) {						
		// Stored before super.connect so getDocument is available to any validation that
		// connection triggers.
		this.document = document;
		super.connect(document);
	}
	
	protected IDocument getDocument(){
		return this.document;
	}

	protected IFile getConfigFile(){
		return this.configFile;
	}

	/**
	 * Any property change of the listened project model triggers a full revalidation. The listener
	 * is only added inside validate, so helper and reporter have already been set.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			this.checkBuildCompetionStatus = false;
			this.validate(helper, reporter);
		} catch (ValidationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts only LocalizedMessage entries, skipping those with severity 3. The count is what the
	 * resource entry point reports as its error severity.
	 */
	private int getErrorMessageCount(IReporter reporter){
		int errorMessageCount = 0;
		
		for(Object message : reporter.getMessages()){
			if(message instanceof LocalizedMessage){
				LocalizedMessage errorMessage = (LocalizedMessage)message;
				if(errorMessage.getSeverity() != 3){
					errorMessageCount++;
				}
			}			
		}
		
		return errorMessageCount;
	}
	
    /**
     * A null or non-file resource yields an empty result. Otherwise markers are cleared, the
     * Struts 2 checks run on the result's reporter, and the message count becomes the error
     * severity.
     */
    public ValidationResult validate(IResource resource, int kind, ValidationState state,
            IProgressMonitor monitor) {
    	ValidationResult vr = new ValidationResult();
    	
        if ((resource != null) && (resource instanceof IFile)) {
        	this.configFile = (IFile)resource;
            // configFile is set first so getStruts2Project works during the checks. The
            // superclass's XML results and reporter are reused, so both kinds of message end up in
            // one result.
            ValidationResult result = super.validate(resource, kind, state, monitor);
            IReporter reporter = result.getReporter(monitor);            
            clearAllErrorMarkers(this.configFile);
            performValidationOn((IFile)resource, reporter);
            // Overwrites the error severity with the count of qualifying messages on the shared
            // reporter.
            result.setSeverityError(getErrorMessageCount(reporter));
            return result;
        }

        return vr;
    }
}
