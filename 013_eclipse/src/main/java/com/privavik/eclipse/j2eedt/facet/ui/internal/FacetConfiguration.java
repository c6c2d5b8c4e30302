/*
 * Reads one facet entry from an extension's configuration element and turns it into the facet, its
 * selectable versions with captions and a default, wizard-page data, and a dependency tree built
 * from nested dep-facet, and and or elements. The tree answers two questions: whether the facet
 * can be added next to a given set of installed facet versions, and which further facets must be
 * installed with it. addFacetSelectionControls uses the second answer to put a version control for
 * this facet, and one for each required facet, into a configuration group. It looks up the
 * required facets through GenericFacetInstallationManagerImpl.
 */
package com.privavik.eclipse.j2eedt.facet.ui.internal;

import com.privavik.eclipse.core.util.InitException;
import com.privavik.eclipse.j2eedt.facet.ui.FacetConfigurationCheckBox;
import com.privavik.eclipse.j2eedt.facet.ui.FacetConfigurationCombo;
import com.privavik.eclipse.j2eedt.facet.ui.FacetsConfigurationGroup;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;
import com.privavik.eclipse.runtime.internal.RuntimeManagerImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.project.facet.ProductManager;
import org.osgi.framework.Bundle;

/**
 * This class represents a JEE or another facet that can be installed by JEE DT.
 */
public class FacetConfiguration {
    private static final String ATTR_ID = "id";
    private static final String ATTR_INSTALLABLE = "installable";
    private static final String ATTR_VERSION_SELECTION_LABEL = "version-selection-label";
    private static final String ATTR_FINAL_PERSPECTIVE = "final-perspective";
    private static final String ATTR_WIZARD_PAGE_IMAGE = "wizard-page-image";
    private static final String EL_FACET_VERSION = "facet-version";
    private static final String EL_DEP_FACET = "dep-facet";
    private static final String EL_OR = "or";
    private static final String EL_AND = "and";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_LABEL = "label";
    private static final String ATTR_DEFAULT = "default";

    private final IProjectFacet facet;
    private String[] captions;
    private IProjectFacetVersion[] versions;
    private int defaultSelection;
    private String finalPerspective;
    private ImageDescriptor descriptor;
    private boolean installable;
    private String selectionLabel;

    /**
     * Dependency tree read from this element's dep-facet, and and or children. Facet-version
     * children are not matched by ComplexExpr and stay out of the tree. The field is
     * package-visible so addDependencies can read another configuration's root.
     */
    AndExpr root;

    public FacetConfiguration(IConfigurationElement element)
            throws InitException {
        // A missing id, or an id with no defined facet, aborts the whole entry with InitException;
        // the second case is logged with the facet id, the contributor and the element name.
        String fid = element.getAttribute(ATTR_ID);
        if (fid == null) {
            RuntimeManagerImpl.reportMissingAttribute(element, ATTR_ID);
            throw new InitException();
        }
        if (!ProjectFacetsManager.isProjectFacetDefined(fid)) {
            J2EEUICore.getDefault().log(
                    MessageFormat.format(
                            "Facet {0} is not defined. "
                                    + "Error for <{2}> element defined in plugin {1}",
                            fid, element.getContributor().getName(), element
                                    .getName()));
            throw new InitException();
        }
        facet = ProjectFacetsManager.getProjectFacet(fid);
        selectionLabel = element.getAttribute(ATTR_VERSION_SELECTION_LABEL);
        // parseBoolean returns false for an absent attribute, so installable defaults to false,
        // and in that case the image and perspective are never read.
        installable = Boolean.parseBoolean(element
                .getAttribute(ATTR_INSTALLABLE));
        if (installable) {
            String imagePath = element.getAttribute(ATTR_WIZARD_PAGE_IMAGE);
            if (imagePath == null) {
                RuntimeManagerImpl.reportMissingAttribute(element,
                        ATTR_WIZARD_PAGE_IMAGE);
            } else {
                // The image path is resolved inside the contributing plug-in's bundle, not inside
                // this one.
                Bundle bundle = Platform.getBundle(element.getContributor()
                        .getName());
                descriptor = ImageDescriptor.createFromURL(bundle
                        .getEntry(imagePath));
            }
            finalPerspective = element.getAttribute(ATTR_FINAL_PERSPECTIVE);
        }
        List<String> captions = new ArrayList<String>();
        List<IProjectFacetVersion> versions = new ArrayList<IProjectFacetVersion>();
        // Entries that lack a label or a version are reported and skipped, and a version the facet
        // does not define is skipped without a report. Captions and versions grow in step, so
        // their indexes match.
        for (IConfigurationElement el : element.getChildren()) {
            if (el.getName().equals(EL_FACET_VERSION)) {
                String caption = el.getAttribute(ATTR_LABEL);
                if (caption == null) {
                    RuntimeManagerImpl.reportMissingAttribute(el, ATTR_LABEL);
                    continue;
                }
                String version = el.getAttribute(ATTR_VERSION);
                if (version == null) {
                    RuntimeManagerImpl.reportMissingAttribute(el,
                            ATTR_VERSION);
                    continue;
                }
                if (!facet.hasVersion(version)) {
                    continue;// skip 
                }
                IProjectFacetVersion fv = facet.getVersion(version);
                captions.add(caption);
                versions.add(fv);
                // defaultSelection is an index among the kept entries, so skipped entries do not
                // shift it. When several entries are marked default the last one wins, and with
                // none it stays 0. Example: entries 2.4 (unknown to the facet), 2.5 and 3.0 marked
                // default give captions [2.5, 3.0] and defaultSelection 1.
                if (Boolean.parseBoolean(el.getAttribute(ATTR_DEFAULT))) {
                    defaultSelection = captions.size() - 1;
                }
            }
        }
        root = new AndExpr(element);
        // With no usable version entries both arrays stay null, and
        // internalAddFacetSelectionControls takes that as the sign to build the combo from the
        // facet itself.
        if (captions.size() > 0) {
            this.captions = captions.toArray(new String[captions.size()]);
            this.versions = versions
                    .toArray(new IProjectFacetVersion[versions.size()]);
        }
        // fillDefaults runs first so selectionLabel is never null here. A trailing colon is added
        // when missing, e.g. "Module version" becomes "Module version:".
        fillDefaults();
        if (!selectionLabel.trim().endsWith(":")) {
            selectionLabel = selectionLabel + ":";
        }
    }

    private void fillDefaults() {
        if (selectionLabel == null) {
            selectionLabel = MessageFormat.format("{0} version:",
                    facet.getLabel());
        }
        // This also applies to non-installable entries, because finalPerspective is only read from
        // the element when installable is true.
        if (finalPerspective == null) {
            finalPerspective = ProductManager
                    .getProperty("finalPerspectiveWeb");
        }
    }

    public IProjectFacet getFacet() {
        return facet;
    }

    /**
     * Collects the facets of the installed versions, then lets the tree add each required facet
     * not among them, without duplicates. OrExpr nodes take their first child that does not
     * conflict with the installed versions and throw a RuntimeException when every child
     * conflicts.
     */
    public List<IProjectFacet> getRequiredFacets(IFacetedProjectWorkingCopy fpjwc) {
        ArrayList<IProjectFacet> result = new ArrayList<IProjectFacet>();
        Set<IProjectFacet> installedFacets = new HashSet<IProjectFacet>();
        for (IProjectFacetVersion fv : fpjwc.getFacetedProject()
                .getProjectFacets()) {
            installedFacets.add(fv.getProjectFacet());
        }
        root.fillRequiredFacets(result, installedFacets, fpjwc
                .getFacetedProject().getProjectFacets());
        return result;
    }

    public boolean isInstallable() {
        return installable;
    }

    public String getFinalPerspective() {
        return finalPerspective;
    }

    public ImageDescriptor getWizardPageImageDescriptor() {
        return descriptor;
    }

    private void internalAddFacetSelectionControls(
            FacetsConfigurationGroup group) {
        // When hide.version is true and the facet has exactly one version, a checkbox held
        // permanently checked replaces the version combo. Both overrides set the selection back to
        // true after any change or enablement update.
        Object hideVersionProp = facet.getProperty("hide.version");
        boolean hideVersion = hideVersionProp != null
                && ((Boolean) hideVersionProp).booleanValue();
        if (facet.getVersions().size() == 1 && hideVersion) {
            group
                    .addFacetControl(new FacetConfigurationCheckBox(facet
                            .getId(), facet.getLabel(), facet
                            .getDefaultVersion(), true) {
                        protected void modified() {
                            checkBox.setSelection(true);
                            super.modified();
                        }

                        public void updateSelectionEnablement(
                                Set<IProjectFacetVersion> configuredFacets) {
                            super.updateSelectionEnablement(configuredFacets);
                            checkBox.setSelection(true);
                        }

                    });
        } else if (captions == null) {
            group.addFacetControl(new FacetConfigurationCombo(selectionLabel,
                    facet, null, true));
        } else {
            group.addFacetControl(new FacetConfigurationCombo(selectionLabel,
                    facet.getId(), captions, versions, defaultSelection));
        }
    }

    /**
     * This facet's control comes first, then one control for each required facet in the order
     * getRequiredFacets returns them. Each required facet gets only its own control, not controls
     * for its own requirements.
     */
    public void addFacetSelectionControls(FacetsConfigurationGroup group,
            IFacetedProjectWorkingCopy fpjwc) {
        internalAddFacetSelectionControls(group);
        for (IProjectFacet facet : getRequiredFacets(fpjwc)) {
            GenericFacetInstallationManagerImpl.getFacetConfiguration(facet)
                    .internalAddFacetSelectionControls(group);
        }
    }

    /**
     * Returns true when some version of pf is already installed or conflicts with none of the
     * installed versions. Returns false when every version is blocked or pf has no versions. For
     * each version the installed set is scanned in iteration order, and the scan stops at the
     * first conflict.
     */
    private boolean noConflicts(IProjectFacet pf,
            Set<IProjectFacetVersion> facets) {
        for (IProjectFacetVersion version : pf.getVersions()) {
            boolean noConflicts = true;
            projectFacets: for (IProjectFacetVersion projectFacet : facets) {
                if (projectFacet.equals(version)) {
                    return true;// found depending facet version which is already installed
                }
                if (projectFacet.conflictsWith(version)) {
                    noConflicts = false;
                    break projectFacets;
                }
            }
            if (noConflicts) {
                return true;// found depending facet version which does not conflict with installed facets
            }
        }
        return false;// cannot find regarding facet version
    }

    /**
     * Refuses when any version of this facet is already in the set, when no version of it fits
     * beside the set, or when the dependency tree conflicts with the set. With an empty set only
     * the last two checks can refuse.
     */
    public boolean canInstall(Set<IProjectFacetVersion> facets) {
        for (IProjectFacetVersion fv : facets) {
            if (fv.getProjectFacet().equals(facet)) {
                return false; // already installed
            }
        }
        if (!noConflicts(facet, facets)) {
            return false;
        }
        return !root.hasConflicts(facets);
    }

    @Override
    public String toString() {
        return facet.getId() + " " + root.toString();
    }

    /**
     * Node of the dependency tree. getUnprocessedDependency and addDependencies let callers walk
     * and expand the tree across configurations, with processed holding the configurations already
     * visited.
     */
    interface Expr {
        boolean hasConflicts(Set<IProjectFacetVersion> facets);

        void fillRequiredFacets(ArrayList<IProjectFacet> result,
                Set<IProjectFacet> installedFacets,
                Set<IProjectFacetVersion> installedFacetVersions);

        FacetConfiguration getUnprocessedDependency(
                Set<FacetConfiguration> processed);

        Expr addDependencies();
    }

    private class FacetExpr implements Expr {
        private IProjectFacet prjFacet;

        /**
         * Unlike the outer constructor, an undefined facet id is not logged here; ComplexExpr
         * catches the InitException and drops this node.
         */
        public FacetExpr(IConfigurationElement element) throws InitException {
            String fid = element.getAttribute(ATTR_ID);
            if (fid == null) {
                RuntimeManagerImpl.reportMissingAttribute(element, ATTR_ID);
                throw new InitException();
            }
            if (!ProjectFacetsManager.isProjectFacetDefined(fid)) {
                throw new InitException();
            }
            prjFacet = ProjectFacetsManager.getProjectFacet(fid);
        }

        /**
         * A leaf requires its facet only when no version of that facet is installed, and
         * result.contains keeps each facet to a single entry across the whole tree.
         */
        public void fillRequiredFacets(ArrayList<IProjectFacet> result,
                Set<IProjectFacet> installedFacets,
                Set<IProjectFacetVersion> installedFacetVersions) {
            if (!installedFacets.contains(prjFacet)) {
                if (!result.contains(prjFacet)) {
                    result.add(prjFacet);
                }
            }
        }

        public boolean hasConflicts(Set<IProjectFacetVersion> facets) {
            return !noConflicts(prjFacet, facets);
        }

        public FacetConfiguration getUnprocessedDependency(
                Set<FacetConfiguration> processed) {
            // Returns this node's configuration when the caller has not visited it yet, otherwise
            // null.
            FacetConfiguration depConfig = GenericFacetInstallationManagerImpl
                    .getFacetConfiguration(prjFacet);
            if (!processed.contains(depConfig)) {
                return depConfig;
            }
            return null;
        }

        /**
         * Inlines one level of the referenced configuration's dependencies. When that root has
         * children, the leaf becomes an AndExpr of itself plus those children, which are shared as
         * they are and not expanded further in this call.
         */
        public Expr addDependencies() {
            FacetConfiguration depConfig = GenericFacetInstallationManagerImpl
                    .getFacetConfiguration(prjFacet);
            if (depConfig.root.children.isEmpty()) {
                return this;
            }
            return new AndExpr(this, depConfig.root.children);
        }

        @Override
        public String toString() {
            return prjFacet.getId();
        }
    }

    private abstract class ComplexExpr implements Expr {
        List<Expr> children = new ArrayList<Expr>();

        public ComplexExpr(IConfigurationElement element) throws InitException {
            // Child elements with other names are ignored. A child whose construction throws
            // InitException is dropped, and its siblings are kept.
            for (IConfigurationElement el : element.getChildren()) {
                if (el.getName().equals(EL_DEP_FACET)) {
                    try {
                        children.add(new FacetExpr(el));
                    } catch (InitException e) {
                    }
                } else if (el.getName().equals(EL_AND)) {
                    try {
                        children.add(new AndExpr(el));
                    } catch (InitException e) {
                    }
                } else if (el.getName().equals(EL_OR)) {
                    try {
                        children.add(new OrExpr(el));
                    } catch (InitException e) {
                    }
                }
            }
        }

        public ComplexExpr(Expr element, List<Expr> children) {
            this.children.add(element);
            this.children.addAll(children);
        }

        private ComplexExpr() {
        }

        /**
         * Searches depth-first in child order and returns the first configuration not yet in
         * processed, or null when every reachable one has been processed.
         */
        public FacetConfiguration getUnprocessedDependency(
                Set<FacetConfiguration> processed) {
            for (Expr e : children) {
                FacetConfiguration dep = e.getUnprocessedDependency(processed);
                if (dep != null) {
                    return dep;
                }
            }
            return null;
        }

        /**
         * Replaces each child with its expanded form and merges any result of exactly this node's
         * class into this node. Example: a root And(A) whose A configuration has root children B
         * and C expands A to And(A, B, C), and the root becomes And(A, B, C).
         */
        public Expr addDependencies() {
            ArrayList<Expr> newChildren = new ArrayList<Expr>();
            for (int i = 0; i < children.size(); i++) {
                Expr newExpr = children.get(i).addDependencies();
                if (newExpr.getClass() == getClass()) {
                    newChildren.addAll(((ComplexExpr) newExpr).children);
                } else {
                    newChildren.add(newExpr);
                }
            }
            this.children = newChildren;
            return this;
        }
    }

    private class OrExpr extends ComplexExpr {
        public OrExpr(IConfigurationElement element) throws InitException {
            super(element);
        }

        /**
         * An Or conflicts only when every alternative conflicts, and it stops at the first
         * alternative that does not. With no children it reports a conflict.
         */
        public boolean hasConflicts(Set<IProjectFacetVersion> facets) {
            boolean result = true;
            for (int i = 0; i < children.size() && result; i++) {
                result &= children.get(i).hasConflicts(facets);
            }
            return result;
        }

        /**
         * Only the first alternative without conflicts contributes its requirements. Later
         * alternatives are ignored even if they are also free of conflicts.
         */
        public void fillRequiredFacets(ArrayList<IProjectFacet> result,
                Set<IProjectFacet> installedFacets,
                Set<IProjectFacetVersion> installedFacetVersions) {
            for (int i = 0; i < children.size(); i++) {
                Expr e = children.get(i);
                if ((!e.hasConflicts(installedFacetVersions))) {
                    e.fillRequiredFacets(result, installedFacets,
                            installedFacetVersions);
                    return;
                }
            }
            throw new RuntimeException("All possibilities have conflicts");
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("(");
            for (int i = 0; i < children.size(); i++) {
                if (i > 0) {
                    buf.append(" || ");
                }
                buf.append(children.get(i).toString());
            }
            buf.append(")");
            return buf.toString();
        }
    }

    class AndExpr extends ComplexExpr {
        private AndExpr() {
        }

        public AndExpr(IConfigurationElement element) throws InitException {
            super(element);
        }

        public AndExpr(Expr element, List<Expr> children) {
            super(element, children);
        }

        /**
         * An And conflicts as soon as any child conflicts, and it stops there. With no children it
         * reports no conflict.
         */
        public boolean hasConflicts(Set<IProjectFacetVersion> facets) {
            boolean result = false;
            for (int i = 0; i < children.size() && !result; i++) {
                result |= children.get(i).hasConflicts(facets);
            }
            return result;
        }

        /**
         * Every child contributes to the shared result list, so facets appear in the order they
         * are first met.
         */
        public void fillRequiredFacets(ArrayList<IProjectFacet> result,
                Set<IProjectFacet> installedFacets,
                Set<IProjectFacetVersion> installedFacetVersions) {
            for (Expr ex : children) {
                ex.fillRequiredFacets(result, installedFacets,
                        installedFacetVersions);
            }
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("(");
            for (int i = 0; i < children.size(); i++) {
                if (i > 0) {
                    buf.append(" && ");
                }
                buf.append(children.get(i).toString());
            }
            buf.append(")");
            return buf.toString();
        }
    }
}
