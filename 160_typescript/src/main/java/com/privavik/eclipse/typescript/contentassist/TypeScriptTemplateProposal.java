/*
 * Adapts a template's pattern to the editor before passing it to TemplateProposal: it indents
 * every line after a delimiter by the current indentation and can turn tabs into spaces. A static
 * scorer gives 100000 to any template whose name differs from the typed pattern. Otherwise it
 * starts at 51 and adds the same gap and case penalties as TypeScriptCompletionProposal. Ties are
 * broken by display string.
 */
package com.privavik.eclipse.typescript.contentassist;

import com.privavik.eclipse.code.ui.contentassist.PrefixMatcher;
import com.google.common.base.Strings;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

public class TypeScriptTemplateProposal extends TemplateProposal implements IRelevanceCompletionProposal {

    public TypeScriptTemplateProposal(Template template, TemplateContext context, IRegion region, Image image, int relevance, String indentation,
            String delimiter, boolean spacesForTabs, int tabWidth) {
        super(createTemplate(template, indentation, delimiter, spacesForTabs, tabWidth), context, region, image, relevance);
    }

    /**
     * Returns a new Template with the rewritten pattern and leaves the given template as it is.
     * replaceAll reads the delimiter as a regular expression. Example: delimiter "\n" with
     * four-space indentation turns "a\nb" into "a\n    b", while the first line is unchanged.
     */
    private static Template createTemplate(Template template, String indentation, String delimiter, boolean spacesForTabs, int tabWidth) {
        String pattern = template.getPattern();
        if (indentation.length() > 0) {
            pattern = pattern.replaceAll(delimiter, delimiter + indentation);
        }
        //Convert tabs to spaces
        if (spacesForTabs) {
        	// Every tab becomes tabWidth spaces, for example four spaces for a width of 4.
        	pattern = pattern.replaceAll("\t", Strings.repeat(" ", tabWidth));
        }
        return new Template(template.getName(), template.getDescription(), template.getContextTypeId(), pattern, template.isAutoInsertable());
    }

    @Override
    public String getSortString() {
        // sort by the proposal's display string
        return getDisplayString();
    }

    /**
     * Calculates relevance for a given template, taking camel-case matches
     * into account.
     */
    public static int calculateTemplateRelevance(Template template, PrefixMatcher prefixMatcher, String indentation, boolean spacesForTabs, String delimiter, int tabWidth) {
        String name = template.getName();
        // Matching is exact and case-sensitive. Anything else scores 100000, far behind exact
        // matches under ascending order.
        if (!name.equals(prefixMatcher.getOriginalPattern())) {
            return 100000;
        }
        String pattern = template.getPattern();
        if (indentation.length() > 0) {
            pattern = pattern.replaceAll(delimiter, delimiter + indentation);
        }
        //Convert tabs to spaces
        if (spacesForTabs) {
        	pattern = pattern.replaceAll("\t", Strings.repeat(" ", tabWidth));
        }
        
        // Base score 51. Each skipped character adds 1, each skipped uppercase character 3 more,
        // and each case mismatch 5.
        int res = 51;
        String prefix = prefixMatcher.getOriginalPattern();
        IRegion[] prefixRegions = prefixMatcher.getMatchRegions(name);
        for (int i = 0; i < prefixRegions.length; i++) {
            boolean caseNotMatched = false;
            if (prefixRegions[i].getLength() != 1) {
                System.err.println("TS Content assist: wrong region size for " + name);
            }
            if (name.charAt(prefixRegions[i].getOffset()) != prefix.charAt(i)) {
                caseNotMatched = true;
            }

            if (i < prefixRegions.length - 1) {
                IRegion startRegion = prefixRegions[i];
                final int start = startRegion.getOffset() + 1;
                final int end = prefixRegions[i + 1].getOffset();
                res += end - start;
                char patternChar = prefix.charAt(i);
                for (int j = start; j < end; j++) {
                    char nameChar = name.charAt(j);
                    if (caseNotMatched && nameChar == patternChar) {
                        caseNotMatched = false;
                        // Relocation writes into the array returned by getMatchRegions.
                        prefixRegions[i] = new Region(j, 1);
                    } else if (Character.isUpperCase(name.charAt(j))) {
                        res += 3;
                    }
                }
            }

            if (caseNotMatched) {
                res += 5;
            }

        }
        return res;
    }

}
