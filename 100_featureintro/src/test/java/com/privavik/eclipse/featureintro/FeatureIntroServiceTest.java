package com.privavik.eclipse.featureintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.junit.Test;

/** The shown-features list kept in a preference scope: append once, read back, replace. */
public class FeatureIntroServiceTest {

    /** A scope whose nodes live in memory only. */
    private static class MemoryScope implements IScopeContext {
	private final EclipsePreferences root = new EclipsePreferences();

	@Override
	public String getName() {
	    return "memory";
	}

	@Override
	public IPath getLocation() {
	    return null;
	}

	@Override
	public IEclipsePreferences getNode(String qualifier) {
	    return (IEclipsePreferences) root.node(qualifier);
	}
    }

    @Test
    public void shownFeaturesAreAppendedOnceAndReadBack() {
	MemoryScope scope = new MemoryScope();
	assertTrue(FeatureIntroService.getShownFeatures(scope).isEmpty());

	FeatureIntroService.markFeatureShown("a", scope);
	FeatureIntroService.markFeatureShown("b", scope);
	FeatureIntroService.markFeatureShown("a", scope);

	assertEquals(Arrays.asList("a", "b"), FeatureIntroService.getShownFeatures(scope));
	assertEquals("a|b", scope.getNode("com.privavik.eclipse.featureintro").get("features.shown", null));
    }

    @Test
    public void markAllShownReplacesTheStoredList() {
	MemoryScope scope = new MemoryScope();
	FeatureIntroService.markFeatureShown("old", scope);

	FeatureIntroService.markAllShown(Arrays.asList("x", "y"), scope);

	assertEquals(Arrays.asList("x", "y"), FeatureIntroService.getShownFeatures(scope));
    }
}
