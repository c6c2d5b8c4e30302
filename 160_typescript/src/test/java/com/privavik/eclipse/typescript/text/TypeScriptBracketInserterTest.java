package com.privavik.eclipse.typescript.text;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** The bracket and quote closing of the TypeScript editor, as the Typing preferences set it. */
public class TypeScriptBracketInserterTest {

    private final Shell shell = new Shell(Display.getDefault());
    private final PreferenceStore prefs = new PreferenceStore();

    @After
    public void disposeShell() {
        shell.dispose();
    }

    private String type(String text, int offset, char c) {
        ProjectionViewer viewer = new ProjectionViewer(shell, null, null, false, SWT.NONE);
        Document document = new Document(text);
        new TypeScriptDocumentSetupParticipant().setup(document);
        viewer.setDocument(document);
        viewer.setSelectedRange(offset, 0);
        TypeScriptBracketInserter inserter = new TypeScriptBracketInserter(prefs);
        inserter.setViewer(viewer);
        Event e = new Event();
        e.widget = viewer.getTextWidget();
        e.character = c;
        e.doit = true;
        VerifyEvent event = new VerifyEvent(e);
        inserter.verifyKey(event);
        if (event.doit) {
            document.set(text.substring(0, offset) + c + text.substring(offset));
        }
        return document.get();
    }

    @Test
    public void closesBracketsInCodeOnlyWhileThePreferenceIsOn() {
        prefs.setValue("editor.closeBrackets", true);
        assertEquals("f()", type("f", 1, '('));
        assertEquals("let s = \"a(\";", type("let s = \"a\";", 10, '('));

        prefs.setValue("editor.closeBrackets", false);
        assertEquals("f(", type("f", 1, '('));
    }

    @Test
    public void quotesFollowTheirOwnPreference() {
        prefs.setValue("editor.closeBrackets", true);
        prefs.setValue("editor.closeStrings", false);
        assertEquals("x = '", type("x = ", 4, '\''));
        prefs.setValue("editor.closeStrings", true);
        assertEquals("x = ''", type("x = ", 4, '\''));
        assertEquals("x = []", type("x = ", 4, '['));
    }
}
