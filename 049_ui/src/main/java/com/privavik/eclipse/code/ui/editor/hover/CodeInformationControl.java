/*
 * Hover popup showing a syntax-highlighted title, a separator and a description, fed by a
 * CompletableFuture of a HoverData list. setInput marks the control loaded at once and shows a
 * loading message while the future is pending. On completion it posts doLoadInfo to the display.
 * showLoadedInfo then reads the first HoverData, fills the widgets, and reports whether hover info
 * was found.
 */
package com.privavik.eclipse.code.ui.editor.hover;

import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.SyntaxHighlightingUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CodeInformationControl extends AbstractCodeInformationControl {

	private StyledText titleText;

	private Label descriptionLabel;

	private Label separatorLabel;

	private HoverInfo hoverInfo;

	public CodeInformationControl(Shell parentShell, Color foregroundColor, Color backgroundColor, Font font) {
		super(parentShell, foregroundColor, backgroundColor, font);
	}

	@Override
	protected void createContent(Composite parent) {
		super.createContent(parent);

		// One column, so the widgets stack top to bottom in the order they are created below.
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		titleText = createStyledText(parent);
		separatorLabel = createSeparator(parent);
		descriptionLabel = createLabel(parent);
	}

	@Override
	public void setInput(Object input) {
		// Any input that is not a future clears the state, so hasContents returns false.
		if (getShell().isDisposed() || !(input instanceof CompletableFuture<?>)) {
			infoLoaded = false;
			hoverInfo = null;
			return;
		}

		// Marked loaded before the result arrives so hasContents lets the popup open with the
		// loading message.
		infoLoaded = true;
		if (((CompletableFuture<?>) input).isDone()) {
			// Even a completed future is handled through asyncExec rather than inline.
			Display.getDefault().asyncExec(() -> doLoadInfo(input));
		} else {
			((CompletableFuture<?>) input).whenComplete((val, ex) -> Display.getDefault().asyncExec(() -> doLoadInfo(input)));
			// The whenComplete callback may run on the completing thread, so it only posts work to
			// the display.
			showLoadingMsg();
		}
	}

	protected void showLoadingMsg() {
		titleText.setText(LOADING_MSG);
		toggleControlsDisplay(false, descriptionLabel, separatorLabel);
		updateShell();
	}

	protected String getDescriptionText() {
		if (hoverInfo != null && hoverInfo.description != null) {
			return hoverInfo.description.getText();
		}

		return "";
	}

	@Override
	protected boolean showLoadedInfo(Object input) {
		try {
			// doLoadInfo is reached only after the future completes, so get() returns without
			// waiting. A failed future surfaces here as ExecutionException.
			List<HoverData> hoverDataList = ((CompletableFuture<List<HoverData>>) input).get();
			if (hoverDataList.isEmpty() || hoverDataList.get(0).getMarkdownStrings().isEmpty()) {
				return false;
			}

			HoverData hoverData = hoverDataList.get(0);
			// Cleared first so that an empty Optional from getInfoFromHoverData returns false,
			// which makes doLoadInfo dispose the control.
			hoverInfo = null;
			CodeTextHover.getInfoFromHoverData(hoverData.getMarkdownStrings()).ifPresent(info -> {
				hoverInfo = info;
				titleText.setText(hoverInfo.title.getText());

				List<LineToken> tokens = hoverInfo.title.getTokens();
				if (tokens != null && tokens.size() > 0) {
					SyntaxHighlightingUtil.apply(titleText, tokens);
				}

				String text = getDescriptionText();
				if (!text.isEmpty()) {
					descriptionLabel.setText(text);
				}
				// The separator is hidden together with the description when there is no
				// description text.
				toggleControlsDisplay(!text.isEmpty(), descriptionLabel, separatorLabel);
			});

			return hoverInfo != null ? true : false;
		} catch (InterruptedException | ExecutionException e) {
			CodeUI.getDefault().log(e);
			return false;
		}
	}
}
