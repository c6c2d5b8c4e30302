/*
 * Extends the platform resource rename processor with a flag for updating exported symbol names,
 * which starts as true. getArguments packs that flag and the inherited update-references setting
 * into a new map. RenameResourceParticipant reads that map when the processor is of this type.
 */
package com.privavik.eclipse.typescript.refactor.rename;

import com.privavik.eclipse.typescript.refactor.RefactoringParameters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;

public class RenameResourceProcessor extends org.eclipse.ltk.internal.core.refactoring.resource.RenameResourceProcessor {
	private boolean updateSymbolNames = true;

	public RenameResourceProcessor(IResource resource) {
        super(resource);
    }

	public boolean isUpdateSymbolNames() {
		return updateSymbolNames;
	}

	public void setUpdateSymbolNames(boolean updateSymbolNames) {
		this.updateSymbolNames = updateSymbolNames;
	}

    public Map<String, Object> getArguments() {
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put(RefactoringParameters.UPDATE_EXPORTED_SYMBOLS.getName(), this.isUpdateSymbolNames());
        arguments.put(RefactoringParameters.UPDATE_REFERENCES.getName(), this.isUpdateReferences());
        return arguments;
    }

}
