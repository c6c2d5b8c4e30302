/*
 * Counts RESTful web service invocations from monitoring data and reports them as an HTML
 * fragment. accept adds the long value of each record named "execution" whose path falls under the
 * fixed node path, getDescription turns the running total into a sentence, and reset clears it.
 */
package com.privavik.eclipse.rest.ui.metrics;

import com.privavik.eclipse.monitor.BaseDescribingMetricsVisitor;
import com.privavik.eclipse.monitor.IMetricsData;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RESTMetricsVisitor extends BaseDescribingMetricsVisitor {
    private static final IPath NODE_PATH = new Path("webclipse/restinspect/endpoint"); //$NON-NLS-1$
    
    private long inspectsCount;
    
    @Override
    public String getDescription() {
        // A total of zero or less yields an empty description; a total of 1 gives the singular
        // "service", and 2 or more gives "services".
        if (inspectsCount>0) {
            String services = inspectsCount > 1 ? "services" : "service";
            return String.format("<p>- Invoked <b>%d</b> RESTful web %s</p>", inspectsCount, services); //$NON-NLS-1$
        }
        
        return ""; //$NON-NLS-1$
    }

    public void accept(IMetricsData data) {
        if (shouldRecord("execution", data)) { //$NON-NLS-1$
            inspectsCount += getLongIntValue(data);
        }
    }

    private boolean shouldRecord(String name, IMetricsData data) {
        // The prefix test also accepts records whose path lies deeper below the node path.
        if (data.getName().equals(name) && getNodePath().isPrefixOf(data.getPath())) {
            return true;
        }
        
        return false;
    }

    public IPath getNodePath() {
        return NODE_PATH ;
    }

    @Override
    public void reset() {
        inspectsCount = 0;
    }
}
