/*
 * Enumerates the product identities this code can run under; the static initializer works out
 * once, at class load, which one is running. It checks the running platform product id, then
 * specific installed bundles, then installed p2 features. It sets shared flags for a standalone
 * IDE versus a plugin install, the CI versus the stable stream, and whether the code UI bundle is
 * present. Each constant carries a title, up to two product ids, an optional branding bundle and a
 * mutable set of focused technologies.
 */
package com.privavik.eclipse.code.core.common;

import com.privavik.eclipse.code.core.extensions.P2Utils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public enum PrivavikProduct {
    ANGULAR_IDE("Angular IDE", "com.privavik.eclipse.code.angularide.product",
        null, "com.privavik.eclipse.angularide.ui"),
    CODEFULLY("CodeFully", "com.privavik.eclipse.codefully.product.ide",
        null, "com.privavik.eclipse.codefully.ui"),
    MYECLIPSE("MyEclipse", "com.privavik.myeclipse.product.ide",
        "com.privavik.myeclipse.product.production.ide", null),
    CODEMIX("CodeMix", null, null, null),
    DEVSTYLE("DevStyle", null, null, null),
    WEBCLIPSE("Webclipse", null, null, null);

    private static PrivavikProduct currentProduct = null;
    private static boolean isStandalone;
    private static boolean isCI;
    private static boolean foundCodeMix;

    private final String ciProductId;
    private final String stableProductId;
    private final String brandingPlugin;
    private final String title;
    /**
     * One set per constant; because enum constants are singletons, additions are visible to all
     * callers for the life of the class.
     */
    private Set<String> focusedTechnologies = new HashSet<>();

    static {
        // With no running product the id is null, and the id loop is skipped.
        IProduct product = Platform.getProduct();
        String id = product != null ? product.getId() : null;

        if (id != null) {
            for (PrivavikProduct privavikProduct : values()) {
                // Constants with a null id never match, because equals(null) is false for a
                // non-null id. A match on the CI id sets isCI, while a stable-id match leaves it
                // false.
                if (id.equals(privavikProduct.ciProductId)
                    || id.equals(privavikProduct.stableProductId)) {
                    isCI = id.equals(privavikProduct.ciProductId);
                    currentProduct = privavikProduct;
                    isStandalone = true;
                    break;
                }
            }
        }
        // This bundle overrides any id match and selects the third constant. isCI keeps what the
        // id loop set, or false if nothing matched.
        if (Platform.getBundle("com.privavik.myeclipse.perspective") != null) {
            currentProduct = MYECLIPSE;
            isStandalone = true;
        }
        // Only the first two constants have branding bundles; a match means a plugin install on
        // the CI stream.
        if (currentProduct == null) {
            for (PrivavikProduct privavikProduct : values()) {
                String brandingPlugin = privavikProduct.brandingPlugin;
                if (brandingPlugin != null) {
                    Bundle b = Platform.getBundle(brandingPlugin);
                    if (b != null) {
                        currentProduct = privavikProduct;
                        isStandalone = false;
                        isCI = true;
                        break;
                    }
                }
            }
        }
        // Set regardless of which product was chosen above.
        if (Platform.getBundle("com.privavik.eclipse.code.ui") != null) {
            foundCodeMix = true;
        }
        if (currentProduct == null && foundCodeMix) {
            // The feature check runs before the bundle check, so when both are present the first
            // branch wins.
            if (P2Utils
                .isFeatureInstalled("com.privavik.eclipse.code.extended.feature")) {
                currentProduct = CODEMIX;
            } else if (Platform
                .getBundle("com.privavik.eclipse.code.angularide") != null) {
                currentProduct = ANGULAR_IDE;
            }
        }
        // Each branch assigns a constant, so currentProduct is never null after this block. For
        // example, with no product id and none of the named bundles, every test fails and the last
        // constant is chosen.
        if (currentProduct == null) {
            if (!foundCodeMix
                && Platform.getBundle("com.privavik.eclipse.webclipse.ui") == null
                && Platform.getBundle("com.privavik.eclipse.theming.ui") != null) {
                currentProduct = DEVSTYLE;
            } else if (Platform
                .getBundle("com.privavik.eclipse.modernweb.angular2.core") != null
                && P2Utils.isFeatureInstalled(
                    "com.privavik.eclipse.webclipse.angular2.feature")
                && !P2Utils.isFeatureInstalled(
                    "com.privavik.eclipse.webclipse.suite")) {
                currentProduct = ANGULAR_IDE;
            } else if (foundCodeMix
                && Platform.getBundle("com.privavik.eclipse.webclipse.ui") == null) {
                currentProduct = CODEMIX;
            } else {
                currentProduct = WEBCLIPSE;
            }
            isStandalone = false;
            isCI = true;
        }
    }

    PrivavikProduct(String label, String ciProductId, String stableProductId,
        String brandingPlugin) {
        this.ciProductId = ciProductId;
        this.stableProductId = stableProductId;
        this.brandingPlugin = brandingPlugin;
        this.title = label;
        // Only the constant with this CI product id starts with "angular" in its set.
        if ("com.privavik.eclipse.code.angularide.product".equals(ciProductId)) {
            focusedTechnologies.add("angular");
        }
    }

    public String getTitle() {
        return title;
    }

    public static PrivavikProduct getCurrentProduct() {
        return currentProduct;
    }

    public static boolean isStandaloneIDE() {
        return isStandalone;
    }

    public static boolean isPluginInstall() {
        return !isStandalone;
    }

    public static boolean isCIStream() {
        return isCI;
    }

    public static boolean hasCodeMix() {
        return foundCodeMix;
    }

    public static boolean isStableStream() {
        return !isCI;
    }

    /**
     * The result depends only on the static detection state, not on which constant it is called
     * on.
     */
    public String getCiVersion() {
        if (hasCodeMix() && getCurrentProduct() == ANGULAR_IDE) {
            return "by CodeMix";
        }
        if (getCurrentProduct() == CODEMIX) {
            return "2";
        }
        return "2017 CI 14";
    }

    public void addFocusedTechnology(String focusedTechnology) {
        focusedTechnologies.add(focusedTechnology);
    }

    /**
     * Returns the live set, so changes made by callers alter this constant's set.
     */
    public Set<String> getFocusedTechnologies() {
        return focusedTechnologies;
    }
}
