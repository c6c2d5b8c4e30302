/*
 * Builds the new-wizard menu's shortcut entries itself when the active page has a structured
 * selection. It lists the wizards CommonWizardDescriptorManager offers for the first selected
 * element, then a separator, then the page's own shortcuts; ids starting with org.eclipse.jdt. are
 * dropped from those shortcuts unless the element counts as a Java target. Actions come from
 * BaseNewWizardMenu's getAction, reached by reflection from a Method found in the constructor. If
 * that lookup failed, or there is no page or no structured selection, the superclass behavior is
 * used instead.
 */
package org.eclipse.jdt.internal.ui.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.actions.BaseNewWizardMenu;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.internal.navigator.wizards.CommonWizardDescriptorManager;

@SuppressWarnings("restriction")
public class PackageExplorerNewWizardMenu extends NewWizardMenu {

    /**
     * Stays null if no declared method named getAction is found or if SecurityException is thrown.
     * If several methods share that name, findAny takes any one of them.
     */
    private Method getActionMethod;

    public PackageExplorerNewWizardMenu(IWorkbenchWindow window) {
        super(window);

        //get a reference to this method so we can use it
        try {
            Arrays.stream(BaseNewWizardMenu.class.getDeclaredMethods())
                .filter(m -> "getAction".equals(m.getName()))
                .findAny()
                .ifPresent(m -> {
                    getActionMethod = m;
                    getActionMethod.setAccessible(true);
                });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean addShortcuts(List list) {
        if (getActionMethod == null) {
            return super.addShortcuts(list);
        }

        boolean added = false;
        IWorkbenchPage page = getWindow().getActivePage();
        if (page != null) {
            ISelection selection = page.getSelection();
            if (selection instanceof IStructuredSelection) {
                Object element = ((IStructuredSelection) selection).getFirstElement();

				// Decides whether shortcuts with ids starting with org.eclipse.jdt. stay in the
				// list.
				boolean javaTarget = isJavaTarget(element);

                List<String> codemixWizardIds = Arrays.stream(CommonWizardDescriptorManager.getInstance().getNewCodeMixWizardDescriptors(element, false))
                    .map(d -> d.getWizardId())
                    .collect(Collectors.toList());

                // Copies the shortcuts into a list and then filters it. For example, with a
                // non-Java resource selected, every id starting with org.eclipse.jdt. is removed.
                List<String> wizardIds = new ArrayList<>(Arrays.asList(page.getNewWizardShortcuts()));
                wizardIds = wizardIds.stream().filter(id -> {
					if (!javaTarget && id.startsWith("org.eclipse.jdt.")) { //$NON-NLS-1$
						return false;
					}

					return true;
				}).collect(Collectors.toList());

                //codemix
                if (createActions(list, codemixWizardIds)) {
                    added = true;
                }

                // The separator depends on the id lists, not on the actions actually created. It
                // appears whenever both lists are non-empty, even if one of them yields no
                // actions.
                if (!codemixWizardIds.isEmpty() && !wizardIds.isEmpty()) {
                    //separator
                    list.add(new Separator());
                }

                if (createActions(list, wizardIds)) {
                    added = true;
                }

                // Returns without calling super, so in this branch the superclass adds no
                // shortcuts of its own.
                return added;
            }
        }

        return super.addShortcuts(list);
    }

    /**
     * Used for both id lists despite the parameter's name. Each id whose action resolves and is
     * not hidden by activity filtering becomes one contribution item. The method returns true if
     * at least one item was added.
     */
    private boolean createActions(List list, List<String> codemixWizardIds) {
        boolean added = false;

        for (String wizardId : codemixWizardIds) {
            IAction action = getAction(wizardId);
            if (action != null && !WorkbenchActivityHelper.filterItem(action)) {
                list.add(new ActionContributionItem(action));
                added = true;
            }
        }
        return added;
    }

    private IAction getAction(String id) {
        if (getActionMethod != null) {
            try {
                // Any reflection failure, including an exception thrown inside getAction, returns
                // null, so that id is silently skipped.
                return (IAction) getActionMethod.invoke(this, id);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                return null;
            }
        }

        return null;
    }

	/**
	 * A null element counts as a Java target. A Java element counts only if it is a project,
	 * package root, package, compilation unit or type, so a method or field does not. Of working
	 * sets, only the three listed ids count. A resource counts when its project has the Java
	 * nature, and a CoreException from getNature, as thrown for a closed project, gives false. Any
	 * other element gives false.
	 */
	private boolean isJavaTarget(Object element) {
		if (element == null) {
			// this is the navigator, which would be a java view if in the JDT perspective.
			return true;
		}

		if (element instanceof IJavaElement) {
			int type = ((IJavaElement) element).getElementType();

			if (type == IJavaElement.JAVA_PROJECT //
				|| type == IJavaElement.PACKAGE_FRAGMENT_ROOT //
				|| type == IJavaElement.PACKAGE_FRAGMENT //
				|| type == IJavaElement.COMPILATION_UNIT //
				|| type == IJavaElement.TYPE) {

				return true;
			}

			return false;
		}

		if (element instanceof IWorkingSet) {
			String workingSetId = ((IWorkingSet) element).getId();

			if ("org.eclipse.jdt.ui.JavaWorkingSetPage".equals(workingSetId) //$NON-NLS-1$
				|| "org.eclipse.ui.resourceWorkingSetPage".equals(workingSetId) //$NON-NLS-1$
				|| "org.eclipse.jdt.internal.ui.OthersWorkingSet".equals(workingSetId)) { //$NON-NLS-1$

				return true;
			}

			return false;
		}

		if (element instanceof IResource) {
			// need to check is this is an actual java project
			try {
				if (((IResource) element).getProject().getNature(JavaCore.NATURE_ID) != null) {
					return true;
				}

				return false;
			} catch (CoreException e) {
				return false;
			}
		}

		return false;
	}
}
