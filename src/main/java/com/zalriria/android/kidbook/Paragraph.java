/*
 * Holds one sentence and its on-page layout: background and text colours, font, line height and a
 * box given as top, left, width and height. The sentence is fixed at construction; every other
 * field stays null or 0 until its setter runs, and the setters store values as given.
 */
package com.zalriria.android.kidbook;

/**
 * A sentence placed on a page, with its colours ("rgba(r, g, b, a)" and "rgb(r, g, b)"), font
 * and box in the background image's pixels.
 */
public class Paragraph {
	private Sentence sentence;
	private String backgroundColor;
	private String color;
	private String fontFamily;
	private int fontSize;
	private int lineHeight;
	private int height;
	private int width;
	private int top;
	private int left;

	/**
	 * Stores the reference given, so later changes to that Sentence show through getSentence().
	 */
	public Paragraph(Sentence sentence) {
		this.sentence = sentence;
	}

	public Sentence getSentence() {
		return this.sentence;
	}

	public String getBackgroundColor() {
		return this.backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getColor() {
		return this.color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	/**
	 * No range check: 0 or a negative size is kept as is.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getTop() {
		return this.top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return this.left;
	}

	public void setLeft(int left) {
		this.left = left;
	}
}
