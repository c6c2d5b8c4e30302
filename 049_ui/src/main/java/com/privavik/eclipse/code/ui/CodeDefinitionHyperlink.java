/*
 * Wraps a definition location as an editor hyperlink over a fixed text region. Opening it asks the
 * code service to navigate to that definition, and the shown text is whatever the creator passed
 * in.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.model.DefinitionLocation;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class CodeDefinitionHyperlink implements IHyperlink {
    
    private final DefinitionLocation definition;
    private final IRegion region;
    private String text;

    public CodeDefinitionHyperlink( String text, DefinitionLocation definition, IRegion region ) {
        this.text = text;
        this.definition = definition;
        this.region = region;
    }

    @Override
    public IRegion getHyperlinkRegion() {
        return region;
    }

    @Override
    public String getTypeLabel() {
        // No type label is given.
        return null;
    }

    @Override
    public String getHyperlinkText() {
        return text;
    }

    @Override
    public void open() {
        CodeService.getService().openSymbol( definition );
    }

}
