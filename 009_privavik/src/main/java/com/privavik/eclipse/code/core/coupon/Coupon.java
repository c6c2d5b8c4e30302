package com.privavik.eclipse.code.core.coupon;

import org.eclipse.swt.graphics.ImageData;

/**
 * Plain holder for one offer. No field is validated and any may be null. OfferCouponService picks
 * a coupon by an exact, case-sensitive equals on trigger.
 */
public class Coupon {
    private String trigger;
    private String title;
    private String url;
    private String imageUrl;
    private String description;
    /**
     * SWT ImageData is device-independent and holds no OS resource, so it needs no disposal. An
     * Image must be built from it before drawing.
     */
    private ImageData imageData;

    /**
     * @return the trigger
     */
    public String getTrigger() {
        return trigger;
    }

    /**
     * @param trigger the trigger to set
     */
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the imageData
     */
    public ImageData getImageData() {
    	return imageData;
    }

    /**
     * @param imageData the imageData to set
     */
    public void setImageData(ImageData imageData) {
    	this.imageData = imageData;
    }

}
