/*
 * Forwards engine state changes to every registered status-bar control on the display thread. The
 * single instance subscribes to the engine when the class is first used.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CodeStatusBarService implements IEngineStateHandler {
	private static final CodeStatusBarService instance = new CodeStatusBarService();
	private List<CodeStatusBarControl> statusBars = new ArrayList<>(2);
	
	private CodeStatusBarService() {
		EngineService.getEngine().addEngineStateHandler(this);
	}
	
	public static CodeStatusBarService getInstance() {
		return instance;
	}
	
	public void registerControl(CodeStatusBarControl control) {
		statusBars.add(control);
		// Pushes the current state right away so a new control does not wait for the next change.
		control.stateChanged(EngineService.getEngine().getCurrentState());
	}
	
	public void unregisterControl(CodeStatusBarControl control) {
		statusBars.remove(control);
	}
	
	@Override
	public void onEngineStateChange(EngineState state) {
		// A DISCONNECTED event that arrives when the workbench is absent or its display is
		// disposed is dropped instead of being queued.
		if (statusBars != null) {
			if (state == EngineState.DISCONNECTED && 
					(PlatformUI.getWorkbench() == null || 
					PlatformUI.getWorkbench().getDisplay().isDisposed()) ) {
				return;
			}
			Display.getDefault().asyncExec(() -> {
				for (CodeStatusBarControl control:statusBars) {
					// Controls disposed since they registered are skipped but stay in the list.
					if (!control.isDisposed()) {
						control.stateChanged(state);
					}
				}
			});
		}
	}
}
