/*
 * Shows a checkbox that tracks whether an optional child element is present on the model element,
 * and lets the user create or remove that child. init resolves the edited property from the
 * "property" hint before any presentation exists. render then builds the checkbox and syncs it
 * from the model. A property listener keeps the checkbox in sync and is detached when the checkbox
 * is disposed. User clicks write back to the model, and the resulting change event refreshes the
 * checkbox through the same listener.
 */
package com.privavik.eclipse.editor.ui.internal;

import com.privavik.eclipse.editor.ui.EditorCore;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementHandle;
import org.eclipse.sapphire.ElementProperty;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.PropertyEvent;
import org.eclipse.sapphire.modeling.CapitalizationType;
import org.eclipse.sapphire.modeling.EditFailedException;
import org.eclipse.sapphire.ui.forms.CustomFormComponentDef;
import org.eclipse.sapphire.ui.forms.FormComponentPart;
import org.eclipse.sapphire.ui.forms.swt.FormComponentPresentation;
import org.eclipse.sapphire.ui.forms.swt.GridLayoutUtil;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ElementPresenceEditor extends FormComponentPart {

    /**
     * Name of the definition hint whose value is the path of the element property to edit.
     */
    public static final String HINT_PROPERTY = "property";

    /**
     * Set in init and read by the presentation; it is null until init has run.
     */
    ElementProperty property;

    @Override
    protected void init() {
        super.init();
        final CustomFormComponentDef customPartDef = (CustomFormComponentDef) this.definition;
        // The hint must resolve to an element property, otherwise the cast throws.
        this.property = (ElementProperty) resolve( customPartDef.getHint( HINT_PROPERTY ) );
    }

    @Override
    public FormComponentPresentation createPresentation(SwtPresentation parent, Composite composite) {
        return new FormComponentPresentation( this, parent, composite ) {

            @Override
            public void render() {
                final Button checkBox = new Button( composite(), SWT.CHECK );
                // Spans two grid columns with horizontal fill and an indent of 10.
                checkBox.setLayoutData( GridLayoutUtil.gdhindent( GridLayoutUtil.gdhspan( GridLayoutUtil.gdhfill(), 2 ), 10 ) );
                checkBox.setText( ElementPresenceEditor.this.property.getLabel( true, CapitalizationType.FIRST_WORD_ONLY, true ) );
                register( checkBox );

                final Element modelElement = ElementPresenceEditor.this.getModelElement();
                final ElementProperty property = ElementPresenceEditor.this.property;
                initCheckBoxState(checkBox, modelElement, property);

                final FilteredListener<PropertyEvent> modelPropertyListener = new FilteredListener<PropertyEvent>() {
                    @Override
                    protected void handleTypedEvent(PropertyEvent event) {
                        initCheckBoxState(checkBox, modelElement, property);
                    }
                };

                // Listens only to events for this property, so edits to other properties of the
                // element do not refresh the checkbox.
                modelElement.attach(modelPropertyListener, property.name());

                checkBox.addDisposeListener( new DisposeListener() {

                    @Override
                    public void widgetDisposed(DisposeEvent event) {
                        // Detaching on dispose keeps the model from holding a listener that refers
                        // to a disposed widget.
                        modelElement.detach(modelPropertyListener, property.name());
                    }
                });

                checkBox.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        try {
                            ElementHandle<?> handle = modelElement.property(property);
                            if(checkBox.getSelection()) {
                                // Checking creates the child element and unchecking removes it;
                                // the model event then re-syncs the checkbox.
                                handle.content( true );
                            } else {
                                handle.clear();
                            }
                        } catch( Exception e ) {
                            // An edit failure found anywhere in the cause chain is dropped
                            // silently, and any other exception is logged.
                            EditFailedException editFailedException = EditFailedException.findAsCause(e);
                            if( editFailedException == null ) {
                                EditorCore.getDefault().log(e);
                            }
                        }
                    }
                });
            }

            protected void initCheckBoxState(Button checkBox, Element modelElement, ElementProperty property) {
                Element subModelElement = modelElement.property(property).content();
                // The box is checked exactly when the child element exists, and enabled only when
                // the property is enabled.
                checkBox.setSelection(subModelElement != null);
                checkBox.setEnabled(modelElement.property(property).enabled());
                if(modelElement != null) {
                    attachHelp(checkBox, modelElement.property(property));
                }
            }
        };
    }

    /**
     * Returns the property resolved in init, or null if init has not run.
     */
    public ElementProperty getEditedProperty() {
        return this.property;
    }

}
