/*
 * Deployable JSP file that, when published to a server with live preview active for its project,
 * provides an instrumented temporary copy produced by a JSPInjector bound to the project's
 * deployment. getAdapter gates on server, deploy mode and enablement; injectJSPFile builds the
 * injector through prepare, generates the file and records it in the caller's toCleanUp list.
 * Failures are logged and the superclass adapter is used instead.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.JSPInjector;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LivePreviewEnablementUtil;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.internal.flat.FlatFile;
import org.eclipse.wst.server.core.IServer;

public class InjectJSPIDsFlatFile extends FlatFile {
	private IFile sourceFile;
	private List<File> toCleanUp;
	private long modificationStamp;
	private ServerPublishListener publishing;
	private String deployMode;
	
	public InjectJSPIDsFlatFile(IFile sourceFile, String name, IPath moduleRelativePath, List<File> toCleanUp, long modificationStamp, ServerPublishListener publishing, String deployMode) {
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
				// Only File and InputStream are instrumented, each by a separate injection; other
				// types return null.
				if(File.class.equals(adapter))
				{
			    	File injectedFile = injectJSPFile();
					if(injectedFile == null)
					{
				        throw new FileInjectException("Unable to Instrument JSP file " + sourceFile);
					}
					return injectedFile;

				} else if(InputStream.class.equals(adapter))
				{
			    	File injectedFile = injectJSPFile();
					if(injectedFile == null)
					{
						throw new FileInjectException("Unable to open generated JSP in " + sourceFile);
					}
					return new FileInputStream(injectedFile);
				} else
				{
					return null;
				}
			}
	    } catch(Exception e) {
	    	// Covers a null injection result turned into an exception above as well as any other
	    	// failure; the superclass adapter answers instead.
	    	Activator.getDefault().log(new FileInjectException("Unable to Instrument JSP file " + sourceFile, e));
	    }
	    return super.getAdapter(adapter);
	}
	
	private File injectJSPFile()
	{
	    JSPInjector parser;
	    
		try {
		    // A missing publish target surfaces here as an exception and becomes a logged null.
		    parser = prepare(true);
		} catch (LivePreviewCoreException e) {
		    Activator.getDefault().log(e);		        
		    return null;
		}
	    
	    File newFile = parser.generateStream();
	    // A failed generation yields null, and nothing is added to toCleanUp.
	    if(newFile == null) return null;
	    
	    toCleanUp.add(newFile);
	    return newFile;
	}

	private JSPInjector prepare(boolean required) throws LivePreviewCoreException {
		IServer server = publishing.getPublishingTo();
		if(server == null)
		{
			// Only the required mode treats a missing target as an error; this class always passes
			// true.
			if(required)
			{
			    throw new LivePreviewCoreException("JSP injection is unable to determine the server the deployment is going to -- was publishStarted event fired?");
			}
			return null;
		}
		
		LPDeploymentID deployment = LPMappingService.getInstance().getOrCreateDeploymentForServer(server, sourceFile.getProject());			
		return new JSPInjector(deployment, sourceFile);		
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
		
		// Adds 1 when live preview is enabled: stamp 1000 plus project timestamp 50 gives 1051 or
		// 1050, so toggling enablement changes the stamp; an unreadable project timestamp returns
		// the raw stamp.
		long timestamptForLPEnablement = FilePreferencesUtil.isLivepreviewEnabled(sourceFile) ? 1 : 0;
		
		return modificationStamp + timestampForProject + timestamptForLPEnablement;
	}
}
