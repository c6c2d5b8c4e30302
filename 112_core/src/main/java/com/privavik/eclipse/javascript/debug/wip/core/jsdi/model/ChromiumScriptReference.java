/*
 * Represents one source URI in the debugged VM, which may be backed by several Chromium scripts
 * sorted by start position, and builds their combined text. When source maps are enabled, each
 * added script's map yields child references for the original sources. Lookups from VM positions
 * descend into these children through getSourceLocation, while breakpoints go from workspace lines
 * to a VM target through the location translator. The script list serves as the lock for list
 * changes and for the cached source; each list change clears that cache, so source() rebuilds it
 * on its next call.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.code.common.core.node.server.internal.IndexedList;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMapPosition;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.util.URIUtil;
import org.chromium.sdk.Breakpoint;
import org.chromium.sdk.Script;
import org.eclipse.wst.jsdt.debug.core.jsdi.Location;

/**
 * Implements a script reference for chromium.
 */
public class ChromiumScriptReference extends ChromiumMirrorBase implements
		IChromiumScriptReference {

	private URI sourceURI;

	private final List<Script> scripts;
	private String source;
	private Map<Script, SourceMap> sourceMaps;
	private IndexedList<String, IChromiumScriptReference> children;

	public ChromiumScriptReference(ChromiumVirtualMachine machine, URI sourceURI) {
		super(machine);
		this.sourceURI = sourceURI;
		// File URIs are rebuilt from their percent-encoded scheme-specific part alone. If encoding
		// or parsing fails, the original URI is kept and the error is logged.
		if ("file".equals(sourceURI.getScheme())) {
			try {
				String encodedPath = URIUtil.encodePath(sourceURI.getSchemeSpecificPart(), "UTF-8");
				this.sourceURI = new URI(encodedPath);
			} catch (Exception e) {
				JSDebugCore.getDefault().log(e);
			}
		}
		this.scripts = new ArrayList<Script>();
	}

	/**
	 * Orders scripts by start line, then by start column. This lets getScript(int) binary-search
	 * by line and lets ensureSourceCreated emit scripts in document order.
	 */
	private static final Comparator<Script> SCRIPTS_COMPARATOR = new Comparator<Script>(){

		public int compare(Script o1, Script o2) {
			int res = o1.getStartLine() - o2.getStartLine();
			if (res == 0)
				res = o1.getStartColumn() - o2.getStartColumn();
			return res;
		}
	};
	
	public List<IChromiumScriptReference> addScript(Script script) {
		synchronized (this.scripts) {
			// Adding a script that is already known changes nothing and reports no new children.
			if (this.scripts.contains(script))
				return Collections.emptyList();
			this.scripts.add(script);
			Collections.sort(this.scripts, SCRIPTS_COMPARATOR);
			this.source = null;
			//add to sourcemaps
			if (machine.sourceMapsEnabled()) {
				SourceMap sourceMap = null;
				try {
					sourceMap = SourceMap.create(script.getSource(), this.sourceURI());
				} catch (Exception e) {
					JSDebugCore.getDefault().log("Failed to obtain source map for script {0}: {1}", e, new String[]{this.sourceURI.toString(), e.getMessage()});
				}
				if (sourceMap != null) {
					if (this.sourceMaps == null) 
						this.sourceMaps = new HashMap<Script, SourceMap>();
					this.sourceMaps.put(script, sourceMap);
					return createChildren(sourceMap);
				}
			}
			return Collections.emptyList();
		}
	}

	private List<IChromiumScriptReference> createChildren(SourceMap sourceMap) {
		if (this.children == null)
			this.children = new IndexedList<String, IChromiumScriptReference>();
		List<IChromiumScriptReference> res = new ArrayList<IChromiumScriptReference>();
		for (String name : sourceMap.getSourceNames()) {
			ChromiumSourceMapScriptReference child = new ChromiumSourceMapScriptReference(this.machine, this, sourceMap, name);
			this.children.addItemWithKey(name, child);
			res.add(child);
		}
		return res;
	}
	
	
	public List<IScriptReference> getChildren() {
		return this.children == null ? Collections.<IScriptReference>emptyList() : Collections.<IScriptReference>unmodifiableList(this.children.getItemList());
	}

	public boolean removeScript(Script script) {
		synchronized (this.scripts) {
			this.scripts.remove(script);
			this.source = null;
			// Tells the caller whether the reference has no scripts left.
			return this.scripts.isEmpty();
		}
	}

	public boolean isScriptFile() {
		synchronized (this.scripts) {
			if (this.scripts.size() == 1 && this.scripts.get(0).getStartLine() == 0 && this.scripts.get(0).getStartColumn() == 0 && this.scripts.get(0).getName() != null)
				return true;
			return false;
		}
	}

	public Script getScript() {
		synchronized (this.scripts) {
			return isScriptFile() ? this.scripts.get(0) : null; 
		}
	}
	
	public List<Location> allLineLocations() {
		throw new UnsupportedOperationException();
	}

	public Location lineLocation(int lineNumber) {
		return lineLocation(lineNumber, 0);
	}

	public Location lineLocation(long lineNumber, long columnNumber) {
		return new ChromiumLocation(this.machine, this, lineNumber, columnNumber, null);
	}

	public List<Location> allFunctionLocations() {
		return Collections.emptyList();
	}

	public Location functionLocation(String functionName) {
		return null;
	}

	public int getStartLine() {
		return 0;
	}

	
	public String source() {
		synchronized (this.scripts) {
			ensureSourceCreated();
			return this.source;
		}
	}

	private void ensureSourceCreated() {
		if (this.source != null)
			return;
		StringBuilder builder = new StringBuilder();
		int curLine = 0;
		for (Script s : this.scripts) {
			String source = s.getSource();
			if (source != null) {
				int startLine = s.getStartLine();
				while (curLine < startLine) {
					builder.append("/* non JS */\n");
					curLine++;
				}
				// A script starting past column 1 gets one filler marker in front of its first
				// line; its exact column is not reproduced.
				if (s.getStartColumn() > 1)
					builder.append("/* non JS */") ;
				// For this event-handler wrapper, the newline before the closing braces is
				// removed, so the closing text joins the previous line and adds no line of its
				// own.
				if (source.startsWith("(function() {with (this[2]) {with (this[1]) {with (this[0]) {return function(event) {") && source.endsWith("\n};}}}})"))
					source = source.substring(0, source.length() - "\n};}}}})".length()) + "};}}}})";
				// A line longer than 10000 characters is cut after 10000 characters and marked,
				// and the rest of it up to the newline is skipped. The newline itself is still
				// counted, so later line numbers stay aligned.
				final int maxLineLen = 10000;
				char[] content = source.toCharArray();
				int start = 0;
				int end = -1;
				int lineLen = 0;
				while(++end < content.length) {
					if (content[end] == '\n') {
						lineLen = 0;
						curLine++;
					} else
						lineLen++;
					if (lineLen > maxLineLen) {
						// truncate the overly long line and skip to its end
						builder.append(content, start, end - start);
						builder.append("... /* truncated too long line*/");
						do ++end;
						while (end < content.length  && content[end] != '\n');
						start = end;
						// Steps back one position so that the loop's pre-increment lands on the
						// newline and counts it.
						end--;
					}
				}
				// Flushes whatever follows the last truncation; when nothing was truncated, this
				// is the whole script.
				if (start < end)
					builder.append(content, start, end - start);
			}
		}
		this.source = builder.toString();
	}
	
	public URI sourceURI() {
		return this.sourceURI;
	}


	private Script getScript(int lineNumber) {
		synchronized (this.scripts) {
			int start = 0;
			int end = this.scripts.size() - 1;
			while (start < end) {
				int mid = (start + end + 1) / 2;
				if (this.scripts.get(mid).getStartLine() <= lineNumber)
					start = mid;
				else
					end = mid - 1;
			}
			return this.scripts.get(start);
		}
	}
	
	
	/**
	 * Uses the script id when there is one; scripts without an id are targeted by name.
	 */
	private Breakpoint.Target getTarget(int lineNumber) {
		Script script = getScript(lineNumber);
		if (script.getId() != null)
			return new Breakpoint.Target.ScriptId(script.getId());
		return new Breakpoint.Target.ScriptName(script.getName());
	}

	@Override
	public int hashCode() {
		return this.sourceURI.hashCode();
	}

	/**
	 * Two references are equal only when they share the same machine instance and the same URI;
	 * hashCode uses the URI alone, which stays consistent with this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ChromiumScriptReference))
			return false;
		ChromiumScriptReference ref = (ChromiumScriptReference)obj;
		if (ref.machine != this.machine)
			return false;
		return this.sourceURI.equals(ref.sourceURI);
	}

	public Location getSourceLocation(long line, long column, String functionName) {
		// Lines below 1 give a location at line -1, column 0, without consulting source maps or
		// the translator.
		if (line < 1)
			return new ChromiumLocation(machine, this, -1, 0, functionName);
		if (this.sourceMaps != null) {
			Script script = getScript((int)line);
			SourceMap sm = this.sourceMaps.get(script);
			// If the script covering this line has a map, the source name of the original position
			// selects the child, which may recurse further through nested maps.
			if (sm != null) {
				SourceMapPosition pos = sm.getOriginalPositionFor(line, column, true);
				if (pos != null) {
					IChromiumScriptReference child = this.children.getItemByKey(pos.getSource());
					return child.getSourceLocation(pos.getLine(), pos.getColumn(), functionName);
				}
			}
		}
		// Without a mapping, only the line goes through the location translator; the column is
		// passed on unchanged.
		return new ChromiumLocation(machine, this, machine.getLocationTranslator().vmToWorkspaceSource(this, (int)line), column, functionName);
	}

	public ChromiumVMBreakpointLocation getBreakpointLocation(long lineNumber, long columnNumber) {
		lineNumber = machine.getLocationTranslator().workspaceSourceToVm(this, (int) lineNumber - 1);
		return new ChromiumVMBreakpointLocation(getTarget((int) lineNumber), lineNumber, columnNumber);
	}

	public boolean sourceMapOriginated() {
		// it is not from source map
		return false;
	}
	
	public SourceMap getParentSourceMap() {
		return null;
	}
	
	public SourceMap[] getSourceMaps() {
		if (this.sourceMaps == null)
			return new SourceMap[0];
		// The array follows the HashMap's order, not the script order.
		return this.sourceMaps.values().toArray(new SourceMap[this.sourceMaps.values().size()]);
	}
}
