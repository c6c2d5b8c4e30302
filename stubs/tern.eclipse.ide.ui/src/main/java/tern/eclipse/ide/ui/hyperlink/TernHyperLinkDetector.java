// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the Ctrl+click link of a script
// element to its definition, which the Tern server of the file's project finds ("definition" query).
package tern.eclipse.ide.ui.hyperlink;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import tern.ITernFile;
import tern.ITernProject;
import tern.TernResourcesManager;
import tern.server.protocol.ITernResultsAsyncCollector;
import tern.server.protocol.definition.ITernDefinitionCollector;
import tern.server.protocol.definition.TernDefinitionQuery;

public class TernHyperLinkDetector extends AbstractHyperlinkDetector {

	/** Where the definition is: a file of the project and a range. */
	private static class DefinitionCollector implements ITernDefinitionCollector, ITernResultsAsyncCollector {
		String file;
		Long start;
		Long end;

		public void setDefinition(String file, Long start, Long end) {
			this.file = file;
			this.start = start;
			this.end = end;
		}

		public void timeout(TimeoutReason reason) {
		}

		public void done() {
		}

		public void error(Throwable err) {
			file = null;
		}

		public long getTimeout() {
			return 1000L;
		}

		public String getRequestDisplayName() {
			return "Finding definition...";
		}
	}

	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		IDocument document = textViewer != null ? textViewer.getDocument() : null;
		ITextFileBuffer buffer = document != null ? FileBuffers.getTextFileBufferManager().getTextFileBuffer(document) : null;
		IFile file = buffer != null ? ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation()) : null;
		ITernProject project = file != null ? TernResourcesManager.getTernProject(file.getProject()) : null;
		ITernFile ternFile = project != null ? TernResourcesManager.getTernFile(file) : null;
		if (ternFile == null) {
			return null;
		}
		DefinitionCollector collector = new DefinitionCollector();
		try {
			project.request(new TernDefinitionQuery(ternFile.getFullName(project), region.getOffset()), ternFile, collector);
		} catch (Exception e) {
			return null;
		}
		if (collector.file == null || collector.start == null || collector.end == null) {
			return null;
		}
		IFile target = file.getProject().getFile(collector.file);
		int start = collector.start.intValue();
		int length = (int) (collector.end - collector.start);
		return new IHyperlink[] { new IHyperlink() {
			public IRegion getHyperlinkRegion() {
				return new Region(region.getOffset(), region.getLength());
			}

			public String getTypeLabel() {
				return null;
			}

			public String getHyperlinkText() {
				return "Open Definition";
			}

			public void open() {
				try {
					IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							target);
					if (editor instanceof ITextEditor) {
						((ITextEditor) editor).selectAndReveal(start, length);
					}
				} catch (PartInitException e) {
					// the definition's file cannot be opened
				}
			}
		} };
	}
}
