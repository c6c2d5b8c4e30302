package com.privavik.eclipse.typescript.refactor.rename;

import com.privavik.eclipse.typescript.refactor.RefactoringUtil;
import com.privavik.eclipse.typescript.services.language.ReferenceEntry;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.FileLanguageService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

/**
 * Renames the TypeScript symbol at an offset of a file: the language service lists the places
 * that name it (in every file of the project), and each is replaced by the new name.
 */
public final class TypeScriptRenameProcessor extends RenameProcessor {

    private final FileLanguageService languageService;
    private final int offset;
    private List<ReferenceEntry> locations;
    private String newName = "";

    public TypeScriptRenameProcessor(FileLanguageService languageService, int offset) {
        this.languageService = languageService;
        this.offset = offset;
    }

    public String getNewName() {
        return this.newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    public Object[] getElements() {
        return new Object[] { this.languageService.getFile() };
    }

    @Override
    public String getIdentifier() {
        return TypeScriptRenameProcessor.class.getName();
    }

    @Override
    public String getProcessorName() {
        return "Rename TypeScript Element";
    }

    @Override
    public boolean isApplicable() {
        return this.languageService != null;
    }

    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor monitor) throws OperationCanceledException {
        this.locations = this.languageService.findRenameLocations(this.offset);
        if (this.locations.isEmpty()) {
            return RefactoringStatus.createFatalErrorStatus("The element at the cursor can't be renamed.");
        }
        return new RefactoringStatus();
    }

    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor monitor, CheckConditionsContext context)
            throws OperationCanceledException {
        return checkNewName(this.newName);
    }

    /** A new name must be a TypeScript identifier: a letter, '_' or '$', then also digits. */
    static RefactoringStatus checkNewName(String name) {
        if (name == null || name.isEmpty()) {
            return RefactoringStatus.createFatalErrorStatus("Enter a new name.");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i == 0 ? !Character.isJavaIdentifierStart(c) : !Character.isJavaIdentifierPart(c)) {
                return RefactoringStatus.createFatalErrorStatus("'" + name + "' is not a valid identifier.");
            }
        }
        return new RefactoringStatus();
    }

    @Override
    public Change createChange(IProgressMonitor monitor) throws OperationCanceledException {
        return createChange(this.locations, this.newName, null);
    }

    /**
     * The text changes that put the new name at the locations, one a file; the file named by
     * skippedFile (already edited in place) is left out. Null when no workspace file changes.
     */
    static Change createChange(List<ReferenceEntry> locations, String newName, String skippedFile) {
        Map<String, List<TextChange>> byFile = new LinkedHashMap<String, List<TextChange>>();
        for (ReferenceEntry location : locations) {
            if (location.getFileName().equals(skippedFile)) {
                continue;
            }
            List<TextChange> changes = byFile.get(location.getFileName());
            if (changes == null) {
                changes = new ArrayList<TextChange>();
                byFile.put(location.getFileName(), changes);
            }
            changes.add(new TextChange(location.getTextSpan(), newName));
        }
        CompositeChange result = new CompositeChange("Rename TypeScript element");
        for (Map.Entry<String, List<TextChange>> entry : byFile.entrySet()) {
            Change change = RefactoringUtil.createFileChange(entry.getKey(), entry.getValue());
            if (change != null) {
                result.add(change);
            }
        }
        return result.getChildren().length > 0 ? result : null;
    }

    @Override
    public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) {
        return new RefactoringParticipant[0];
    }
}
