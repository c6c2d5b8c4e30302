/*
 * Static helpers that take an outline node's file and start and end offsets, open or find the
 * matching editor on the UI thread, and select that range. Both public openInEditor entry points
 * that take a file end in the private overload, which posts its work with Display.asyncExec and
 * then calls selectAndReveal. isFromOtherFile reads the node's value as a boolean flag that the
 * content and label providers use.
 */
package com.privavik.eclipse.javascript.tern.outline;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import tern.server.protocol.outline.IJSNode;
import tern.server.protocol.outline.JSNode;

public class OpenInEditorHelper {

	public static void openInEditor(IFile nodeFile, long start, long end, boolean activate) {
		// Wraps the raw offsets in a bare JSNode so the shared path can read the range through
		// getStart and getEnd.
		openInEditor(nodeFile, new JSNode(null, null, null, null, start, end, null, null), activate);
	}
	
	public static void openInEditor(IJSNode node, boolean activate) {
		if (node.getFile() != null) {
			// The workspace project is found by the tern project's name, and the node's file path
			// is resolved inside it. A node with no file, or with a file that does not exist,
			// opens nothing.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(node.getTernProject().getName());
			IFile nodeFile = project.getFile(node.getFile());
			if (nodeFile != null && nodeFile.exists()) {
				openInEditor(nodeFile, node, activate);
			}
		}
	}
	
	/**
	 * The editor is already known here, so only the selection is deferred to the UI thread.
	 */
	public static void openInEditor(final IJSNode node, final ITextEditor editor) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				selectAndReveal(node, editor);
			}
		});
	}
	
	public static boolean isFromOtherFile(IJSNode node) {
		Object cyclic = node.getValue();
		if (cyclic != null) {
			// The value is compared as text, so only a Boolean true or the string "true" in any
			// letter case counts.
			boolean isCylic = Boolean.valueOf(String.valueOf(cyclic));
			return isCylic;
		}
		return false;
	}
	
	private static void openInEditor(final IFile nodeFile, final IJSNode node, final boolean activate) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench= PlatformUI.getWorkbench();				
				IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPage page= window.getActivePage();
					if (page != null) {
						try {
							IEditorPart editor=null;
							// With activate true, the editor is opened or brought forward and
							// focused. Otherwise only an editor already open on this file is
							// raised; if there is none, editor stays null and nothing is selected.
							if (activate) {
								editor = IDE.openEditor(page, nodeFile, activate);								
							} else {
								editor = page.findEditor(new FileEditorInput(nodeFile));
								if (editor != null) {
									page.bringToTop(editor);
								}
							}
							selectAndReveal(node, editor);
						} catch (PartInitException e) {
							JSPlugin.getDefault().log(e);
						}
					}
				}
			}
		});
	}
	
	private static void selectAndReveal(IJSNode node, IEditorPart editor) {
		if (editor instanceof ITextEditor) {
			// Offsets are narrowed to int. A negative start, or an end not past the start, selects
			// nothing and records no metric. For example, start 10 and end 25 select 15 characters
			// from offset 10.
			int offset = node.getStart().intValue();
			int length = node.getEnd().intValue() - node.getStart().intValue();
			if (offset >= 0 && length > 0) {
				((ITextEditor) editor).selectAndReveal(offset, length);
				JSjetMetricsProvider.record(JSjetMetricsProvider.JSjetAction.OUTLINE$NAVIGATE);
			}			
		}
	}
	
}
