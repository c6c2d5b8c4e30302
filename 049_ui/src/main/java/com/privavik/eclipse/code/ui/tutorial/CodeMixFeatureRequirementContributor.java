/*
 * Turns each value of a multi-valued tutorial setting, written as "id1,id2:message", into a
 * feature requirement that is met when any of those ids is installed. Values without a colon are
 * ignored.
 */
package com.privavik.eclipse.code.ui.tutorial;

import com.privavik.eclipse.tutorial.core.model.ITutorialRequirement;
import com.privavik.eclipse.tutorial.core.model.ITutorialRequirementContributor;
import com.privavik.eclipse.tutorial.core.model.Tutorial;

import java.util.List;

public class CodeMixFeatureRequirementContributor implements
		ITutorialRequirementContributor
{
	public void contributeRequirements(Tutorial tutorial,
			List<ITutorialRequirement> requirements)
	{
		if (tutorial.getSettings().containsKey("codemix-feature"))
		{
			requiresLoop:
			for (String requires : tutorial.getSettings().multiValue(
					"codemix-feature"))
			{
				// Only the first colon splits the value, so the message may contain colons. For
				// example, "a,b:Install: now" gives the ids [a, b] and the message "Install: now".
				if (requires.indexOf(":") < 0)
					continue;
				
				int loc = requires.indexOf(':');
				String[] featureIDs = requires.substring(0, loc).split(",");

				// A value that lists one particular hard-coded feature id is dropped entirely,
				// even when other ids are listed with it.
				for (String next : featureIDs)
					if (next.equals("com.privavik.eclipse.code.angular.feature"))
					{
						// hide this requirement
						continue requiresLoop;
					}
								
				String message = requires.substring(loc+1);
				requirements.add(new CodeMixFeatureRequirement(featureIDs, message));
			}
		}
	}
}
