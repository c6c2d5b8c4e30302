/*
 * A variant of the workspace name control whose name is a hyperlink passing the path to
 * chooser.workspaceChoosed. When first is set and no workbench instance exists, it adds a green
 * play icon link in a second column and gives it focus. It also draws a dotted line after the name
 * while defaultSelection holds. setDefaultSelection(false) removes the icon and turns the name
 * white. The superclass constructor calls the overridden createLayout and createNameLabel, so they
 * run before this constructor's body and work from their parameters, not from the data and chooser
 * fields.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconType;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.Workbench;

/**
 * Displays workspace name.
 */
public class WorkspaceNameLink extends WorkspaceNameControl {

    /**
     * WORKSPACE_TAB equals the tab name WorkspaceControl passes when it creates this link.
     */
    public static final String LAUNCH_TAB = "LaunchTab";
    public static final String WORKSPACE_TAB = "WorkspaceTab";

    private String tabName;
    /**
     * These fields are assigned inside createNameLabel during the superclass constructor. They
     * have no initializers, since an initializer would run after that call and overwrite the
     * values.
     */
    private ImageHyperlink imageHyperlink;
    protected boolean defaultSelection;
    private Hyperlink link;
    private WorkspaceData data;
    private IWorkspaceChooser chooser;
    private Image playCircleImg;

    /**
     * Draws a dotted line, 2 pixels wide, from 8 pixels past the end of the text to the link's
     * right edge at half height. It draws only while defaultSelection holds and the text is not
     * trimmed. For example, textLength 120 in a link 300 by 20 gives a line from (128,10) to
     * (300,10). A link 128 or fewer pixels wide gets no line.
     */
    public class LinePaintingTrimmer extends UIHelper.HyperlinkTrimmer implements PaintListener {

        private Color color;

        public LinePaintingTrimmer(Hyperlink control, Color color) {
            super(control);
            this.color = color;
        }

        @Override
        public void paintControl(PaintEvent e) {
            if (WorkspaceNameLink.this.defaultSelection && !trimmed) {
                e.gc.setForeground(color);
                Rectangle bounds = WorkspaceNameLink.this.link.getBounds();
                e.gc.setLineWidth(2);
                e.gc.setLineStyle(SWT.LINE_DOT);
                if (textLength + 8 < bounds.width) {
                    e.gc.drawLine(textLength + 8, bounds.height / 2, bounds.width, bounds.height / 2);
                }
            }
        }

    }

    public WorkspaceNameLink(String tabName, Composite parent,
            WorkspaceData data, FormToolkit toolkit, IWorkspaceChooser chooser,
            int maxLength) {
        // Uses first=false, so there is no play icon and no dotted line.
        this(tabName, parent, data, toolkit, chooser, maxLength, false);
    }

    public WorkspaceNameLink(String tabName, Composite parent,
            WorkspaceData data, FormToolkit toolkit, IWorkspaceChooser chooser,
            int maxLength, boolean first) {
        super(parent, data, toolkit, chooser, maxLength, first);
        this.tabName = tabName;
        this.data = data;
        this.chooser = chooser;
        addDisposeListener(e -> releasePlayImage());
    }

    @Override
    protected Control createNameLabel(final WorkspaceData data, FormToolkit toolkit,
            final IWorkspaceChooser chooser, boolean first, String label) {
        // The green comes from the dark variant of the primary icon color set and is used only for
        // the first entry.
        Color green = null;
        if (first) {
            green = ((DynamicIconColorSet) IconColorSet.PRIMARY_COLOR_SET)
            .dark().asPrimarySWT(IconColor.green, IconType.STANDALONE);
        }
        link = UIHelper.createStandardLink(this, toolkit, label,
                new HyperlinkAdapter() {
                    @Override
                    public void linkActivated(HyperlinkEvent e) {
                        chooser.workspaceChoosed(data.getPath());
                    }
                }, first ? green: null);
        link.setToolTipText(new StringBuilder("Launch with ").append(new Path(data.getPath()).toOSString()).toString());
        GridDataFactory.swtDefaults().applyTo(link);
        createBrowseOnHover(data, toolkit);
        // The same condition in createLayout reserves the second column this icon occupies, so the
        // two checks must stay in step.
        if (first && Workbench.getInstance() == null) {
            defaultSelection = true;
            imageHyperlink = toolkit.createImageHyperlink(this, SWT.NONE);
            GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).span(1, 2).applyTo(imageHyperlink);
            playCircleImg = UIHelper.createIcon(WebIcon.lookupByID("fontawesome:play-circle", true), 16, IconColor.green);
            imageHyperlink.setImage(playCircleImg);
            imageHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    chooser.workspaceChoosed(data.getPath());
                }
            });
            imageHyperlink.setToolTipText("Click or press Enter to use this workspace");
            // Focus goes to the play icon so that pressing Enter launches this workspace, as the
            // tooltip says.
            imageHyperlink.forceFocus();
            link.addPaintListener(new LinePaintingTrimmer(link, ColorProvider.getInstance().getColor(
                    "DASH_LINE")));
        } else {
            // Without the play icon, the plain trimmer is used and no dotted line is drawn.
            new UIHelper.HyperlinkTrimmer(link);
        }
        return link;
    }

    private void releasePlayImage() {
        if (playCircleImg != null) {
            playCircleImg.dispose();
        }
    }

    @Override
    protected GridLayout createLayout(boolean first) {
        // Two columns only when createNameLabel will add the play icon, otherwise one.
        int columns = first && Workbench.getInstance() == null ? 2: 1;
        GridLayout layout = new GridLayout(columns, false);
        layout.horizontalSpacing = 4;
        return layout;
    }

    @Override
    public boolean setFocus() {
        if (imageHyperlink != null) {
            return imageHyperlink.setFocus();
        }
        return super.setFocus();
    }

    /**
     * Passing true only sets the flag and does not recreate the icon. Passing false disposes the
     * icon and resets both the column count and initialColumns to 1, so the browse icon's hover
     * column is counted from one. It also turns the name white and stores that color under the
     * "fg" key.
     */
    public void setDefaultSelection(boolean selected) {
        defaultSelection = selected;
        if (!selected) {
            if (imageHyperlink != null) {
                imageHyperlink.dispose();
                imageHyperlink = null;
                GridLayout layout = (GridLayout) getLayout();
                initialColumns = 1;
                layout.numColumns = 1;
                layout(true);
            }
            link.setForeground(ColorProvider.getInstance().getColor(
                    "WHITE_FG"));
            link.setData("fg", link.getForeground());
        }
    }

    public boolean isDefaultSelection() {
        return defaultSelection;
    }

}
