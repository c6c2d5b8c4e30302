/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.operations.declaration.OpenDeclarationHyperlinkDetector
 * (LSP4E is not served by Maven Central): asks the document's language servers for the definitions
 * at the offset and offers a link to each.
 */
package org.eclipse.lsp4e.operations.declaration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4e.LanguageServiceAccessor;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.ui.PlatformUI;

public class OpenDeclarationHyperlinkDetector extends AbstractHyperlinkDetector {

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		IDocument document = textViewer.getDocument();
		List<IHyperlink> links = new ArrayList<>();
		try {
			for (LanguageServer server : LanguageServiceAccessor.getLanguageServers(document, this::canAnswer).get(2, TimeUnit.SECONDS)) {
				for (Location location : ask(server, params(document, region.getOffset()))) {
					links.add(new LocationHyperlink(location, new Region(region.getOffset(), region.getLength())));
				}
			}
		} catch (Exception e) {
			return null;
		}
		return links.isEmpty() ? null : links.toArray(new IHyperlink[links.size()]);
	}

	protected boolean canAnswer(ServerCapabilities capabilities) {
		return capabilities.getDefinitionProvider() != null;
	}

	protected List<? extends Location> ask(LanguageServer server, TextDocumentPositionParams params) throws Exception {
		var answer = server.getTextDocumentService().definition(new org.eclipse.lsp4j.DefinitionParams(params.getTextDocument(), params.getPosition())).get(2, TimeUnit.SECONDS);
		return answer == null || answer.isRight() ? List.of() : answer.getLeft();
	}

	private static TextDocumentPositionParams params(IDocument document, int offset) throws BadLocationException {
		int line = document.getLineOfOffset(offset);
		var file = org.eclipse.core.filebuffers.FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
		String uri = file == null ? "" : file.getFileStore().toURI().toString();
		return new TextDocumentPositionParams(new TextDocumentIdentifier(uri), new Position(line, offset - document.getLineOffset(line)));
	}

	/** Opens the location's file at its range. */
	public static class LocationHyperlink implements IHyperlink {
		private final Location location;
		private final IRegion region;

		public LocationHyperlink(Location location, IRegion region) {
			this.location = location;
			this.region = region;
		}

		@Override
		public IRegion getHyperlinkRegion() {
			return region;
		}

		@Override
		public String getTypeLabel() {
			return location.getUri();
		}

		@Override
		public String getHyperlinkText() {
			return "Open " + location.getUri();
		}

		@Override
		public void open() {
			LSPEclipseUtils.openInEditor(location, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		}
	}
}
