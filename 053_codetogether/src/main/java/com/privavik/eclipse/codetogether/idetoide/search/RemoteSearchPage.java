package com.privavik.eclipse.codetogether.idetoide.search;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceOptions;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The Search dialog's page for a text search in the files of the session that this IDE has joined.
 * It searches only while a session is joined (enableRemoteSearchPage); the matching runs on the
 * host (RemoteSearchQuery).
 */
public class RemoteSearchPage extends DialogPage implements ISearchPage {

	private static volatile boolean enabled;

	private ISearchPageContainer container;
	private Text what;
	private Text include;
	private Button matchCase;
	private Button wholeWord;
	private Button regExp;

	/** A session was joined: its files can be searched. */
	public static void enableRemoteSearchPage() {
		enabled = true;
	}

	/** The session ended. */
	public static void disableRemoteSearchPage() {
		enabled = false;
	}

	public static boolean isRemoteSearchEnabled() {
		return enabled;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(composite);
		new Label(composite, SWT.NONE).setText("Containing text:");
		what = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(what);
		matchCase = new Button(composite, SWT.CHECK);
		matchCase.setText("Case sensitive");
		wholeWord = new Button(composite, SWT.CHECK);
		wholeWord.setText("Whole word");
		regExp = new Button(composite, SWT.CHECK);
		regExp.setText("Regular expression");
		new Label(composite, SWT.NONE).setText("File name patterns (separated by comma):");
		include = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(include);
		if (!enabled) {
			setMessage("Join a session to search in its files.");
		}
		setControl(composite);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && container != null) {
			container.setPerformActionEnabled(enabled);
			what.setFocus();
		}
	}

	@Override
	public boolean performAction() {
		if (!enabled || what.getText().isEmpty()) {
			return false;
		}
		SearchInWorkspaceOptions options = new SearchInWorkspaceOptions();
		options.matchCase = matchCase.getSelection();
		options.matchWholeWord = wholeWord.getSelection();
		options.useRegExp = regExp.getSelection();
		String patterns = include.getText().trim();
		if (!patterns.isEmpty()) {
			options.include = patterns.split("\\s*,\\s*"); //$NON-NLS-1$
		}
		NewSearchUI.runQueryInBackground(new RemoteSearchQuery(what.getText(), null, options));
		return true;
	}

	@Override
	public void setContainer(ISearchPageContainer container) {
		this.container = container;
	}
}
