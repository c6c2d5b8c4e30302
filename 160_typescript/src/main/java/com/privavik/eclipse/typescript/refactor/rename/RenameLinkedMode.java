package com.privavik.eclipse.typescript.refactor.rename;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.ReferenceEntry;
import com.privavik.eclipse.typescript.services.language.TextSpan;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

/**
 * Renames the symbol at the caret in the editor itself: its names in the edited file are linked and
 * change together as the user types; Enter also renames it in the other files, Esc puts the old
 * name back.
 */
public final class RenameLinkedMode {

    private final TypeScriptEditor editor;

    public RenameLinkedMode(TypeScriptEditor editor) {
        this.editor = editor;
    }

    public void start() {
        FileLanguageService service = this.editor.getLanguageService();
        ISourceViewer viewer = this.editor.getViewer();
        int offset = viewer.getSelectedRange().x;
        List<ReferenceEntry> locations = service != null ? service.findRenameLocations(offset)
                : Collections.<ReferenceEntry>emptyList();
        IDocument document = viewer.getDocument();
        final String fileName = service != null ? EclipseResources.getFileName(service.getFile()) : null;
        try {
            final LinkedPositionGroup group = createGroup(document, locations, fileName);
            if (group.isEmpty()) {
                this.editor.getEditorSite().getActionBars().getStatusLineManager()
                        .setErrorMessage("The element at the cursor can't be renamed.");
                return;
            }
            LinkedPosition first = group.getPositions()[0];
            final String oldName = document.get(first.getOffset(), first.getLength());
            LinkedModeModel model = new LinkedModeModel();
            model.addGroup(group);
            model.forceInstall();
            model.addLinkingListener(new ILinkedModeListener() {
                @Override
                public void left(LinkedModeModel linkedModel, int flags) {
                    finish(group, oldName, locations, fileName, (flags & ILinkedModeListener.UPDATE_CARET) != 0);
                }

                @Override
                public void suspend(LinkedModeModel linkedModel) {
                }

                @Override
                public void resume(LinkedModeModel linkedModel, int flags) {
                }
            });
            LinkedModeUI ui = new EditorLinkedModeUI(model, viewer);
            ui.setExitPosition(viewer, offset, 0, Integer.MAX_VALUE);
            ui.enter();
            viewer.setSelectedRange(first.getOffset(), first.getLength());
        } catch (BadLocationException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
    }

    /** The linked positions of the locations in the edited file, in document order. */
    static LinkedPositionGroup createGroup(IDocument document, List<ReferenceEntry> locations, String fileName)
            throws BadLocationException {
        LinkedPositionGroup group = new LinkedPositionGroup();
        int rank = 0;
        for (ReferenceEntry location : locations) {
            TextSpan span = location.getTextSpan();
            if (location.getFileName().equals(fileName)) {
                group.addPosition(new LinkedPosition(document, span.getStart(), span.getLength(), rank++));
            }
        }
        return group;
    }

    /**
     * On Enter the new name (the text of the linked positions) goes to the other files too; else
     * the old name is put back in this file.
     */
    private void finish(LinkedPositionGroup group, String oldName, List<ReferenceEntry> locations, String fileName,
            boolean accepted) {
        LinkedPosition[] positions = group.getPositions();
        IDocument document = positions[0].getDocument();
        try {
            String newName = document.get(positions[0].getOffset(), positions[0].getLength());
            if (!accepted) {
                restore(document, positions, oldName);
            } else if (!newName.equals(oldName)) {
                final Change change = TypeScriptRenameProcessor.createChange(locations, newName, fileName);
                if (change != null) {
                    Display.getDefault().asyncExec(() -> perform(change));
                }
            }
        } catch (BadLocationException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
    }

    /** Puts the name back at the positions, last first so that the earlier offsets stay valid. */
    static void restore(IDocument document, Position[] positions, String name) throws BadLocationException {
        Position[] sorted = positions.clone();
        java.util.Arrays.sort(sorted, (a, b) -> Integer.compare(b.getOffset(), a.getOffset()));
        for (Position position : sorted) {
            document.replace(position.getOffset(), position.getLength(), name);
        }
    }

    private static void perform(Change change) {
        try {
            change.initializeValidationData(new NullProgressMonitor());
            new PerformChangeOperation(change).run(new NullProgressMonitor());
        } catch (CoreException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
    }
}
