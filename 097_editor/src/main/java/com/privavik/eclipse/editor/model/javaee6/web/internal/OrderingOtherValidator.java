package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.javaee6.web.IOrdering;
import com.privavik.eclipse.editor.model.javaee6.web.IOrderingOrdering;

import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;

/**
 * The others marker of an ordering may stand in its after list or in its before list, not in both.
 */
public class OrderingOtherValidator extends ModelPropertyValidationService<ModelElementHandle<IEmpty>> {

	@Override
	public Status validate() {
		IOrderingOrdering self = (IOrderingOrdering) element();
		IOrdering ordering = self.nearest(IOrdering.class);
		if (ordering == null || self.getOthers().element() == null) {
			return Status.createOkStatus();
		}
		IOrderingOrdering other = ordering.getAfter() == self ? ordering.getBefore() : ordering.getAfter();
		if (other.getOthers().element() != null) {
			return Status.createErrorStatus("Others can be ordered either before or after this fragment, not both."); //$NON-NLS-1$
		}
		return Status.createOkStatus();
	}

}
