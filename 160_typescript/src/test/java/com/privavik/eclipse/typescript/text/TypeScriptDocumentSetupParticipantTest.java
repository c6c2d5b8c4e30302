package com.privavik.eclipse.typescript.text;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

/** The "___ts_partitioning" that the document setup gives TypeScript files. */
public class TypeScriptDocumentSetupParticipantTest {

    private static String typeAt(Document doc, String text, String at) throws Exception {
        return doc.getPartition("___ts_partitioning", text.indexOf(at), false).getType();
    }

    @Test
    public void commentsJsDocAndStringsGetTheirOwnPartitions() throws Exception {
        String text = "/** doc */\nlet a = \"x // y\"; // note\n/**/ let b = 'q';\nlet t = `a\nb`; /* c */ f();";
        Document doc = new Document(text);
        new TypeScriptDocumentSetupParticipant().setup(doc);

        assertEquals(ITypeScriptPartitions.JSDOC, typeAt(doc, text, "doc"));
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, typeAt(doc, text, "let a"));
        assertEquals(ITypeScriptPartitions.STRING, typeAt(doc, text, "x // y"));
        assertEquals(ITypeScriptPartitions.SINGLE_LINE_COMMENT, typeAt(doc, text, "note"));
        assertEquals(ITypeScriptPartitions.MULTI_LINE_COMMENT, typeAt(doc, text, "/**/"));
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, typeAt(doc, text, "let b"));
        assertEquals(ITypeScriptPartitions.STRING, typeAt(doc, text, "q'"));
        assertEquals(ITypeScriptPartitions.TEMPLATE_STRING, typeAt(doc, text, "b`"));
        assertEquals(ITypeScriptPartitions.MULTI_LINE_COMMENT, typeAt(doc, text, " c "));
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, typeAt(doc, text, "f()"));
    }
}
