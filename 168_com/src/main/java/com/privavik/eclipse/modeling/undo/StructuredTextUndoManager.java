package com.privavik.eclipse.modeling.undo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener;
import org.eclipse.wst.sse.core.internal.provisional.events.NewDocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.NoChangeEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionChangedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentRegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;
import org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager;

/**
 * The undo manager of a structured document's text: each change of the text is a command on the
 * given command stack (changes between beginRecording and endRecording make one command), which
 * undo and redo take back and bring back, selecting the changed text in the connected viewer.
 */
public class StructuredTextUndoManager implements IStructuredTextUndoManager {

    private final CommandStack commandStack;

    /** The viewer that shows the document; undo and redo select the text they changed in it. */
    private IDocumentSelectionMediator mediator;

    /** Whether the command just redone went with a modeler command (set by redo). */
    protected boolean apCommand;

    /** True while undo or redo change the text, so their own changes are not recorded. */
    private boolean undoing;

    private int recordingDepth;

    private TextCommand recording;

    private final IStructuredDocumentListener listener = new IStructuredDocumentListener() {
        public void newModel(NewDocumentEvent event) {
        }
        public void noChange(NoChangeEvent event) {
        }
        public void nodesReplaced(StructuredDocumentRegionsReplacedEvent event) {
            processStructuredDocumentEvent(event);
        }
        public void regionChanged(RegionChangedEvent event) {
            processStructuredDocumentEvent(event);
        }
        public void regionsReplaced(RegionsReplacedEvent event) {
            processStructuredDocumentEvent(event);
        }
    };

    public StructuredTextUndoManager(CommandStack theCommandStack) {
        commandStack = theCommandStack;
    }

    public CommandStack getCommandStack() {
        return commandStack;
    }

    protected IStructuredDocumentListener getInternalStructuredDocumentListener() {
        return listener;
    }

    /** Records the changes of the viewer's document from now on. */
    public void connect(IDocumentSelectionMediator theMediator) {
        mediator = theMediator;
        IDocument document = theMediator.getDocument();
        if (document instanceof IStructuredDocument) {
            ((IStructuredDocument) document).addDocumentChangedListener(getInternalStructuredDocumentListener());
        }
    }

    public void disconnect(IDocumentSelectionMediator theMediator) {
        IDocument document = theMediator.getDocument();
        if (document instanceof IStructuredDocument) {
            ((IStructuredDocument) document).removeDocumentChangedListener(getInternalStructuredDocumentListener());
        }
        if (mediator == theMediator) {
            mediator = null;
        }
    }

    /** The changes until the matching endRecording make one command. */
    public void beginRecording(Object requester) {
        if (recordingDepth++ == 0) {
            recording = new TextCommand();
        }
    }

    public void endRecording(Object requester) {
        if (recordingDepth > 0 && --recordingDepth == 0) {
            TextCommand command = recording;
            recording = null;
            if (!command.changes.isEmpty()) {
                commandStack.execute(command);
            }
        }
    }

    /** Records a change of the text (not one that undo or redo makes). */
    protected void processStructuredDocumentEvent(StructuredDocumentEvent event) {
        if (undoing) {
            return;
        }
        TextChange change = new TextChange(event.getDocument(), event.getOffset(), event.getDeletedText(),
                event.getText() == null ? "" : event.getText()); //$NON-NLS-1$
        if (recording != null) {
            recording.changes.add(change);
        } else {
            TextCommand command = new TextCommand();
            command.changes.add(change);
            commandStack.execute(command);
        }
    }

    public boolean undoable() {
        return commandStack.canUndo();
    }

    public boolean redoable() {
        return commandStack.canRedo();
    }

    public void undo() {
        undo(false);
    }

    /** Undoes the last change, marking whether it went with a modeler command. */
    public void undo(boolean theAPCommand) {
        undoing = true;
        try {
            if (commandStack instanceof IUnifiedCommandStack) {
                ((IUnifiedCommandStack) commandStack).undo(theAPCommand);
            } else {
                commandStack.undo();
            }
        } finally {
            undoing = false;
        }
    }

    /** Redoes the last change undone; apCommand tells whether it went with a modeler command. */
    public void redo() {
        undoing = true;
        try {
            if (commandStack instanceof IUnifiedCommandStack) {
                apCommand = ((IUnifiedCommandStack) commandStack).newRedo();
            } else {
                commandStack.redo();
                apCommand = false;
            }
        } finally {
            undoing = false;
        }
    }

    private void select(int offset, int length) {
        if (mediator != null) {
            mediator.setSelectedRange(offset, length);
        }
    }

    /** One replacement of the text: at offset, oldText became newText. */
    private static class TextChange {
        final IDocument document;
        final int offset;
        final String oldText;
        final String newText;

        TextChange(IDocument theDocument, int theOffset, String theOldText, String theNewText) {
            document = theDocument;
            offset = theOffset;
            oldText = theOldText;
            newText = theNewText;
        }

        void replace(String from, String to) {
            try {
                document.replace(offset, from.length(), to);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    /** The changes of one edit; executing it does nothing, since the text already holds them. */
    private class TextCommand extends AbstractCommand {
        final List changes = new ArrayList();

        TextCommand() {
            super("Text Change"); //$NON-NLS-1$
        }

        protected boolean prepare() {
            return true;
        }

        public void execute() {
        }

        public void undo() {
            for (int i = changes.size() - 1; i >= 0; i--) {
                TextChange change = (TextChange) changes.get(i);
                change.replace(change.newText, change.oldText);
                select(change.offset, change.oldText.length());
            }
        }

        public void redo() {
            for (int i = 0; i < changes.size(); i++) {
                TextChange change = (TextChange) changes.get(i);
                change.replace(change.oldText, change.newText);
                select(change.offset, change.newText.length());
            }
        }
    }
}
