package com.privavik.eclipse.javascript.debug.core.jsdi.model;

import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;

import java.util.List;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

/**
 * Script reference that can be tied to source maps. It is either generated code with source maps
 * and original children, or an original source reached through a parent source map.
 */
public interface IScriptReference extends ScriptReference{

	public int getStartLine();

	/**
	 * Returns a list of IScriptReference objects that represent 
	 * the originating source files.
	 */
	public List<IScriptReference> getChildren();

	/**
	 * Returns true if this IScriptReference object was originated 
	 * by a source map.
	 */
	public boolean sourceMapOriginated();
	
	/**
	 * Returns the source map that contains this script reference
	 * as one of the original references.
	 */
	public SourceMap getParentSourceMap();
	
	/**
	 * Returns the SourceMap objects associated with this 
	 * IScriptReference object
	 */
	public SourceMap[] getSourceMaps();

	/**
	 * Creates a Location for a given file line number and column number.
	 * @param lineNumber
	 * @param columnNumber
	 */
	public Location lineLocation(long lineNumber, long columnNumber);
	
}
