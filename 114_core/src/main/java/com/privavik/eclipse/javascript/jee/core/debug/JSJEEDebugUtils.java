package com.privavik.eclipse.javascript.jee.core.debug;

public class JSJEEDebugUtils {

	/**
	 * Removes one starting and one ending slash from given path.
	 * 
	 * <ul> 
	 * 	<li> /my//path// -&gt; my//path/</li> 
	 *  <li> //my/path/ -&gt; /my/path</li> 
	 *  <li> my/path -&gt; my/path</li> 
	 *  <li> my/ -&gt; my</li> 
	 *  <li> / -&gt;'' </li> 
	 *  </ul>
	 * 
	 * @param path
	 * @return processed path
	 */
	public static String trimSlashes(String path) {
		// The length check keeps "/" from yielding substring(1, 0); it becomes "". An empty path
		// stays empty.
		return path.substring(path.startsWith("/") ? 1 : 0, path.length() - ((path.endsWith("/") && path.length() > 1) ? 1 : 0));
	}

}
