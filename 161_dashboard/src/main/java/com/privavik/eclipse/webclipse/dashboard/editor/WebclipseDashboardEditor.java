/*
 * Builds a read-only dashboard editor page. init records in instance-scope preferences that the
 * dashboard was shown. createPartControl lays out a logo header above one of two layouts: the
 * standalone Angular IDE gets a delegated layout, and every other case gets a bottom-tabbed folder
 * with a scrollable two-column General tab plus, outside Angular IDE, a Templates tab. Section
 * controllers share the UI helper and CSS engine, and the licensing controller registers as a
 * listener that fireLicenseChanged notifies. reflow, setFocus and showTemplatesTab use fields set
 * in createPartControl, so they must run after it.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.dashboard.common.rss.NewItemsCompositeController;
import com.privavik.eclipse.dashboard.templates.TemplatesComposite;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;
import com.privavik.eclipse.webclipse.dashboard.ui.WebclipseDashboardUIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.core.engine.CSSErrorHandler;
import org.eclipse.e4.ui.css.swt.engine.CSSSWTEngineImpl;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;
import org.osgi.service.prefs.BackingStoreException;

public class WebclipseDashboardEditor extends EditorPart {

	/**
	 * Name of the SWT data property of CTabItem in the main CTabFolder that
	 * indicates that header should be hidden.
	 */
	private static final String NO_HEADER = "NO_HEADER";

	public static final int SECTION_LEFT_INDENT = 38;
	public static final int LINKS_VERTICAL_SPACING = 10;

	/**
	 * Formatted with an image name by getImagePath: "help" gives images/help.png, or
	 * images/help-dark.png under a dark theme.
	 */
	public static final String REGULAR_IMG_TEMPLATE = "images/%s.png";
	public static final String DARK_IMG_TEMPLATE = "images/%s-dark.png";

	public static String EDITOR_ID = "com.privavik.eclipse.webclipse.dashboard.editor";

	private FormToolkit toolkit;
	private Form form;
	private IPreferenceStore prefStore;
	private CSSEngine engine;
	private WebclipseDashboardUIHelper helper;
	/**
	 * Scroll container of the General tab; reflow sets its minimum size from its content.
	 */
	private ScrolledComposite sc;
	/**
	 * Right column of the General tab; reflow recomputes its width hint on every call.
	 */
	private Composite rightComposite;
	private Composite leftComposite;
	/**
	 * Holds listeners for fireLicenseChanged; the licensing controller is added while the General
	 * tab is built.
	 */
	private List<ILicenseStateChangeListener> licenseListeners = new ArrayList<ILicenseStateChangeListener>();
	/**
	 * Stays null when the standalone Angular IDE layout is used instead of tabs.
	 */
	private CTabFolder mainFolder;
	private CTabItem templatesItem;
	/**
	 * Logo header above the main area; itemSelected toggles whether the body grid lays it out.
	 */
	private Composite headerComposite;

	/**
	 * Set only for the standalone Angular IDE; when non-null, reflow delegates to it instead of
	 * using the tab folder fields.
	 */
	AngularIDEDashboardEditor angularDashboard;
	/**
	 * Evaluated once per editor instance; it decides the logo, title, Templates tab and which
	 * column holds the news section.
	 */
	boolean isAngularIDE = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE;

	/**
	 * Nothing is editable, so saving does nothing and isDirty reports false.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Stores site and input, then flushes a shown flag to the plugin's preference node; a
	 * backing-store failure is logged and does not stop the editor from opening.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);

		IEclipsePreferences prefsNode = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.webclipse.dashboard");
		prefsNode
				.putBoolean("com.privavik.eclipse.webclipse.dashboard.shown", true);
		try {
			prefsNode.flush();
		} catch (BackingStoreException e) {
			WebclipseDashboardPlugin.getDefault().log(e);
		}
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * Order matters: toolkit and helper must exist before any widget, the header is created before
	 * the main area so it sits on top in the one-column body grid, and CSS is applied after all
	 * children exist so the styles reach them.
	 */
	public void createPartControl(Composite parent) {
		this.engine = new CSSSWTEngineImpl(Display.getDefault());
		toolkit = new FormToolkit(Display.getDefault());
		helper = new WebclipseDashboardUIHelper(toolkit);
		form = toolkit.createForm(parent);
		boolean isDarkTheme = PlatformUIUtil.isDarkThemeUsed();
		toolkit.decorateFormHeading(form);
		Composite body = form.getBody();
		prefStore = WebclipseDashboardPlugin.getDefault().getPreferenceStore();

		toolkit.decorateFormHeading(form);
		// Every resize of the body recomputes the right column width and the scroll minimum size.
		body.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				reflow();
			}
		});
		// A single margin-free column with no spacing stacks the header row directly above the
		// main area.
		GridLayout compositeLayout = new GridLayout(1, true);
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		compositeLayout.marginTop = 0;
		compositeLayout.verticalSpacing = 0;
		body.setLayout(compositeLayout);

		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 0;
		layout.marginTop = 10;
		headerComposite = helper.createGridComposite(body, true, false, layout);

		Label imageLabel = toolkit.createLabel(headerComposite, "");
		// The logo image comes from createImage below, so it is disposed together with the label
		// to release its native resource.
		imageLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Image image = ((Label) e.widget).getImage();
				if (image != null) {
					image.dispose();
				}
			}
		});

		if (isAngularIDE) {
			if (isDarkTheme) {
				imageLabel.setImage(helper.getImageDescriptor(
						PrivavikProduct.isStandaloneIDE() ? "angularide-logo-dark-standalone"
								: "angularide-logo-dark").createImage());
			} else {
				imageLabel.setImage(helper.getImageDescriptor(
						PrivavikProduct.isStandaloneIDE() ? "angularide-logo-standalone"
								: "angularide-logo").createImage());
			}
			// Standalone: the logo and a version label each span the header's three columns,
			// centered; otherwise the logo is left-aligned and grabs the spare width.
			if (PrivavikProduct.isStandaloneIDE()) {
				GridDataFactory.fillDefaults()
						.align(SWT.CENTER, SWT.CENTER).span(3, 0)
						.grab(true, false).applyTo(imageLabel);
				Label versionLabel = toolkit.createLabel(headerComposite,
						"Version " + PrivavikProduct.getCurrentProduct().getCiVersion());
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
						.span(3, 0).grab(true, false).applyTo(versionLabel);
			} else {
				GridDataFactory.fillDefaults().grab(true, false)
						.align(SWT.BEGINNING, SWT.CENTER).applyTo(imageLabel);
			}
		} else {
			if (isDarkTheme) {
				imageLabel.setImage(helper.getImageDescriptor(
						"webclipse_logo-dark").createImage());
			} else {
				imageLabel.setImage(helper
						.getImageDescriptor("webclipse_logo").createImage());
			}
			GridDataFactory.fillDefaults().grab(true, false)
					.align(SWT.BEGINNING, SWT.CENTER).applyTo(imageLabel);
		}

		// Only the tab branch creates sc, leftComposite and rightComposite, which reflow needs
		// whenever angularDashboard is null.
		if (isAngularIDE && PrivavikProduct.isStandaloneIDE()) {
			angularDashboard = new AngularIDEDashboardEditor();
			angularDashboard.createBaseComposite(helper, body, toolkit, engine);
		} else {
			mainFolder = new CTabFolder(body, SWT.BOTTOM);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(mainFolder);
			CTabItem baseItem = new CTabItem(mainFolder, SWT.NONE);
			baseItem.setText("General");
			Composite baseComposite = createBaseComposite();
			baseItem.setControl(baseComposite);
			createTemplatesTab();
			// A programmatic setSelection sends no selection event in SWT, so itemSelected is
			// called directly to match header visibility to the first tab.
			mainFolder.setSelection(0);
			itemSelected(mainFolder.getSelection());

			mainFolder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					itemSelected(mainFolder.getSelection());
				}
			});
		}
		try {
			// CSS errors are printed to standard error rather than logged.
			this.engine.setErrorHandler(new CSSErrorHandler() {
				public void error(Exception e) {
					e.printStackTrace();
				}
			});
			// With a dark theme the dashboard stylesheet is neither parsed nor applied.
			if (!isDarkTheme) {
				InputStream stream = WebclipseDashboardPlugin
						.getDefault().openStream(new Path("css/dashboard.css"));
				// The stream is closed even if parsing fails; an IOException from opening, parsing
				// or closing is logged.
				try {
					this.engine.parseStyleSheet(stream);
				} finally {
					stream.close();
				}
				this.engine.applyStyles(body, true);
				this.engine.applyStyles(body, true);
			}
		} catch (IOException e) {
			WebclipseDashboardPlugin.getDefault().log(e);
		}

		// Initial pass so column widths and scroll size are set before any resize event arrives.
		reflow();
	}

	private void createTemplatesTab() {
		// Angular IDE gets no Templates tab, which leaves templatesItem null.
		if (isAngularIDE) {
			return;
		}
		TemplatesComposite templatesComposite = new TemplatesComposite(
				mainFolder, helper, engine);
		templatesItem = new CTabItem(mainFolder, SWT.NONE);
		templatesItem.setText("Templates");
		templatesItem.setControl(templatesComposite);
	}

	/**
	 * Acts only when the tab's wish differs from the current exclude state. Example: a tab with
	 * NO_HEADER set to TRUE while the header is included makes exclude true, hides the header, and
	 * relayouts the parent so the row collapses. Any other data value, null included, means the
	 * header is wanted. The cast needs the header's layout data to be a GridData.
	 */
	protected void itemSelected(CTabItem selection) {
		boolean noHeader = Boolean.TRUE.equals(selection.getData(NO_HEADER));
		GridData gridData = (GridData) headerComposite.getLayoutData();
		boolean exclude = gridData.exclude;
		if ((noHeader && !exclude) || (!noHeader && exclude)) {
			gridData.exclude = !exclude;
			headerComposite.setVisible(!gridData.exclude);
			headerComposite.setLayoutData(gridData);
			headerComposite.getParent().layout(new Control[] { headerComposite });
		}
	}

	/**
	 * Builds the General tab: a FillLayout wrapper around a scrolled composite whose content is a
	 * two-column grid of left and right stacks with 15-pixel gaps. Outside Angular IDE,
	 * capabilities, learning and news go left with metrics and licensing right; Angular IDE moves
	 * news to the right and skips metrics and licensing. The connection section is added on the
	 * right only when the GSDC controller is inactive.
	 */
	private Composite createBaseComposite() {
		Composite baseComposite = helper.getToolkit().createComposite(
				mainFolder);
		baseComposite.setLayout(new FillLayout());
		// Expanding both ways makes the content fill the viewport, while the minimum size set in
		// reflow decides when scrollbars appear.
		sc = new ScrolledComposite(baseComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		toolkit.adapt(sc);
		Composite con = toolkit.createComposite(sc);
		sc.setContent(con);
		con.setLayout(new GridLayout(2, false));
		GridLayout columnLayout = new GridLayout(1, false);
		columnLayout.verticalSpacing = 15;
		leftComposite = helper.createGridComposite(con, false, true,
				columnLayout);

		columnLayout = new GridLayout(1, false);
		columnLayout.verticalSpacing = 15;
		rightComposite = helper.createGridComposite(con, true, true,
				columnLayout);

		createCapabilityComposite(leftComposite);
		createLearnHowComposite(leftComposite);
		if (!isAngularIDE) {
			createNewItemsComposite(leftComposite);
			createPoweringComposite(rightComposite);
			createLicensingComposite(rightComposite);
		} else {
			createNewItemsComposite(rightComposite);
		}

		if (!GSDCController.getInstance().isActive()) {
			createConnectionComposite(rightComposite);
		}
		return baseComposite;
	}

	/**
	 * Gives the right column the leftover width: viewport width minus 30 minus the left column's
	 * preferred width, with a floor of 400. A viewport of 1200 and a left column of 500 gives 670;
	 * a viewport of 800 gives 400, so horizontal scrolling appears. The content's preferred size
	 * under that hint becomes the scroll minimum.
	 */
	public void reflow() {
		if (angularDashboard != null) {
			angularDashboard.reflow();
		} else {
			mainFolder.layout(true, true);
			((Composite) sc.getContent()).layout(true, true);
			// -1 is SWT.DEFAULT, asking for the unconstrained preferred size.
			Point leftSize = leftComposite.computeSize(-1, -1);
			((GridData) rightComposite.getLayoutData()).widthHint = Math.max(
					sc.getSize().x - 30 - leftSize.x, 400);
			Point conSize = sc.getContent().computeSize(-1, -1);
			sc.setMinSize(conSize);
		}
	}

	private void createCapabilityComposite(Composite parent) {
		// A start icon and title head the section, and the controller fills the button area below
		// them.
		Composite composite = helper.createGridComposite(parent, true, false,
				new GridLayout(1, false));
		ImageDescriptor image = WebclipseDashboardPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.webclipse.dashboard", "images/start.png");
		helper.createSectionTitle(composite, "Ready to try a capability?",
				image);

		Composite buttonComposite = toolkit.createComposite(composite);
		new CapabilityCompositeController(buttonComposite, helper, engine);
	}

	private void createLearnHowComposite(Composite parent) {
		Composite composite = helper.createGridComposite(parent, true, false,
				new GridLayout(1, false));
		ImageDescriptor image = WebclipseDashboardPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.webclipse.dashboard", getImagePath("help"));
		helper.createSectionTitle(composite, "Learn how to use Webclipse",
				image);
		Composite con = helper.createGridComposite(composite, true, true,
				WebclipseDashboardUIHelper.removeMargin(new GridLayout()));
		new LearningCompositeController(con, helper, engine);
	}

	private void createPoweringComposite(Composite parent) {
		new MetricsCompositeController(parent, helper, engine, this);
	}

	private void createLicensingComposite(Composite parent) {
		// Registered so fireLicenseChanged reaches the licensing section.
		LicensingCompositeController controller = new LicensingCompositeController(
				parent, helper, this);
		addLicenseListener(controller);
	}

	private void createConnectionComposite(Composite parent) {
		new PrivavikConnectController(parent, helper, this);
	}

	private void createNewItemsComposite(Composite parent) {
		Composite composite = helper.createGridComposite(parent, true, false,
				new GridLayout(1, false));
		ImageDescriptor image = WebclipseDashboardPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.webclipse.dashboard", getImagePath("news"));
		helper.createSectionTitle(composite, "News at Privavik", image);
		Composite con = helper.createGridComposite(composite, true, true,
				WebclipseDashboardUIHelper.removeMargin(new GridLayout(1,
						false)));
		new NewItemsCompositeController(con, helper, engine);
	}

	private String getImagePath(String imageName) {
		// The theme is checked on each call instead of reusing the value read in
		// createPartControl.
		if (PlatformUIUtil.isDarkThemeUsed()) {
			return String.format(DARK_IMG_TEMPLATE, imageName);
		}

		return String.format(REGULAR_IMG_TEMPLATE, imageName);
	}

	/**
	 * Updates the stored core version when the plugin reports a new one, then disposes the part
	 * and then the helper.
	 */
	@Override
	public void dispose() {
		if (WebclipseDashboardPlugin.getDefault().isNewCoreVersion())
			WebclipseDashboardPlugin.getDefault().updateCoreVersion();
		super.dispose();
		helper.dispose();
	}

	@Override
	public String getTitle() {
		if (isAngularIDE) {
			return "Angular IDE";
		}
		return super.getTitle();
	}

	public void setFocus() {
		form.setFocus();
	}

	/**
	 * Calls each registered listener in the order it was added.
	 */
	public void fireLicenseChanged() {
		for (ILicenseStateChangeListener listener : licenseListeners) {
			listener.licenseChanged();
		}
	}

	/**
	 * The list accepts duplicates, and remove drops only the first match.
	 */
	public boolean addLicenseListener(ILicenseStateChangeListener listener) {
		return licenseListeners.add(listener);
	}

	public boolean removeLicenseListener(ILicenseStateChangeListener listener) {
		return licenseListeners.remove(listener);
	}

	/**
	 * Needs the tab folder and templates item created in createPartControl.
	 */
	public void showTemplatesTab() {
		mainFolder.setSelection(templatesItem);
	}

}
