/*
 * Declares the callbacks that report user actions in the quick pick and quick input, such as
 * accepting, changing the active or selected items, typing text, hiding, and pressing item
 * buttons. It also declares a filter request that returns highlight ranges, and it inherits the
 * cached image lookup.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.IApiBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface IViperQuickInputEvents extends IApiBase, IViperQuickInputCachedApi {

	/**
	 * Named subclasses keep their element type in the generic superclass signature, which is
	 * visible at runtime through reflection.
	 */
	public static class Highlights extends ArrayList<Integer> {
		private static final long serialVersionUID = 1178126458395285157L;
	}

	public static class ItemHighlights extends ArrayList<Highlights> {
		private static final long serialVersionUID = -4817917985833865183L;
	}

	CompletableFuture<Void> onDidAcceptPick();

	/**
	 * @param selectedItems
	 */
	CompletableFuture<Void> onDidChangeActive(List<Integer> selectedItems);

	/**
	 * @param selectedItems
	 */
	CompletableFuture<Void> onDidChangeSelection(List<Integer> selectedItems);

	/**
	 * @param value
	 */
	CompletableFuture<Void> onDidChangeInputText(String value);

	/**
	 * @param inputText
	 */
	CompletableFuture<Void> onDidAcceptInputText(String inputText);

	CompletableFuture<Void> onDidHideInputText();

	/**
	 * The result maps a string key to the highlight lists for one item's text.
	 */
	CompletableFuture<Map<String, ItemHighlights>> filterCurrentItems(String input);

	/**
	 * @param selectedItemIndex
	 * @param selectedButtonIndex
	 */
	CompletableFuture<Void> onDidTriggerPickItemButton(int selectedItemIndex, int selectedButtonIndex);

}
