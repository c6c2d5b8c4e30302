/*
 * Progress-reporting SQL run set up with an SQLEditor through init, which afterwards reports any
 * failure and whether it was an SQL error.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;

import org.eclipse.jface.operation.IRunnableWithProgress;

public interface ISQLExecutionProgress extends IRunnableWithProgress {

	void init(SQLEditor editor);

	Throwable getException();

	boolean isSqlError();

}
