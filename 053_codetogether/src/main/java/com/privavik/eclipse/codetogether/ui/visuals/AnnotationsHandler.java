/*
 * Draws remote participants' selections in Eclipse source viewers as annotations: a caret-like
 * beam for an empty selection, a highlighted box for a range, and a label with the driver's name
 * or initial. Rooms from the room service are tracked in roomAnnotations by room id, and editors
 * registered through connect are tracked in boundViewers by URI. roomsChanged matches the two and
 * hands work to the SWT display thread, where setupAnnotationsForRoom turns the LSP range into
 * document offsets and adds annotations. Private SourceViewer fields are reached by reflection,
 * and configureSourceViewer, called from connect, installs the painter strategies for the custom
 * types. connect, disconnect and removeAnnotations also forward to an editor enhancer manager.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.ui.EclipseThemeColors;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import org.eclipse.lsp4j.Range;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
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
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class AnnotationsHandler implements IRoomService.IRoomsChangedListener {
    /**
     * Annotation type ids registered with the painter in configureSourceViewer: BEAM_TYPE maps to
     * the painter's built-in IBEAM strategy and BOX_TYPE to a highlighting text style.
     */
    private static final String BEAM_TYPE = "com.privavik.eclipse.codetogether.selection.beam";
    private static final String BOX_TYPE = "com.privavik.eclipse.codetogether.selection.box";
    private static final String NAME_TYPE = "com.privavik.eclipse.codetogether.selection.name";
    /**
     * Holds the same string as NAME_TYPE, so the initial annotation is drawn by the same
     * NameDrawingStrategy as the full name and gets the same colour.
     */
    private static final String INITIAL_TYPE = "com.privavik.eclipse.codetogether.selection.name";

    /**
     * Per-room state: four annotation objects reused for the room's lifetime, the location
     * currently shown, and the positions last added, which setupAnnotationsForRoom compares
     * against so unchanged selections cause no model updates.
     */
    private class RoomAnnotations {
        final Annotation beamAnnotation = new Annotation(BEAM_TYPE,
                false, "");
        final Annotation boxAnnotation = new Annotation(BOX_TYPE,
                false, "");
        final Annotation nameAnnotation = new Annotation(NAME_TYPE,
                false, "");
        final Annotation initialAnnotation = new Annotation(INITIAL_TYPE, false,
                "");

        /**
         * Location whose file and selection the annotations reflect; its URI is matched against
         * boundViewers keys by disconnect, reconnect, connect and removeAnnotations. For rooms
         * first seen in roomsChanged it stays null until the editor callback sets it.
         */
        RoomLocation showingLocation;

        public Position lastSelectionAnnotation;
        public Position lastNameAnnotation;
        /**
         * True when the label shows only the initial, i.e. the selection is empty; the delayed
         * name job reads it when it runs to choose which annotation to add.
         */
        public boolean lastNameInitialOnly = true;
        /**
         * Single reusable job that adds the label; created on first need and cancelled and
         * rescheduled on each selection change.
         */
        public UIJob lastNameJob;
        /**
         * Set once annotations were scheduled or added; together with the cached positions it lets
         * setupAnnotationsForRoom return early when nothing moved.
         */
        public boolean hasAnnotation;
        /**
         * True once the delayed job actually added a label, so the next change knows a redraw is
         * needed to erase it.
         */
        public boolean hasNameAnnotation;

        /**
         * Clears the cached positions so the next setupAnnotationsForRoom redraws from scratch,
         * and cancels a pending label job so it cannot add a label after the annotations were
         * removed. The annotation objects, showingLocation and hasNameAnnotation are left as they
         * are.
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
     * Reflective handles to private SourceViewer fields, shared by all instances and looked up
     * once. If either field is absent, skipAnnotations is set; then connect, reconnect, disconnect
     * and removeAnnotations return early and later instances never register the room listener.
     */
    private static Field fAnnotationPainter;
    private static Field fInlinedAnnotationSupport;
    private static boolean skipAnnotations;

    /**
     * Synchronized because the maps are used both from the worker-pool task in the constructor and
     * from display-thread runnables.
     */
    private Map<String, SourceViewer> boundViewers = Collections.synchronizedMap(new HashMap<String, SourceViewer>());
    /**
     * Entries are added for rooms that have a location and removed when the service no longer
     * knows the room or it has no participants.
     */
    private Map<String, RoomAnnotations> roomAnnotations = Collections
            .synchronizedMap(new HashMap<String, RoomAnnotations>());
    private IPresenceService presence;
    private IRoomService roomService;
    private IEditingService editingService;
    private AbstractEditorEnhancerManager enhancer;
    

    /**
     * The enhancer is created before the reflection check, so it works even when annotations are
     * skipped. Listener registration and seeding run on the RPC worker pool; seeded rooms get a
     * RoomAnnotations with showingLocation set, but nothing is drawn until connect binds a viewer
     * for that URI.
     */
    public AnnotationsHandler(IPresenceService presenceService,
            EclipseEditingService editingService, IRoomService roomService) {
        this.roomService = roomService;
        this.editingService = editingService;
        this.presence = presenceService;
        enhancer = new EditorEnhancerManager(editingService, presenceService, roomService);
        if (skipAnnotations) {
            return;
        }
        // the painter and inlined annotation support are private to SourceViewer
        try {
            if (fAnnotationPainter == null) {
                fAnnotationPainter = SourceViewer.class.getDeclaredField("fAnnotationPainter");
                fAnnotationPainter.setAccessible(true);
            }
            if (fInlinedAnnotationSupport == null) {
                fInlinedAnnotationSupport = SourceViewer.class.getDeclaredField("fInlinedAnnotationSupport");
                fInlinedAnnotationSupport.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            skipAnnotations = true;
            return;
        }
        RpcWorkerPool.getInstance().add(() -> {
            // add the room change listener
            roomService.addRoomsChangedListener(this);

            // initialize from any already known rooms
            for (Room next : roomService.getKnownRooms()) {
                if (next.containsLocation()) {
                    RoomAnnotations ann = new RoomAnnotations();
                    ann.showingLocation = next.location;
                    roomAnnotations.put(next.id, ann);
                }
            }
        });
    }

    /**
     * Forgets the viewer for uri and resets each room shown there without touching the model, so a
     * later connect for the same URI sees hasAnnotation false and redraws.
     */
    public void disconnect(String uri) {
        enhancer.disconnect(uri);
        if (skipAnnotations) {
            return;
        }
        boundViewers.remove(uri);
        for (RoomAnnotations handle : roomAnnotations.values()) {
            if (handle.showingLocation != null && handle.showingLocation.location.equals(uri)) {
                handle.reset();
            }
        }
    }
    
    /**
     * Handles an editor whose input URI changes: annotations of rooms shown at oldURI are removed
     * from this viewer's model and reset, then connect binds newURI. showingLocation is kept, so
     * connect only redraws rooms whose location already equals newURI.
     */
    public void reconnect(String oldURI, String newURI, ISourceViewer viewer) {
        if (skipAnnotations || !(viewer instanceof SourceViewer)) {
            return;
        }
        IAnnotationModel model = viewer.getAnnotationModel();
        for (RoomAnnotations handle : roomAnnotations.values()) {
            if (handle.showingLocation != null
                    && handle.showingLocation.location.equals(oldURI)) {
                model.removeAnnotation(handle.beamAnnotation);
                model.removeAnnotation(handle.boxAnnotation);
                model.removeAnnotation(handle.nameAnnotation);
                model.removeAnnotation(handle.initialAnnotation);
                handle.reset();
            }
        }
        connect (newURI, viewer);
    }

    /**
     * Non-SourceViewer viewers only reach the enhancer. Exceptions, including reflection failures
     * from configureSourceViewer and bad locations from setupAnnotationsForRoom, are logged rather
     * than thrown.
     */
    public void connect(String uri, ISourceViewer viewer) {
        enhancer.connect(uri, viewer);
        if (skipAnnotations || !(viewer instanceof SourceViewer)) {
            return;
        }
        SourceViewer sourceViewer = (SourceViewer) viewer;

        boundViewers.put(uri, sourceViewer);

        try {
            StyledText text = viewer.getTextWidget();
            configureSourceViewer(text, sourceViewer);

            // reactivate the existing room annotations
            for (RoomAnnotations handle : roomAnnotations.values()) {
                if (handle.showingLocation != null
                        && handle.showingLocation.location.equals(uri)) {
                    setupAnnotationsForRoom(sourceViewer, handle);
                }
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }
    
    

    /**
     * Ignores its argument and re-reads known rooms from the service. The first pass drops state
     * for rooms the service no longer knows or that are empty; the second clears annotations where
     * the room has no location or the host drives, skips unchanged rooms and rooms with no bound
     * viewer for the old or new file, and updates the rest on the display thread.
     */
    @Override
    public void roomsChanged(Room[] rooms) {
        Room[] room = roomService.getKnownRooms();
        Map<String, RoomAnnotations> toRemove = new HashMap<String, RoomAnnotations>();
        // Collected under the map lock and removed afterwards, because removeRoomAnnotation
        // modifies roomAnnotations and would break this keySet iteration.
        synchronized (roomAnnotations) {
            for (String nextRoomId : roomAnnotations.keySet()) {
                Room candidate = roomService.getRoomByID(nextRoomId);
                if (candidate == null || candidate.participants.length == 0) {
                    toRemove.put(nextRoomId, roomAnnotations.get(nextRoomId));
                }
            }
        }
        if (!toRemove.isEmpty()) {
            for (String roomId : toRemove.keySet()) {
                RoomAnnotations handle = toRemove.get(roomId);
                removeRoomAnnotation (roomId, handle);;
            }
        }
        for (Room nextRoom : room) {
            RoomAnnotations handle = roomAnnotations.get(nextRoom.id);
            // Host-driven rooms get no overlay; setupAnnotationsForRoom likewise returns before
            // adding anything when the last driver is the host.
            if (!nextRoom.containsLocation() || "host".equals(nextRoom.driver())) {
                if (handle != null && handle.hasAnnotation) {
                    removeRoomAnnotation (nextRoom.id, handle);
                }
                continue;
            }
            if (handle != null && Objects.equals(nextRoom.location, handle.showingLocation) && nextRoom.participants.length != 0) {
                // no change, leave what is there alone
                continue;
            }

            // ensure that there is something bound...
            boolean render = boundViewers.containsKey(nextRoom.location.location);
            // A room moving away from a bound file is still processed so its old annotations get
            // removed, even if its new file has no viewer.
            if (!render && handle != null && handle.showingLocation != null) {
                render = boundViewers.containsKey(handle.showingLocation
                        .location);
            }
            if (!render) {
                continue;
            }

            // Model and widget changes happen on the display thread; handle and nextRoom are the
            // values captured in this iteration, not re-read.
            Display.getDefault().asyncExec(() -> {
                // remove the annotations
                if (handle != null && handle.showingLocation != null) {
                    SourceViewer viewer = boundViewers
                            .get(handle.showingLocation.location);
                    if (viewer != null) {
                        IAnnotationModel model = viewer
                                .getAnnotationModel();
                        if (model != null) {
                            model.removeAnnotation(handle.beamAnnotation);
                            model.removeAnnotation(handle.boxAnnotation);
                            model.removeAnnotation(handle.nameAnnotation);
                            model.removeAnnotation(handle.initialAnnotation);
                        }
                        handle.reset();
                    }
                }

                // should we remove the entry?
                if (nextRoom.participants.length == 0) {
                    roomAnnotations.remove(nextRoom.id);
                } else if (nextRoom.containsLocation()) {
                    // setup the annotations
                    String roomID = nextRoom.id;
                    RoomLocation location = nextRoom.location;
                    // Local copy because the captured handle is effectively final; a room seen for
                    // the first time gets a new entry here.
                    RoomAnnotations lHandle = handle;
                    if (lHandle == null) {
                        lHandle = new RoomAnnotations();
                        roomAnnotations.put(roomID, lHandle);
                    }
                    try {
                        // Inside the callback the entry is re-read by room id, so a room removed
                        // in the meantime is skipped, and showingLocation is set only there before
                        // drawing.
                        editingService.runInEditor(location.location, false, (h, file) -> {
                            RoomAnnotations rHandle = roomAnnotations
                                    .get(roomID);
                            if (rHandle == null) {
                                return null;
                            }
                            rHandle.showingLocation = location;
                            try {
                                SourceViewer viewer = boundViewers
                                        .get(location.location);
                                if (viewer != null) {
                                    setupAnnotationsForRoom(viewer, rHandle);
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

    /**
     * The map entry goes at once so later lookups see the room gone, while the model is cleared on
     * the display thread through the captured handle. If no viewer is bound for the shown URI, the
     * handle is not reset.
     */
    private void removeRoomAnnotation(String roomId, RoomAnnotations handle) {
        roomAnnotations.remove(roomId);
        Display.getDefault().asyncExec(() -> {
            if (handle.showingLocation != null) {
                SourceViewer viewer = boundViewers
                        .get(handle.showingLocation.location);
                if (viewer != null) {
                    IAnnotationModel model = viewer
                            .getAnnotationModel();
                    model.removeAnnotation(handle.beamAnnotation);
                    model.removeAnnotation(handle.boxAnnotation);
                    model.removeAnnotation(handle.nameAnnotation);
                    model.removeAnnotation(handle.initialAnnotation);
                    handle.reset();
                }
            }
        });
    }

    /**
     * For each bound viewer, removes and resets the annotations of rooms shown in it; viewers and
     * room entries stay in their maps.
     */
    public void removeAnnotations() {
        if (enhancer != null) {
            enhancer.dispose();
        }
        if (skipAnnotations) {
            return;
        }
        for (Map.Entry<String, SourceViewer> entry : boundViewers.entrySet()) {
            String uri = entry.getKey();
            SourceViewer viewer = entry.getValue();
            IAnnotationModel model = viewer.getAnnotationModel();
            for (RoomAnnotations next : roomAnnotations.values()) {
                if (next.showingLocation == null || !uri.equals(next.showingLocation.location)) {
                    continue;
                }
                model.removeAnnotation(next.beamAnnotation);
                model.removeAnnotation(next.boxAnnotation);
                model.removeAnnotation(next.nameAnnotation);
                model.removeAnnotation(next.initialAnnotation);
                next.reset();
            }
        }
    }

    private void setupAnnotationsForRoom(final SourceViewer sourceViewer,
            RoomAnnotations handle) throws BadLocationException {
        IAnnotationModel model = sourceViewer.getAnnotationModel();
        Range newRange = handle.showingLocation.selection;
        Position p;
        // Any failure computing offsets, such as a line past the document end, skips the update
        // without changing the cached state.
        try {
            IDocument doc = sourceViewer.getDocument();
            int start = doc.getLineOffset(newRange.getStart().getLine())
                    + newRange.getStart().getCharacter();
            int end = doc.getLineOffset(newRange.getEnd().getLine())
                    + newRange.getEnd().getCharacter();
            p = new Position(start, end - start);
        } catch (Exception e) {
            return;
        }

        if (handle.hasAnnotation && handle.lastSelectionAnnotation != null
                && handle.lastSelectionAnnotation.equals(p)) {
            // no changes, leave as it is
            return;
        }

        handle.lastSelectionAnnotation = p;

        // remove old handle.beamAnnotation
        model.removeAnnotation(handle.beamAnnotation);
        model.removeAnnotation(handle.boxAnnotation);

        // setup new ones
        Participant match = presence
                .getParticipantByID(handle.showingLocation.lastDriver);
        String name = "Unknown";
        if (match == null && "host".equals(handle.showingLocation.lastDriver)) {
            name = "Host";
        } else if (match != null) {
            name = match.name;
        }
        handle.initialAnnotation.setText(String
                .valueOf(Character.toUpperCase(name.charAt(0))));
        handle.nameAnnotation.setText(name);

        // Label texts are already updated, but for the host nothing is added; the beam and box
        // were removed above.
        if ("host".equals(handle.showingLocation.lastDriver)) {
            //no annotations to be displayed
            return;
        }
        
        Position namePosition = new Position(p.offset, 0);
        if (p.length > 0) {
            IDocument doc = sourceViewer.getDocument();
            // Calculate line
            int line = doc.getLineOfOffset(p.offset);
            int end = doc.getLineOfOffset(p.offset + p.length);
            if (end != line) {
                // if it spans multiple lines place name annotation on the last line
                int lastLineOffset = doc.getLineOffset(end);//nothing read from the next line
                if (p.offset + p.length > lastLineOffset) {
                    //annotation on the next line
                    namePosition = new Position(lastLineOffset, 0);
                } else {
                    //annotation on the same line
                    namePosition = new Position(doc.getLineOffset(end - 1), 0);
                }
            }
        }
        
        Room room = roomService.getRoomByID(handle.showingLocation.roomID);
        // Beam or box is drawn only in rooms without the host; the label below is still scheduled
        // either way.
        if (room != null && !room.containsHost()) {
            if (p.length == 0) {
                model.addAnnotation(handle.beamAnnotation, p);
            } else {
                model.addAnnotation(handle.boxAnnotation, p);
            }
        }
        // An empty selection shows just the initial and a range the full name; the label is left
        // alone when its kind and position are unchanged.
        boolean useInitial = p.length == 0;
        if (handle.hasAnnotation && handle.lastNameInitialOnly == useInitial
                && handle.lastNameAnnotation != null
                && handle.lastNameAnnotation.equals(namePosition)) {
            return;
        }
        handle.lastNameAnnotation = namePosition;
        handle.lastNameInitialOnly = useInitial;
        model.removeAnnotation(handle.nameAnnotation);
        model.removeAnnotation(handle.initialAnnotation);
        // The redraw erases a label NameDrawingStrategy painted, whose box starts at the bottom
        // row of its line, before the new one appears.
        if (handle.hasNameAnnotation) {
            handle.hasNameAnnotation = false;
            sourceViewer.getTextWidget().redraw();
        }
        // The job reads lastNameInitialOnly and lastNameAnnotation when it runs, not when
        // scheduled, so several changes within 150 ms produce one label at the latest position.
        if (handle.lastNameJob == null) {
            handle.lastNameJob = new UIJob("Delayed Controller") {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    try {
                        // Stops when the job was cancelled while running, by reset or a
                        // reschedule.
                        if (monitor.isCanceled()) {
                            return Status.OK_STATUS;
                        }
                        // The editor may have closed during the delay; hasAnnotation is set even
                        // then, so a repeat call with the same position still returns early.
                        if (!sourceViewer.getTextWidget().isDisposed()) {
                            IAnnotationModel model = sourceViewer
                                    .getAnnotationModel();
                            model.removeAnnotation(handle.nameAnnotation);
                            model.removeAnnotation(handle.initialAnnotation);
                            if (handle.lastNameInitialOnly) {
                                model.addAnnotation(handle.initialAnnotation,
                                        handle.lastNameAnnotation);
                            } else {
                                model.addAnnotation(handle.nameAnnotation,
                                        handle.lastNameAnnotation);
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
        handle.lastNameJob.cancel(); // drops a pending run before rescheduling
        handle.lastNameJob.schedule(150);
        // the name annotation is shown after a short delay
        handle.hasAnnotation = true;
    }

    /**
     * Runs once per StyledText, marked through widget data, which is set even when the viewer has
     * no painter. If the viewer lacks inlined annotation support, one is created through the
     * jface.text bundle and installed with the painter, then the name, box and beam strategies and
     * their colours are registered.
     */
    public void configureSourceViewer(StyledText text, SourceViewer viewer)
            throws NoSuchFieldException, IllegalAccessException {
        if (text.getData("codetogether.annotation") != null) {
            return;
        }
        text.setData("codetogether.annotation", "bound");
        
        AnnotationPainter painter = (AnnotationPainter)fAnnotationPainter.get(viewer);
        if (painter != null) {
            Object ais = fInlinedAnnotationSupport.get(viewer);
            if (ais == null) {
                Bundle bundle = Platform.getBundle("org.eclipse.jface.text");
                if (bundle != null) {
                    try {
                        Class<?> clazz = bundle.loadClass("org.eclipse.jface.text.source.inlined.InlinedAnnotationSupport");
                        Method m = clazz.getDeclaredMethod("install", ISourceViewer.class, AnnotationPainter.class);
                        m.setAccessible(true);
                        ais = clazz.newInstance();
                        m.invoke(ais, viewer, painter);
                        fInlinedAnnotationSupport.set(viewer, ais);
                    } catch (Exception e) {
                        CodeTogetherCore.log(e);
                    }
                }
            }
                
            
            painter.addDrawingStrategy("codetogether.name", new NameDrawingStrategy());
            painter.addTextStyleStrategy("codetogether.box", new AnnotationPainter.HighlightingStrategy());
            painter.addAnnotationType(NAME_TYPE, "codetogether.name");
            painter.addAnnotationType(NAME_TYPE, "codetogether.name");
            painter.addAnnotationType(BOX_TYPE, "codetogether.box");
            painter.addAnnotationType(BEAM_TYPE, "IBEAM");
            Color color = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
            
            painter.setAnnotationTypeColor(NAME_TYPE, color);
            painter.setAnnotationTypeColor(NAME_TYPE, color);
            
            Color leftoverSelection;
            
            // Box colour follows the theme: a fixed dark grey for the Eclipse dark theme, a colour
            // built by EclipseThemeColors from its string for DevStyle dark, otherwise the system
            // light-shadow colour.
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
    
    /**
     * Paints a filled box with white text at the annotation's offset, using one cached font one
     * point smaller than the widget's.
     */
    private class NameDrawingStrategy implements AnnotationPainter.IDrawingStrategy {

        public FontData lastFD;
        public Font lastFont;
        
        @Override
        public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {
            String name = annotation.getText();
            if (name == null) {
                name = "?";
            }
            
            // AnnotationPainter passes a null GC to clear; the box is then measured on a temporary
            // GC and that area redrawn.
            if (gc != null) {
                Rectangle box = calculateBox (annotation, gc, textWidget, offset, name);
                gc.setForeground(color);
                gc.setBackground(color);
                gc.fillRectangle(box);
                gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                gc.drawText(name, box.x + 2, box.y, true);
            } else {
                gc = new GC(textWidget);
                Rectangle box = calculateBox (annotation, gc, textWidget, offset, name);
                gc.dispose();
                textWidget.redraw(box.x, box.y, box.width, box.height, true);
            }
        }

        /**
         * Anchors on the last pixel row of the offset's line. Single characters are centred on the
         * offset, longer names start at it, and x is kept at least 2 pixels inside the client
         * area. Example: an initial 8 pixels wide at x 100 gives width 12 and x 100 - 6 = 94.
         */
        public Rectangle calculateBox(Annotation annotation, GC gc, StyledText textWidget, int offset, String name) {

            Point left = textWidget.getLocationAtOffset(offset);
            int x1 = left.x;
            int y1 = left.y;
            y1 += textWidget.getLineHeight(offset) - 1;
            
            FontData fd = textWidget.getFont().getFontData()[0];
            if (lastFD == null || !fd.equals(lastFD)) {
                lastFD = fd;
                Font toDispose = lastFont;
                lastFont = new Font (textWidget.getShell().getDisplay(), fd.getName(), fd.getHeight()-1, SWT.NORMAL);
                if (toDispose != null) {
                    toDispose.dispose();
                }
                // ensure that we dispose this handle at some point
                textWidget.addDisposeListener(e -> {
                    if (!lastFont.isDisposed()) {
                        lastFont.dispose();
                    }
                });
            }
            gc.setFont(lastFont);
            Point size = gc.textExtent(name);
            
            int targetX = name.length() == 1 ? x1 - (size.x + 4) / 2: x1;
            
            Rectangle box = new Rectangle(Math.max(textWidget.getClientArea().x + 2, targetX), y1, size.x + 4, size.y);
            return box;
        }
        
    }
}
