/*
 * Maintains a status banner on each collaborative editor. It derives a state from room membership,
 * the current driver and pseudo-alone data, then turns that state into label text with links and a
 * matching color set. connect registers an EditorEnhancer per document URI, and roomsChanged and
 * onPseudoAloneChange refresh cached fields and queue a redraw of all enhancers on the UI thread.
 * linkClicked acts on the current state, and subclasses supply room data and session actions
 * through the abstract hooks. The Colors created in the constructor are shared by every enhancer
 * and freed in dispose.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.preferences.CodeTogetherPreferencePage;
import com.privavik.eclipse.codetogether.utils.DeferredTask;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.ListDialog;

public abstract class AbstractEditorEnhancerManager {
	/**
	 * Not stored: editorState derives it from the cached fields on each call.
	 */
	public enum EditorState {
		WAITING_FOR_OTHERS, ALONE, TOGETHER, PSEUDO_ALONE_BROWSING, PSEUDO_ALONE_REQUEST_DRIVER,
	}
	
	/**
	 * Only references the manager's shared Colors; they are created in the constructor and
	 * disposed in the manager's dispose.
	 */
	public static class EnhancerColors {
		Color labelBackground;
		Color labelForeground;
		Color border;
	}

	/**
	 * Milliseconds the "URL copied" confirmation stays before the normal message returns.
	 */
	private static final int SHOW_MESSAGE_TIMEOUT = 3000;

	private boolean disposed = false;
	/**
	 * Keyed by document URI; a second connect for the same URI replaces the map entry.
	 */
	private Map<String, EditorEnhancer> boundEnhancers = Collections.synchronizedMap(new HashMap<>());

	protected String participantId;
	private boolean canGoAlone;
	
	/**
	 * Holds whether the previous messageForState call was in a pseudo-alone state; leaving that
	 * state while driving triggers the "Driver changed" notice.
	 */
	private boolean wasInPseudoAlone = false;
	/**
	 * True when my room has only me in it. It starts true, so onPseudoAloneChange skips refreshes
	 * until roomsChanged reports company.
	 */
	private boolean currentlyAlone = true;
	private boolean pseudoAlone;
	private int pseudoAloneBackoffRemaining;
	private boolean pseudoAloneRequestingDriver;

	private boolean isDark;

	private Color waitingBorderColor;
	private Color waitingLabelBackground;
	private Color labelForeground;

	private Color pseudoAloneBorderColor;
	private Color pseudoAloneLabelBackground;

	private Color togetherBorderColor;
	private Color togetherLabelBackground;

	private Color aloneBorderColor;
	private Color aloneLabelBackground;

	private Color statusMessageLabelBackground;
	
	/**
	 * Driver id as of the last refresh, null while alone; roomsChanged compares it with the room's
	 * driver to detect a handover.
	 */
	private String lastDriver;
	/**
	 * Number of participants other than me in my room at the last refresh.
	 */
	private int codingWithCount;
	/**
	 * Name shown in "Follow" links: the single partner when together, or the target room's last
	 * driver when alone; null when there are several partners.
	 */
	private String otherName;
	private Room aloneTargetRoom;
	/**
	 * When true, the next roomsChanged bypasses its no-change early returns; it is cleared once a
	 * refresh proceeds.
	 */
	protected boolean forceRefresh;
	private PseudoAloneManager manager;
	/**
	 * Id of my room at the last roomsChanged; moving to another room resets the pseudo-alone
	 * backoff.
	 */
	private String lastMyRoom;
	private IEclipsePreferences prefs;
	private IEclipsePreferences.IPreferenceChangeListener prefsListener;
	/**
	 * Epoch milliseconds until which the "Driver changed" notice is kept; -1 when it is not
	 * active.
	 */
	private long driverChangedShowsUntil;
	private DeferredTask driverChangedTask;

	/**
	 * Hands itself to the manager so the manager can call back onPseudoAloneChange. Only the
	 * waiting, together and alone border colors differ between dark and light themes; every other
	 * color is the same in both.
	 */
	public AbstractEditorEnhancerManager(PseudoAloneManager manager, String participantId, boolean canGoAlone) {
		manager.setEditorEnhancer(this);
		this.manager = manager;
		this.participantId = participantId;
		this.canGoAlone = canGoAlone;
		this.isDark = PlatformUIUtil.isDarkThemeUsed();

		waitingBorderColor = isDark ? new Color(Display.getDefault(), 128, 128, 128)
				: new Color(Display.getDefault(), 190, 190, 190);
		waitingLabelBackground = isDark ? new Color(Display.getDefault(), 190, 190, 190)
				: new Color(Display.getDefault(), 190, 190, 190);

		pseudoAloneBorderColor = isDark ? new Color(Display.getDefault(), 197, 177, 0) : new Color(Display.getDefault(), 197, 177, 0);
		pseudoAloneLabelBackground = isDark ? new Color(Display.getDefault(), 197, 177, 0) : new Color(Display.getDefault(), 197, 177, 0);

		togetherBorderColor = isDark ? new Color(Display.getDefault(), 145, 131, 0) : new Color(Display.getDefault(), 219, 198, 0);
		togetherLabelBackground = isDark ? new Color(Display.getDefault(), 219, 198, 0) : new Color(Display.getDefault(), 219, 198, 0);

		aloneBorderColor = isDark ? new Color(Display.getCurrent(), 120, 138, 154)
				: new Color(Display.getCurrent(), 188, 217, 242);
		aloneLabelBackground = isDark ? new Color(Display.getCurrent(), 188, 217, 242)
				: new Color(Display.getCurrent(), 188, 217, 242);

		statusMessageLabelBackground = isDark ? new Color(Display.getDefault(), 148, 201, 150)
				: new Color(Display.getDefault(), 148, 201, 150);
		labelForeground = new Color(Display.getCurrent(), 0, 0, 0);

		prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
		// Reacts only to the status-label visibility key. It applies the setting to all enhancers
		// through asyncExec because that touches widgets.
		prefsListener = event -> {
			if ("codetogether.show.editor.status.label".equals(event.getKey())) {
				Display.getDefault().asyncExec(() -> {
					boolean showLabel = CodeTogetherPreferencePage.isShowStatusLabel();
					for (EditorEnhancer next : boundEnhancers.values()) {
						next.updateStatusVisibility(showLabel);
					}
				});
			}
		};
		prefs.addPreferenceChangeListener(prefsListener);
	}

	/**
	 * Always stores the new pseudo-alone data, but forces a refresh only when not alone, since
	 * editorState returns ALONE before it looks at these fields.
	 */
	public void onPseudoAloneChange(boolean workingPseudoAlone, int backoffRemaining, boolean requestingDriver, PseudoAloneManager.TriggerReason reason) {
		this.pseudoAlone = workingPseudoAlone;
		this.pseudoAloneBackoffRemaining = backoffRemaining;
		this.pseudoAloneRequestingDriver = requestingDriver;
		if (currentlyAlone) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			// forceRefresh makes roomsChanged skip its early returns for an unchanged state.
			forceRefresh = true;
			roomsChanged(getRooms());
		});
	}
	
	/**
	 * Wraps only an E4 compatibility editor composite that uses a FillLayout and has exactly one
	 * child; anything else returns without registering. Failures are logged, not thrown.
	 */
	public void connect(String uri, ISourceViewer sourceViewer) {
		if (disposed) {
			return;
		}
		try {
			Field f = Widget.class.getDeclaredField("data");
			f.setAccessible(true);

			/**
			 * Locate the enclosing E4 editor composite
			 */
			Control c = sourceViewer.getTextWidget();
			Object originalLayout;
			// Walks up from the text widget to the first ancestor whose "modelElement" data is the
			// compatibility-editor MPart; c ends as null if none matches.
			while (c != null) {
				Object data = c.getData("modelElement");
				if (data instanceof MPart) {
					MPart part = (MPart) data;
					if ("org.eclipse.e4.ui.compatibility.editor".equals(part.getElementId())) {
						break;
					}
				}
				c = c.getParent();
			}
			if (c == null) {
				return;
			}

			Composite editorComposite = (Composite) c;
			originalLayout = editorComposite.getLayout();
			if (!(originalLayout instanceof FillLayout)) {
				return;
			}

			Control[] children = editorComposite.getChildren();
			if (children.length != 1) {
				return;
			}

			EditorEnhancer enhancer = new EditorEnhancer(this, 
				uri, editorComposite, (FillLayout) originalLayout);
			boundEnhancers.put(uri, enhancer);

			// Gives the new banner the current text and colors at once instead of waiting for the
			// next roomsChanged. messageForState may also start or clear the driver-changed
			// notice.
			String message = messageForState();
			EnhancerColors colors = colorsForState();
			enhancer.updateVisual(colors, message);
		} catch (Throwable e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Unknown URIs are ignored.
	 */
	public void disconnect(String uri) {
		EditorEnhancer enhancer = boundEnhancers.remove(uri);
		if (enhancer != null) {
			enhancer.dispose();
		}
	}
	
	/**
	 * Repeated calls do nothing. Setting disposed first makes later roomsChanged, connect and
	 * status updates return early, while enhancer and Color disposal is queued on the UI thread
	 * after any runnables already posted.
	 */
	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		manager.dispose();
		prefs.removePreferenceChangeListener(prefsListener);
		if (driverChangedTask!= null) {
			driverChangedTask.cancel();
			driverChangedTask = null;
		}
		Display.getDefault().asyncExec(() -> {
			for (EditorEnhancer next : boundEnhancers.values()) {
				next.dispose();
			}
			if (waitingBorderColor != null) {
				waitingBorderColor.dispose();
			}
			if (waitingLabelBackground != null) {
				waitingLabelBackground.dispose();
			}

			if (labelForeground != null) {
				labelForeground.dispose();
			}

			if (pseudoAloneBorderColor != null) {
				pseudoAloneBorderColor.dispose();
			}
			if (pseudoAloneLabelBackground != null) {
				pseudoAloneLabelBackground.dispose();
			}

			if (togetherBorderColor != null) {
				togetherBorderColor.dispose();
			}
			if (togetherLabelBackground != null) {
				togetherLabelBackground.dispose();
			}

			if (aloneBorderColor != null) {
				aloneBorderColor.dispose();
			}
			if (aloneLabelBackground != null) {
				aloneLabelBackground.dispose();
			}

			if (statusMessageLabelBackground != null) {
				statusMessageLabelBackground.dispose();
			}
		});
	}

	/**
	 * Session-specific hooks. getMyRoom may return null, and then roomsChanged does nothing.
	 */
	protected abstract Room getMyRoom();
	protected abstract String getParticipantName(String userId);
	protected abstract boolean hasOtherParticipants();
	protected abstract void codeAlone();
	protected abstract void joinOthers();
	protected abstract Room[] getRooms();
	protected abstract boolean canOthersDrive();
	protected abstract void makeDriver(String roomId, String userId);

	/**
	 * Recomputes aloneness, driver and partner count from my room, returns early when nothing
	 * relevant changed, and otherwise queues a redraw of every enhancer. Exceptions are logged.
	 */
	public void roomsChanged(Room[] rooms) {
		if (disposed) {
			return;
		}
		try {
			Room myRoom = getMyRoom();
			if (myRoom == null) {
				return;
			}
			if (lastMyRoom == null) {
				// ok
			} else if (!lastMyRoom.equals(myRoom.id)) {
				manager.resetBackoff();
			} else if (!forceRefresh) {
				// driver didn't change and we're already in the right state so just leave it.
				if (myRoom.driver().equals(participantId) && pseudoAlone && !currentlyAlone) {
					return;
				}
			}
			lastMyRoom = myRoom.id;
			
			// everyBodyLeft additionally needs my room to be the only room, and it always forces a
			// refresh.
			boolean isAlone = myRoom.participants.length == 1;
			boolean everyBodyLeft = isAlone && rooms.length == 1;
			
			String nowDriving = isAlone ? null : myRoom.driver();
			// Example: lastDriver "a" and the room driver now "b" with 3 participants give true;
			// the same driver falls through to the count check below.
			boolean needsRefresh = everyBodyLeft || (!isAlone && (this.lastDriver == null || !this.lastDriver.equals(nowDriving)));

			if (!needsRefresh) {
				// Catches joins or leaves that keep the driver. Example: codingWithCount 1 and now
				// 4 participants (3 others) forces a refresh.
				if (this.codingWithCount != myRoom.participants.length - 1) {
					needsRefresh = true;
				}
			}

			if (!forceRefresh && this.currentlyAlone == isAlone && !needsRefresh) {
				// nothing changed
				return;
			}
			forceRefresh = false;
			
			currentlyAlone = isAlone;
			if (isAlone) {
				lastDriver = null;
				codingWithCount = 0;
				// While alone, it looks for another room to offer in a "Follow" link: rooms with a
				// known last driver and a participant list, excluding mine, sorted by size in
				// descending order.
				Room[] currentRooms = Arrays.stream(Arrays.copyOf(getRooms(), getRooms().length))
						.filter((next) -> {
							return (next.location != null && next.location.lastDriver != null
									&& next.participants != null && !Objects.equals(next.id, myRoom.id));
						}).toArray(Room[]::new);
				Arrays.sort(currentRooms, new Comparator<Room>() {
					@Override
					public int compare(Room o1, Room o2) {
						return Integer.compare(o2.participants.length, o1.participants.length);
					}
				});
				// A target is chosen only when there is a single candidate or the largest is
				// strictly bigger than the next. Sizes 4 and 2 pick the first room; sizes 3 and 3
				// give no target.
				if (currentRooms.length == 1) {
					aloneTargetRoom = currentRooms[0];
					this.otherName = null;
					if (aloneTargetRoom.location != null && aloneTargetRoom.location.lastDriver != null) {
						this.otherName = getParticipantName(aloneTargetRoom.location.lastDriver);
					}
				} else if (currentRooms.length > 1 && currentRooms[0].participants.length > currentRooms[1].participants.length) {
					aloneTargetRoom = currentRooms[0];
					this.otherName = null;
					if (aloneTargetRoom.location != null && aloneTargetRoom.location.lastDriver != null) {
						this.otherName = getParticipantName(aloneTargetRoom.location.lastDriver);
					}
				} else {
					aloneTargetRoom = null;
					otherName = null;
				}
			} else {
				aloneTargetRoom = null;
				// Counts the partners other than me. otherName ends as the last one seen and is
				// cleared when there are two or more; a forced refresh with the same driver keeps
				// the old counts.
				if (needsRefresh) {
					this.lastDriver = nowDriving;
					codingWithCount = 0;
					otherName = null;
					for (String next: myRoom.participants) {
						if (!participantId.equals(next)) {
							this.codingWithCount++;
							otherName = getParticipantName(next);
						}
					}
					if (this.codingWithCount > 1) {
						otherName = null;
					}
				}
			}

			// Text and colors are computed when the runnable executes, so they reflect the fields
			// at that time rather than when it was queued.
			Display.getDefault().asyncExec(() -> {
				if (disposed) {
					return;
				}
				String message = messageForState();
				EnhancerColors colors = colorsForState();
				for (EditorEnhancer next : boundEnhancers.values()) {
					next.updateVisual(colors, message);
				}
			});
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}
	
	/**
	 * Pushes the given text and colors to all enhancers immediately; after dispose it does
	 * nothing.
	 */
	private void updateStatusMessage(String message, EnhancerColors colors) {
		if (disposed) {
			return;
		}
		for (EditorEnhancer next : boundEnhancers.values()) {
			next.updateVisual(colors, message);
		}
	}


	/**
	 * Order matters. No other participants wins over everything, then aloneness, then actual
	 * driving per the manager. Pseudo-alone counts as browsing unless a driver request is pending
	 * and the manager allows driving.
	 */
	public EditorState editorState() {
		if (!hasOtherParticipants()) {
			return EditorState.WAITING_FOR_OTHERS;
		} else if (currentlyAlone) {
			return EditorState.ALONE;
		} else if (manager.isDriving()) {
			return EditorState.TOGETHER;
		} else if (pseudoAlone && (!pseudoAloneRequestingDriver || !manager.canDrive())) {
			return EditorState.PSEUDO_ALONE_BROWSING;
		} else if (pseudoAlone) {
			return EditorState.PSEUDO_ALONE_REQUEST_DRIVER;
		} else {
			return EditorState.TOGETHER;
		}
	}
	
	/**
	 * Not a pure getter. Each call updates wasInPseudoAlone and may start or cancel the delayed
	 * driver-changed redraw. Link segments are wrapped in <a> tags, and linkClicked tells a Stop
	 * link apart by its href.
	 */
	public String messageForState() {
		String labelText;
		String driverName = null;
		if (this.lastDriver != null) {
			driverName = getParticipantName(this.lastDriver);
		}
		boolean nowPseudoAlone = false;
		boolean clearDriverChanged = true;
		switch (editorState()) {
		case WAITING_FOR_OTHERS:
			labelText = "Waiting for others - <a>[Copy Invite URL]</a>";
			break;
		case TOGETHER: {
			if (!participantId.equals(this.lastDriver)) {
				if (driverName == null) {
					labelText = "No one is actively driving";
				} else {
					// Example: codingWithCount 3 reads "You are following <driver> with 2 others";
					// 2 reads "with 1 other".
					labelText = (codingWithCount >= 2) ? (new StringBuilder()
							.append("You are following ").append(driverName)
							.append(" with ").append(codingWithCount - 1).append(" other").append((codingWithCount > 2) ? "s" : "")
							.append((canGoAlone) ? " - <a>[Stop]</a>" : "")
							.toString())
						: new StringBuilder()
							.append("You are following ").append(driverName)
							.append((canGoAlone) ? " - <a>[Stop]</a>" : "")
							.toString();
				}
			} else {
				// While a notice's window is still open, the notice is kept and not cleared below.
				if (this.driverChangedShowsUntil >= 0 && System.currentTimeMillis() <= driverChangedShowsUntil) {
					labelText = "Driver changed; you are now driving";
					clearDriverChanged = false;
				} else if (wasInPseudoAlone) {
					this.driverChangedShowsUntil = System.currentTimeMillis() + 4900;
					labelText = "Driver changed; you are now driving";
					clearDriverChanged = false;
					driverChangedTask = new DeferredTask() {
						@Override
						protected void run() {
							driverChangedTask = null;
							if (disposed) {
								return;
							}
							Display.getDefault().asyncExec(() -> {
								updateStatusMessage(messageForState(), colorsForState());
							});
						}
					};
					driverChangedTask.schedule(5000);
				} else {
					// With exactly one partner, otherName holds that partner's name from
					// roomsChanged.
					if (this.codingWithCount == 1) {
						if (canOthersDrive()) {
							labelText = new StringBuilder()
								.append("You are driving - <a>[Follow ").append(this.otherName).append("]</a>")
								.toString();
						} else {
							labelText = new StringBuilder()
								.append("You are driving with ").append(this.otherName)
								.toString();
						}
					} else {
						if (canOthersDrive()) {
							labelText = new StringBuilder()
								.append("You are driving with ").append(this.codingWithCount).append(" others - <a>[Change Driver]</a>")
								.toString();
						} else {
							labelText = new StringBuilder()
								.append("You are driving with ").append(this.codingWithCount).append(" others")
								.toString();
						}
					}
				}
			}
		}
		break;

		case PSEUDO_ALONE_BROWSING:
		case PSEUDO_ALONE_REQUEST_DRIVER:
		{
			nowPseudoAlone = true;
			String name = (driverName != null) ? driverName : "driver";
			// Above 20 s of backoff, or while a popup shell is active, the countdown gives way to
			// a "when idle" text. Example: a backoff of 15 reads "Will follow <name> in 15s".
			if (pseudoAloneBackoffRemaining > 20 || DriverShellTracker.getNonWorkbenchShell() == DriverShellTracker.ActivityType.Popup) {
				labelText = new StringBuilder()
					.append("Will resume following ").append(name).append(" when idle - <a>[Follow Now]</a>").append((canGoAlone) ? " <a>[Stop]</a>" : "")
					.toString();
			}
			else {
				labelText = new StringBuilder()
					.append("Will follow ").append(name).append(" in ").append(pseudoAloneBackoffRemaining).append("s - <a>[Follow Now]</a>").append((canGoAlone) ? " <a>[Stop]</a>" : "")
					.toString();
			}
		}
		break;

		case ALONE:
		default:
			// The follow link needs both a target room and its last driver's name.
			if (aloneTargetRoom != null && otherName != null) {
				labelText = new StringBuilder()
						.append("You are editing alone - <a>[Follow ").append(otherName).append("]</a>")
						.toString();
			} else {
				labelText = "You are editing alone";
			}
			break;
		}
		
		// Any outcome other than an active notice ends it and cancels a pending redraw.
		if (clearDriverChanged) {
			this.driverChangedShowsUntil = -1;
			if (this.driverChangedTask != null) {
				driverChangedTask.cancel();
				driverChangedTask = null;
			}
		}
		// Recorded for the next call's check for leaving pseudo-alone.
		wasInPseudoAlone = nowPseudoAlone;
		return labelText;
	}
	
	/**
	 * Returns a new holder on each call, so callers can replace fields (as linkClicked does)
	 * without affecting other callers. Driving together uses the status-message color for both
	 * border and label, and following uses the waiting colors.
	 */
	public EnhancerColors colorsForState() {
		EnhancerColors colors = new EnhancerColors();
		switch (editorState()) {
		case WAITING_FOR_OTHERS:
			colors.border = waitingBorderColor; 
			colors.labelBackground = waitingLabelBackground;
			colors.labelForeground = labelForeground;
			break;

		case TOGETHER:
			if (!participantId.equals(this.lastDriver)) {
				colors.border = waitingBorderColor; 
				colors.labelBackground = waitingLabelBackground;
				colors.labelForeground = labelForeground;
			} else {
				colors.border = statusMessageLabelBackground; 
				colors.labelBackground = statusMessageLabelBackground;
				colors.labelForeground = labelForeground;
			}
			break;

		case PSEUDO_ALONE_BROWSING:
		case PSEUDO_ALONE_REQUEST_DRIVER:
			colors.border = pseudoAloneBorderColor; 
			colors.labelBackground = pseudoAloneLabelBackground;
			colors.labelForeground = labelForeground;
			break;

		case ALONE:
		default:
			colors.border = aloneBorderColor; 
			colors.labelBackground = aloneLabelBackground;
			colors.labelForeground = labelForeground;
			break;
		}
		return colors;
	}
	
	/**
	 * Dispatches on the current state rather than the link text; only the together and
	 * pseudo-alone states look at the href, to detect Stop.
	 */
	protected void linkClicked(String href) {
		switch (editorState()) {
		case WAITING_FOR_OTHERS: {
			// The clipboard is disposed right after setting its contents, and the label then shows
			// a confirmation on the status-message background until SHOW_MESSAGE_TIMEOUT restores
			// the normal message.
			Clipboard clipboard = new Clipboard(Display.getDefault());
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new String[] { IDEClientService.getInstance().getInviteURL() },
					new Transfer[] { textTransfer });
			clipboard.dispose();
	
			EnhancerColors colors = colorsForState();
			colors.labelBackground = statusMessageLabelBackground;
			updateStatusMessage("\u2713 URL copied to clipboard", colors);
			Display.getDefault().timerExec(SHOW_MESSAGE_TIMEOUT, () -> {
				updateStatusMessage(messageForState(), colorsForState());
			});
		}
			break;

		case ALONE: {
			// follow other user(s)
			joinOthers();
		}
			break;

		case TOGETHER: {
			if (href.contains("Stop")) {
				codeAlone();				
			} else {
				String softLanding = null;

				// Entries take the form "name:id", so the TreeSet lists them alphabetically by
				// name, and participants without a name are left out. Splitting at the last ':'
				// keeps names that contain ':' intact as long as the id has none.
				Set<String> candidates = new TreeSet<>();
				Room myRoom = getMyRoom();
				for (String next : myRoom.participants) {
					if (participantId.equals(next)) {
						continue;
					}
					// softLanding holds the last other participant seen in this loop.
					softLanding = next;
					final String dropLocation = next;
					String name = getParticipantName(next);
					if (name != null) {
						candidates.add(name + ":" + dropLocation);
					}
				}
				// With a single candidate, the driver is handed over without a dialog, and
				// lastDriver is updated at once so the next message reflects the new driver.
				if (candidates.size() == 1) {
					this.lastDriver = softLanding;
					makeDriver(myRoom.id, softLanding);
					manager.releasedDriver(softLanding);
				} else {
					ListDialog dialog = new ListDialog(PlatformUIUtil.getActiveShell());
					dialog.setTitle("Choose Next Driver");
					dialog.setMessage("Who should be the next driver?");
					dialog.setContentProvider(new ArrayContentProvider());
					dialog.setLabelProvider(new LabelProvider() {
						@Override
						public String getText(Object element) {
							String part = (String) element;
							return part.substring(0, part.lastIndexOf(':'));
						}
					});
					dialog.setInput(candidates);
					// Cancel or an empty selection leaves the driver unchanged.
					int result = dialog.open();
					if (result == Window.OK) {
						Object[] dialogResult = dialog.getResult();
						if (dialogResult != null && dialogResult.length > 0) {
							String selected = (String) dialogResult[0];
							softLanding = selected.substring(selected.lastIndexOf(':') + 1);
							this.lastDriver = softLanding;
							makeDriver(myRoom.id, softLanding);
							manager.releasedDriver(softLanding);
						}
					}
				}
			}
		}
			break;

		case PSEUDO_ALONE_REQUEST_DRIVER:
		case PSEUDO_ALONE_BROWSING:
			// In pseudo-alone, Stop switches to coding alone; any other link rejoins following
			// through the manager.
			if (href.contains("Stop")) {
				codeAlone();				
			} else {
				manager.rejoinOthers();
			}
		}
	}
}
