/*
 * Deployable HTML file that swaps in an instrumented temporary copy when the file is published to
 * a server with live preview active for its project. getAdapter checks server, deploy mode,
 * enablement and active-server status, then injectHTMLFile builds an HTMLInjector for the
 * project's deployment through prepare and writes the generated file, recording it in the caller's
 * toCleanUp list. Failures are logged and the superclass adapter answers instead.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.HTMLInjector;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LivePreviewEnablementUtil;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.livepreview.exceptions.InvalidSourceException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.internal.flat.FlatFile;
import org.eclipse.wst.server.core.IServer;

public class InjectHTMLIDsFlatFile extends FlatFile {
	private IFile sourceFile;
	private List<File> toCleanUp;
	private long modificationStamp;
	private ServerPublishListener publishing;
	private String deployMode;
	
	public InjectHTMLIDsFlatFile(IFile sourceFile, String name, IPath moduleRelativePath, List<File> toCleanUp, long modificationStamp, ServerPublishListener publishing, String deployMode) {
		super(sourceFile, name, moduleRelativePath);
		this.sourceFile = sourceFile;
		this.toCleanUp = toCleanUp;
		this.modificationStamp = modificationStamp;
		this.publishing = publishing;
		this.deployMode = deployMode;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Read before the try, so only the checks and injection below are guarded.
		IServer server = publishing.getPublishingTo();
		
		try
		{
			if(server != null && 
			   LivePreviewEnablementUtil.isSupportedDeployMode(deployMode) &&
			   LivePreviewEnablementUtil.isEnabled(server) &&
					LPMappingService.getInstance().isActiveServerForProject(sourceFile.getProject(), server))
			{
				// File and InputStream requests each trigger a new injection; other adapter types
				// get null.
				if(File.class.equals(adapter))
				{
			    	File injectedFile = injectHTMLFile();
					if(injectedFile == null)
					{
				        throw new FileInjectException("Unable to Instrument HTML file " + sourceFile);
					}
					return injectedFile;

				} else if(InputStream.class.equals(adapter))
				{
			    	File injectedFile = injectHTMLFile();
					if(injectedFile == null)
					{
						throw new FileInjectException("Unable to open generated HTML in " + sourceFile);
					}
					return new FileInputStream(injectedFile);
				} else
				{
					return null;
				}
			}
	    } catch(Exception e) {
	    	// Injection failures, including a null result turned into an exception above, end in
	    	// the superclass adapter.
	    	Activator.getDefault().log(new FileInjectException("Unable to Instrument HTML file " + sourceFile, e));
	    }	    
	    return super.getAdapter(adapter);
	}
	
	private File injectHTMLFile()
	{
	    try {
	    	HTMLInjector parser = prepare(true);
		    File newFile = parser.generateStream(true);
		    // The generated file is recorded for cleanup before being handed to the publisher.
		    toCleanUp.add(newFile);
		    return newFile;
	    } catch (ParserConfigurationException | 
				IOException | 
				TransformerException | 
				InvalidSourceException | 
				FileInjectException | 
				LivePreviewCoreException e) {
	        // Each listed checked failure is logged and mapped to null, which getAdapter turns
	        // into a fallback.
	        Activator.getDefault().log(e);		        
	        return null;
	    } 
	}

	/**
	 * With required set, a missing publish target is an error; otherwise null is returned. This
	 * class always passes true.
	 */
	private HTMLInjector prepare(boolean required) throws InvalidSourceException, LivePreviewCoreException {
		IServer server = publishing.getPublishingTo();
		if(server == null)
		{
			if(required)
			{
			    throw new LivePreviewCoreException("HTML injection is unable to determine the server the deployment is going to -- was publishStarted event fired?");
			}
			return null;
		}
		
		LPDeploymentID deployment = LPMappingService.getInstance().getOrCreateDeploymentForServer(server, sourceFile.getProject());			
		return new HTMLInjector(deployment, sourceFile);		
	}

	@Override
	public long getModificationStamp()
	{
		long timestampForProject;
		try {

			timestampForProject = LPMappingService.getInstance().getTimestampForProject(sourceFile.getProject());
		
		} catch (LocalServerCoreException e) {

			Activator.getDefault().log(e);
    
            return modificationStamp;			
		}
		boolean lpEnabled = FilePreferencesUtil.isLivepreviewEnabled(sourceFile);
		
		// Adds 3000 when live preview is enabled: stamp 1000 plus project timestamp 50 gives 4050
		// enabled and 1050 disabled, so toggling enablement changes the stamp; an unreadable
		// project timestamp returns the raw stamp.
		long timestamptForLPEnablement = lpEnabled ? 3000 : 0;
		
		return modificationStamp + timestampForProject + timestamptForLPEnablement;
	}	
}
