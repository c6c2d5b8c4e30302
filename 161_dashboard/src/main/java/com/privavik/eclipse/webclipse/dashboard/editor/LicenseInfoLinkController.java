/*
 * Controls a single dashboard hyperlink whose text and target depend on the current license state.
 * refreshContents picks one of three messages in a fixed order of checks, either storing a
 * purchase URL or the "activate" marker in url, or hides the link entirely. linkActivated reads
 * url to either open the activation dialog and notify the editor, or open the URL in the external
 * browser. The controller registers itself as the link's listener, so construction alone wires it
 * up.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.core.PrivavikProductExpirationDialog2;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ui.wizard.ActivationDialog;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

@SuppressWarnings("restriction")
public class LicenseInfoLinkController implements IHyperlinkListener {

	private Hyperlink link;
	/**
	 * Marker value kept in url instead of a web address when activation is the offered action.
	 */
	private static final String ACTIVATE_ID = "activate";
	private String url;
	private WebclipseDashboardEditor editor;

	public LicenseInfoLinkController(Composite parent,
			CommonUIHelper helper, String initialText, WebclipseDashboardEditor editor) {
		this.editor = editor;
		link = helper.createLink(parent, initialText, null);
		// Sets GridData on the link before refreshContents runs, because that method casts the
		// link's layout data to GridData.
		GridDataFactory.swtDefaults().applyTo(link);
		refreshContents();
		link.addHyperlinkListener(this);
	}

	public Hyperlink getControl() {
		return link;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		// The marker is checked first, so "activate" is never handed to the URL constructor.
		if (ACTIVATE_ID.equals(url)) {
			ActivationDialog dialog =new ActivationDialog (link.getShell(),ActivationDialog.ActivationDialogMode.ACTIVATION_OPTIONS);
			dialog.open();
			// Called after open returns, so the editor can refresh views that depend on the
			// license.
			editor.fireLicenseChanged();
		} else {
			try {
				PlatformUI.getWorkbench().getBrowserSupport()
						.getExternalBrowser().openURL(new URL(url));
			} catch (PartInitException e1) {
				DashboardCommonPlugin.getDefault().log(e1);
			} catch (MalformedURLException e1) {
				// A purchase link that is not a valid URL is only logged, and nothing opens.
				DashboardCommonPlugin.getDefault().log(e1);
			}
		}
	}

	@Override
	public void linkEntered(HyperlinkEvent e) {
	}

	@Override
	public void linkExited(HyperlinkEvent e) {
	}

	/**
	 * The checks run in this order and the first match wins; the visible and exclude flags are
	 * reset first, so a link hidden earlier reappears when a later refresh matches a case.
	 */
	public void refreshContents() {
		link.setVisible(true);
		((GridData) link.getLayoutData()).exclude = false;
		if (vU.TT__11232323lkjasdf()) {
			link.setText("Upgrade to a paid plan now!");
			url = PrivavikProductExpirationDialog2.getProductPurchaseLink();
		} else if (vU.E__11232323lkjasdf(false)) {
			link.setText("Renew your license now!");
			url = PrivavikProductExpirationDialog2.getProductPurchaseLink();
		} else if (LicenseUtil.isActivationRequired(true)) {
			link.setText("Activate now!");
			url = ACTIVATE_ID;
		} else {
			// hide
			link.setVisible(false);
			((GridData) link.getLayoutData()).exclude = true;
		}
	}
}
