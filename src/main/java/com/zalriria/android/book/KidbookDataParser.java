package com.zalriria.android.book;

import android.util.Log;

import java.util.Vector;

import org.apache.commons.lang.ClassUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a book feed:
 * {"id", "pages": [{"order", "background", "paragraphs": [{"text", "sound", "background_color",
 * "color", "font_family", "font_size", "line_height", "format", "top", "left", "width",
 * "height"}]}], "all_words": {word: sound url}}.
 * Page orders are the page numbers 0, 1, 2, ... and the pages come in that order.
 */
public class KidbookDataParser {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

	public String mId = null;
	public JSONArray mPages = null;
	public Vector<Page> mPageVector = new Vector<Page>();
	public JSONObject mAllWords = new JSONObject();

	/** One page: its number, its background image URL and its paragraphs. */
	public static class Page {
		public String mOrder;
		public String mBgUrl;
		public Vector<Paragraph> mParagraphVector = new Vector<Paragraph>();
	}

	/**
	 * One paragraph: its text, narration URL and layout. mBackgroundColor reads
	 * "rgba(r, g, b, a)" with a a fraction, mColor reads "rgb(r, g, b)".
	 */
	public static class Paragraph {
		public String mText;
		public String mSndUrl;
		public String mBackgroundColor;
		public String mColor;
		public String mFontFamily;
		public int mFontSize;
		public int mLineHeight;
		public String mFormat;
		public int mTop;
		public int mLeft;
		public int mWidth;
		public int mHeight;
	}

	/**
	 * Fills the fields from aJson. font_family and format may be absent (null); every other key is
	 * required, and all_words defaults to no words.
	 */
	public void parse(String aJson) throws JSONException {
		JSONObject root = new JSONObject(aJson);
		mId = root.getString("id");
		mPages = root.getJSONArray("pages");
		JSONObject words = root.optJSONObject("all_words");
		mAllWords = (words != null) ? words : new JSONObject();
		mPageVector = new Vector<Page>();
		for (int i = 0; i < mPages.length(); i++) {
			JSONObject jPage = mPages.getJSONObject(i);
			Page page = new Page();
			page.mOrder = jPage.getString("order");
			page.mBgUrl = jPage.getString("background");
			JSONArray paragraphs = jPage.getJSONArray("paragraphs");
			for (int j = 0; j < paragraphs.length(); j++) {
				page.mParagraphVector.add(parseParagraph(paragraphs.getJSONObject(j)));
			}
			mPageVector.add(page);
		}
	}

	private Paragraph parseParagraph(JSONObject aJson) throws JSONException {
		Paragraph p = new Paragraph();
		p.mText = aJson.getString("text");
		p.mSndUrl = aJson.getString("sound");
		p.mBackgroundColor = aJson.getString("background_color");
		p.mColor = aJson.getString("color");
		p.mFontFamily = aJson.optString("font_family", null);
		p.mFontSize = aJson.getInt("font_size");
		p.mLineHeight = aJson.getInt("line_height");
		p.mFormat = aJson.optString("format", null);
		p.mTop = aJson.getInt("top");
		p.mLeft = aJson.getInt("left");
		p.mWidth = aJson.getInt("width");
		p.mHeight = aJson.getInt("height");
		return p;
	}

	/** Logs what parse read. */
	public void dump() {
		Log.d(TAG, "Book [" + mId + "] pages [" + mPageVector.size() + "] words [" + mAllWords.length() + "]");
		for (Page page : mPageVector) {
			Log.d(TAG, "Page [" + page.mOrder + "] background [" + page.mBgUrl + "] paragraphs [" + page.mParagraphVector.size() + "]");
			for (Paragraph p : page.mParagraphVector) {
				Log.d(TAG, "  [" + p.mText + "] sound [" + p.mSndUrl + "] at [" + p.mLeft + "," + p.mTop + "] size [" + p.mWidth + "x" + p.mHeight + "]");
			}
		}
	}
}
