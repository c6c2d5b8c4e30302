/*
 * Runs a quick pick popup through the engine's quick input API. Items given to setInputItems
 * become QuickOpenAction rows, with separators attached to them. Filter text is sent to the
 * engine, which replies with the indexes of matching items and highlight ranges for each field.
 * That reply is stored in filteredIndexToHighlight, and the table is rebuilt on the UI thread:
 * rows that did not match are dropped, and the rest are sorted by highlight order, then by label.
 * Focus changes, checkbox clicks, item button presses and accepts are reported back to the engine,
 * and selectedItems keeps checked indexes across rebuilds.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi.QuickPickItem;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi.QuickPickItemOrSeparator;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi.ShowQuickPickArguments;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputEvents.Highlights;
import com.privavik.eclipse.code.core.engine.model.Highlight;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult.StringFields;
import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

public class QuickPickInterface extends AbstractQuickInterface {

	private QuickPickItemOrSeparator[] inputEntries = new QuickPickItemOrSeparator[0];

	private final ShowQuickPickArguments quickPickArguments;

	/**
	 * Accepting a row only calls onDidAcceptPick; the result passed to doCommand is not used.
	 */
	private CodeCommandQuickOpenProvider provider = new CodeCommandQuickOpenProvider(getFilter()) {

		@Override
		protected void doCommand(QuickOpenResult result) {
			EngineService.getEngine().quickInputAPI().onDidAcceptPick();
		}
	};

	/**
	 * Set when the trimmed filter text is non-empty. While it is set, doSetInput shows only
	 * indexes found in filteredIndexToHighlight and attaches no separator before rows.
	 */
	private boolean needsFiltering = false;

	/**
	 * Maps an item's position in inputEntries, with separators counted, to one highlight list per
	 * StringFields value, in ordinal order. Each filter reply replaces the whole map.
	 */
	private Map<Integer, List<List<Highlight>>> filteredIndexToHighlight = new HashMap<>();

	/**
	 * Positions in inputEntries of the checked items. Clicks toggle them, and picked flags add to
	 * them when new items arrive.
	 */
	private Set<Integer> selectedItems = new HashSet<>();

	/**
	 * True only while new items from setInputItems are being rendered, so picked flags are applied
	 * once and not again on filter rebuilds.
	 */
	private boolean applyPicked = false;

	public QuickPickInterface(IWorkbenchWindow window, ShowQuickPickArguments quickPickArguments) {
		super(window);

		this.quickPickArguments = quickPickArguments;
		if (this.quickPickArguments.placeholder != null)
			placeholderMessage = this.quickPickArguments.placeholder;
		createContents(QuickOpenOption.ALL);
	}

	@Override
	public void onFilterTextModified() {
		super.onFilterTextModified();

		// Text made only of whitespace counts as no filter.
		needsFiltering = !currentText.trim().isEmpty();
		filterText.setForeground(foregroundColor);

		if (needsFiltering) {
			// The engine replies asynchronously, so the rebuild is moved onto the SWT display
			// thread. The reply can come after the popup has closed, which is why the table is
			// checked for disposal first.
			EngineService.getEngine().quickInputAPI().filterCurrentItems(currentText.trim())
					.thenAccept(indexes -> Display.getDefault().asyncExec(() -> {
						if (resultsViewer.getTable().isDisposed()) {
							return;
						}
						Map<Integer, List<List<Highlight>>> map = new HashMap<>();
						indexes.forEach((i, ent) -> {
							List<List<Highlight>> hls = Arrays.stream(StringFields.values())
									.map(sf -> toHighlights(ent.get(sf.ordinal())))
									.collect(Collectors.toList());

							// Keys arrive as strings and are parsed into the integer index that
							// doSetInput compares against.
							map.put(Ints.tryParse(i), hls);
						});

						filteredIndexToHighlight = map;
						setInputAndReportFocus();
					}));
		} else {
			setInputAndReportFocus();
		}
	}

	private void setInputAndReportFocus() {
		doSetInput();
		// Every rebuild selects the top row, so the focus event that follows reports that row.
		resultsViewer.getTable().setSelection(0);

		sendFocusEvent();
		adjustPositioning();
	}

	private List<Highlight> toHighlights(Highlights highlights) {
		// Highlights is a flat list of numbers taken two at a time, so [0, 3, 7, 9] becomes
		// Highlight(0, 3) and Highlight(7, 9). Lists.transform returns a lazy view.
		return Lists.transform(Lists.partition(highlights, 2), pair -> new Highlight(pair.get(0), pair.get(1)));
	}

	@Override
	protected void doSendFocusEvent(Object action) {
		if (action instanceof QuickOpenAction) {
			QuickOpenAction qa = (QuickOpenAction) action;

			// getOrder is the item's index in inputEntries. It is sent as a one-element list;
			// anything that is not an action sends an empty list.
			EngineService.getEngine().quickInputAPI().onDidChangeActive(Ints.asList(qa.getOrder()));
		} else {
			EngineService.getEngine().quickInputAPI().onDidChangeActive(Collections.emptyList());
		}
	}

	private void doSetInput() {
		List<QuickPickItemOrSeparator> entries = Arrays.asList(inputEntries);

		List<Object> actions = entries.stream().map((itemOrSeparator) -> {
			if (itemOrSeparator.item != null) {
				QuickOpenResult result = new QuickOpenResult();

				QuickPickItem item = itemOrSeparator.item;

				// The index is the entry's position in inputEntries with separators counted. For
				// example, [separator, A, B] gives A the index 1.
				int index = entries.indexOf(itemOrSeparator);

				// picked is a Boolean, so null means not picked. It is applied only when new items
				// arrive, so a filter rebuild keeps manual selection changes.
				if (applyPicked && item.picked != null && item.picked) {
					selectedItems.add(index);
				}

				result.setLabel(item.label);
				result.setDescription(item.description);
				result.setDetail(item.detail);

				if (item.iconClasses != null && item.iconClasses.size() > 0) {
					result.setIcon(Joiner.on(" ").join(item.iconClasses));
				}

				QuickOpenAction wrapResult = provider.wrapResult(result, item.label, index);

				// Highlights are set only on matched items, and only while a filter is active.
				if (needsFiltering && filteredIndexToHighlight.containsKey(index)) {
					List<List<Highlight>> fieldHighlights = filteredIndexToHighlight.get(index);
					for (StringFields sf : StringFields.values()) {
						sf.setHightlights(result, fieldHighlights.get(sf.ordinal()));
					}
				}

				if (item.buttons != null) {
					wrapResult.setButtons(item.buttons);
				}

				return wrapResult;
			} else {
				return new QuickOpenAction.Separator(itemOrSeparator.separator.label);
			}
		}).collect(Collectors.toList());

		// filter out not matched items and set separator before value
		ArrayList<QuickOpenAction> finalRes = Lists.newArrayList();
		// Holds the latest separator that has not yet been attached to a row.
		QuickOpenAction.Separator sep = null;
		for (Object curr : actions) {
			if (curr instanceof QuickOpenAction) {
				QuickOpenAction qa = (QuickOpenAction) curr;

				// Separators are attached only when unfiltered, because filtered rows are
				// re-sorted afterwards.
				if (!needsFiltering) {
					qa.setSeparatorBefore(sep);
				}
				sep = null;

				if (!needsFiltering || filteredIndexToHighlight.containsKey(qa.getOrder())) {
					finalRes.add(qa);
				}
			} else if (curr instanceof QuickOpenAction.Separator) {
				sep = (QuickOpenAction.Separator) curr;
			}
		}

		if (needsFiltering) {
			// Sorts first by QuickOpenResult.compareByHiglightsOrder, then by label as a
			// tie-breaker.
			finalRes.sort(new Ordering<QuickOpenAction>() {

				@Override
				public int compare(QuickOpenAction left, QuickOpenAction right) {
					return ComparisonChain.start()
							.compare(left.getAction(), right.getAction(), QuickOpenResult.compareByHiglightsOrder)
							.compare(left.getAction().getLabel(), right.getAction().getLabel())
							.result();
				}
			});
		}

		// sep is non-null here only if the input ended with a separator; that separator is
		// attached after the last row.
		if (!finalRes.isEmpty()) {
			finalRes.get(finalRes.size() - 1).setSeparatorAfter(sep);
		}

		resultsViewer.setInput(finalRes);
	}

	/**
	 * If the table is disposed, the items are only stored. applyPicked is true only for this one
	 * rebuild, and the finally block resets it even if doSetInput throws.
	 */
	public void setInputItems(QuickPickItemOrSeparator[] items) {
		inputEntries = items;
		if (!resultsViewer.getTable().isDisposed()) {
			applyPicked = true;
			try {
				doSetInput();
			} finally {
				applyPicked = false;
			}
			adjustEverythingForNewContent();
		}
	}

	@Override
	protected void onDidTriggerItemButton(int itemIndex, int btnIndex) {
		EngineService.getEngine().quickInputAPI().onDidTriggerPickItemButton(itemIndex, btnIndex);
	}

	public void hide() {
		// Calling hide again after the shell is disposed does nothing.
		if (!shell.isDisposed()) {
			shell.close();
		}
	}

	@Override
	protected CellLabelProvider createLabelProvider() {
		return new QuickOpenLabelProvider(quickPickArguments.canSelectMany) {

			@Override
			protected void onClicked(QuickOpenAction element) {
				int order = element.getOrder();
				// Clicking toggles the row's index. The whole selection is then sent as a new
				// list, in HashSet iteration order.
				if (selectedItems.contains(order)) {
					selectedItems.remove(order);
				} else {
					selectedItems.add(order);
				}

				EngineService.getEngine().quickInputAPI().onDidChangeSelection(Lists.newArrayList(selectedItems));
			}

			@Override
			protected boolean isItemSelected(QuickOpenAction element) {
				// A row's checked state comes from selectedItems by its index, so it survives
				// filter rebuilds.
				return selectedItems.contains(element.getOrder());
			}
		};
	}
}
