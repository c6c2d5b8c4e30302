/*
 * Builds the ordered list of context calculators once, when the class loads. These calculators
 * derive properties such as resource, has-errors, exception, search-phrase and search engines from
 * the current part and selection. The static initializer creates thirteen calculators grouped by
 * the property they produce, drops those whose isEnabled returns false, and freezes the list.
 * getContextCalculators hands that one shared list to every caller. Insertion order is kept, and
 * several later calculators read properties that earlier ones produce; for example, the
 * search-engine calculators read exception and has-errors, and the exception search-phrase
 * calculator reads exception.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContextCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.ExceptionClassGenericLogStructSelectionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.HasErrorsGenericResourceCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.ResourceGenericEditorPartCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.ResourceGenericStructuredSelectionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.SearchEnginesGenericExceptionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.SearchEnginesGenericResourceCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.SearchPhraseGenericExceptionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.SearchPhraseGenericResourceCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.SearchPhraseGenericTextSelectionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.jdt.ExceptionClassJdtConsoleSelectionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.jdt.SearchPhraseJdtSelectionCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.wtp.FacetsWtpResourceCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevSearchContextManagerImpl {
    /**
     * Assigned only in the static initializer, which ends by replacing it with an unmodifiable
     * view, so callers cannot add or remove calculators.
     */
    private static List<IDevSearchContextCalculator> calculators;
    
    static
    {
        calculators = new ArrayList<IDevSearchContextCalculator>();
        
        // resources and issues
        calculators.add(new ResourceGenericStructuredSelectionCalculator());
        calculators.add(new ResourceGenericEditorPartCalculator());
        calculators.add(new HasErrorsGenericResourceCalculator());

        // exceptions
        calculators.add(new ExceptionClassJdtConsoleSelectionCalculator());
        calculators.add(new ExceptionClassGenericLogStructSelectionCalculator());
        
        // WTP context
        calculators.add(new FacetsWtpResourceCalculator());

        // search phrase
        calculators.add(new SearchPhraseJdtSelectionCalculator());
        calculators.add(new SearchPhraseTerminalViewSelectionCalculator());
        calculators.add(new SearchPhraseGenericTextSelectionCalculator());
        calculators.add(new SearchPhraseGenericResourceCalculator());
        calculators.add(new SearchPhraseGenericExceptionCalculator());

        // search engines
        calculators.add(new SearchEnginesGenericResourceCalculator());
        calculators.add(new SearchEnginesGenericExceptionCalculator());
        
        // remove disabled calculators
        for(int i=calculators.size() - 1; i >= 0; i--) {
            if (!calculators.get(i).isEnabled()) {
                calculators.remove(i);
            }
        }
        
        // make immutable
        calculators = Collections.unmodifiableList(calculators);
    }
    
    /**
     * Returns the same shared list on every call; attempts to modify it throw
     * UnsupportedOperationException.
     */
    public static List<IDevSearchContextCalculator> getContextCalculators() {
        return calculators;
    }
}
