/*
 * Builds a welcome tab with two areas. The top holds a large title, a subtitle and wrapped intro
 * text; the bottom holds one centred tile per feature, an image in a white frame above a caption.
 * Subclasses supply the texts and the feature list, and createContentArea lays out the two areas
 * in order, giving the bottom one the spare space. Feature images are created while building the
 * tiles and disposed with the host dialog's shell, so the factory can only be constructed once
 * that shell exists.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractWelcomeTabFactory extends WelcomeModeTabFactory {
	/**
	 * Images created for feature tiles, freed together by the shell dispose listener set up in the
	 * constructor.
	 */
	List<Image> imagesToDispose = new ArrayList<>();

	public AbstractWelcomeTabFactory(AbstractWelcomeDialog abstractWelcomeDialog) {
		super("Welcome", abstractWelcomeDialog);
		abstractWelcomeDialog.getShell().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (Image image : imagesToDispose) {
					image.dispose();
				}
			}

		});
	}

	@Override
	public String getImageId() {
		return "fontawesome:home";
	}

	@SuppressWarnings("nls")
	protected void createTopCompositeContents(final Composite topComposite, final FormToolkit toolkit) {
		Label titleLabel = toolkit.createLabel(topComposite, getTopSectionTitle());
		titleLabel.setFont(FontProvider.getInstance().getFont("LARGE_TITLE_FONT"));
		titleLabel.setForeground(ColorProvider.getInstance().getColor("PAGE_NAME"));
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(titleLabel);
		// The subtitle sits 20 pixels below the title, and the intro text 10 pixels below that,
		// grabbing the width so SWT.WRAP can break it.
		Label subTitleLabel = UIHelper.createExtraLargeSubTitleLabel(topComposite, 0, toolkit, getTopSectionSubtitle());
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).indent(0, 20).align(SWT.FILL, SWT.CENTER)
				.applyTo(subTitleLabel);
		Label lbl = toolkit.createLabel(topComposite, getTopSectionText(), SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).indent(0, 10).applyTo(lbl);
		lbl.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
		lbl.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
	}

	/**
	 * Draws a one-pixel white frame on the label's edge. Width and height are reduced by one
	 * because drawRectangle covers width+1 pixels, e.g. a 64x64 label is framed from 0,0 to 63,63.
	 */
	private final class PaintBorderListener implements PaintListener {

		@Override
		public void paintControl(PaintEvent e) {
			e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			Label label = (Label) e.widget;
			e.gc.drawRectangle(0, 0, label.getSize().x - 1, label.getSize().y - 1);
		}
	}

	@SuppressWarnings("nls")
	protected void createBottomCompositeContents(final Composite bottomComposite, final FormToolkit toolkit) {
		Label subTitleLabel = UIHelper.createExtraLargeSubTitleLabel(bottomComposite, 0, toolkit,
				getBottomSectionTitle());
		GridDataFactory.fillDefaults().span(2, 1).grab(false, false).align(SWT.FILL, SWT.CENTER)
				.applyTo(subTitleLabel);
		FeatureDescription[] featureDescriptions = getFeatureDescriptions();
		// One equal-width column per feature puts all tiles on a single row, e.g. three features
		// give three columns 20 pixels apart.
		GridLayout layout = new GridLayout(featureDescriptions.length, true);
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 10;
		// The tile row is centred horizontally and set 10 pixels below the bottom title.
		Composite con = UIHelper.createGridComposite(bottomComposite, toolkit, true, false, layout);
		((GridData) con.getLayoutData()).horizontalAlignment = SWT.CENTER;
		((GridData) con.getLayoutData()).verticalIndent = 10;

		for (FeatureDescription featureDescription : featureDescriptions) {
			Composite featureComposite = UIHelper.createGridComposite(con, toolkit, false, false,
					GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 10).create());
			GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(featureComposite);
			Label imageLabel = toolkit.createLabel(featureComposite, "", SWT.NONE);

			// A new image is created for each tile on every build and kept for disposal with the
			// shell.
			Image featureImage = featureDescription.getImageDescriptor().createImage();
			imagesToDispose.add(featureImage);
			imageLabel.setImage(featureImage);
			imageLabel.addPaintListener(new PaintBorderListener());
			GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(imageLabel);
			Label lbl = toolkit.createLabel(featureComposite, featureDescription.getText());
			lbl.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
			GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		}
	}

	@SuppressWarnings("nls")
	protected String getBottomSectionTitle() {
		return "What's Included?";
	}

	protected abstract FeatureDescription[] getFeatureDescriptions();

	protected abstract String getTopSectionText();

	protected abstract String getTopSectionSubtitle();

	protected abstract String getTopSectionTitle();

	@Override
	protected void createContentArea(Composite parent, FormToolkit toolkit) {
		// Side margins of 15 and a 20-pixel bottom margin frame both areas; the top area has zero
		// margins so its labels line up with the parent's edge.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 15;
		layout.marginBottom = 20;
		parent.setLayout(layout);
		Composite topComposite = UIHelper.createGridComposite(parent, toolkit, true, false, new GridLayout(1, false));
		((GridLayout) topComposite.getLayout()).marginHeight = 0;
		((GridLayout) topComposite.getLayout()).marginWidth = 0;
		createTopCompositeContents(topComposite, toolkit);

		// The bottom area grabs space both ways, so any extra dialog space goes to the feature
		// tiles.
		Composite bottomComposite = toolkit.createComposite(parent, SWT.NONE);
		bottomComposite.setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 10).applyTo(bottomComposite);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		bottomComposite.setLayout(gridLayout);
		createBottomCompositeContents(bottomComposite, toolkit);
	}

	protected String getProductTitle() {
		// Joins the current product's title and CI version with a space.
		return PrivavikProduct.getCurrentProduct().getTitle() + " " + PrivavikProduct.getCurrentProduct().getCiVersion();
	}

	@Override
	protected void switchToNextPage() {
		super.switchToNextPage();
	}
}
