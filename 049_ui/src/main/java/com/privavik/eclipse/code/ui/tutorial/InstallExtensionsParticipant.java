/*
 * Tutorial participant for the "install-packs" command, whose argument is a comma-separated list
 * of pack ids, each mapped to a prefixed extension id. runCommand schedules a background job that,
 * for each pack, asynchronously looks up the pack and the installed extensions, and starts a
 * download only for packs not yet installed. evaluateExit blocks the tutorial until every listed
 * pack is installed and the extension service reports no pending change. Both paths first refresh
 * the installed-extension list, waiting up to five seconds.
 */
package com.privavik.eclipse.code.ui.tutorial;

import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.extensions.ExtensionsUIService;
import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class InstallExtensionsParticipant extends AbstractCommandTutorialParticipant
{
	/**
	 * Pairs a looked-up pack with whether its extension is already installed, so the install step
	 * has the pack's name for the retry dialog.
	 */
	private static class PackAvailability {
		private final AvailablePack pack;
		private final boolean available;
		public PackAvailability(AvailablePack pack, boolean available) {
			this.pack = pack;
			this.available = available;
		}
		public AvailablePack getPack() {
			return pack;
		}
		public boolean isAvailable() {
			return available;
		}
	}

	public InstallExtensionsParticipant()
	{
		super(25, "install-packs");
	}
	
	/**
	 * Repeats the download while it returns a non-OK status and the user chooses retry in the
	 * multiple-instances dialog; declining ends the loop with no further action.
	 */
	private void installPack(String packId, AvailablePack pack) {
		IStatus lockStatus = ExtensionsService.getInstance().downloadExtension(MessageFormat.format("codemix.{0}", packId));
		boolean retry = true;
		while(!lockStatus.isOK()  && retry) {
			retry = ExtensionsUIService.getInstance().showMultipleInstancesErrorWithRetry(pack.getName());
			if(retry) {
				lockStatus = ExtensionsService.getInstance().downloadExtension(MessageFormat.format("codemix.{0}", packId));
			}
		}
	}
	
	/**
	 * Returns a future that processPack completes once the asynchronous pack lookup delivers its
	 * result.
	 */
	private CompletableFuture<PackAvailability> isPackInstalled(String packId) {
		CompletableFuture<PackAvailability> result = new CompletableFuture<>();
		ExtensionsService.getInstance().getAvailablePackByID(packId).thenAccept(pack -> processPack(packId, pack, result));
		
		return result;
	}

	/**
	 * Starts from "not installed" and completes the future in finally, so a timeout or error
	 * during the refresh marks the pack as missing instead of leaving callers waiting.
	 */
	private void processPack(String packId, AvailablePack pack, CompletableFuture<PackAvailability> result) {
		PackAvailability availability = new PackAvailability(pack, false);
		try {
			// Waits up to 5 seconds for the installed-extension list to refresh, so the id lookup
			// below sees current state.
			ExtensionsService.getInstance().getInstalledExtensions(false).get(5, TimeUnit.SECONDS);
			InstalledExtension packExtension = ExtensionsService.getInstance().getInstalledExtensionById(MessageFormat.format("codemix.{0}", packId), false);
			availability = new PackAvailability(pack, packExtension != null);
		} catch(Throwable t) {
			CodeUI.getDefault().log(t);
		} finally {
			result.complete(availability);
		}
	}
	
	@Override
	protected void evaluateExit(String o) throws ExitConditionNotMet {
		String packsToInstall = o;
		if (null == packsToInstall)
			return;
		
		// A failure or timeout here is only logged; the checks below then use whatever installed
		// state the service already holds.
		try {
			ExtensionsService.getInstance().getInstalledExtensions(false).get(5, TimeUnit.SECONDS);
		} catch(Throwable t) {
			CodeUI.getDefault().log(t);
		}
		
		packsToInstall = packsToInstall.trim();
		// Only the whole string is trimmed before splitting. For example, " a,b " becomes "a,b"
		// and yields the packs [a, b].
		String[] packs = packsToInstall.split(",");
		boolean allInstalled = true;
		// Stops at the first missing pack; a lookup that throws is logged and leaves allInstalled
		// at its previous value.
		for(String nextPack : packs) {
			try {
				InstalledExtension packExtension = ExtensionsService.getInstance().getInstalledExtensionById(MessageFormat.format("codemix.{0}", nextPack), false);
				allInstalled = packExtension != null;
				if(!allInstalled) {
					break;
				}
			} catch(Throwable t) {
				CodeUI.getDefault().log(t);
			}
		}

		if (!allInstalled)
			throw new ExitConditionNotMet("Tutorial requires extension packs " + Arrays.asList(packs) + " to be installed. The install may be running in the background and can be monitored in the Progress view.");
		
		// Packs that are installed but not yet active still block exit until the extension service
		// no longer reports a change.
		if(ExtensionsService.getInstance().haveExtensionsChanged()) {
			throw new ExitConditionNotMet("Tutorial requires extension packs " + Arrays.asList(packs) + " to be active. The extensions have been installed however the Engine still needs to be reloaded. This can be done via Help > CodeMix Extensions and clicking the Reload icon above Installed Extensions. Normally the Engine will be automatically reloaded unless stateful activities like an active Terminal+ session are open.");
		}
	}
	
	@Override
	protected void runCommand(String o) {
		String packsToInstall = o;
		if (null == packsToInstall)
			return;
		
		// The work runs off the UI thread. The job returns OK as soon as it has registered the
		// callbacks, before any install finishes.
		Job job = new Job("Install Extensions for Tutorial") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String[] packs = packsToInstall.trim().split(",");
				for(String nextPack : packs) {
					// Each pack's check and install run in its own callback, so several packs can
					// download concurrently.
					isPackInstalled(nextPack).thenAccept(availability -> {
						if(!availability.isAvailable()) {
							installPack(nextPack, availability.getPack());
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
