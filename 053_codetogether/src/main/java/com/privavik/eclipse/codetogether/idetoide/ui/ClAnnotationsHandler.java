/*
 * Draws where other participants of shared-editing rooms are working inside bound Eclipse source
 * viewers: a caret beam or highlighted box over the room's selection, plus a small label with the
 * driver's name or initial just below it. Viewers are registered by URI through connect, reconnect
 * and disconnect, while the room service pushes changes into roomsChanged. Per-room state lives in
 * RoomAnnotations keyed by room id, and boundViewers maps a location URI to its viewer. Model
 * updates run on the SWT display thread, and the label is added by a UIJob 150 ms later.
 * configureSourceViewer reaches private SourceViewer fields by reflection to register drawing
 * strategies.
 */
package com.privavik.eclipse.codetogether.idetoide.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomService;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import com.privavik.eclipse.codetogether.ui.EclipseThemeColors;
import com.privavik.eclipse.codetogether.ui.visuals.AbstractEditorEnhancerManager;
import com.privavik.eclipse.codetogether.ui.visuals.ClEditorEnhancerManager;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import org.eclipse.lsp4j.Range;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.inlined.InlinedAnnotationSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * User selection annotation renderer.
 * It shows boxes with user names or initials below the current line and
 * highlights the selection of other users.
 * <p>
 * This uses internal features of eclipse jface through reflection, so it might
 * need updates over time.
 */
public class ClAnnotationsHandler implements IClRoomService.IRoomsChangedListener {
	
	/**
	 * Annotation type ids; configureSourceViewer maps each one to a painting strategy, so an
	 * annotation's type decides how it is drawn.
	 */
	private static final String BEAM_TYPE = "com.privavik.eclipse.codetogether.selection.beam";
	private static final String BOX_TYPE = "com.privavik.eclipse.codetogether.selection.box";
	private static final String NAME_TYPE = "com.privavik.eclipse.codetogether.selection.name";

	
	/**
	 * Same string as NAME_TYPE, so initial annotations are painted by the same name-box strategy
	 * and differ only in their text, a single upper-case letter.
	 */
	private static final String INITIAL_TYPE = "com.privavik.eclipse.codetogether.selection.name";

	/**
	 * Reflective handles to SourceViewer's private painter and inlined-support fields, resolved
	 * once by the first constructor that runs and reused by every instance.
	 */
	private static Field fAnnotationPainter;
	private static Field fInlinedAnnotationSupport;

	/**
	 * Set when the reflective lookup fails; because it is static, every later instance also skips
	 * annotation work, and connect, disconnect, reconnect and removeAnnotations return at once.
	 */
	private static boolean skipAnnotations = false;

	/**
	 * Per-room drawing state. The four Annotation objects live as long as the handle and are
	 * removed from and re-added to the model rather than recreated, so removeAnnotation calls
	 * always refer to the objects that were added.
	 */
	private class RoomAnnotations {
		final Annotation  beamAnnotation = new Annotation (BEAM_TYPE, false, "");
		final Annotation  boxAnnotation = new Annotation (BOX_TYPE, false, "");
		final Annotation  nameAnnotation = new Annotation (NAME_TYPE, false, "");
		final Annotation  initialAnnotation = new Annotation (INITIAL_TYPE, false, "");
		
		/**
		 * Room location (URI plus selection) last applied to this handle; roomsChanged compares it
		 * with the incoming room to decide whether anything must be redrawn.
		 */
		RoomLocation showingLocation;
		
		/**
		 * Selection position last computed; setupAnnotationsForRoom returns early when the new
		 * position equals it and hasAnnotation is set.
		 */
		public Position lastSelectionAnnotation;
		
		public Position lastNameAnnotation;
		/**
		 * True when the label shows only the initial: a caret (empty selection) uses the initial,
		 * a non-empty selection uses the full name.
		 */
		public boolean lastNameInitialOnly = true;

		public UIJob lastNameJob;
		public boolean hasAnnotation;
		public boolean hasNameAnnotation;
		
		/**
		 * Clears cached positions so the next setup redraws, and cancels any pending label job. It
		 * does not touch the annotation model, so callers remove the annotations first when a
		 * viewer is still attached; showingLocation and hasNameAnnotation are kept.
		 */
		public void reset() {
			hasAnnotation = false; 
			lastSelectionAnnotation = null;
			lastNameAnnotation = null;
			lastNameInitialOnly = true;
			if (lastNameJob != null) {
				lastNameJob.cancel();
				lastNameJob = null;
			}
		}
	}
	
	/**
	 * Both maps are synchronized wrappers because they are used from the RPC worker pool and the
	 * display thread; roomsChanged holds the roomAnnotations lock while walking its keys.
	 */
	private Map<String,SourceViewer> boundViewers = Collections.synchronizedMap (new HashMap<>());
	private Map<String,RoomAnnotations> roomAnnotations = Collections.synchronizedMap (new HashMap<>());
	private IClPresenceServiceClient presence;
	private IClRoomService roomService;
	private IClEditingEvents editingService;

	protected IClBackendConnection connection;

	private AbstractEditorEnhancerManager enhancer;
	
	/**
	 * Fills the fields, resolves the reflective handles, then registers for room changes and seeds
	 * handles from the rooms already known.
	 */
	public ClAnnotationsHandler (IClBackendConnection connection, 
			IClPresenceServiceClient presenceService, 
			ClEditingEventsHandler editingService, 
			IClRoomService roomService) {
		if (skipAnnotations) {
			return;
		}
		this.connection = connection;
		this.editingService = editingService;
		this.presence = presenceService;
		this.roomService = roomService;
		this.enhancer = new ClEditorEnhancerManager(editingService, presenceService, roomService, connection.getParticipantID());
		try {
			if (fAnnotationPainter == null) {
				fAnnotationPainter =  SourceViewer.class.getDeclaredField("fAnnotationPainter");
				fAnnotationPainter.setAccessible(true);
			}
			if (fInlinedAnnotationSupport == null) {
				fInlinedAnnotationSupport =  SourceViewer.class.getDeclaredField("fInlinedAnnotationSupport");
				fInlinedAnnotationSupport.setAccessible(true);
			}				
		} catch (NoSuchFieldException nsfe) {
			// Without these private fields the painter can't be reached, so annotations are turned
			// off for this and all later instances.
			skipAnnotations = true;
			return;
		}
		
		// Registration and the first room fetch run on the worker pool; each room that already has
		// a location gets a handle with showingLocation set, so a later connect for that URI can
		// draw it straight away.
		RpcWorkerPool.getInstance().add(() -> {
			roomService.addRoomsChangedListener(this);
			roomService.getRooms().thenAccept(rooms -> {
				for (Room next : rooms) {
					if (!next.containsLocation()) {
						continue;
					}
					RoomAnnotations ann = new RoomAnnotations();
					ann.showingLocation = next.location;
					this.roomAnnotations.put(next.id, ann);
				}
			});
		});
	}
	
	/**
	 * Forgets the viewer for a URI and resets the handles showing that URI, which also cancels
	 * their pending label jobs.
	 */
	public void disconnect (String uri) {
		if (skipAnnotations) {
			return;
		}

		this.boundViewers.remove(uri);
		
		for (RoomAnnotations handle : this.roomAnnotations.values()) {
			if (handle.showingLocation != null && handle.showingLocation.location.equals(uri)) {
				handle.reset ();
			}
		}
		this.enhancer.disconnect(uri);		
	}
	
	/**
	 * Used when an editor's URI changes: annotations of rooms on the old URI are removed from this
	 * viewer's model, then connect binds the same viewer under the new URI and draws rooms already
	 * located there.
	 */
	public void reconnect (String oldURI, String newURI, ISourceViewer viewer) {
		if (skipAnnotations) {
			return;
		}

		IAnnotationModel model = viewer.getAnnotationModel();
		for (RoomAnnotations handle : this.roomAnnotations.values()) {
			if (handle.showingLocation != null && handle.showingLocation.location.equals(oldURI)) {
				model.removeAnnotation (handle.beamAnnotation);
				model.removeAnnotation (handle.boxAnnotation);
				model.removeAnnotation (handle.nameAnnotation);
				model.removeAnnotation (handle.initialAnnotation);
				handle.reset ();
			}
		}
		this.connect(newURI, viewer);
	}
	
	/**
	 * Only SourceViewer instances are handled, since the reflective fields belong to that class;
	 * the viewer stays bound even if configuring or drawing throws, and the exception is only
	 * logged.
	 */
	public void connect (String uri, ISourceViewer viewer) {
		if (skipAnnotations) {
			return;
		}		
				
		if (viewer instanceof SourceViewer) {
			SourceViewer sourceViewer = (SourceViewer) viewer;
			this.enhancer.connect(uri, viewer);
			this.boundViewers.put (uri, sourceViewer);
			try {
				StyledText text = viewer.getTextWidget();
				this.configureSourceViewer(text, sourceViewer);

				for (RoomAnnotations handle : this.roomAnnotations.values()) {
					if (handle.showingLocation != null && handle.showingLocation.location.equals(uri)) {
						setupAnnotationsForRoom (sourceViewer, handle);
					}
				}			
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}
	
	@Override
	public void roomsChanged(Room[] rooms) {
		Room[] room = roomService.getKnownRooms();
		// Rooms that are gone or empty are collected under the lock first and removed afterwards,
		// since removeRoomAnnotation changes roomAnnotations while it would still be iterated.
		Map<String,RoomAnnotations> toRemove = new HashMap<>();
		synchronized (this.roomAnnotations) {
			for (String nextRoomId : this.roomAnnotations.keySet()) {
				// rooms that are gone or empty lose their annotations
				Room candidate = roomService.getRoomByID(nextRoomId);
				if (candidate == null || candidate.participants.length == 0) {
					toRemove.put(nextRoomId, this.roomAnnotations.get(nextRoomId));
				}
			}
		}
		
		if (!toRemove.isEmpty()) {
			for (String roomId : toRemove.keySet()) {
				RoomAnnotations handle = toRemove.get(roomId);
				removeRoomAnnotation (roomId, handle);
			}
		}
		
		for (Room nextRoom : room) {
			RoomAnnotations handle = this.roomAnnotations.get(nextRoom.id);
			// Rooms with no location, or driven by this participant, get no annotations; anything
			// still shown for them is removed.
			if (!nextRoom.containsLocation() || this.connection.getParticipantID().equals(nextRoom.driver())) {
				if (handle != null && handle.hasAnnotation) {
					removeRoomAnnotation(nextRoom.id, handle);
				}
				continue;
			} 
			// Same location as already shown and participants present: nothing to redraw.
			if (handle != null && Objects.equals(nextRoom.location, handle.showingLocation) && nextRoom.participants.length != 0) {
				continue;
			}
			// Redraw when either the new file or the previously shown one is bound; for example, a
			// driver moving from an open a.java to a closed b.java still clears the marks in
			// a.java.
			boolean render = boundViewers.containsKey(nextRoom.location.location);
			if (!render && handle != null && handle.showingLocation != null) 
				render = boundViewers.containsKey(handle.showingLocation.location); 
			if (render) {				
				// Runs on the display thread with handle and nextRoom as captured by this loop
				// iteration; old marks are removed first, then the room is dropped or redrawn.
				Display.getDefault().asyncExec(() -> {
					if (handle != null && handle.showingLocation != null) {
						//room changed since last time
						SourceViewer viewer = boundViewers.get(handle.showingLocation.location);
						if (viewer != null) {
							IAnnotationModel model = viewer.getAnnotationModel();
							model.removeAnnotation (handle.beamAnnotation);
							model.removeAnnotation (handle.boxAnnotation);
							model.removeAnnotation (handle.nameAnnotation);
							model.removeAnnotation (handle.initialAnnotation);
							handle.reset ();
						}
					}
					
					if (nextRoom.participants.length == 0) {
						this.roomAnnotations.remove(nextRoom.id);
					} else if (nextRoom.containsLocation()) {
						String roomID = nextRoom.id;
						RoomLocation location = nextRoom.location;
						RoomAnnotations lHandle = handle;
						if (lHandle  == null) {
							lHandle = new RoomAnnotations();
							this.roomAnnotations.put(roomID, lHandle);
						}
						try {
							// The callback reads the handle again by room id, so a room removed in
							// the meantime is skipped; a file that can't be found is ignored.
							this.editingService.runInEditor(location.location, false, (h,file) -> {								
								final RoomAnnotations rHandle = this.roomAnnotations.get(roomID);
								if (rHandle == null) {
									return null;
								}
								// Storing the location here makes a later roomsChanged with the
								// same location take the early continue.
								rHandle.showingLocation	= location;								
								try {
									SourceViewer viewer = boundViewers.get(location.location);
									if (viewer != null) {
										setupAnnotationsForRoom (viewer, rHandle);
									}
								} catch (BadLocationException e) {
									CodeTogetherCore.log(e);
								}
								return null;
							});
						} catch (FileNotFoundException e) {
							// ignore
						}
					}
				});
			}
		}
	}

	/**
	 * Drops the handle from the map at once so lookups stop finding it, while the model cleanup
	 * waits for the display thread.
	 */
	private void removeRoomAnnotation(String roomId, RoomAnnotations handle) {
		this.roomAnnotations.remove(roomId);
		Display.getDefault().asyncExec(() -> {
			if (handle.showingLocation != null) {
				//room changed since last time
				SourceViewer viewer = boundViewers.get(handle.showingLocation.location);
				if (viewer != null) {
					IAnnotationModel model = viewer.getAnnotationModel();
					model.removeAnnotation (handle.beamAnnotation);
					model.removeAnnotation (handle.boxAnnotation);
					model.removeAnnotation (handle.nameAnnotation);
					model.removeAnnotation (handle.initialAnnotation);
					handle.reset ();
				}
			}
		});
	}

	/**
	 * Disposes the enhancer and strips each room's annotations from each bound viewer showing its
	 * URI; handles stay in the map with their positions reset.
	 */
	public void removeAnnotations() {
		if (skipAnnotations) {
			return;
		}
		this.enhancer.dispose();		
		for (Map.Entry<String, SourceViewer> entry : this.boundViewers.entrySet()) {
			String uri = entry.getKey();
			SourceViewer viewer = entry.getValue();			
			IAnnotationModel model = viewer.getAnnotationModel();
			for (RoomAnnotations next : this.roomAnnotations.values()) {
				if (next.showingLocation != null && uri.equals(next.showingLocation.location)) {
					model.removeAnnotation(next.beamAnnotation);
					model.removeAnnotation(next.boxAnnotation);
					model.removeAnnotation(next.nameAnnotation);
					model.removeAnnotation(next.initialAnnotation);
					next.reset();
				}
			}
		}			
	}
	
	private void setupAnnotationsForRoom (SourceViewer sourceViewer,
			RoomAnnotations handle) throws BadLocationException {
		IAnnotationModel model = sourceViewer.getAnnotationModel();
		Range newRange = handle.showingLocation.selection;
		Position p; 
		try {
			IDocument doc = sourceViewer.getDocument();
			int start = doc.getLineOffset(newRange.getStart().getLine()) + newRange.getStart().getCharacter();
			int end = doc.getLineOffset(newRange.getEnd().getLine()) + newRange.getEnd().getCharacter();
			p = new Position (start, end - start);
		} catch (Exception e) {
			return;
		}
		// Same selection already drawn: nothing to do.
		if (handle.hasAnnotation && handle.lastSelectionAnnotation != null && handle.lastSelectionAnnotation.equals(p)) {
			return; 
		} 
		
		handle.lastSelectionAnnotation = p;
		// remove selection annotations
		model.removeAnnotation(handle.beamAnnotation);
		model.removeAnnotation(handle.boxAnnotation);
		
		// set name text
		Participant match = this.presence.getParticipantByID(handle.showingLocation.lastDriver);
		String name = "Unknown"; 
		if (match == null && "host".equals(handle.showingLocation.lastDriver)) {
			name = "Host";
		} else if (match != null) {
			name = match.name;
		}		
		// Texts are set before the self check, so both annotations always carry the latest
		// driver's name.
		handle.initialAnnotation.setText(String.valueOf(Character.toUpperCase(name.charAt(0))));
		handle.nameAnnotation.setText(name);

		// don't show it for myself	
		if (this.connection.getParticipantID().equals(handle.showingLocation.lastDriver)) {
			return;
		}
		
		Position namePosition = new Position (p.offset, 0);
		if (p.length > 0) {
			IDocument doc = sourceViewer.getDocument();				
			int line = doc.getLineOfOffset(p.offset);
			int end = doc.getLineOfOffset(p.offset + p.length);					
			if (end != line) {
				int lastLineOffset = doc.getLineOffset(end);
				if (p.offset + p.length > lastLineOffset) { // more stuff on this line
					namePosition = new Position(lastLineOffset, 0);
				} else {
					namePosition = new Position(doc.getLineOffset(end - 1), 0);
				}
			}					
		}
	    // Selection marks appear only when this participant is not in the room: a beam for a
	    // caret, a box for a range.
	    Room room = this.roomService.getRoomByID(handle.showingLocation.roomID);
	    if (room != null && !room.containsParticipant(this.connection.getParticipantID())) {	    	
	    	// if I'm not in the room, then showing selections for the room is ok
		    if (p.length == 0)
		    	model.addAnnotation (handle.beamAnnotation, p);
		    else 
		    	model.addAnnotation (handle.boxAnnotation, p);
	    }
					
		// name annotation
		boolean useInitial = p.length == 0;
		// Label already shown at this position and in this form: skip re-adding and rescheduling.
		if (    handle.hasAnnotation && 
				handle.lastNameInitialOnly == useInitial &&
				handle.lastNameAnnotation != null &&
				handle.lastNameAnnotation.equals(namePosition)) {			
			return;
		}
		handle.lastNameAnnotation = namePosition;
		handle.lastNameInitialOnly = useInitial;
					
		model.removeAnnotation(handle.nameAnnotation);
		model.removeAnnotation(handle.initialAnnotation);
		// A label had been painted, so the widget is repainted to clear its old box.
		if (handle.hasNameAnnotation) {
			handle.hasNameAnnotation = false;
			sourceViewer.getTextWidget().redraw();
		}
		
		// display the new annotation after 150ms to avoid jittering if user
		// moves the cursor
		if (handle.lastNameJob == null) {
			handle.lastNameJob = new UIJob ("Delayed Controller") {				
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						if (monitor.isCanceled()) 
							return Status.OK_STATUS;
						// A disposed widget gets no model changes, but hasAnnotation is still set.
						if (!sourceViewer.getTextWidget().isDisposed()) {
							IAnnotationModel model = sourceViewer.getAnnotationModel();
							model.removeAnnotation(handle.nameAnnotation);
							model.removeAnnotation(handle.initialAnnotation);												
							if (handle.lastNameInitialOnly) {
								model.addAnnotation(handle.initialAnnotation, handle.lastNameAnnotation);
							} else {
								model.addAnnotation(handle.nameAnnotation, handle.lastNameAnnotation);
							}
							handle.hasNameAnnotation = true;
						}
						handle.hasAnnotation = true;
					} catch (Exception e) {
						// ignore
					}
						return Status.OK_STATUS;
				}
			};
		}
		handle.lastNameJob.cancel();
		handle.lastNameJob.schedule(150);
		
		// there is a room annotation here
		handle.hasAnnotation = true;
	}

	/**
	 * The widget data key marks a StyledText as configured, so repeated connects register
	 * strategies only once. Nothing is registered when the viewer has no painter; an
	 * inlined-annotation support is installed if the viewer lacks one.
	 */
	@SuppressWarnings("deprecation")
	public void configureSourceViewer(StyledText text, SourceViewer viewer) 
			throws NoSuchFieldException, IllegalAccessException {
		if (text.getData("codetogether.annotation") == null) {	
			text.setData("codetogether.annotation", "bound");
									
			AnnotationPainter painter = (AnnotationPainter) fAnnotationPainter.get(viewer);
			if (painter != null) {
				InlinedAnnotationSupport ais = (InlinedAnnotationSupport) fInlinedAnnotationSupport.get(viewer);
				if (ais == null) {
					ais = new InlinedAnnotationSupport ();
					ais.install(viewer, painter);
					fInlinedAnnotationSupport.set(viewer, ais);
				}						
				painter.addDrawingStrategy("codetogether.name", new NameDrawingStrategy());
				painter.addTextStyleStrategy("codetogether.box", new AnnotationPainter.HighlightingStrategy());
				
				painter.addAnnotationType(NAME_TYPE, "codetogether.name");
				painter.addAnnotationType(NAME_TYPE, "codetogether.name");
				painter.addAnnotationType(BOX_TYPE, "codetogether.box");
				painter.addAnnotationType(BEAM_TYPE, "IBEAM");				

				// Name and beam use dark red; the box color follows the Eclipse dark theme, the
				// dev-style dark theme, or the light default.
				Color color = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
				painter.setAnnotationTypeColor(NAME_TYPE, color);
				painter.setAnnotationTypeColor(NAME_TYPE, color);
				Color leftoverSelection; 
				if (PlatformUIUtil.isEclipseDarkTheme()) {
					leftoverSelection = new Color(Display.getDefault(), 60, 60, 60);
				} else if (PlatformUIUtil.isDevStyleDark()) {
					leftoverSelection = new Color(Display.getDefault(), EclipseThemeColors.getColorFromDevStyle("56,72,78"));
				} else {
					leftoverSelection = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
				}
				painter.setAnnotationTypeColor(BOX_TYPE, leftoverSelection);
				painter.setAnnotationTypeColor(BEAM_TYPE, color);
			}			
		}
	}
	
	/**
	 * The painter calls draw with a null GC to invalidate an area and with a GC to paint it; the
	 * null branch measures the box with a temporary GC and asks the widget to redraw that
	 * rectangle.
	 */
	private class NameDrawingStrategy implements AnnotationPainter.IDrawingStrategy {
		public FontData lastFD;
		public Font lastFont;

		public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length,
				Color color) {
			
			String name = annotation.getText();
			if (name == null) {
				name = "?";
			}		
			
			if (gc != null) {
				Rectangle box = calculateBox(annotation, gc, textWidget, offset, name);
				gc.setForeground (color);
				gc.setBackground (color);
				gc.fillRectangle (box);
				gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				gc.drawText(name, box.x + 2, box.y, true);				
			} else {
				gc = new GC (textWidget);
				Rectangle box = calculateBox(annotation, gc, textWidget, offset, name);
				gc.dispose();
				textWidget.redraw(box.x, box.y, box.width, box.height, true);
			}
			
		}

		/**
		 * The box starts one pixel short of a full line height below the top of the line at
		 * offset, using a font one point smaller. A one-letter label is centered on the offset:
		 * text 8 px wide gives a 12 px box shifted left by 6. The box is kept at least 2 px right
		 * of the client area's left edge.
		 */
		public Rectangle calculateBox(Annotation annotation, GC gc, StyledText textWidget, int offset, String name) {
			Point left = textWidget.getLocationAtOffset(offset);
			int x1 = left.x;
			int y1 = left.y;
			
			// move name below the current line
			y1 += textWidget.getLineHeight(offset) - 1;
			
			
			FontData fd = textWidget.getFont().getFontData()[0];			
			// The smaller font is rebuilt only when the widget's font data changes, and the one it
			// replaces is disposed.
			if (lastFD == null || !fd.equals(this.lastFD)) {
				this.lastFD = fd;
				
				Font toDispose = this.lastFont;
				this.lastFont = new Font(textWidget.getShell().getDisplay(),  fd.getName(), fd.getHeight() - 1, SWT.NORMAL);
				if (toDispose != null) {
					toDispose.dispose();
				}
				// A dispose listener is added each time the font changes; it disposes the current
				// font when the widget goes away.
				textWidget.addDisposeListener(e -> { 					
					if (!this.lastFont.isDisposed()) {
						this.lastFont.dispose();
					}
				});
			}
			
			gc.setFont(this.lastFont);
			Point size = gc.textExtent(name);
			
			int targetX = name.length() == 1 ? x1 - (size.x + 4) / 2 : x1;			
			Rectangle box = new Rectangle(Math.max(textWidget.getClientArea().x + 2, targetX), y1, size.x + 4, size.y);
			
			return box;
		}
	}

}
