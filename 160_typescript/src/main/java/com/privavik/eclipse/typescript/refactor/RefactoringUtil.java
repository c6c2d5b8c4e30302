package com.privavik.eclipse.typescript.refactor;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.language.TextChange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Turns the edits that the language service prepares for a refactoring into LTK changes.
 */
public final class RefactoringUtil {

    private RefactoringUtil() {
    }

    /**
     * The changes of the TypeScript files that the refactoring of the resources touches, one text
     * change a file; null when the resources belong to no TypeScript project or nothing changes.
     */
    public static Change prepareRefactoringChanges(List<IResource> resources, RefactoringType type,
            Map<String, Object> arguments, IProgressMonitor monitor) {
        Map<ITypeScriptProject, List<String>> byProject = new LinkedHashMap<ITypeScriptProject, List<String>>();
        for (IResource resource : resources) {
            ITypeScriptProject project = TypeScriptProjectManager.getManager().getProject(resource);
            if (project != null) {
                List<String> names = byProject.get(project);
                if (names == null) {
                    names = new ArrayList<String>();
                    byProject.put(project, names);
                }
                names.add(resource instanceof IContainer ? EclipseResources.getContainerName((IContainer) resource)
                        : EclipseResources.getFileName((IFile) resource));
            }
        }
        CompositeChange result = new CompositeChange("TypeScript changes");
        for (Map.Entry<ITypeScriptProject, List<String>> entry : byProject.entrySet()) {
            Map<String, List<TextChange>> changes = TypeScriptPlugin.getDefault().getBuilderLanguageEndpoint()
                    .prepareRefactoringChanges(entry.getKey(), entry.getValue(), type.getName(), arguments);
            for (Map.Entry<String, List<TextChange>> fileChanges : changes.entrySet()) {
                Change change = createFileChange(fileChanges.getKey(), fileChanges.getValue());
                if (change != null) {
                    result.add(change);
                }
            }
        }
        return result.getChildren().length > 0 ? result : null;
    }

    /** The edits of one file as a text change; null for a file outside the workspace or no edits. */
    public static TextFileChange createFileChange(String fileName, List<TextChange> changes) {
        if (!EclipseResources.isEclipseFile(fileName) || changes == null || changes.isEmpty()) {
            return null;
        }
        IFile file = EclipseResources.getFile(fileName);
        TextFileChange change = new TextFileChange(file.getName(), file);
        MultiTextEdit edit = new MultiTextEdit();
        for (TextChange textChange : changes) {
            edit.addChild(new ReplaceEdit(textChange.getSpan().getStart(), textChange.getSpan().getLength(),
                    textChange.getNewText()));
        }
        change.setEdit(edit);
        return change;
    }
}
