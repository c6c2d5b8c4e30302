package com.privavik.eclipse.hibernate.wizards;

import org.hibernate.tool.hbm2x.Cfg2JavaTool;

/**
 * The product's code generation tool, which its exporters subclass to decorate the mapped classes
 * they hand to the templates (MEPOJOExporter, MEDAOExporter).
 */
public class MECfg2JavaTool extends Cfg2JavaTool {
}
