package com.privavik.eclipse.typescript.quickfix;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.services.language.TextSpan;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.junit.Test;

/** Applying a quick fix with the formatting that the language service returns for it. */
public class QuickFixUtilsTest {

    @Test
    public void theCaretFollowsTheFixWhenFormattingChangesTextBeforeAndAfterIt() {
        Document document = new Document("let x=1;\nfoo()\n");
        // the fix adds the missing ";"; the formatting spaces "x=1" and adds a line at the end
        IRegion caret = QuickFixUtils.applyChanges(document,
                new ArrayList<>(Arrays.asList(new TextChange(new TextSpan(14, 0), ";"))),
                new ArrayList<>(Arrays.asList(new TextChange(new TextSpan(5, 1), " = "), new TextChange(new TextSpan(16, 0), "\n"))));
        assertEquals("let x = 1;\nfoo();\n\n", document.get());
        assertEquals(17, caret.getOffset());
    }
}
