/*
 * Reads a tutorial from a plain directory that holds tutorial.md and one folder per step.
 * connectTo parses tutorial.md and shows it, then starts a daemon thread that watches the
 * directory. That thread reparses and reshows the tutorial on each tutorial.md event, so the
 * controller may get showTutorial several times and from that thread. disconnect closes the watch
 * service, which ends the thread. visit walks a step folder and wraps each file in a provider.
 */
package com.privavik.eclipse.tutorial.core.storage;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialReference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DirectoryTutorialStorage implements ITutorialStorage {
    private File tutorialDirectory;
    private WatchService watcher;
    private TutorialReference tutorialReference;

    public DirectoryTutorialStorage(File tutorialDirectory, TutorialReference tutorialReference) {
        this.tutorialDirectory = tutorialDirectory;
        this.tutorialReference = tutorialReference;

        // Rejecting null here lets the other methods use the directory unchecked.
        if (tutorialDirectory == null) {
            throw new IllegalArgumentException("Directory is required");
        }
    }

    @Override
    public boolean isValid() {
        // The directory and a regular tutorial.md inside it must both exist; a directory without
        // that file is not valid.
        return tutorialDirectory.isDirectory() && new File(tutorialDirectory, TUTORIAL_FILE_NAME).isFile();
    }

    @Override
    public void connectTo(ITutorialStorageController controller) throws Exception {
        // Parsing comes first, so a parse error throws from connectTo before any watcher or thread
        // is created.
        parseAndConnect(controller);

        watcher = FileSystems.getDefault().newWatchService();
        Path dir = FileSystems.getDefault().getPath(tutorialDirectory.getAbsolutePath());
        // Registration covers only the direct entries of the tutorial directory, so edits inside
        // step folders raise no events.
        dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                StandardWatchEventKinds.ENTRY_MODIFY);

        Thread t = new Thread(() -> processEvents(controller), "Monitor Tutorial Changes");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void disconnect() {
        try {
            if (watcher != null) {
                watcher.close();
                // Clearing the field lets the watch thread see null on its next pass and return.
                watcher = null;
            }
        } catch (IOException e) {
        }
    }

    private void parseAndConnect(ITutorialStorageController controller) throws Exception {
        File uristream = new File(tutorialDirectory, TUTORIAL_FILE_NAME);
        // Each call builds a fresh Tutorial from the file on disk, read with the platform default
        // charset.
        try (BufferedReader md = new BufferedReader(new FileReader(uristream));) {
            Tutorial tutorial = new Tutorial();
            TutorialParser tutorialParser = new TutorialParser(tutorial);
            tutorialParser.parse(md);
            tutorial.init(this);
            controller.showTutorial(tutorial);
        }
    }

    @SuppressWarnings("unchecked")
    public void processEvents(ITutorialStorageController controller) {
        for (;;) {
            // wait for key to be signaled
            WatchKey key = null;
            try {
                // The field is read once into a local, so a concurrent disconnect cannot null it
                // between the check and take.
                WatchService w = watcher;
                if (w == null) {
                    return;
                }
                // take blocks until events arrive. Closing the service from disconnect makes it
                // throw ClosedWatchServiceException, which ends the thread.
                key = w.take();
            } catch (InterruptedException | ClosedWatchServiceException x) {
                return;
            }

            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind<?> kind = event.kind();

                // OVERFLOW means events were lost and carries no file name, so it is skipped
                // before the context cast.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }

                WatchEvent<Path> ev = (WatchEvent<Path>) event;
                Path name = ev.context();

                // The context is the entry name relative to the watched directory. Only
                // tutorial.md triggers a reparse, and a parse failure is logged so the watcher
                // keeps running.
                if (TUTORIAL_FILE_NAME.equals(name.getFileName().toString())) {
                    try {
                        parseAndConnect(controller);
                    } catch (Exception e1) {
                        TutorialCore.log("Unable to parse " + TUTORIAL_FILE_NAME, e1);
                    }
                }
            }

            // Reset the key -- this step is critical if you want to
            // receive further watch events.  If the key is no longer valid,
            // the directory is inaccessible so exit the loop.
            boolean valid = key.reset();
            if (!valid) {
                break;
            }
        }
    }

    @Override
    public void visit(String stepID, ITutorialContentVisitor visitor) {
        // A step with no folder gets no visits at all.
        File root = new File(tutorialDirectory, stepID);
        if (!root.isDirectory()) {
            return;
        }

        List<File> directoriesToProcess = new ArrayList<>();
        directoriesToProcess.add(root);
        final int rootPathLen = root.getPath().length();

        while (!directoriesToProcess.isEmpty()) {
            // The list works as a stack, so folders are walked depth-first, last-found subfolder
            // first. File order follows listFiles, which promises no order.
            File candidate = directoriesToProcess.remove(directoriesToProcess.size() - 1);
            for (File e : candidate.listFiles()) {
                if (e.isDirectory()) {
                    directoriesToProcess.add(e);
                } else {
                    // The relative path is cut by character count and keeps the leading separator:
                    // with root tut/intro, the file tut/intro/src/A.java becomes /src/A.java.
                    visitor.visit(new org.eclipse.core.runtime.Path(e.getPath().substring(rootPathLen)),
                            new FileContentProvider(e));
                }
            }
        }
    }

    private final static class FileContentProvider implements IContentProvider {
        private File source;

        public FileContentProvider(File source) {
            this.source = source;
        }

        @Override
        public boolean hasChangesTo(IFile target, boolean isProjectResource) {
            // These are the same rules as for zip entries. Two empty files never differ,
            // non-project targets differ on timestamp alone, and otherwise only byte length is
            // compared.
            if (target.getLocation().toFile().length() == source.length() && source.length() == 0) {
                return false;
            }

            if (!isProjectResource && target.getLocalTimeStamp() != source.lastModified()) {
                return true;
            }

            if (target.getLocation().toFile().length() != source.length()) {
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
                try (InputStream in = new BufferedInputStream(new FileInputStream(source), 65536);) {
                    mkdir(target.getParent());
                    if (!target.exists()) {
                        target.create(in, IResource.FORCE, new NullProgressMonitor());
                    } else {
                        target.setContents(in, IResource.FORCE, new NullProgressMonitor());
                    }
                    // The source's modification time is copied so later timestamp checks compare
                    // like with like.
                    target.setLocalTimeStamp(source.lastModified());
                }
            } catch (Exception e1) {
                TutorialCore.log("Unable to write out " + target, e1);
            }
        }

        public void mkdir(IContainer container) {
            if (container instanceof IProject) {
                return;
            }

            if (container instanceof IFolder && !container.exists()) {
                // The parent is handled first, so a/b/c is created as a, then a/b, then a/b/c;
                // creation errors are only logged.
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
