package com.privavik.eclipse.code.ui.welcome.view;

// indicator for pages to dispose after being active
public interface IContentDisposeAfterShow {

}
