package com.privavik.eclipse.tutorial.ui;

import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialProject;

/**
 * Prepares a step's view text (markdown) for display: the tutorial names its files by tutorial
 * paths ("/web/index.html"), which are shown as the workspace paths where the files stand
 * ("/MyProject/index.html"), through the tutorial's project mappings.
 */
public class TutorialTextUtil {

	private static final TutorialTextUtil INSTANCE = new TutorialTextUtil();

	public static TutorialTextUtil getInstance() {
		return INSTANCE;
	}

	public String prepareViewText(String text, Tutorial tutorial) {
		if (text == null || tutorial == null) {
			return text;
		}
		String prepared = text;
		for (TutorialProject project : tutorial.getProjects()) {
			String prefix = project.getPathPrefix();
			// "/" alone would rewrite every slash; only a named prefix is mapped.
			if (prefix != null && prefix.length() > 1) {
				prepared = prepared.replace(prefix, "/" + project.getProjectName() + "/");
			}
		}
		return prepared;
	}
}
