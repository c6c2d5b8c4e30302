/*
 * Chooses which new-wizard descriptors to offer for a selection. The constructor sorts the given
 * descriptors once by wizard id into groups: the plain file and folder wizards, every id under
 * CODEMIX_PREFIX, and subgroups for TypeScript, web files, the three ANGULAR prefixes and project
 * wizards. For a selected resource, processDescriptors builds a list from the project's language
 * and framework and adds the web and common wizards. With no selection, it offers the project
 * wizards whose extension is installed. When nothing matches, or while CodeCore.isEnabled() is
 * false, the caller's array comes back unchanged.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.projects.util.ProjectTypeDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.internal.navigator.wizards.CommonWizardDescriptor;

@SuppressWarnings("restriction")
public class NewMenuHelper {

    private static final String FOLDER_WIZARD = "org.eclipse.ui.wizards.new.folder";
    private static final String FILE_WIZARD = "org.eclipse.ui.wizards.new.file";
    private static final String CODEMIX_PREFIX = "com.privavik.eclipse.code.";
    private static final String TYPESCRIPT_PREFIX = "com.privavik.eclipse.code.typescript.";
    private static final String WEB_FILE_PREFIX = "com.privavik.eclipse.code.web.file.";
    private static final String ANGULAR_PREFIX = "com.privavik.eclipse.code.angular.";
    private static final String ANGULAR7_PREFIX = "com.privavik.eclipse.code.angular7.";
    private static final String ANGULAR8_PREFIX = "com.privavik.eclipse.code.angular8.";
    private static final String PROJECT_PREFIX = "com.privavik.eclipse.code.project.";

    private static final Object REGULAR_HTML_FILE_ID = "org.eclipse.wst.html.ui.internal.wizard.NewHTMLWizard";
    private static final Object REGULAR_CSS_FILE_ID = "org.eclipse.wst.css.ui.internal.wizard.NewCSSWizard";
    private static final Object REGULAR_JS_FILE_ID = "org.eclipse.wst.jsdt.ui.NewJSWizard";

    private static final String ANGULAR_PROJECT_ID = "com.privavik.eclipse.code.angular.ui.newproject";

    private List<CommonWizardDescriptor> commonDescriptors;
    private List<CommonWizardDescriptor> webDescriptors;
    private List<CommonWizardDescriptor> codemixDescriptors;
    private List<CommonWizardDescriptor> typeScriptDescriptors;
    private List<CommonWizardDescriptor> angularDescriptors;
    private List<CommonWizardDescriptor> angular7Descriptors;
    private List<CommonWizardDescriptor> angular8Descriptors;

    private List<CommonWizardDescriptor> projectDescriptors;

    /**
     * Each element is cast to CommonWizardDescriptor, so an element of any other type throws
     * ClassCastException here.
     */
    public NewMenuHelper(Set<?> descriptors) {
        commonDescriptors = descriptors.stream()
            .map(d -> (CommonWizardDescriptor) d)
            .filter(d -> d.getWizardId().equals(FILE_WIZARD)
                || d.getWizardId().equals(FOLDER_WIZARD))
            .collect(Collectors.toList());
        codemixDescriptors = descriptors.stream()
            .map(d -> (CommonWizardDescriptor) d)
            .filter(d -> d.getWizardId().startsWith(CODEMIX_PREFIX))
            .collect(Collectors.toList());

        // Matches either the TypeScript prefix or the single id CODEMIX_PREFIX +
        // "file.typescript".
        typeScriptDescriptors = codemixDescriptors.stream()
            .filter(d -> d.getWizardId().startsWith(TYPESCRIPT_PREFIX)
                || d.getWizardId().equals(CODEMIX_PREFIX + "file.typescript"))
            .collect(Collectors.toList());

        webDescriptors = codemixDescriptors.stream()
            .filter(d -> d.getWizardId().startsWith(WEB_FILE_PREFIX))
            .collect(Collectors.toList());

        // ANGULAR7_PREFIX and ANGULAR8_PREFIX do not start with ANGULAR_PREFIX, so these three
        // groups never overlap. ANGULAR_PROJECT_ID is excluded here and listed with the project
        // wizards instead.
        angularDescriptors = codemixDescriptors.stream()
            .filter(d -> d.getWizardId().startsWith(ANGULAR_PREFIX)
                && !ANGULAR_PROJECT_ID.equals(d.getWizardId()))
            .collect(Collectors.toList());

        angular7Descriptors = codemixDescriptors.stream()
            .filter(d -> d.getWizardId().startsWith(ANGULAR7_PREFIX))
            .collect(Collectors.toList());
        angular8Descriptors = codemixDescriptors.stream()
            .filter(d -> d.getWizardId().startsWith(ANGULAR8_PREFIX))
            .collect(Collectors.toList());

        projectDescriptors = codemixDescriptors.stream()
            .filter(d -> d.getWizardId().startsWith(PROJECT_PREFIX)
                || ANGULAR_PROJECT_ID.equals(d.getWizardId()))
            .collect(Collectors.toList());
    }

    /**
     * An empty array is the fallback, so when nothing matches this returns an empty array rather
     * than the platform's list.
     */
    public CommonWizardDescriptor[] getCodeMixDescriptors(Object selection,
            boolean includeCommon) {
        CommonWizardDescriptor[] descriptors = new CommonWizardDescriptor[0];

        return CodeCore.isEnabled()
            ? processDescriptors(descriptors, selection, includeCommon)
            : descriptors;
    }

    public CommonWizardDescriptor[] processDescriptors(
            CommonWizardDescriptor[] enabledDescriptors, Object selection,
            Boolean includeCommon) {
        if (!CodeCore.isEnabled()) {
            return enabledDescriptors;
        }
        List<CommonWizardDescriptor> descriptors = new ArrayList<>();
        if (selection instanceof IResource) {

            IResource res = (IResource) selection;
            IProject project = res.getProject();
            // A closed or missing project gets the caller's array unchanged.
            if (!project.isAccessible()) {
                return enabledDescriptors;
            }

            boolean addWeb = false;

            // Language is checked before framework, so language wizards come ahead of framework
            // ones in the list; addWeb ends up true if either check sets it.
            addWeb = checkLanguage(descriptors, res, project, addWeb);

            addWeb = checkFramework(descriptors, project, addWeb);

            // If a web project matches no language or framework, addWeb stays false and the list
            // is empty. The caller's array, minus the three regular HTML, CSS and JS wizards, is
            // then used, and the web wizards are placed in front of it.
            if (addWeb || ProjectTypeDetector.isWeb(res)) {
                if (!addWeb && descriptors.isEmpty()) {
                    // regular only if nothing was found
                    descriptors.addAll(filterDescriptors(enabledDescriptors));
                }
                // Inserted at index 0, the web wizards come before everything, including the
                // Python or PHP wizard that checkLanguage also put at the front.
                descriptors.addAll(0, webDescriptors);
            }

            // The file and folder wizards are added only after something else matched, so they
            // never appear on their own.
            if (includeCommon && !descriptors.isEmpty()) {
                descriptors.addAll(commonDescriptors);
            }
        } else if (selection == null
                || selection.equals(Collections.emptyList())) {
            // Only a null selection or an empty list reaches this check; any other selection type
            // falls through to the caller's array.
            checkPack(descriptors);
        }

        return descriptors.isEmpty()
            ? enabledDescriptors
            : descriptors
                .toArray(new CommonWizardDescriptor[descriptors.size()]);
    }

    private void checkPack(List<CommonWizardDescriptor> descriptors) {
        for (CommonWizardDescriptor descriptor : projectDescriptors) {
            // Derives the extension id from the last dot-separated part of the wizard id:
            // PROJECT_PREFIX + "python" gives "codemix.python", and ANGULAR_PROJECT_ID maps to
            // "codemix.angular".
            String extId = "codemix." + (ANGULAR_PROJECT_ID.equals(
                descriptor.getWizardId()) ? "angular"
                    : descriptor.getWizardId()
                        .substring(descriptor.getWizardId().lastIndexOf('.')
                            + 1));
            InstalledExtension extension = ExtensionsService.getInstance()
                .getInstalledExtensionById(extId, false);
            // A project wizard is offered only when its extension is reported as installed.
            if (extension != null) {
                descriptors.add(descriptor);
            }
        }
    }

    private boolean checkFramework(List<CommonWizardDescriptor> descriptors,
            IProject project, boolean addWeb) {
        // Checked from the newest version down and only the first match counts. A version-8
        // project gets all three groups, version 7 gets two, and the base check gets one.
        if (ProjectTypeDetector.isAngularCLI8(project)) {
            descriptors.addAll(angularDescriptors);
            descriptors.addAll(angular7Descriptors);
            descriptors.addAll(angular8Descriptors);
            addWeb = true;
        } else if (ProjectTypeDetector.isAngularCLI7(project)) {
            descriptors.addAll(angularDescriptors);
            descriptors.addAll(angular7Descriptors);
            addWeb = true;
        } else if (ProjectTypeDetector.isAngularCLI(project)) {
            descriptors.addAll(angularDescriptors);
            addWeb = true;
        } else if (ProjectTypeDetector.isReact(project,
            ProjectTypeDetector.MatchingType.CONTEXT)) {
            // addWeb becomes true even when no descriptor with that id exists.
            getDescriptor(CODEMIX_PREFIX + "file.react")
                .ifPresent(d -> descriptors.add(d));
            addWeb = true;
        } else if (ProjectTypeDetector.isVue(project,
            ProjectTypeDetector.MatchingType.CONTEXT)) {
            getDescriptor(CODEMIX_PREFIX + "file.vue")
                .ifPresent(d -> descriptors.add(d));
            addWeb = true;
        }
        return addWeb;
    }

    private boolean checkLanguage(List<CommonWizardDescriptor> descriptors,
            IResource resource, IProject project, boolean addWeb) {
        // TypeScript is decided from the project, while the other languages are matched against
        // the selected resource with CONTEXT matching.
        if (ProjectTypeDetector.isTypeScript(project)) {
            descriptors.addAll(typeScriptDescriptors);
            addWeb = true;
        } else if (ProjectTypeDetector.isPython(resource,
            ProjectTypeDetector.MatchingType.CONTEXT)) {
            getDescriptor(CODEMIX_PREFIX + "file.python")
                .ifPresent(d -> descriptors.add(0, d));
            addWeb = true;
        } else if (ProjectTypeDetector.isPhp(resource,
            ProjectTypeDetector.MatchingType.CONTEXT)) {
            getDescriptor(CODEMIX_PREFIX + "file.php")
                .ifPresent(d -> descriptors.add(0, d));
            addWeb = true;
        } else if (ProjectTypeDetector.isGo(resource,
            ProjectTypeDetector.MatchingType.CONTEXT)) {
            // A Go match leaves addWeb as it was, so on its own it does not add the web wizards.
            getDescriptor(CODEMIX_PREFIX + "file.go")
                .ifPresent(d -> descriptors.add(d));
        }
        return addWeb;
    }


    /**
     * Drops the three regular HTML, CSS and JS wizard ids and keeps every other enabled descriptor
     * in its original order.
     */
    private List<CommonWizardDescriptor> filterDescriptors(
            CommonWizardDescriptor[] enabledDescriptors) {
        return Arrays.asList(enabledDescriptors).stream()
            .filter(d -> {
                String id = d.getWizardId();
                return !REGULAR_HTML_FILE_ID.equals(id)
                    && !REGULAR_CSS_FILE_ID.equals(id)
                    && !REGULAR_JS_FILE_ID.equals(id);
            })
            .collect(Collectors.toList());
    }

    /**
     * Searches only descriptors under CODEMIX_PREFIX; if several share the id, any one of them may
     * be returned.
     */
    private Optional<CommonWizardDescriptor> getDescriptor(String wizardId) {
        return codemixDescriptors.stream()
            .filter(d -> d.getWizardId().equals(wizardId))
            .findAny();
    }
}
