package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.IOrdering;
import com.privavik.eclipse.editor.model.javaee6.web.IOrderingFragmentName;
import com.privavik.eclipse.editor.model.javaee6.web.IOrderingOrdering;

import java.text.MessageFormat;

import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;

/**
 * A fragment named in the after list of an ordering may not be named in its before list too, and
 * the other way round.
 */
public class OrderingNameValidator extends ModelPropertyValidationService<ModelElementList<IOrderingFragmentName>> {

	@Override
	public Status validate() {
		IOrderingOrdering self = (IOrderingOrdering) element();
		IOrdering ordering = self.nearest(IOrdering.class);
		if (ordering == null) {
			return Status.createOkStatus();
		}
		IOrderingOrdering other = ordering.getAfter() == self ? ordering.getBefore() : ordering.getAfter();
		for (IOrderingFragmentName name : self.getOrdering()) {
			String text = name.getName().getText();
			if (text == null) {
				continue;
			}
			for (IOrderingFragmentName o : other.getOrdering()) {
				if (text.equals(o.getName().getText())) {
					return Status.createErrorStatus(MessageFormat.format(
							"Fragment \"{0}\" cannot be ordered both before and after this fragment.", text)); //$NON-NLS-1$
				}
			}
		}
		return Status.createOkStatus();
	}

}
