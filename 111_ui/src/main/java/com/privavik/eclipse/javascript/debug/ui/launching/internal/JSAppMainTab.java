/*
 * Builds the "Main" launch-configuration tab: for each delegate type passed to the constructor the
 * user picks a contributor factory in a combo, and that factory's contributor supplies property
 * controls shown below a separator. Factories come from JSAppUILaunchingManager. Each contributor
 * is created on first selection, cached per type and factory id, initialized from the last
 * configuration given to initializeFrom, and shown or hidden by toggling visibility and
 * GridData.exclude. initializeFrom must follow createControl, since loading selects combo entries
 * and places contributor controls in the per-type composites built there. performApply saves the
 * selected factory id under the type's launch attribute, and isValid reads that id back to find
 * the cached contributor.
 */
package com.privavik.eclipse.javascript.debug.ui.launching.internal;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.launching.IJSAppMainTab;
import com.privavik.eclipse.javascript.debug.ui.launching.IJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;
import com.privavik.eclipse.javascript.debug.ui.launching.TabUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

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
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class JSAppMainTab extends AbstractLaunchConfigurationTab implements
        IJSAppMainTab {

    /**
     * Shows each combo entry by its factory's name with no icon; every element must be an
     * IJSAppMainTabContributorFactory, as supplied by createContributorComboViewer.
     */
    private static class TabContributorLabelProvider extends BaseLabelProvider
            implements ILabelProvider {

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            return ((IJSAppMainTabContributorFactory) element).getName();
        }
    }

    /**
     * Types that get a selection combo, created in this array's order.
     */
    private LaunchingDelegateType contributorTypes[];
    /**
     * Types that get a property composite and whose stored contributor isValid checks.
     */
    private LaunchingDelegateType contributorTypesForProps[];
    /**
     * Indexed by LaunchingDelegateType ordinal, so slots for types not passed to the constructor
     * stay null.
     */
    private ComboViewer[] contributorCombos;
    private Composite[] contributorComposites;
    /**
     * Null until the first initializeFrom; contributors created later are initialized from it.
     */
    private ILaunchConfiguration initLaunchConfig;
    /**
     * Cache of created contributors, keyed by type and then by factory id; inner maps exist only
     * for the selection types.
     */
    private Map<LaunchingDelegateType, Map<String, IJSAppMainTabContributor>> contributors = new HashMap<LaunchingDelegateType, Map<String, IJSAppMainTabContributor>>();

    /**
     * Constructor
     * 
     * @param contributorTypes
     *            selectors for contributors, also used for contributors
     *            providing properties
     */
    public JSAppMainTab(LaunchingDelegateType... contributorTypes) {
        // The same array serves both roles, so every type with a combo also gets a property
        // composite.
        this(contributorTypes, contributorTypes);
    }

    /**
     * Constructor
     * 
     * @param contributorTypes
     *            selectors for contributors
     * @param contributorTypesForProps
     *            selectors for contributors providing properties
     */
    public JSAppMainTab(LaunchingDelegateType[] contributorTypes,
            LaunchingDelegateType[] contributorTypesForProps) {
        this.contributorTypes = contributorTypes;
        this.contributorTypesForProps = contributorTypesForProps;

        // Pre-creates the inner maps so getContributor and isValid can call get(type) without
        // creating one.
        for (LaunchingDelegateType ct : contributorTypes) {
            this.contributors
                    .put(ct, new HashMap<String, IJSAppMainTabContributor>());
        }

        // Sized by the enum rather than the arguments so ordinal() indexes directly; with three
        // enum constants both arrays have three slots even if one type is shown.
        contributorCombos = new ComboViewer[LaunchingDelegateType.values().length];
        contributorComposites = new Composite[LaunchingDelegateType.values().length];
    }

    @Override
    public void createControl(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns; the separator and the property composites use a horizontal span of 2 to
        // cover the full width.
        content.setLayout(new GridLayout(2, false));

        setControl(content);

        // No combo has a selection yet; loadContributor selects and reveals a contributor later,
        // in initializeFrom.
        for (LaunchingDelegateType ct : contributorTypes) {
            // create combo with contributor factories
            Combo combo = TabUtils.createLabeledCombo(content,
                    ct.getLabel() + ":");
            createContributorComboViewer(combo, ct);
        }

        // separator
        Label separator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL
                | SWT.SHADOW_OUT);
        GridData separatorData = new GridData(SWT.FILL, SWT.FILL, true, false,
                2, 1);
        separatorData.heightHint = 15;
        separator.setLayoutData(separatorData);

        // content for properties
        for (LaunchingDelegateType type : contributorTypesForProps) {
            // getContributor parents each new contributor's controls in the composite stored here
            // for the factory's type; zero margins keep those controls aligned with the rows
            // above.
            Composite comp = new Composite(content, SWT.NONE);
            comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
                    1));
            GridLayout compLayout = new GridLayout();
            compLayout.marginWidth = 0;
            compLayout.marginHeight = 0;
            comp.setLayout(compLayout);
            contributorComposites[type.ordinal()] = comp;
        }
    }

    private void createContributorComboViewer(Combo combo,
            final LaunchingDelegateType type) {
        ComboViewer comboViewer = new ComboViewer(combo);
        // The input is the factory array registered for the type when the control is built; an
        // empty array makes isValid fail for that type.
        comboViewer.setContentProvider(ArrayContentProvider.getInstance());
        comboViewer.setLabelProvider(new TabContributorLabelProvider());
        comboViewer.setInput(JSAppUILaunchingManager.getInstance()
                .getContributorFactories(type));

        comboViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {

                    public void selectionChanged(SelectionChangedEvent event) {
                        // Choosing another factory swaps the visible contributor and refreshes the
                        // dialog.
                        refreshContents(type);
                    }
                });

        contributorCombos[type.ordinal()] = comboViewer;
    }

    /**
     * Creates controls for the current contributor
     */
    private void refreshContents(LaunchingDelegateType type) {
        ComboViewer viewer = contributorCombos[type.ordinal()];
        // With no selection the first entry is chosen; with an empty combo the method returns and
        // leaves the composite as it was.
        if (viewer.getCombo().getSelectionIndex() < 0) {
            if (viewer.getCombo().getItemCount() > 0) {
                viewer.getCombo().select(0);
            } else {
                return;
            }
        }

        // On first use this creates the contributor, adding its hidden, excluded control to the
        // composite before the loop below runs.
        IJSAppMainTabContributor contributor = getSelectedContributor(type);
        Composite contributorComposite = contributorComposites[type.ordinal()];
        // Hiding and excluding every child keeps inactive contributors from taking space in the
        // GridLayout; each child needs GridData layout data, which getContributor sets.
        for (Control child : contributorComposite.getChildren()) {
            child.setVisible(false);
            ((GridData) child.getLayoutData()).exclude = true;
        }

        ((GridData) contributor.getControl().getLayoutData()).exclude = false;
        contributor.getControl().setVisible(true);
        contentChanged();
        layout();
    }

    private IJSAppMainTabContributorFactory getSelectedFactory(
            LaunchingDelegateType type) {
        // The first element is null when the combo has no selection.
        IStructuredSelection sel = (IStructuredSelection) contributorCombos[type
                .ordinal()].getSelection();
        return (IJSAppMainTabContributorFactory) sel.getFirstElement();
    }

    private IJSAppMainTabContributor getContributor(
            IJSAppMainTabContributorFactory factory) {
        // A cached contributor is reused when the user switches back, so its entered values
        // survive the switch.
        IJSAppMainTabContributor contributor = contributors.get(
                factory.getType()).get(factory.getId());
        if (contributor == null) {
            contributor = factory.createContributor(this);
            Composite contributorComposite = contributorComposites[factory
                    .getType().ordinal()];

            // Cached before its controls are built, so later lookups by type and id, including
            // isValid, find this instance.
            contributors.get(factory.getType()).put(factory.getId(),
                    contributor);
            contributor.createControls(contributorComposite);

            // Only with assertions enabled, checks that the contributor's top control sits
            // directly in the type composite, whose children refreshContents toggles.
            assert (contributor.getControl().getParent() == contributorComposite);

            try {
                // If no configuration has been loaded yet, initLaunchConfig is null here; any
                // failure is logged and the contributor is still shown.
                contributor.initializeFrom(initLaunchConfig);
            } catch (Exception e) {
                JSDebugUI.getDefault().log(e);
            }

            // New contributors start hidden and excluded; refreshContents reveals only the
            // selected one.
            GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
            layoutData.exclude = true;

            contributor.getControl().setLayoutData(layoutData);
            contributor.getControl().setVisible(false);
        }
        return contributor;
    }

    private IJSAppMainTabContributor getSelectedContributor(
            LaunchingDelegateType type) {
        IJSAppMainTabContributorFactory factory = getSelectedFactory(type);
        // No factory is selected when the combo is empty or has no selection.
        if (factory != null) {
            return getContributor(factory);
        }
        return null;
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Clears earlier messages so a fixed error does not linger.
        setErrorMessage(null);
        setMessage(null);

        // check selected factories (selection), providing properties will
        // be checked validity of their loaded configuration below
        for (LaunchingDelegateType type : contributorTypes) {
            ComboViewer c = contributorCombos[type.ordinal()];
            // The combo input is the array from getContributorFactories; null or empty means no
            // factory is registered for this type.
            if (PlatformUtil.isNullOrEmpty((Object[]) c.getInput())) {
                setErrorMessage(MessageFormat.format(
                        "There is no {0} provider registered in the application",
                        type.getLabel()));
                return false;
            }
        }

        for (LaunchingDelegateType type : contributorTypesForProps) {
            try {
                Map<String, IJSAppMainTabContributor> map = contributors
                        .get(type);
                // Uses the id stored in the configuration, not the combo, so only an already
                // cached contributor counts; a missing attribute or an id with no cached
                // contributor gives "Select valid ...".
                IJSAppMainTabContributor contributor = map.get(launchConfig
                        .getAttribute(type.getLaunchConfigAttribute(), (String) null));
                if (contributor == null) {
                    setErrorMessage(MessageFormat.format("Select valid {0}",
                            type.getLabel()));
                    return false;
                }

                // A null or empty message means the contributor accepts the configuration.
                String msg = contributor.validate(launchConfig);
                if (!PlatformUtil.isNullOrEmpty(msg)) {
                    setErrorMessage(msg);
                    return false;
                }
            } catch (CoreException e) {
                // An attribute read failure is logged and this type is skipped, so validation can
                // still pass.
                JSDebugUI.getDefault().log(e);
            }
        }

        return true;
    }

    @Override
    public void layout() {
        // The tab's control must be a direct child of a ScrolledComposite, or this cast throws
        // ClassCastException.
        ScrolledComposite scrolled = (ScrolledComposite) getControl()
                .getParent();
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        // Minimum size is computed at a width hint of 500, so scrollbars appear once the area is
        // smaller than the content laid out at that width.
        scrolled.setMinSize(getControl().computeSize(500, SWT.DEFAULT));
        scrolled.layout(true, true);
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        // Stored first so contributors created while loading below initialize from this
        // configuration.
        this.initLaunchConfig = configuration;

        // Contributors cached from an earlier configuration load the current one.
        for (Map<String, IJSAppMainTabContributor> map : contributors.values()) {
            for (IJSAppMainTabContributor contributor : map.values()) {
                try {
                    // One failing contributor is logged so the rest still load.
                    contributor.initializeFrom(configuration);
                } catch (Exception e) {
                    JSDebugUI.getDefault().log(e);
                }
            }
        }

        for (LaunchingDelegateType ct : contributorTypes) {
            loadContributor(ct);
        }
    }

    private void loadContributor(LaunchingDelegateType type) {
        try {
            // Null when the attribute is absent; the combo then keeps its selection and
            // refreshContents falls back to the first entry.
            String id = initLaunchConfig.getAttribute(
                    type.getLaunchConfigAttribute(), (String) null);
            if (id != null) {
                IJSAppMainTabContributorFactory factory = JSAppUILaunchingManager
                        .getInstance().getContributorFactory(id, type);
                // An id with no registered factory leaves the current selection unchanged.
                if (factory != null) {
                    contributorCombos[type.ordinal()]
                            .setSelection(new StructuredSelection(factory));
                }
            }

            refreshContents(type);

            // load the configuration for current contributor
            IJSAppMainTabContributor contributor = getSelectedContributor(type);
            if (contributor != null) {
                // A contributor newly created inside refreshContents was already initialized in
                // getContributor, so it receives this configuration a second time.
                contributor.initializeFrom(initLaunchConfig);
            }

        } catch (Exception ex) {
            // Any failure for one type is logged so the remaining types still load.
            JSDebugUI.getDefault().log(ex);
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Property-only types absent from contributorTypes are not written here.
        for (LaunchingDelegateType ct : contributorTypes) {
            storeContributor(configuration, ct);
        }
    }

    private void storeContributor(
            ILaunchConfigurationWorkingCopy configuration,
            LaunchingDelegateType type) {
        // getContributor may create the contributor here if it was never shown; with no selection
        // the attribute is removed, which makes isValid report "Select valid".
        IJSAppMainTabContributorFactory factory = getSelectedFactory(type);
        if (factory != null) {
            configuration.setAttribute(type.getLaunchConfigAttribute(),
                    factory.getId());

            IJSAppMainTabContributor contributor = getContributor(factory);
            if (contributor != null) {
                contributor.performApply(configuration);
            }

        } else {
            configuration.removeAttribute(type.getLaunchConfigAttribute());
        }
    }

    /**
     * Writes no defaults; contributors receive no setDefaults call.
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    @Override
    public void contentChanged() {
        // Makes the dialog re-run isValid and refresh its buttons and messages.
        updateLaunchConfigurationDialog();
    }

    @Override
    public String getName() {
        return "Main";
    }

    @Override
    public Image getImage() {
        return JSDebugUI.getDefault().getImage("icons/main_tab.gif");
    }
}
