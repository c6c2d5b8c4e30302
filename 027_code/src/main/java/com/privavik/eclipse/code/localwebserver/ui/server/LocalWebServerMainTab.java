/*
 * Provides the main launch-configuration tab for the local web server: a project combo, a
 * content-base path with a browse button, a port field and a "pick unused port" checkbox.
 * initializeFrom copies the configuration's first mapped resource and its "ng-port",
 * "dynamic-port" and "content-path" attributes into the widgets, and performApply writes them back
 * under the same keys. While initializeFrom runs, the refreshing flag keeps programmatic edits
 * from refreshing the dialog. Every user edit goes through contentChanged, which asks the dialog
 * to update, and the dialog then calls isValid, which delegates to
 * LocalWebServerLaunchingUtils.validate.
 */
package com.privavik.eclipse.code.localwebserver.ui.server;

import com.privavik.eclipse.code.localwebserver.server.LocalWebServerLaunchingUtils;
import com.privavik.eclipse.code.localwebserver.ui.LocalWebServerUIPlugin;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import java.io.File;

public class LocalWebServerMainTab extends AbstractLaunchConfigurationTab {

    private ComboViewer projectSel;
    private Label portLabel;
    private Text portText;
    /**
     * True only while initializeFrom fills the widgets, so the setText and setSelection calls
     * there don't each trigger a dialog update.
     */
    private boolean refreshing = false;
    /**
     * One shared instance handles text edits and combo selections, and all of them end in
     * contentChanged.
     */
    private Listener listener = new Listener();
    private Text basePathText;
    /**
     * Holds the project that the current base path was derived for, so that re-selecting the same
     * project keeps a base path the user typed.
     */
    private IProject lastSelectedProject;
    /**
     * When checked, this is stored as "dynamic-port" = true, and it defaults to checked when the
     * attribute is absent.
     */
    private Button dynamicPortPuckupButton;

    @Override
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Two columns: captions on the left and their controls on the right, with separators and
        // the port row spanning both.
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(comp);

        Label label = new Label(comp, SWT.NONE);
        label.setText("Project:");
        // The input is the array of workspace projects taken once, when the control is created,
        // and the combo occupies the single right-hand column.
        projectSel = createComboViewer(comp, new ProjectsLabelProvider(),
                ResourcesPlugin.getWorkspace().getRoot().getProjects(),
                1);

        // Added on top of the shared listener that createComboViewer registers, this one replaces
        // the base path with the project's default only when the selected project actually differs
        // from the last one.
        projectSel.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IProject project = getProject();
                if (lastSelectedProject == null
                        || !lastSelectedProject.equals(project)) {
                    lastSelectedProject = project;
                    basePathText.setText(getDefaultBasePath(project));
                }
            }
        });

        Label basePathLabel = new Label(comp, SWT.NONE);
        basePathLabel.setText("Content base:");

        // Nested two-column composite so the path field and the Browse button share the right-hand
        // cell.
        Composite basePathComposite = new Composite(comp, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0)
                .applyTo(basePathComposite);
        basePathComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                true, false));

        basePathText = new Text(basePathComposite, SWT.BORDER);
        basePathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));
        basePathText.addModifyListener(listener);

        Button browseBtn = new Button(basePathComposite, SWT.PUSH);
        browseBtn.setText("Browse...");
        browseBtn.setLayoutData(GridDataFactory.fillDefaults()
                .align(SWT.RIGHT, SWT.CENTER).create());
        browseBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell(),
                        SWT.NONE);
                IProject project = getProject();
                if (project == null) {
                    return;
                }
                // The absolute filesystem path of the project, which is used both as the dialog's
                // starting folder and as the prefix for the containment check.
                String filterPath = project.getLocation().toOSString();
                dialog.setFilterPath(filterPath);
                String selected = dialog.open();
                // only folders inside the project are accepted
                if (selected == null || !(selected.equals(filterPath)
                        || selected.startsWith(filterPath + File.separator))) {
                    // Returns without changing the field on cancel (null) or on a folder outside
                    // the project; appending the separator makes a sibling such as /ws/p2 fail
                    // against /ws/p.
                    return;
                }

                // Converts the choice to a project-relative path: for a project at /ws/p, choosing
                // /ws/p gives "/", and choosing /ws/p/web/app strips the prefix plus one separator
                // to give "web/app".
                if (selected.equals(filterPath)) {
                    selected = "/";
                } else {
                    selected = selected.substring(filterPath.length() + 1);
                }

                if (selected != null) {
                    basePathText.setText(selected);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        // Horizontal separator spanning both columns, with a height hint of 15 that sets it apart
        // from the port row.
        label = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        gd.heightHint = 15;
        label.setLayoutData(gd);

        Composite portComposite = new Composite(comp, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0)
                .spacing(5, 3).applyTo(portComposite);
        portComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false, 2, 1));

        portLabel = new Label(portComposite, SWT.NONE);
        portLabel.setText("Port:");
        portText = new Text(portComposite, SWT.BORDER);
        portText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        portText.addModifyListener(listener);

        // Empty placeholder in the first column, so the checkbox sits under the port text field
        // instead of under the "Port:" caption.
        new Label(portComposite, SWT.NONE);

        dynamicPortPuckupButton = new Button(portComposite, SWT.CHECK);
        dynamicPortPuckupButton
                .setText("automatically pick unused port if this one is in use");

        // The checkbox uses its own adapter, but the effect is the same as the shared listener:
        // the dialog re-validates when the box is toggled.
        dynamicPortPuckupButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                contentChanged();
            }
        });

    }

    /**
     * Builds a combo viewer whose entries are the elements of the input array (through
     * ArrayContentProvider), with a 150-pixel width hint spanning cols columns, and hooks the
     * shared listener so any selection change refreshes the dialog.
     */
    private ComboViewer createComboViewer(Composite parent,
            ILabelProvider labelProvider, Object input, int cols) {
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
     * The dialog's current launch mode, which validation receives along with the configuration.
     */
    private String getMode() {
        return this.getLaunchConfigurationDialog().getMode();
    }

    /**
     * Left empty: the defaults come instead from the fallback values that initializeFrom passes to
     * getAttribute.
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        refreshing = true;
        try {
            // Only the project of the first mapped resource is used; a configuration without
            // mapped resources yields an empty combo selection and a null project.
            IResource[] resources = configuration.getMappedResources();
            IProject project = null;
            if (resources != null && resources.length > 0) {
                project = resources[0].getProject();
            }
            // Set before the combo selection so the base-path listener treats the project as
            // unchanged and doesn't overwrite the stored path.
            lastSelectedProject = project;
            projectSel
                    .setSelection(project != null ? (ISelection) new StructuredSelection(
                            project) : (ISelection) new StructuredSelection());
            // Missing attributes fall back to port "8008", dynamic port on, and a content path
            // derived from the project.
            portText.setText(configuration.getAttribute("ng-port", "8008"));
            dynamicPortPuckupButton.setSelection(configuration.getAttribute(
                    "dynamic-port", true));
            basePathText.setText(configuration.getAttribute("content-path",
                    getDefaultBasePath(project)));

        } catch (CoreException e) {
            // A CoreException stops loading the remaining fields and is logged; the finally block
            // still clears refreshing, so later edits update the dialog again.
            LocalWebServerUIPlugin.getDefault().log(e);
        } finally {
            refreshing = false;
        }

    }

    /**
     * Prefers the project's "WebContent" folder, then "src", and otherwise "/"; because both
     * folders are at the project's top level, the bare folder name is already a project-relative
     * path.
     */
    private String getDefaultBasePath(IProject project) {
        if (project == null) {
            return "/";
        }

        IFolder folder = project.getFolder("WebContent");
        if (!folder.exists()) {
            folder = project.getFolder("src");
        }

        if (!folder.exists()) {
            return "/";
        }

        return folder.getName();
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        IProject project = getProject();
        if (project != null) {
            // The project becomes the configuration's mapped resource, which is where
            // initializeFrom reads it back; with no project, the mapping is cleared.
            configuration.setMappedResources(new IResource[] { project });
        } else {
            configuration.setMappedResources(null);
        }
        // The port is stored as the raw text without parsing, so checking it is left to isValid.
        configuration.setAttribute("ng-port", portText.getText());

        configuration.setAttribute("dynamic-port",
                dynamicPortPuckupButton.getSelection());

        configuration.setAttribute("content-path", basePathText.getText());
    }

    /**
     * Clears earlier messages, then validates the given configuration for the current mode; a
     * CoreException's message becomes the tab's error and marks it invalid.
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        setErrorMessage(null);
        setMessage(null);
        try {
            LocalWebServerLaunchingUtils.validate(launchConfig, getMode());
        } catch (CoreException e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return "Main";
    }

    @Override
    public Image getImage() {
        return LocalWebServerUIPlugin.getDefault().getImage(
                "icons/localserver.png");
    }

    /**
     * Every widget listener ends here; updates are suppressed while refreshing so that loading a
     * configuration doesn't trigger validation midway.
     */
    public void contentChanged() {
        if (!refreshing)
            updateLaunchConfigurationDialog();
    }

    /**
     * Returns the first selected element, which is null for an empty selection; the cast relies on
     * the combo's input holding only projects.
     */
    private IProject getProject() {
        if (projectSel.getSelection() == null)
            return null;
        return (IProject) ((IStructuredSelection) projectSel.getSelection())
                .getFirstElement();
    }

    /**
     * Forwards text modifications, widget selections, default selections and viewer selection
     * changes alike to contentChanged.
     */
    private class Listener implements ModifyListener, SelectionListener,
            ISelectionChangedListener {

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
     * Labels each combo entry with its project name and shows no icon.
     */
    private static class ProjectsLabelProvider extends BaseLabelProvider
            implements ILabelProvider {

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            return ((IProject) element).getName();
        }
    }
}
