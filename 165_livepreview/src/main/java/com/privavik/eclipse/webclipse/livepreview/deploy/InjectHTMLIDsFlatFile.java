/*
 * Serves an HTML resource to a server publish, and when live preview is active for that server and
 * project, hands out a file generated by HTMLInjector in place of the original. The publish
 * listener names the target server, the mapping service supplies the deployment, and prepare
 * builds the injector from them. Generated files join the shared cleanup list. Any failure is
 * logged and the unmodified file is served. The modification stamp folds in the project timestamp
 * and the enablement flag, so redeploys happen when either changes.
 */
package com.privavik.eclipse.webclipse.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.deploy.ServerPublishListener;
import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.common.EnablementUtil;
import com.privavik.eclipse.webclipse.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.HTMLInjector;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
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

	public InjectHTMLIDsFlatFile(IFile sourceFile, String name,
			IPath moduleRelativePath, List<File> toCleanUp, long modificationStamp, ServerPublishListener publishing, String deployMode) {
		super(sourceFile, name, moduleRelativePath);
		this.sourceFile = sourceFile;
		this.toCleanUp = toCleanUp;
		this.modificationStamp = modificationStamp;
		this.publishing = publishing;
		this.deployMode = deployMode;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Read outside the try, so an exception from this call is not caught here.
		IServer server = publishing.getPublishingTo();
		try{
			if(null == server) {
				// no publish target known: serve the plain file
				return super.getAdapter(adapter);
			}
			// Same three conditions as the CSS variant: supported deploy mode, enabled server, and
			// this server active for the project.
			if(EnablementUtil.isSupportedDeployMode(deployMode) && EnablementUtil.isEnabled(server) && LPMappingService.getInstance().isActiveServerForProject(sourceFile.getProject(), server)) {
				if (File.class.equals(adapter)) {
					File injectedFile = injectHTMLFile();
					if(null == injectedFile) {
						throw new FileInjectException("Unable to Instrument HTML file " + sourceFile);
					}
					return injectedFile;
				} else if (InputStream.class.equals(adapter)) {
					File injectedFile = injectHTMLFile();
					if(null == injectedFile) {
						throw new FileInjectException("Unable to open generated HTML in " + sourceFile);
					}
					return new FileInputStream(injectedFile);
				}
				
				// When live preview is active, any other adapter type gets null, not the
				// superclass answer.
				return null;
			}
		}catch(Exception e){
			// Covers the FileInjectException thrown above on a null file too, so control falls
			// through to serving the plain file.
			Activator.getDefault().log(new FileInjectException("Unable to Instrument HTML file " + sourceFile, e));
		} 
		

		return super.getAdapter(adapter);
	}

	/**
	 * Returns the generated file, adding it to the cleanup list, or null after logging any of the
	 * listed exceptions.
	 */
	private File injectHTMLFile() {
		try {
			HTMLInjector parser = prepare(true);
			File newFile = parser.generateStream(true);
			toCleanUp.add(newFile);
			return newFile;
		} catch (ParserConfigurationException | IOException
				| TransformerException | InvalidSourceException
				| FileInjectException | LivePreviewCoreException e) {
			Activator.getDefault().log(e);
			return null;
		}
	}

	/**
	 * With required true a missing server throws; with false it returns null. Only the true form
	 * is used here.
	 */
	private HTMLInjector prepare(boolean required)
			throws InvalidSourceException, LivePreviewCoreException {
		IServer server = publishing.getPublishingTo();
		if(null == server) {
			if(required) {
				throw new LivePreviewCoreException(
					"HTML injection is unable to determine the server the deployment is going to -- was publishStarted event fired?");
			} else {
				return null;
			}
		}
		LPDeploymentID deployment = LPMappingService.getInstance()
				.getOrCreateDeploymentForServer(server, sourceFile.getProject());
		return new HTMLInjector(deployment, sourceFile);
	}

	/**
	 * Same sum as the CSS variant, but enablement adds 3000. Example: base 1000, project 50,
	 * enabled gives 4050 and disabled gives 1050. If the project timestamp fails, only the base
	 * stamp is returned.
	 */
	@Override
	public long getModificationStamp() {
		long timestampForProject;
		try {
			timestampForProject = LPMappingService.getInstance().getTimestampForProject(sourceFile.getProject());
		} catch (LocalServerCoreException e) {
			Activator.getDefault().log(e);
			return modificationStamp;
		}
		boolean lpEnabled = FilePreferencesUtil.isLivepreviewEnabled(sourceFile);
		long timestamptForLPEnablement = lpEnabled ? 3000 : 0; // add large offset when enabled
		return modificationStamp + timestampForProject + timestamptForLPEnablement;
	}

}
