package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.Highlight;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.languages.IconDataImageDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.core.search.JavaSearchTypeNameMatch;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.internal.EditorHistoryItem;

/**
 * Rows of the quick open and quick pick popups. A QuickOpenAction shows its label with the matched
 * characters in bold, then its description and detail in the decoration color, the label of the
 * separator that starts its group, and its icon (engine icon data, a bundle image path, or the
 * Java type image). A file history item shows its name; any other row (a message) shows as text.
 * When many items may be picked, each action row starts with a check mark, and clicking a row calls
 * onClicked.
 */
@SuppressWarnings("restriction")
public class QuickOpenLabelProvider extends StyledCellLabelProvider {

	static final String CHECKED = "\u2611 ";
	static final String UNCHECKED = "\u2610 ";

	private final boolean canSelectMany;

	private final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

	private ColumnViewer viewer;

	private final Listener clickListener = this::rowClicked;

	public QuickOpenLabelProvider(boolean canSelectMany) {
		this.canSelectMany = canSelectMany;
	}

	@Override
	public void initialize(ColumnViewer viewer, ViewerColumn column) {
		super.initialize(viewer, column);
		this.viewer = viewer;
		if (canSelectMany) {
			viewer.getControl().addListener(SWT.MouseDown, clickListener);
		}
	}

	@Override
	public void dispose() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().removeListener(SWT.MouseDown, clickListener);
		}
		resources.dispose();
		super.dispose();
	}

	private void rowClicked(Event event) {
		Table table = (Table) viewer.getControl();
		TableItem item = table.getItem(new Point(event.x, event.y));
		if (item != null && item.getData() instanceof QuickOpenAction) {
			QuickOpenAction action = (QuickOpenAction) item.getData();
			onClicked(action);
			viewer.update(action, null);
		}
	}

	/**
	 * Called when a row is clicked while many items may be picked.
	 */
	protected void onClicked(QuickOpenAction element) {
	}

	/**
	 * Whether the row shows as picked while many items may be picked.
	 */
	protected boolean isItemSelected(QuickOpenAction element) {
		return false;
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		if (element instanceof QuickOpenAction) {
			QuickOpenAction action = (QuickOpenAction) element;
			StyledString text = getStyledText(action);
			cell.setText(text.getString());
			cell.setStyleRanges(text.getStyleRanges());
			cell.setImage(getImage(action));
		} else if (element instanceof EditorHistoryItem) {
			EditorHistoryItem item = (EditorHistoryItem) element;
			cell.setText(item.getName());
			cell.setStyleRanges(null);
			cell.setImage(item.getDescriptor() != null ? image(item.getDescriptor().getImageDescriptor()) : null);
		} else {
			cell.setText(element == null ? "" : element.toString());
			cell.setStyleRanges(null);
			cell.setImage(null);
		}
		super.update(cell);
	}

	StyledString getStyledText(QuickOpenAction action) {
		QuickOpenResult result = action.getAction();
		StyledString text = new StyledString();
		if (canSelectMany) {
			text.append(isItemSelected(action) ? CHECKED : UNCHECKED);
		}
		appendHighlighted(text, result.getLabel(), result.getLabelHighlights(), null);
		if (result.getDescription() != null && !result.getDescription().isEmpty()) {
			text.append("  ");
			appendHighlighted(text, result.getDescription(), result.getDescriptionHighlights(),
					StyledString.DECORATIONS_STYLER);
		}
		if (result.getDetail() != null && !result.getDetail().isEmpty()) {
			text.append("  ");
			appendHighlighted(text, result.getDetail(), result.getDetailHighlights(), StyledString.QUALIFIER_STYLER);
		}
		if (action.getSeparatorBefore() != null && action.getSeparatorBefore().label != null
				&& !action.getSeparatorBefore().label.isEmpty()) {
			text.append("    " + action.getSeparatorBefore().label, StyledString.COUNTER_STYLER);
		}
		return text;
	}

	/**
	 * Appends the text, with the characters from each highlight's start up to its end in bold.
	 */
	private static void appendHighlighted(StyledString text, String value, List<Highlight> highlights,
			StyledString.Styler styler) {
		if (value == null) {
			return;
		}
		int offset = text.length();
		text.append(value, styler);
		if (highlights == null) {
			return;
		}
		List<StyleRange> ranges = new ArrayList<>();
		for (Highlight highlight : highlights) {
			int start = Math.max(0, highlight.getStart());
			int end = Math.min(value.length(), highlight.getEnd());
			if (end > start) {
				StyleRange range = new StyleRange();
				range.start = offset + start;
				range.length = end - start;
				range.fontStyle = SWT.BOLD;
				ranges.add(range);
			}
		}
		for (StyleRange range : ranges) {
			text.setStyle(range.start, range.length, new StyledString.Styler() {
				@Override
				public void applyStyles(org.eclipse.swt.graphics.TextStyle textStyle) {
					if (styler != null) {
						styler.applyStyles(textStyle);
					}
					textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
				}
			});
		}
	}

	private Image getImage(QuickOpenAction action) {
		QuickOpenResult result = action.getAction();
		try {
			if (result.getData() instanceof JavaSearchTypeNameMatch) {
				return JavaTypeLabelDelegate.getJavaTypeImage(action);
			}
			if (result.getIconData() != null) {
				return image(new IconDataImageDescriptor(result.getIconData()));
			}
			if (result.getIcon() != null && result.getIcon().endsWith(".png")) {
				return image(CodeUI.getDefault().getImageDescriptor(result.getIcon()));
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
		return null;
	}

	private Image image(ImageDescriptor descriptor) {
		return descriptor == null ? null : resources.create(descriptor);
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof QuickOpenAction) {
			QuickOpenResult result = ((QuickOpenAction) element).getAction();
			if (result.getResource() != null) {
				return result.getResource();
			}
			return result.getDetail();
		}
		if (element instanceof EditorHistoryItem) {
			return ((EditorHistoryItem) element).getToolTipText();
		}
		return null;
	}
}
