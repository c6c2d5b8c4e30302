package com.privavik.eclipse.typescript.contentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.ui.contentassist.PrefixMatcher;

import org.eclipse.jface.text.templates.Template;
import org.junit.Test;

/** The rank of template proposals among the completions. */
public class TypeScriptTemplateProposalTest {

    @Test
    public void onlyATemplateNamedAsTypedRanksAmongTheCompletions() {
        PrefixMatcher matcher = new PrefixMatcher(false);
        matcher.updatePattern("for");
        Template exact = new Template("for", "loop", "typescript", "for (;;) {\n}", true);
        Template longer = new Template("foreach", "loop over items", "typescript", "for (const x of y) {\n}", true);

        assertEquals(100000, TypeScriptTemplateProposal.calculateTemplateRelevance(longer, matcher, "", false, "\n", 4));
        assertTrue(TypeScriptTemplateProposal.calculateTemplateRelevance(exact, matcher, "", false, "\n", 4) < 100000);
    }
}
