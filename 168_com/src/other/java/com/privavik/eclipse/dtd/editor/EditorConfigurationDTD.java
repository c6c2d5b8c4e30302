/*
 * Supplies DTD source viewers with the inherited auto-edit strategies plus a new
 * AutoEditStrategyForTabs, placed last in the returned array for every content type.
 */
package com.privavik.eclipse.dtd.editor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.dtd.ui.StructuredTextViewerConfigurationDTD;

/**
 * Extension of <code>StructuredTextViewerConfigurationDTD</code> that adds an
 * <code>AutoEditStrategyForTabs</code> instance to the inherited auto edit strategies.
 * 
 */
public final class EditorConfigurationDTD extends StructuredTextViewerConfigurationDTD {

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies( ISourceViewer sourceViewer, String contentType ) {
		// Copies the superclass array into a LinkedList, because the fixed-size list from
		// Arrays.asList would reject the add below.
		List< IAutoEditStrategy > strategies = new LinkedList< IAutoEditStrategy >(
				Arrays.asList( super.getAutoEditStrategies( sourceViewer, contentType ) ) );
		strategies.add( new AutoEditStrategyForTabs() );

		// The target array is sized to the list, so toArray fills and returns that same array.
		return (IAutoEditStrategy[]) strategies.toArray( new IAutoEditStrategy[ strategies.size() ] );
	}
	
}
