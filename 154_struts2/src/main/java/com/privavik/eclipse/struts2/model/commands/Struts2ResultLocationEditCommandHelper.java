package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.w3c.dom.Element;

/**
 * Applies the location of an edited copy of a result onto the original result: a changed value, a
 * location that was added or one that was removed. With changeElement the tag changes too; the
 * location is then a &lt;param name="location"&gt; tag, or the result tag's own text.
 */
public class Struts2ResultLocationEditCommandHelper {

	private final Struts2ActionResult oldActionResult;
	private final Struts2ActionResult newActionResult;

	public Struts2ResultLocationEditCommandHelper(Struts2ActionResult oldActionResult, Struts2ActionResult newActionResult) {
		this.oldActionResult = oldActionResult;
		this.newActionResult = newActionResult;
	}

	public void applyEditedLocationAttrChange(Struts2ActionResult oldResult, Struts2ActionResult newResult, boolean changeElement) {
		Struts2ResultParam oldLocation = oldResult.getLocationParam();
		Struts2ResultParam newLocation = newResult.getLocationParam();
		if (oldLocation != null && newLocation != null) {
			if (newLocation.getValue() != null && !newLocation.getValue().trim().equals(oldLocation.getValue() == null ? null : oldLocation.getValue().trim())) {
				oldLocation.setValue(newLocation.getValue());
				if (changeElement)
					setLocationText(oldResult, oldLocation);
			}
		} else if (oldLocation == null && newLocation != null) {
			oldResult.getParameters().add(newLocation);
			if (changeElement) {
				Element element = newLocation.getElement();
				if (element != null && element != oldResult.getElement()) {
					Struts2Tags.setAttrValue(element, "name", "location"); //$NON-NLS-1$ //$NON-NLS-2$
					oldResult.getElement().appendChild(element);
				}
				setLocationText(oldResult, newLocation);
			}
		} else if (oldLocation != null) {
			oldResult.getParameters().remove(oldLocation);
			if (changeElement) {
				if (isResultText(oldResult, oldLocation))
					Struts2Tags.setNodeValue(oldResult.getElement(), ""); //$NON-NLS-1$
				else
					oldResult.getElement().removeChild(oldLocation.getElement());
			}
		}
	}

	/** The location given as the text of the result tag itself rather than by a param tag. */
	private boolean isResultText(Struts2ActionResult result, Struts2ResultParam location) {
		return location.getElement() == null || location.getElement() == result.getElement();
	}

	private void setLocationText(Struts2ActionResult result, Struts2ResultParam location) {
		Struts2Tags.setNodeValue(isResultText(result, location) ? result.getElement() : location.getElement(), location.getValue());
	}
}
