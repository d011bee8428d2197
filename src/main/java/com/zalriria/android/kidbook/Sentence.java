package com.zalriria.android.kidbook;

/**
 * The text of a paragraph and the name of its sound file in the book's sounds folder.
 */
public class Sentence {
	private String text;
	private String attachment;

	public Sentence() {
		this.text = null;
		this.attachment = null;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return String - the sound file name, or null when the sentence has no sound
	 */
	public String getAttachment() {
		return this.attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
