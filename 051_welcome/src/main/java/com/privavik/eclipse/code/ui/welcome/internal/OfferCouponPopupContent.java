/*
 * Shows a discount-coupon popup and records how the user reacted to it. createTitle fetches the
 * coupon for the "newInstall" key from OfferCouponService, then builds a header with the coupon's
 * optional image and its title. createBody shows the coupon description with a "No thanks" link
 * and a "Redeem Coupon" link. The engaged and dismissed flags are shared by the redeem action, the
 * close-button listener and the dispose listener, so a popup closed by redeeming or by the close
 * button is not also counted as ignored.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.core.coupon.Coupon;
import com.privavik.eclipse.code.core.coupon.OfferCouponService;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.actions.UnstyledHyperlink;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class OfferCouponPopupContent extends TitledContent {

	/**
	 * Set by perform when the user redeems; checked by the dispose listener.
	 */
	private boolean engaged = false;
	/**
	 * Set when the inherited close button is pressed; also checked by the dispose listener.
	 */
	private boolean dismissed = false;

	/**
	 * Coupon fetched in createTitle and read again by createBody and perform, so createTitle must
	 * run before either of them.
	 */
	Coupon response;

	public OfferCouponPopupContent() {
		super("Claim CodeMix Discount Now!");
	}

	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		try {
			// get() blocks the calling thread until the coupon lookup finishes; an exception
			// thrown from it is logged.
			response = OfferCouponService.getInstance().getCoupon("newInstall").get();
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
		// The coupon's title replaces the fixed constructor title before the header label is
		// filled.
		this.title = response.getTitle();

		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(headerComposite);
		GridLayoutFactory.fillDefaults().spacing(10, 10).margins(0, 0).applyTo(headerComposite);
		// The image row appears only when the coupon carries image data, drawn on a canvas the
		// full popup width and 70 pixels high.
		if (response.getImageData() != null) {
			ImageCanvas imgCanvas = new ImageCanvas(headerComposite, SWT.NONE);
			if (PlatformUIUtil.isDevStyleInUse()) {
				imgCanvas.setData("skip.css.background", "true");
			}
			imgCanvas.setBackground(parent.getBackground());
			Image img = new Image(parent.getDisplay(), response.getImageData());
			imgCanvas.setImage(img);
			imgCanvas.setSize(width, 70);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(width, 70).applyTo(imgCanvas);
		}
		Label label = new Label(headerComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			label.setData("skip.css.background", "true");
		}
		label.setBackground(parent.getBackground());
		label.setText(this.title);
		label.setFont(helper.getPopupHeaderFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).grab(false, false)
				.applyTo(label);

		// Runs when the header's parent is disposed: if neither flag was set, the popup closed
		// without a redeem or close-button click and counts as ignored.
		parent.addDisposeListener(e -> {
			if (!engaged && !dismissed) {
				CodeMetricsProvider.record(CodeMetricAction.VISUAL$COUPON$POPUP$IGNORED);
			}
		});

		closeButtonLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Setting dismissed here keeps the dispose listener from also recording the popup
				// as ignored.
				CodeMetricsProvider.record(CodeMetricAction.VISUAL$COUPON$POPUP$DISMISSED);
				dismissed = true;
			}
		});

		return label;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true");
		}
		descriptionLabel.setText(response.getDescription());
		descriptionLabel.setFont(helper.getSmallFont());
		descriptionLabel.setBackground(contentComposite.getBackground());
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);

		Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			actionsComposite.setData("skip.css.background", "true");
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(actionsComposite);

		// The "No thanks" link closes the popup without setting either flag, so on dispose it is
		// recorded as ignored.
		Hyperlink turnOffLink = new UnstyledHyperlink(actionsComposite, SWT.NO_FOCUS);
		turnOffLink.setText("No thanks");
		turnOffLink.setFont(helper.getSmallFont());
		turnOffLink.setUnderlined(true);
		turnOffLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		turnOffLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				popupCallback.acknowledgeAndClose();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(turnOffLink);

		Link link = new Link(actionsComposite, SWT.NO_FOCUS);
		link.setText("<a>Redeem Coupon</a>");
		link.setFont(helper.getPopupLinkFont());
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				perform();
			}
		});
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(link);
	}

	/**
	 * engaged is set before the popup is closed so the dispose listener skips the ignored metric;
	 * then the click is recorded, the coupon URL is opened and the popup is acknowledged and
	 * closed.
	 */
	private void perform() {
		this.engaged = true;
		CodeMetricsProvider.record(CodeMetricAction.VISUAL$COUPON$POPUP$ENGAGED);
		PlatformUIUtil.openLink(response.getUrl());
		popupCallback.acknowledgeAndClose();
	}

}
