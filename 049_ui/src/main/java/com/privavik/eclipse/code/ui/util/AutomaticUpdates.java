/*
 * Runs one background p2 update check for the running installation's root units whose ids start
 * with "pack." or "com.privavik.", and keeps the result for the UI. schedule registers the check;
 * when updates are reported, its listener resolves an UpdateOperation, stores it in the shared
 * static field and shows a popup on the UI thread. hasUpdates reports whether an operation is
 * waiting, and updateNow hands it to the standard update wizard and clears it. Nothing is stored
 * until schedule has run and the check has found something.
 */
package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.intro.popups.service.PopupService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.provisional.p2.updatechecker.IUpdateChecker;
import org.eclipse.equinox.internal.provisional.p2.updatechecker.IUpdateListener;
import org.eclipse.equinox.internal.provisional.p2.updatechecker.UpdateEvent;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.expression.IExpression;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.CollectionResult;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class AutomaticUpdates {

	/**
	 * Resolved update waiting for the user: written by the listener and taken by updateNow. It is
	 * volatile so that a write from the listener's thread is seen by reads on another thread.
	 */
	private static volatile UpdateOperation operation;
	
	public static void schedule() {
		IProvisioningAgent agent = ServiceHelper.getService(CodeUI.getContext(), IProvisioningAgent.class);
		// SELF names the profile of the running installation; without it the root units cannot be
		// checked, so the failure is reported and the method returns.
		final IProfile profile = ((IProfileRegistry)agent.getService(IProfileRegistry.SERVICE_NAME)).getProfile(IProfileRegistry.SELF);
		if (profile == null) {
			// The dialog is posted with asyncExec so it opens on the UI thread whatever thread
			// schedule is called from.
			Display.getDefault().asyncExec(() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Update Failed", 
					"Failure to obtain the current Profile for this installation."));
			return;
		}
		final IUpdateChecker checker = (IUpdateChecker)agent.getService(IUpdateChecker.SERVICE_NAME);
		if (checker == null) {
			Display.getDefault().asyncExec(() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Update Failed", 
					"Failure to obtain the update service from Eclipse. Use Help > Check for Updates to apply updates to this installation."));
			return;
		}
		
		// Keeps only units installed as roots whose id starts with "pack." or "com.privavik.".
		// Because getExpression returns null, the filtering happens in perform.
		IQuery<IInstallableUnit> iusToCheckQuery = new IQuery<IInstallableUnit>() {
			@Override
			public IQueryResult<IInstallableUnit> perform(Iterator<IInstallableUnit> iterator) {
				List<IInstallableUnit> result = new ArrayList<>();
				
				while(iterator.hasNext()) {
					IInstallableUnit next = iterator.next();
					// Both tests must pass: a unit "pack.tools" whose root property is "true" is
					// kept, while the same unit without that property, or "org.eclipse.ui", is
					// dropped.
					if((next.getId().startsWith("pack.") || next.getId().startsWith("com.privavik.")) && 
							Boolean.TRUE.toString().equals(profile.getInstallableUnitProperty(next, "org.eclipse.equinox.p2.type.root")))
						result.add(next);
				}
				
				return new CollectionResult(result);
			}
			
			@Override
			public IExpression getExpression() {
				return null;
			}
		};
		
		// one-time check, started immediately
		checker.addUpdateCheck(IProfileRegistry.SELF, iusToCheckQuery, -1L, 0L, new IUpdateListener() {
			@Override
			public void updatesAvailable(UpdateEvent event) {
				// An empty result stores nothing, so an earlier stored operation stays in place.
				if (event.getIUs().isEmpty())
					return;
				
				ProvisioningSession session = new ProvisioningSession(agent);
				UpdateOperation op = new UpdateOperation(session, event.getIUs());
				op.setProfileId(event.getProfileId());
				
				// Resolution blocks the listener's thread with no progress reporting; only ERROR
				// drops the update, so warnings still lead to the popup.
				IStatus status = op.resolveModal(new NullProgressMonitor());
				if (status.getSeverity() == IStatus.ERROR) {
					CodeUI.getDefault().log("Unable to resolve available update for CodeMix, will not be applied: " + status, IStatus.INFO);
					return;
				}
				// Replaces any operation stored by an earlier report.
				operation = op;
				
				Display.getDefault().asyncExec(() -> PopupService.getInstance().showPopup("blog.notice", "codemix.statusbar", true));
			}
			
			@Override
			public void checkingForUpdates() {
			}
		});
	}

	public static void updateNow() {
		UpdateOperation op = operation;
		if (op != null) {
			// Cleared before the wizard opens, so a second call does nothing and hasUpdates turns
			// false until another update is found.
			operation = null;
			ProvisioningUI.getDefaultUI().openUpdateWizard(false, op, null);
		}
	}

	public static boolean hasUpdates() {
		if (operation != null) {
			return true;
		}
		return false;
	}
}
