/*
 * Maintains a two-column composite of example cards, each an image cell plus a text column with
 * title, description, tags and a Try It button. The constructor creates the container, and
 * recreateContents can then be called any number of times, discarding all cards and rebuilding
 * them from the given list.
 */
package com.privavik.eclipse.startup.dialogs.tabs.examples;

import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ExamplesCompositeController {

	private Composite con;
	private FormToolkit toolkit;

	public ExamplesCompositeController(Composite parent, FormToolkit toolkit) {
		this.toolkit = toolkit;

		con = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(con);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		con.setLayout(gridLayout);
	}

	public void recreateContents(List<IExample> examples) {
		// Disposing the image labels also fires their dispose listeners, which free each card's
		// image before new ones are created.
		for (Control control : con.getChildren()) {
			control.dispose();
		}
		for (IExample example : examples) {
			createExampleComposite(example);
		}
		// Laying out the parent with changed and all set to true recomputes sizes of the new cards
		// and their descendants.
		con.getParent().layout(true, true);
	}

	private void createExampleComposite(IExample example) {
		// Each card loads a new image from the startup plugin's bundle, so its lifetime must be
		// tied to the label below.
		Image image = AbstractUIPlugin
				.imageDescriptorFromPlugin("com.privavik.eclipse.startup", example.getImageId()).createImage(); //$NON-NLS-1$
		Label imageLbl = toolkit.createLabel(con, ""); //$NON-NLS-1$
		imageLbl.setImage(image);
		imageLbl.addDisposeListener(e -> image.dispose());

		Composite composite = toolkit.createComposite(con);
		composite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		UIHelper.createSectionLabel(toolkit, composite, example.getTitle());

		Label label = UIHelper.createRegularLabel(composite, SWT.WRAP, toolkit, example.getDescription());
		// The 320-pixel width hint keeps long descriptions wrapping instead of widening the card.
		GridDataFactory.fillDefaults().grab(true, true).hint(320, -1).applyTo(label);

		Label tagsLabel = UIHelper.createRegularLabel(composite, SWT.WRAP, toolkit, getTagsString(example));
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BOTTOM).applyTo(tagsLabel);

		Button tryButton = UIHelper.createButton(composite, "Try It", SWT.PUSH);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.BOTTOM).applyTo(tryButton);
		
	}

	/**
	 * Tags are joined in stack, technology, library order. For the example with stack Web App,
	 * technology Angular and library JAX-RS, the result is "Tags: Web App, Angular, JAX-RS". All
	 * three arrays null gives an empty string, while empty but non-null arrays give "Tags: ".
	 */
	protected String getTagsString(IExample example) {
		if (example.getLibraryTags() == null && example.getStackTags() == null && example.getTechnologyTags() == null)
			return "";
		List<String> allTags = new ArrayList<>();
		if (example.getStackTags() != null)
			allTags.addAll(Arrays.asList(example.getStackTags()));
		if (example.getTechnologyTags() != null)
			allTags.addAll(Arrays.asList(example.getTechnologyTags()));
		if (example.getLibraryTags() != null)
			allTags.addAll(Arrays.asList(example.getLibraryTags()));
		return "Tags: " + String.join(", ", allTags); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
