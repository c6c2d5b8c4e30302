/*
 * Property tester that enables a Generate Facade command when the selection holds a compilation
 * unit whose first type is public. Tree selections go through validateSelection. In a
 * multi-selection it allows at most one package, and it requires each compilation unit to sit in
 * the package of the package or unit seen before it. A text selection is judged by the compilation
 * unit open in the active Java editor. A package qualifies when any of its direct compilation
 * units does.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.EditorUtil;

import java.util.ArrayList;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Supports the enablement of the Generate a Facade contextual command in the
 * package explorer
 * &lt;p&gt;
 */
public class GenerateFacadePropertyTester extends PropertyTester {

	/**
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
	 *      java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public boolean test(final Object theReceiver, final String theProperty, final Object[] theArgs,
			final Object theExpectedValue) {

		// TreeSelection extends StructuredSelection, so the cast always holds.
		if (theReceiver instanceof TreeSelection) {
			return validateSelection((StructuredSelection) theReceiver);
		}

		if (theReceiver instanceof TextSelection) {
			// For text selections only the active editor matters; any editor other than a
			// CompilationUnitEditor gives false.
			final IEditorPart activeEditor = EditorUtil.getActiveEditor();
			if (activeEditor instanceof CompilationUnitEditor) {
				return isEnabledForSelection((CompilationUnitEditor) activeEditor);
			}
		}

		return false;
	}

	/**
	 * Returns value depending on selection<br>
	 * If element - node selected has the Generate Facade context menu<br>
	 * 
	 * @param theSelection
	 * @return
	 */
	private boolean validateSelection(final StructuredSelection theSelection) {

		if (theSelection.size() == 1) {

			if (theSelection instanceof StructuredSelection) {

				final boolean enabled = isEnabledForSelection(theSelection.getFirstElement());

				return enabled;

			}

		} else if (theSelection.size() > 1) {

			// Consistency pass: elements that are neither packages nor compilation units are
			// neither counted nor rejected.
			int packageSelected = 0;
			int validElement = 0;
			IJavaElement referencePackage = null;

			for (Object selectedElement : theSelection.toList()) {

				if (selectedElement instanceof PackageFragment) {

					packageSelected += 1;
					if (packageSelected > 1) {
						return false;
					}

					referencePackage = (IJavaElement) selectedElement;
					validElement += 1;

				} else if (selectedElement instanceof ICompilationUnit) {

					if (referencePackage != null
							&& !((ICompilationUnit) selectedElement).getParent().equals(referencePackage)) {
						return false; // different package selected
					}

					referencePackage = ((ICompilationUnit) selectedElement).getParent();
					validElement += 1;
				}
			}

			// Enabled if any element qualifies. Example: an empty package plus one unit whose
			// first type is public gives true. A selection with no package or unit gives false.
			if (validElement > 0) {

				boolean finalResult = false;

				for (Object selectedElement : theSelection.toList()) {

					boolean result = isEnabledForSelection(selectedElement);

					finalResult |= result;
				}

				return finalResult;

			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Finds if selection warrants for addition to the list<br>
	 * 
	 * @param element
	 * @return
	 */
	public boolean isEnabledForSelection(Object element) {

		// A JavaModelException from any lookup below makes the result false.
		try {
			if (element instanceof PackageFragment) {

				boolean result = false;

				PackageFragment packageSelected = (PackageFragment) element;

				if (!packageSelected.hasChildren()) {
					// package with no children
					return false;
				}

				// Only compilation-unit children are checked, and one qualifying unit is enough.
				for (IJavaElement child : packageSelected.getChildren()) {

					if (child instanceof CompilationUnit) {
						result |= isEnabledforSelection((CompilationUnit) child);
					} else if (child instanceof PackageFragment) {

					}
				}
				return result;

			} else if (element instanceof CompilationUnit) {
				return isEnabledforSelection((CompilationUnit) element);
			}
		} catch (JavaModelException e) {
			// do nothing
		}

		return false;
	}

	/**
	 * Is enabled if the first type of the compilation unit is public.
	 * 
	 * @param compilationUnit
	 * @return
	 */
	private boolean isEnabledforSelection(CompilationUnit compilationUnit) {

		ArrayList types = null;
		Object type = null;
		try {
			// Only the first type is checked. Example: a package-private type followed by a public
			// type returns false.
			types = compilationUnit.getChildrenOfType(IJavaElement.TYPE);
			if (!types.isEmpty()) {
				type = types.get(0);
			}
			// Also covers a unit with no types, where type stays null.
			if (!(type instanceof SourceType)) {
				return false;
			}
			IJavaProject jProject = ((SourceType) type).getJavaProject();
			if (jProject == null) {
				return false;
			}
			SourceType sType = (SourceType) type;
			return Flags.isPublic(sType.getFlags());

		} catch (JavaModelException e) {
			return false;
		}
	}

	/**
	 * This method checks for selection within editor
	 * 
	 * @param editor
	 * @return
	 */
	protected boolean isEnabledForSelection(CompilationUnitEditor editor) {

		final IEditorInput input = editor.getEditorInput();
		// Resolves the editor input to its type root; only source compilation units go on to the
		// Object overload.
		final ITypeRoot editorElement = JavaUI.getEditorInputTypeRoot(input);

		if (editorElement instanceof CompilationUnit) {
			return isEnabledForSelection(editorElement);
		}

		return false;
	}

}
