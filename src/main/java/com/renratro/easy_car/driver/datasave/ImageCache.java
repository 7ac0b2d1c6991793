/*
 * Keeps one driving licence bitmap and one order bitmap in a single process-wide instance, so
 * whatever one part of the app stores, any other holder of the instance reads back.
 */
package com.renratro.easy_car.driver.datasave;

import android.graphics.Bitmap;

public class ImageCache {
	
	// drive licence image
	private Bitmap mDriveLicence;
	
	// order image
	private Bitmap mOrder;
	
	public Bitmap getmDriveLicence() {
		return mDriveLicence;
	}

	public void setmDriveLicence(Bitmap mDriveLicence) {
		this.mDriveLicence = mDriveLicence;
	}

	public Bitmap getmOrder() {
		return mOrder;
	}

	public void setmOrder(Bitmap mOrder) {
		this.mOrder = mOrder;
	}

	private static ImageCache sInstance;
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance. Bitmaps stay held
	 * until they are replaced, including by null.
	 */
	public static synchronized ImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCache();
		}
		return sInstance;
	}
	
	private ImageCache() {
		
	}
}
