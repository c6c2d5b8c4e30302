/*
 * Builds LSP document symbols for PHP files from the top-level items of an outline tree widget.
 * Each item's text becomes the symbol name. The model element attached to the item supplies the
 * kind and both ranges: methods map to Method and everything else to Variable. The full range
 * comes from the element's source range and the selection range from its name range. Both walk up
 * to parent elements when the model fails, and are then converted to LSP positions against the
 * document.
 */
package com.privavik.eclipse.codetogether.binding.pdt;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.binding.generic.AbstractOutlineSymbolsHandler;
import com.privavik.eclipse.codetogether.utils.LSPMappings;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ISourceReference;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PHPOutlineSymbolsHandler extends AbstractOutlineSymbolsHandler {

	@Override
	public boolean handles(TextDocumentIdentifier document) {
		// The suffix test ignores case, so a URI ending in Index.PHP is handled.
		return document.getUri().toLowerCase().endsWith(".php");
	}

	@Override
	public List<DocumentSymbol> getSymbols(Tree control, IDocument document, IProgressMonitor monitor) {
		try {
			// Only the tree's root items are read, and no children are set on the symbols, so
			// nested outline entries are not returned.
			TreeItem[] items = getItems(control);
			return Stream.of(items).map(child -> toDocumentSymbol(child, document, monitor)).filter(Objects::nonNull)
					.collect(Collectors.toList());
		} catch (OperationCanceledException e) {
			CodeTogetherCore.log("User aborted while collecting the document symbols.");
			return Collections.emptyList();
		}
	}

	private DocumentSymbol toDocumentSymbol(TreeItem child, IDocument document, IProgressMonitor monitor) {
		DocumentSymbol symbol = new DocumentSymbol();
		symbol.setName(child.getText());
		symbol.setKind(mapKind(child.getData()));
		symbol.setSelectionRange(getSelectionRange(child.getData(), document));
		symbol.setRange(getRange(child.getData(), document));
		symbol.setDeprecated(false);
		return symbol;
	}

	private SymbolKind mapKind(Object element) {
		if (element instanceof IMethod) {
			return SymbolKind.Method;
		}
		// Any data that is not an IMethod, including null, is reported as Variable.
		return SymbolKind.Variable;
	}

	private TreeItem[] getItems(Tree control) {
		return control.getItems();
	}

	private IRegion getRegion(Object o) {
		while (true) {
			// Item data without source information gets the empty region.
			if (!(o instanceof ISourceReference)) {
				return LSPMappings.EMPTY_REGION;
			}
			try {
				ISourceRange sourceRange = ((ISourceReference) o).getSourceRange();
				return new Region(sourceRange.getOffset(), sourceRange.getLength());
			} catch (ModelException e) {
				// On a model failure the loop retries with the parent, so an unreadable method
				// takes its enclosing element's range; when no parent is left, the result is the
				// empty region.
				if (o instanceof IModelElement && ((IModelElement) o).getParent() != null) {
					o = ((IModelElement) o).getParent();
				} else {
					return LSPMappings.EMPTY_REGION;
				}
			}
		}
	}

	private IRegion getSelectionRegion(Object o) {
		while (true) {
			if (!(o instanceof ISourceReference)) {
				return LSPMappings.EMPTY_REGION;
			}
			try {
				ISourceRange sourceRange = ((ISourceReference) o).getNameRange();
				// A null name range falls back to the whole source range, and the selection then
				// equals the full range.
				if (sourceRange == null) {
					sourceRange = ((ISourceReference) o).getSourceRange();
				}
				return new Region(sourceRange.getOffset(), sourceRange.getLength());
			} catch (ModelException e) {
				if (o instanceof IModelElement && ((IModelElement) o).getParent() != null) {
					o = ((IModelElement) o).getParent();
				} else {
					return LSPMappings.EMPTY_REGION;
				}
			}
		}
	}

	private Range getRange(Object o, IDocument document) {
		return LSPMappings.regionToRange(getRegion(o), document);
	}

	private Range getSelectionRange(Object o, IDocument document) {
		return LSPMappings.regionToRange(getSelectionRegion(o), document);
	}

}
