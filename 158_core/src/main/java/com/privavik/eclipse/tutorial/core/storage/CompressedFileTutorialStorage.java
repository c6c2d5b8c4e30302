/*
 * Reads a tutorial packaged as a zip archive. connectTo opens the archive and keeps it open, then
 * parses its tutorial.md entry into a Tutorial and hands it to the controller. visit, and the
 * content providers it creates, read entries from that same open archive, so they only work
 * between connectTo and disconnect. Each provider compares or writes one entry into a workspace
 * file.
 */
package com.privavik.eclipse.tutorial.core.storage;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialReference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class CompressedFileTutorialStorage implements ITutorialStorage {
    private File tutorialFile;
    private ZipFile tutorialZip;
    private TutorialReference tutorialReference;

    public CompressedFileTutorialStorage(File tutorialFile, TutorialReference tutorialReference) {
        this.tutorialFile = tutorialFile;
        this.tutorialReference = tutorialReference;

        // A null file is rejected here, so isValid and connectTo can use it without checks.
        if (tutorialFile == null) {
            throw new IllegalArgumentException("URL is required");
        }
    }

    @Override
    public boolean isValid() {
        return tutorialFile.isFile();
    }

    @Override
    public void connectTo(ITutorialStorageController controller) throws Exception {
        tutorialZip = new ZipFile(tutorialFile);
        parseAndConnect(controller);
    }

    @Override
    public void disconnect() {
        try {
            tutorialZip.close();
        } catch (Exception e) {
        }
    }

    private void parseAndConnect(ITutorialStorageController controller) throws Exception {
        ZipEntry uristream = tutorialZip.getEntry(TUTORIAL_FILE_NAME);
        // The reader uses the platform default charset. Closing it closes the entry stream, but
        // the archive itself stays open for later visits.
        try (BufferedReader md = new BufferedReader(new InputStreamReader(tutorialZip.getInputStream(uristream)));) {
            Tutorial tutorial = new Tutorial();
            TutorialParser tutorialParser = new TutorialParser(tutorial);
            tutorialParser.parse(md);
            tutorial.init(this);
            controller.showTutorial(tutorial);
        }
    }

    @Override
    public void visit(String stepID, ITutorialContentVisitor visitor) {
        for (Enumeration<? extends ZipEntry> e = tutorialZip.entries(); e.hasMoreElements();) {
            ZipEntry ze = e.nextElement();
            if (ze.isDirectory()) {
                continue;
            }
            // For step "intro", entry "intro/src/A.java" becomes target path "src/A.java". Entry
            // "intro2/x" fails the test because the slash is part of the prefix.
            String prefixPath = stepID + "/";
            if (ze.getName().startsWith(prefixPath)) {
                Path targetPath = new Path(ze.getName().substring(prefixPath.length()));
                // Entries whose remainder is absolute, carries a device, or contains a ".."
                // segment are logged and skipped, so every visited path stays inside the step
                // folder.
                if (!isWithinStep(targetPath)) {
                    TutorialCore.log("Skipping entry outside of step folder: " + ze.getName(), null);
                    continue;
                }
                visitor.visit(targetPath, new ZipEntryContentProvider(ze));
            }
        }
    }

    private static boolean isWithinStep(Path path) {
        if (path.isAbsolute() || path.getDevice() != null) {
            return false;
        }
        for (String segment : path.segments()) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    private final class ZipEntryContentProvider implements IContentProvider {
        private ZipEntry entry;

        public ZipEntryContentProvider(ZipEntry entry) {
            this.entry = entry;
        }

        @Override
        public boolean hasChangesTo(IFile target, boolean isProjectResource) {
            // Two empty files are never reported as changed, even if their timestamps differ.
            if (target.getLocation().toFile().length() == entry.getSize() && entry.getSize() == 0) {
                return false;
            }

            // For a file outside the project, a differing timestamp alone counts as a change.
            // Project files are compared only by size: a 10-byte target against a 12-byte entry is
            // changed, but equal sizes with different bytes are not.
            if (!isProjectResource && target.getLocalTimeStamp() != entry.getTime()) {
                return true;
            }

            if (target.getLocation().toFile().length() != entry.getSize()) {
                return true;
            }

            return false;
        }

        @Override
        public boolean hasChangesTo(IFile target) {
            return hasChangesTo(target, false);
        }

        @Override
        public void writeContentTo(IFile target) {
            try {
                try (InputStream in = new BufferedInputStream(tutorialZip.getInputStream(entry), 65536);) {
                    // Missing parent folders are created first; the project itself is never
                    // created here.
                    mkdir(target.getParent());
                    if (!target.exists()) {
                        target.create(in, IResource.FORCE, new NullProgressMonitor());
                    } else {
                        target.setContents(in, IResource.FORCE, new NullProgressMonitor());
                    }
                    // The entry's time is copied onto the file so that hasChangesTo can later
                    // compare timestamps.
                    target.setLocalTimeStamp(entry.getTime());
                }
            } catch (Exception e1) {
                // Any failure, including create and setContents errors, is logged rather than
                // thrown, so callers cannot tell whether the write succeeded.
                TutorialCore.log("Unable to write out " + target, e1);
            }
        }

        public void mkdir(IContainer container) {
            if (container instanceof IProject) {
                return;
            }

            if (container instanceof IFolder && !container.exists()) {
                // The parent is handled before this folder, so a/b/c is created top-down: a, then
                // a/b, then a/b/c.
                mkdir(container.getParent());
                try {
                    ((IFolder) container).create(true, true, new NullProgressMonitor());
                } catch (Exception e) {
                    TutorialCore.log("Unable to create " + container, e);
                }
            }
        }
    }

    @Override
    public TutorialReference getTutorialReference() {
        return tutorialReference;
    }
}
