/*
 * Reformats every statement in the active SQL editor in place. The editor arrives through
 * setActiveEditor and is dropped by dispose, so run needs setActiveEditor to have been called
 * first. getQueries splits the widget text with the tokenizer. run then passes each piece through
 * a fresh reformatter, joins the results and replaces the whole document with the joined text.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.format.CodeReformator;
import com.privavik.eclipse.sqlexplorer.format.CommentSpec;
import com.privavik.eclipse.sqlexplorer.utils.MEQueryTokenizer;
import com.privavik.eclipse.sqlexplorer.views.SqlExecProgress;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class FormatSqlAction extends Action implements IEditorActionDelegate, IActionDelegate2 {

	private SQLEditor editor;

	/* (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    	// The cast means any editor that is not an SQLEditor fails here with ClassCastException.
    	editor = (SQLEditor) targetEditor;
    }

	/* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
	public void run(IAction action) {
		List queries = getQueries();
		CommentSpec[] commentSpecs = new CommentSpec[] {
				new CommentSpec("/*", "*/"), //$NON-NLS-1$ //$NON-NLS-2$
				new CommentSpec("--", "\n"),
		};
		
		String statementSep = editor.getCommandSeparator();
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = queries.iterator(); iter.hasNext();) {
			String query = (String) iter.next();
			CodeReformator cr = new CodeReformator(statementSep, commentSpecs);
			String reformatedText = cr.reformat(query);
			// The separator is appended after every query, including the last one; with separator
			// ";" and queries a and b, the buffer becomes reformat(a);reformat(b);.
			buf.append(reformatedText + statementSep);
		}
		
		IDocument document = editor.getSQLTextViewer().getDocument();
		// The full document text is replaced, not the selection; when the editor held no queries,
		// the loop adds nothing and the document becomes empty.
		document.set(buf.toString());
    }

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Splits the editor text into single queries.
	 */
	private List getQueries() {
		// Splitting uses the editor's command separator, the same one used when joining.
		SQLConnection connection = editor.getSession() == null ? null : editor.getSession().getConnection();

		String[] slComments = SqlExecProgress.getComments(false);
		char[] quoteChars = SqlExecProgress.getQuoteChars(connection);
		StyledText textWidget = editor.getSQLTextViewer().getTextWidget();
		String sql = textWidget.getText();
		MEQueryTokenizer tokenizer = new MEQueryTokenizer(sql, editor.getCommandSeparator(), slComments,
				quoteChars, 0);
		List queries = new LinkedList();
		while (tokenizer.hasQuery()) {
			MEQueryTokenizer.MEQuery meQuery = tokenizer.nextQuery();
			queries.add(meQuery.getQuery());
		}
		return queries;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate2#dispose()
	 */
	public void dispose() {
		// After dispose the editor reference is gone, so a later run would fail with
		// NullPointerException.
		editor = null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
	 */
	public void init(IAction action) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(IAction action, Event event) {
		// Events are handled exactly like run(IAction); the event itself is ignored.
		run(action);
	}
}
