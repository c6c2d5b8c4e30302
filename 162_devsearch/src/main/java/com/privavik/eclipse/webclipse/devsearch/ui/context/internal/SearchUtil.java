/*
 * Static helpers for the search feature: checking whether an OSGi bundle is present, and running a
 * search for a workbench part and selection through the workbench help system.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal;

import com.privavik.eclipse.webclipse.devsearch.ui.context.DevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.help.WorkbenchHelpSystem;
import org.osgi.framework.Bundle;

public class SearchUtil {

      private SearchUtil(){
      }
      
      public static boolean isBundleInstalled( String id) {
        Bundle bundle = Platform.getBundle(id);
        if (bundle == null) {
            return false;
        }
        // OSGi state constants rise from UNINSTALLED upward, so an installed, resolved, starting,
        // stopping or active bundle all count as present.
        if (bundle.getState() > Bundle.UNINSTALLED) {
            return true;
        }
        return false;      
      }
      
      /**
       * Builds a non-auto context, so the selection calculators that skip auto-search take part.
       * It switches the help system to the custom id only for the search and the results display,
       * then resets the id to null so later help requests use the default.
       */
      public static void doSearch( IWorkbenchPart part, ISelection selection) {
          
        // create search context
        IDevSearchContext context = new DevSearchContext(part, selection, false);

        // activate help system
        WorkbenchHelpSystem helpSystem = (WorkbenchHelpSystem) PlatformUI
                .getWorkbench().getHelpSystem();
        helpSystem.setDesiredHelpSystemId("com.privavik.help");

        // perform search
        helpSystem.search(context.getSearchPhrase());

        // display results view
        helpSystem.displaySearch();

        // restore default help system id
        helpSystem.setDesiredHelpSystemId(null);        
      }
}
