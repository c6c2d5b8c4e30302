/*
 * One theme setting's colors and font flags, read by Gson from JSON keys of the same names and
 * convertible to and from a pipe-separated text line. fromString parses such a line per
 * Configuration.Format and toString(format) writes one, both ordering fields as foreground,
 * background, bold, italic, strikeThrough, underline. getStyle packs bold and italic into an
 * integer bit mask.
 */
package com.privavik.eclipse.code.ui.themes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.StringTokenizer;

public class Setting{
   
    @SerializedName("foreground")
    @Expose
    private String foreground;
    
    @SerializedName("background")
    @Expose
    private String background;
    
    @SerializedName("bold")
    @Expose
    private boolean bold;
    
    @SerializedName("italic")
    @Expose
    private boolean italic;
    
    @SerializedName("strikeThrough")
    @Expose
    private boolean strikeThrough;
    
    @SerializedName("underline")
    @Expose
    private boolean underline;
        
    @Override
    public String toString() {
        return foreground + " | " + background + " | " + bold + " | " + italic + " | " + strikeThrough + " | " + underline;
    }    
    
    /**
     * For WEBTOOLS_STANDARD this matches toString(); the RGB formats write only the foreground,
     * such as "10,20,30".
     */
    public String toString(Configuration.Format format) {
        switch (format) {
            case WEBTOOLS_STANDARD:
            return foreground + " | " + background + " | " + bold + " | " + italic + " | " + strikeThrough + " | " + underline;
            case RGBS: case RGB: //only foreground is set with rgb and rgbs formats
                return foreground;
            default:
                return foreground;
        }
    }    
    
    /**
     * Fields are read by position after the first. An empty field between two bars yields no
     * token, so the fields after it shift one place left.
     */
    public static Setting fromString(Configuration.Format format, String line) {        
        StringTokenizer st = new StringTokenizer(line, "|");
        Setting setting = new Setting();
        switch (format) {
            case WEBTOOLS_STANDARD:
                setting.setForeground(st.nextToken().trim());
            break;
            case RGBS: case RGB: //only foreground is set with rgb and rgbs formats
                // Keeps the first three comma parts: "10,20,30,0.5 | ..." gives foreground
                // "10,20,30". Fewer than three parts throws ArrayIndexOutOfBoundsException.
                String[] rgb = st.nextToken().split(",");
                setting.setForeground(rgb[0] + "," + rgb[1]+ "," + rgb[2]);
            break;
            default:
            break;
        }

        if (st.hasMoreTokens()) {
            setting.setBackground(st.nextToken().trim());
        }        
        if (st.hasMoreTokens()) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
            // false.
            setting.setBold(Boolean.valueOf(st.nextToken().trim()));
        }        
        if (st.hasMoreTokens()) {
            setting.setItalic(Boolean.valueOf(st.nextToken().trim()));
        }        
        if (st.hasMoreTokens()) {
            setting.setStrikeThrough(Boolean.valueOf(st.nextToken().trim()));
        }        
        if (st.hasMoreTokens()) {
            setting.setUnderline(Boolean.valueOf(st.nextToken().trim()));
        }
        return setting;
    }
    
    private static String getHex(String[] rgb) {
        StringBuilder sb = new StringBuilder();
        sb.append("#");
        sb.append(Integer.toHexString(Integer.valueOf(rgb[0].trim())));
        sb.append(Integer.toHexString(Integer.valueOf(rgb[1].trim())));
        sb.append(Integer.toHexString(Integer.valueOf(rgb[2].trim())));
        return sb.toString();
    }

    public String getForeground() {
        return foreground;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * Bold alone gives 1, italic alone 2, both 3; underline and strikeThrough are not encoded.
     */
    public int getStyle() {
        int style = 0;
        if (bold) {
            style |= 1; // bold flag
        }
        if (italic) {
            style |= 2; // italic flag
        }
        return style;
    }
    
}
