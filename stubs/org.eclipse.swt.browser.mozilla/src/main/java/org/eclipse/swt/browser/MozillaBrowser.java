// Stand-in for the patched SWT's Mozilla-embedding browser widget (served by no registry). The engine is not rebuilt:
// the widget asks its createMozillaInstance() for the embedding, and when that fails (no XULRunner here) it shows
// pages in SWT's own Browser, when the platform has one, else a line that says no browser is available. The XPCOM
// side (getWebBrowser) then reports the missing engine with an XPCOMException.
package org.eclipse.swt.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsISupports;
import org.mozilla.xpcom.nsIWebBrowser;

public class MozillaBrowser extends AbstractMozillaBrowser {

	private Mozilla engine;
	private Browser delegate;
	private String url = ""; //$NON-NLS-1$

	public MozillaBrowser(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		try {
			engine = createMozillaInstance();
		} catch (Throwable e) {
			engine = null;
		}
		try {
			delegate = new Browser(this, SWT.NONE);
		} catch (SWTError e) {
			Label label = new Label(this, SWT.WRAP);
			label.setText("No web browser is available on this platform: " + e.getMessage()); //$NON-NLS-1$
		}
		addListener(SWT.Show, event -> onShow(event));
	}

	/** Starts the embedding; the caller keeps the result. */
	public Mozilla createMozillaInstance() throws Exception {
		Mozilla mozilla = Mozilla.getInstance();
		mozilla.initEmbedding(null, null, null);
		return mozilla;
	}

	/** Called when the widget is shown. */
	protected void onShow(Event event) {
	}

	/** The embedded browser's XPCOM object; fails when no engine is embedded. */
	public nsIWebBrowser getWebBrowser() {
		if (engine == null)
			throw new XPCOMException(Mozilla.NS_ERROR_NOT_INITIALIZED, "No Mozilla (XULRunner) engine is embedded in this host"); //$NON-NLS-1$
		throw new XPCOMException("The Mozilla engine has no web browser for this widget"); //$NON-NLS-1$
	}

	/** The document shown, through the embedded browser's window; fails when no engine is embedded. */
	public nsIDOMDocument getDocument() {
		return getWebBrowser().getContentDOMWindow().getDocument();
	}

	/** Answers no further XPCOM interface for the widget itself. */
	public nsISupports queryInterface(String iid) {
		return null;
	}

	/** Gives the page area the given size in pixels. */
	public void sizeBrowserTo(int width, int height) {
		checkWidget();
		if (delegate != null)
			delegate.setSize(width, height);
	}

	public boolean setUrl(String url) {
		checkWidget();
		this.url = url == null ? "" : url; //$NON-NLS-1$
		return delegate != null && delegate.setUrl(this.url);
	}

	public String getUrl() {
		checkWidget();
		return delegate != null ? delegate.getUrl() : url;
	}

	public boolean back() {
		return delegate != null && delegate.back();
	}

	public boolean forward() {
		return delegate != null && delegate.forward();
	}

	public void refresh() {
		if (delegate != null)
			delegate.refresh();
	}

	public void stop() {
		if (delegate != null)
			delegate.stop();
	}

	public void addProgressListener(ProgressListener listener) {
		if (delegate != null)
			delegate.addProgressListener(listener);
	}

	public void removeProgressListener(ProgressListener listener) {
		if (delegate != null)
			delegate.removeProgressListener(listener);
	}

	public void addLocationListener(LocationListener listener) {
		if (delegate != null)
			delegate.addLocationListener(listener);
	}

	public void removeLocationListener(LocationListener listener) {
		if (delegate != null)
			delegate.removeLocationListener(listener);
	}

	public void addTitleListener(TitleListener listener) {
		if (delegate != null)
			delegate.addTitleListener(listener);
	}

	/** window.open requests go to the listener, which names the MozillaBrowser that shows the new page. */
	public void addOpenWindowListener(final MozillaOpenWindowListener listener) {
		if (delegate == null)
			return;
		delegate.addOpenWindowListener(event -> {
			MozillaWindowEvent mozillaEvent = new MozillaWindowEvent(this);
			listener.open(mozillaEvent);
			if (mozillaEvent.browser != null)
				event.browser = mozillaEvent.browser.delegate;
		});
	}
}
