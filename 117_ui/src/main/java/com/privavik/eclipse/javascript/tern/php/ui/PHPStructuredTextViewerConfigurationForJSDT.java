/*
 * Extends the PHP editor's viewer configuration so that HTML script blocks and event-handler
 * attributes use the JSDT JavaScript auto-edit strategy.
 */
package com.privavik.eclipse.javascript.tern.php.ui;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.php.internal.ui.editor.configuration.PHPStructuredTextViewerConfiguration;
import org.eclipse.wst.jsdt.web.ui.internal.autoedit.AutoEditStrategyForJs;

public class PHPStructuredTextViewerConfigurationForJSDT extends PHPStructuredTextViewerConfiguration {
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer,
		      String contentType)
	{
		if (contentType.equals("org.eclipse.wst.html.SCRIPT")||contentType.equals("org.eclipse.wst.html.SCRIPT.EVENTHANDLER"))
		{
			// A single-element array replaces, rather than adds to, the inherited strategies for
			// these partitions.
			IAutoEditStrategy[] strategies =
				new IAutoEditStrategy[1];
			strategies[0] = new AutoEditStrategyForJs();
			return strategies;
		}
		// Every other partition type keeps the PHP configuration's strategies.
		return super.getAutoEditStrategies(sourceViewer,contentType);
	}
}
