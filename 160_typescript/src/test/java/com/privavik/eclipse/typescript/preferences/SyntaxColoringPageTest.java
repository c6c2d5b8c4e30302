package com.privavik.eclipse.typescript.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.typescript.preferences.SyntaxColoringPage.SyntaxColoringSetting;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

/** The Syntax Coloring page's preview: it shows the values being edited, which OK then stores. */
public class SyntaxColoringPageTest {

    private static PreferenceStore store() {
        PreferenceStore store = new PreferenceStore();
        for (String element : new String[] { "keyword", "comment", "todo" }) {
            store.setDefault("syntaxColoring." + element + ".color", "0,0,128");
            store.setDefault("syntaxColoring." + element + ".style", SWT.BOLD);
            store.setDefault("syntaxColoring." + element + ".extraStyle", 0);
            store.setDefault("syntaxColoring." + element + ".enabled", true);
        }
        return store;
    }

    @Test
    public void thePreviewShowsTheEditedValuesAndOkStoresThem() {
        PreferenceStore store = store();
        SyntaxColoringSetting keyword = new SyntaxColoringSetting("Keyword", "KEYWORD", store);
        List<SyntaxColoringSetting> settings = Arrays.asList(keyword, new SyntaxColoringSetting("Comment", "COMMENT", store));
        keyword.color = "255,0,0";
        keyword.style = SWT.ITALIC;
        keyword.extraStyle = 1;

        StyleRange[] ranges = SyntaxColoringPage.computeStyles("class A {}", new PreviewPreferenceStore(settings));
        // only the keyword is styled: identifiers and brackets have no setting on this page
        assertEquals(1, ranges.length);
        assertEquals(0, ranges[0].start);
        assertEquals(5, ranges[0].length);
        assertEquals(new RGB(255, 0, 0), ranges[0].foreground.getRGB());
        assertEquals(SWT.ITALIC, ranges[0].fontStyle);
        assertTrue(ranges[0].underline);
        assertEquals("0,0,128", store.getString("syntaxColoring.keyword.color"));

        keyword.save();
        assertEquals("255,0,0", store.getString("syntaxColoring.keyword.color"));
        assertEquals(SWT.ITALIC, store.getInt("syntaxColoring.keyword.style"));
    }

    @Test
    public void aTaskTagInACommentHasItsOwnStyleAndDisabledElementsStayPlain() {
        PreferenceStore store = store();
        SyntaxColoringSetting keyword = new SyntaxColoringSetting("Keyword", "KEYWORD", store);
        keyword.enabled = false;
        List<SyntaxColoringSetting> settings = Arrays.asList(keyword, new SyntaxColoringSetting("Comment", "COMMENT", store),
                new SyntaxColoringSetting("Todo", "TODO", store));

        StyleRange[] ranges = SyntaxColoringPage.computeStyles("let x; // a TODO here",
                new PreviewPreferenceStore(settings));
        assertEquals(3, ranges.length);
        assertEquals(7, ranges[0].start);
        assertEquals(5, ranges[0].length);
        assertEquals(12, ranges[1].start);
        assertEquals(4, ranges[1].length);
        assertEquals(16, ranges[2].start);
        assertEquals(5, ranges[2].length);
    }
}
