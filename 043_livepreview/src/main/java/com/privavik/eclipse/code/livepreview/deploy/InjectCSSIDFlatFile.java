/*
 * Deployable CSS file that, during a publish to a server with live preview active for the project,
 * hands the publisher an instrumented temporary copy instead of the source. getAdapter gates on
 * the target server from the shared ServerPublishListener, the deploy mode and enablement;
 * injectCSSFile resolves the deployment and calls injectCSS, which prefixes the source with a
 * marker rule from getCSSInjectionHeader. getModificationStamp folds in the project timestamp and
 * the file's enablement flag.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.code.livepreview.common.LivePreviewEnablementUtil;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewDataStoreException;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.code.livepreview.websocket.server.LPChangeService;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.internal.flat.FlatFile;
import org.eclipse.wst.server.core.IServer;

public class InjectCSSIDFlatFile extends FlatFile {
	private IFile sourceFile;
	/**
	 * Shared with the creator; every temp file produced here is appended to it.
	 */
	private List<File> toCleanUp;
	private long modificationStamp;
	/**
	 * Supplies the server currently being published to; when it gives null, no injection happens.
	 */
	private ServerPublishListener publishing;
	private String deployMode;
	
	private static final String FILE_ID = "privavik-file-id";
	private static final String PATH = "privavik-lp-path";
	private static final String LP_ENABLEd = "privavik-lp-enabled";	
	
	public InjectCSSIDFlatFile(IFile sourceFile, String name, IPath moduleRelativePath, List<File> toCleanUp, long modificationStamp, ServerPublishListener publishing, String deployMode) {
		super(sourceFile, name, moduleRelativePath);
		this.sourceFile = sourceFile;
		this.toCleanUp = toCleanUp;
		this.modificationStamp = modificationStamp;
		this.publishing = publishing;
		this.deployMode = deployMode;
	}

	@Override
	public Object getAdapter(Class adapter) {
		try
		{
			IServer server = publishing.getPublishingTo();
			if(server != null && 
			   LivePreviewEnablementUtil.isSupportedDeployMode(deployMode) &&
			   LivePreviewEnablementUtil.isEnabled(server) &&
					LPMappingService.getInstance().isActiveServerForProject(sourceFile.getProject(), server))
			{
				// Only File and InputStream requests are instrumented, and each request writes a
				// fresh temp file; any other adapter type gets null rather than the superclass
				// answer.
				if(File.class.equals(adapter))
				{
			    	File injectedFile = injectCSSFile();
					if(injectedFile == null)
					{
				        throw new FileInjectException("Unable to Instrument CSS file " + sourceFile);
					}
					return injectedFile;

				} else if(InputStream.class.equals(adapter))
				{
			    	File injectedFile = injectCSSFile();
					if(injectedFile == null)
					{
						throw new FileInjectException("Unable to Instrument CSS file " + sourceFile);
					}
					return new FileInputStream(injectedFile);
				} else
				{
					return null;
				}
			}
	    } catch(Exception e) {
	    	// Any failure, including a null injection result turned into an exception above, falls
	    	// back to the superclass adapter.
	    	Activator.getDefault().log(new FileInjectException("Unable to Instrument CSS file " + sourceFile, e));
	    }	    
	    return super.getAdapter(adapter);
	}
	
	private File injectCSSFile()
	{
		IServer server = publishing.getPublishingTo();
		if(server == null)
		{
			Activator.getDefault().log(new LivePreviewCoreException("CSS injection is unable to determine the server the deployment is going to -- was publishStarted event fired?"));
			return null;
		}
		
		IFile sourceFile = this.sourceFile;
		try {
			LPDeploymentID deployment = LPMappingService.getInstance().getOrCreateDeploymentForServer(server, sourceFile.getProject());			
		    File newFile = injectCSS(deployment, sourceFile);
		    if(newFile != null)
		    {
		    	toCleanUp.add(newFile);
		    }
		    return newFile;
		}
		catch(LivePreviewCoreException e)
		{
			Activator.getDefault().log(e);
			return null;
		}
	}

	@SneakyThrows
	public static File injectCSS(LPDeploymentID deployment, IFile sourceFile) throws LivePreviewDataStoreException
	{
		LPTransaction txn = LPMappingService.getInstance().newReadWriteTransactionFor(deployment);
		LPFileID uniqueFileID;
		try
		{
			uniqueFileID = LPMappingService.getInstance().getOrCreateUniqueIDForFile(txn, sourceFile);			
			LPBrowserManager.getInstance().updateDeployStatus(uniqueFileID, "deploying");
		}
		catch(Throwable t)
		{
			// The finally further down covers only the write phase, so the transaction must be
			// committed here when the ID lookup or the status update fails.
			txn.getTransaction().commit();
			throw t;
		}
		
		File newFile = null;
		try
		{
			newFile = File.createTempFile("injection", ".css");
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile)))
			{
				// The header is encoded with the platform default charset, while the source bytes
				// are copied unchanged.
				out.write(getCSSInjectionHeader(sourceFile, uniqueFileID).getBytes());

				try (InputStream actualCSS = sourceFile.getContents())
				{
		            // Copies the source in 64 KiB chunks; read returns -1 at end of stream, which
		            // ends the loop.
		            byte buffer[] = new byte[65536];
		            int numread;

		            while((numread = actualCSS.read(buffer)) >= 0) {
		                out.write(buffer, 0, numread);
		            }						
				}
			}
			LPChangeService.getInstance().clearEventHistoryCacheFor(uniqueFileID);
		    return newFile;
		}
		catch(Exception e)
		{
			if(newFile != null)
			{
				// A partly written temp file is deleted before null is returned.
				newFile.delete();
			}
	    	Activator.getDefault().log(new LivePreviewCoreException("Unable to inject CSS into " + sourceFile, e));		        
	        return null;
		}
	    finally
	    {
	        // Runs after both success and failure of the write phase, so the file is reported as
	        // deployed whenever its ID was obtained.
	        txn.getTransaction().commit();
	        LPBrowserManager.getInstance().updateDeployStatus(uniqueFileID, "deployed");
	    }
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
		// Adds 1 when live preview is enabled: stamp 1000 plus project timestamp 50 gives 1051
		// enabled and 1050 disabled, so toggling enablement or a project timestamp change alters
		// the stamp; an unreadable project timestamp returns the raw stamp.
		long timestamptForLPEnablement = FilePreferencesUtil.isLivepreviewEnabled(sourceFile) ? 1 : 0;
		return modificationStamp + timestampForProject + timestamptForLPEnablement;
	}

	/**
	 * Builds a CSS rule whose three attribute selectors carry the file ID, workspace path and
	 * enablement flag, with a comment-only body; for ID X, path /p/a.css and enabled, the first
	 * line is [privavik-file-id="X"],[privavik-lp-path="/p/a.css"],[privavik-lp-enabled=true]{
	 * followed by the comment line, a closing brace and a blank line.
	 */
	public static String getCSSInjectionHeader(IFile sourceFile, LPFileID fileID) {		
		boolean livepreviewEnabled = FilePreferencesUtil.isLivepreviewEnabled(sourceFile);
		StringBuilder sb = new StringBuilder();
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw, true); 
		sb.append("[").append(FILE_ID).append("=\"").append(fileID.toString()).append("\"],");
		sb.append("[").append(PATH).append("=\"").append(sourceFile.getFullPath()).append("\"],");
		sb.append("[").append(LP_ENABLEd).append("=").append(livepreviewEnabled).append("]{");
		out.println(sb.toString());
		out.println("  /* for codelive */");
		out.println("}");
		out.println();
		
		return sw.toString();
	}	
}
