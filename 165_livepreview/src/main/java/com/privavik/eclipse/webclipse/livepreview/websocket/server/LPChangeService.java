/*
 * A process-wide singleton that sends browser-bound HTML and CSS events through LPBrowserManager
 * after a license check. It counts one applied change for metrics only when browser sessions are
 * active. It also keeps, per deployment ID, a history of event messages and the last selection
 * message. Both maps are plain HashMaps; only getInstance is synchronized.
 */
package com.privavik.eclipse.webclipse.livepreview.websocket.server;

import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.webclipse.livepreview.LPMetricsProvider;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPElementID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.code.livepreview.events.LPCSSEvent;
import com.privavik.eclipse.code.livepreview.events.LPEvent;
import com.privavik.eclipse.code.livepreview.events.LPHighlightEvent;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import com.privavik.eclipse.code.livepreview.websocket.server.PopUpType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public class LPChangeService
{
    public class HistoryEvent
    {
        public String message;
        public LPFileID fileID;

    }

    /**
     * Holds the last selection message for each deployment ID. getLastSelection returns null when
     * none has been set or it was cleared.
     */
    private Map<Integer, String> lastSelections = new HashMap<>();

    private static LPChangeService singleton;

    private LPChangeService()
    {
    }

    String url;

    /**
     * Holds an event history list for each deployment ID. getHistory creates each list the first
     * time it is asked for.
     */
    private Map<Integer, ArrayList<HistoryEvent>> histories = new HashMap<>();

    private static final String DB_EVENTS_HISTORY = "events.history"; //$NON-NLS-1$

    /**
     * The lazy creation runs under the class lock, so concurrent first calls still share one
     * instance.
     */
    public static synchronized LPChangeService getInstance()
    {
        if (singleton == null)
        {
            singleton = new LPChangeService();
        }
        return singleton;
    }

    public void handleNewEvent(LPEvent evt)
    {
        if (evt.getLpId() == null)
        {
            if (evt instanceof LPHighlightEvent)
            {
                // Handle the case for the Update/Remove events.
                Set<LPElementID> ids = ((LPHighlightEvent) evt).getLpIds();
                // The event is sent once, for the first ID whose file passes the license check,
                // and the loop then stops. Each ID that fails before that shows its own license
                // pop-up, so three failing IDs give three pop-ups.
                for (LPElementID elemId : ids)
                {
                    if (checkLicense(elemId.toFileID()))
                    {
                        LPBrowserManager.getInstance().triggerHTMLEvent(evt);
                        if (LPBrowserManager.getInstance().hasActiveSessions())
                        {
                            LPMetricsProvider.changeApplied();
                        }
                        break;
                    }
                }
            }

            // An event without an ID that is not a highlight event is dropped without being sent.
            return;
        }
        if (checkLicense(evt.getLpId().toFileID()))
        {
            LPBrowserManager.getInstance().triggerHTMLEvent(evt);
            if (LPBrowserManager.getInstance().hasActiveSessions())
            {
                LPMetricsProvider.changeApplied();
            }
        }
    }

    public void triggerNewCSSEvent(LPCSSEvent event)
    {
        if (checkLicense(event.getFileID()))
        {
            LPBrowserManager.getInstance().handleCSSEvent(event);
            if (LPBrowserManager.getInstance().hasActiveSessions())
            {
                LPMetricsProvider.changeApplied();
            }
        }
    }

    /**
     * The entry goes into the history of the file's deployment, and getHistory creates that list
     * if it does not exist yet.
     */
    public void appendToHistory(LPFileID fileID, String eventMsg)
    {
        HistoryEvent event = new HistoryEvent();
        event.message = eventMsg;
        event.fileID = fileID;

        getHistory(fileID.getDeploymentID()).add(event);
    }

    /**
     * Returns the stored list itself rather than a copy, which is why appendToHistory can add to
     * it directly.
     */
    public List<HistoryEvent> getHistory(Integer deploymentID)
    {
        ArrayList<HistoryEvent> res = histories.get(deploymentID);
        if (res == null)
        {
            res = new ArrayList<>();
            histories.put(deploymentID, res);
        }
        return res;
    }

    public void setLastSelection(int deploymentID, String eventMsg)
    {
       lastSelections.put(deploymentID, eventMsg);
    }

    public String getLastSelection(int deploymentID)
    {
       return lastSelections.get(deploymentID);
    }

    public void clearEventHistoryCacheFor(LPFileID fileID)
    {
        if (fileID == null)
        {
            return;
        }
        ArrayList<HistoryEvent> res = histories.get(fileID.getDeploymentID());
        if (res == null)
        {
            return;
        }
        // Removing through the iterator lets entries be deleted while walking the list. Only
        // entries whose fileID equals the given one are removed.
        Iterator<HistoryEvent> iter = res.iterator();

        while(iter.hasNext()){
            HistoryEvent next = iter.next();
            if(next.fileID.equals(fileID)){
                iter.remove();
            }
        }

    }

    /**
     * When the check fails, a pop-up is shown for the file and false is returned. With Webclipse
     * running and an empty current licensee the pop-up type is PointsLimitExcedded; in every other
     * failing case it is LicenseExpired.
     */
    public boolean checkLicense(LPFileID lpFileID)
    {
        if (!vU.BPW__111164asdlkfjw2asl_23(false, false))
        {
            if (PlatformUtil.isWebclipse() && LicenseUtil.getCurrentLicensee().isEmpty())
            {
                LPBrowserManager.getInstance().displayLicensePopUp(lpFileID, PopUpType.PointsLimitExcedded);
            }
            else
            {
                LPBrowserManager.getInstance().displayLicensePopUp(lpFileID, PopUpType.LicenseExpired);
            }
            return false;
        }
        return true;
    }

    public void clearCacheFor(IFile file) throws LivePreviewCoreException
    {
        // Each deployment that maps the file gets its own read-write transaction. The file's ID is
        // looked up or created in that deployment, and that ID's history entries are cleared.
        List<LPDeploymentID> deployments = LPMappingService.getInstance().getDeploymentsFor(file);
        for (LPDeploymentID deployment : deployments)
        {
            LPTransaction txn = LPMappingService.getInstance().newReadWriteTransactionFor(deployment);
            try
            {
                LPFileID fileID = LPMappingService.getInstance().getOrCreateUniqueIDForFile(txn, file);
                clearEventHistoryCacheFor(fileID);
            }
            finally
            {
                // The commit sits in finally, so the transaction is committed even when the ID
                // lookup or the clearing throws.
                txn.getTransaction().commit();
            }
        }
    }

    public void clearLastSelection(int deploymentID)
    {
        // The key is boxed to match the map's Integer keys.
        lastSelections.remove(Integer.valueOf(deploymentID));
    }
}
