package com.privavik.eclipse.typescript.quickfix.tslint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.wst.json.core.document.IJSONModel;
import org.eclipse.wst.json.core.document.IJSONPair;
import org.eclipse.wst.json.core.internal.document.JSONModelImpl;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.junit.Test;

/** The tslint.json lookups and edits behind the TSLint quick assists (jump to rule, remove rule). */
public class TSLintQuickFixUtilsTest {

    private static final class StructuredDocument extends Document implements IStructuredDocument {
        StructuredDocument(String text) {
            super(text);
        }

        @Override
        public int getLineOfOffset(int offset) {
            try {
                return super.getLineOfOffset(offset);
            } catch (org.eclipse.jface.text.BadLocationException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static IJSONModel model(String json) {
        return new JSONModelImpl(new StructuredDocument(json));
    }

    @Test
    public void findsARuleOnlyInsideTheTopLevelRulesObject() {
        IJSONModel m = model("{ \"extends\": \"x\", \"rules\": { \"semicolon\": true, \"quotemark\": [true, \"double\"] } }");
        IJSONPair rule = TSLintQuickFixUtils.locateRuleDefinition(m, "quotemark");
        assertNotNull(rule);
        assertEquals("quotemark", rule.getName());
        assertNull(TSLintQuickFixUtils.locateRuleDefinition(m, "extends"));
        assertNull(TSLintQuickFixUtils.locateRuleDefinition(m, "indent"));

        assertNull(TSLintQuickFixUtils.locateRuleDefinition(model("{ \"semicolon\": true }"), "semicolon"));
        assertNull(TSLintQuickFixUtils.locateRuleDefinition(model("{ \"rules\": [ \"semicolon\" ] }"), "semicolon"));
        assertNull(TSLintQuickFixUtils.locateRuleDefinition(model("[ { \"rules\": {} } ]"), "semicolon"));
    }

    @Test
    public void aRuleIsNotFoundInAnEmptyRulesObject() {
        assertNull(TSLintQuickFixUtils.locateRuleDefinition(model("{ \"extends\": \"tslint:recommended\", \"rules\": {} }"), "quotemark"));
    }

    @Test
    public void removingARuleLeavesValidJson() throws Exception {
        assertEquals("{ \"rules\": { \"b\": 2 } }", remove("{ \"rules\": { \"a\": 1, \"b\": 2 } }", "a"));
        assertEquals("{ \"rules\": { \"a\": 1 } }", remove("{ \"rules\": { \"a\": 1, \"b\": 2 } }", "b"));
        assertEquals("{ \"rules\": {} }", remove("{ \"rules\": { \"a\": 1 } }", "a"));
        assertEquals("{\n  \"rules\": {\n    \"semicolon\": true\n  }\n}",
                remove("{\n  \"rules\": {\n    \"quotemark\": [true,\n      \"double\"],\n    \"semicolon\": true\n  }\n}", "quotemark"));
    }

    private static String remove(String json, String rule) throws Exception {
        IJSONModel m = model(json);
        IDocument doc = m.getStructuredDocument();
        Position p = TSLintQuickFixUtils.calculateSelectionForRemoval(doc, TSLintQuickFixUtils.locateRuleDefinition(m, rule));
        doc.replace(p.getOffset(), p.getLength(), "");
        return doc.get();
    }
}
