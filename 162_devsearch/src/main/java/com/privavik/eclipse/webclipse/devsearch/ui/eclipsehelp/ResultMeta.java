package com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp;

import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.ui.internal.views.EngineDescriptor;

/**
 * One search hit with the engine that found it and the group (search round) it came in. Sorted by
 * group, then by score (highest first), then by link; hits with the same link in a group are one.
 */
@SuppressWarnings("restriction")
public class ResultMeta implements Comparable<ResultMeta> {

	private final EngineDescriptor descriptor;
	private final ISearchEngineResult result;
	private final int group;

	public ResultMeta(EngineDescriptor descriptor, ISearchEngineResult result, int group) {
		this.descriptor = descriptor;
		this.result = result;
		this.group = group;
	}

	public EngineDescriptor getDescriptor() {
		return descriptor;
	}

	public ISearchEngineResult getResult() {
		return result;
	}

	@Override
	public int compareTo(ResultMeta other) {
		if (group != other.group)
			return Integer.compare(group, other.group);
		int byScore = Float.compare(other.result.getScore(), result.getScore());
		if (byScore != 0)
			return byScore;
		return String.valueOf(result.getHref()).compareTo(String.valueOf(other.result.getHref()));
	}
}
