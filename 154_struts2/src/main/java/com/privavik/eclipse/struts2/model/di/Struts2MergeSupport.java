package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import java.util.List;

/**
 * Pairs the results of an edited action with those of the action the diagram shows: the result
 * with the same tag, else the one with the same name (a result without a name is "success").
 */
public class Struts2MergeSupport {

	public Struts2ActionResult findActionResult(Struts2Action action, Struts2ActionResult result) {
		return findActionResult(action.getResults(), result);
	}

	public Struts2ActionResult findActionResult(List<Struts2ActionResult> results, Struts2ActionResult result) {
		for (Struts2ActionResult candidate : results) {
			if (candidate.getElement() != null && candidate.getElement() == result.getElement())
				return candidate;
		}
		String name = getName(result);
		for (Struts2ActionResult candidate : results) {
			if (getName(candidate).equals(name))
				return candidate;
		}
		return null;
	}

	private static String getName(Struts2ActionResult result) {
		String name = Struts2Tags.getResultName(result).trim();
		return name.length() == 0 ? "success" : name; //$NON-NLS-1$
	}
}
