/*
 * Builds the splash content and, during early startup, ties its progress bar to bundle activation.
 * createContents lays out a black image column with a cached 32x32 title icon beside a right
 * column holding the progress monitor and optional bottom labels. If no workbench exists yet, it
 * then registers a listener that advances the monitor per started bundle and names the innermost
 * bundle still starting. Closing removes the listener and disposes the icon; disposal of a parent
 * shell also disposes the icon.
 */
package com.privavik.eclipse.startup.splash;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.tabs.TitledImage;
import com.privavik.eclipse.startup.progress.CustomProgressMonitorPart;
import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.json.simple.JSONObject;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

public class BasicSplashDialog extends AbstractSplashDialog {

	/**
	 * Tracks nested bundle activations as a stack: STARTING pushes the symbolic name, and STARTED
	 * removes its last occurrence. Example: with [a, b, c] starting, c's STARTED leaves [a, b] and
	 * shows b; b's STARTED then leaves [a] and shows a; a's STARTED empties the list and shows the
	 * workbench loading message.
	 */
	protected final class StartupProgressBundleListener implements
			SynchronousBundleListener {
		private final IProgressMonitor progressMonitor;
		private final int maximumProgressCount;
		private final List<String> starting;

		/**
		 * Starts at -1 so the first STARTED brings it to 0; worked is then called for counts 0
		 * through maximumProgressCount, so at most maximumProgressCount + 1 times.
		 */
		private int progressCount = -1;

		StartupProgressBundleListener(IProgressMonitor progressMonitor,
				int maximumProgressCount) {
			this.progressMonitor = progressMonitor;
			this.maximumProgressCount = maximumProgressCount;
			this.starting = new ArrayList<String>();
		}

		public void bundleChanged(BundleEvent event) {
			String bundleName;
			int eventType = event.getType();
			synchronized (this) {
				if (eventType == BundleEvent.STARTING) {
					starting.add(bundleName = event.getBundle()
							.getSymbolicName());
				} else if (eventType == BundleEvent.STARTED) {
					progressCount++;
					// worked(1) asserts that it has not been called more than
					// the max number of times passed to beginTask(..., max).
					// However, even in this state the loading continues, so
					// we must safeguard against this.
					if (progressCount <= maximumProgressCount) {
						progressMonitor.worked(1);
					}

					int index = starting.lastIndexOf(event.getBundle()
							.getSymbolicName());
					if (index >= 0) {
						starting.remove(index);
					}
					// index equals the new size only when the removed entry was the top of the
					// stack; -1 never matches, so unknown bundles and inner ones change no
					// subtask.
					if (index != starting.size()) {
						return;
					}
					bundleName = index == 0 ? null : starting.get(index - 1);
				} else {
					return;
				}
			}

			String taskName;
			if (bundleName == null) {
				taskName = WorkbenchMessages.Startup_Loading_Workbench;
			} else {
				taskName = NLS.bind(WorkbenchMessages.Startup_Loading,
						(Object) bundleName);
			}
			progressMonitor.subTask(taskName);
		}
	}

	protected StartupProgressBundleListener bundleListener;
	protected String title = "Launch";
	protected TitledImage titledImage;

	public BasicSplashDialog(Display display, Point center) {
		super(display, center);
	}

	/**
	 * Frees the title image when the parent shell is disposed, even if close was never called.
	 */
	public BasicSplashDialog(Shell parentShell) {
		super(parentShell);
		parentShell.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}


	private Image titleImage;

	/**
	 * Disposes the cached icon without clearing the field; getTitleImage checks isDisposed, so a
	 * later call rebuilds it.
	 */
	private void dispose() {
		if (titleImage != null)
			titleImage.dispose();
	}
	
	/**
	 * Order matters: the progress monitor is created inside createRightCompositeContent before
	 * initBundleListener calls beginTask on it.
	 */
	protected Control createContents(Composite parent) {
		parent.setLayout(new FillLayout());
		final FormToolkit toolkit = new FormToolkit(getShell().getDisplay());

		Composite con = toolkit.createComposite(parent);
		con.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 5;
		con.setLayout(layout);

		// The colors are set on the toolkit before con is adapted, so adapt applies them to con
		// and every composite the toolkit creates afterwards gets them too.
		toolkit.getColors().setBackground(
				ColorProvider.getInstance().getColor("BACKGROUND"));
		toolkit.getColors().setForeground(
				ColorProvider.getInstance().getColor("WHITE_FG"));
		toolkit.adapt(con);
		
		createImageComposite(con, toolkit);
		Composite rightComposite = toolkit.createComposite(con);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(rightComposite);
		GridLayout gridLayout = new GridLayout(1, false);
		rightComposite.setLayout(gridLayout);

		createRightCompositeContent(rightComposite, toolkit);

		if (Workbench.getInstance() == null) {
			initBundleListener();
		}
		return con;
	}

	protected void createRightCompositeContent(Composite rightComposite,
			FormToolkit toolkit) {
		createProgressMonitor(toolkit, rightComposite);
		createBottomLabelControls(rightComposite, toolkit);
	}

	protected Label createBottomLabelControls(Composite rightComposite,
			FormToolkit toolkit) {
		return null;
	}

	/**
	 * Assigns the inherited progressMonitor field; any override must do the same, since
	 * initBundleListener and getProgressMonitor read it.
	 */
	protected void createProgressMonitor(FormToolkit toolkit,
			Composite rightComposite) {
		progressMonitor = new CustomProgressMonitorPart(rightComposite, toolkit);
		progressMonitor.setOverrideName(StartupPlugin.getDefault().getStartupOperationExecutor().getSpecialProgessMessage());
		
		GridDataFactory.fillDefaults().grab(true, true)
				.align(SWT.FILL, SWT.CENTER).indent(0, 12)
				.applyTo(progressMonitor);
		toolkit.adapt(progressMonitor);
	}

	protected void createImageComposite(Composite con, FormToolkit toolkit) {
		Composite imageComposite = toolkit.createComposite(con);
		GridDataFactory.fillDefaults().grab(false, true)
				.align(SWT.FILL, SWT.CENTER).hint(80, getDialogHeight()).span(1, 2).applyTo(imageComposite);
		FillLayout fillLayout = new FillLayout();
		imageComposite.setLayout(fillLayout);
		imageComposite.setBackground(ColorProvider.getInstance().getColor(
				"BLACK"));
		
		Image img = getTitleImage();

		titledImage = new TitledImage(imageComposite,
				getTitleIconText(), img);
		toolkit.adapt(titledImage);
		titledImage.setBackground(ColorProvider.getInstance().getColor(
				"BLACK"));
		titledImage.setCentered(true);
	}

	protected String getTitleIconText() {
		return title;
	}

	/**
	 * Builds the icon once and reuses it until disposed; the icon id comes from getTitleIconId, so
	 * subclasses change the image by overriding that method.
	 */
	protected Image getTitleImage() {
		if (titleImage != null && !titleImage.isDisposed())
			return titleImage;
		String iconId = getTitleIconId();
		DynamicIconColorSet colorSet = (DynamicIconColorSet) IconColorSet.PRIMARY_COLOR_SET;

		StandardIconDefinition style = new StandardIconDefinition(new JSONObject());
		style.setColorSet(colorSet.dark());
		style.getIcon().setIcon(WebIcon.lookupByID(iconId, false));
		style.setSize(new XY(32, 32));
		titleImage = new IconImageDescriptor(style).createImage();
		return titleImage;
	}

	protected String getTitleIconId() {
		return "materialdesign:run";
	}

	/**
	 * Expects about one tick per ten installed bundles, at least one, but lets the listener report
	 * only up to 95 percent. Example: 500 bundles give a task of 50 ticks and a listener maximum
	 * of (int) 47.5 = 47, so at most 48 worked calls; 5 bundles give 1 tick and a maximum of 0, so
	 * one call.
	 */
	protected void initBundleListener() {
		double wms = 0.95;
		int expectedProgressCount = Math.max(1, WorkbenchPlugin.getDefault()
				.getBundleContext().getBundles().length / 10);
		progressMonitor.beginTask("", //$NON-NLS-1$
				expectedProgressCount);
		bundleListener = new StartupProgressBundleListener(progressMonitor,
				(int) (expectedProgressCount * wms));
		WorkbenchPlugin.getDefault().getBundleContext()
				.addBundleListener(bundleListener);
	}

	protected void disableBundleListener() {
		if (bundleListener != null) {
			WorkbenchPlugin.getDefault().getBundleContext()
					.removeBundleListener(bundleListener);
		}
	}

	@Override
	protected int getDialogHeight() {
		return 110;
	}

	@Override
	protected int getDialogWidth() {
		return 620;
	}

	/**
	 * The listener is removed before the shell closes, so no further bundle events reach the
	 * monitor; the icon is disposed only if the close succeeded.
	 */
	@Override
	public boolean close() {
		disableBundleListener();
		boolean closed = super.close();
		if (closed) {
			dispose();
		}
		return closed;
	}
}
