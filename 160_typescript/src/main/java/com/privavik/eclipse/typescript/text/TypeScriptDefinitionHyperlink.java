/*
 * Hyperlink to a TypeScript definition over a region given by its creator. Its text is the
 * definition's name and the workspace full path of its file. Opening it jumps to the symbol
 * through the editor and records a go-to-definition metric, but only when the plugin reports
 * itself available.
 */
package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.metrics.TypeScriptMetricsProvider;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;

import java.text.MessageFormat;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class TypeScriptDefinitionHyperlink implements IHyperlink {
	private final DefinitionInfo definition;
	private final IRegion region;

	public TypeScriptDefinitionHyperlink(DefinitionInfo definition, IRegion region) {
		this.definition = definition;
		this.region=region;
	}

	public IRegion getHyperlinkRegion() {
		return region;
	}

	public String getTypeLabel() {
		return null;
	}

	public String getHyperlinkText() {
		return MessageFormat.format("{0} - {1}", definition.getName(), EclipseResources.getFile(definition.getFileName()).getFullPath());
	}

	public void open() {
		// When the plugin is unavailable, open does nothing and no metric is recorded.
		if (TypeScriptPlugin.isAvailable(true)) {
			TypeScriptEditor.openSymbol(definition);
			TypeScriptMetricsProvider.record(TypeScriptMetricsProvider.TypeScriptAction.GO_TO_DEF$INVOKE);
		}
	}
}
