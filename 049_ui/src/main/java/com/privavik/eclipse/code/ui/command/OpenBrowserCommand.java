/*
 * Builds JSON window options sized to the active Eclipse shell and asks the engine to open a fixed
 * page in a browser window with them.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.EngineService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONObject;

public class OpenBrowserCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		JSONObject options = new JSONObject();
		options.put("name", "CodeMix Browser");
		
		Shell shell = PlatformUIUtil.getActiveShell();
		Rectangle bounds = shell.getBounds();
		
		// The window is inset 20 pixels on every side: a 1200x800 shell at (100,50) gives a
		// 1160x760 window at (120,70).
		options.put("width", bounds.width - 40);
		options.put("height", bounds.height - 40);
		
		options.put("x", bounds.x + 20);
		options.put("y", bounds.y + 20);
		
		options.put("frame", true);
		options.put("toolbar", true);
		options.put("autoHideMenuBar", true);
		options.put("skipTaskbar", true);
		
		// The webPreferences entries are nested as their own object under the webPreferences key
		// of the options.
		JSONObject webPreferences = new JSONObject();
		webPreferences.put("webSecurity", true);
		webPreferences.put("plugins", true);
		webPreferences.put("sandbox", true);
		
		options.put("webPreferences", webPreferences);
		
		// toJSONString serializes the whole tree, including the nested object, into the single
		// string the engine call takes.
		String optionsAsJSON = options.toJSONString();
		
		EngineService.getEngine().openBrowser("https://marketplace.visualstudio.com/items?itemName=ms-python.python", optionsAsJSON);
		return null;
	}
}
