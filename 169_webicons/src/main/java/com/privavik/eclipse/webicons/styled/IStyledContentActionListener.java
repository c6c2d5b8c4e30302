/*
 * Callback that receives the styled block whose action was clicked.
 */
package com.privavik.eclipse.webicons.styled;

public interface IStyledContentActionListener {

    void actionClicked(IStyledBlock block);

}
