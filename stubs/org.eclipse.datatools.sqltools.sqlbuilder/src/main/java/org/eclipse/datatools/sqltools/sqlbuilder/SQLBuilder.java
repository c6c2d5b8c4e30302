// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the builder edits the statement as text (no design view or parser): its text, its domain model and
// the listeners told of each change.
package org.eclipse.datatools.sqltools.sqlbuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInput;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.datatools.sqltools.sqlbuilder.views.source.SQLSourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;

public class SQLBuilder {

	protected SQLBuilderActionBarContributor _actionBarContributor;
	private final IEditorPart editor;
	private final SQLDomainModel domainModel = new SQLDomainModel();
	private final SQLSourceViewer sourceViewer = new SQLSourceViewer();
	private final List<IContentChangeListener> listeners = new ArrayList<IContentChangeListener>();
	private Text text;
	private boolean loading;

	public SQLBuilder(IEditorPart editor) {
		this.editor = editor;
	}

	public IEditorPart getEditorPart() {
		return editor;
	}

	public SQLBuilderActionBarContributor getActionBarContributor() {
		return _actionBarContributor;
	}

	public void addContentChangeListener(IContentChangeListener listener) {
		listeners.add(listener);
	}

	/** Takes the input's connection and SQL; false when it has no connection to build against. */
	public boolean setInput(ISQLBuilderEditorInput input) {
		domainModel.setConnectionInfo(input.getConnectionInfo());
		domainModel.setSQL(input.getSQL());
		showSQL();
		return input.getConnectionInfo() != null;
	}

	public Control createClient(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new FillLayout());
		text = new Text(client, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		text.addModifyListener(e -> {
			if (loading)
				return;
			sourceViewer.setTextChanged(true);
			sourceViewer.setParseRequired(true);
			for (IContentChangeListener l : new ArrayList<IContentChangeListener>(listeners))
				l.notifyContentChange();
		});
		showSQL();
		return client;
	}

	private void showSQL() {
		if (text == null || text.isDisposed())
			return;
		loading = true;
		try {
			text.setText(domainModel.getSQLStatement().getSQL());
		} finally {
			loading = false;
		}
	}

	public SQLDomainModel getDomainModel() {
		return domainModel;
	}

	public SQLSourceViewer getSourceViewer() {
		return sourceViewer;
	}

	/** The control the statement is edited in. */
	public Control getDesignViewer() {
		return text;
	}

	/** Takes the edited text into the domain model when it changed. */
	public void reparseIfRequired() {
		if (sourceViewer.isParseRequired() && text != null && !text.isDisposed())
			domainModel.setSQL(text.getText());
		sourceViewer.setParseRequired(false);
	}

	public String getSQL() {
		reparseIfRequired();
		return domainModel.getSQLStatement().getSQL();
	}

	public void notifySQLExecuted() {
		sourceViewer.setTextChanged(false);
	}
}
