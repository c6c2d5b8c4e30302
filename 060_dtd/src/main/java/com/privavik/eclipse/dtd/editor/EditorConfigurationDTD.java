/*
 * Extends the DTD viewer configuration so that every content type gets the inherited auto-edit
 * strategies plus an AutoEditStrategyForTabs.
 */
package com.privavik.eclipse.dtd.editor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.dtd.ui.StructuredTextViewerConfigurationDTD;

/**
 * Text viewer configuration.
 */
@SuppressWarnings("restriction")
public final class EditorConfigurationDTD extends
		StructuredTextViewerConfigurationDTD {

	/*
	 * @see StructuredTextViewerConfiguration#getAutoEditStrategies(ISourceViewer,
	 *      String)
	 */
	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(
			ISourceViewer sourceViewer, String contentType) {
		// The inherited array is copied into a LinkedList because the fixed-size list from
		// Arrays.asList would reject add.
		List<IAutoEditStrategy> strategiesList = new LinkedList<IAutoEditStrategy>(
				Arrays.asList(super.getAutoEditStrategies(sourceViewer,
						contentType)));
		// Appended after the inherited strategies, so it comes last in the returned array.
		strategiesList.add(new AutoEditStrategyForTabs());
		return strategiesList.toArray(new IAutoEditStrategy[strategiesList
				.size()]);
	}

}
