/*
 * Presents one GitHub repository from a search response as an Eclipse help search result. The
 * label, description and link come straight from the wrapped GitHubLinkData. The score comes from
 * running the repository's text-match fragments through LuceneScorer against the search text.
 * GitHubSearcher.searchMore builds one of these per returned item.
 */
package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.privavik.eclipse.webclipse.devsearch.lucene.LuceneScorer;

import java.util.List;

import org.eclipse.help.IHelpResource;
import org.eclipse.help.search.ISearchEngineResult;

public class LinkSearchResult implements ISearchEngineResult {

	private GitHubLinkData linkData;
	/**
	 * Holds the unencoded search text passed in by the searcher, used only for scoring.
	 */
	private String query;

	public LinkSearchResult(GitHubLinkData linkData, String query) {
		this.linkData = linkData;
		this.query = query;
	}

	@Override
	public String getLabel() {
		return linkData.getName();
	}

	@Override
	public String getDescription() {
		return linkData.getDescription();
	}

	@Override
	public IHelpResource getCategory() {
		return null;
	}

	@Override
	public String getHref() {
		return linkData.getHtml_url();
	}

	/**
	 * This method will do the scoring for the result on text_matches of each GitHubLinkData
	 */
	@Override
	public float getScore() {
		StringBuilder match = new StringBuilder();
		List<TextMatches> matches = linkData.getText_matches();
		if (matches != null) {
			for (TextMatches nextMatch : matches) {
				// Fragments "a" and "b" become "a, b, "; with no matches, an empty string is
				// scored.
				match.append(nextMatch.getFragment()+", ");
			}
		}
		float luceneScore = LuceneScorer.getScore(match.toString() , query);
		return luceneScore;
	}

	@Override
	public boolean getForceExternalWindow() {
		return false;
	}

	@Override
	public String toAbsoluteHref(String href, boolean frames) {
		// Both arguments are ignored, so this gives the same URL as getHref.
		return linkData.getHtml_url();
	}
}
