/*
 * Serves a CSS resource to a server publish, and when live preview is active for that server and
 * project, swaps in a temp copy of the file with an identifying header rule placed before the
 * original CSS. The publish listener supplies the target server; the mapping service supplies the
 * deployment, a per-file ID and a read-write transaction. That transaction is committed on every
 * path once opened, and the browser manager is told "deploying" and then "deployed". Generated
 * temp files go into the shared cleanup list. Any failure falls back to the unmodified file.
 */
package com.privavik.eclipse.webclipse.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.deploy.ServerPublishListener;
import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.common.EnablementUtil;
import com.privavik.eclipse.webclipse.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.livepreview.exceptions.InvalidSourceException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.webclipse.livepreview.websocket.server.LPChangeService;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.internal.flat.FlatFile;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public class InjectCSSIDFlatFile extends FlatFile {

	private IFile sourceFile;
	/**
	 * Shared with the caller, which owns the generated files; a file is added only after it is
	 * fully written.
	 */
	private List<File> toCleanUp;
	/**
	 * Base stamp that getModificationStamp adds the project timestamp and the enablement offset
	 * to.
	 */
	private long modificationStamp;
	private ServerPublishListener publishing;
	private String deployMode;
	
	/**
	 * Attribute names used as selectors in the injected header rule.
	 */
	private static final String FILE_ID = "privavik-file-id"; //$NON-NLS-1$
	private static final String PATH = "privavik-lp-path"; //$NON-NLS-1$
	private static final String LP_ENABLEd = "privavik-lp-enabled"; //$NON-NLS-1$

	public InjectCSSIDFlatFile(IFile sourceFile, String name,
			IPath moduleRelativePath, List<File> toCleanUp, long modificationStamp, ServerPublishListener publishing, String deployMode) {
		super(sourceFile, name, moduleRelativePath);
		this.sourceFile = sourceFile;
		this.toCleanUp = toCleanUp;
		this.modificationStamp = modificationStamp;
		this.publishing = publishing;
		this.deployMode = deployMode;
	}

	/**
	 * Injection needs a supported deploy mode, an enabled server and this server being the active
	 * one for the project. Then a File request gets the temp copy and an InputStream request gets
	 * a stream over it. A null result is thrown as FileInjectException and caught below, so every
	 * failure is logged and served by super instead.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		try{
			IServer server = publishing.getPublishingTo();
			if(null == server) {
				// no publish target known: serve the plain file
				return super.getAdapter(adapter);
			}
			if(EnablementUtil.isSupportedDeployMode(deployMode) && EnablementUtil.isEnabled(server) && LPMappingService.getInstance().isActiveServerForProject(sourceFile.getProject(), server)) {
				if (File.class.equals(adapter)) {
					File injectedFile = injectCSSFile();
					if(null == injectedFile) {
						throw new FileInjectException("Unable to Instrument CSS file " + sourceFile);
					}
					return injectedFile;
				} else if (InputStream.class.equals(adapter)) {
					File injectedFile = injectCSSFile();
					if(null == injectedFile) {
						throw new FileInjectException("Unable to Instrument CSS file " + sourceFile);
					}
					return new FileInputStream(injectedFile);
				}
				
				// When live preview is active, any adapter type other than File or InputStream
				// gets null, not the superclass answer.
				return null;
			}
		}catch(Exception e){
			Activator.getDefault().log(new FileInjectException("Unable to Instrument CSS file " + sourceFile, e));
		}
				
		return super.getAdapter(adapter);
	}

	/**
	 * Returns the temp file, or null after logging when there is no server, no structured model,
	 * or a write failure.
	 */
	private File injectCSSFile() {
		IServer server = publishing.getPublishingTo();
		if(null == server) {
			Activator.getDefault()
					.log(new LivePreviewCoreException(
							"CSS injection is unable to determine the server the deployment is going to -- was publishStarted event fired?"));
			return null;
		}
		try {
			LPDeploymentID deployment = LPMappingService.getInstance()
					.getOrCreateDeploymentForServer(server, sourceFile.getProject());
			LPTransaction txn = LPMappingService.getInstance()
					.newReadWriteTransactionFor(deployment);
			LPFileID uniqueFileID;
			try {
				uniqueFileID = LPMappingService.getInstance()
						.getOrCreateUniqueIDForFile(txn, sourceFile);

				LPBrowserManager.getInstance()
					.updateDeployStatus(uniqueFileID, "deploying");
			} catch (Throwable t) {
				txn.getTransaction().commit();
				throw t;
			}

			try {
				IStructuredModel model;
				try {
					// The model is only opened for read as a check that it exists; its content is
					// not used, and the bytes are copied from the file itself.
					model = StructuredModelManager.getModelManager()
							.getModelForRead(sourceFile);
				} catch (Exception e) {
					Activator.getDefault()
							.log(new InvalidSourceException(
									"CSS DOM model not found for file"
											+ sourceFile.getFullPath()));
					// This return still passes through the outer finally, so the transaction
					// commits and the status goes to "deployed" even though nothing was injected.
					return null;
				}

				if (model == null) {
					Activator.getDefault()
							.log(new InvalidSourceException(
									"CSS DOM model not found for file"
											+ sourceFile.getFullPath()));
					return null;
				}

				File newFile = null;
				try {

					newFile = File.createTempFile("injection", ".css");
					OutputStream out = new BufferedOutputStream(
							new FileOutputStream(newFile));

					try {
						// getBytes uses the platform default charset, while the CSS below is
						// copied as raw bytes unchanged.
						out.write(getCSSInjectionHeader(sourceFile, uniqueFileID).getBytes());

						InputStream actualCSS = sourceFile.getContents();
						try {
							int numread;
							byte[] buffer = new byte[1024 * 64];
							// read returns -1 at end of stream; a zero-length read just writes
							// nothing and loops again.
							while ((numread = actualCSS.read(buffer)) >= 0) {
								out.write(buffer, 0, numread);
							}
						} finally {
							actualCSS.close();
						}

					} finally {
						out.close();
					}

					// Only reached after both streams have closed without error, so a half-written
					// file is never registered for cleanup.
					LPChangeService.getInstance().clearEventHistoryCacheFor(uniqueFileID);
					toCleanUp.add(newFile);
					return newFile;
				} catch (Exception e) {
					if (newFile != null) {
						// Deletes the partial temp file, since it was never added to the cleanup
						// list.
						newFile.delete();
					}
					Activator.getDefault().log(
							new LivePreviewCoreException("Unable to inject CSS into "
									+ sourceFile, e));
					return null;
				} finally {
					// Safe to release because both null-model paths returned before this try.
					model.releaseFromRead();
				}

			} finally {
				txn.getTransaction().commit();
				LPBrowserManager.getInstance()
					.updateDeployStatus(uniqueFileID, "deployed");
			}
		} catch (LivePreviewCoreException e) {
			Activator.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Adds the project timestamp and 1 when live preview is enabled for the file, so a project
	 * change or a toggle changes the stamp and the file counts as modified. Example: base 1000,
	 * project 50, enabled gives 1051 and disabled gives 1050. If the project timestamp can't be
	 * read, the base stamp is returned alone.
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
		long timestamptForLPEnablement = FilePreferencesUtil.isLivepreviewEnabled(sourceFile) ? 1 : 0;
		return modificationStamp + timestampForProject + timestamptForLPEnablement;
	}
	
	/**
	 * Produces a selector list with an empty rule, lines ending in the platform separator.
	 * Example:
	 * [privavik-file-id="<id>"],[privavik-lp-path="/p/a.css"],[privavik-lp-enabled=true]{, then
	 * the comment line, "}" and a blank line.
	 */
	public static String getCSSInjectionHeader(IFile sourceFile, LPFileID fileID) {
		boolean livepreviewEnabled = FilePreferencesUtil.isLivepreviewEnabled(sourceFile);

		StringBuilder sb = new StringBuilder();
		StringWriter sw = new StringWriter();
		// Auto-flush is on, and each println ends with the platform line separator, so sw holds
		// every line by the time it is read.
		PrintWriter out = new PrintWriter(sw, true);
		sb.append("[").append(FILE_ID).append("=\"")
				.append(fileID.toString()).append("\"],");
		sb.append("[").append(PATH).append("=\"")
				.append(sourceFile.getFullPath()).append("\"],");
		// The boolean is appended bare as true or false, unlike the two quoted values before it.
		sb.append("[").append(LP_ENABLEd).append("=")
				.append(livepreviewEnabled).append("]{");
		out.println(sb.toString());
		out.println("  /* for codelive */");
		out.println("}");
		out.println();
		return sw.toString();
	}

}
