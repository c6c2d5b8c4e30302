/*
 * Launch shortcut that resolves a workspace resource, either from the first selected element or
 * from the editor's file. It asks ClTestManager for the tests tied to that resource and runs the
 * one with the shortest id through runTestWithLaunch.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

public class TestLaunchShortcuts implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object element = ss.getFirstElement();
			if (element instanceof IResource) {
				IResource resource = ((IResource)element);
				runTestFor(resource);
			}
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		// Tries the editor itself first and then its input, since either may adapt to IFile.
		IFile file = editor.getAdapter(IFile.class);
		if (file == null) {
			file = editor.getEditorInput().getAdapter(IFile.class);
		}
		if (file != null) {
			runTestFor(file);
		}
	}

	protected void runTestFor(IResource resource) {
		List<TestElement> tests = ClTestManager.getInstance().getTests(resource);
		if (!tests.isEmpty()) {
			// find a simple test (with the shortest id length)
			tests = new ArrayList<>(tests);
			tests.sort((a, b) -> {
				// Step 1: by ID length:
				int comp = a.getId().length() - b.getId().length();
				if (comp != 0)
					return comp;
				
				// Step 2: just the ID
				return a.getId().compareTo(b.getId());
			});
			// For ids "a.b" and "a.b.c", the shorter "a.b" is run.
			TestElement toRun = tests.get(0);
			ClTestManager.getInstance().runTestWithLaunch(toRun.getId());
		}
	}
}
