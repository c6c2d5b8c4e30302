package com.privavik.eclipse.codetogether.idetoide.search;

import org.eclipse.search.internal.ui.text.DecoratingFileSearchLabelProvider;
import org.eclipse.search.internal.ui.text.FileLabelProvider;
import org.eclipse.search.internal.ui.text.LineElement;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.jface.viewers.StyledString;

/**
 * Labels a line of a remote search: "line: text", with each match highlighted by its column and
 * length, since remote matches carry no document offsets.
 */
@SuppressWarnings("restriction")
public class RemoteFileLabelProvider extends FileLabelProvider {

	private final AbstractTextSearchViewPage page;

	public RemoteFileLabelProvider(AbstractTextSearchViewPage page, int orderFlag) {
		super(page, orderFlag);
		this.page = page;
	}

	@Override
	public StyledString getStyledText(Object element) {
		if (!(element instanceof LineElement)) {
			return super.getStyledText(element);
		}
		LineElement line = (LineElement) element;
		StyledString label = new StyledString(line.getLine() + ": ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
		int start = label.length();
		String contents = line.getContents();
		label.append(contents);
		AbstractTextSearchResult result = page.getInput();
		if (result != null) {
			for (Match match : result.getMatches(line.getParent())) {
				if (match instanceof RemoteSearchMatch && ((RemoteSearchMatch) match).getLineElement() == line) {
					RemoteSearchMatch remote = (RemoteSearchMatch) match;
					int from = Math.max(0, Math.min(remote.column, contents.length()));
					int length = Math.min(remote.length, contents.length() - from);
					if (length > 0) {
						label.setStyle(start + from, length, DecoratingFileSearchLabelProvider.HIGHLIGHT_STYLE);
					}
				}
			}
		}
		return label;
	}
}
