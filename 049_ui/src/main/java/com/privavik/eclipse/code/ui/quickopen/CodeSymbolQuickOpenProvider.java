/*
 * Symbol provider under the '#' prefix. A selected result goes straight to the engine, with no
 * project registration first.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;

public class CodeSymbolQuickOpenProvider extends AbstractCodeQuickOpenProvider {

	public CodeSymbolQuickOpenProvider(FilterHelper filterHelper) {
		super("Symbol :: CodeMix", '#', filterHelper);
	}

	@Override
	protected void doCommand(QuickOpenResult result) {
		EngineService.getEngine().quickOpenServiceResultSelected(result);
	}

}
