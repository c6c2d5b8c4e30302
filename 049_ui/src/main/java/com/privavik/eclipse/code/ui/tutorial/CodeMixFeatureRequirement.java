/*
 * A tutorial requirement that counts as met when any one of a list of feature ids appears among
 * the bundle groups reported by the platform's providers. When validation fails,
 * handleMissingRequirement shows the stored message as a warning, and if the first button is
 * chosen it opens a P2Installer install wizard for the first id.
 */
package com.privavik.eclipse.code.ui.tutorial;

import com.privavik.eclipse.tutorial.core.model.ITutorialRequirementWithHandler;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CodeMixFeatureRequirement implements ITutorialRequirementWithHandler
{
	private String[] featureIDs;
	private String message;
	private String updateSite;

	public CodeMixFeatureRequirement(String[] featureIDs, String message) 
	{
		this.featureIDs = featureIDs;
		this.message = message;
	}

	/**
	 * The first id serves both as the requirement id and as the one offered for install; an empty
	 * array throws here.
	 */
	public String getReqId() 
	{
		return featureIDs[0];
	}

	public String getDescription() 
	{
		return message;
	}

	public String getUpdateSite() 
	{
		return updateSite;
	}
	
	/**
	 * Checks every provider's bundle groups against every listed id and returns true on the first
	 * match.
	 */
	public boolean validate()
	{
		for (IBundleGroupProvider provider : Platform.getBundleGroupProviders())
		{
			for (IBundleGroup feature : provider.getBundleGroups())
			{
				String featureId = feature.getIdentifier();
				for (String next : featureIDs)
					if (next.equals(featureId))
						return true;
			}
		}
		return false;
	}

	public void handleMissingRequirement() 
	{
		MessageDialog dlg = new MessageDialog(
				Display.getDefault().getActiveShell(),
				"Tutorial Requirements", null,
				message, MessageDialog.WARNING, 0,
				new String[] { "Install Feature", "Cancel" });
		int res = dlg.open();
		
		// Index 0 is the install button; any other dialog result does nothing.
		if (res == 0)
		{
			installFeature();
		}
	}
	
	private void installFeature()
	{
		new P2Installer(featureIDs[0]).performInstall();
	}
}
