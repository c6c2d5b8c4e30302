/*
 * Shows one workspace as a composite: a label with the shortened name and parent folder, and a
 * description label below it. If the workspace path is an existing directory, a hidden icon link
 * is added that appears while the mouse is over the composite and opens the folder in the system
 * file explorer. The constructor builds the children in order. createNameLabel calls
 * createBrowseOnHover, which sets hoverTracker, and only then are hover listeners attached to
 * every child. A click on the icon disables it, runs the explorer command on a daemon thread, and
 * re-enables it through the UI thread. Images created here are disposed together with the
 * composite.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.ide.IDEPreferenceInitializer;

public class WorkspaceNameControl extends Composite {

	/**
	 * Placeholders in the IDE's show-in-explorer command template. formShowInSytemExplorerCommand
	 * replaces them with the workspace path, its URI and its parent folder.
	 */
	private static final String VARIABLE_RESOURCE = "${selected_resource_loc}"; //$NON-NLS-1$
	private static final String VARIABLE_RESOURCE_URI = "${selected_resource_uri}"; //$NON-NLS-1$
	private static final String VARIABLE_FOLDER = "${selected_resource_parent_loc}"; //$NON-NLS-1$
	
	/**
	 * Kept in a field so the hover tracker can add and remove the icon's column.
	 */
	protected GridLayout layout;

    /**
     * Column count once construction is done. Hovering adds one column for the browse icon, and
     * leaving restores this count.
     */
    protected int initialColumns;
    protected SystemExplorerHoverTracker hoverTracker;
    protected Image disabledImg;
    private Image openImage;

	public WorkspaceNameControl(Composite parent, WorkspaceData data,
	        FormToolkit toolkit, IWorkspaceChooser chooser, int maxLength,
	        boolean first) {
		super(parent, SWT.NONE);
		toolkit.adapt(this);
		// createLayout and createNameLabel are overridable and run inside this constructor, so a
		// subclass's versions run before that subclass's own constructor body.
		layout = createLayout(first);
		layout.verticalSpacing = 0;
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);

		// The width hint of 100 keeps a long name from widening the row. grab lets the control
		// take whatever width is left.
		setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.hint(100, SWT.DEFAULT).create());
		this.setBackground(ColorProvider.getInstance().getColor(
				"BACKGROUND"));

		String label = convertWorkspacePath(data, maxLength);
		Control nameLabel = createNameLabel(data, toolkit, chooser, first, label);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(true, false)
				.align(SWT.FILL, SWT.CENTER).applyTo(nameLabel);
		Label lbl = toolkit.createLabel(this,
				WorkspaceDataProvider.getWorkspaceDescription(data));
		lbl.setBackground(getBackground());

        // Read after the children exist, so it reflects the count chosen by createLayout.
        initialColumns = layout.numColumns;
        
        // hoverTracker is non-null only when createBrowseOnHover found a directory. The listeners
        // are attached recursively, so moving over the child labels also keeps the icon shown.
        if (hoverTracker != null) {
            trackHover(this);
        }
        // The icons belong to this composite, so they are released together with it.
        addDisposeListener(e -> releaseImages());
	}

    private void releaseImages() {
	    if (disabledImg != null) {
	        disabledImg.dispose();
	    }
	    if (openImage != null) {
	        openImage.dispose();
	    }
	}

    /**
     * Adds both listeners to c and to every descendant, including the browse icon, which is a
     * child by the time this runs.
     */
    private void trackHover(Control c) {
        c.addMouseTrackListener(hoverTracker);
        c.addMouseMoveListener(hoverTracker);
        if (c instanceof Composite) {
            Composite comp = (Composite) c;
            for (Control next : comp.getChildren()) {
                trackHover(next);
            }
        }
    }

    protected GridLayout createLayout(boolean first) {
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 4;
		return layout;
	}

	/**
	 * Creates the name label first and the browse icon after it, so the icon follows the label in
	 * child order. first selects green text; otherwise the text is white.
	 */
	protected Control createNameLabel(WorkspaceData data, FormToolkit toolkit,
			IWorkspaceChooser chooser, boolean first, String label) {
		Label labelControl = UIHelper.createSubTitleLabel(this, toolkit, label);
		new UIHelper.LabelTrimmer(labelControl);
		if (first) {
			labelControl.setForeground(ColorProvider.getInstance().getColor(
					"GREEN"));
		} else {
			labelControl.setForeground(ColorProvider.getInstance().getColor(
					"WHITE_FG"));
		}
		createBrowseOnHover(data, toolkit);
		return labelControl;
	}

    /**
     * Does nothing for a path that is not an existing directory, which leaves hoverTracker null.
     * Reflection reaches the private disabledImage field of ImageHyperlink so that a disabled link
     * shows a gray icon. If that field cannot be found, a plain toolkit image hyperlink is used
     * without the gray icon.
     */
    protected void createBrowseOnHover(WorkspaceData data, FormToolkit toolkit) {
        File dir = new File(data.getPath());
        if (!dir.isDirectory()) {
            return;
        }
        
        ImageHyperlink imageHyperlink;
        try {
            final Field disabledImage = ImageHyperlink.class.getDeclaredField("disabledImage");
            disabledImage.setAccessible(true);
            imageHyperlink = new ImageHyperlink(this, SWT.NONE) {
                @Override
                public void setEnabled(boolean enabled) {
                    try {
                        // The gray icon is created only on the first disable, stored in
                        // disabledImg and reused. Errors are ignored, so the enabled state still
                        // changes even if the image could not be set.
                        if (!enabled && disabledImage.get(this) == null) {
                            if (disabledImg == null) {
                                disabledImg = UIHelper.createIcon(WebIcon.lookupByID("ionicons:android-open", true), 12, IconColor.gray);
                            }
                            disabledImage.set(this, disabledImg);
                        }
                    } catch (Exception e) {
                    }
                    super.setEnabled(enabled);
                }
            };
            toolkit.adapt(imageHyperlink, true, true);
        } catch (Exception e) {
            imageHyperlink = toolkit.createImageHyperlink(this, SWT.NONE);
        }
        // exclude and setVisible(false) make the icon take no space until the hover tracker shows
        // it. It spans both rows, beside the name and the description.
        GridData gd = GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).span(1, 2).create();
        gd.verticalIndent = 2;
        gd.exclude = true;
        imageHyperlink.setLayoutData(gd);
        imageHyperlink.setVisible(false);
        // Created once per composite and disposed in releaseImages.
        if (openImage == null) {
            openImage = UIHelper.createIcon(WebIcon.lookupByID("ionicons:android-open", true), 12, IconColor.foreground);
        }
        imageHyperlink.setImage(openImage);
        imageHyperlink.addHyperlinkListener(new OpenSystemExplorerHandler(imageHyperlink, dir));
        imageHyperlink.setToolTipText("Click to open workspace in the system explorer");
        // Set last. The constructor checks this field to decide whether to attach hover listeners.
        hoverTracker = new SystemExplorerHoverTracker( gd, imageHyperlink);
    }

	/**
	 * For example, name "proj" at "/home/u/ws/proj" gives "proj - /home/u/ws" on Unix. Only the
	 * name is shortened to maxLength; the folder is shown in full.
	 */
	protected String convertWorkspacePath(WorkspaceData data, int maxLength) {
        String name = data.getName();
        Path path = new Path(data.getPath());
        String folder = path.removeLastSegments(1).toOSString();
        return UIHelper.shortenString(name, maxLength) + " - " + folder; //$NON-NLS-1$
	}

    /**
     * This command must not be put in a GUI thread. Spawn off a new thread that
     * is marked as daemon.
     */
    private String formShowInSytemExplorerCommand(File path) throws IOException {
        // Starts from the IDE's configured explorer command. Canonical paths resolve "." and ".."
        // segments. The folder placeholder is replaced only when the directory has a parent;
        // otherwise it stays in the command.
        String command = IDEPreferenceInitializer
                .getShowInSystemExplorerCommand();
        command = Util.replaceAll(command, VARIABLE_RESOURCE,
                quotePath(path.getCanonicalPath()));
        command = Util.replaceAll(command, VARIABLE_RESOURCE_URI, path
                .getCanonicalFile().toURI().toString());

        File parent = path.getParentFile();
        if (parent != null) {
            command = Util.replaceAll(command, VARIABLE_FOLDER, quotePath(parent
                    .getCanonicalPath()));
        }
        return command;
    }
    
    /**
     * On Linux and Mac the command runs through /bin/sh, so a double quote, a dollar sign and a
     * backtick each get a backslash in front of them. For example, a"b$c becomes a\"b\$c, which
     * stays literal inside double quotes.
     */
    private String quotePath(String path) {
        if (Util.isLinux() || Util.isMac()) {
            path = path.replaceAll("[\"$`]", "\\\\$0");
        }
        return path;
    }

    private final class OpenSystemExplorerHandler implements IHyperlinkListener, Runnable {
        private final File dir;
        private ImageHyperlink link;

        private OpenSystemExplorerHandler(ImageHyperlink link, File dir) {
            this.link = link;
            this.dir = dir;
        }

        @Override
        public void linkActivated(HyperlinkEvent e) {
            // Disabling first means a second click cannot start another process while one is
            // running, and the gray icon shows meanwhile.
            link.setEnabled(false);
            Thread t = new Thread(this);
            // As a daemon, the thread does not keep the JVM alive if the explorer command never
            // returns.
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void linkEntered(HyperlinkEvent e) {
        }

        @Override
        public void linkExited(HyperlinkEvent e) {
        }

        @Override
        public void run() {
            try {
                if (!dir.exists()) {
                    return;
                }
                
                String launcherCommand = ""; //$NON-NLS-1$
                try {
                    launcherCommand = formShowInSytemExplorerCommand(dir);
                } catch (Exception ex) {
                    StartupPlugin.log(ex);
                }
                
                // The command is still empty when building it failed, which was already logged, so
                // nothing is launched.
                if (!"".equals(launcherCommand)) { //$NON-NLS-1$
                    try {
                        Process p;
                        // On Unix a shell interprets any quoting in the template. Elsewhere
                        // Runtime.exec splits the string itself. Either way, the process starts in
                        // the workspace directory.
                        if (Util.isLinux() || Util.isMac()) {
                            p = Runtime.getRuntime()
                                    .exec(new String[] { "/bin/sh", "-c", launcherCommand}, //$NON-NLS-1$ //$NON-NLS-2$
                                            null, dir);
                        } else {
                            p = Runtime.getRuntime().exec(launcherCommand, null,
                                    dir);
                        }
                        // Waiting keeps the link disabled until the command exits. The return
                        // still runs the finally block.
                        p.waitFor();
                        return;
                    } catch (Exception ex) {
                        StartupPlugin.log(ex);
                    }
                }
            } finally {
                // Runs on every path, including early returns and failures. SWT widgets may only
                // be touched on the UI thread, so re-enabling goes through asyncExec.
                Display.getDefault().asyncExec(new ReenableLinkRunnable(link));
            }
        }
        
    }

    private final class ReenableLinkRunnable implements Runnable {
        private ImageHyperlink link;

        ReenableLinkRunnable(ImageHyperlink link) {
            this.link = link;
        }

        public void run() {
            link.setEnabled(true);
        }
    }

    /**
     * Shows the browse icon while the pointer is over the composite or any of its children. within
     * records the widget last entered or moved over. Only an exit from that widget hides the icon;
     * exits reported by other widgets are ignored.
     */
    private final class SystemExplorerHoverTracker extends MouseTrackAdapter implements
            MouseMoveListener {
        private final GridData gd;
        private final ImageHyperlink imageHyperlink;
        private Widget within;

        private SystemExplorerHoverTracker(GridData gd,
                ImageHyperlink imageHyperlink) {
            this.gd = gd;
            this.imageHyperlink = imageHyperlink;
        }

        @Override
        public void mouseExit(MouseEvent e) {
            if (e.widget != within) {
                return;
            }
            gd.exclude = true;
            imageHyperlink.setVisible(false);
            layout.numColumns = initialColumns;
            // layout(true) discards cached sizes so the removed column really collapses.
            layout(true);
        }

        @Override
        public void mouseEnter(MouseEvent e) {
            // The icon is shown only when it is hidden, so repeated enters do not keep adding
            // columns.
            if (gd.exclude) {
                gd.exclude = false;
                layout.numColumns = initialColumns + 1;
                layout(true);
                imageHyperlink.setVisible(true);
            }
            within = e.widget;
        }

        @Override
        public void mouseMove(MouseEvent e) {
            // Same as mouseEnter. Any movement over a tracked widget shows the icon and records
            // that widget as the one whose exit will hide it.
            if (gd.exclude) {
                gd.exclude = false;
                layout.numColumns = initialColumns + 1;
                layout(true);
                imageHyperlink.setVisible(true);
            }
            within = e.widget;
        }
    }
}
