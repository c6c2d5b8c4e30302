package com.privavik.eclipse.code.ui.quickopen;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;

import org.junit.Test;

/** Sort quality that wrapResult gives a result for the typed filter. */
public class AbstractQuickOpenProviderTest {

	@Test
	public void aLabelStartingWithAHyphenIsWrappedAsSparse() {
		QuickOpenResult result = new QuickOpenResult();
		result.setLabel("- Run Task");
		QuickOpenAction action = new HelpQuickOpenProvider(null).wrapResult(result, "build", 0);
		assertEquals(QuickOpenAction.Quality.SPARSE, action.getQuality());
	}
}
