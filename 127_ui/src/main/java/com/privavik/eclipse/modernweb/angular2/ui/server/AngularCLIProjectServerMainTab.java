/*
 * Main tab of the Angular CLI server launch dialog, with widgets for the project, server type,
 * Node.js launch selection, port, live reload and custom ng serve arguments. initializeFrom copies
 * configuration attributes into the widgets, performApply writes them back, and isValid hands the
 * saved configuration to AngularCLILaunchingUtils.validate. Widget edits go through one shared
 * Listener into contentChanged, and the refreshing flag mutes that while initializeFrom fills the
 * widgets. The selected server type decides which rows are shown. createControl must run before
 * the other methods, because they all use its widgets.
 */
package com.privavik.eclipse.modernweb.angular2.ui.server;

import com.privavik.eclipse.modernweb.angular2.core.project.AngularProjectManager;
import com.privavik.eclipse.modernweb.angular2.core.project.IAngularProject;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLILaunchingUtils;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLIProjectServerLaunchConfigDelegate.ServerType;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.common.ui.nodejs.NodejsLaunchConfigSelectionController;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AngularCLIProjectServerMainTab extends AbstractLaunchConfigurationTab {
    
    /**
     * Lists the projects from AngularProjectManager, and its selection becomes the configuration's
     * single mapped resource.
     */
    private ComboViewer projectSel;
    private Button serverTypeNodejs;
    private Button serverTypeJEE;
    private Label jeeServerLabel;
    private ComboViewer jeeServerSel;
    /**
     * Builds its own controls, reports edits through the shared listener, and is re-pointed at the
     * selected project whenever the project changes.
     */
    private NodejsLaunchConfigSelectionController nodeJsSel; 
    private Label portLabel;
    private Text portText;
    private Button liveReloadCB;
    private Label customArgsLabel;
    private Text customArgsText;

    /**
     * True only while initializeFrom fills the widgets, so that its programmatic changes do not
     * call updateLaunchConfigurationDialog.
     */
    private boolean refreshing = false;
    /**
     * Created in the constructor, because createControl and createComboViewer attach it to
     * widgets.
     */
    private Listener listener;

    /**
     * Sends text edits, button selections and viewer selection changes to contentChanged.
     */
    private class Listener implements ModifyListener, SelectionListener, ISelectionChangedListener {
        @Override
        public void modifyText(ModifyEvent e) {
            contentChanged();
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            contentChanged();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            contentChanged();
        }

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            contentChanged();
        }
    }
    
    /**
     * Shows each project by its name with no icon; elements must be IAngularProject or the cast
     * fails.
     */
    private static class ProjectsLabelProvider extends BaseLabelProvider implements ILabelProvider {

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            IAngularProject project = (IAngularProject) element;
            return project.getName();
        }
    }
    
    public AngularCLIProjectServerMainTab() {
        this.listener = new Listener();
    }
    
    @Override
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Two columns: labels on the left and editors on the right, while full-width rows use a
        // horizontal span of 2.
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(comp);
        
        Label l = new Label(comp, SWT.NONE);
        l.setText("Project:");
        projectSel = createComboViewer(comp, new ProjectsLabelProvider(), AngularProjectManager.getProjects(), 1);
        // Added on top of the shared listener so that the Node.js selector always works against
        // the currently chosen project.
        projectSel.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                nodeJsSel.setProject(getProject());
            }
        });
        
        createServerTypeSelector(comp);
        
        jeeServerLabel = new Label(comp, SWT.NONE);
        jeeServerLabel.setText("Default server:");
        // Has no label provider and no input, so this combo stays empty; it is shown only for the
        // JEE server type.
        jeeServerSel = createComboViewer(comp, null, null, 1);

        // The controller creates its rows directly in the two-column composite.
        nodeJsSel = new NodejsLaunchConfigSelectionController(comp, true, listener);
        
        // A separator that spans both columns, with a height hint of 15 pixels.
        l = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        gd.heightHint = 15;
        l.setLayoutData(gd);

        portLabel = new Label(comp, SWT.NONE);
        portLabel.setText("Port:");
        portText = new Text(comp, SWT.BORDER);
        portText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        portText.addModifyListener(listener);
        
        liveReloadCB = new Button(comp, SWT.CHECK);
        liveReloadCB.setText("Enable Live Reload");
        liveReloadCB.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
        liveReloadCB.addSelectionListener(listener);
        
        customArgsLabel = new Label(comp, SWT.NONE);
        customArgsLabel.setText("Custom 'ng serve' command arguments:");
        customArgsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
        // A multi-line field that takes the spare vertical space and spans both columns.
        customArgsText = new Text(comp, SWT.BORDER | SWT.MULTI);
        customArgsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
        customArgsText.addModifyListener(listener);
    }
    
    private void createServerTypeSelector(Composite parent) {
        Label l = new Label(parent, SWT.NONE);
        l.setText("Server type:");
        
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        // Two equal columns, one for each radio button.
        c.setLayout(new GridLayout(2, true));
        
        serverTypeNodejs = new Button(c, SWT.RADIO);
        serverTypeNodejs.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        serverTypeNodejs.setText("Node.js");
        // Both radios first update which rows are visible and then mark the tab as changed.
        serverTypeNodejs.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateControlsVisibility();
                contentChanged();
            }
        });
        
        serverTypeJEE = new Button(c, SWT.RADIO);
        serverTypeJEE.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        serverTypeJEE.setText("JavaEE");
        serverTypeJEE.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateControlsVisibility();
                contentChanged();
            }
        });
        
        // The JavaEE radio is hidden but still keeps its grid cell, because exclude is not set on
        // it.
        serverTypeJEE.setVisible(false);
    }
    
    /**
     * Each combo gets an array content provider, a width hint of 150 pixels, a span of cols
     * columns and the shared listener. A null label provider keeps the JFace default labels, and a
     * null input leaves the combo empty.
     */
    private ComboViewer createComboViewer(Composite parent, ILabelProvider labelProvider, Object input, int cols) {
        ComboViewer result = new ComboViewer(parent);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, cols, 1);
        gd.widthHint = 150;
        result.getCombo().setLayoutData(gd);
        
        result.setContentProvider(ArrayContentProvider.getInstance());
        
        if (labelProvider != null)
            result.setLabelProvider(labelProvider);
        
        if (input != null)
            result.setInput(input);
        
        result.addSelectionChangedListener(listener);
        
        return result;
    }
    
    /**
     * When neither radio is selected the type is null, which hides both the JEE rows and the
     * Node.js-only rows; the Node.js selector and the live reload box are not touched here.
     */
    private void updateControlsVisibility() {
        ServerType type = getServerType();
        
        setVisible(jeeServerLabel, type == ServerType.JEE);
        setVisible(jeeServerSel.getControl(), type == ServerType.JEE);        
        
        setVisible(portLabel, type == ServerType.NODEJS);
        setVisible(portText, type == ServerType.NODEJS);
        
        setVisible(customArgsLabel, type == ServerType.NODEJS);
        setVisible(customArgsText, type == ServerType.NODEJS);
    }
    
    /**
     * Setting exclude as well as visibility lets GridLayout reclaim the hidden control's cell
     * instead of leaving a gap; the control's layout data is cast to GridData.
     */
    private void setVisible(Control c, boolean visible) {
        c.setVisible(visible);
        ((GridData) c.getLayoutData()).exclude = !visible;        
    }
    
    private String getMode() {
        return getLaunchConfigurationDialog().getMode();
    }

    /**
     * Only the server type is written here; initializeFrom supplies the other defaults: port
     * "4200", live reload on and empty custom arguments.
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        configuration.setAttribute("server-type", ServerType.NODEJS.name());
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        refreshing = true;
        try {
            IResource[] resources = configuration.getMappedResources();
            // Only the first mapped resource counts, and its project is adapted; a null result
            // clears the project selection.
            IAngularProject project = null;
            if (resources != null && resources.length > 0)
                project = AngularProjectManager.adapt(resources[0].getProject());
            
            projectSel.setSelection(project != null ? new StructuredSelection(project) : new StructuredSelection());
            
            ServerType serverType = null;
            
            // A missing attribute falls back to NODEJS. An unknown stored name makes valueOf
            // throw, which leaves serverType null so that neither radio is selected.
            try {
                serverType = ServerType.valueOf(configuration.getAttribute("server-type", ServerType.NODEJS.name()));
            } catch (Exception e) {
                // ignore robustly
            }
            // Calling setSelection on an SWT button sends no selection event, so visibility is
            // updated explicitly right after.
            serverTypeJEE.setSelection(serverType == ServerType.JEE);
            serverTypeNodejs.setSelection(serverType == ServerType.NODEJS);
            updateControlsVisibility();
            
            // The project is passed in before the controller reads the configuration, so that it
            // initializes against the same project.
            nodeJsSel.setProject(getProject());
            nodeJsSel.initializeFrom(configuration);
            
            // Missing attributes fall back to port "4200", live reload enabled and empty custom
            // arguments.
            portText.setText(configuration.getAttribute("ng-port", "4200"));
            liveReloadCB.setSelection(configuration.getAttribute("ng-lr-enabled", true));
            
            customArgsText.setText(configuration.getAttribute("custom-args", ""));
            
        } catch (CoreException e) {
            Angular2UIPlugin.getDefault().log(e);
        } finally {
            // Cleared in finally so that, even after a read failure, later user edits reach the
            // dialog again.
            refreshing = false;
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        IAngularProject project = getProject();
        // With no project selected, the mapped resources are cleared, and the shortcut then never
        // matches this configuration.
        if (project != null)
            configuration.setMappedResources(new IResource[] { project.getProject() });
        else
            configuration.setMappedResources(null);
        
        ServerType serverType = getServerType();
        // A null type removes the attribute, so the next initializeFrom falls back to NODEJS.
        if (serverType != null)
            configuration.setAttribute("server-type", serverType.name());
        else
            configuration.removeAttribute("server-type");
        
        nodeJsSel.performApply(configuration);
        
        // The port is stored as raw text, such as "4200" or "abc", with no checking here;
        // validation happens in isValid.
        configuration.setAttribute("ng-port", portText.getText());
        configuration.setAttribute("ng-lr-enabled", liveReloadCB.getSelection());
        
        String args = customArgsText.getText();
        // Arguments that are only whitespace remove the attribute; any other text is stored
        // trimmed, so "  --aot " becomes "--aot".
        if (!args.trim().isEmpty())
            configuration.setAttribute("custom-args", args.trim());
        else
            configuration.removeAttribute("custom-args");
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Old messages are cleared first, so an error from an earlier check does not stay once the
        // configuration is valid.
        setErrorMessage(null);
        setMessage(null);
        try {
            // This is the same validator the launch shortcut runs before launching, called here
            // with the dialog's current mode.
            AngularCLILaunchingUtils.validate(launchConfig, getMode());
            return true;
        } catch (CoreException e) {
            setErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public String getName() {
        return "Main";
    }
    
    @Override
    public Image getImage() {
        return Angular2UIPlugin.getDefault().getImage("icons/angular.png");
    }
    
    /**
     * Called by the shared listener and by both radio handlers; it is ignored while refreshing is
     * true.
     */
    public void contentChanged() {
        if (!refreshing)
        	updateLaunchConfigurationDialog();
    }
    
    /**
     * Returns the first selected element, or null when nothing is selected.
     */
    private IAngularProject getProject() {
        if (projectSel.getSelection() == null)
            return null;
        return (IAngularProject) ((IStructuredSelection) projectSel.getSelection()).getFirstElement();
    }
    
    /**
     * JEE is checked first; the method returns null when neither radio is selected, for example
     * after an unknown stored server type.
     */
    private ServerType getServerType() {
        if (serverTypeJEE.getSelection())
            return ServerType.JEE;
        if (serverTypeNodejs.getSelection())
            return ServerType.NODEJS;
        return null;
    }
}
