/*
 * Builds named font variants from the platform default font and hands them out by id. The
 * constructor fills one FontRegistry, making each variant by scaling the default height, adding
 * bold, or both. The string constants are the ids it registers, and getFont looks them up.
 * getInstance lazily creates one shared provider and reuses it.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontProvider{
  public static final String LARGE_TITLE_FONT = "LARGE_TITLE_FONT";
  public static final String SMALL_TITLE_FONT = "SMALL_TITLE_FONT";
  public static final String SUBTITLE_FONT = "SUBTITLE_FONT";
  public static final String GROUP_TITLE_FONT = "GROUP_TITLE_FONT";
  public static final String REGULAR = "REGULAR";
  public static final String REGULAR_BOLD = "REGULAR_BOLD";
  public static final String EXTRA_LARGE_TITLE_FONT = "EXTRA_LARGE_TITLE_FONT";
  public static final String EXTRA_LARGE_SUBTITLE_FONT = "EXTRA_LARGE_SUBTITLE_FONT";
  public static final String SMALL_BOLD_TITLE_FONT = "SMALL_BOLD_TITLE_FONT";
  public static final String FIXED_WIDTH_FONT = "FIXED_WIDTH_FONT";
  
  /**
   * Shared provider, created on first call to the synchronized getInstance.
   */
  private static FontProvider instance;
  
  public static synchronized FontProvider getInstance(){
    if(instance == null){
      instance = new FontProvider();
    }
    return instance;
  }
  
  
  private FontRegistry registry;
  
  public FontProvider(){
    registry = new FontRegistry();
    // The height of the first FontData entry is the base for every scaled variant, while each
    // descriptor is built from the whole array.
    FontData[] defaultData = registry.defaultFont().getFontData();
    FontData data = defaultData[0];
    // Example: a 9pt default gives 9 * 3 = 27pt.
    registry.put(LARGE_TITLE_FONT, FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 3f)).getFontData());
    registry.put(SMALL_TITLE_FONT, FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 1.3f)).getFontData());
    registry.put(SUBTITLE_FONT,    FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 1.1f)).getFontData());
    registry.put(REGULAR,          defaultData);
    registry.put(REGULAR_BOLD,     FontDescriptor.createFrom(defaultData).setStyle(SWT.BOLD).getFontData());
    
    registry.put(GROUP_TITLE_FONT, FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 1.1f)).setStyle(SWT.BOLD).getFontData());
    registry.put(EXTRA_LARGE_TITLE_FONT, FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 3.5f)).setStyle(SWT.BOLD).getFontData());
    registry.put(EXTRA_LARGE_SUBTITLE_FONT, FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 1.5f)).setStyle(SWT.BOLD).getFontData());
    registry.put(SMALL_BOLD_TITLE_FONT, FontDescriptor.createFrom(defaultData).setHeight(scaleHeight(data, 1.3f)).setStyle(SWT.BOLD).getFontData());
    // Starts from the JFace text font, but its height is scaled from the default font's height,
    // not the text font's.
    registry.put(FIXED_WIDTH_FONT, FontDescriptor.createFrom(JFaceResources.getTextFont()).setHeight(scaleHeight(data, 1.1f)).setStyle(SWT.BOLD).getFontData());
  }
  
  public Font getFont(String id){
    // JFace FontRegistry returns the default font for an id that has no entry.
    return registry.get(id);
  }
  
  private int scaleHeight(FontData data, float scale){
    // Truncates toward zero: a 10pt base with 1.1 gives 11, but a 9pt base with 1.1 gives (int)9.9
    // = 9, so small scales may leave the size unchanged.
    return (int)(data.getHeight() * scale );
  }


  /**
   * Same font whose data backs the REGULAR entry.
   */
  public Font getBasicFont(){
    return registry.defaultFont();
  }
}
