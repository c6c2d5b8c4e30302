/*
 * Keeps a presence view's styled text in step with connection, login and participant events by
 * choosing and driving a renderer. One static renderer and a static map of client renderers keyed
 * by client UUID are shared by every delegate instance. Callbacks post work to the display thread,
 * where refreshContents lazily creates a host renderer whenever none is set.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.idetoide.apis.IClIDEClientListener;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.AuthenticationService;
import com.privavik.eclipse.codetogether.ui.IAuthenticationListener;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.IIDEClientListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public class PresenceViewDelegate implements IIDEClientListener, IAuthenticationListener, IClIDEClientListener{
	private MainView view;
	private StyledText styledText;
	private static AbstractPresenceViewRenderer presenceViewRenderer;
	/**
	 * A client whose UUID is already mapped reuses its renderer on a repeated connected event
	 * instead of getting a new one.
	 */
	private static Map<String, PresenceViewClientRenderer> PrecenseViewClientMap = new HashMap<>();

	public PresenceViewDelegate(StyledText styledText,MainView mainView) {
		this.styledText = styledText;
		this.view = mainView;
		IDEClientService.getInstance().addClientListener(this);
		AuthenticationService.getInstance().addListener(this);
		ClIDEClientService.addClientListener(this);
		// A renderer left over from an earlier view is rebound to this view's widget rather than
		// recreated.
		if (presenceViewRenderer != null) {
			presenceViewRenderer.update(view, styledText, this);
		}
	}

	public void refreshContents() {
		if (presenceViewRenderer == null) {
			presenceViewRenderer = new PresenceViewHostRenderer(view, styledText, this);
		}

		presenceViewRenderer.refreshContents();

	}

	public void dispose() {
		AuthenticationService.getInstance().removeListener(this);
		presenceViewRenderer.dispose();
	}

	@Override
	public void stateChanged(boolean connected) {
		// Once the widget is disposed the delegate unregisters from the client service and skips
		// the refresh.
		if (styledText.isDisposed()) {
			IDEClientService.getInstance().removeClientListener(this);
			return;
		}
		// asyncExec makes the refresh run on the display thread whatever thread delivered the
		// event.
		Display.getDefault().asyncExec(() -> {
			refreshContents();
		});
	}

	@Override
	public void authenticationChanged(boolean authenticated) {
		Display.getDefault().asyncExec(() -> {
			refreshContents();
		});
	}

	@Override
	public void stateChanged(ClIDEClientService clientService,
		ClIDEClientService.IDEParticipantStatus status) {
		if (styledText.isDisposed()) {
			PrecenseViewClientMap.remove(clientService.getUuid());
			// Clearing the shared renderer lets a later refresh build a fresh host renderer.
			presenceViewRenderer = null;
			return;
		}
		Display.getDefault().asyncExec(() -> {
			switch (status) {
				case connected: {
					PresenceViewClientRenderer precenseViewRenderer = PrecenseViewClientMap.get(clientService.getUuid());
					if (precenseViewRenderer == null) {
						precenseViewRenderer = new PresenceViewClientRenderer(view, styledText, this,clientService);
						presenceViewRenderer = precenseViewRenderer;
						PrecenseViewClientMap.put(clientService.getUuid(), precenseViewRenderer);
					}
					precenseViewRenderer.renderConnected();
					break;
				}
				case disconnected: {
					PrecenseViewClientMap.remove(clientService.getUuid());
					// Clearing first makes the following refreshContents fall back to a new host
					// renderer.
					presenceViewRenderer = null;
					refreshContents();
					break;
				}
				case connecting:{
					if(presenceViewRenderer != null)
						presenceViewRenderer.renderConnect(true);
					break;
				}
			}

		});
		
	}



}
