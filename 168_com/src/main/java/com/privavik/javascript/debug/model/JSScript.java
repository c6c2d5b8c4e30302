/*
 * Wraps one jsdIScript from the engine as a debug element, exposing its file name, function name,
 * line range and tag. It sets and clears breakpoints on a line by first turning the line into a
 * program counter with lineToPc. A count of breakpoints set lets clearAllBreakpoints skip the
 * engine when none exist. The display label is built once and cached. An optional parent JSScript
 * is kept; JSTopLevelScript passes null.
 */
package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.jsdIScript;

/**
 * 
 * The model for debugging JavaScripts that have been sourced into DOMs.
 */
public class JSScript extends JSDebugElement {

    private final jsdIScript script;
    private JSScript parent;
    /**
     * Raised by setBreakpointOnLine, lowered by clearBreakpointOnLine and reset only by
     * clearAllBreakpoints.
     */
    private int setBreakpointCount = 0;
    /**
     * Built on the first getLabel call and not rebuilt afterwards.
     */
    private String simpleLabel;
	
	/** Template used to generate a script label */
	private static final String NAME_FORMAT = Messages.JSScript_label; 

    /**
     * Constructs a new debug element in the given debug target
     * 
     * @param target debug target
     */
    public JSScript( JSDebugTarget target, jsdIScript script, JSScript parent ) {
        super( target );
        this.script = script;
        this.parent = parent;
    }
    
    public String getURL() {
    	return script.getFileName();
    }
    
    public String getFunctionName () {
    	String result = script.getFunctionName();
    	// A null name becomes empty so that getFunctionLabel maps it to the top-level label.
    	if (result == null)
    		return ""; //$NON-NLS-1$
    	return result;
    }
    
    public int getBaseLineNumber () {
    	return (int) script.getBaseLineNumber(); //FIXME A script can have more than 2^31 lines?
    }
    
    public int getLineExtent () {
    	return (int) script.getLineExtent(); //FIXME A script can have more than 2^31 lines?
    }
    
    public long getTag () {
    	return script.getTag();
    }
    
    public void clearAllBreakpoints () {
    	// The count is reset only after the clear succeeds or the script is already invalid; if an
    	// XPCOMException is thrown it keeps its value, so a later call tries again.
    	if (setBreakpointCount > 0) {
    		try {
    			if (script.getIsValid())
	    			script.clearAllBreakpoints();
    			setBreakpointCount = 0;
    		} catch (XPCOMException e) {
    			JSDebugPlugin.log("Could not clear breakpoints", e); //$NON-NLS-1$
    		}
    	}
    }
    
	public boolean isLineExecutable (int line) {
		long base = script.getBaseLineNumber();
		long extent = script.getLineExtent();
		if (line >= base && line <= base + extent) {
			if (line == base || script.isLineExecutable(line, 1))
				return true;
		}
		return false;
	}
	
	public void setBreakpointOnLine(int line) {
		long pc = script.lineToPc(line, 1);
		script.setBreakpoint(pc);
		setBreakpointCount++;
	}
	
	public void clearBreakpointOnLine(int line) {
		long pc = script.lineToPc(line, 1);
		script.clearBreakpoint(pc);
		setBreakpointCount--;
	}
    
    /**
     * Static so a label can be built from a URL and function label without an instance; the URL is
     * format argument 0 and the function label argument 1.
     */
    public static String getLabel(String url, String functionLabel) {
    	return MessageFormat.format(NAME_FORMAT,	new Object[] { url, functionLabel });
    }
    
    public String getLabel () {
		if (simpleLabel == null)
			simpleLabel = getLabel(getURL(), getFunctionLabel());
		return simpleLabel;
    }
    
    public String getFunctionLabel () {
    	return getFunctionLabel(getFunctionName());
    }
    
    public static String getFunctionLabel(String functionName) {
    	// A null or empty name means top-level code and gets the top-level script label.
    	return functionName == null || functionName.length() == 0 ? Messages.JSScript_topLevelScript_label : functionName ;
    }
    
    public List getChildren() {
    	// A plain script has no children; JSTopLevelScript overrides this.
    	return Collections.EMPTY_LIST;
    }
    
    public String getLocation () {
    	return getURL();
    }
    
    public String getName () {
    	return getLabel();
    }
    
    public JSScript getParent () {
    	return parent;
    }
}
