/*
 * Extends the JSDT call hierarchy view so that its widgets sit inside a licensed-component parent,
 * and marks the function being shown with an annotation in that function's editor annotation
 * model. setMethod moves the single marker from the previous function's model to the new
 * function's source range, then delegates. refresh reads the marker's current position back into a
 * bridge Function, so edits made since then are reflected. open re-adds the marker when its model
 * no longer holds it. createPartControl must run before setMethod, because setMethod uses the
 * manager that createPartControl creates.
 */
package com.privavik.eclipse.javascript.tern.view;

import com.privavik.eclipse.core.ui.view.ILicensedComponent;
import com.privavik.eclipse.core.ui.view.LicensedComponentManager;
import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.model.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.ISourceRange;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.internal.ui.JavaScriptPlugin;
import org.eclipse.wst.jsdt.internal.ui.callhierarchy.CallHierarchyViewPart;

public class CallHierarchyView extends CallHierarchyViewPart
        implements ILicensedComponent, IOpenListener {

    /**
     * Type given to each marker annotation that setMethod creates.
     */
    private static final String ANNOTATION_TYPE = "call_hierarchy_function_marker";

    /**
     * Created in createPartControl and used by setMethod, so setMethod cannot run before the
     * control exists.
     */
    private LicensedComponentManager manager;

    /**
     * The one marker this view keeps. It is null until setMethod first finds an annotation model,
     * and it is replaced on each later call that finds one.
     */
    private Annotation functionAnnotation;

    @Override
    public void createPartControl(Composite parent) {

        manager = new LicensedComponentManager(this);
        // The superclass builds all of its widgets inside the composite returned by the manager
        // instead of directly in parent.
        super.createPartControl(manager.createParent(parent));

        // Both viewers send open events here, so open can restore the marker.
        fCallHierarchyViewer.addOpenListener(this);
        fLocationViewer.addOpenListener(this);
    }

    @Override
    public void setMethod(IFunction method) {

        manager.updateContent();

        // add annotation on the function's range in the source code
        try {

            // Null when the function's resource is not a file or there is no document provider; in
            // that case no marker is removed or added.
            IAnnotationModel model = getAnnotationModel(method);
            if (model != null) {
                ISourceRange range = method.getSourceRange();

                // remove existing annotation, if any
                IFunction previous = getMethod();
                // getMethod still returns the previously shown function because super.setMethod
                // runs last. Its model can belong to a different file than the new one.
                IAnnotationModel previousModel = previous == null ? null
                        : getAnnotationModel(previous);
                // A null position means the annotation is not in that model, so removal is
                // attempted only where it was placed.
                if (previousModel != null
                        && previousModel.getPosition(functionAnnotation) != null) {
                    previousModel.removeAnnotation(functionAnnotation);
                }

                // add new annotation
                functionAnnotation = new Annotation(false);
                // A fresh non-persistent annotation is made for every new function rather than
                // reusing the old one.
                functionAnnotation.setType(ANNOTATION_TYPE);
                // The marker spans the whole source range; for example, offset 120 with length 45
                // covers characters 120 to 164.
                model.addAnnotation(functionAnnotation,
                        new Position(range.getOffset(), range.getLength()));
            }
        } catch (JavaScriptModelException e) {
            // A failure here is only logged, and super.setMethod still updates the view.
            JSPlugin.getDefault().log(e);
        }

        // update content
        super.setMethod(method);
    }

    @Override
    public void refresh() {

        IFunction method = getMethod();

        // recalculate method range if annotation found
        if (functionAnnotation != null) {

            IAnnotationModel model = getAnnotationModel(method);
            if (model != null) {
                // The model moves positions as the document changes, so this can differ from the
                // range first recorded. Only bridge Function instances can take the update.
                Position position = model.getPosition(functionAnnotation);
                if (position != null && method instanceof Function) {
                    ((Function) method).updatePosition(position);
                }
            }
        }

        // The position is pushed into the function before the superclass recomputes the hierarchy
        // from it.
        super.refresh();
    }

    public boolean isAvailable() {

        return JSPlugin.isAvailable();

    }

    /**
     * Finds the annotation model through JSDT's compilation-unit document provider, keyed by a
     * FileEditorInput for the function's file.
     */
    private IAnnotationModel getAnnotationModel(IFunction function) {

        IResource resource = function.getResource();
        if (!(resource instanceof IFile)) {
            return null;
        }
        IDocumentProvider documentProvider = JavaScriptPlugin.getDefault()
                .getCompilationUnitDocumentProvider();
        if (documentProvider != null) {
            return documentProvider
                    .getAnnotationModel(new FileEditorInput((IFile) resource));
        }

        return null;
    }

    /**
     * Runs for open events from either viewer and puts the same annotation back at the method's
     * current source range if its model has lost it.
     */
    public void open(OpenEvent event) {

        // re-add the function annotation if it is no longer in the model
        if (functionAnnotation != null) {
            IFunction method = getMethod();
            IAnnotationModel model = getAnnotationModel(method);
            if (model != null) {
                Position position = model.getPosition(functionAnnotation);
                if (position == null) {
                    try {
                        ISourceRange range = method.getSourceRange();

                        model.addAnnotation(functionAnnotation, new Position(
                                range.getOffset(), range.getLength()));
                    } catch (JavaScriptModelException e) {
                        JSPlugin.getDefault().log(e);
                    }
                }
            }
        }
    }
}
