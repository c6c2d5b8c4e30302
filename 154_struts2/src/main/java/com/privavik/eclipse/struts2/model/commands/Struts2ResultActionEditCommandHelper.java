/*
 * Applies an edited Struts 2 result to the existing one, keeping the in-memory parameter list in
 * step and, when changeElement is true, the backing DOM element too. The entry point
 * applyEditedActionAttrChanges picks a branch by the new result's target. For an action target it
 * compares the old and new action-name and namespace parameters pairwise, and updates, adds or
 * removes each one. For a web resource target it drops both action parameters and adds the new
 * location parameter. Each pairwise comparison leads to at most one of value change, addition or
 * removal, and additions and removals act on the old result given to the constructor.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.j2eedt.xml.XMLFile;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.w3c.dom.Element;

public class Struts2ResultActionEditCommandHelper {

	/**
	 * The result being edited in place; additions and removals from the name and namespace
	 * branches go to this object, not to the oldResult argument of applyEditedActionAttrChanges.
	 */
	private Struts2ActionResult oldActionResult;
	private Struts2ActionResult newActionResult;

	public Struts2ResultActionEditCommandHelper(
			Struts2ActionResult oldActionResult,
			Struts2ActionResult newActionResult) {
		this.oldActionResult = oldActionResult;
		this.newActionResult = newActionResult;
	}

	/**
	 * Reports a change only when both values are present and differ after trimming, so " login "
	 * against "login" is no change. A null on either side is never a change; additions and
	 * removals are detected by the separate null checks below.
	 */
	private boolean isAttributeChanged(String originalAttr, String newAttr) {
		if (originalAttr == null || newAttr == null) {
			return false;
		} else {			
			return !originalAttr.trim().equals(newAttr.trim());
		}
	}

	/**
	 * A missing parameter on either side yields false, which leaves the added and removed cases to
	 * the later branches of the apply methods.
	 */
	private boolean actionParamValueChanged(Struts2ResultParam oldLocParam,
			Struts2ResultParam newLocParam) {
		if (oldLocParam == null || newLocParam == null) {
			return false;
		} else {
			return isAttributeChanged(oldLocParam.getValue(), newLocParam
					.getValue());
		}
	}

	/**
	 * True only when the parameter goes from null to present; present-to-present and null-to-null
	 * both yield false.
	 */
	private boolean actionParamAdded(Struts2ResultParam oldActionParam,
			Struts2ResultParam newActionParam) {
		if (oldActionParam == null && newActionParam != null) {
			return true;
		}
		return false;
	}

	private boolean actionParamRemoved(Struts2ResultParam oldActionParam,
			Struts2ResultParam newActionParam) {
		if (oldActionParam != null && newActionParam == null) {
			return true;
		}
		return false;
	}

	private boolean actionNameParamAdded(
			Struts2ResultParam oldActionNameParam,
			Struts2ResultParam newActionNameParam) {
		return actionParamAdded(oldActionNameParam, newActionNameParam);
	}

	private boolean actionNameParamRemoved(
			Struts2ResultParam oldActionNameParam,
			Struts2ResultParam newActionNameParam) {
		return actionParamRemoved(oldActionNameParam, newActionNameParam);
	}

	private boolean actionNamespaceParamAdded(
			Struts2ResultParam oldActionNamespaceParam,
			Struts2ResultParam newActionNamespaceParam) {
		return actionParamAdded(oldActionNamespaceParam,
				newActionNamespaceParam);
	}

	private boolean actionNamespaceParamRemoved(
			Struts2ResultParam oldActionNamespaceParam,
			Struts2ResultParam newActionNamespaceParam) {
		return actionParamRemoved(oldActionNamespaceParam,
				newActionNamespaceParam);
	}

	private void setNodeValue(Element node, String value) {
		Struts2Tags.setNodeValue(node, value);
	}

	/**
	 * Copies the new value onto the existing parameter object, so it keeps its DOM element, then
	 * rewrites that element's text only when changeElement is set.
	 */
	private void applyNewActionNameParamValue(
			Struts2ResultParam oldActionNameParam,
			Struts2ResultParam newActionNameParam, boolean changeElement) {
		oldActionNameParam.setValue(newActionNameParam.getValue());
		if (changeElement) {
			this.setNodeValue(oldActionNameParam.getElement(),
				newActionNameParam.getValue());
		}
	}

	/**
	 * Drops the parameter from the model list and, with changeElement, detaches its element from
	 * the result element, which must be its DOM parent for removeChild to succeed.
	 */
	private void removeOldActionParam(Struts2ActionResult oldResult,
			Struts2ResultParam oldParam, boolean changeElement) {
		oldResult.getParameters().remove(oldParam);
		if (changeElement) {
			oldResult.getElement().removeChild(oldParam.getElement());
		}
	}

	/**
	 * Adds the new parameter object itself to the old result. With changeElement it also appends
	 * the parameter's element and writes its name attribute and text, so the XML matches the
	 * model.
	 */
	private void addNewActionParam(Struts2ActionResult oldResult,
			Struts2ResultParam newParam, boolean changeElement) {
		oldResult.getParameters().add(newParam);
		if (changeElement) {
			oldResult.getElement().appendChild(newParam.getElement());
			Struts2Tags.setAttrValue(newParam.getElement(), "name", newParam
					.getName());
			Struts2Tags.setNodeValue(newParam.getElement(), newParam.getValue());
		}
	}

	private void applyNewActionNamespaceParamValue(
			Struts2ResultParam oldActionNamespaceParam,
			Struts2ResultParam newActionNamespaceParam, boolean changeElement) {
		oldActionNamespaceParam.setValue(newActionNamespaceParam.getValue());
		if (changeElement) {
			setNodeValue(oldActionNamespaceParam.getElement(),
				newActionNamespaceParam.getValue());
		}
	}

	/**
	 * Checks for a value change first, then an addition, then a removal. A value change needs both
	 * parameters and the other two need exactly one null, so at most one branch runs, and nothing
	 * happens when both are null.
	 */
	private void applyEditedActionNameAttrChange(
			Struts2ResultParam oldActionNameParam,
			Struts2ResultParam newActionNameParam, boolean changeElement) {
		if (actionParamValueChanged(oldActionNameParam, newActionNameParam)) {
			applyNewActionNameParamValue(oldActionNameParam, newActionNameParam, changeElement);
		} else if (actionNameParamAdded(oldActionNameParam,
				newActionNameParam)) {
			addNewActionParam(this.oldActionResult, newActionNameParam, changeElement);
		} else if (actionNameParamRemoved(oldActionNameParam,
				newActionNameParam)) {
			removeOldActionParam(this.oldActionResult, oldActionNameParam, changeElement);
		}
	}

	private void applyEditedActionNamespaceAttrChange(
			Struts2ResultParam oldActionNamespaceParam,
			Struts2ResultParam newActionNamespaceParam, boolean changeElement) {
		if (actionParamValueChanged(oldActionNamespaceParam,
				newActionNamespaceParam)) {
			applyNewActionNamespaceParamValue(oldActionNamespaceParam,
					newActionNamespaceParam, changeElement);
		} else if (actionNamespaceParamAdded(oldActionNamespaceParam,
				newActionNamespaceParam)) {
			addNewActionParam(this.oldActionResult, newActionNamespaceParam, changeElement);
		} else if (actionNamespaceParamRemoved(oldActionNamespaceParam,
				newActionNamespaceParam)) {
			removeOldActionParam(this.oldActionResult, oldActionNamespaceParam, changeElement);
		}
	}

	private boolean oldTargetIsAction(Struts2ActionResult oldResult) {
		return oldResult.isTargetAction();
	}

	private boolean newTargetIsAction(Struts2ActionResult newResult) {
		return newResult.isTargetAction();
	}

	private boolean newTargetIsWebResource(Struts2ActionResult newResult) {
		return newResult.isTargetWebResource();
	}

	private void removeResultParam(Struts2ActionResult actionResult, Struts2ResultParam resultParam) {
		actionResult.getParameters().remove(resultParam);
	}
	
	private void removeActionNameParam(Struts2ActionResult oldResult,
			Struts2ResultParam actionNameParam, boolean changeElement) {
		if (actionNameParam == null) {
			return;
		}
		removeResultParam(oldResult, actionNameParam);
		if (changeElement) {
			oldResult.getElement().removeChild(actionNameParam.getElement());
		}
	}

	private void removeActionNamespaceParam(Struts2ActionResult oldResult,
			Struts2ResultParam actionNamespaceParam, boolean changeElement) {
		if (actionNamespaceParam == null) {
			return;
		}		
		removeResultParam(oldResult, actionNamespaceParam);
		if (changeElement) {
			oldResult.getElement().removeChild(
				actionNamespaceParam.getElement());
		}
	}

	/**
	 * With changeElement, a location parameter that has its own element gets its text set and is
	 * appended as a child. One without an element has its value written as the text of the result
	 * element itself, which is then reformatted.
	 */
	private void addNewLocationParam(Struts2ActionResult oldResult,
			Struts2ResultParam locationParam, boolean changeElement) {
		if (locationParam != null) {
			oldResult.getParameters().add(locationParam);
			if (changeElement) {
				Element childLocaiton = locationParam.getElement();
				if (childLocaiton != null) {
					Struts2Tags.setNodeValue(childLocaiton, locationParam.getValue());
					oldResult.getElement().appendChild(childLocaiton);
				} else {					
					Struts2Tags.setNodeValue(oldResult.getElement(), locationParam.getValue());
					XMLFile.format(oldResult.getElement());					
				}
			}
		}
	}

	/**
	 * Used when the result now points at a web resource: the old result's action-name and
	 * namespace parameters are removed, where present, before the new location is added.
	 */
	private void removeActionParamsAndAddLocParam(
			Struts2ActionResult oldResult, Struts2ActionResult newResult, boolean changeElement) {
		removeActionNameParam(oldResult, oldResult.getActionNameParam(), changeElement);
		removeActionNamespaceParam(oldResult, oldResult
				.getActionNamespaceParam(), changeElement);
		addNewLocationParam(oldResult, newResult.getLocationParam(), changeElement);
	}

	/**
	 * An action target reconciles both parameters, and a web resource target replaces the action
	 * parameters with a location. The last branch covers an old action target whose new target is
	 * neither; there the pairwise reconcile removes parameters the new result no longer has.
	 */
	protected void applyEditedActionAttrChanges(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		if (newTargetIsAction(newResult)) {
			applyEditedActionNameAttrChange(oldResult.getActionNameParam(),
					newResult.getActionNameParam(), changeElement);
			applyEditedActionNamespaceAttrChange(
					oldResult.getActionNamespaceParam(),
					newResult.getActionNamespaceParam(), changeElement);
		} else if (newTargetIsWebResource(newResult)) {
			removeActionParamsAndAddLocParam(oldResult, newResult, changeElement);			
		} else if (oldTargetIsAction(oldResult)
				&& !newTargetIsAction(newResult)) {
			applyEditedActionNameAttrChange(oldResult.getActionNameParam(),
					newResult.getActionNameParam(), changeElement);
			applyEditedActionNamespaceAttrChange(
					oldResult.getActionNamespaceParam(),
					newResult.getActionNamespaceParam(), changeElement);
		}
	}
}
