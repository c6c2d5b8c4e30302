package com.privavik.javascript.debug.ui.editor;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.mozilla.ImprovedMozillaBrowser;
import com.privavik.javascript.debug.ui.views.ImprovedJavaScriptConsolePage;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditor;
import org.eclipse.atf.mozilla.ide.ui.browser.NavigationBar;
import org.eclipse.atf.mozilla.ide.ui.console.IJavaScriptConsole;
import org.eclipse.atf.mozilla.ide.ui.console.IJavaScriptConsoleViewAdapter;
import org.eclipse.atf.mozilla.ide.ui.console.JavaScriptConsoleListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.MozillaBrowser;
import org.eclipse.swt.browser.MozillaOpenWindowListener;
import org.eclipse.swt.browser.MozillaWindowEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.nsIConsoleListener;
import org.mozilla.xpcom.nsIConsoleMessage;
import org.mozilla.xpcom.nsIConsoleService;

/**
 * <code>Web20BrowserEditor</code> extends the MozBrowserEditor by providing
 * a page source tab and added console support.
 */
public class Web20BrowserEditor extends MozBrowserEditor {

	/**
	 * The ID of this editor class.
	 */
	public static final String ID = "com.privavik.javascript.debug.ui.editor.Web20BrowserEditor"; //$NON-NLS-1$

	private MozillaBrowser sourceDelegate;

	private final List consoleListeners = new ArrayList();

	private nsIConsoleService registeredConsoleService;

	public void createPartControl(Composite parent) {

		final CTabFolder tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.BOTTOM);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final CTabItem browserTab = new CTabItem(tabFolder, SWT.NONE);
		browserTab.setText(Messages.Web20BrowserEditor_browser_tab_title);
		// The title is also stored as data; the selection listener identifies the source tab by
		// comparing it.
		browserTab.setData(Messages.Web20BrowserEditor_browser_tab_title);

		// The superclass creates the browser inside tabFolder and sets the browser field, which
		// the next line needs.
		super.createPartControl(tabFolder);

		browserTab.setControl(browser.getParent());

		final CTabItem sourceTab = new CTabItem(tabFolder, SWT.NONE);
		sourceTab.setText(Messages.Web20BrowserEditor_source_tab_title);
		sourceTab.setData(Messages.Web20BrowserEditor_source_tab_title);
		sourceDelegate = createMozillaBrowser(tabFolder);
		sourceDelegate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));		
		sourceTab.setControl(sourceDelegate);
		tabFolder.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent theEvent) {

				final Widget item = theEvent.item;
				if (Messages.Web20BrowserEditor_source_tab_title.equals(item.getData())) {
					// Each time the source tab is selected, it reloads the current page through
					// Mozilla's view-source: scheme, so it follows navigation.
					sourceDelegate.setUrl("view-source:" + browser.getUrl()); //$NON-NLS-1$
				}
			}

			public void widgetDefaultSelected(SelectionEvent theE) {
			}
		});

		tabFolder.setSelection(0);

		browser.addTitleListener(new TitleListener() {

			public void changed(final TitleEvent event) {

				final Display display = browser.getDisplay();
				// setPartName runs later through the display's event queue rather than inside the
				// title callback.
				display.asyncExec(new Runnable() {

					public void run() {

						String name = event.title;
						// A null or empty title falls back to the plain editor title.
						if (name == null || name.length() == 0)
							name = Messages.Web20BrowserEditor_title;
						else
							name = MessageFormat.format(Messages.Web20BrowserEditor_atURL_title, Messages.Web20BrowserEditor_title, name);
						setPartName(name);
					}
				});
			}
		});

	}

	/**
	 * This creates a new instance of the ImprovedMozillaBrowser so that the
	 * window.open calls are handled by opening a new browser editor.
	 */
	protected MozillaBrowser createMozillaBrowser(Composite displayArea) {
		ImprovedMozillaBrowser browser = new ImprovedMozillaBrowser(displayArea,
				SWT.NONE);
		browser.addOpenWindowListener(new MozillaOpenWindowListener() {
			public void open(MozillaWindowEvent event) {
				Web20BrowserEditor newEditor = JSDebugPlugin
						.getDefault().createBrowserEditor(""); //$NON-NLS-1$
				// window.open loads into the browser of a newly created editor instead of a
				// separate window; without an editor no browser is handed back.
				if (newEditor != null)
					event.browser = newEditor.getMozillaBrowser();
			}
		});

		return browser;
	}

	/**
	 * Our customized version of NavBar that has the history
	 */
	protected NavigationBar createNavigationBar(Composite displayArea) {
		return new ImprovedNavigationBar(displayArea, SWT.NONE);
	}

	/**
	 * This method extends the open URL to URLs using the URI API that mozilla
	 * will accept by default. Also in this method we have some extra logging in
	 * place so we know when it is the URL that is messed up or a deeper issue
	 * in Mozilla
	 */
	public void goToURL(String url) {

		try {
			// toASCIIString percent-encodes non-ASCII characters, e.g. "é" becomes "%C3%A9". A URL
			// that fails to parse is only logged and nothing is loaded.
			URI uri = new URI(url);
			browser.setUrl(uri.toASCIIString());
		} catch (URISyntaxException e) {
			JSDebugPlugin.log(MessageFormat.format("Could not parse URL {0}", url), e); //$NON-NLS-1$
		} catch (XPCOMException e) {
			if (JSDebugPlugin.DEBUG) {
				JSDebugPlugin.log("Could not load url", e); //$NON-NLS-1$
			}
			// When Mozilla rejects the URL, the browser shows about:blank; the error is logged
			// only in DEBUG mode.
			browser.setUrl("about:blank"); //$NON-NLS-1$
		}
	}

	static Class consoleAdapterClass;

	public Object getAdapter(Class adapter) {

		// The Class is looked up once and cached in the static field; if it cannot be found, a
		// NoClassDefFoundError is thrown.
		Class adapterClass = consoleAdapterClass;
		if (adapterClass == null) {
			try {
				adapterClass = Class
						.forName("org.eclipse.atf.mozilla.ide.ui.console.IJavaScriptConsoleViewAdapter"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			consoleAdapterClass = adapterClass;
		}
		if (adapter == adapterClass) {
			// Each call returns a new adapter, and each getJavaScriptConsole call builds and
			// registers a new console.
			return new IJavaScriptConsoleViewAdapter() {
				public IJavaScriptConsole getJavaScriptConsole() {
					return createJavaScriptConsole();
				}
			};
		}
		return super.getAdapter(adapter);
	}

	/**
	 * This method creates an improved JavaScript console, registers it with
	 * the Mozilla console service and replays the messages already logged.
	 */
	protected IJavaScriptConsole createJavaScriptConsole() {

		IJavaScriptConsole jsConsole = new ImprovedJavaScriptConsolePage();
		nsIConsoleListener consoleListener = new JavaScriptConsoleListener(jsConsole);
		nsIConsoleService consoleService = (nsIConsoleService)Mozilla.getInstance().getServiceManager()
		.getServiceByContractID("@mozilla.org/consoleservice;1", "{a647f184-1dd1-11b2-a9d1-8537b201161b}"); //$NON-NLS-1$ //$NON-NLS-2$
		// The listener is registered before the backlog is read, so messages logged from here on
		// arrive through it.
		consoleService.registerListener(consoleListener);
		registeredConsoleService = consoleService;
		consoleListeners.add(consoleListener);
		// Single-slot out-parameter that receives the array of messages already logged; each one
		// is replayed into the new console.
		nsIConsoleMessage[][] messageArray = new nsIConsoleMessage[1][];
		consoleService.getMessageArray(messageArray, null);
		for (int i = 0; i < messageArray[0].length; i++)
			jsConsole.logConsoleMessage(messageArray[0][i]);

		return jsConsole;
	}

	public void dispose() {
		if (registeredConsoleService != null) {
			for (int i = 0; i < consoleListeners.size(); i++)
				registeredConsoleService.unregisterListener((nsIConsoleListener) consoleListeners.get(i));
			consoleListeners.clear();
		}
		super.dispose();
	}

}
