/*
 * Reports asynchronously whether the "angular" pack is available and its extension installed.
 * isPackInstalled asks ExtensionsService for the pack, and processPack then checks for the
 * installed extension and completes the shared future with a PackAvailability. Failures are logged
 * and reported as not available instead of failing the future.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeUI;

import java.text.MessageFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class PackUtil {
		
	public static class PackAvailability {
		private final AvailablePack pack;
		private final boolean available;
		
		public PackAvailability(AvailablePack pack, boolean available) {
			super();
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
	
	/**
	 * Returns at once; the future completes later with (null, false) if the pack lookup fails,
	 * otherwise with the outcome of processPack.
	 */
	public static CompletableFuture<PackAvailability> isPackInstalled() {
		CompletableFuture<PackAvailability> result = new CompletableFuture<>();
			
		ExtensionsService.getInstance().getAvailablePackByID("angular")
			.whenComplete((pack, t) -> {
				if (t != null) {
					CodeUI.getDefault().log(t);
					result.complete(new PackAvailability(null, false));
				} else {
					processPack("angular", pack, result);
				}
			});

	    return result;
	}

	private static void processPack(String packId, AvailablePack pack, CompletableFuture<PackAvailability> result) {
		// Starts as not available, so any early exit or exception reports false while still
		// carrying the pack.
		PackAvailability availability = new PackAvailability(pack, false);
		try {
			// Waits up to 5 seconds for the installed extension list before the lookup by id; a
			// timeout lands in the catch and leaves availability false.
			ExtensionsService.getInstance().getInstalledExtensions(false).get(5, TimeUnit.SECONDS);
			InstalledExtension packExtension = ExtensionsService.getInstance().
				getInstalledExtensionById(MessageFormat.format("codemix.{0}", packId), false);
			if (packExtension != null) {
				availability = new PackAvailability(pack, true);
			}
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		} finally {
			// Completing in finally means callers waiting on the future get an answer on both
			// success and failure.
			result.complete(availability);
		}
	}
}
