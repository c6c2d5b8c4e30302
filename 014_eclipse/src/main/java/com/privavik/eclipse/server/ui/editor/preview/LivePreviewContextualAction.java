/*
 * Builds a small row of controls for the editor's contextual action bar that shows and switches
 * Live Preview: a separator, an eye icon link, a toggle and another separator. createControl
 * fetches the editor's preview controller, builds the widgets and then hands this object to that
 * controller as its ILivePreviewToggle; setToggleVisible and setToggleState are the calls that
 * adjust the row afterwards. The link and the toggle both call toggleLivePreview on the
 * controller. updateLivePreviewIcon picks one of five cached eye images and a tooltip from the
 * best target URL and its server state, and a dispose listener releases those images.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.actions.ContextualActionPanel;
import com.privavik.eclipse.code.ui.editor.preview.ILivePreviewToggle;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.IconScale;
import com.privavik.eclipse.code.webicons.OverlayedIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.json.simple.JSONObject;

public class LivePreviewContextualAction extends ContextualActionPanel implements ILivePreviewToggle {

    private ImageHyperlink toggleLabel;
    /**
     * Five cached eye images, built together in createControl and disposed together;
     * imageEyeWithBlue being null marks that none currently exist.
     */
    private Image imageEyeWithBlue;
    private Image imageEyeWithFallback;
    private Image imageEyeWithOrange;
    private Image imageEyeWithGray;
    private Image imageEyeWithQuestionMark;
    private TransToggle toggle;
    private IPreviewController previewController;
    private Composite mainComposite;
    private Label startSeparator;
    private Label endSeparator;
    
    @Override
    public Control getControl() {
        return mainComposite;
    }

    @Override
    public void createControl(Composite parent) {

        // May be null when the editor doesn't adapt to IPreviewController; every listener below
        // and the registration at the end check for that.
        previewController = editor.getAdapter(IPreviewController.class);
        
        mainComposite = new Composite(parent,SWT.NONE);
        // No margins, 3 pixels between children, and center alignment so the separators, link and
        // toggle line up vertically.
        RowLayout rowLayout = RowLayoutFactory.fillDefaults().margins(0,0).spacing(3).create();
        rowLayout.center = true;
        mainComposite.setLayout(rowLayout);
        
        // Only the composite's background marker depends on the dev style; the separators, link
        // and toggle set it unconditionally.
        if(PlatformUIUtil.isDevStyleInUse()) {
            mainComposite.setData("skip.css.background","true");
        }

        // One separator image is shared by both separator labels, so it is disposed once, in the
        // listener below, not per label.
        final Image separatorIcon = WebIcon.lookupByID("ionicons:android-more-vertical", true).createImage(IconColor.gray, 5, 14);
        mainComposite.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                separatorIcon.dispose();
                if(imageEyeWithBlue != null) {
                    imageEyeWithBlue.dispose();
                    imageEyeWithFallback.dispose();
                    imageEyeWithOrange.dispose();
                    imageEyeWithGray.dispose();
                    imageEyeWithQuestionMark.dispose();
                    // Nulling only imageEyeWithBlue is enough because the build step in
                    // createControl checks just that field, so a later createControl rebuilds all
                    // five images.
                    imageEyeWithBlue = null;
                }
            }
        });
        startSeparator = new Label(mainComposite, SWT.NONE);
        startSeparator.setData("skip.css.background","true");
        startSeparator.setImage(separatorIcon);
        startSeparator.setLayoutData(new RowData());
        
        toggleLabel = new ImageHyperlink(mainComposite, SWT.LEFT);
        // Eye images are built only when none exist; a second createControl reuses them rather
        // than making new ones.
        if(imageEyeWithBlue == null) {
            imageEyeWithBlue = livePreviewIcon("fontawesome:circle",IconColor.blue,IconScale.medium);
            imageEyeWithFallback = livePreviewIcon("fontawesome:circle-o",IconColor.blue,IconScale.medium);
            imageEyeWithOrange = livePreviewIcon("fontawesome:circle",IconColor.orange,IconScale.medium);
            imageEyeWithGray = livePreviewIcon("fontawesome:circle",IconColor.gray,IconScale.medium);
            imageEyeWithQuestionMark = livePreviewIcon("fontawesome:question",IconColor.orange,IconScale.large);
        }
        toggleLabel.setData("skip.css.background","true");
        toggleLabel.setToolTipText("Control visibility of Live Preview's preview panel.");
        toggleLabel.setLayoutData(new RowData());
        toggleLabel.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                if(previewController!=null) {
                    previewController.toggleLivePreview();
                }
            }
        });
        // The link and the toggle do the same thing; the toggle also shows the current enabled
        // state.
        toggle = new TransToggle(mainComposite);
        toggle.setLayoutData(new RowData());
        // Starts unselected when there is no controller.
        toggle.setSelected(previewController!=null && previewController.isPreviewEnabled());
        toggle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(previewController!=null) {
                    previewController.toggleLivePreview();
                }
            }
        });
        toggle.setToolTipText("Controls visiblity of Live Preview's preview panel.");

        endSeparator = new Label(mainComposite, SWT.NONE);
        endSeparator.setData("skip.css.background","true");
        endSeparator.setImage(separatorIcon);
        endSeparator.setLayoutData(new RowData());
        
        // Registers only when a controller exists; without one the link keeps no image and the
        // tooltips set above stay.
        if(previewController!=null) {
            previewController.setLivePreviewToggleControl(this);
            updateLivePreviewIcon();
        }
        
    }
    
    @Override
    public void setToggleVisible(boolean visible) {
        // Asks the editor to change visibility only when the toggle's current visibility differs
        // from the request, so repeated calls with the same value do nothing.
        if(toggle.isVisible()==visible) {
            return;
        }
        editor.setContextActionVisible(this,visible);
    }
    
    @Override
    public void setToggleState(boolean state) {
        // Returns quietly if createControl hasn't run yet or the widgets were already disposed.
        if(toggle==null || toggle.isDisposed()) {
            return;
        }
        toggle.setSelected(state);
    }

    /**
     * Builds an eye glyph at xlarge scale in the foreground color with the given glyph overlaid at
     * the bottom right in the given color and scale. Each call creates a new SWT Image that must
     * be disposed; the dispose listener in createControl does that for the five cached ones.
     */
    private Image livePreviewIcon(String overlayID, IconColor overlayColor, IconScale overlayScale) {
        OverlayedIconDefinition icon = new OverlayedIconDefinition(new JSONObject());
        icon.setSize(new XY(19f,16f));
        icon.setPosition(OverlayedIconDefinition.OverlayPosition.bottom_right);
        icon.getIcon().setIcon(WebIcon.lookupByID("ionicons:ios-eye", true));
        icon.getIcon().setColor(IconColor.foreground);
        icon.getIcon().setScale(IconScale.xlarge);
        icon.getOverlay().setIcon(WebIcon.lookupByID(overlayID, true));
        icon.getOverlay().setColor(overlayColor);
        icon.getOverlay().setScale(overlayScale);
        return new IconImageDescriptor(icon).createImage();
     }

    private void updateLivePreviewIcon() {
        // Re-fetches the controller and casts it to PreviewController to reach getBestURL; it's
        // called only from createControl after a controller was found.
        PreviewController previewController = (PreviewController)editor.getAdapter(IPreviewController.class);
        TargetURL url = previewController.getBestURL();
        Image imageForEye;
        String tooltip;
        // URLs served by a known server take their icon from the server status. For example a
        // STARTED server with a fallback URL gives the fallback eye and the tooltip "Live Preview
        // using" plus the server name; any status other than STARTED or STARTING gives the gray
        // eye.
        if(url!=null && url.getServer()!=null) {
            ICodeServer.CodeServerStatus status = url.getServer().getServerStatus();
            switch(status) {
                case STARTED:
                    imageForEye = url.isFallback() ? imageEyeWithFallback : imageEyeWithBlue;
                    tooltip = "Live Preview using "+url.getServer().getServerName();
                    break;
                case STARTING:
                    imageForEye = imageEyeWithOrange;
                    tooltip = "Live Preview will use "+url.getServer().getServerName();
                    break;
                default:
                    imageForEye = imageEyeWithGray;
                    tooltip = "Live Preview needs "+url.getServer().getServerName()+" to be started";
            }
        } else if(url!=null && url.isTargetable()) {
            imageForEye = url.isFallback() ? imageEyeWithFallback : imageEyeWithBlue;
            tooltip = url.isFallback() ? "Live Preview has detected file active in browser" : "Live Preview is available for use";
        } else {
            imageForEye = imageEyeWithQuestionMark;
            tooltip = "Configure target URL to use Live Preview";
        }
        // Image identity and tooltip equality checks skip the setters when nothing changed.
        if(toggleLabel.getImage()!=imageForEye) {
            toggleLabel.setImage(imageForEye);
        }
        if(!tooltip.equals(toggleLabel.getToolTipText())) {
            toggleLabel.setToolTipText(tooltip);
        }
        if(!tooltip.equals(toggle.getToolTipText())) {
            toggle.setToolTipText(tooltip);
        }
    }

}
