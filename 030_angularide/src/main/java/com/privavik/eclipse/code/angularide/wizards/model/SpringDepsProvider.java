/*
 * Supplies field-assist proposals from the map's dependency names, matching the typed text
 * case-insensitively anywhere in a name and leaving out names the page lists as selected.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.privavik.eclipse.code.angularide.pages.NewSpringMavenAppPage;
import com.privavik.eclipse.core.startup.SpringDependency;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class SpringDepsProvider implements IContentProposalProvider {

	private Map<String, SpringDependency> dependencies;
	
	private NewSpringMavenAppPage page;
	
	public SpringDepsProvider(NewSpringMavenAppPage page, Map<String, SpringDependency> map) {
		this.page = page;
		this.dependencies = map;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		// The empty check runs before trimming, so input of only spaces becomes an empty filter
		// that every name contains; e.g. web proposes each unselected name containing web in any
		// case.
		if(contents.isEmpty()) return new IContentProposal[0];
		String filter = contents.toLowerCase().trim();
		List<ContentProposal> result = dependencies.keySet().stream()
				.filter(str -> str.toLowerCase().contains(filter) && !page.getSelectedDependencies().contains(str))
				.map(str -> new ContentProposal(str))
				.collect(Collectors.toList());
		return result.toArray(new IContentProposal[result.size()]);
	}

}
