package com.zalriria.android.kidbook;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * This class is a blueprint for pages, 
 * these should be assembled with the
 * Kidbook class.
 */
public class Page {
	private Background background;
	private ArrayList<Paragraph> paragraphs;
	
	/**
	 * The Constructor
	 * @usage Creates a page with an empty background and
	 * no paragraphs; use the setters to fill it in.
	 */
	public Page() {
		this.background = new Background();
		this.paragraphs = new ArrayList<Paragraph>();
	}
	
	/**
	 * The Constructor
	 * @usage Using this method of construction allows
	 * the user to bypass the setter and add the
	 * background at once.
	 */
	public Page(Background background) {
		this.background = background;
		this.paragraphs = new ArrayList<Paragraph>();
	}
	
	/**
	 * The Constructor
	 * @usage Using this method of construction allows
	 * the user to bypass the setters and add the
	 * background and all paragraphs at once.
	 */
	public Page(Background background, Paragraph... paragraphs) {
		this.background = background;
		this.paragraphs = new ArrayList<Paragraph>();
		for(int i=0; i<paragraphs.length; i++) {
			this.addParagraph(paragraphs[i]);
		}
	}

	public Bitmap getBackgroundBitmap() {
		return this.background.getBackgroundBitmap();
	}
	
	/**
	 * The getter for background
	 * @return Background - background **NOT THE BACKGROUND PATH WHICH IS A STRING**
	 */
	public Background getBackground() {
		return this.background;
	}
	
	/**
	 * The setter for background
	 * @param background - Sets the background to a new or pre-existing instance of the background class 
	 * @return boolean - returns true if the background was correctly assigned and false if it didn't
	 */
	public boolean setBackground(Background background) {
		this.background = background;
		return this.background == background;
	}
	
	/**
	 * The paragraph adder
	 * @param paragraph - Have to assemble paragraphs on your own 
	 * @return boolean if the paragraph was successfully added
	 */
	public boolean addParagraph(Paragraph paragraph) {
		return paragraphs.add(paragraph);
	}
	
	/**
	 * The paragraph deleter
	 * @param paragraph - the paragraph to remove
	 * @return boolean if the paragraph was successfully removed
	 */
	public boolean removeParagraph(Paragraph paragraph) {
		return paragraphs.remove(paragraph);
	}
	
	/**
	 * The getter for paragraphs
	 * @return ArrayList<Paragraph> - gets the array-list of paragraphs
	 */
	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}
}
