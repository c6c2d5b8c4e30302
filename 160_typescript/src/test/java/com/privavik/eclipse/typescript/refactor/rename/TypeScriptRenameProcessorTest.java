package com.privavik.eclipse.typescript.refactor.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.typescript.services.language.ReferenceEntry;
import com.privavik.eclipse.typescript.services.language.TextSpan;

import java.util.Arrays;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.junit.Test;

/** The rename of a TypeScript symbol: the dialog's new-name rule and the in-editor linked mode. */
public class TypeScriptRenameProcessorTest {

    private static ReferenceEntry at(String fileName, int start, int length) {
        return new ReferenceEntry(fileName, new TextSpan(start, length), 0, null);
    }

    @Test
    public void theNewNameMustBeAnIdentifier() {
        assertTrue(TypeScriptRenameProcessor.checkNewName("greeting").isOK());
        assertTrue(TypeScriptRenameProcessor.checkNewName("$el_2").isOK());
        assertTrue(TypeScriptRenameProcessor.checkNewName("").hasFatalError());
        assertTrue(TypeScriptRenameProcessor.checkNewName("2nd").hasFatalError());
        assertTrue(TypeScriptRenameProcessor.checkNewName("a b").hasFatalError());
    }

    @Test
    public void libraryFilesAndTheFileEditedInPlaceGetNoChange() {
        assertNull(TypeScriptRenameProcessor.createChange(Arrays.asList(at("lib.d.ts", 10, 5),
                at("eclipse:/p/a.ts", 4, 5)), "hello", "eclipse:/p/a.ts"));
    }

    @Test
    public void linkedModeLinksTheNamesOfTheEditedFileOnly() throws Exception {
        Document document = new Document("let greet = 1;\ngreet++;\n");
        LinkedPositionGroup group = RenameLinkedMode.createGroup(document, Arrays.asList(at("eclipse:/p/a.ts", 4, 5),
                at("eclipse:/p/b.ts", 0, 5), at("eclipse:/p/a.ts", 15, 5)), "eclipse:/p/a.ts");
        LinkedPosition[] positions = group.getPositions();
        assertEquals(2, positions.length);
        assertEquals(4, positions[0].getOffset());
        assertEquals(15, positions[1].getOffset());
        assertFalse(RenameLinkedMode.createGroup(document, Arrays.asList(at("eclipse:/p/b.ts", 0, 5)),
                "eclipse:/p/a.ts").getPositions().length > 0);
    }

    @Test
    public void leavingLinkedModeWithoutEnterPutsTheOldNameBack() throws Exception {
        Document document = new Document("let hi = 1;\nhi++;\n");
        RenameLinkedMode.restore(document, new Position[] { new Position(4, 2), new Position(12, 2) }, "greet");
        assertEquals("let greet = 1;\ngreet++;\n", document.get());
    }
}
