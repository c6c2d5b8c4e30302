/*
 * Supplies icons and source navigation for REST model elements. Icons come from the plug-in's
 * shared image registry: the root gets the JAX-RS image, non-root containers the sub-resource
 * locator image, and other elements none. Source can be opened only for JAX-RS elements that carry
 * a JDT member, and editor or model failures are logged rather than thrown.
 */
package com.privavik.eclipse.rest.jaxrs.ui;

import com.privavik.eclipse.rest.jaxrs.model.IJaxRsModelElement;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.RestModelElementType;
import com.privavik.eclipse.rest.ui.IRestModelUIProvider;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

public class JaxRsModelUIProvider implements IRestModelUIProvider {

    public Image getTypeIcon() {
        return JaxRsUiPlugin.getDefault().getImage(
                JaxRsUiPlugin.IMG_REST_JAXRS);
    }

    public Image getIcon(IRestModelElement element) {
        // A null parent marks the tree root, which takes the JAX-RS image whatever its element
        // type.
        if (element.getParent() == null) {
            return JaxRsUiPlugin.getDefault().getImage(
                    JaxRsUiPlugin.IMG_REST_JAXRS);
        }

        if (element.getType() == RestModelElementType.CONTAINER) {
            return JaxRsUiPlugin.getDefault().getImage(
                    JaxRsUiPlugin.IMG_REST_SUBRES_LOC);
        }

        // Non-root elements that are not containers get null, so callers must handle a missing
        // image.
        return null;
    }

    public boolean canOpenSource(IRestModelElement element) {
        if (element instanceof IJaxRsModelElement
                && ((IJaxRsModelElement) element).getJdtModel() != null) {
            return true;
        }

        return false;
    }

    public void openSource(IRestModelElement element) {
        if (element instanceof IJaxRsModelElement) {
            // The canOpenSource checks are repeated here, so an unsupported element is silently
            // ignored.
            IMember member = ((IJaxRsModelElement) element).getJdtModel();
            if (member != null) {
                showMember(member);
            }
        }
    }

    private void showMember(IMember member) {
        ICompilationUnit cu = member.getCompilationUnit();
        try {
            IEditorPart javaEditor = JavaUI.openInEditor(cu);
            // Revealing needs the editor part returned by opening the member's compilation unit,
            // so it must come second.
            JavaUI.revealInEditor(javaEditor, (IJavaElement) member);
        } catch (PartInitException e) {
            JaxRsUiPlugin.getDefault().log(e);
        } catch (JavaModelException e) {
            JaxRsUiPlugin.getDefault().log(e);
        }
    }
}
