/*
 * Adds up the JavaScript debug run and debug launch counters found under the jsdebug metrics node,
 * and renders the total as an HTML paragraph. Callers reset the total and then feed entries
 * through accept before asking for the description.
 */
package com.privavik.eclipse.javascript.debug.ui.metrics;

import com.privavik.eclipse.monitor.BaseDescribingMetricsVisitor;
import com.privavik.eclipse.monitor.IMetricsData;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class JSDebugMetricsVisitor extends BaseDescribingMetricsVisitor
{

	private static final IPath JSDEBUG_NODE = new Path( "webclipse/jsdebug" );
	private static final String RUN_LAUNCHES = "runCount";
	private static final String DEBUG_LAUNCHES = "debugCount";

	/**
	 * How many times debugging was started
	 */
	private long sessionsCount;


	public String getDescription()
	{
		if ( sessionsCount > 0 )
		{
			String sessions = sessionsCount > 1 ? "sessions" : "session";
			return String.format( "<p>- Started <b>%d</b> JavaScript debugging %s</p>", sessionsCount,
					sessions );
		}
		// With zero sessions the result is empty, so this visitor adds nothing to the combined
		// description.
		return "";
	}


	public IPath getNodePath()
	{
		return JSDEBUG_NODE;
	}


	public void reset()
	{
		sessionsCount = 0;
	}


	public void accept( IMetricsData data )
	{
		if ( shouldRecord( data ) )
		{
			sessionsCount += getLongIntValue( data );
		}
	}


	private boolean shouldRecord( IMetricsData data )
	{
		String name = data.getName();
		// Both counter names feed one total, so a node with runCount 2 and debugCount 3 reports 5
		// sessions.
		if ( ( RUN_LAUNCHES.equals( name ) || DEBUG_LAUNCHES.equals( name ) )
				&& JSDEBUG_NODE.isPrefixOf( data.getPath() ) )
		{
			return true;
		}
		return false;
	}
}
