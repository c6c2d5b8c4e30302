package com.privavik.eclipse.sqlexplorer.actions;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;

import java.lang.reflect.Field;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * Edit > Format SQL in a SQL editor that has no connection chosen: the text is formatted all the
 * same. The editor is made without the workbench, with its text viewer on a plain shell.
 */
public class FormatSqlActionTest {

	private Shell shell;

	@After
	public void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void formatsTheTextOfAnEditorWithNoConnection() throws Exception {
		shell = new Shell(Display.getDefault());
		SourceViewer viewer = new SourceViewer(shell, null, SWT.NONE);
		viewer.setDocument(new Document("select c.name, count(*) from customer c join orders o on o.customer_id = c.id group by c.name;"));
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		SQLEditor editor = (SQLEditor) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(SQLEditor.class);
		Field viewerField = AbstractTextEditor.class.getDeclaredField("fSourceViewer");
		viewerField.setAccessible(true);
		viewerField.set(editor, viewer);

		FormatSqlAction action = new FormatSqlAction();
		action.setActiveEditor(null, editor);
		action.run(null);

		assertEquals("SELECT c.name, count (*)\nFROM customer c\n    JOIN orders o ON o.customer_id = c.id\nGROUP BY c.name;",
				viewer.getDocument().get());
	}
}
