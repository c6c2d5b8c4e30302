/*
 * Fills a popup that recommends one tutorial through a link. A click loads the tutorial metadata
 * asynchronously, looks up a fixed course, and fetches its tutorial reference. It then switches to
 * the UI thread to open the tutorial view and show that tutorial. The popup closes right after the
 * click without waiting for this chain, and failures along the way are logged.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;
import com.privavik.eclipse.tutorial.core.model.TutorialController;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class TutorialRecommendationTricksContent extends TitledContent {

	public TutorialRecommendationTricksContent() {
		super("Recommended Tutorial");
	}

	protected void createBody(UIHelper helper, Composite parent, int width) {
		Label descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setText("You might be interested in this tutorial:");
		descriptionLabel.setFont(helper.getSmallFont());
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);

		Link link = new Link(parent, SWT.NO_FOCUS);
		link.setFont(helper.getSmallFont());
		link.setText("<a>Code Faster with Emmet, Snippets and More.</a>");

		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TutorialsMetadata.getMetadata().thenAccept(metadata -> {
					Course course = metadata.getCourse("tricks101");
					
					// thenAcceptAsync runs the callback on an executor thread, so the workbench
					// calls are passed to the UI thread with asyncExec.
					metadata.getTutorialReference(course)
							.thenAcceptAsync(t ->
					Display.getDefault().asyncExec(() -> {

						try {
							// The view is opened before the tutorial is shown. Any exception, such
							// as having no active window or page, is caught and logged.
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
									.showView("com.privavik.eclipse.tutorial.view");
							TutorialController.getInstance().showTutorial(t);
						} catch (Exception e) {
							CodeUI.getDefault().log(e);
						}
						
					})).exceptionally(e -> {
						// Catches failures in fetching the reference or running the async step and
						// wraps the throwable in an Exception for logging.
						CodeUI.getDefault().log(new Exception(e));
						return null;
					});
					
				}).exceptionally(e -> {
					// Catches failures in loading the metadata or in the lambda that handles it.
					CodeUI.getDefault().log(new Exception(e));
					return null;
				});
				// Runs immediately on the click, before any of the asynchronous steps above
				// complete.
				popupCallback.acknowledgeAndClose();
			}
		});
		
	}
}
