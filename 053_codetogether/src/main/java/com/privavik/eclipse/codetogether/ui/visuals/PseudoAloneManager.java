package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class switches back and forth from pseudo-alone mode.
 * 
 * Pseudo-alone is when we keep emitting our own events while room changes
 * from another driver are being held back. After each own emit a backoff
 * period runs; when it runs out we rejoin the others and fire the last
 * room change that was held back.
 *
 * The pseudo alone also implements the emitting of pseudo-alone status.
 */
public abstract class PseudoAloneManager {
    public enum TriggerReason {
        DETECTED_PSEUDO, BOUNCE_BACK, NOW_DRIVER, TIMER_UPDATE
    }

    /**
     * Backoff values count ticks of DELAY_TO_DETECT_PSEUDO_ALONE (1000 ms), so at most 30 seconds
     * and by default 10 seconds.
     */
    private static final int MAX_BACKOFF_TIME = 30;

    private static final int DEFAULT_BACKOFF_TIME = 10;

    /**
     * If we don't receive any event for us in this time
     * (the clock is reset at every own event emit)
     * then we are in pseudo alone
     */
    private static final int DELAY_TO_DETECT_PSEUDO_ALONE = 1 * 1000;

    private static final int BECOME_DRIVER_TIMEOUT = 1 * 1000;

    /**
     * A timer task that marks us as pseudo alone after a delay since the last
     * emitted event.
     */
    private final class DelayedPseudoAloneDetector extends TimerTask {
        @Override
        public void run() {
            if (disposed) {
                return;
            }
            try {
                detectedPseudoAlone();
            } catch (Throwable t) {
                CodeTogetherCore.log(t);
            }
        }
    }

    /**
     * isActiveChanged is called here before any subclass fields are initialized, so
     * implementations must not depend on them.
     */
    protected PseudoAloneManager(boolean initialDriver, boolean canDrive) {
        this.driving = initialDriver;
        this.canDrive = canDrive;
        isActiveChanged(driving, initialDriver);
    }

    public abstract void roomLocationChanged(Room targetLocation);

    public abstract void isActiveChanged(boolean active, boolean driver);

    /**
     * Shared timer for the backoff and pseudo-alone detection tasks
     */
    static Timer timer = new Timer();

    /**
     * The backoff task. While backoff time remains it reschedules itself
     * every DELAY_TO_DETECT_PSEUDO_ALONE; null when no backoff is running.
     */
    private TimerTask backoffRecentlyEmittedSelection;

    /**
     * The last room change from another driver that was held back during the backoff.
     * 
     * It is fired when we rejoin the others.
     */
    private Room backoffTriggerOnSelectionIdle;

    /** When backoff timer has been started (the first backoff) */
    private long backoffTimerStarted;
    private int backoffRemaining = 0;

    /**
     * A timer task that detects pseudo alone after DELAY_TO_DETECT_PSEUDO_ALONE
     * unless it is cancelled before.
     */
    private TimerTask delayedPseudoAloneDetector;

    /**
     * Whether pseudo alone is detected or not.
     */
    private boolean workingPseudoAlone = false;

    /** When the last event from another driver was received, or -1 if never */
    long lastEventFromOtherDriver = -1;

    /** When the last event from me was emitted */
    long lastEmitFromMe;

    /** 
     * If we are pseudo-alone, what time it is using this status.
     * Not set if not pseudo alone.
     */
    long workingPseudoAloneAt;

    private AbstractEditorEnhancerManager editorEnhancer;

    private String lastMyRoom;

    private boolean backoffRequestingDriver;

    boolean failedToBecomeDriver = false;

    /** Last emit to others was for driving ourselves */
    private boolean driving;

    private final boolean canDrive;

    private boolean disposed;

    /**
     * We emitted some selection-based events
     */
    public synchronized void emittingSelection(boolean resetAuthority) {
        if (resetAuthority) {
            // emittingEvents runs first because it recomputes backoffRemaining; the maximum is set
            // afterwards so it is not overwritten.
            emittingEvents(true);
            backoffRemaining = MAX_BACKOFF_TIME;
            // Moves the start time back by at least 30 s so the next emit computes timeSince of 30
            // or more and keeps the backoff at the maximum. With now = 100000 ms the start becomes
            // at most 70000, and an emit 1 s later gives min(30, 10 + 31) = 30.
            backoffTimerStarted = Math.min(backoffTimerStarted, System.currentTimeMillis() - MAX_BACKOFF_TIME * 1000);
            if (!driving) {
                emitPseudoAloneStatus(TriggerReason.TIMER_UPDATE);
            }
        }
    }

    /**
     * Something was emitted, either requesting driving or not.
     */
    public synchronized void emittingEvents(boolean forDriving) {
        if (disposed) {
            return;
        }
        this.lastEmitFromMe = System.currentTimeMillis();
        // A participant who cannot drive is always treated as only sharing contents.
        if (forDriving && !canDrive) {
            forDriving = false;
        }
        // an explicit event happened - drop any held back room change
        backoffTriggerOnSelectionIdle = null;

        // Kept so a status update is emitted only when the visible countdown actually changes.
        int wasRemaining = backoffRemaining;
        // A pending failure flag is consumed by any new emit, and it forces one status update.
        boolean forceUpdate = failedToBecomeDriver;
        failedToBecomeDriver = false;

        if (backoffRecentlyEmittedSelection == null) {
            backoffTimerStarted = System.currentTimeMillis();
            backoffRemaining = DEFAULT_BACKOFF_TIME;
            backoffRequestingDriver = forDriving;
        } else {
            // The backoff grows with how long activity has lasted. For a backoff started 7 s ago,
            // remaining becomes min(30, 10 + 7) = 17.
            int timeSince = (int) ((System.currentTimeMillis() - backoffTimerStarted) / 1000);
            // always increase by at least the default time 
            // (so that coming from e.g. 0 backoff left, after this it is not 0 again)
            backoffRemaining = Math.min(MAX_BACKOFF_TIME, DEFAULT_BACKOFF_TIME + timeSince);
            // Only one countdown task exists at a time; each emit restarts it a full tick from
            // now.
            backoffRecentlyEmittedSelection.cancel();
            if (!backoffRequestingDriver && forDriving) {
                backoffRequestingDriver = forDriving;
                forceUpdate = true;
            }
        }
        backoffRecentlyEmittedSelection = new DelayedRoomChangeProcessor();
        timer.schedule(backoffRecentlyEmittedSelection, DELAY_TO_DETECT_PSEUDO_ALONE);

        // Most cases mark pseudo-alone at once. Only a driving request with no other-driver event
        // in the last 3000 ms waits one tick for others to answer.
        if (!workingPseudoAlone) {
            // decide if we may be pseudo-alone
            if (!canDrive) {
                // we cannot drive
                detectedPseudoAlone();
            } else if (!backoffRequestingDriver) {
                // we are only sharing contents
                detectedPseudoAlone();
            } else if (System.currentTimeMillis() < lastEventFromOtherDriver + 3000L) {
                // we just recently received another driver event - we are not alone
                detectedPseudoAlone();
            } else {
                // wait and see if something happens now or whether others talk back
                schedulePseudoAloneDetector();
            }
        } else if (!driving) {
            // we were already pseudo-alone
            if (wasRemaining != backoffRemaining || forceUpdate) {
                emitPseudoAloneStatus(TriggerReason.TIMER_UPDATE);
            }
        }
    }

    /**
     * This is also reached from the timer thread. Cancelling the pending detector ensures
     * detection fires once per episode.
     */
    public synchronized void detectedPseudoAlone() {
        //we are indeed in pseudo alone
        workingPseudoAloneAt = System.currentTimeMillis();
        workingPseudoAlone = true;
        if (!driving) {
            isActiveChanged(true, false);
        }
        emitPseudoAloneStatus(TriggerReason.DETECTED_PSEUDO);
        if (delayedPseudoAloneDetector != null) {
            delayedPseudoAloneDetector.cancel();
            delayedPseudoAloneDetector = null;
        }
    }

    /**
     * Status changes are dropped until setEditorEnhancer has been called.
     */
    protected void emitPseudoAloneStatus(TriggerReason reason) {
        if (editorEnhancer != null) {
            editorEnhancer.onPseudoAloneChange(workingPseudoAlone, backoffRemaining, backoffRequestingDriver, reason);
        }
    }

    /**
     * Called if a room change was received from ourselves.
     * 
     * This means that if we previously were pseudo-alone, we are no longer pseudo-alone
     * and we are now driving.
     */
    public synchronized void receivedRoomChangeFromMe(Room room) {
        if (disposed) {
            return;
        }
        if (!canDrive) {
            return;
        }
        // Remembered so that a later change from someone else with a different room id is
        // recognized as a room switch.
        lastMyRoom = room.id;
        boolean shouldEmit = workingPseudoAlone;
        // Our own change went through, so the driving request is satisfied.
        backoffRequestingDriver = false;

        if (!driving) {
            // gaining focus
            driving = true;
            shouldEmit = true;
            isActiveChanged(true, true);
        }
        workingPseudoAlone = false;
        if (delayedPseudoAloneDetector != null) {
            delayedPseudoAloneDetector.cancel();
            delayedPseudoAloneDetector = null;
        }
        if (shouldEmit) {
            emitPseudoAloneStatus(TriggerReason.NOW_DRIVER);
        }
    }

    /**
     * We got a room change, presumably from another driver.
     * 
     * @return whether this room change is held back during the current backoff
     *         and should be ignored
     */
    public synchronized boolean shouldIgnoreRoomChangeFromAnother(Room room) {
        if (disposed) {
            return true;
        }
        // This branch dereferences editorEnhancer, so setEditorEnhancer must have been called
        // before room changes arrive.
        if (lastMyRoom != null && !lastMyRoom.equals(room.id)) {
            // the room changed - reset and follow the other driver
            resetBackoff();
            workingPseudoAlone = false;
            // next change should recompute
            editorEnhancer.forceRefresh = true;
            lastMyRoom = room.id;
            lastEventFromOtherDriver = System.currentTimeMillis();
            // Zeroing the last emit makes the "no emit for over a second" check true until we emit
            // again.
            lastEmitFromMe = 0;
            failedToBecomeDriver = false;
            driving = false;
            if (delayedPseudoAloneDetector != null) {
                delayedPseudoAloneDetector.cancel();
                delayedPseudoAloneDetector = null;
            }
            isActiveChanged(false, false);
            emitPseudoAloneStatus(TriggerReason.BOUNCE_BACK);
            return false;
        }
        // from somebody else, we should lose focus
        if (driving) {
            driving = false;
            // The active-but-not-driver callback is only sent while a backoff runs; otherwise
            // focus is lost silently.
            if (backoffRecentlyEmittedSelection != null) {
                isActiveChanged(true, false);
            }
        }
        lastMyRoom = room.id;
        lastEventFromOtherDriver = System.currentTimeMillis();
        if (backoffRecentlyEmittedSelection != null) {
            // there is a pending backoff - hold the room change back
            backoffTriggerOnSelectionIdle = room;
            if (!workingPseudoAlone) {
                // we are not yet pseudo-alone - at least now we know for sure
                detectedPseudoAlone();
            } else if (!failedToBecomeDriver && (lastEmitFromMe + DELAY_TO_DETECT_PSEUDO_ALONE < System.currentTimeMillis())) {
                // we were pseudo-alone, we recently tried to get driver but failed
                failedToBecomeDriver = true;
                // Set once per failure and cleared by the next emit or a room switch.
                emitPseudoAloneStatus(TriggerReason.TIMER_UPDATE);
            }
            // True tells the caller to drop this change; the held-back room is replayed later by
            // rejoinOthers.
            return true;
        }
        return false;
    }

    private synchronized void schedulePseudoAloneDetector() {
        if (delayedPseudoAloneDetector != null) {
            delayedPseudoAloneDetector.cancel();
        }
        delayedPseudoAloneDetector = new DelayedPseudoAloneDetector();
        timer.schedule(delayedPseudoAloneDetector, DELAY_TO_DETECT_PSEUDO_ALONE);
    }

    /**
     * Timer task counting down the backoff, one step every DELAY_TO_DETECT_PSEUDO_ALONE.
     * 
     * When the backoff runs out, we rejoin the others and reset the backoff;
     * otherwise the task reschedules itself.
     */
    private final class DelayedRoomChangeProcessor extends TimerTask {
        @Override
        public void run() {
            if (disposed) {
                return;
            }
            try {
                // Locks the manager so the countdown sees the same state as the synchronized
                // methods.
                synchronized (PseudoAloneManager.this) {
                    backoffRemaining--;
                    if (backoffRemaining <= 0) {
                        // rejoinOthers must run before resetBackoff, because resetBackoff clears
                        // the held-back room it needs to fire.
                        rejoinOthers();
                        resetBackoff();
                    } else {
                        // No own emit for over a second while the backoff runs counts as a failed
                        // attempt to become driver.
                        if (!failedToBecomeDriver && (lastEmitFromMe + DELAY_TO_DETECT_PSEUDO_ALONE < System.currentTimeMillis())) {
                            failedToBecomeDriver = true;
                        }
                        // A TimerTask cannot be scheduled twice, so each tick schedules a new
                        // instance.
                        backoffRecentlyEmittedSelection = new DelayedRoomChangeProcessor();
                        timer.schedule(backoffRecentlyEmittedSelection, DELAY_TO_DETECT_PSEUDO_ALONE);

                        if (workingPseudoAlone && !driving) {
                            emitPseudoAloneStatus(TriggerReason.TIMER_UPDATE);
                        }
                    }
                }
            } catch (Throwable t) {
                CodeTogetherCore.log(t);
            }
        }
    }

    public void setEditorEnhancer(AbstractEditorEnhancerManager editorEnhancer) {
        this.editorEnhancer = editorEnhancer;
    }

    public synchronized void resetBackoff() {
        if (backoffRecentlyEmittedSelection != null) {
            backoffRecentlyEmittedSelection.cancel();
        }
        backoffRecentlyEmittedSelection = null;
        backoffTriggerOnSelectionIdle = null;
        backoffRemaining = 0;
        backoffRequestingDriver = false;
    }

    public void rejoinOthers() {
        if (disposed) {
            return;
        }
        if (backoffRecentlyEmittedSelection != null) {
            backoffRecentlyEmittedSelection.cancel();
            backoffRecentlyEmittedSelection = null;
            backoffRemaining = 0;
        }
        Room toFire = backoffTriggerOnSelectionIdle;
        backoffRecentlyEmittedSelection = null;
        backoffRequestingDriver = false;
        // A held-back room is only fired when we were pseudo-alone; otherwise it is discarded.
        if (workingPseudoAlone) {
            workingPseudoAlone = false;
            if (toFire == null) {
                // nothing held back - use our current room
                if (editorEnhancer != null) {
                    toFire = editorEnhancer.getMyRoom();
                }
            }
            emitPseudoAloneStatus(TriggerReason.BOUNCE_BACK);
            isActiveChanged(false, false);
        } else {
            toFire = null;
        }

        // fire last event if any
        if (toFire != null) {
            Room fRoom = toFire;
            // Fired on the worker pool, so roomLocationChanged runs outside this call and outside
            // any lock held by the caller.
            RpcWorkerPool.getInstance().add(() -> roomLocationChanged(fRoom));
            editorEnhancer.forceRefresh = true;
        }
    }

    public void dispose() {
        // Set first so tasks already running return early. The static timer is shared and is never
        // cancelled here.
        disposed = true;
        if (delayedPseudoAloneDetector != null) {
            delayedPseudoAloneDetector.cancel();
            delayedPseudoAloneDetector = null;
        }
        if (backoffRecentlyEmittedSelection != null) {
            backoffRecentlyEmittedSelection.cancel();
            backoffRecentlyEmittedSelection = null;
        }
    }

    public boolean canDrive() {
        return canDrive;
    }

    public boolean isDriving() {
        return driving;
    }

    public synchronized void releasedDriver(String newDriverId) {
        // somebody else has requested driver - we need to let them
        driving = false;
        // and do as if we are not driving anymore
        resetBackoff();
        workingPseudoAlone = false;
        failedToBecomeDriver = false;

        // Assumes an editor enhancer and a current room are present. RoomLocation.copy replaces
        // the location before lastDriver is set, rather than editing the existing object.
        Room cRoom = editorEnhancer.getMyRoom();
        if (cRoom.location != null) {
            cRoom.location = RoomLocation.copy(cRoom.location);
            cRoom.location.lastDriver = newDriverId;
        }

        // do as if we lost driving
        isActiveChanged(false, false);
        emitPseudoAloneStatus(TriggerReason.BOUNCE_BACK);

        // fire last event if any
        Room fRoom = cRoom;
        RpcWorkerPool.getInstance().add(() -> roomLocationChanged(fRoom));
        editorEnhancer.forceRefresh = true;

        // simulate a received room change (so that we reset things)
        this.lastEventFromOtherDriver = System.currentTimeMillis();
    }

    /**
     * Return whether pseudo-alone mode is currently active
     */
    public boolean isPseudoAlone() {
        return workingPseudoAlone;
    }
}
