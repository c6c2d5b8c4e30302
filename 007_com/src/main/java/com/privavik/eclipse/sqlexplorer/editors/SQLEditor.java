package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.ExecSQLAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModel;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.views.ISQLExecutionProgress;
import com.privavik.eclipse.sqlexplorer.views.SqlExecProgress;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The SQL editor: a text editor with a bar above it that picks the session (an open connection)
 * and its catalog, sets the command separator and runs the text (or the selected part).
 */
public class SQLEditor extends TextEditor {

	private ISession _session;

	private SessionCombo _sessionCombo;

	private CatalogCombo _catalogCombo;

	private Text _separator;

	private SQLEditorSessionListener _sessionListener;

	/** The SQL words that are shown in the keyword colour. */
	private static final String[] KEYWORDS = { "select", "from", "where", "and", "or", "not", "in", "is", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"null", "like", "between", "as", "on", "order", "group", "by", "having", "union", "all", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"distinct", "insert", "into", "values", "update", "set", "delete", "join", "inner", "left", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"right", "outer", "full", "cross", "create", "alter", "drop", "table", "view", "index", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"primary", "foreign", "key", "references", "constraint", "default", "unique", "commit", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"rollback", "case", "when", "then", "else", "end", "exists", "asc", "desc", "limit" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private final Map _colors = new HashMap();

	public SQLEditor() {
		setSourceViewerConfiguration(new SQLSourceViewerConfiguration());
	}

	public void createPartControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		main.setLayout(layout);

		Composite bar = new Composite(main, SWT.NONE);
		bar.setLayout(new GridLayout(5, false));
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ToolBarManager tools = new ToolBarManager(SWT.FLAT);
		tools.add(new ExecSQLAction(this));
		tools.createControl(bar);
		_sessionCombo = new SessionCombo();
		_sessionCombo.setLabel(Messages.SQLEditor_label_connection);
		_sessionCombo.fill(bar);
		_sessionCombo.getCombo().setToolTipText(Messages.SQLEditor_combo_connection_tooltip);
		_catalogCombo = new CatalogCombo();
		_catalogCombo.setLabel(Messages.SQLEditor_label_catalog);
		_catalogCombo.fill(bar);
		_catalogCombo.getCombo().setToolTipText(Messages.SQLEditor_combo_catalog_tooltip);
		new Label(bar, SWT.NONE).setText(Messages.SQLEditor_label_separator);
		_separator = new Text(bar, SWT.BORDER);
		_separator.setText(";"); //$NON-NLS-1$
		_separator.setToolTipText(Messages.SQLEditor_commandSeparator_tooltip);
		GridData gd = new GridData();
		gd.widthHint = 20;
		_separator.setLayoutData(gd);
		((GridLayout) bar.getLayout()).numColumns = bar.getChildren().length;

		Composite text = new Composite(main, SWT.NONE);
		text.setLayout(new org.eclipse.swt.layout.FillLayout());
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		super.createPartControl(text);

		_sessionListener = new SQLEditorSessionListener(this);
		SQLExplorerPlugin.getDefault().getSessionTreeModel().addListener(_sessionListener);
		buildCombo(SQLExplorerPlugin.getDefault().getSessionTreeModel());
	}

	protected void doSetInput(IEditorInput input) throws org.eclipse.core.runtime.CoreException {
		super.doSetInput(input);
		if (input instanceof SQLEditorInput) {
			_session = ((SQLEditorInput) input).getSession();
		}
	}

	public void dispose() {
		for (Iterator it = _colors.values().iterator(); it.hasNext();) {
			((Color) it.next()).dispose();
		}
		if (_sessionListener != null) {
			SQLExplorerPlugin.getDefault().getSessionTreeModel().removeListener(_sessionListener);
		}
		super.dispose();
	}

	/** Fills the session combo with the open sessions; a closed session is let go. */
	public void buildCombo(SessionTreeModel model) {
		if (_sessionCombo == null || _sessionCombo.getCombo().isDisposed()) {
			return;
		}
		SessionTreeNode[] sessions = model.getRoot().getSessionTreeNodes();
		boolean found = false;
		for (int i = 0; i < sessions.length; i++) {
			found |= sessions[i] == _session;
		}
		if (!found) {
			_session = null;
		}
		_sessionCombo.refresh(true);
		_catalogCombo.refresh(true);
	}

	public ISession getSession() {
		return _session;
	}

	public void setSession(ISession session) {
		_session = session;
		if (_sessionCombo != null) {
			_sessionCombo.refresh(true);
			_catalogCombo.refresh(true);
		}
	}

	public String getCommandSeparator() {
		return _separator == null ? ";" : _separator.getText(); //$NON-NLS-1$
	}

	public ISQLExecutionProgress getSQLExecutionProgress() {
		return new SqlExecProgress();
	}

	public ISourceViewer getSQLTextViewer() {
		return getSourceViewer();
	}

	public void setText(String text) {
		getSourceViewer().getDocument().set(text);
	}

	/** The open sessions; choosing one makes the editor run on it. */
	private class SessionCombo extends SQLEditorComboContributionItem {

		protected void refresh(boolean repopulate) {
			if (combo == null || combo.isDisposed()) {
				return;
			}
			SessionTreeNode[] sessions = SQLExplorerPlugin.getDefault().getSessionTreeModel().getRoot()
					.getSessionTreeNodes();
			if (repopulate) {
				String[] names = new String[sessions.length + 1];
				names[0] = Messages.SQLEditor_combo_text_connection;
				for (int i = 0; i < sessions.length; i++) {
					names[i + 1] = sessions[i].toString();
				}
				combo.setItems(names);
				selIndex = 0;
				for (int i = 0; i < sessions.length; i++) {
					if (sessions[i] == _session) {
						selIndex = i + 1;
					}
				}
			} else if (selIndex > 0 && selIndex <= sessions.length) {
				if (_session != sessions[selIndex - 1]) {
					_session = sessions[selIndex - 1];
					_catalogCombo.refresh(true);
				}
			} else if (selIndex == 0 && _session != null) {
				_session = null;
				_catalogCombo.refresh(true);
			}
			combo.select(selIndex);
			if (container != null && !container.isDisposed()) {
				container.getParent().layout();
			}
		}
	}

	/** The catalogs of the session's database; choosing one switches the connection to it. */
	private class CatalogCombo extends SQLEditorComboContributionItem {

		protected void refresh(boolean repopulate) {
			if (combo == null || combo.isDisposed()) {
				return;
			}
			if (!(_session instanceof SessionTreeNode) || !((SessionTreeNode) _session).supportsCatalogs()) {
				combo.setItems(new String[0]);
				combo.setEnabled(false);
				return;
			}
			SessionTreeNode session = (SessionTreeNode) _session;
			combo.setEnabled(true);
			try {
				if (repopulate) {
					List names = new ArrayList();
					ResultSet rs = session.getConnection().getConnection().getMetaData().getCatalogs();
					try {
						while (rs.next()) {
							names.add(rs.getString(1));
						}
					} finally {
						rs.close();
					}
					combo.setItems((String[]) names.toArray(new String[names.size()]));
					selIndex = names.indexOf(session.getCatalog());
				} else if (selIndex >= 0 && !combo.getItem(selIndex).equals(session.getCatalog())) {
					session.setCatalog(combo.getItem(selIndex));
				}
				if (selIndex >= 0) {
					combo.select(selIndex);
				}
			} catch (SQLException e) {
				SQLExplorerPlugin.error(Messages.SQLEditor_error_changing_catalog, e);
			}
			if (container != null && !container.isDisposed()) {
				container.getParent().layout();
			}
		}
	}

	/** The colour that the SQL explorer's preferences give one kind of text (ISQLColorConstants). */
	private Color color(String key) {
		IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		RGB rgb = PreferenceConverter.getColor(store, key);
		Color color = (Color) _colors.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			_colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * Colours the SQL text: keywords, quoted strings and comments in the colours of the
	 * preferences, the rest in the default colour.
	 */
	private class SQLSourceViewerConfiguration extends TextSourceViewerConfiguration {

		SQLSourceViewerConfiguration() {
			super(SQLExplorerPlugin.getTextEditorPreferenceStore());
		}

		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			IToken keyword = new Token(new TextAttribute(color(ISQLColorConstants.SQL_KEYWORD)));
			IToken string = new Token(new TextAttribute(color(ISQLColorConstants.SQL_STRING)));
			IToken single = new Token(new TextAttribute(color(ISQLColorConstants.SQL_SINGLE_LINE_COMMENT)));
			IToken multi = new Token(new TextAttribute(color(ISQLColorConstants.SQL_MULTILINE_COMMENT)));
			IToken other = new Token(new TextAttribute(color(ISQLColorConstants.SQL_DEFAULT)));
			WordRule words = new WordRule(new IWordDetector() {
				public boolean isWordStart(char c) {
					return Character.isLetter(c) || c == '_';
				}

				public boolean isWordPart(char c) {
					return Character.isLetterOrDigit(c) || c == '_' || c == '$';
				}
			}, other, true);
			for (int i = 0; i < KEYWORDS.length; i++) {
				words.addWord(KEYWORDS[i], keyword);
			}
			RuleBasedScanner scanner = new RuleBasedScanner();
			scanner.setRules(new IRule[] { new WhitespaceRule(new SQLWhitespaceDetector()), new EndOfLineRule("--", single), //$NON-NLS-1$
					new MultiLineRule("/*", "*/", multi), new SingleLineRule("'", "'", string), words }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			scanner.setDefaultReturnToken(other);
			PresentationReconciler reconciler = new PresentationReconciler();
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}
	}
}
