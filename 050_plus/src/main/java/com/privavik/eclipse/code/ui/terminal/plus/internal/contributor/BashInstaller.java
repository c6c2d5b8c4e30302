/*
 * Downloads a Bash archive for the running architecture, extracts it under the terminal storage
 * location and points a terminal request at the extracted shell. The public perform hands an
 * InstallWork to the inherited runOrJoinInstall under the key "bash". That work checks for an
 * existing install, then downloads the archive and waits for it to become writable. It then
 * extracts it with SevenZip, deletes it and updates the request. The static getLocation and
 * isBashInstalled let other code find the install without an instance.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal.contributor;

import com.privavik.eclipse.code.common.core.util.AbstractInstaller;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.sevenzip.SevenZip;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalInitalizer;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

public class BashInstaller extends AbstractInstaller implements IEnvironmentCustomizer.InitializationWork {

    private static final String DOWNLOAD_URL_32 = "https://downloads.example/git-bash-7z?os=win32.win32.x86"; //$NON-NLS-1$

    private static final String DOWNLOAD_URL_64 = "https://downloads.example/git-bash-7z?os=win32.win32.x86_64"; //$NON-NLS-1$


    /**
     * Request updated after a successful extraction; when null, the work only installs and
     * returns.
     */
    private IProjectTerminalRequest projectTerminalRequest;

    public BashInstaller(IProjectTerminalRequest request) {
        projectTerminalRequest = request;
    }

    @Override
    public String getDescription() {
        return "Downloading and extracting Bash..."; //$NON-NLS-1$
    }

    @Override
    public void perform(IEnvironmentCustomizer customizations, IProgressMonitor monitor)
            throws PrivavikCoreException {
        runOrJoinInstall("bash", "Bash download & extract", new InstallWork() { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            public void perform(IProgressMonitor monitor) throws PrivavikCoreException {
                // Progress is split into 100 units, 70 for the download and 30 for extraction.
                // When bin/sh.exe already exists the work returns before downloading, so the
                // request is left unchanged in that case.
                SubMonitor progress = SubMonitor.convert(monitor, 100);

                // get the destination target
                File targetDir = getLocation();

                // looks like we are already installed
                if (isBashInstalled())
                    return;

                // determine the correct download URL
                String downloadURL;
                // Only the x86_64 architecture string selects the 64-bit archive; every other
                // architecture falls back to the 32-bit URL.
                if (Platform.getOSArch().equals(Platform.ARCH_X86_64)) {
                    downloadURL = DOWNLOAD_URL_64;
                } else {
                    downloadURL = DOWNLOAD_URL_32;
                }

                // download the Bash archive
                File archiveFile;
                try {
                    archiveFile = downloadArchive(progress.newChild(70), downloadURL);
                    // After the download, this polls once per second while the archive exists but
                    // cannot be opened for appending. It gives up after 60 tries, so at most about
                    // a minute, and then continues to extraction either way.
                    int counter = 60;
                    while(archiveFile.exists() && !isFileWriteable(archiveFile)) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // IGNORE
                        }
                        
                        if(--counter <= 0)
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from the download or the wait is wrapped with a manual-install
                    // hint and the original cause.
                    throw new PrivavikCoreException(
                            "Automatic download of bash failed.\n\r" +
                            "You can manually download and install Git Bash from https://git-scm.com/download/win", //$NON-NLS-1$
                            TerminalPlusPlugin.getDefault(), e);
                }

                // extract the file
                monitor.setTaskName("Extracting Bash archive");
                IStatus status = SevenZip.extract7z(archiveFile, targetDir, progress.newChild(30));
                // The archive is deleted before the status is checked, so it is removed whether
                // extraction succeeded or failed.
                archiveFile.delete();
                if (!status.isOK()) {
                    throw new PrivavikCoreException(
                            "Extract of bash failed: " + status.getMessage(), TerminalPlusPlugin.getDefault(), status.getException()); //$NON-NLS-1$
                }

                if( projectTerminalRequest == null )
                    return;

                // set Bash as the shell of choice
                projectTerminalRequest.setShellType(new File(targetDir, "bin\\sh.exe").getAbsolutePath());
                // The request now runs bin\sh.exe from the install directory and is flagged
                // bash-enhanced, which is the only case BashTerminalContributor acts on.
                projectTerminalRequest.setBashEnhanced(true);

                // set the correct project
                IProject project = TerminalInitalizer.getProject(projectTerminalRequest.getInitialEnvironment());
                // If no project can be derived from the initial environment, the request keeps the
                // project it already had.
                if( project != null )
                    projectTerminalRequest.setProject(project);
            }

            // Opens the file in append mode and closes it at once, writing nothing. Any exception
            // counts as not writable.
            private boolean isFileWriteable(File archiveFile) {
                try {
                    OutputStream os = new FileOutputStream(archiveFile, true);
                    os.close();
                    return true;
                }
                catch(Exception e) {
                    return false;
                }
            }

        }, monitor);

    }

    @Override
    protected String getCancelMsg() {
        return "Bash downloading was canceled by user"; //$NON-NLS-1$
    }

    @Override
    protected String getDownloadMsg() {
        return "Downloading Bash Archive"; //$NON-NLS-1$
    }

    @Override
    protected String getFileName(String downloadURL) {
        // The URL is ignored and the name depends only on the architecture, e.g.
        // "git-bash-x86_64.7z.exe" when the architecture is x86_64.
        return "git-bash-" + Platform.getOSArch() + ".7z.exe"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static File getLocation() {
        return new File(CodeCore.getTerminalStorageLocation(), "git-bash");
    }

    /**
     * Installed means the location is a directory whose bin subdirectory holds sh.exe as a regular
     * file. An extraction that left no sh.exe reads as not installed.
     */
    public static boolean isBashInstalled() {
        File targetDirectory = getLocation();

        if (!targetDirectory.isDirectory())
            return false;

        File binDir = new File(targetDirectory, "bin");
        if (!binDir.isDirectory())
            return false;

        File targetFile = new File(binDir, "sh.exe");
        return targetFile.isFile();
    }

    /**
     * Returns the bin/sh.exe path once both directories exist, without checking that sh.exe itself
     * exists, unlike isBashInstalled. Returns null when either directory is missing.
     */
    public File getBashLocation() {
        File targetDirectory = getLocation();

        if (!targetDirectory.isDirectory())
            return null;

        File binDir = new File(targetDirectory, "bin");
        if (!binDir.isDirectory())
            return null;

        File targetFile = new File(binDir, "sh.exe");
        return targetFile;
    }

}
