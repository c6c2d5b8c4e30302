/*
 * Builds an Eclipse editor for managing extensions: a header, then a stack that switches between a
 * "not connected" notice and a two-column body. The left column browses the catalog (search, pack
 * quick-install, missing dependencies). The right column lists installed extensions with enable,
 * configure, update and uninstall actions. Data comes from ExtensionsService futures and
 * background jobs, and their results reach the widgets through asyncExec or a UIJob. init
 * registers the editor for extension changes and createBaseComposite registers it for engine
 * state, so init must run before createPartControl.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.dialogs.NotificationPopup;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.IconScale;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.progress.UIJob;
import org.json.simple.JSONObject;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The editor never becomes dirty and has empty save methods. Its state is the widget fields built
 * by createPartControl plus the cached installedExtensions and missingDependencies. Images created
 * lazily into fields are freed in dispose.
 */
@SuppressWarnings("restriction")
public class CodeMixExtensionsManagerEditor extends EditorPart implements IExtensionsChangeListener, IEngineStateHandler, IExtensionEnablementListener {

    public static String EDITOR_ID = "com.privavik.eclipse.code.extensionsmanager.editor";

    /**
     * Prefix for the "find..." links on missing dependencies; the dependency id is appended to it
     * as is to form a web search URL.
     */
    private static final String GOOGLE_QUERY_URL = "https://www.google.com/search?q=";
    private static final String AVAILABLE_EXTENSIONS_DESCRIPTION = 
    			"Browse extensions in the CodeMix catalog or install a Code-compatible VSIX from the web.";
    private static final String BACK_ICON_ID = "ionicons:ios-arrow-back";
    private static final String RELOAD_ICON_ID = "fontawesome:refresh";
    /**
     * Delay in milliseconds before the post-install job checks again whether a download or install
     * is still running.
     */
    private static final int RELOAD_DELAY = 2000;
    private static final String WELCOME_MESSAGE = "CodeMix supports a wide array of Code compatible extensions right inside the Eclipse IDE. Get rich language smarts from PHP to Python and enhanced coding for HTML, CSS and more.";
	private static final String BROWSE_LOADING = "Loading...";
	private static final String BROWSE_NO_RESULTS = "No extensions found";
	/**
	 * Pack ids that createQuickInstallSection leaves out of the extension packs row.
	 */
	private static final List<String> skipPacks = Arrays.asList("node", "web", "docker", "typescript");
	/**
	 * Data key read from a CTabItem by itemSelected; a value of Boolean.TRUE hides the header
	 * composite.
	 */
	private static final String NO_HEADER = "NO_HEADER";
	private static final String INSTALLED_EXTENSION_ICON_ID = "ionicons:checkmark";
	private static final String BUNDLED_INSTALLED_EXTENSION_ICON_ID = "flatgenuitec:plug";
	private static final String INSTALLED_EXTENSION_TOOLTIP = "Installed";
	private static final String INSTALL_EXTENSION_TOOLTIP = "Install extension";
	private static final String INSTALLED_FROM_PLUGIN_TOOLTIP = "Installed via Eclipse Feature";
	/**
	 * Pixel width and height given to the icon canvases in the browse list and the packs row.
	 */
	private static final int ICON_SIZE = 32;

	public static final int SECTION_LEFT_INDENT = 38;
	public static final int LINKS_VERTICAL_SPACING = 10;

	public static final String REGULAR_IMG_TEMPLATE = "images/%s.png";
	public static final String DARK_IMG_TEMPLATE = "images/%s-dark.png";

	/**
	 * Created in createPartControl, set on controls by CursorTracker on mouse enter, and disposed
	 * in dispose.
	 */
	private Cursor handCursor;

	public NotificationPopup reloadNeededPopup;
	private Composite rightComposite;
	Composite leftComposite;
	private Composite headerComposite;
	FormToolkit toolkit;
	private Form form;
	private UIHelper helper;
	/**
	 * Stays null until the first installed-extension future completes. fillInstalledExtensions
	 * shows "Loading..." for null and "No extensions installed" for an empty set.
	 */
	Set<InstalledExtension> installedExtensions;
	private IconPaintListener iconPaintListener = new IconPaintListener();
	protected Image installedImage;
	protected Image bundledExtensionImage;
	private Image configureImage;
	private Image configureWithUpdateImage;
	private Composite installedExtensionsContent;
	private ImageHyperlink reloadNeededLink;
	/**
	 * One shared instance, attached to the quick install widgets and the enablement buttons.
	 */
	CursorTracker cursorTracker = new CursorTracker(); 
	private Composite baseComposite;
	private Composite engineNotConnectedComposite;
	private Composite contentComposite;
	private Label noExtensionsLabel;
	private Composite installedStatusComposite;
	private ScrolledComposite installedScrolledComp;
	/**
	 * Set from a future by loadMissingDependencies; read by fillMissingDependenciesSection and by
	 * the back link to decide whether the alert row reappears.
	 */
	private List<String> missingDependencies;
	private ScrolledComposite missingScrolledComp;
	Composite missingContent;
	private Composite missingDepdenciesComposite;
	/**
	 * Built in init and scheduled again after every installed-list update, so missing dependencies
	 * are recomputed whenever the installed set changes.
	 */
	private Job loadMissingDependenciesJob;
	private Text filterText;
	private Composite browseExtensionsComposite;
	private Composite loadingComposite;
	private Label browseStatusLabel;
	private ScrolledComposite extensionsScrolledComp;
	private Composite extensionsComposite;
	/**
	 * Keys are lower-cased "provider.id" strings, for example "pub.ext". The map is rebuilt
	 * whenever fillAvailableList clears the list, and markInstalledExtensions matches installed
	 * ids against these keys.
	 */
	private HashMap<String, ImageHyperlink> installLinks;
	private HashMap<AvailableExtension, Label> descriptions;
	/**
	 * Keyed by the bare extension id, without its provider, so updateExtensionIcon can find the
	 * canvas once a downloaded icon arrives. Clearing the list does not empty this map; entries
	 * are overwritten or removed in updateExtensionIcon.
	 */
	private Map<String, Canvas> extensionIconCanvas = new HashMap<String, Canvas>();
	/**
	 * Keyed by extension id like extensionIconCanvas, so updateExtensionIcon refreshes a pack icon
	 * with the same lookup.
	 */
	Map<String, QuickInstallWidget> quickInstallIconCanvas = new HashMap<String, QuickInstallWidget>();
	private Image installImage;
	private Composite availableExtensionsComposite;
	private Composite actionsComposite;
	/**
	 * A single search job; its text is set before each schedule and read only when the catalog
	 * future completes.
	 */
	private SearchExtensionsJob searchExtensionJob;
	private Image backImage;
	private ImageHyperlink back;
	private Composite quickInstallComposite;
	/**
	 * One listener shared by the VSIX links on the actions page and on the missing dependencies
	 * page.
	 */
	private SelectionListener installFromVSIX = new InstallFromVSIXListener();
	private Image alertImg;
	/**
	 * Starts excluded from layout and hidden; it is shown only from the back link, and only when
	 * dependencies are missing.
	 */
	private Composite missingAlertComp;

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    /**
	 * Convenience method to quickly pop up a notice about CodeMix not being available
	 */
	public void showCodeMixNotConnectedDialog() {
		// Display.getCurrent returns null off the display thread, so this must be called from UI
		// listeners, as the install and uninstall handlers do.
		Display display = Display.getCurrent();
		if (display.isDisposed()) return;
		MessageDialog.openInformation(display.getActiveShell(), "CodeMix not connected", "CodeMix is not currently connected, please try again later");
	}

    @Override
    public void doSaveAs() {
    }

    /**
     * Unregisters the change listener before any disposal, then frees the cursor, the paint
     * listener, every lazily created image and the toolkit. Images made per widget (the disconnect
     * and reload icons) are freed by their own dispose listeners instead.
     */
    @Override
    public void dispose() {
        ExtensionsUIService.getInstance().unregisterExtensionsChangeListener(this);
        if (handCursor != null) {
        	handCursor.dispose();
        }
        
        iconPaintListener.dispose();
        
        if (installImage != null && !installImage.isDisposed()) {
        	installImage.dispose();
        }
        
        if (installedImage != null && !installedImage.isDisposed()) {
        	installedImage.dispose();
        }
        
        if (bundledExtensionImage != null && !bundledExtensionImage.isDisposed()) {
        	bundledExtensionImage.dispose();
        }
        
        if (configureWithUpdateImage != null && !configureWithUpdateImage.isDisposed()) {
        	configureWithUpdateImage.dispose();
        }
        
        if (configureImage != null && !configureImage.isDisposed()) {
        	configureImage.dispose();
        }
        
        if (backImage != null && !backImage.isDisposed()) {
        	backImage.dispose();
        }
        
        if (alertImg != null && !alertImg.isDisposed()) {
        	alertImg.dispose();
        }
        
        if (toolkit != null) {
        	toolkit.dispose();
        }
        
        super.dispose();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    	// Starts the engine before the editor registers its listeners, so the later engine-state
    	// check in createBaseComposite can already see a connection.
    	CodeUIUtil.startCodeMixEngineIfNecessary();
        setSite(site);
        setInput(input);
        ExtensionsUIService.getInstance().registerExtensionsChangeListener(this);
        ExtensionsUIService.getInstance().downloadAvailableExtensionIcons();
        
        // Records in instance preferences that the manager has been shown; a flush failure is only
        // logged and does not stop the editor from opening.
        IEclipsePreferences prefsNode = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        prefsNode.putBoolean("com.privavik.eclipse.code.extensionsmanager.shown", true);
        try {
			prefsNode.flush();
		} catch (BackingStoreException e) {
			CodeUI.getDefault().log(e);
		}
        
        // A system job, hidden from the progress view. While a download or install is running it
        // reschedules itself 3000 ms later instead of loading dependency data mid-change.
        loadMissingDependenciesJob = new Job("Load Missing dependencies") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(ExtensionsService.getInstance().isDownloading() || ExtensionsService.getInstance().isInstalling()) { 
					schedule(3000);
					return Status.OK_STATUS;
				}
				loadMissingDependencies();
				return Status.OK_STATUS;
			}
		};
		loadMissingDependenciesJob.setSystem(true);
    }

    @Override
    public boolean isDirty() {
        return false;
    }
    
    @Override
    public void createPartControl(Composite parent) {
    	// The toolkit, form and helper must exist before createBaseComposite, which builds every
    	// section with them. The background pass runs last because it only walks controls that
    	// already exist.
    	handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
    	toolkit = new FormToolkit(Display.getDefault());
    	form = toolkit.createForm(parent);
    	helper = UIHelper.getInstance();
    	toolkit.decorateFormHeading(form);

    	Composite body = form.getBody();
    	GridLayout compositeLayout = new GridLayout(1, true);
    	compositeLayout.marginHeight = 0;
    	compositeLayout.marginRight = 10;
    	compositeLayout.marginLeft = 10;
    	compositeLayout.marginTop = 0;
    	compositeLayout.verticalSpacing = 0;
    	body.setLayout(compositeLayout);

    	// The header is two columns: title and logo on the first row, and the welcome text
    	// spanning both columns below.
    	GridLayout layout = new GridLayout(2, false);
    	layout.verticalSpacing = 10;
    	layout.marginTop = 10;
    	layout.marginBottom = 0;
    	layout.marginRight = 0;

    	headerComposite = toolkit.createComposite(body);
    	headerComposite.setLayout(layout);
    	headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    	// creating and styling individual section components
    	helper.createLargeLabel(headerComposite, getTitle());

    	Label imageLabel = toolkit.createLabel(headerComposite, "");
    	// Picks the logo variant that matches the current theme.
    	if (UIHelper.isDarkThemeUsed()) {
    		imageLabel.setImage(CodeUI.getDefault().getImage("images/CodeMix-logo-dark.png"));
    	} else {
    		imageLabel.setImage(CodeUI.getDefault().getImage("images/CodeMix-logo-light.png"));
    	}
    	GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(imageLabel);

    	Label aboutLabel = helper.createDescriptionLabel(headerComposite, WELCOME_MESSAGE, SWT.WRAP);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).applyTo(aboutLabel);

    	createBaseComposite(body);
    	updateBackgroundColors(body);    	
    }

    /**
	 * Visits all components and sets the background color to null so that it uses the 
	 * page background
	 * @param toProcess
	 */
    private void updateBackgroundColors(Composite toProcess) {
    	// Only acts under the dark theme. It walks the tree depth-first, using the list as a
    	// stack. Buttons keep their background but are still descended into if they are
    	// composites.
    	if (!PlatformUIUtil.isEclipseDarkTheme()) return;
    	List<Composite> work = new ArrayList<Composite>();
    	work.add(toProcess);
    	
    	while (!work.isEmpty()) {
    		Composite next = work.remove(work.size() -1);
    		for (Control c : next.getChildren()) {
    			if (!(c instanceof Button)) {
    				c.setData("skip.css.background", "true");
    				c.setBackground(null);
    			}
    			if (c instanceof Composite) {
    				work.add((Composite)c);
    			}
    		}
    	}
    }

    /**
     * A StackLayout holds the not-connected notice and the content. Its top control follows the
     * engine state at creation, and afterwards onEngineStateChange switches it.
     */
    private void createBaseComposite(Composite parent) {
    	baseComposite = toolkit.createComposite(parent);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(baseComposite);

    	StackLayout layout = new StackLayout();
    	layout.marginWidth = 0;
    	layout.marginHeight = 0;
    	baseComposite.setLayout(layout);

    	engineNotConnectedComposite = toolkit.createComposite(baseComposite, SWT.NONE);
    	engineNotConnectedComposite.setLayout(new GridLayout());
    	createNotConnectedContent();

    	contentComposite = toolkit.createComposite(baseComposite, SWT.NONE);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(contentComposite);
    	GridLayout columnLayout = new GridLayout(2, true);
    	columnLayout.horizontalSpacing = 30;
    	columnLayout.verticalSpacing = 5;
    	contentComposite.setLayout(columnLayout);
    	createLeftArea(contentComposite);
    	createRightArea(contentComposite);

    	if (isEngineConnected()) {
        	layout.topControl = contentComposite;
        } else {
        	layout.topControl = engineNotConnectedComposite;
        }
    	
    	// Registered only after both stack children exist, so a state change can always swap
    	// between them.
    	EngineService.getEngine().addEngineStateHandler(this);
    	// When not connected, the installed list is requested later by the CONNECTED branch of
    	// onEngineStateChange.
    	if (isEngineConnected()) {
    		updateInstalledExtensionsList(false);
    	}
    }

    /**
	 * Requests an updated list of installed extensions from the engine and refreshes the UI when that request completes
	 */
	private void updateInstalledExtensionsList(boolean requestInstalledExtensions) {
		// The callback may run on any thread. It copies the result into a TreeSet, so rows come
		// out in InstalledExtension order. refreshInstallExtensionsUI posts its own work to the
		// display, and any exception it throws is swallowed.
		CompletableFuture<Set<InstalledExtension>> future = ExtensionsService.getInstance().getInstalledExtensions(requestInstalledExtensions);
    	future.thenAccept(result -> {
    		installedExtensions = new TreeSet<InstalledExtension>(result);
    		if (installedExtensions != null) {
    			try {
    				refreshInstallExtensionsUI();
    			} catch (Exception ignore) {
    				//we are not ready to refresh
    			}
    			// The missing-dependency load is chained after each installed refresh, even when
    			// the UI refresh failed.
    			loadMissingDependenciesJob.schedule();
    		}
    	});
	}

    /**
	 * Loads all missing dependencies and updates the UI to reflect any changes
	 */
    private void loadMissingDependencies() {
    	// Called from loadMissingDependenciesJob. The widget rebuild happens only if the
    	// missing-dependencies page has been built and not disposed.
    	CompletableFuture<List<String>> futureMissing = ExtensionsService.getInstance().getAllMissingDependencies();
		futureMissing.thenAccept(missingDependencies -> {
			this.missingDependencies = missingDependencies;
			// this dependency is never shown as missing
			this.missingDependencies.remove("formulahendry.auto-rename-tag");
			if (missingContent != null && !missingContent.isDisposed()) {
				missingContent.getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						// Checked again inside the runnable because the editor may close between
						// posting and running. Old rows are disposed first so
						// fillMissingDependenciesSection starts from an empty grid.
						if(missingContent == null || missingContent.isDisposed()) return;
						Control[] children = missingContent.getChildren();
						if (children != null) {
							for (Control child : children) {
								child.dispose();
							}
						}
						
						fillMissingDependenciesSection();
					}
				});
				
			}
		});
    }

    /**
     * Two columns: a red disconnect icon and the message beside it, centred horizontally.
     */
    private void createNotConnectedContent() {
    	Composite notConnectedContent = toolkit.createComposite(engineNotConnectedComposite, SWT.NONE);
    	notConnectedContent.setLayout(new GridLayout(2, false));
    	GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.FILL).applyTo(notConnectedContent);

    	Label iconLabel = new Label(notConnectedContent, SWT.NONE);
    	Image disconnectImage = WebIcon.lookupByID("flatgenuitec:debug-disconnect", false).createImage(IconColor.red, 32);
    	iconLabel.setImage(disconnectImage);
    	// The image belongs to this label alone and is freed with it.
    	iconLabel.addDisposeListener(e -> disconnectImage.dispose());
    	GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(iconLabel);

    	Label notConnectedLabel = helper.createNotConnectedLabel(notConnectedContent, "CodeMix is currently not connected");
    	GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(notConnectedLabel);
    }

    /**
     * The left column is a stack whose only direct child is the available-extensions page.
     * createMissingDependenciesComposite must run after createBrowseExtensionsSection because it
     * adds its page to browseExtensionsComposite.
     */
    private void createLeftArea(Composite parent) {
    	StackLayout stackLayout = new StackLayout();
    	stackLayout.marginWidth = 0;
    	stackLayout.marginHeight = 0;
    	
    	leftComposite = toolkit.createComposite(parent, SWT.NONE);
    	leftComposite.setLayout(stackLayout);
    	// The 200 pixel width hint keeps long labels from widening this column; grab lets it fill
    	// the equal-width grid cell.
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(200, SWT.DEFAULT).applyTo(leftComposite);
    	createBrowseExtensionsSection();
    	createMissingDependenciesComposite();
    }

    
    /**
     * Layout from top to bottom: title, a row with the back link and filter text, a stack of pages
     * (actions, loading status, result list, missing dependencies), and the hidden
     * missing-dependencies alert.
     */
    private void createBrowseExtensionsSection() {
    	availableExtensionsComposite = toolkit.createComposite(leftComposite, SWT.NONE);
    	GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(availableExtensionsComposite);
    	((StackLayout)leftComposite.getLayout()).topControl = availableExtensionsComposite;
    	Label titleLabel = helper.createSectionTitle(availableExtensionsComposite, "Available Extensions");
    	titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	
    	Composite top = toolkit.createComposite(availableExtensionsComposite, SWT.NONE);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(top);
    	GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(top);
    	
    	
    	// Disabled while the actions page shows; showExtensionsList and the missing-dependency
    	// paths enable it.
    	back = new ImageHyperlink(top, SWT.NO_FOCUS);
    	back.setToolTipText("Back");
    	back.setEnabled(false);
    	GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(back);
    	backImage = WebIcon.lookupByID(BACK_ICON_ID, false).createImage(IconColor.blue, 16);
    	back.setImage(backImage);
    	// Returns to the actions page and clears both filters. The alert row is shown again only
    	// if dependencies are still missing.
    	back.addHyperlinkListener(new HyperlinkAdapter() {
    		@Override
    		public void linkActivated(HyperlinkEvent event) {
    			// Setting empty text fires the modify listener, but empty text schedules no
    			// search, so the page switch below is not undone.
    			filterText.setText("");
    			searchExtensionJob.setText("");
    			((GridData)missingAlertComp.getLayoutData()).exclude = missingDependencies == null || missingDependencies.isEmpty();
    			missingAlertComp.setVisible(missingDependencies != null && !missingDependencies.isEmpty());
				showActionsComposite();
			}
		});
    	
    	filterText = toolkit.createText(top, null, SWT.BORDER);
    	filterText.setMessage("Start typing to find extensions");
    	GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(filterText);
    	searchExtensionJob = new SearchExtensionsJob();
    	// Each non-empty edit sets the search text and schedules the job 500 ms out. Clearing the
    	// field leaves the current page and results as they are.
    	filterText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				((ScrolledComposite)extensionsComposite.getParent()).getVerticalBar().setSelection(2);
				if (!filterText.getText().isEmpty()) {
					searchExtensionJob.setText(filterText.getText());
					searchExtensionJob.schedule(500);
				}
			}
		});
    	
    	// Stack of pages for the browse area. createInstallActions makes the actions page its
    	// first top control.
    	browseExtensionsComposite = toolkit.createComposite(availableExtensionsComposite, SWT.NONE);
    	StackLayout stackLayout = new StackLayout();
    	stackLayout.marginWidth = 0;
    	stackLayout.marginHeight = 0;
    	browseExtensionsComposite.setLayout(stackLayout);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(browseExtensionsComposite);
    	
    	//install actions
    	createInstallActions(browseExtensionsComposite);
    	    
        loadingComposite = toolkit.createComposite(browseExtensionsComposite);
        loadingComposite.setLayout(new GridLayout());
        browseStatusLabel = helper.createLoadingLabel(loadingComposite, BROWSE_LOADING);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(browseStatusLabel);
        
       
    	// Result list: a two-column grid of icon canvas and details, scrolled both ways. The list
    	// page only becomes visible through showExtensionsList.
    	extensionsScrolledComp = new ScrolledComposite(browseExtensionsComposite, SWT.V_SCROLL | SWT.H_SCROLL);   	
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 100).applyTo(extensionsScrolledComp);
    	extensionsScrolledComp.setExpandVertical(true);
    	extensionsScrolledComp.setExpandHorizontal(true);
    	toolkit.adapt(extensionsScrolledComp);
    	GridLayout gl = new GridLayout(2, false);
        gl.marginLeft = 0;
        gl.marginRight = 5;
        gl.verticalSpacing = 10;
        gl.horizontalSpacing = 5;
        extensionsComposite = toolkit.createComposite(extensionsScrolledComp, SWT.NONE);
        extensionsComposite.setLayout(gl);
        extensionsScrolledComp.setContent(extensionsComposite);
        
        //update extensions list
        new Job("Updating extensions list") {
        	@Override
        	protected IStatus run(IProgressMonitor monitor) {
        		ExtensionsService.getInstance().getAllExtensionsInCatalog().thenAccept(allAvailable -> {
        			Display.getDefault().asyncExec(new Runnable() {
        				
        				@Override
        				public void run() {
        					Set<AvailableExtension> extensionsToDisplay = new TreeSet<AvailableExtension>(allAvailable);
        					fillAvailableList(extensionsToDisplay, true);
        				}
        			});
        		});
        		return Status.OK_STATUS;
        	}
        }.schedule();
        
        // Excluded and hidden initially. The link inside it hides the row again and jumps to the
        // dependencies page.
        missingAlertComp = toolkit.createComposite(availableExtensionsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, false).exclude(true).applyTo(missingAlertComp);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 0).numColumns(2).applyTo(missingAlertComp);
        missingAlertComp.setVisible(false);
        if (alertImg == null) {
        	alertImg = WebIcon.lookupByID("ionicons:alert", false).createImage(IconColor.orange, 12);
        }
        Label alertLabel = new Label(missingAlertComp, SWT.NONE);
        alertLabel.setImage(alertImg);
        Hyperlink missingLink = new Hyperlink(missingAlertComp, SWT.NO_FOCUS);
        missingLink.setText("Missing dependencies");
        missingLink.setToolTipText("There are missing extension dependencies, click to review them");
        missingLink.setFont(helper.getSmallLinkFont());
        // Hides the alert itself, since the user is now on the page it points to, and enables back
        // so the actions page can be reached again.
        missingLink.addHyperlinkListener(new HyperlinkAdapter() {
        	@Override
        	public void linkActivated(HyperlinkEvent event) {
        		((GridData)missingAlertComp.getLayoutData()).exclude = true;
        		missingAlertComp.setVisible(false);
        		back.setEnabled(true);
        		((StackLayout)browseExtensionsComposite.getLayout()).topControl = missingDepdenciesComposite;
        		availableExtensionsComposite.layout(true, true);
        	}
        });
        
    }

			
    /**
     * Resolves which pack extensions to show, then builds their widgets on the display thread. A
     * pack in skipPacks is dropped. A pack with its own pack extension uses it. Otherwise the
     * first catalog entry whose provider, lower-cased, equals the fixed catalog provider name and
     * whose id equals the pack id is used; a pack with no such entry is dropped.
     */
    private void createQuickInstallSection(Composite parent) {
    	CompletableFuture<List<AvailablePack>> future = ExtensionsService.getInstance().getAvailablePacks();
		future.thenAccept(availablePacks -> {
			if (parent == null || parent.isDisposed()) return;
			List<AvailableExtension> packExtensions = new ArrayList<AvailableExtension>();
			// join blocks the future's callback thread until the catalog of available extensions
			// has been loaded.
			List<AvailableExtension> availableExtensions = ExtensionsService.getInstance().getAvailableExtensions().join();
			// The label lets a match jump straight to the next pack, so at most one catalog entry
			// is added per pack.
			l1:for (AvailablePack nextPack : availablePacks) {
				if (!skipPacks.contains(nextPack.getId())) {
					if (nextPack.getPackExtension() != null) {
						packExtensions.add(nextPack.getPackExtension());
					} else {
						for (AvailableExtension nextExtention : availableExtensions) {
							if (nextExtention.getProvider().toLowerCase().equals("codemix") && nextExtention.getId().equals(nextPack.getId())) {
								//packs without a pack extension are matched against the CodeMix catalog entries
								packExtensions.add(nextExtention);
								continue l1;
							}
						}
					}
				}
			}
			// Widgets must be created on the display thread, and parent disposal is checked again
			// because the editor may have closed while the lists were built.
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (parent == null || parent.isDisposed()) return;
					for (AvailableExtension nextExtension : packExtensions) {
						QuickInstallWidget quickInstallCanvas = new QuickInstallWidget(parent, iconPaintListener, nextExtension);
						try {
							quickInstallCanvas.setData("filename", nextExtension.getIcon());
						} catch (Exception e1) {
							continue;
						}
						quickInstallCanvas.setSize(ICON_SIZE, ICON_SIZE);
						quickInstallCanvas.setToolTipText("Click to see more information in your browser...");
						quickInstallIconCanvas.put(nextExtension.getId(), quickInstallCanvas);
						// A pack already installed, according to the service, is marked on its
						// widget right away.
						if (ExtensionsService.getInstance().getInstalledExtensionById(quickInstallCanvas.getId(), false) != null) {
							quickInstallIconCanvas.get(nextExtension.getId()).setMarkedAsInstalled(true);
						}
						
						quickInstallCanvas.addMouseTrackListener(cursorTracker);
					} 
					quickInstallComposite.layout(true, true);
				}
				
			});
		});
    }

    /**
     * Synchronized on the editor, as updateExtensionIcon is. With clear set, every row is disposed
     * and both lookup maps are replaced, so stale links cannot be updated later.
     */
    final synchronized void fillAvailableList(Set<AvailableExtension> extensionsToDisplay, boolean clear) {
    	if (extensionsComposite == null) return;
    	CodeUI.debug("Updating extensions list");
    	if (clear) {
			for (Control nextChildren : extensionsComposite.getChildren()) {
				nextChildren.dispose();
			}
			installLinks = new HashMap<String, ImageHyperlink>();
			descriptions = new HashMap<AvailableExtension, Label>();
		}
		
        
    	// An empty or null set shows "No extensions found" on the status page and builds nothing,
    	// leaving the maps empty after a clear.
    	if (extensionsToDisplay == null || extensionsToDisplay.isEmpty()) {
    		showBrowseStatus(BROWSE_NO_RESULTS);
    		return;
    	}
        for (AvailableExtension nextExtension : extensionsToDisplay) {
            Canvas iconCanvas = new ExtensionIconCanvas(extensionsComposite, iconPaintListener);
            // The icon may not be downloaded yet; the canvas then gets a placeholder, and
            // updateExtensionIcon swaps in the real image once it arrives.
            File iconfile = nextExtension.getIconFile();
            if (iconfile != null) {
				Image img;
				try {
					img = CodeUIUtil.getImageFromFile(extensionsComposite.getDisplay(), iconfile);
					iconCanvas.setData("image", img);
				} catch (IOException e) {
					CodeUI.getDefault().log(e);
					iconCanvas.setData("image", CodeUI.getDefault().getImage("images/placeholder.png"));
				}
			} else {
				iconCanvas.setData("image", CodeUI.getDefault().getImage("images/placeholder.png"));
			}
            iconCanvas.setSize(ICON_SIZE, ICON_SIZE);
            iconCanvas.setToolTipText("Click to see more information in your browser...");
            GridDataFactory.fillDefaults()
			.align(SWT.LEFT, SWT.CENTER)
			.hint(32, 32)
			.grab(false, false)
			.applyTo(iconCanvas);
            extensionIconCanvas.put(nextExtension.getId(), iconCanvas);

            Composite detailsComposite = toolkit.createComposite(extensionsComposite, SWT.NONE);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(detailsComposite);
            
            GridLayout gl = new GridLayout(2, false);
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            gl.verticalSpacing = 1;
            gl.horizontalSpacing = 5;
            detailsComposite.setLayout(gl);
            detailsComposite.setData("skip.css.background", "true");
            detailsComposite.setBackground(null);
            
            Label extensionName = helper.createNameLabel(detailsComposite, nextExtension.getName());
            new UIHelper.LabelTrimmer(extensionName);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(20, SWT.DEFAULT).grab(true, false).applyTo(extensionName);
            extensionName.setData("skip.css.background", "true");
            extensionName.setBackground(null);
            
            // The installed check uses "provider.id". For example, provider "pub" and id "ext" are
            // looked up as "pub.ext".
            boolean isInstalled = ExtensionsService.getInstance().getInstalledExtensionById(nextExtension.getProvider() + "." + nextExtension.getId(), false) != null;
            ImageHyperlink installLink = createInstallLink(detailsComposite, isInstalled, nextExtension.isBuiltIn(), SWT.NO_FOCUS);
            installLink.setBackground(detailsComposite.getBackground());
            GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).span(1, 2).applyTo(installLink);
            installLink.setData("skip.css.background", "true");
            installLink.setBackground(null);
            
            String shortDescription = nextExtension.getShortDescription();
            if (shortDescription != null) {
            	Label extensionDescriptionLabel = helper.createDescriptionLabel(detailsComposite, shortDescription, SWT.LEFT);
            	new UIHelper.LabelTrimmer(extensionDescriptionLabel);
            	extensionDescriptionLabel.setToolTipText(shortDescription);
                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(20, SWT.DEFAULT).applyTo(extensionDescriptionLabel);
                descriptions.put(nextExtension, extensionDescriptionLabel);
                extensionDescriptionLabel.setData("skip.css.background", "true");
                extensionDescriptionLabel.setBackground(null);
            }
            
            // A built-in extension always shows the bundled image, even if it is also installed.
            if (nextExtension.isBuiltIn()) {
            	installLink.setImage(bundledExtensionImage);
            	installLink.setToolTipText(INSTALLED_FROM_PLUGIN_TOOLTIP);
            } else 
            if (isInstalled) {
            	installLink.setImage(installedImage);
            	installLink.setToolTipText(INSTALLED_EXTENSION_TOOLTIP);
            } 
            installLink.addHyperlinkListener(new InstallExtensionLinkListener(nextExtension));
            // Lower-cased so markInstalledExtensions can match it against lower-cased installed
            // ids.
            String linkKey = nextExtension.getProvider() + "." + nextExtension.getId();
			installLinks.put(linkKey.toLowerCase(), installLink);

        }
    }

	

	/**
	 * Creates the three shared 16 pixel images on the first call and reuses them; dispose frees
	 * them. A built-in extension gets the bundled image; any other gets the installed or download
	 * image, depending on isInstalled.
	 */
	private ImageHyperlink createInstallLink(Composite parent, boolean isInstalled, boolean builtIn, int style) {
		ImageHyperlink link = new ImageHyperlink(parent, style);
		
		if (installImage == null) {
			installImage = WebIcon.lookupByID("materialdesign:download", true).createImage(IconColor.green, 16);
		}
		
		
		if (installedImage == null) {
			installedImage = WebIcon.lookupByID(INSTALLED_EXTENSION_ICON_ID, true).createImage(IconColor.gray, 16);
		}
		
		if (bundledExtensionImage == null) {
			bundledExtensionImage = WebIcon.lookupByID(BUNDLED_INSTALLED_EXTENSION_ICON_ID, true).createImage(IconColor.gray, 16);
		}
		
		if (builtIn) {
			link.setImage(bundledExtensionImage);
			link.setToolTipText(INSTALLED_FROM_PLUGIN_TOOLTIP);
		} else {
			link.setImage(isInstalled ? installedImage : installImage);
		}
		link.setToolTipText(INSTALL_EXTENSION_TOOLTIP);
		return link;
	}

	/**
	 * Shows the loading page of the browse stack with the given text, used both for "Loading..."
	 * and for empty search results.
	 */
	private void showBrowseStatus(String status) {
		browseStatusLabel.setText(status);
		((StackLayout)loadingComposite.getParent().getLayout()).topControl = loadingComposite;
		loadingComposite.getParent().layout(true, true);
	}

	protected void showActionsComposite() {
		back.setEnabled(false);
		((StackLayout)actionsComposite.getParent().getLayout()).topControl = actionsComposite;
		availableExtensionsComposite.layout(true, true);
	}

	/**
	 * Enables back and recomputes the minimum content size so the scrolled list shows scrollbars
	 * for all current rows.
	 */
	private void showExtensionsList() {
		back.setEnabled(true);
		((StackLayout)extensionsScrolledComp.getParent().getLayout()).topControl = extensionsScrolledComp;
		extensionsScrolledComp.setMinSize(extensionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		extensionsScrolledComp.getParent().layout(true, true);
	}

	/**
	 * The actions page becomes the initial top of the browse stack. It holds the description, the
	 * explore button, the VSIX link and the extension packs row.
	 */
	private void createInstallActions(Composite parent) {
		actionsComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().spacing(0, 2).margins(0, 0).applyTo(actionsComposite);
		((StackLayout)parent.getLayout()).topControl = actionsComposite;
		
		Label aboutLabel = helper.createDescriptionLabel(actionsComposite, AVAILABLE_EXTENSIONS_DESCRIPTION, SWT.WRAP);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).applyTo(aboutLabel);
    	
    	Button browseButton = toolkit.createButton(actionsComposite, "Explore Popular Extensions", SWT.PUSH);
    	GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).indent(0, 10).grab(true, false).applyTo(browseButton);
    	// Any non-null name contains the empty string, so an empty search lists every catalog
    	// entry that has a name. The list is shown at once and refilled when the job finishes.
    	browseButton.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(SelectionEvent e) {
    			filterText.setText("");
    			searchExtensionJob.setText("");
    			searchExtensionJob.schedule(500);
    			showExtensionsList();
    		}
		});
    	
    	Link installFromLocalFileLink = helper.createSmallLink(actionsComposite, "Install from VSIX file...");
    	GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(installFromLocalFileLink);
    	installFromLocalFileLink.addSelectionListener(installFromVSIX);
    	
    	Composite extensionPacksComposite = toolkit.createComposite(actionsComposite, SWT.NONE);    	
    	GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BOTTOM).applyTo(extensionPacksComposite);
    	GridLayoutFactory.fillDefaults().margins(0, 10).extendedMargins(0, 0, 10, 0).applyTo(extensionPacksComposite);
    	Label titleLabel = helper.createSectionTitle(extensionPacksComposite, "CodeMix Extension Packs");
    	titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	
    	// Wrapping, justified rows of icons; the width hint of 20 stops the icons from setting the
    	// column width.
    	quickInstallComposite = toolkit.createComposite(extensionPacksComposite);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(20, SWT.DEFAULT).grab(true, false).applyTo(quickInstallComposite);
    	RowLayout rowLayout = new RowLayout();
    	rowLayout.wrap = true;
    	rowLayout.justify = true;
    	rowLayout.marginHeight = 0;
    	rowLayout.marginWidth = 0;
    	rowLayout.spacing = 10;
    	quickInstallComposite.setLayout(rowLayout);
    	createQuickInstallSection(quickInstallComposite);
	}


	/**
	 * A page in the browse stack. missingContent is a two-column grid of id and "find..." link,
	 * placed into the scrolled composite once it is filled.
	 */
	private void createMissingDependenciesComposite() {
		missingDepdenciesComposite = toolkit.createComposite(browseExtensionsComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 10).applyTo(missingDepdenciesComposite);
		Label titleLabel = helper.createSectionTitle(missingDepdenciesComposite, "Missing Dependencies");
    	titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	Label descriptionLabel = helper.createDescriptionLabel(missingDepdenciesComposite, "The following extensions should be installed to ensure full functionality of your current CodeMix extensions.", SWT.WRAP);
    	GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).applyTo(descriptionLabel);
       
        Link installFromLocalFileLink = helper.createSmallLink(missingDepdenciesComposite, "Install from VSIX file...");
    	GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(installFromLocalFileLink);
    	installFromLocalFileLink.addSelectionListener(installFromVSIX);
    	
		missingScrolledComp = new ScrolledComposite(missingDepdenciesComposite, SWT.V_SCROLL | SWT.H_SCROLL);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 100).applyTo(missingScrolledComp);
    	missingScrolledComp.setExpandHorizontal(true);
    	missingScrolledComp.setExpandVertical(true);
    	GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(missingScrolledComp);

    	missingContent = toolkit.createComposite(missingScrolledComp, SWT.NONE);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(missingContent);
    	GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 2).margins(5, 0).applyTo(missingContent);
	}
	
	
	/**
	 * Must run on the display thread after old rows are disposed. With dependencies pending it
	 * builds one row per id and switches the browse stack to this page. With none it hides the
	 * alert and leaves this page if it is showing.
	 */
	final void fillMissingDependenciesSection() {
		if(missingDependencies != null && !missingDependencies.isEmpty()) {
			for (String dependencyId : missingDependencies) {
				Label nameLabel = helper.createDependencyNameLabel(missingContent, dependencyId);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameLabel);
				new UIHelper.LabelTrimmer(nameLabel);
				Hyperlink link = toolkit.createHyperlink(missingContent, "find...", SWT.NO_FOCUS);
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(link);
				link.addHyperlinkListener(new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent event) {
						// The search link does nothing while the engine is disconnected.
						if (!isEngineConnected()) return; 
						PlatformUIUtil.openLink(GOOGLE_QUERY_URL + dependencyId);
					}
				});
			}
			
			missingScrolledComp.setContent(missingContent);
			// The minimum height is computed at the current width so wrapped rows get enough
			// vertical scroll range.
			missingScrolledComp.setMinHeight(missingContent.computeSize(missingContent.getSize().x, SWT.DEFAULT).y);
			((StackLayout)browseExtensionsComposite.getLayout()).topControl = missingDepdenciesComposite;
			browseExtensionsComposite.layout(true, true);
			back.setEnabled(true);
		} else {
			((GridData)missingAlertComp.getLayoutData()).exclude = true;
			// The actions page replaces the dependencies page only if that page is on top; any
			// other page stays.
			missingAlertComp.setVisible(false);
			if (((StackLayout)browseExtensionsComposite.getLayout()).topControl.equals(missingDepdenciesComposite)) {
				((StackLayout)browseExtensionsComposite.getLayout()).topControl = actionsComposite;	
			}
			browseExtensionsComposite.layout(true, true);
		}
	}

	private void createRightArea(Composite parent) {
    	GridLayout layout = new GridLayout();
    	layout.verticalSpacing = 5;
    	layout.marginWidth = 0;
    	layout.marginHeight = 0;
    	
    	rightComposite = helper.createGridComposite(parent, true, true, layout);
    	
    	createInstalledExtensionsSection();
    }

    /**
     * The title row has a reload link, visible while the service reports changed extensions. Below
     * it is a stack that shows either a status label or the scrolled installed list.
     */
    private void createInstalledExtensionsSection() {
    	Composite installedExtensionsTitleComp = toolkit.createComposite(rightComposite);
        GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
        installedExtensionsTitleComp.setLayout(layout);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(installedExtensionsTitleComp);
        
        Label installedSectionLabel = helper.createSectionTitle(installedExtensionsTitleComp, "Installed Extensions");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(installedSectionLabel);
        
        // Clicking is refused while a download or install runs. Otherwise it dismisses the reload
        // notification, schedules a reload check, and hides itself on the display thread.
        reloadNeededLink = new ImageHyperlink(installedExtensionsTitleComp, SWT.NONE);
        Image reloadImage = WebIcon.lookupByID(RELOAD_ICON_ID, false).createImage(IconColor.orange, 16);
        reloadNeededLink.setImage(reloadImage);
        reloadNeededLink.addDisposeListener(e -> reloadImage.dispose());
        reloadNeededLink.setToolTipText("Reload CodeMix to apply changes");
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(reloadNeededLink);
        reloadNeededLink.setVisible(ExtensionsService.getInstance().haveExtensionsChanged());
        
        reloadNeededLink.addHyperlinkListener(new HyperlinkAdapter() {
        	
        	@Override
        	public void linkActivated(HyperlinkEvent e) {
        		if(ExtensionsService.getInstance().isDownloading() || ExtensionsService.getInstance().isInstalling()) {
        			MessageDialog.openInformation(rightComposite.getShell(), 
        					"Please Wait", 
        					"An active extension installation is in progress. Please wait for the extension activities to complete before trying to reload the Engine.");
        			return;
        		}
        		ExtensionsUIService.getInstance().dismissReloadNotification();
        		ExtensionsUIService.getInstance().scheduleReloadCheck();
        		reloadNeededLink.getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						reloadNeededLink.setVisible(false);
						installedExtensionsTitleComp.layout(true, true);
					}
				});
  			}
		});
        
        // The status page starts on top with "Loading..."; fillInstalledExtensions switches to the
        // list once extensions are known.
        Composite installedComp = toolkit.createComposite(rightComposite);
        StackLayout stackLayout = new StackLayout();
        stackLayout.marginWidth = 0;
        stackLayout.marginHeight = 0;
        installedComp.setLayout(stackLayout);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 100).applyTo(installedComp);
        
    	installedStatusComposite = toolkit.createComposite(installedComp);        	        	
        installedStatusComposite.setLayout(new GridLayout());
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(installedStatusComposite);
        noExtensionsLabel = helper.createLoadingLabel(installedStatusComposite, "Loading...");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(noExtensionsLabel);
        ((StackLayout)installedComp.getLayout()).topControl = installedStatusComposite;
        
        //new ScrolledComposite
        installedScrolledComp = new ScrolledComposite(installedComp, SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 100).applyTo(installedScrolledComp);
        installedScrolledComp.setExpandHorizontal(true);
        installedScrolledComp.setExpandVertical(true);
        
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        installedScrolledComp.setLayout(layout);
        
        //create content
        installedExtensionsContent = toolkit.createComposite(installedScrolledComp, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(installedExtensionsContent);
        
        layout = new GridLayout();
        layout.verticalSpacing = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        installedExtensionsContent.setLayout(layout);
        // At creation installedExtensions is usually still null, so this shows the status message
        // until the future completes.
        fillInstalledExtensions();
        
    }

    
    /**
     * Rebuilds the installed rows from installedExtensions. The caller must already have disposed
     * the old rows. An empty or missing set shows a status message instead.
     */
    private void fillInstalledExtensions() {
    	CodeUI.debug("Filling installed extensions section");
    	// Message choice: disconnected gives "CodeMix is not connected". Connected with a null set
    	// gives "Loading...". Connected with an empty set gives "No extensions installed".
    	if (installedExtensions == null || installedExtensions.isEmpty()) {
    		String message = null;
    		if (isEngineConnected()) {
    			if (installedExtensions == null) {
    				message = "Loading...";
    			} else {
    				message = "No extensions installed";
    			}
    		} else {
    			message = "CodeMix is not connected";
    		}
    		
    		noExtensionsLabel.setText(message);
    		((StackLayout)installedStatusComposite.getParent().getLayout()).topControl = installedStatusComposite;
    		installedStatusComposite.getParent().layout(true, true);
    		return;
    	}
    	
        try {
            Iterator<InstalledExtension> iterator = installedExtensions.iterator();
            // Updates the browse list's install icons before building rows, so both columns agree
            // on installed state.
            markInstalledExtensions(installedExtensions);
            while (iterator.hasNext()) {
                try {
                    final InstalledExtension nextExtension = iterator.next();
                    // Internal extensions from these two publishers get no row.
                    if (nextExtension.isInternal() && "vscode".equals(nextExtension.getPublisher())) continue;
                    if (nextExtension.isInternal() && "codemix".equals(nextExtension.getPublisher())) continue;
                    
                    Composite extensionComposite = toolkit.createComposite(installedExtensionsContent, SWT.NONE);
                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(extensionComposite);
                    
                    // Three columns per row: enablement button, icon, and a details block holding
                    // the name, a configure link spanning two rows, and the publisher and version.
                    GridLayout gl = new GridLayout(3, false);
                    gl.marginLeft = 0;
                    gl.marginRight = 5;
                    gl.verticalSpacing = 0;
                    gl.horizontalSpacing = 5;
                    extensionComposite.setLayout(gl);
                    
                    ExtensionEnablementButton enableExtenssionButton = new ExtensionEnablementButton(extensionComposite, nextExtension);
                    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(enableExtenssionButton);
                    enableExtenssionButton.addListener(this);
                    enableExtenssionButton.addMouseTrackListener(cursorTracker);
                                        
                    Canvas iconCanvas = new ExtensionIconCanvas(extensionComposite, iconPaintListener);
                    GridDataFactory.fillDefaults()
                    .align(SWT.CENTER, SWT.CENTER)
                    .grab(false, false)
                    .hint(32, 32)
                    .applyTo(iconCanvas);
                    
                    try {
						iconCanvas.setData("filename", nextExtension.getIcon());
					} catch (Exception e1) {
						// the extension is listed without an icon
					}

                    Composite detailsComposite = toolkit.createComposite(extensionComposite, SWT.NONE);
                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(detailsComposite);
                    
                    gl = new GridLayout(2, false);
                    gl.marginWidth = 0;
                    gl.marginHeight = 0;
                    gl.verticalSpacing = 1;
                    gl.horizontalSpacing = 5;
                    detailsComposite.setLayout(gl);
                    
                    // Falls back from the display name to the name. If both are null, the
                    // IllegalArgumentException is caught below, logged, and the loop moves on to
                    // the next extension.
                    String displayName = nextExtension.getDisplayName();
                    if (displayName == null) {
                    	displayName = nextExtension.getName();
                    	if (displayName == null) throw new IllegalArgumentException("Incorrect extension information for " + nextExtension.getId());
                    }
                    
                    Label extensionName = helper.createInstalledNameLabel(detailsComposite, displayName);
                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(extensionName);
                    new UIHelper.LabelTrimmer(extensionName);
                    ImageHyperlink configureLink = createConfigureLink(detailsComposite, SWT.NO_FOCUS);
                    configureLink.addHyperlinkListener(new ConfigureExtensionLinkListener());
                    GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).span(1, 2).applyTo(configureLink);
                    // Opened by ConfigureExtensionLinkListener. Internal extensions get no Update
                    // or Uninstall items, only About when a homepage exists.
                    Menu popupMenu = new Menu(configureLink);
                    // An available update adds a menu item such as "Update to 1.2.0 (current
                    // 1.1.0)" and swaps the gear for the overlaid gear image.
                    if (!nextExtension.isInternal()) {
                        AvailableExtension availableUpdate = nextExtension.getAvailableUpdate();
    					if (availableUpdate != null) {
                            final MenuItem updateItem = new MenuItem(popupMenu, SWT.NONE);
                            updateItem.setText(MessageFormat.format("Update to {0} (current {1})", availableUpdate.getVersion(), nextExtension.getVersion()));
                            updateItem.addSelectionListener(new UpdateExtensionListener(availableUpdate));
                            configureLink.setImage(getConfigureWithUpdateImage());
                        }
    					
    					MenuItem updateItem = new MenuItem(popupMenu, SWT.NONE);
                        updateItem.setText("Uninstall");
                        updateItem.addSelectionListener(new UninstallExtensionListener(nextExtension));
                    }
                    
                    String homepage = nextExtension.getHomepage();
                    
                    if (homepage != null && !homepage.isEmpty()){
	                    MenuItem aboutItem = new MenuItem(popupMenu, SWT.NONE);
	                    aboutItem.setText("About");
	                    aboutItem.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								CodeUIUtil.openLink(homepage);
								
							}
						});
                    }
                    configureLink.setMenu(popupMenu);
                    // Shown as "publisher (version)", for example "pub (1.1.0)".
                    String publisherAndVersion = MessageFormat.format("{0} ({1})",
                            nextExtension.getPublisher(),
                            nextExtension.getVersion());
                    Label publisherName = helper.createPublisherNameLabel(detailsComposite, publisherAndVersion);
                    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).grab(true, false).applyTo(publisherName);
                } catch (IllegalArgumentException e1) {
                	//log and continue
                	CodeUI.getDefault().log(e1);
                }
            }
        } catch(Exception e1) {
        	CodeUI.getDefault().log(e1);
        }
        // Runs after any row failure too. It sizes the scroll range to the rows at the current
        // width and puts the list page on top of the stack.
        installedScrolledComp.setContent(installedExtensionsContent);
        installedScrolledComp.setMinHeight(installedExtensionsContent.computeSize(installedExtensionsContent.getSize().x, SWT.DEFAULT).y);
        ((StackLayout)installedScrolledComp.getParent().getLayout()).topControl = installedScrolledComp;
        installedScrolledComp.getParent().layout(true, true);
    }

	/**
	 * Built once and cached: a 16 by 16 gear with an orange circle overlaid at the top right,
	 * marking extensions that have an update.
	 */
	private Image getConfigureWithUpdateImage() {
		if (configureWithUpdateImage != null) return configureWithUpdateImage;
		
		OverlayedIconDefinition iconDefinition = new OverlayedIconDefinition(new JSONObject());
		iconDefinition.setSize(new XY(16, 16));
		iconDefinition.getIcon().setIcon(WebIcon.lookupByID("ionicons:ios-gear", true));
		iconDefinition.getIcon().setColor(IconColor.foreground);
		iconDefinition.getIcon().setScale(IconScale.xlarge);
		
		iconDefinition.setPosition(OverlayedIconDefinition.OverlayPosition.top_right);
		iconDefinition.getOverlay().setIcon(WebIcon.lookupByID("fontawesome:circle", true));
		iconDefinition.getOverlay().setColor(IconColor.orange);

		configureWithUpdateImage = new IconImageDescriptor(iconDefinition).createImage();
		return configureWithUpdateImage;
	}

	/**
	 * Splits installed ids, lower-cased, into internal and regular sets, then recolours each
	 * install link. An internal match wins, then a regular match, and anything else gets the
	 * download image. For example, an installed id "Pub.Ext" matches the link key "pub.ext".
	 */
	private void markInstalledExtensions(Set<InstalledExtension> installedExtensions) {
		Set<String> installedKeys = new HashSet<String>();
		Set<String> internalKeys = new HashSet<String>();
    	for (InstalledExtension nextInstalled : installedExtensions) {
    		if (nextInstalled.isInternal()) {
    			internalKeys.add(nextInstalled.getId().toLowerCase());
    		} else {
    			installedKeys.add(nextInstalled.getId().toLowerCase());
    		}
		}
    	
    	if (installLinks != null) {
    		for (Map.Entry<String, ImageHyperlink> entry : installLinks.entrySet()) {
				ImageHyperlink installLink = entry.getValue();
				if (internalKeys.contains(entry.getKey())) {
					installLink.setImage(bundledExtensionImage);
				} else if (installedKeys.contains(entry.getKey())) {
					installLink.setImage(installedImage);
				} else {
					installLink.setImage(installImage);
				}
				
				installLink.redraw();
			}
    	}
    	
    	// Pack widgets are only redrawn here; their installed flag is not changed.
    	for (QuickInstallWidget quickInstallWidget : quickInstallIconCanvas.values()) {
			quickInstallWidget.redraw();
		}
	}
	
	@SuppressWarnings("unused")
	private void markInstalled(String id, boolean installed) {
	}
    
    /**
     * Copies the parent background unless the dev style is in use. The gear image is shared and
     * created on the first call.
     */
    private ImageHyperlink createConfigureLink(Composite parent, int style) {
		ImageHyperlink link = new ImageHyperlink(parent, style);
		if (!PlatformUIUtil.isDevStyleInUse()) {
			link.setBackground(parent.getBackground());
		}
		if (configureImage == null) {
			configureImage = WebIcon.lookupByID("ionicons:ios-gear", true).createImage(IconColor.foreground, 16);
		}
		link.setImage(configureImage);
		link.setToolTipText("Options");
		return link;
	}

	/**
	 * Toggles the header only when the tab's flag disagrees with the current state. A flagged tab
	 * with the header shown hides it; an unflagged tab with the header hidden shows it; otherwise
	 * nothing changes.
	 */
	protected void itemSelected(CTabItem selection) {
		boolean noHeader = Boolean.TRUE.equals(selection.getData(NO_HEADER));
		GridData gridData = ((GridData)headerComposite.getLayoutData());
		boolean exclude = gridData.exclude;
		if ((noHeader && !exclude) || (!noHeader && exclude)) {
			gridData.exclude = !exclude;
			headerComposite.setVisible(!gridData.exclude);
			headerComposite.setLayoutData(gridData);
			headerComposite.getParent().layout(new Control[] {headerComposite});
		}
	}

	/**
	 * Used both as the editor title and as the header's large label.
	 */
	public String getTitle() {
		return "Extension Manager";
	}

    @Override
    public void setFocus() {
    }

    @Override
    public Image getTitleImage() {
        return CodeUI.getDefault().getImage("images/extensions-manager-16px.png");
    }
    
    //Extensions management operations
    
    @Override
    public void extensionsInstallSuccess(InstalledExtension extension) {    	
    	// The reload link is shown only after downloads and installs have all finished. The
    	// installed section is refreshed with a fresh request straight away.
    	CodeUI.debug(MessageFormat.format("Extensions [{0}] installed successfully", extension.getId()));
    	
    	Job reloadAfterInstallJob = new Job("Reload after install") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(ExtensionsService.getInstance().isDownloading() || ExtensionsService.getInstance().isInstalling()){ 
					schedule(RELOAD_DELAY);
					return Status.OK_STATUS;
				}
				reloadNeeded();
				return Status.OK_STATUS;
			}
		};
		reloadAfterInstallJob.setSystem(true);
		reloadAfterInstallJob.schedule();
		refreshInstalledSection();
    }
    
    /**
     * Notifications may come from any thread, so the error dialog is posted to the default
     * display.
     */
    @Override
    public void extensionsInstallFailed(final String errorMessage) {
        Display display = Display.getDefault();
        if (display == null || display.isDisposed()) return;
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError(display.getActiveShell(), "Error installing extensions", errorMessage);
            }
       });
    }
    
    /**
     * An uninstall changes the installed set and the loaded extensions, so it both refreshes the
     * list and shows the reload link.
     */
    @Override
	public void extensionsUninstalled(List<InstalledExtension> uninstalledExtensions) {
		refreshInstalledSection();
		reloadNeeded();
	}
    

    @Override
	public void extensionsUninstallFailed(List<InstalledExtension> extensions) {
		StringBuilder sb = new StringBuilder();
		for (InstalledExtension ext : extensions) {
			sb.append("     ").append(ext.getDisplayName());
			InstalledExtension dependencyOf = ExtensionsService.getInstance().getDependant(ext);
			if (dependencyOf != null) {
				sb.append(MessageFormat.format(". Extension \"{0}\" depends on this.", dependencyOf.getDisplayName()));
			}
			sb.append("\n");
		}
        
        Display display = Display.getDefault();
        if (display == null || display.isDisposed()) return;
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError(display.getActiveShell(), 
                		"Failed to uninstall extensions", 
                		MessageFormat.format("Failed to uninstall the following extensions:\n{0}", sb.toString()));
            }
       });
	}

	/**
	 * Skips if the link is gone, otherwise shows it on the display thread and lays out its row so
	 * the hidden space is restored.
	 */
	private void reloadNeeded() {
    	if (reloadNeededLink == null || reloadNeededLink.isDisposed()) {
    		return;
    	}
    	reloadNeededLink.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				reloadNeededLink.setVisible(true);
				reloadNeededLink.getParent().layout(true, true);
			}
		});
	}

    private void refreshInstalledSection() {
    	refreshInstalledSection(true);
    }

    /**
     * Does nothing once the installed content is disposed. true asks the service for a fresh list
     * instead of its cached one.
     */
    private void refreshInstalledSection(boolean requestInstalledExtensions) {
    	CodeUI.debug(MessageFormat.format("About to refresh Installed Extensions section with request: {0}", requestInstalledExtensions));
        if (installedExtensionsContent == null || installedExtensionsContent.isDisposed()) {
            return;
        }
        
        updateInstalledExtensionsList(requestInstalledExtensions);
    }

    /**
     * Posts the rebuild to the display thread. Disposal is checked both before posting and inside
     * the runnable, because the editor can close in between.
     */
    private void refreshInstallExtensionsUI() {
    	if (installedExtensionsContent == null || installedExtensionsContent.isDisposed()) {
            return;
        }
        installedExtensionsContent.getDisplay().asyncExec(new Runnable() {
            
            @Override
            public void run() {
                if (installedExtensionsContent == null || installedExtensionsContent.isDisposed()) {
                    return;
                }
                for (Control child : installedExtensionsContent.getChildren()) {
                    child.dispose();
                }
                // An empty set excludes the content from layout, so only the status page takes
                // space.
                if (installedExtensions != null && installedExtensions.size() > 0 ) {
	                ((GridData)installedExtensionsContent.getLayoutData()).exclude = false;
	                installedExtensionsContent.setVisible(true);
                } else {
                	((GridData)installedExtensionsContent.getLayoutData()).exclude = true;
                	installedExtensionsContent.setVisible(false);
                }
                fillInstalledExtensions();
                
                ((ScrolledComposite)installedExtensionsContent.getParent()).setMinHeight(installedExtensionsContent.computeSize(
                		installedExtensionsContent.getSize().x, SWT.DEFAULT).y);
                ((ScrolledComposite)installedExtensionsContent.getParent()).redraw();
                rightComposite.layout(true, true);
                
                // New rows are created after the first background pass, so the dark-theme clearing
                // is applied to them again.
                updateBackgroundColors(rightComposite);
            }
        });
    }

    /**
     * Only the CONNECTED state counts; every other engine state is treated as disconnected.
     */
    private boolean isEngineConnected() {
    	if (EngineState.CONNECTED == EngineService.getEngine().getCurrentState()) {
    		return true;
    	}
    	return false;
    }

	/**
	 * Both branches post to the display thread because the handler may be called from another
	 * thread. Other states leave the current page in place.
	 */
	@Override
	public void onEngineStateChange(EngineState state) {
    	if (baseComposite == null || baseComposite.isDisposed()) {
    		return;
    	}
		Display display = baseComposite.getDisplay();
		switch (state) {
		// On reconnect the list is requested afresh, the content page is shown, and the reload
		// link is synced with the service's changed flag.
		case CONNECTED: 
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					refreshInstalledSection(true);
					((StackLayout)baseComposite.getLayout()).topControl = contentComposite;
					baseComposite.layout(true, true);
					reloadNeededLink.setVisible(ExtensionsService.getInstance().haveExtensionsChanged());
					reloadNeededLink.getParent().layout(true, true);
				}
			});
			break;
		case DISCONNECTED:
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					((StackLayout)baseComposite.getLayout()).topControl = engineNotConnectedComposite;
					baseComposite.layout(true, true);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the popup menu that fillInstalledExtensions attached to the link. It is posted so the
	 * menu opens after the current click has been handled.
	 */
	private class ConfigureExtensionLinkListener extends HyperlinkAdapter {
        @Override
        public void linkActivated(HyperlinkEvent e) {
        	final ImageHyperlink link = (ImageHyperlink)e.widget;
        	Display display = link.getDisplay();
        	if (display.isDisposed()) return;
        	display.asyncExec(new Runnable() {
        		@Override
        		public void run() {
        			link.getMenu().setVisible(true);
        		}
        	});
        }
    }
	
	/**
	 * Only the field instance exists, since the constructor is private. It sets the hand cursor on
	 * enter and restores the default on exit.
	 */
	final class CursorTracker implements MouseTrackListener {
		private CursorTracker() {
		}
		@Override
		public void mouseHover(MouseEvent event) {
		}
		@Override
		public void mouseExit(MouseEvent event) {
			((Control)event.widget).setCursor(null);
		}
		@Override
		public void mouseEnter(MouseEvent event) {
			((Control)event.widget).setCursor(handCursor);
		}
	}

	/**
	 * Runs on the UI thread but only starts the catalog future. The filtering happens in the
	 * future's callback and the results are posted back to the display.
	 */
	private class SearchExtensionsJob extends UIJob {
		
		private String text;

		public SearchExtensionsJob() {
			super("Searching extensions");
		}
		
		public void setText(String text) {
			this.text = text;
		}
		
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// text is read when the callback runs, so a newer setText before the catalog arrives
			// is the one used.
			ExtensionsService.getInstance().getAllExtensionsInCatalog().thenAccept(allExtensionsInCatalog -> {
				Set<AvailableExtension> result = new TreeSet<AvailableExtension>();
				for (AvailableExtension nextExtension : allExtensionsInCatalog) {
					String name = nextExtension.getName();
					// Case-insensitive substring match on the name or the short description. For
					// example, "py" matches "Python". The TreeSet keeps an entry once even when
					// both fields match.
					if (name != null && name.toLowerCase().contains(text.toLowerCase())) {
						result.add(nextExtension);
					}
					
					String description = nextExtension.getShortDescription();
					if (description != null && description.toLowerCase().contains(text.toLowerCase())) {
						result.add(nextExtension);
					}
				}
				// An empty result shows the status page and keeps the previous list. Otherwise the
				// list is rebuilt and shown.
				Display.getDefault().asyncExec(() -> {
					if (result.isEmpty()) {
						showBrowseStatus(BROWSE_NO_RESULTS);
					} else {
						fillAvailableList(result, true);
						showExtensionsList();
					}
				});
			});
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Checks the lock before and after choosing a file. A failure either time shows the
	 * multiple-instances warning.
	 */
	private final class InstallFromVSIXListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			IStatus hasLockStatus = ExtensionsService.getInstance().hasLock();
			if (!hasLockStatus.isOK()) {
				CodeUI.getDefault().log(hasLockStatus);
				MessageDialog.openWarning(
						PlatformUIUtil.getActiveShell(), 
						"Unable to install extension", 
						"Multiple instances of CodeMix are running. Please close other instances in order to install extensions");
				return;
			}
			FileDialog dialog = new FileDialog(PlatformUIUtil.getActiveShell(), SWT.OPEN);
			// Both lower- and upper-case VSIX suffixes are listed, and browsing starts in the
			// user's home directory.
			dialog.setFilterExtensions(new String[] {"*.vsix", "*.VSIX"});
			dialog.setFilterPath(System.getProperty("user.home"));
			String result = dialog.open();
			if (result != null && !result.isEmpty()) {
				// Cancelling the dialog returns null, so nothing is installed.
				IStatus lockStatus = ExtensionsService.getInstance().installExtension(result, false);
				if (!lockStatus.isOK()) {
					MessageDialog.openWarning(
							PlatformUIUtil.getActiveShell(), 
							"Unable to install extension", 
							"Multiple instances of CodeMix are running. Please close other instances in order to install extensions");
				}
			}
		}
	}
	
	/**
	 * Requires a connected engine. The work is posted to the display, where it collects the
	 * extension's installed, non-internal dependencies and asks whether to remove them too.
	 */
	private class UninstallExtensionListener extends SelectionAdapter {
        private InstalledExtension extensionToUninstall;

        public UninstallExtensionListener(InstalledExtension extensionToUninstall) {
            this.extensionToUninstall = extensionToUninstall;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            if (!isEngineConnected()) {
            	showCodeMixNotConnectedDialog();
            	return;
            }
            List<String> extensionIds = new ArrayList<String>();
            extensionIds.add(extensionToUninstall.getId());
            Display display = e.widget.getDisplay();
        	if (display == null || display.isDisposed()) return;
            display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					// Stays false when nothing depends on the extension, or when the user answers
					// No, so only the selected extension is removed.
					boolean recursive = false;
					Set<String> extensionDependencies = new TreeSet<String>(extensionToUninstall.getExtensionDependencies());
					Set<InstalledExtension> installedDependencies = new TreeSet<InstalledExtension>();
					for (String id : extensionDependencies) {
						InstalledExtension installedDepdency = ExtensionsService.getInstance().getInstalledExtensionById(id, false);
						if (installedDepdency != null && !installedDepdency.isInternal()) {
							installedDependencies.add(installedDepdency);
						}
					}
					if (!installedDependencies.isEmpty()) {
						StringBuilder message = new StringBuilder(extensionToUninstall.getDisplayName()).append(" depends on the following extensions: \n\n");
						for (InstalledExtension nextDependency : installedDependencies) {
							message.append("     ").append(nextDependency.getDisplayName()).append("\n");
						}
						message.append("\n").append("Should we uninstall all dependencies too?");
						recursive = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Uninstall dependencies?", message.toString());
					}
					// A lock failure shows the multiple-instances error from a system job rather
					// than from this runnable.
					IStatus lockStatus = ExtensionsService.getInstance().uninstallExtension(extensionIds, recursive);
					if (!lockStatus.isOK()) {
						Job displayWarningJob = new Job("Display warning message") {
							
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								ExtensionsUIService.getInstance().showMultipleInstancesError();
								return Status.OK_STATUS;
							}
						};
						displayWarningJob.setSystem(true);
						displayWarningJob.schedule();
					}
				}
			});
        }
	}


	/**
	 * Enabling or disabling an extension takes effect only after a reload, so the reload link is
	 * shown.
	 */
	@Override
	public void extensionEnablementChanged(InstalledExtension extension) {
		reloadNeeded();
	}

	/**
	 * Both notice callbacks post to the default display, because they may arrive from a non-UI
	 * thread.
	 */
	@Override
	public void hideManualReloadNotice() {
		Display.getDefault().asyncExec(() -> {
			reloadNeededLink.setVisible(false);
			reloadNeededLink.getParent().layout(true, true);
		});		
	}

	@Override
	public void showManualReloadNotice() {
		Display.getDefault().asyncExec(() -> {
			reloadNeededLink.setVisible(true);
			reloadNeededLink.getParent().layout(true, true);
		});		
	}

	/**
	 * Synchronized like fillAvailableList. Each call schedules a UIJob 1000 ms later that
	 * refreshes the icon in both the browse list and the packs row, looked up by the bare
	 * extension id.
	 */
	@Override
	public synchronized void updateExtensionIcon(AvailableExtension extension) {
		CodeUI.debug(MessageFormat.format("Adding icon for {0}", extension.getName()));
		if (extensionIconCanvas == null) {
			CodeUI.debug("Extensions list is already being updated or there are no available extension canvas");
			return;
		}
		//prevent hammering by using a small delay
		new UIJob(Display.getDefault(), "Refreshing icons") {
			
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Canvas canvas = extensionIconCanvas.get(extension.getId());	
				refreshIcon(extension, canvas);
				
				//refresh quick install canvas too
				canvas = quickInstallIconCanvas.get(extension.getId());
				refreshIcon(extension, canvas);
				return Status.OK_STATUS;
			}
			
			// Loads the icon file into the canvas and redraws. An unreadable image raises
			// SWTException; the file is then deleted, or marked for deletion on exit if deleting
			// fails.
			private void refreshIcon(AvailableExtension extension, Canvas canvas) {
				if (canvas != null && !canvas.isDisposed()) {
					File iconFile = extension.getIconFile();
					if (iconFile == null) return;
					try {
						Image img = CodeUIUtil.getImageFromFile(Display.getDefault(), iconFile);
						canvas.setData("image", img);
						canvas.redraw();
					} catch (IOException e) {
						CodeUI.getDefault().log("Error getting icon for extension" + extension.getId(), e);
					} catch (SWTException e) {
						CodeUI.getDefault().log(MessageFormat.format("Invalid icon for extension {0}, removing file {1}", extension.getId(), iconFile.toString()), e);
						if (!iconFile.delete()) {
							iconFile.deleteOnExit();
						}						
					}
				} else {
					// When there is no live canvas for the id, the id is dropped from
					// extensionIconCanvas.
					extensionIconCanvas.remove(extension.getId());
				}
				
			}
		}.schedule(1000);
	}

	/**
	 * Requires a connected engine and ignores extensions already installed under "provider.id". It
	 * only starts the download; the finished install arrives later through
	 * extensionsInstallSuccess.
	 */
	private class InstallExtensionLinkListener extends HyperlinkAdapter {
        private AvailableExtension extension;

        public InstallExtensionLinkListener(AvailableExtension extension) {
            this.extension = extension;
        }

        @Override
        public void linkActivated(HyperlinkEvent e) {
            if (!isEngineConnected()) {
            	showCodeMixNotConnectedDialog();
            	return;
            }
            if (ExtensionsService.getInstance().getInstalledExtensionById(extension.getProvider() + "." + extension.getId(), false) != null) {
            	return;
            }
            
            ExtensionsService.getInstance().downloadExtension(extension.getProvider() + "." + extension.getId());
            
            // Focus returns to the filter field after the click, on the display thread, if the
            // field still exists.
            filterText.getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if (filterText != null && !filterText.isDisposed()) {
						filterText.setFocus();
					}
					
				}
			});
        }
    }

}
