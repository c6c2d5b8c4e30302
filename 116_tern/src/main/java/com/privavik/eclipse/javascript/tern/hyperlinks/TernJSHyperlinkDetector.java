/*
 * Wraps the Tern go-to-definition hyperlink so that opening it goes through an availability check
 * and records a metric. detectHyperlinks lets the superclass find the links and wraps a single
 * result in GotoDefHyperlink. That wrapper forwards region, text and label to the wrapped link,
 * and its open also calls vU and JSjetMetricsProvider.record.
 */
package com.privavik.eclipse.javascript.tern.hyperlinks;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import tern.eclipse.ide.ui.hyperlink.TernHyperLinkDetector;

public class TernJSHyperlinkDetector extends TernHyperLinkDetector {
	private class GotoDefHyperlink implements IHyperlink {

		private IHyperlink hyperlink;

		public GotoDefHyperlink(IHyperlink hyperlink) {
			this.hyperlink = hyperlink;
		}

		@Override
		public IRegion getHyperlinkRegion() {
			return hyperlink.getHyperlinkRegion();
		}

		@Override
		public String getHyperlinkText() {
			return hyperlink.getHyperlinkText();
		}

		@Override
		public String getTypeLabel() {
			return hyperlink.getTypeLabel();
		}

		@Override
		public void open() {
			// When the plugin reports it is unavailable and the dialog call returns true, open
			// returns early, so the link is not followed and nothing is recorded.
			if (!JSPlugin.isAvailable()) {
				if (LicenseUtil.openDelayedActionDialog(5)) {
					return;
				}
			}
			hyperlink.open();
			vU.UP__MjAxNTA4MTc_19(5);
			JSjetMetricsProvider.record(JSjetMetricsProvider.JSjetAction.GO_TO_DEF$INVOKE);
		}

	}

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
			IRegion region, boolean canShowMultipleHyperlinks) {
		IHyperlink[] hyperlinks = super.detectHyperlinks(textViewer, region,
				canShowMultipleHyperlinks);
		// Only a result of exactly one link is wrapped; null, empty or several links all return
		// null, so no hyperlink is offered in those cases.
		if (hyperlinks != null && hyperlinks.length == 1) {
			return new IHyperlink[] { new GotoDefHyperlink(hyperlinks[0]) };
		}
		return null;
	}
}
