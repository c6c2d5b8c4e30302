/*
 * Describes one JAX-RS method's media types and parameters as a contributor to a REST method,
 * reading the Produces, Consumes and parameter annotations of the JDT method. Each of the three
 * collections is read on first request and then kept, so later annotation edits appear only in a
 * new instance built by the next model rebuild.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.jaxrs.JaxRsCorePlugin;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestMethodParameter;
import com.privavik.eclipse.rest.model.RestModelElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

public class JaxRsRestMethodContributor extends JaxRsModelElement implements
        IRestMethodContributor {

    /**
     * Null when built through the two-argument constructor, as JaxRsModel does, until setParent is
     * called; while it is null, getPath gives only this element's own relative path.
     */
    private JaxRsMethod parent;
    private List<String> consumed;
    private List<String> produced;
    private Collection<IRestMethodParameter> params;

    public JaxRsRestMethodContributor(JaxRsModel model, IAnnotatable jdtModel) {
        super(model, jdtModel);
    }

    public JaxRsRestMethodContributor(JaxRsMethod parent, JaxRsModel model,
            IAnnotatable jdtModel) {
        this(model, jdtModel);
        this.parent = parent;
    }

    public IRestMethod getParent() {
        return parent;
    }

    public void setParent(JaxRsMethod parent) {
        this.parent = parent;
    }

    public RestModelElementType getType() {
        return RestModelElementType.CONTRIBUTOR;
    }

    public Collection<String> getProducedContentTypes() {
        if (produced == null) {
            // Defaults to an empty list, which is kept when the annotation is missing or has no
            // value.
            produced = Collections.emptyList();

            IJaxRsAnnotation annotation = getAnnotation("javax.ws.rs",
                    "Produces");
            if (annotation != null) {
                String[] values = annotation.getValues("value");
                if (values != null)
                    produced = Collections.unmodifiableList(Arrays
                            .asList(values));
            }
        }
        return produced;
    }

    public Collection<String> getConsumedContentTypes() {
        if (consumed == null) {
            consumed = Collections.emptyList();

            IJaxRsAnnotation annotation = getAnnotation("javax.ws.rs",
                    "Consumes");
            if (annotation != null) {
                String[] values = annotation.getValues("value");
                if (values != null)
                    consumed = Collections.unmodifiableList(Arrays
                            .asList(values));
            }
        }
        return consumed;
    }

    public Collection<IRestMethodParameter> getParameters() {
        if (params == null) {
            params = new ArrayList<IRestMethodParameter>();
            try {
                // The annotatable must be an IMethod; any other kind fails here with a
                // ClassCastException.
                IMethod method = (IMethod) jdtModel;
                for (ILocalVariable localVariable : method.getParameters()) {
                    JaxRsMethodParameter param = JaxRsMethodParameter
                            .create(localVariable);
                    // Parameters without a recognised REST annotation come back null and are left
                    // out.
                    if (param != null) {
                        params.add(param);
                    }
                }
            } catch (JavaModelException e) {
                // Logged; whatever was gathered before the failure is kept and cached.
                JaxRsCorePlugin.getDefault().log(e);
            }
            params = Collections.unmodifiableCollection(params);
        }
        return params;
    }

    public String getName() {
        IMember model = getJdtModel();
        // A method named list, for example, is shown as list().
        return model.getElementName() + "()";
    }
}
