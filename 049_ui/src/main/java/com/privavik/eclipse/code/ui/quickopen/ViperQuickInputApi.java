/*
 * Connects quick-pick and quick-input requests from the engine API to workbench UI objects built
 * on the active workbench window. Each show call replaces the stored UI object. The matching hide
 * call hides it and drops the reference, so later item updates or hides do nothing until the next
 * show. Every method returns an already completed future, and showQuickPick completes with an
 * empty string as soon as the items are set, without waiting for a selection.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;

import java.util.concurrent.CompletableFuture;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ViperQuickInputApi implements IViperQuickInputApi {

	// QuickPick
	private QuickPickInterface inputPickUI;
	private QuickShowOptions so;
	// Show QuickInput

	private QuickInputTextInterface inputTextUI;

	@Override
	public CompletableFuture<String> showQuickPick(ShowQuickPickArguments quickPickArguments) {

		IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		inputPickUI = new QuickPickInterface(workBenchWindow, quickPickArguments);

		so = new QuickShowOptions();
		so.setPlaceholder(quickPickArguments.placeholder);

		inputPickUI.setInputItems(quickPickArguments.items);
		return CompletableFuture.completedFuture("");
	}

	public CompletableFuture<Void> hideQuickPick() {
		if (inputPickUI != null) {
			inputPickUI.hide();
		}
		inputPickUI = null;
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Items go only to the quick pick currently stored; before any show, or after hideQuickPick,
	 * they are dropped without effect.
	 */
	public CompletableFuture<Void> setQuickPickItems(QuickPickItemOrSeparator[] items) {
		if (inputPickUI != null) {
			inputPickUI.setInputItems(items);
		}
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> showQuickInput(ShowQuickInputArguments args) {
		IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		inputTextUI = new QuickInputTextInterface(workBenchWindow, args);
		inputTextUI.show();
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> hideQuickInput() {
		if (inputTextUI != null) {
			inputTextUI.hide();
		}
		inputTextUI = null;
		return CompletableFuture.completedFuture(null);
	}

}
