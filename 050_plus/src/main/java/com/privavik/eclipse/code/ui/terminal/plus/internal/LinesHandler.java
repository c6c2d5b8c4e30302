/*
 * Keeps a sorted cache of screen lines, keyed by row and built from ScreenMirror updates.
 * processLines merges each incoming row's segments into the Line for that row, creating the Line
 * when it is new. It then trims the cache to a window around the changed rows. getSements,
 * getFirstRow and getLastRow read from the cache.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.ui.terminal.plus.internal.model.Line;

import java.util.Arrays;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

public class LinesHandler
{

	private static final int LINES_THRESHOLD = 500;
	private NavigableSet<Line> lines = new TreeSet<>();

	public void processLines( ScreenMirror screenMirror )
	{
		final LineReady[][] lines = screenMirror.getLineReady();

		if( lines != null && lines.length > 0 )
		{
			int i = 0;
			while( i < lines.length )
			{
				List<LineReady> segments = null;
				// Arrays.asList throws on a null row; the exception is caught and that row is
				// skipped.
				try
				{
					segments = Arrays.asList( lines[i] );
				}
				catch( final Throwable t )
				{
				}

				if( segments != null && !segments.isEmpty() )
				{
					// The row number comes from the first segment; null or empty rows never reach
					// this point.
					final int row = segments.get( 0 ).getRow();

					final boolean isNewLine = !this.lines.contains( new Line( row ) );

					final Line line = isNewLine ? new Line( row ) : this.lines.floor( new Line( row ) );

					if( isNewLine )
					{
						this.lines.add( line );
					}

					line.mergeSegments( segments );

				}
				i++ ;
			}
		}
		// Runs on every call, even when no lines arrived; rowChanges must hold at least a lower
		// and an upper bound.
		cleanLines(screenMirror.getRowChanges());		
	}


	public int getFirstRow()
	{
		if( this.lines.isEmpty() )
		{
			return -1;
		}
		return this.lines.first().getRow();
	}

	public int getLastRow()
	{
		if( lines.isEmpty() )
		{
			return -1;
		}
		return lines.last().getRow();
	}
	
	/**
	 * Drops lines ordered before the placeholder at rowChanges[0] - 500 and after the placeholder
	 * at rowChanges[1] + 500. For {1000, 1040}, rows 500 through 1540 stay. Clearing the views
	 * removes the entries from the backing set itself.
	 */
	public int[] cleanLines( int[] rowChanges )
	{
		int target = rowChanges[0] - LINES_THRESHOLD;
		NavigableSet<Line> headSet = lines.headSet( new Line(target) , false );
		if(headSet != null && !headSet.isEmpty())
		{			
			headSet.clear();
		}
		
		target = rowChanges[1] + LINES_THRESHOLD;
		headSet = lines.descendingSet().headSet( new Line(target) , false );
		if(headSet != null && !headSet.isEmpty())
		{			
			headSet.clear();
		}
	
		return rowChanges;
	}
	
	public List<LineReady> getSements(int row){
		Line placeHolder =new Line(row);
		if(lines.contains(placeHolder))		
		{
			return lines.floor(placeHolder).getSegments();	
		}
		return null;

	}

}
