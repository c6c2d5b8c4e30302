/*
 * Builds a two-column welcome page with a theme-dependent animated GIF on the left, and a heading,
 * a short description and a "Continue" link on the right. The GIF is read from the plugin bundle
 * into an SWT ImageLoader before the AnimatedImage widget is created from it. If loading fails,
 * the error is logged and the widget is still created from the loader as it stands. Selecting the
 * link asks the shared content container to show the "overview" page.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import java.io.InputStream;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.internal.AnimatedImage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class VisualIntroContent extends AbstractContent {

	public VisualIntroContent(ContentContainer container) {
		super(container);
	}

	public static String ID = "visualintro";

	@Override
	protected Control createContent(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2)
				.applyTo(container);
		// pick correct image
		String gifPath = null;
		// The dark GIF is chosen when either the Eclipse theme or the dev style is dark, and the
		// light GIF otherwise.
		if (PlatformUIUtil.isEclipseOrDevStyleDark()) {
			gifPath = "images/cm-dark.gif";
		} else {
			gifPath = "images/cm-light.gif";
		}
		ImageLoader sequence = new ImageLoader();
		// Any exception here is caught and logged, including one from a missing bundle entry or a
		// failed read, so page creation goes on with the loader unfilled.
		try (InputStream in = CodeWelcomePlugin.getDefault().getBundle()
				.getEntry(gifPath).openStream()) {
			sequence.load(in);
		} catch (Exception e) {
			CodeWelcomePlugin.getDefault().log(e);
		}

		AnimatedImage image = new AnimatedImage(container, sequence);
		image.setBorderColor(null);
		// The image is pushed to the end of its cell and the text column to the beginning of its
		// cell, and both cells grab the spare space, so the two halves meet at the middle of the
		// page.
		GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.CENTER).grab(true, true).applyTo(image);
		
		Composite right = new Composite(container, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, true).applyTo(right);
		
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(right);
		Label label = new Label(right, SWT.NONE);
		label.setText("Get Started with CodeMix");
		label.setFont(UIHelper.getInstance().getHeaderLabelFont());
		
		label = new Label(right, SWT.WRAP);
		// The explicit newline fixes where the sentence breaks.
		label.setText("Use this View to get the most out of CodeMix from\ntutorials to articles and tricks to become a Ninja coder!");
		GridDataFactory.swtDefaults().applyTo(label);
		Link link = new Link(right, SWT.NONE);
	  	link.setText("<a>Continue</a>");
	  	link.setFont(UIHelper.getInstance().getLoadingFont());
	  	link.addSelectionListener(new SelectionAdapter() {
	  		
	  		@Override
	  		public void widgetSelected(SelectionEvent e) {
	  			// Switches the shared container to the page with the id "overview".
	  			contentContainer.showPage("overview");
	  		}
	  	});
		return container;
	}

}
