/*
 * Lazily created, synchronized singleton that holds the one animation target provider the popups
 * share; callers set it and then read the target through it.
 */
package com.privavik.eclipse.intro.popups.animation;

import org.eclipse.swt.graphics.Rectangle;

public class CloseAnimationService {

    private static CloseAnimationService instance;

    public static synchronized CloseAnimationService getInstance() {
        if (instance == null) {
            instance = new CloseAnimationService();
        }
        return instance;
    }

    private IAnimationTargetProvider animationTargetProvider;

    private CloseAnimationService() {
    }

    public void setAnimationTargetProvider(IAnimationTargetProvider animationTargetProvider) {
        this.animationTargetProvider = animationTargetProvider;
    }

    public IAnimationTargetProvider getAnimationTargetProvider() {
        return animationTargetProvider;
    }

    /**
     * A provider must be set first, since this calls it directly.
     */
    public Rectangle getAnimationTarget() {
        return this.animationTargetProvider.getTargetAreaInDisplayCoords();
    }

}
