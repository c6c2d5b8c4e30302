/*
 * Downloads a dashboard theme archive, unpacks it into a web project and sets up the project for
 * the template, all as a background Eclipse job. The job's run method wraps the work in a
 * workspace operation locked on the project. It first looks for the archive in a local cache
 * folder and downloads it only when it is missing. It then calls
 * extractTemplateArchiveAndConfigure, which checks the zip, extracts it into the configured
 * folder, refreshes the project, updates Tern modules and opens the README. Failures are logged
 * and shown in dialogs on the UI thread rather than returned as the job status.
 */
package com.privavik.eclipse.dashboard.wizards;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.code.core.common.FastProgressMonitor;
import com.privavik.eclipse.core.util.PlatformEditorUtil;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.dashboard.templates.model.Template;
import com.privavik.eclipse.dashboard.wizards.monitor.DashboardTemplatesMetricsProvider;
import com.privavik.eclipse.javascript.tern.MyEclipseResourcesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.zip.ZipFile;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

import tern.ITernProject;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.internal.core.resources.IDETernProject;
import tern.server.ITernModule;
import tern.utils.TernModuleHelper;

public class InstallJob extends Job {

    /**
     * Project that receives the template contents; when it is null, run does nothing and just
     * reports OK.
     */
    private IFacetedProject facetedProject;
    /**
     * Absolute path of the "themes" folder under this plugin's state location, where downloaded
     * archives are cached between runs.
     */
    private String themesCacheLocation;
    /**
     * Download address of the theme archive; getFileName also derives the cached file name from
     * it.
     */
    private String selectedThemeURL;
    /**
     * Template being installed; it supplies the Tern module list and is passed to the metrics
     * recorder after extraction.
     */
    private Template dashboardTemplate;
    /**
     * Project-relative folder the archive is unpacked into, and where the README.md is looked up.
     */
    private String extractFolder;

    public InstallJob( String name, IFacetedProject facetedProject,
            String selectedThemeURL, Template dashboardTemplate,
            String extractFolder ) {
        super( name );
        // The cache path is computed once, when the job is created, so every run of this job
        // instance uses the same folder.
        this.themesCacheLocation = DashboardWizardsPlugin.getDefault()
                .getStateLocation().append("themes").toOSString();
        this.facetedProject = facetedProject;
        this.selectedThemeURL = selectedThemeURL;
        this.dashboardTemplate = dashboardTemplate;
        this.extractFolder = extractFolder;
    }

    @SuppressWarnings( "hiding" )
    @Override
    protected IStatus run( IProgressMonitor monitor ) {
        if (facetedProject != null) {
            // Using the project's modify rule means other workspace jobs cannot change this
            // project while the download and extraction run.
            final ISchedulingRule modifyRule = ResourcesPlugin.getWorkspace()
                    .getRuleFactory().modifyRule(facetedProject.getProject());
            WorkspaceModifyOperation op = new WorkspaceModifyOperation(
                    modifyRule) {
                @Override
                protected void execute( IProgressMonitor monitor )
                        throws CoreException, InvocationTargetException,
                        InterruptedException {
                    File cacheFolder = new File(themesCacheLocation);
                    File themeFile = new File(cacheFolder,
                            getFileName(selectedThemeURL));
                    // A cached archive skips the network step entirely; this only works because
                    // failed or cancelled downloads delete their partial file below.
                    if (themeFile.exists()) {
                        extractTemplateArchiveAndConfigure(facetedProject, themeFile,
                                monitor);
                    } else {
                        // The cache folder may not exist yet on the first download, and the
                        // FileOutputStream below needs its parent directory.
                        cacheFolder.mkdirs();
                        URLConnection conn = null;
                        try {
                            IProxyData proxyData = ViperCore.getDefault()
                                    .getProxyData();
                            conn = ViperCore.getDefault()
                                    .createURLConnection(new URL(selectedThemeURL), proxyData);
                            // The request carries the dashboard plugin's user agent string so the
                            // server sees which client is downloading.
                            conn.addRequestProperty("User-Agent", DashboardCommonPlugin.getDefault()
                 				   .getUserAgentStr());
                        } catch (MalformedURLException e) {
                            DashboardWizardsPlugin.getDefault().log( e );
                            throw new InvocationTargetException( e );
                        } catch (IOException e) {
                            DashboardWizardsPlugin.getDefault().log( e );
                            throw new InvocationTargetException( e );
                        }

                        // The content length is -1 when the server does not send it, which is why
                        // the progress text below shows "?" for any total that is not positive.
                        final int total = conn.getContentLength();

                        FastProgressMonitor progressMonitor = new FastProgressMonitor(
                                monitor);
                        progressMonitor.beginTask("Downloading theme", total);
                        progressMonitor.setTaskName("Downloading theme");
                        try {
                            try (InputStream in = conn.getInputStream()) {
                                try (FileOutputStream fos = new FileOutputStream(themeFile)) {
                                    byte[] data = new byte[1024];
                                    long downloaded = 0;
                                    int x = 0;
                                    // Reads in chunks of up to 1024 bytes, writes each chunk and
                                    // reports the bytes as work; for example, after 1500 bytes of
                                    // a 2,000,000-byte file the task reads "Downloading theme 1.5
                                    // kB/2.0 MB".
                                    while ((x = in.read(data, 0, 1024)) != -1) {
                                        fos.write(data, 0, x);
                                        downloaded += x;
                                        progressMonitor.setTaskName("Downloading theme "
                                                + humanReadableByteCount(downloaded, true) + "/"
                                                + (total > 0 ? humanReadableByteCount(total, true) : "?"));
                                        progressMonitor.worked(x);
                                        // Cancellation is checked after every chunk, so a cancel
                                        // takes effect within one read.
                                        boolean canceled = monitor.isCanceled();
                                        if (canceled) {
                                            throw new OperationCanceledException("Theme downloading was canceled by user");
                                        }
                                    }
                                    ReadableByteChannel rbc = Channels
                                            .newChannel(conn.getInputStream());
                                    fos.getChannel().transferFrom(rbc, 0,
                                            Long.MAX_VALUE);
                                    fos.close();
                                    // Extraction starts only after the output stream is closed, so
                                    // the zip check reads the complete file.
                                    extractTemplateArchiveAndConfigure(facetedProject, themeFile, monitor);
                                }
                            }
                        } catch (OperationCanceledException e) {
                            // The partial file must be removed, or the existence check above would
                            // treat it as a finished cached archive next time.
                            themeFile.delete();
                            throw e;
                        } catch (Throwable e) {
                            // Any other failure also deletes the file, so the next attempt
                            // downloads again instead of reusing a broken archive.
                            themeFile.delete();
                            DashboardWizardsPlugin.getDefault().log( e );
                            Display.getDefault().asyncExec( new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog
                                            .openError(
                                                    Display.getDefault().getActiveShell(),
                                                    "Template Download Failed",
                                                    "The template archive could not be downloaded. Please ensure you have a working Internet connection and try again." );

                                }
                            });
                            // Returning here ends the operation normally, so this download error
                            // is reported only by the dialog above and never reaches the
                            // InvocationTargetException handler in run.
                            return;
                        } finally {
                            // The monitor is finished and disposed on every path, including
                            // cancellation and errors.
                            progressMonitor.done();
                            progressMonitor.dispose();
                        }
                    }
                }
            };
            try {
                op.run(monitor);
            } catch ( InvocationTargetException ex ) {
                // A CoreException keeps its own status; any other cause is wrapped in an error
                // status with code 1 so the dialog can still show the underlying exception.
                final IStatus status =  ex.getTargetException() instanceof CoreException ?
                    ((CoreException)ex.getTargetException()).getStatus() :
                        new Status (
                		Status.ERROR, "com.privavik.eclipse.dashboard.wizards", 1, 
                		"Unable to extract template contents", 
                		ex.getTargetException());
                // Dialogs must be opened on the UI thread, and this code runs on a job thread, so
                // the error is posted with asyncExec.
                Display.getDefault().asyncExec( new Runnable(){
                    @Override
                    public void run() {
                        ErrorDialog.openError( 
                        		Display.getDefault().getActiveShell(),
                                "Unable to extract template contents", 
                                null, 
                                status);
                    }
                });
            } catch ( InterruptedException iex ) {
                // OK
            }
        }
        // Errors shown through dialogs above do not change the status returned here.
        return Status.OK_STATUS;
    }

    /**
     * Validates the archive, extracts it into extractFolder and then configures the project; a bad
     * archive or a folder that cannot be created stops the method early with an error dialog.
     */
    private void extractTemplateArchiveAndConfigure( IFacetedProject facetedProject, File zipFile, IProgressMonitor monitor ) {
        try {
            // Check that the file can be opened as an archive first
		
			try ( ZipFile test = new ZipFile(zipFile)) {
				// just a test
			} 
	} catch ( IOException ex ) {
            // can not open file as a zip archive, likely incorrect download
	    zipFile.delete();
	    // The archive was deleted just before this, so the next install attempt downloads a fresh
	    // copy.
	    DashboardCommonPlugin.getDefault().log( ex );
	    Display.getDefault().asyncExec(new Runnable() {
	        @Override
	        public void run() {
	            MessageDialog.openError(
	                    Display.getDefault().getActiveShell(),
	                    "Error",
	                    "Error extracting template, the template archive could not be opened. Please try again.");
	        }
	    });
	    return;
	}
	
	try {
	    IProject project = facetedProject.getProject();

	    IFolder srcFolder = project.getFolder(extractFolder);
	    if (!srcFolder.exists()) {
		// Creates the folder with force and local flags set; the second existence check below
		// catches the case where creation did not produce a usable folder.
		srcFolder.create( true, true, monitor);
	    }
            if (!srcFolder.exists()) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.openError(
                        		Display.getDefault().getActiveShell(),
                        		"Error",
                        		"Error extracting template, can't create/access folder " + extractFolder); 
                    }
                });
                return;
            }
	    // Extraction goes to the folder's file system location, bypassing the workspace API.
	    ZipExtractor.extract( zipFile.getAbsolutePath(), srcFolder
			    .getLocation().toOSString(), monitor);
	    // Since the files were written directly to disk, this refresh is what makes them visible
	    // as workspace resources.
	    project.refreshLocal(IResource.DEPTH_INFINITE, null);
            DashboardTemplatesMetricsProvider.record( dashboardTemplate );
            try {
                // The Tern setup has its own try block, so a missing or failing Tern installation
                // is only logged and does not stop the README from opening.
                ITernProject ternProject = MyEclipseResourcesManager.getInstance()
                        .getTernProject( project, true );
                if ( ternProject != null ) {
                    ITernModule[] ternModules =
                        TernCorePlugin.getTernRepositoryManager().getTernModules( 
                                dashboardTemplate.getTernModules(), (IDETernProject)ternProject);
                    for ( ITernModule ternModule : ternModules ) {
                        TernModuleHelper.update( ternModule, ternProject );
                    }
                }
            } catch ( NoClassDefFoundError ncdfe ) {
                // tern support not available
            } catch ( Exception tex ) {
                DashboardCommonPlugin.getDefault().log( tex );
            }
            // The README is expected at the root of the extracted folder; if the template has
            // none, the method ends quietly.
            final IFile readmeFile = project.getFile(extractFolder+"/"+"README.md");
            if ( !readmeFile.exists() ) {
        	return;
            }
            Display.getDefault().asyncExec( new Runnable(){
                @Override
                public void run() {
                	// Opens the README in its default editor and then gives focus to that editor,
                	// if it can be found.
                	PlatformEditorUtil.openDefaultEditor(readmeFile);
                    IEditorPart currentActiveEditor = PlatformEditorUtil
						.getEditorForInput(new FileEditorInput(readmeFile),
								new IWorkbenchPage[1]);
                    if ( currentActiveEditor != null ) {
                        currentActiveEditor.setFocus();
                    }
                }
                
            });
	} catch (CoreException ex) {
	    DashboardCommonPlugin.getDefault().log( ex );
	}
    }

    /**
     * Builds the cache file name from the URL's last path segments; for
     * "a/repo/archive/master.zip" the segment before last is "archive", giving "repo_master.zip",
     * while "a/b/theme.zip" gives "theme.zip".
     */
    protected String getFileName( String themeURL ) {
		String[] splitted = themeURL.split("/");
		if ( splitted.length > 2 && "archive".equalsIgnoreCase(splitted[splitted.length-2])) {
	    	return splitted[splitted.length-3] + "_" + splitted[splitted.length-1];
		} else {
	    	return splitted[splitted.length-1];
		}
    }

    /**
     * Formats a byte count with one decimal; with si set, 999 gives "999 B" and 1500 gives
     * log(1500)/log(1000) ≈ 1.06, so exponent 1, prefix "k" and "1.5 kB". Without si, 2048 gives
     * "2.0 KiB".
     */
    private static String humanReadableByteCount(long bytes, boolean si) {
	int unit = si ? 1000 : 1024;
	if (bytes < unit)
	    return bytes + " B";
	int exp = (int) (Math.log(bytes) / Math.log(unit));
	String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
	return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
