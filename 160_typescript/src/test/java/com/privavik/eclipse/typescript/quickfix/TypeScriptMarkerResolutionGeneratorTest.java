package com.privavik.eclipse.typescript.quickfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.junit.Test;

/** The quick fixes that the Problems view offers for TypeScript and TSLint markers. */
public class TypeScriptMarkerResolutionGeneratorTest {

    private final TypeScriptMarkerResolutionGenerator generator = new TypeScriptMarkerResolutionGenerator();

    private static IMarker marker(long fileStamp, String fixes, String stamp, String types) {
        IResource resource = (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
                (p, m, a) -> "getModificationStamp".equals(m.getName()) ? fileStamp : null);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put(TypeScriptMarkerResolutionGenerator.ATTR_QUICKFIXES, fixes);
        attributes.put(TypeScriptMarkerResolutionGenerator.ATTR_QUICKFIXES_STAMP, stamp);
        attributes.put(TypeScriptMarkerResolutionGenerator.ATTR_QUICKFIXES_TYPES, types);
        return (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class<?>[] { IMarker.class }, (p, m, a) -> {
            switch (m.getName()) {
            case "getResource":
                return resource;
            case "getAttribute":
                return attributes.get(a[0]) != null ? attributes.get(a[0]) : a.length > 1 ? a[1] : null;
            default:
                return null;
            }
        });
    }

    @Test
    public void fixesAreOfferedOnlyForTheFileContentTheyWereComputedFor() {
        String fixes = "[{\"tp\":\"fixMissingImport\"}]";
        assertTrue(generator.hasResolutions(marker(7, fixes, "7", "fixMissingImport")));
        assertFalse(generator.hasResolutions(marker(8, fixes, "7", "fixMissingImport")));
        assertFalse(generator.hasResolutions(marker(7, null, "7", "fixMissingImport")));
    }

    @Test
    public void tslintIdeFixesAreQuickAssistsAndNoMarkerResolutions() {
        String fixes = "[{\"tp\":\"tslint-ide:jump:quotemark\"},{\"ttl\":\"no type\"}]";
        assertFalse(generator.hasResolutions(marker(7, fixes, "7", "tslint-ide:jump:quotemark")));
        assertTrue(generator.hasResolutions(marker(7, fixes, "7", "tslint-ide:jump:quotemark fixMissingImport")));
        assertEquals(0, generator.getResolutions(marker(7, fixes, "7", "tslint-ide:jump:quotemark")).length);
    }
}
