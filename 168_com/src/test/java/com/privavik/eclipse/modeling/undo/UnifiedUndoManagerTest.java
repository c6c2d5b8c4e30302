package com.privavik.eclipse.modeling.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.junit.Test;

/**
 * The one undo history of a modeling editor's source and modeler pages.
 */
public class UnifiedUndoManagerTest {

    private final List log = new ArrayList();

    private AbstractCommand sourceChange(final String name) {
        return new AbstractCommand() {
            protected boolean prepare() {
                return true;
            }

            public void execute() {
                log.add("do " + name);
            }

            public void undo() {
                log.add("undo " + name);
            }

            public void redo() {
                log.add("redo " + name);
            }
        };
    }

    private org.eclipse.gef.commands.Command modelerChange(final String name) {
        return new org.eclipse.gef.commands.Command() {
            public void execute() {
                log.add("do " + name);
            }

            public void undo() {
                log.add("undo " + name);
            }

            public void redo() {
                log.add("redo " + name);
            }
        };
    }

    @Test
    public void undoAndRedoFollowTheOrderOfTheChangesAcrossBothPages() {
        UnifiedUndoManager manager = new UnifiedUndoManager();
        BasicCommandStack source = new BasicCommandStack();
        org.eclipse.gef.commands.CommandStack modeler = new org.eclipse.gef.commands.CommandStack();
        manager.setSourceUndoManager(source);
        manager.setModelerCommandStack(modeler);
        assertFalse(manager.getUndoAction().isEnabled());

        source.execute(sourceChange("s1"));
        modeler.execute(modelerChange("m1"));
        source.execute(sourceChange("s2"));
        source.saveIsDone();
        assertTrue(manager.getUndoAction().isEnabled());

        manager.undo();
        manager.undo();
        manager.redo();
        manager.undo();
        manager.undo();
        manager.undo();
        assertFalse(manager.canUndo());
        assertEquals("[do s1, do m1, do s2, undo s2, undo m1, redo m1, undo m1, undo s1]", log.toString());
        assertTrue(manager.getRedoAction().isEnabled());
    }

    @Test
    public void aNewChangeDropsWhatCouldBeRedone() {
        UnifiedUndoManager manager = new UnifiedUndoManager();
        BasicCommandStack source = new BasicCommandStack();
        org.eclipse.gef.commands.CommandStack modeler = new org.eclipse.gef.commands.CommandStack();
        manager.setSourceUndoManager(source);
        manager.setModelerCommandStack(modeler);

        modeler.execute(modelerChange("m1"));
        manager.undo();
        source.execute(sourceChange("s1"));

        assertFalse(manager.canRedo());
        manager.undo();
        manager.undo();
        assertEquals("[do m1, undo m1, do s1, undo s1]", log.toString());
    }

    /** A modeler change made in the source (recorded on the source's history) is undone there, in one step. */
    @Test
    public void aModelerChangeMadeInTheSourceIsUndoneOnTheSource() {
        UnifiedUndoManager manager = new UnifiedUndoManager();
        final BasicCommandStack source = new BasicCommandStack();
        org.eclipse.gef.commands.CommandStack modeler = new org.eclipse.gef.commands.CommandStack();
        manager.setSourceUndoManager(source);
        manager.setModelerCommandStack(modeler);
        modeler.execute(new SourceEdit(source));

        manager.undo();

        assertEquals("undo source edit", log.get(log.size() - 1));
        assertFalse(manager.canUndo());
    }

    private class SourceEdit extends org.eclipse.gef.commands.Command
            implements com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand {
        private final BasicCommandStack source;

        SourceEdit(BasicCommandStack source) {
            this.source = source;
        }

        public void execute() {
            source.execute(sourceChange("source edit"));
        }

        public void undoOld() {
            log.add("undoOld");
        }
    }
}
