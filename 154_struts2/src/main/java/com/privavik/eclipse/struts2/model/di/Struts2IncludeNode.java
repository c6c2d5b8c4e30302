package com.privavik.eclipse.struts2.model.di;

/** An &lt;include file="..."&gt; of the configuration, drawn on the diagram. */
public class Struts2IncludeNode extends Struts2ConnectableNode {
}
