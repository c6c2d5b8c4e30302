/*
 * Hooks into Eclipse resource renames to update TypeScript code that depends on the renamed file
 * or folder. The LTK framework initializes it with the processor, the element and the rename
 * arguments, and from these it derives the new name and builds an argument map. createPreChange
 * hands the resource, the RESOURCE_RENAME type and that map to RefactoringUtil to compute the
 * edits. The work is returned as a pre-change and createChange returns null, so the TypeScript
 * edits run before the resource itself is renamed.
 */
package com.privavik.eclipse.typescript.refactor.rename;

import com.privavik.eclipse.typescript.refactor.RefactoringParameters;
import com.privavik.eclipse.typescript.refactor.RefactoringType;
import com.privavik.eclipse.typescript.refactor.RefactoringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class RenameResourceParticipant extends RenameParticipant {

	private String newText;
	private IResource resource;
	private Map<String, Object> arguments;

	@Override
	protected boolean initialize(Object element) {
		if (element instanceof IResource) {
			// A non-resource element leaves resource unset, yet initialization still reports
			// success.
			this.resource = (IResource) element;
		}
		return true;
	}

	@Override
	public boolean initialize(RefactoringProcessor processor, Object element, RefactoringArguments arguments) {
		newText = ((RenameArguments) arguments).getNewName();
		if (element instanceof IFile) {
			// For files the extension is dropped, so renaming to "util.ts" stores "util" as the
			// destination.
			newText = Path.fromPortableString(newText).removeFileExtension().toString();
		}

		// The project's own processor supplies the user's update choices, and any other processor
		// gets both updates switched on. Both sources build a new map, so adding the destination
		// here affects no other caller.
		this.arguments = processor instanceof RenameResourceProcessor ? ((RenameResourceProcessor) processor).getArguments() : getDefaultArguments();
		this.arguments.put(RefactoringParameters.DESTINATION.getName(), newText);

		// The inherited method calls initialize(Object) with the element, and that is where
		// resource gets set.
		return super.initialize(processor, element, arguments);
	}

	@Override
	public String getName() {
		return "Rename TypeScript File";
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext options) throws OperationCanceledException {
		// No preconditions are checked, and the empty status lets the rename go ahead.
		return new RefactoringStatus();
	}

	public RefactoringStatus checkFileExtension(String fileExtension) {
		return new RefactoringStatus();
	}

	@Override
	public Change createPreChange(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		Change change = RefactoringUtil.prepareRefactoringChanges(
				Collections.singletonList(resource), 
				RefactoringType.RESOURCE_RENAME,
				arguments, 
				monitor);
		return change;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return null;
	}
	
	/**
	 * Fallback map used when the processor is not the project's own, with symbol and reference
	 * updates both enabled.
	 */
	public Map<String, Object> getDefaultArguments() {
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put(RefactoringParameters.UPDATE_EXPORTED_SYMBOLS.getName(), true);
		arguments.put(RefactoringParameters.UPDATE_REFERENCES.getName(), true);
		return arguments;
	}
	
}
