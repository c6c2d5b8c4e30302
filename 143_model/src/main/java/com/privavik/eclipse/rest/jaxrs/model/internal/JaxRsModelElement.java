/*
 * Base for JAX-RS model elements, keeping the owning model and the path from the element's own
 * Path annotation. The full path is recomputed on every call by appending that relative path to
 * the parent's full path, up to an element with no parent.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.jaxrs.model.IJaxRsModelElement;
import com.privavik.eclipse.rest.model.RestPath;

import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IMember;

public abstract class JaxRsModelElement extends JaxRsAnnotable implements
        IJaxRsModelElement {

	public static final String PATH_ANNOTATION = "Path";
	public static final String PATH_ANNOTATION_FULL = "javax.ws.rs" + '.'
			+ PATH_ANNOTATION;
	
	private JaxRsModel model;
    private RestPath relativePath;

    public JaxRsModelElement(JaxRsModel model, IAnnotatable jdtModel) {
        super(jdtModel);
        this.model = model;
        relativePath = new RestPath(getAnnotationValue("javax.ws.rs",
                PATH_ANNOTATION));
    }

    public JaxRsModel getModelRoot() {
        return model;
    }

    public IMember getJdtModel() {
        return (IMember) super.getJdtAnnotable();
    }

    /**
     * An empty path gives "/"; any other gets its string form plus a trailing slash, the form used
     * as keys in the model's path map.
     */
    public String getCanonicalPath() {
        return (getPath().segmentCount() == 0) ? "/" : getPath().toString()
                + "/";
    }

    public RestPath getPath() {
        if (getParent() != null) {
            return getParent().getPath().append(relativePath);
        } else {
            return relativePath;
        }
    }

    public RestPath getRelativePath() {
        return relativePath;
    }
}
