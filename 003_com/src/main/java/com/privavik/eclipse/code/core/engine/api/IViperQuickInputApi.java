/*
 * Declares the asynchronous calls that show and hide a quick pick list or a free-text quick input,
 * along with the data classes that describe items, separators, buttons, icons and key modifiers.
 * The future from showQuickPick completes with a string. The other calls complete with no value,
 * and setQuickPickItems swaps the list using the same item-or-separator array that
 * ShowQuickPickArguments carries.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.IApiBase;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IViperQuickInputApi extends IApiBase {

	class IKeyMods extends IApiBase.Top {
		public boolean ctrlCmd;
		public boolean alt;
	}

	/**
	 * Holds one icon description for dark themes and one for light themes, kept as raw JSON.
	 */
	class IQuickInputIconPathes extends IApiBase.Top {
		public JsonObject dark;
		public JsonObject light;
	}

	class IQuickInputButton extends IApiBase.Top {
		/**
		 * These fields are final and start as null, so Java code cannot assign them after
		 * construction; a value can appear only if something fills them reflectively.
		 */
		public final IQuickInputIconPathes iconPath = null;
		public final String iconClass = null;
		public final String tooltip = null;
	}

	class QuickPickItemBase extends IApiBase.Top {
		public final String label = null;
	}

	class IQuickPickSeparator extends QuickPickItemBase {
	}

	class QuickPickItem extends QuickPickItemBase {
		public final String id = null;
		public final String description = null;
		public final String detail = null;
		public final List<String> iconClasses = null;
		public final List<IQuickInputButton> buttons = null;
		public final Boolean picked = null;
		public final Boolean alwaysShow = null;
	}

	class ResolvedKeybinding extends IApiBase.Top {

	}

	class IQuickNavigateConfiguration extends IApiBase.Top {
		public List<ResolvedKeybinding> keybindings;
	}

	/**
	 * Wraps either an item or a separator so that both kinds can share one ordered array.
	 */
	class QuickPickItemOrSeparator extends IApiBase.Top {
		public QuickPickItem item;
		public IQuickPickSeparator separator;
	}

	class ShowQuickPickArguments extends IApiBase.Top {
		public String value;
		public String placeholder;
		/**
		 * Uses the same array type that setQuickPickItems accepts, so the initial items and later
		 * replacements have one shape.
		 */
		public QuickPickItemOrSeparator[] items;
		public List<IQuickInputButton> buttons;
		public boolean canSelectMany;
		public boolean matchOnDescription;
		public boolean matchOnDetail;
		public IQuickNavigateConfiguration quickNavigate;
		/**
		 * Active and selected items are passed as item objects here, but the event callbacks
		 * report them as integer indexes.
		 */
		public List<QuickPickItem> activeItems;
		public List<QuickPickItem> selectedItems;
		public IKeyMods keyMods;

	}

	class ShowQuickInputArguments extends IApiBase.Top {
		public String value;
		public List<List<Integer>> valueSelection;
		public boolean password;
		public List<IQuickInputButton> buttons;
		public String placeholder;
		public String prompt;
		public String validationMessage;
	}

	CompletableFuture<String> showQuickPick(ShowQuickPickArguments quickPickItems);

	CompletableFuture<Void> hideQuickPick();

	/**
	 * @param quickPickItems
	 */
	CompletableFuture<Void> setQuickPickItems(QuickPickItemOrSeparator[] quickPickItems);

	/**
	 * @param quickInputArgs
	 */
	CompletableFuture<Void> showQuickInput(ShowQuickInputArguments quickInputArgs);

	CompletableFuture<Void> hideQuickInput();

}
