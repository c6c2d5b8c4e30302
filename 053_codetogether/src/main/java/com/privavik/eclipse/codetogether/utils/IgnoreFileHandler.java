/*
 * Appends each selected resource to the .codetogether.ignore file at the root of its project,
 * creating the file when it is absent. Projects, files, Java elements and adaptables that yield an
 * IFile are accepted, and other selection entries are dropped. Resources that are already ignored
 * are skipped. Without a connection, ignore files are scanned before the checks and cleaned
 * afterwards; with one, a popup says a session restart is needed.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.IDEClientService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class IgnoreFileHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {

    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    ISelectionService service = window.getSelectionService();

    IStructuredSelection structured = (IStructuredSelection) service.getSelection();
    List<IResource> targets = new ArrayList<IResource>();
    // each selected resource gets a line in the ignore file at the root of its
    // project
    for (Object next : structured.toList()) {
      IResource file = null;
      if (next instanceof IProject) {
        file = (IResource) next;
      } else if (next instanceof IFile) {
        file = ((IFile) next);
      } else if (next instanceof IJavaElement) {
        file = ((IJavaElement) next).getResource();
      } else if (next instanceof IAdaptable) {
        file = (IResource) ((IAdaptable) next).getAdapter(IFile.class);
      }
      if (file != null) {
        targets.add(file);
      }
    }

    boolean connected = IDEClientService.getInstance().isConnected();
    try {
      if (!connected) {
        // force ignore file lookup even if not connected
        IgnoreController.getInstance().findIgnoreFiles();
      }

      for (IResource next : targets) {
        // A resource already covered by an ignore rule, a custom mapping or an excluded project
        // gets no new line.
        if (IgnoreController.getInstance().isIgnored(next)) {
          continue;
        }

        IProject project = (next instanceof IProject) ? (IProject) next : next.getProject();
        IFile file = project.getFile(".codetogether.ignore");
        IPath targetPath = next.getFullPath().makeRelativeTo(project.getFullPath());
        String line = ((next instanceof IProject) ? "/**" : targetPath.toPortableString());
        ByteArrayInputStream in = new ByteArrayInputStream((line + "\n").getBytes(StandardCharsets.UTF_8));
        if (!file.exists()) {
          try {
            file.create(in, true, new NullProgressMonitor());
            file.getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
          } catch (CoreException e) {
            CodeTogetherCore.log(e);
          }
        } else {
          try {
            // FORCE lets the append proceed even when the workspace's copy of the file is out of
            // sync with the file system.
            file.appendContents(in, IResource.FORCE, new NullProgressMonitor());
          } catch (CoreException e) {
            CodeTogetherCore.log(e);
          }
        }
      }
    } finally {
      // Sits in finally so the cleanup matching the earlier scan runs even if writing fails.
      if (!connected) {
        IgnoreController.getInstance().cleanIgnoreFiles();
      }
    }

    // While connected, the rule is written now but, as the popup says, applies only after the
    // session restarts.
    if (connected) {
      PopupUtil.showPopup("CodeTogether Ignore",
          "Ignore rules can be modified in .codetogether.ignore in the root of your projects. Restart the session for changes to take effect.",
          PopupUtil.ImageType.EXCLAMATION, new String[] { "Close" });
    }

    return null;
  }
}
