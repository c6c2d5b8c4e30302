/*
 * Fetches a coupon list over HTTP in a background job and hands the result to OfferCouponService.
 * downloadCoupons schedules a system Job that opens a connection through CodeCore with the current
 * proxy settings, parses the JSON body and builds one Coupon per element of its "coupons" array.
 * Where an element has an image address, the job also downloads and decodes that image. A complete
 * list is published as a CouponResponse, while a non-200 status or any exception publishes null
 * instead.
 */
package com.privavik.eclipse.code.core.coupons;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.coupon.Coupon;
import com.privavik.eclipse.code.core.coupon.CouponResponse;
import com.privavik.eclipse.code.core.coupon.OfferCouponService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.ImageData;

public class CouponsDownloader {

    /**
     * Read once at class initialisation, so the couponsUrl system property overrides the built-in
     * address only if it is set before this class is first used.
     */
    private static final String COUPONS_URL = System.getProperty("couponsUrl", "https://downloads.vendor.example/downloads/codemix/coupons/coupons.json"); 
    	
    private static CouponsDownloader instance = new CouponsDownloader();
    
    private CouponsDownloader() {
    	
    }
    
    public static CouponsDownloader getInstance() {
        return instance;
    }
	    	
	public void downloadCoupons() {
		
		// The job returns OK in every path, so failures never show as job errors, and callers
		// learn the outcome only from what OfferCouponService receives.
		Job requesCouponsJob = new Job("Request coupons") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					
					IProxyData proxyData = CodeCore.getDefault().getProxyData();
					
					HttpURLConnection connection = CodeCore.getDefault().createURLConnection(new URL(COUPONS_URL), proxyData);
					
					int responseCode = connection.getResponseCode();
					if(responseCode == HttpURLConnection.HTTP_OK) {
						
						JsonElement jsonelement;
						// The connection is disconnected in finally, so it is released before the
						// array is walked, including when reading or parsing throws.
						try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
												
							JsonParser parser = new JsonParser();
							jsonelement = parser.parse(reader);
						} finally {
							connection.disconnect();
						}
					    // A missing "coupons" key or a body that is not an object throws here,
					    // which lands in the outer catch and yields a null response.
					    JsonArray coupons = jsonelement.getAsJsonObject().get("coupons").getAsJsonArray();
					    
					    List<Coupon> couponsList = new ArrayList<Coupon>();
						
					    CouponResponse response = new CouponResponse();
					    
					    for (int i = 0; i < coupons.size(); i++) {
					    	
					    	JsonObject nextObj = coupons.get(i).getAsJsonObject();
					    	
					    	Coupon nextCoupon = new Coupon();
					    	// These four fields are required: if any element lacks one, get
					    	// returns null and the call throws, so the whole list is discarded
					    	// rather than just that coupon.
					    	nextCoupon.setTrigger(nextObj.get("trigger").getAsString());
					    	nextCoupon.setTitle(nextObj.get("title").getAsString());
					    	nextCoupon.setDescription(nextObj.get("description").getAsString());
					    	nextCoupon.setUrl(nextObj.get("url").getAsString());
					    	
					    	if(nextObj.has("imageUrl")) {
					    		
					    		String imageUrl = nextObj.get("imageUrl").getAsString();
					    		nextCoupon.setImageUrl(imageUrl);
					    		
					    		// Image failures are swallowed per coupon, so the coupon keeps its
					    		// imageUrl but no ImageData and is still added; a non-200 image
					    		// response leaves it the same way.
					    		try {
					    			
					    			HttpURLConnection imgConnection = CodeCore.getDefault().createURLConnection(new URL(imageUrl), proxyData);
					    			
					    			int imgResponseCode = imgConnection.getResponseCode();
									if(imgResponseCode == HttpURLConnection.HTTP_OK) {
										
										try (InputStream imgStream = imgConnection.getInputStream()) {
											ImageData imageData = new ImageData(imgStream);
											nextCoupon.setImageData(imageData);
										}
										
									}
					    			
					    		}catch(Exception e) {
					    			
					    			//be silent
					    			
					    		}
					    		
					    	}
					    	
					    	couponsList.add(nextCoupon);
					    }
					    
					    response.setCoupons(couponsList);
					    
					    OfferCouponService.getInstance().setCouponsResponse(response);
						
					    return Status.OK_STATUS;
						
					}
					
				}catch(Exception e) {
					
					//be silent 
				}
				
				// Reached after a non-200 status or any exception, so any earlier response is
				// replaced with null.
				OfferCouponService.getInstance().setCouponsResponse(null);
				
				return Status.OK_STATUS;
				
			}
						
		};
		
		// Marked as a system job so it is not shown as ordinary user work; schedule returns at
		// once and the body runs on a worker thread.
		requesCouponsJob.setSystem(true);
		requesCouponsJob.schedule();
		
	}
	
}
