/*
 * Builds the overview page of a welcome view: a row of tutorial technologies to start from, a
 * separator, and a bar of four quick actions. createLeftContent first decides whether one
 * technology is focused, then sizes the layout around that choice. Clicking any technology control
 * switches the shared content container to its search page with that technology highlighted. The
 * bottom actions reach workbench services through the owning view: running the import command,
 * opening a link, and showing two views. Failures in icon creation and in the actions are logged
 * rather than thrown.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.tutorial.model.Technology;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.view.TechnologyControl.TechnologyMode;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.InvalidIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Fills the left area of the recommended-content layout provided by the superclass, which also
 * supplies tutorialMetadata, background and contentContainer.
 */
public class OverviewContent extends AbstractWithRecommendedContent {

	private static final String YOUTUBE_LINK = "https://www.youtube.com/c/ExampleChannel";

	public static final String ID = "overview";
	
	/**
	 * Starts with the value of a system property, or null; createLeftContent replaces it when the
	 * current product reports exactly one focused technology.
	 */
	private String focusedTechnologyId = System.getProperty("codemix.focused.technology", null); //$NON-NLS-1$
	/**
	 * Resolved in createLeftContent; when non-null the page switches to the two-column highlighted
	 * layout.
	 */
	private Technology focusedTech;
	
	/**
	 * Needed so the import action can get the handler service from the view's site.
	 */
	private CodeMixWelcomeView view;
	
	public OverviewContent(ContentContainer container, CodeMixWelcomeView view) {
		super(container);
		this.view = view;
	}

	@Override
	protected Composite createLeftContent(Composite parent) {

		List<Technology> technologies = tutorialMetadata.getTechnologies();

		Set<String> focusedTechnologies = PrivavikProduct.getCurrentProduct().getFocusedTechnologies();

		// With zero or several focused technologies in the product set, the system property value
		// is kept as it is.
		if (focusedTechnologies.size() == 1) {
			focusedTechnologyId = focusedTechnologies.iterator().next();
		}
		
		if(focusedTechnologyId != null) {
			focusedTech = tutorialMetadata.getTechnology(focusedTechnologyId);
		}
		
		Composite content = UIHelper.getInstance().createComposite(parent, SWT.NONE, background);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(content);

		Label titleLabel = UIHelper.getInstance()
				.createSectionTitle(content, "Explore tutorials and start coding with...");
		titleLabel.setFont(UIHelper.getInstance().getHeaderLabelFont());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).indent(5, 5).applyTo(titleLabel);
		titleLabel.setBackground(background);

		Composite middleComposite = UIHelper.getInstance().createComposite(content, SWT.NONE, background);
		// Example: with a focused technology the grid has 2 columns spaced 14 pixels apart;
		// without one it has 1 column spaced 6 pixels apart.
		int numColumns = focusedTech != null ? 2 : 1;
		int hSpacing = focusedTech != null ? 14 : 6;
		GridLayoutFactory.fillDefaults().numColumns(numColumns).margins(0, 0).spacing(hSpacing, 0).applyTo(middleComposite);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.CENTER).applyTo(middleComposite);

		if(focusedTech != null) {
			//the technology is focused, add its control
			TechnologyControl techControl;
			try {
				techControl = new TechnologyControl(middleComposite, focusedTech, TechnologyMode.HIGHLIGHTED);
				techControl.addListener(id -> {
					((SearchContent) contentContainer.getPage("search")).highlightTechnology(id);
					contentContainer.showPage("search");
				});
				// Spanning two rows puts the highlighted control in the first column, with the
				// label and then the row of other technologies stacked in the second column.
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).span(1, 2).applyTo(techControl.getControl());
				Label otherLabel  = new Label(middleComposite, SWT.NONE);
				otherLabel.setText("Or code with...");
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BOTTOM).grab(false, false).applyTo(otherLabel);
				otherLabel.setBackground(background);
			} catch (InvalidIconDefinition e) {
				CodeUI.getDefault().log(e);
			}
		}
		
		Composite rowComposite = UIHelper.getInstance().createComposite(middleComposite, SWT.NONE, background);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(rowComposite);
		
		// Focused layout packs icon-only controls 10 pixels apart; otherwise controls show text
		// and are 18 pixels apart.
		int spacing = focusedTech != null ? 10 : 18;
		RowLayoutFactory.fillDefaults().margins(0, 0).spacing(spacing).type(SWT.HORIZONTAL).applyTo(rowComposite);

		TechnologyMode mode = focusedTech != null ? TechnologyMode.NO_TEXT : TechnologyMode.NORMAL;
		
		technologies.forEach(technology -> {	
			
			// Skips the focused id so it is not shown twice; this compares the id, so it is
			// skipped even when no matching technology was found. The return ends only this lambda
			// call, and the loop moves on to the next technology.
			if(technology.getId().equals(focusedTechnologyId)) {
				return;
			}
			
			try {
				
				final TechnologyControl technologyControl = new TechnologyControl(rowComposite, technology, mode);
				// Highlights first and then shows the page, so the search page is already set up
				// when it appears.
				technologyControl.addListener(id -> {
					((SearchContent) contentContainer.getPage("search")).highlightTechnology(id);
					contentContainer.showPage("search");
				});
				
			} catch (InvalidIconDefinition e) {
				CodeUI.getDefault().log(e);
			}
		});

		Image browseImg = PlatformUIUtil.createImageDescriptor(CodeWelcomePlugin.getDefault().getBundle(), new Path("icons/browse.png")).createImage(); //$NON-NLS-1$
		// A placeholder technology built only to reuse the same control for the "More..." entry,
		// with an image loaded from this plugin's bundle.
		Technology moreTech = new Technology("Browse"); //$NON-NLS-1$
		moreTech.setTitle("More..."); //$NON-NLS-1$
		TechnologyControl techControl = new TechnologyControl(rowComposite, moreTech, mode, browseImg);
		techControl.addListener(id -> {
			((SearchContent) contentContainer.getPage("search")).highlightTechnology("");
			contentContainer.showPage("search");
		});

		// separator
		SeparatorControl separator = new SeparatorControl(content, SWT.HORIZONTAL, 0.7);
		// Full width with a height hint of 1 pixel.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 1).align(SWT.FILL, SWT.CENTER)
				.applyTo(separator);

		createBottomContent(content);

		return content;
	}

	/**
	 * Four equal-width columns, one for each quick action, created in the order they appear from
	 * left to right.
	 */
	private void createBottomContent(Composite content) {
		Composite bottomComposite = UIHelper.getInstance().createComposite(content, SWT.NONE, background);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(bottomComposite);
		GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(true).spacing(0, 0).margins(10, 0)
				.applyTo(bottomComposite);
		
		// Each action icon is drawn 20 pixels in the foreground colour.
		Image importProjectImg = WebIcon.lookupByID("materialdesign:import", false) //$NON-NLS-1$
				.createImage(IconColor.foreground, 20);
		ClickableInfoControl clickableInfo = new ClickableInfoControl(bottomComposite, importProjectImg,
				"Import Project", background);
		clickableInfo.addListener(() -> {
			IHandlerService handlerService = view.getSite().getService(IHandlerService.class);
			try {
				// Runs the command by its id with no trigger event; any exception it throws is
				// logged.
				handlerService.executeCommand("org.eclipse.e4.ui.importer.openDirectory", null); //$NON-NLS-1$
			} catch (Exception ex) {
				CodeUI.getDefault().log(ex);
			}
		});

		Image playImage = WebIcon.lookupByID("materialdesign:play", false) //$NON-NLS-1$
				.createImage(IconColor.foreground, 20);
		ClickableInfoControl youtubeChannelInfo = new ClickableInfoControl(bottomComposite, playImage, "YouTube Channel",
				background);
		youtubeChannelInfo.addListener(() -> PlatformUIUtil.openLink(YOUTUBE_LINK));

		Image terminalImage = WebIcon.lookupByID("materialdesign:console", false) //$NON-NLS-1$
				.createImage(IconColor.foreground, 20);
		ClickableInfoControl terminalInfo = new ClickableInfoControl(bottomComposite, terminalImage, "Open Terminal+",
				background);
		terminalInfo.addListener(() -> {
			try {
				// Catching Exception also covers a null active window or page, so the click then
				// only logs the error.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.privavik.eclipse.code.ui.terminal.plus", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
			} catch (Exception e) {
				CodeUI.getDefault().log("Unable to activate the Terminal+ view", e); //$NON-NLS-1$
			}
		});

		Image liveChatImage = WebIcon.lookupByID("ionicons:android-chat", false) //$NON-NLS-1$
				.createImage(IconColor.foreground, 20);
		ClickableInfoControl liveChatInfo = new ClickableInfoControl(bottomComposite, liveChatImage, "Open Live Chat",
				background);
		liveChatInfo.addListener(() -> {
			try {
				// Only PartInitException is caught here, unlike the terminal action above.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView"); //$NON-NLS-1$
			} catch (PartInitException e) {
				CodeUI.getDefault().log(e);
			}
		});
	}

	@Override
	protected void dispose() {
		
	}

}
