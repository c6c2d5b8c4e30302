/*
 * Represents one original source named in a parent's source map, forming a tree under a
 * ChromiumScriptReference. Its text comes from the content embedded in the parent map, and that
 * text may carry its own source map whose sources become further children. Conversions toward the
 * VM (lineLocation and getBreakpointLocation) map through the parent map to generated positions
 * and delegate up to the parent. getSourceLocation works in the other direction, mapping down
 * through this reference's own map into its children.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.code.common.core.node.server.internal.IndexedList;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMapPosition;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.wst.jsdt.core.UnimplementedException;
import org.eclipse.wst.jsdt.debug.core.jsdi.Location;

public class ChromiumSourceMapScriptReference extends ChromiumMirrorBase implements IChromiumScriptReference {

	private IChromiumScriptReference parent;
	private SourceMap parentSourceMap;
	private String name;
	/**
	 * Built with URI.create, so a source name that is not a valid URI makes the constructor throw
	 * IllegalArgumentException.
	 */
	private URI nameURI;
	private IndexedList<String, IChromiumScriptReference> children;
	private SourceMap thisSourceMap;

	public ChromiumSourceMapScriptReference(ChromiumVirtualMachine machine, IChromiumScriptReference parent, SourceMap map, String name) {
		super(machine);
		this.parent = parent;
		this.parentSourceMap = map;
		this.name = name;
		this.nameURI = URI.create(name);
		try {
			// Must run after parentSourceMap and name are set, because source() reads them. If
			// parsing fails, this reference has no map and no children.
			this.thisSourceMap = SourceMap.create(source(), nameURI);
		} catch (Exception e) {
			//source map parsing failed, log and continue without it
			JSDebugCore.getDefault().log("Failed to obtain source map for script {0}: {1}", e, new String[]{this.nameURI.toString(), e.getMessage()});
		}
		if (this.thisSourceMap != null)
			createChildren();
	}
	

	private void createChildren() {
		if (this.children == null)
			this.children = new IndexedList<String, IChromiumScriptReference>();
		for (String name : thisSourceMap.getSourceNames()) {
			// Each child maps through this reference's own map, so the recursion stops at content
			// that carries no parseable map.
			ChromiumSourceMapScriptReference child = new ChromiumSourceMapScriptReference(this.machine, this, this.thisSourceMap, name);
			this.children.addItemWithKey(name, child);
		}
	}

	public List allLineLocations() {
		throw new UnimplementedException();
	}

	public Location lineLocation(int lineNumber) {
		return lineLocation(lineNumber, 0);
	}

	public Location lineLocation(long line, long column) {
		// Maps an original position to the generated position in the parent's text; the result is
		// null when the map has no such mapping.
		SourceMapPosition pos = this.parentSourceMap.getGeneratedPositionFor(this.name, line, column);
		if (pos != null)
			return parent.lineLocation(pos.getLine(), pos.getColumn());
		return null;
	}

	public List allFunctionLocations() {
		return Collections.emptyList();
	}

	public Location functionLocation(String functionName) {
		return null;
	}

	public String source() {
		return parentSourceMap.getSourceContentFor(this.name);
	}

	public URI sourceURI() {
		return this.nameURI;
	}

	public int getStartLine() {
		return 0;
	}

	public ChromiumVMBreakpointLocation getBreakpointLocation(long line, long column) {
		SourceMapPosition pos = this.parentSourceMap.getGeneratedPositionFor(this.name, line, column);
		// Unlike lineLocation, a missing mapping here raises a RuntimeException naming the script
		// and line, instead of returning null.
		if (pos == null)
			throw new RuntimeException(MessageFormat.format("Cannot find generated position for script {0}, line {1}", this.name, line));
		return parent.getBreakpointLocation(pos.getLine(), pos.getColumn());
	}

	public Location getSourceLocation(long line, long column, String functionName) {
		if (this.thisSourceMap != null) {
			SourceMapPosition pos = this.thisSourceMap.getOriginalPositionFor(line, column, true);
			if (pos != null) {
				IChromiumScriptReference child = this.children.getItemByKey(pos.getSource());
				return child.getSourceLocation(pos.getLine(), pos.getColumn(), functionName);
			}
		}
		// Positions without a deeper mapping are reported in this reference as given, with no
		// location translator applied.
		return new ChromiumLocation(this.machine, this, line, column, functionName);
	}

	public List<IScriptReference> getChildren() {
		return this.children == null ? Collections.<IScriptReference>emptyList() : Collections.<IScriptReference>unmodifiableList(this.children.getItemList());
	}

	public boolean sourceMapOriginated() {
		return true;
	}


	/**
	 * Always counts as a script file, so WipDebugEventProcessor resumes after its load without
	 * asking the superclass.
	 */
	public boolean isScriptFile() {
		return true;
	}
	
	public SourceMap getParentSourceMap() {
		return this.parentSourceMap;
	}
	
	public SourceMap[] getSourceMaps() {
		return thisSourceMap != null ? new SourceMap[]{thisSourceMap} : new SourceMap[0];
	}
}
