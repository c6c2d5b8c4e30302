/*
 * Results page for remote search. It clears its input when a client disconnects, turns remote line
 * and column positions into document offsets when a match is shown, and installs a label provider
 * plus a sorter that puts folders first. The client listener is added in the constructor and
 * removed in dispose.
 */
package com.privavik.eclipse.codetogether.idetoide.search;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.idetoide.apis.IClIDEClientListener;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import org.eclipse.lsp4e.LSPEclipseUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.internal.ui.text.DecoratingFileSearchLabelProvider;
import org.eclipse.search.internal.ui.text.FileLabelProvider;
import org.eclipse.search.internal.ui.text.FileSearchPage;
import org.eclipse.search.internal.ui.text.LineElement;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class RemoteSearchResultsPage extends FileSearchPage {

	public static class DecoratorIgnoringViewerSorter extends ViewerComparator {
		private final ILabelProvider fLabelProvider;

		public DecoratorIgnoringViewerSorter(ILabelProvider labelProvider) {
			fLabelProvider = labelProvider;
		}

		public int category(Object element) {
			if (element instanceof IContainer) {				
				return 1;
			}

			return 2; // everything else
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			final int cat1 = category(e1);
			final int cat2 = category(e2);
			if (cat1 != cat2) {
				// A folder compared with a file gives 1 - 2 = -1, so the folder comes first.
				return cat1 - cat2;
			}

			if (e1 instanceof LineElement && e2 instanceof LineElement) {
				final LineElement m1 = (LineElement) e1;
				final LineElement m2 = (LineElement) e2;
				if (m1.getLine() == m2.getLine())
					return m1.getOffset() - m2.getOffset();
				else
					return m1.getLine() - m2.getLine();
			}

			// Names come from the undecorated inner provider, and a null label counts as empty, so
			// decorations do not change the order.
			String name1 = fLabelProvider.getText(e1);
			String name2 = fLabelProvider.getText(e2);
			if (name1 == null)
				name1 = ""; //$NON-NLS-1$
			if (name2 == null)
				name2 = ""; //$NON-NLS-1$

			return getComparator().compare(name1, name2);
		}
	}

	private IClIDEClientListener clientListener;

	public RemoteSearchResultsPage() {
		ClIDEClientService.addClientListener(clientListener = (client, status) -> {
			if (status == ClIDEClientService.IDEParticipantStatus.disconnected) {
				// The page is updated on the UI thread later, by which time it may be disposed, so
				// the control is checked first.
				Display.getDefault().asyncExec(() -> {
					if (getControl() != null && !getControl().isDisposed()) {
						setInput(null, null);
					}
				});
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();

		ClIDEClientService.removeClientListener(clientListener);
	}

	@Override
	protected void showMatch(Match match, int currentOffset, int currentLength) throws PartInitException {
		if (match instanceof RemoteSearchMatch) {
			try {
				RemoteSearchMatch rsm = (RemoteSearchMatch) match;
				IDocument doc = LSPEclipseUtils.getDocument(rsm.file);
				currentOffset = doc.getLineOffset(rsm.line - 1) + rsm.column - 1;
				currentLength = rsm.length;
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
			
		}
		super.showMatch(match, currentOffset, currentLength);
	}

	@Override
	protected void showMatch(Match match, int offset, int length, boolean activate) throws PartInitException {
		if (match instanceof RemoteSearchMatch) {
			try {
				RemoteSearchMatch rsm = (RemoteSearchMatch) match;
				IDocument doc = LSPEclipseUtils.getDocument(rsm.file);
				// Same 1-based conversion as the other showMatch, for the variant that also takes
				// the activate flag.
				offset = doc.getLineOffset(rsm.line - 1) + rsm.column - 1;
				length = rsm.length;
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}			
		}
		super.showMatch(match, offset, length, activate);
	}
	
	@Override
	protected void configureTreeViewer(final TreeViewer viewer) {
		super.configureTreeViewer(viewer);

		// The remote label provider is wrapped in a decorator for display, while the sorter
		// compares the inner provider's plain labels.
		final FileLabelProvider innerLabelProvider = new RemoteFileLabelProvider(this, FileLabelProvider.SHOW_LABEL);
		viewer.setLabelProvider(new DecoratingFileSearchLabelProvider(innerLabelProvider));
		viewer.setComparator(new DecoratorIgnoringViewerSorter(innerLabelProvider));
	}
}
