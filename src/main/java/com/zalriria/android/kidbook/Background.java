/*
 * Holds an optional image file path and decodes that file into a bitmap when asked.
 */
package com.zalriria.android.kidbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class Background {
	private String background;
	
	public Background() {
		this.background = null;
	}
	
	public Background(String background) {
		this.background = background;
	}
	
	public String getBackground() {
		return this.background;
	}
	
	public void setBackground(String background) {
		this.background = background;
	}
	
	/**
	 * Returns null when no path is set or no file exists at it; otherwise it returns whatever
	 * BitmapFactory gives, which is null for an undecodable file.
	 */
	public Bitmap getBackgroundBitmap() {
		if(background == null){
			return null;
		}
		File imgFile = new File(background);
		Bitmap b = null;
		if(imgFile.exists()){
            b = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}
		return b;
	}
}
