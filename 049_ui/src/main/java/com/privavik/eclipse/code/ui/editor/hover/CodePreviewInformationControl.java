/*
 * Hover popup showing a code preview above a highlighted title and a description, fed by an array
 * of two futures: hover data at index 0 and the preview at index 1. Once both complete,
 * obtainHoverData stores hoverInfo and codePreview and calls doLoadInfo, which moves to the UI
 * thread and runs showLoadedInfo to fill the widgets. The loading flag keeps hasContents true
 * while the futures are pending.
 */
package com.privavik.eclipse.code.ui.editor.hover;

import com.privavik.eclipse.code.core.engine.model.CodePreview;
import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.SyntaxHighlightingUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CodePreviewInformationControl extends AbstractCodeInformationControl {

	private StyledText codePreviewText;

	private StyledText titleText;

	private Label separatorLabel;

	private HoverInfo hoverInfo;

	private Label bottomSeparatorLabel;

	private Label descriptionLabel;

	private CodePreview codePreview;

	private boolean loading;

	public CodePreviewInformationControl(Shell parentShell, Color foregroundColor, Color backgroundColor, Font font) {
		super(parentShell, foregroundColor, backgroundColor, font);
		setSizeConstraints(100, 20);
	}

	@Override
	public boolean hasContents() {
		// After loading, contents count only if the preview text is non-empty, whatever the title
		// holds.
		if (loading || (codePreview != null && !codePreview.getText().isEmpty())) {
			return true;
		}

		return false;
	}

	@Override
	protected void createContent(Composite parent) {
		super.createContent(parent);

		// INHERIT_FORCE makes every child widget draw with the shell's background.
		parent.getShell().setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		codePreviewText = createStyledText(parent);
		separatorLabel = createSeparator(parent);
		titleText = createStyledText(parent);
		bottomSeparatorLabel = createSeparator(parent);
		descriptionLabel = createLabel(parent);
	}

	@Override
	public void setInput(Object input) {
		infoLoaded = input instanceof CompletableFuture<?>[];
		if (!infoLoaded) {
			codePreview = null;
			hoverInfo = null;
			loading = false;
			return;
		}

		// The array is assumed to hold at least two futures in this order.
		CompletableFuture<List<HoverData>> hovers = ((CompletableFuture<List<HoverData>>[])input)[0];
		CompletableFuture<CodePreview> preview = ((CompletableFuture<CodePreview>[])input)[1];
		// When both futures are already done, the data is read synchronously on the calling
		// thread.
		if (hovers.isDone() && preview.isDone()) {
			obtainHoverData(hovers, preview);
		} else {
			showLoadingText();
			// allOf completes exceptionally if either future fails, but whenComplete still runs,
			// and obtainHoverData then logs the ExecutionException.
			CompletableFuture.allOf(hovers, preview).whenComplete((e, ex) -> obtainHoverData(hovers, preview));
		}
	}

	protected void showLoadingText() {
		loading = true;
		titleText.setText(LOADING_MSG);
		toggleControlsDisplay(false, codePreviewText, separatorLabel, bottomSeparatorLabel, descriptionLabel);
		updateShell();
	}

	protected void obtainHoverData(CompletableFuture<List<HoverData>> hovers, CompletableFuture<CodePreview> preview) {
		try {
			// Reset so that info from a previous input is never shown.
			hoverInfo = null;
			List<HoverData> hoverDataList = hovers.get();
			if (hoverDataList.isEmpty() || hoverDataList.get(0).getMarkdownStrings().isEmpty()) {
				// doLoadInfo is passed null because showLoadedInfo reads the fields, not its
				// argument. With hoverInfo null it returns false, and the control is disposed.
				doLoadInfo(null);
				return;
			}
			HoverData hoverData = hoverDataList.get(0);
			CodeTextHover.getInfoFromHoverData(hoverData.getMarkdownStrings()).ifPresent(info -> {
				hoverInfo = info;
				try {
					// Both futures are complete by now, so this get() does not wait. A failed
					// preview still shows the title and description, without the preview widgets.
					codePreview = preview.get();
					doLoadInfo(null);
				} catch (InterruptedException | ExecutionException e) {
					CodeUI.getDefault().log(e);
					codePreview = null;
					doLoadInfo(null);
				}
			});
			// Covers an empty Optional from getInfoFromHoverData.
			if (hoverInfo == null) {
				doLoadInfo(null);
			}
		} catch (InterruptedException | ExecutionException e) {
			CodeUI.getDefault().log(e);
			doLoadInfo(null);
		}
	}

	protected String getDescriptionText() {
		if (hoverInfo != null && hoverInfo.description != null) {
			return hoverInfo.description.getText();
		}

		return "";
	}

	@Override
	protected boolean showLoadedInfo(Object input) {
		loading = false;
		if (hoverInfo != null) {
			titleText.setText(hoverInfo.title.getText());

			List<LineToken> tokens = hoverInfo.title.getTokens();
			if (tokens != null && tokens.size() > 0) {
				SyntaxHighlightingUtil.apply(titleText, tokens);
			}

			// The preview widgets are shown whenever codePreview is non-null, even if its text is
			// empty.
			toggleControlsDisplay(codePreview == null ? false : true, codePreviewText, separatorLabel);
			if (codePreview != null && !codePreview.getText().isEmpty()) {
				codePreviewText.setText(codePreview.getText());
				SyntaxHighlightingUtil.apply(codePreviewText, codePreview.getTokens());
			}

			String text = getDescriptionText();
			toggleControlsDisplay(!text.isEmpty(), bottomSeparatorLabel, descriptionLabel);
			if (!text.isEmpty()) {
				descriptionLabel.setText(text);
			}

			// Success depends only on the title text being non-empty.
			return !titleText.getText().isEmpty();
		}

		return false;
	}
}
