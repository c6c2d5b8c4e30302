/*
 * Offers "View in Browser" for Django files once something is bound to loopback port 8000, and
 * points it at that address. isVisible runs its checks in order and stops at the first failure.
 * First it checks that the port is in use. Then it resolves a Python path, runs "-m django
 * --version" with it, and checks that the file is a Django file. Last, it requires at least one
 * available browser. Any exception along the way is logged and hides the action.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.ExecutableLocator;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.actions.PythonWebUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * For Django files, view the application served on the local port 8000 in the web browser
 */
public class PythonViewInBrowser extends ViewinBrowserPanel {

	public PythonViewInBrowser() {
		super("View in Browser", "python-open-in-browser" );
	}
	
	@Override
	public boolean isVisible() {
		// only shown while something is listening on the port
		if ( isFreePort(8000) ) {
			return false;
		}
		
		try {
			Setting setting = SettingsValidationService.getInstance().getSetting("python.pythonPath");
	        String pythonPath = setting.getProgrammaticDefault();
	        
	        SettingsScope scope = new SettingsScope();
	        scope.setScope(SettingsScope.Scope.workspace);
	        // Waits at most 5 seconds for the engine, and a timeout throws, so the action is
	        // hidden rather than blocking.
	        String preferencePath = EngineService.getEngine().getSettingValue("python.pythonPath", scope).get(5L, TimeUnit.SECONDS);
			// The workspace value wins only if it is not blank; "  " falls back to the setting's
			// programmatic default.
			if ( preferencePath != null && preferencePath.trim().length() > 0 ) {
				pythonPath = preferencePath;
			}
			
			if ( pythonPath == null || pythonPath.trim().length() == 0 ) {
				return false;
			}
			
			String command = ExecutableLocator.getExecutableOutput(new String[] {pythonPath, "-m", "django", "--version"});
			// No output, or Python's "No module named django" message (matched
			// case-insensitively), means Django is not installed for this interpreter.
			if ( command == null || command.toLowerCase().contains("no module") ) {
				return false;
			}
			
			if ( !PythonWebUtil.isDjango(file) ) {
				return false;
			}
			
		} catch (Exception e) {
			// this method should never bubble up exceptions
			CodeUI.getDefault().log(e); // but report errors to log
			return false;
		}
		
		// check for available browser
		return !BrowserManager.getInstance().getAvailableBrowsers().isEmpty();
	}

	@Override
	public TargetURL getBestURL() {
		return TargetURL.newURL(file, true, "http://127.0.0.1:8000");
	}


	private boolean isFreePort(int port){
		ServerSocket serverSocket = null;
		try{
			byte[] localAddr = new byte[]{127, 0, 0, 1};
			serverSocket = new ServerSocket(port, 256, InetAddress.getByAddress(localAddr));

		}catch(IOException e){
			return false;

		} finally {
			if( serverSocket != null ){ 
				try {
					serverSocket.close();
				} catch(Exception e){
					// ignore
				}
			}
		}

		return true;
	}
	
}
