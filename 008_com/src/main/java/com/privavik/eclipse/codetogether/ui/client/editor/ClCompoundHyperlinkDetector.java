/*
 * Merges the hyperlinks from the LSP4E declaration and implementation detectors into one result,
 * with declaration links first. Implementations are requested only after the declaration detector
 * returns at least one link. The result is always an array, empty rather than null when nothing is
 * found.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import org.eclipse.lsp4e.operations.declaration.OpenDeclarationHyperlinkDetector;
import org.eclipse.lsp4e.operations.implementation.OpenImplementationsHyperlinkDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class ClCompoundHyperlinkDetector extends AbstractHyperlinkDetector {

  /**
   * Both delegates are created per instance and receive the same viewer, region and flag as this
   * detector.
   */
  private final AbstractHyperlinkDetector declarationsDetector = new OpenDeclarationHyperlinkDetector();
  private final AbstractHyperlinkDetector implementationsDetector = new OpenImplementationsHyperlinkDetector();

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    List<IHyperlink> allLinks = new ArrayList<>();

    IHyperlink[] declarationHyperlinks = declarationsDetector.detectHyperlinks(textViewer, region, canShowMultipleHyperlinks);
    if (declarationHyperlinks != null) {
      allLinks.addAll(Arrays.asList(declarationHyperlinks));
    }
    
    // only check implementations if symbol was found
    if ((declarationHyperlinks != null) && (declarationHyperlinks.length > 0)) {
      IHyperlink[] implementationHyperlinks = implementationsDetector.detectHyperlinks(textViewer, region, canShowMultipleHyperlinks);
      if (implementationHyperlinks != null) {
        allLinks.addAll(Arrays.asList(implementationHyperlinks));
      }
    }

    return allLinks.toArray(new IHyperlink[allLinks.size()]);
  }
}
