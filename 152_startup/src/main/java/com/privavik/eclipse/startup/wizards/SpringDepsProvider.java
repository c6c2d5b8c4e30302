package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.core.startup.SpringDependency;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Offers dependency names as content-assist proposals for the Spring page, matching typed text
 * case-insensitively as a substring.
 */
public class SpringDepsProvider implements IContentProposalProvider  {

    private Map<String, SpringDependency> dependencies;
    private NewSpringMavenAppPage page;
    
    public SpringDepsProvider(NewSpringMavenAppPage page, Map<String, SpringDependency> dependencies) {
        this.page = page;
        this.dependencies = dependencies;
    }

    @Override
    public IContentProposal[] getProposals(String contents, int position) {
        // Empty input gives no proposals, but whitespace-only input trims to an empty filter,
        // which matches every name.
        if (contents.isEmpty()) {
            return new IContentProposal[0];
        }
        String filter = contents.toLowerCase().trim();
        // Already selected dependencies are left out: typing "web" proposes every unselected name
        // containing "web" in any letter case. The caret position is not used.
        List<ContentProposal> result = dependencies.keySet().stream()
                .filter(name -> name.toLowerCase().contains(filter) && !page.getSelectedDependencies().contains(name))
                .map(name -> new ContentProposal(name))
                .collect(Collectors.toList());
        return result.toArray(new IContentProposal[result.size()]);
    }

}
