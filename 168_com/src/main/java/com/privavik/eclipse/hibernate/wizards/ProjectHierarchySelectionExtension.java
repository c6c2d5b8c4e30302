/*
 * Supplies a type-dialog filter bound to one Java project. For each candidate, the filter resolves
 * the qualified name in that project and decides whether to keep it.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;

/*
 * Extension defines our custom filter that accepts only the types
 * found from the given project, excluding java.lang.Object
 */
public class ProjectHierarchySelectionExtension extends TypeSelectionExtension {
  private IJavaProject project;

  public ProjectHierarchySelectionExtension(IJavaProject project) {
    this.project = project;
  }

  public ITypeInfoFilterExtension getFilterExtension() {
    return new ITypeInfoFilterExtension() {
      public boolean select(ITypeInfoRequestor typeInfoRequestor) {
        String fqn = typeInfoRequestor.getPackageName() + "." + typeInfoRequestor.getTypeName(); //$NON-NLS-1$
        try {
          // Types the project cannot resolve, java.lang.Object and lookup failures all return
          // false, so they never appear in the dialog.
          if (project.findType(fqn) == null || "java.lang.Object".equals(fqn)) { //$NON-NLS-1$
            return false;
          }
          return true;
        } catch (JavaModelException e) {
          return false;
        }
      }
    };
  }
}
