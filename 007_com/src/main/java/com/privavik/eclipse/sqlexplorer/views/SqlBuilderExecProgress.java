/*
 * Runs a SQL string on a supplied connection under an Eclipse progress monitor, passing it through
 * the inherited query processing and then showing the gathered results.
 */
package com.privavik.eclipse.sqlexplorer.views;

import java.util.ArrayList;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.core.runtime.IProgressMonitor;

public class SqlBuilderExecProgress extends SqlExecProgress {

	private SQLConnection connection;

	public SqlBuilderExecProgress () {
	}
	
	/**
	 * Call before run; it also resets the error fields set by an earlier run.
	 */
	public void init(String sql, SQLConnection conn) {
		_sql = sql;
		connection = conn;
		_exception = null;
		_sqlError = false;
	}
	
	
	@Override
	public void run(IProgressMonitor monitor) {
		// The start time is passed to showResults with the collected result list.
		long start = System.currentTimeMillis();
		ArrayList rsList = new ArrayList ();
		processQuery(_sql, connection, monitor, rsList);
		
		showResults(rsList, start);
		
	}
	
	
	
}
