/*
 * Shows an illustrated, narrated book one page at a time. onCreate reads a book id from the
 * launching intent's "URI" extra, creates that book's cache folders and requests the book JSON;
 * onApiTaskSuccess parses it (falling back to a stored copy when the result is null) and starts
 * downloads of page backgrounds, paragraph sounds and word sounds. When the counted background
 * fetches have all succeeded, displayCurrentPage draws the page image and lays out one scaled,
 * styled text view per paragraph, then playSound narrates the paragraphs in turn while startSpan
 * slides a highlight across each one. The soundPlaying and spanPlaying flags make whichever of the
 * audio or the highlight finishes last start the next paragraph. Tapping a word highlights it and
 * plays that word's cached sound.
 */
package com.zalriria.android.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.zalriria.SDKConfig;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalriria.android.R;
import com.zalriria.android.backbutton.BackButton;
import com.zalriria.android.backbutton.BackButtonDelegate;
import com.zalriria.android.cache.CacheFilePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

public class BookActivity extends Activity implements BackButtonDelegate,FetchActivityDelegate, ApiActivityDelegate, FetchSoundFileDelegate {
	final public static String TAG = "DEBUG -- BookActivity";
	/**
	 * Gates the verbose logging and the debug toasts; errors are logged regardless.
	 */
	private static boolean DEBUG = true;
	private BackButton mBackButton = null;
	/**
	 * Set only from the "book_id" parameter in onCreate; it names the JSON request, the stored
	 * JSON and the sound folders.
	 */
	public String id = null;
	public RelativeLayout mLayout;
	/**
	 * Holds the left and right page buttons; addLRArrows adds it to mLayout again for each page
	 * after the page change has cleared mLayout.
	 */
	public RelativeLayout mLRArrows; 
	/**
	 * Narrates one paragraph; playSound creates a new player per paragraph, and page changes, back
	 * and onPause release it.
	 */
	public MediaPlayer mediaPlayer; 
	/**
	 * A new player is made for each tapped word and releases itself when playback completes.
	 */
	public MediaPlayer mWordPlayer;
	/**
	 * The highlight runnable posted on tv; page changes and back remove it so no highlight step
	 * runs on a torn-down page.
	 */
	public Runnable action;  
	ProgressDialog progress;
	/**
	 * Screen-to-bitmap size ratios; displayCurrentPage sets both to the smaller one, so the text
	 * layout keeps the image's aspect ratio.
	 */
	public float scaleWidth,scaleHeight;
	/**
	 * Filled by addLRArrows from the display size, which must happen before displayCurrentPage
	 * computes the scales.
	 */
	public int screenHeight,screenWidth;
	ImageView imgBack;
	/**
	 * After displayCurrentPage this is the text view of the last paragraph on the page;
	 * calculateHighlight measures its text and startSpan posts the highlight steps on it.
	 */
	public TextView tv;
	public VideoView mVideoView;
	/**
	 * Created in onApiTaskSuccess; the page, sound and word methods read it and assume it is
	 * already set.
	 */
	public KidbookDataParser mKDP; //Data parser;
	public String screenSize;
	/**
	 * Colour components of the last paragraph laid out; startSpan reuses them to restore a
	 * paragraph's colours when its highlight ends.
	 */
	public String bgColors[];
	public String txtColors[];
	/**
	 * Static, so each holds only the most recently started fetch task.
	 */
	public static FetchActivity bgImg;
	public static FetchSoundFile bgSound,wrdSound;
	public Context mContext;
	/**
	 * Counts background fetches started in onApiTaskSuccess; being static, onCreate resets it so a
	 * new book starts from zero.
	 */
	public static int count = 0;
	RelativeLayout backImgLayout; 
	/**
	 * One shared underline span: removing it before setting it again moves the underline within a
	 * paragraph instead of adding a second one.
	 */
	final UnderlineSpan spanUnderline = new UnderlineSpan();
	/**
	 * Background downloads still pending; set from the page count and decremented by each
	 * successful fetch, the first page is drawn when it reaches zero.
	 */
	int dCount = 0;
	/**
	 * Zero-based page index; navigation can push it to -1 or to the page count for a moment, and
	 * displayCurrentPage moves it back.
	 */
	int currentPage = 0;
	/**
	 * Index of the paragraph being narrated; it also indexes spa, so both lists must keep
	 * paragraph order.
	 */
	int currentSound = 0;
	/**
	 * soundPlaying is true from prepare until completion of a narration; spanPlaying is true while
	 * the highlight runnable is still stepping.
	 */
	public Boolean  soundPlaying = false;
	public Boolean  spanPlaying = false;
	/**
	 * One Spannable per paragraph of the shown page, added in layout order; cleared whenever the
	 * page is torn down.
	 */
	public ArrayList<Spannable> spa = new ArrayList<Spannable>();
	/**
	 * First character of the four-character highlight window in startSpan; reset to 0 per
	 * paragraph.
	 */
	public int start = 0;
	public ProgressBar mCircle = null;
	public Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept for the text views and layouts that displayCurrentPage builds later.
		mContext = this;
		if (DEBUG) Log.d(TAG, "Launching Book.....");
		
		//count for no. of downloads 
		count = 0;
		
		// The spinner stays up until displayCurrentPage dismisses it, or onPause does.
		setProgressDialog();
		
	    LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    // Built off screen; it only becomes the content view when displayCurrentPage calls
	    // setContentView.
	    mLayout=(RelativeLayout) li.inflate(R.layout.activity_book, null);
		imgBack= (ImageView)mLayout.findViewById(R.id.backImg);
		
		backImgLayout= (RelativeLayout)mLayout.findViewById(R.id.imgBackLayout);
		mLRArrows = (RelativeLayout)li.inflate(R.layout.pg_lr_arrows,null);
		
		
		// This layout is inflated just to read its tag, which is stored as screenSize.
		RelativeLayout sizer = (RelativeLayout) li.inflate(R.layout.page_size, null);
		String tag = sizer.getTag().toString();
		screenSize = tag;
		
		Log.d(TAG, "Screen form-factor ["+ tag + "]");
		
		Bundle b = getIntent().getExtras();
		if (b != null){			
			String uri = b.getString("URI");
			String bookIDsubString = "";
			if (DEBUG) Log.d(TAG, "URI ["+ uri + "]");
			if(uri != null && uri.contains("book_id")){
				bookIDsubString = uri.substring(uri.indexOf("book_id"));
				if (DEBUG) Log.d(TAG, "[bookIDsubString ["+bookIDsubString+"]]");
				// the id runs up to the next parameter, or to the end when it is the last one
				int idEnd = bookIDsubString.indexOf("&");
				if (idEnd < 0) idEnd = bookIDsubString.length();
				// The 8 skips "book_id=". For "reader?book_id=42&lang=en" the substring is
				// "book_id=42&lang=en", the id starts at index 8 and ends at the "&" at index 10,
				// giving "42"; "book_id=42" with no "&" gives the same.
				id = bookIDsubString.substring((bookIDsubString.indexOf("book_id")+8),idEnd);
			} else {
				Log.e(TAG, "Error reading id..exiting");
				Toast.makeText(this, "[Error reading book id]",Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
			if (DEBUG) Log.d(TAG, "ID ["+ id + "]");
			
		} else {
			Log.e(TAG, "Error reading id..exiting");
			Toast.makeText(this, "[Error reading book id]",Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		//Check whether data directory exists or not...else create
		if (DEBUG) Log.d(TAG, "Local root dir ["+CacheFilePath.localDir()+"]");

		// Layout on disk: books/<id>/ holding backgrounds, AllWords and pages folders, which later
		// code reads and writes by these same paths.
		File dir_book = new File(CacheFilePath.localDir()+"/zalriria/.data/books/");
		File fh_book = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+id);
		File fh_background = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+id+"/backgrounds");
		File fh_all_words = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+id+"/AllWords");
		File fh_pages = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+id+"/pages");
		// An id such as "../x" resolves outside the books folder, so the activity ends here before
		// any folder is made.
		if (!isInside(dir_book, fh_book)) {
			Log.e(TAG, "Error reading id..exiting");
			Toast.makeText(this, "[Error reading book id]",Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		// mkdirs creates missing parents too; a failed creation is not checked here.
		if(!dir_book.exists()) {
			dir_book.mkdirs();
			if (DEBUG) Log.d(TAG, "Created books directory ["+dir_book+"]");
		}
		if(!fh_book.exists()) {
			fh_book.mkdirs();
			if (DEBUG) Log.d(TAG, "Created book directory ["+fh_book+"]");
		}
		if(!fh_background.exists()) {
			fh_background.mkdirs();
			if (DEBUG) Log.d(TAG, "Created background directory ["+fh_background+"]");
		}
		if(!fh_all_words.exists()) {
			fh_all_words.mkdirs();
			if (DEBUG) Log.d(TAG, "Created all words directory ["+fh_all_words+"]");
		}
		if(!fh_pages.exists()) {
			fh_pages.mkdirs();
			if (DEBUG) Log.d(TAG, "Created pages directory ["+fh_pages+"]");
		}

		if (DEBUG) Log.d(TAG, "Directories created..");
		// The rest of the setup continues in onApiTaskSuccess or onApiTaskError once the request
		// finishes.
		startDownloadActivity();
	}	
	//set progress dialog
	private void setProgressDialog() {
		// Creates and shows the loading spinner held in progress.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
	}
	/**
	 * progress may already be null after onPause, hence the check before dismissing.
	 */
	private void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
	// true when the file resolves to a location below the given base directory
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The base gets a trailing separator so a sibling such as "/data/books2" is not taken
			// as inside "/data/books"; the base itself is not inside itself either.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}
	//Adds the LR arrows to navigate between the pages
	@SuppressLint("NewApi")
	private void addLRArrows() {
		
		if (DEBUG) Log.d(TAG, "[Adding LR Arrows]");
		
		// Before Honeycomb the display size comes from the older getWidth and getHeight; later
		// versions fill the Point with getSize.
		Display d = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			size.x = d.getWidth();
			size.y = d.getHeight();
		} else {
			d.getSize(size);
		}		
		screenWidth = size.x;
		screenHeight = size.y;	
		
		// Arrow size follows the screen width: for 1200 px, 1200/3 is 400 by integer division,
		// times 0.22 is 88, times 0.86 is 75.68, so each button is 75 by 75 px.
		final int width = (int) (0.86*(screenWidth/3*.22));
		final int height = width;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ImageButton ibl = (ImageButton)mLRArrows.findViewById(R.id.leftButton);
		ImageButton ibr = (ImageButton)mLRArrows.findViewById(R.id.rightButton);
		ibl.getLayoutParams().height = height;
		ibl.getLayoutParams().width = width;
		ibr.getLayoutParams().height = height;
		ibr.getLayoutParams().width = width;
		// Safe to add each page only because page changes clear mLayout first; the panel would
		// otherwise already have a parent.
		mLayout.addView(mLRArrows,params);
		
		// The page state is torn down only when the new index is valid; on -1 displayCurrentPage
		// finds no image, shows "Start of book" and restores the index.
		ibl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) Log.d(TAG, "[Load previous page]");
                currentPage = currentPage -1;
                if(currentPage>-1){
                	if(tv != null)
                		tv.removeCallbacks(action);
                	if(mediaPlayer != null)
                		mediaPlayer.release();
                	soundPlaying = false;
                	currentSound = 0;
                	start = 0;
                	spa.clear();
                	backImgLayout.removeAllViews();
                	mLayout.removeAllViews();
                }
                displayCurrentPage();
  
            }
        });
		
	
		// Same as the left button; at the page count displayCurrentPage finds no image for that
		// page and steps back to the last one.
		ibr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) Log.d(TAG, "[Load next page]");
                currentPage = currentPage +1;
                if(currentPage<mKDP.mPageVector.size()){
                	if(tv != null)
                		tv.removeCallbacks(action);
                	if(mediaPlayer != null)
                		mediaPlayer.release();
                	soundPlaying = false;
                	currentSound = 0;
                	start = 0;
                	spa.clear();
                	backImgLayout.removeAllViews();
                	mLayout.removeAllViews();
                }
                
                displayCurrentPage();
  
            }
        });
		
		// Right arrow hidden on the last page, left arrow on the first.
		if(mKDP.mPageVector.size() == (currentPage+1))
			ibr.setVisibility(View.INVISIBLE);
		else
			ibr.setVisibility(View.VISIBLE);
		if(currentPage == 0)
			ibl.setVisibility(View.INVISIBLE);
		else
			ibl.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Requests the book JSON; ApiActivity reports back through onApiTaskSuccess or onApiTaskError
	 * since the delegate is this activity.
	 */
	private void startDownloadActivity() {
	
		if (DEBUG) Log.d(TAG, "[Executing JSON Download ApiActivity]");
		ApiActivity aTask = new ApiActivity(this);	
		// The base comes from the "books.base.url" system property when set; for id 42 the path
		// ends in "/reader/book_data/42.json".
		String bookUrl = System.getProperty("books.base.url", "http://books.example")+"/reader/book_data/"+id+".json";
		if (DEBUG) Log.d(TAG, "[Parsing book ID ["+id+"]book_id ["+bookUrl+"]]");
		
		aTask.setDelegate(this);
		aTask.execute(bookUrl);	
	
	}
	@Override
	public void onPause(){
		super.onPause();
		
		if (mediaPlayer != null) {
			try {
				if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			} catch (IllegalStateException e) { /* this is safe to ignore */
				Log.e(TAG, "[Woops, tried to re-reset the Media Player]");
			}
		}
		
		try {
			if ((progress != null) && progress.isShowing()) {
				progress.dismiss();
			}		
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException [ "+e.getMessage()+"]");
		} catch (Exception e) { /*Fail safe*/
			Log.e(TAG, "Exception [ "+e.getMessage()+"]");
		} finally {
			progress = null;
		}
		
	}
	@Override
	public void onBackButton() {
		if (DEBUG) Log.d(TAG, "[BackButton Pressed]");
		
		if(tv != null)
    		tv.removeCallbacks(action);
    	if(mediaPlayer != null)
    		mediaPlayer.release();
    	soundPlaying = false;
    	currentSound = 0;
    	start = 0;
    	spa.clear();
		mLayout.removeAllViews();
		
		finish();
		
	}
	@Override
	public void onFetchActivitySuccess(FetchActivity aTask,
			Drawable aDrawable) {
		if (DEBUG) Log.d(TAG, "[BG Image fetched successfully]");
		dCount--;
		if(dCount ==0){
			allBackFilesDownloaded();
		}
		
	}

	/**
	 * Called once, when the last counted background has been saved.
	 */
	private void allBackFilesDownloaded() {
		if (DEBUG) Log.d(TAG, "[All background files successfully downloaded]");
		displayCurrentPage();
	}

	@SuppressLint("NewApi")
	private void displayCurrentPage() {
		if (DEBUG) {
			Log.d(TAG, "[Displaying Current Page]");
			Log.d(TAG,"[Environment.getExternalStorageDirectory().getPath()]"+ Environment.getExternalStorageDirectory().getPath());
			Log.d(TAG,"[mKDP.mId]"+ mKDP.mId);
			Log.d(TAG,"[currentPage]"+ currentPage);
		}
		File imgFile = new  File(Environment.getExternalStorageDirectory().getPath()+"/zalriria/.data/books/"+mKDP.mId+"/backgrounds/page_"+currentPage+"/bg_"+currentPage+".png");
		if(imgFile.exists()){
			if (DEBUG) Log.d(TAG, "Imagefile to draw [" + imgFile.getAbsolutePath() + "]");
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			Drawable d = new BitmapDrawable(getResources(),myBitmap);

			if (SDKConfig.sdkVersion()>=Build.VERSION_CODES.JELLY_BEAN) {
				imgBack.setImageDrawable(d);
				// Removing before adding avoids adding a view that already has this parent.
				mLayout.removeView(imgBack);
				mLayout.addView(imgBack);
			} else {
				imgBack.setImageDrawable(d);
				mLayout.removeView(imgBack);
				mLayout.addView(imgBack);
			}
			// Must come before the scale calculation below, because it sets screenWidth and
			// screenHeight.
			addLRArrows();
			addBackButton();
			
			// find the scaling values used to set the new size of the text box
			scaleWidth=(float)screenWidth/myBitmap.getWidth();
			scaleHeight=(float)screenHeight/myBitmap.getHeight();
			// alter container view of text to scale dimensions
			ViewGroup.LayoutParams textContainerParams = backImgLayout.getLayoutParams();
			
			// Example: screen 1280x800, bitmap 1024x768 gives scaleWidth 1.25 and scaleHeight
			// 1.0417; height limits, so the text area is round(1024*1.0417) = 1067 px wide and
			// full height, and both scales become 1.0417.
			if(scaleWidth>scaleHeight){
				textContainerParams.width= Math.round(myBitmap.getWidth() * scaleHeight);
				textContainerParams.height= ViewGroup.LayoutParams.MATCH_PARENT;
				// The two scales are made equal here and in the else branch, so later code may use
				// either one for either axis; text boxes and fonts keep the image's aspect ratio.
				scaleWidth = scaleHeight;
			} else {
				textContainerParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
				textContainerParams.height= Math.round(myBitmap.getHeight() * scaleWidth);	
				scaleHeight = scaleWidth;
			}
			if (DEBUG) Log.d(TAG, "Screen size [" + screenWidth + "," + screenHeight + "];layout size [" + textContainerParams.width + "," + textContainerParams.height+"]");

			backImgLayout.setLayoutParams(textContainerParams);
			backImgLayout.requestLayout();
		    
			if (DEBUG) Log.d(TAG, "[Current Page ["+currentPage+"]]");
			if (DEBUG) Log.d(TAG, "[mPageVector size ["+mKDP.mPageVector.size()+"]]");
			if (DEBUG) Log.d(TAG, "[mParagraphVector size ["+mKDP.mPageVector.elementAt(currentPage).mParagraphVector.size()+"]]");
			
			// Finds the page entry whose mOrder equals currentPage; the last match wins and entry
			// 0 is used when none matches. Integer.valueOf throws on a non-numeric mOrder.
			int vecEle = 0;
			int eleCheck = 0;
			for(eleCheck = 0; eleCheck<mKDP.mPageVector.size();eleCheck++){
				if(Integer.valueOf(mKDP.mPageVector.elementAt(eleCheck).mOrder) == currentPage){
					vecEle = eleCheck;
				}
			}
			
			// One text view, wrapped in its own layout, is built per paragraph of that page.
			for(int i=0;i<mKDP.mPageVector.elementAt(vecEle).mParagraphVector.size();i++){
				if (DEBUG) Log.d(TAG, "[Setting text ["+mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mText +"]]");
		
				tv = new TextView(mContext);
				
				// Drops the first five characters and the last one, then splits on commas; a value
				// like "rgba(10, 20, 30, 0.5)" becomes red, green, blue and an alpha fraction.
				String bgColor = mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mBackgroundColor.substring(5, mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mBackgroundColor.length()-1);
				bgColors = bgColor.split(",");	
				
				// Same for the text colour with a four-character prefix: "rgb(1, 2, 3)" gives
				// three components.
				String txtColor = mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mColor.substring(4, mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mColor.length()-1);				
				txtColors = txtColor.split(",");
				
				if (DEBUG) Log.v(TAG, "[BG: "+ bgColor+ "]");
				if (DEBUG) Log.v(TAG, "[BG: "+ txtColor+ "]");
				
				//Set text
				tv.setTextColor(Color.rgb(Integer.parseInt(txtColors[0].trim()),Integer.parseInt(txtColors[1].trim()),Integer.parseInt(txtColors[2].trim())));
				// Without a link movement method the clickable word spans would not receive taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				// The SPANNABLE buffer type is what lets getText be cast to Spannable so spans can
				// be added after setText.
				tv.setText(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mText, TextView.BufferType.SPANNABLE);
				
				/*To get the individual tap on the words*/
				Spannable spans = (Spannable) tv.getText();
				// Its position in spa equals the paragraph index i, which playSound and startSpan
				// later use as currentSound.
				spa.add(spans);
				// Word boundaries split "Hi, Sam." into "Hi", ",", " ", "Sam" and "."; only pieces
				// starting with a letter or digit get a tap span, so here two.
				BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
			    iterator.setText(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mText);
			    int start = iterator.first();
			    for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
			        String possibleWord = mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mText.substring(start, end);
			        if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
			           ClickableSpan clickSpan = getClickableSpan(possibleWord);

			          spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        }
			    }
				/*-------------------------------------*/
			    float textSize = Math.max((mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontSize-5)*scaleHeight, 0);
			    float lineHeight = (mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mLineHeight+5)*scaleHeight;
			    int shiftUp = 0; // adjustment for individual fonts
			    // Text size shrinks the source size by 5 and scales it: font 24 at scale 1.0417
			    // gives 19.79 px; results below zero are clamped to 0.
			    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );
			    // With a multiplier of 0 the line spacing equals lineHeight alone: a line height
			    // of 30 gives (30+5)*1.0417, about 36.5 px.
			    tv.setLineSpacing(lineHeight, 0);			    
				if(textSize <= 0) {
					// if the text is too small to be rendered correctly, don't even render it
					tv.setTextColor(0); // fully transparent
				}
				Log.d(TAG, "Text size: "+ mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontSize +"; rendering size:" +textSize+", line height: "+lineHeight);
				/*------------------------------------------------------*/
				/*		Setting the formatting for textview		*/
				/*------------------------------------------------------*/
				if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFormat, "center")) {
					if (DEBUG) Log.d(TAG, "Center aligned");
				    tv.setGravity(Gravity.CENTER);
				    
				 } else if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFormat, "right")) {
					 if (DEBUG) Log.d(TAG, "Right aligned");
				    tv.setGravity(Gravity.RIGHT);

				 } else {
					 // Any other mFormat, null included, aligns left, since StringUtils compares
					 // null values without throwing.
					 if (DEBUG) Log.d(TAG, "Left aligned");
				    tv.setGravity(Gravity.LEFT);
				 }

				/*------------------------------------------------------*/
				/*		 	Setting font				*/
				/*------------------------------------------------------*/
				if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontFamily, "garamand")) {
					if (DEBUG) Log.d(TAG, "garamond");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/garamond.otf");
					// shiftUp lowers the top padding set below, pulling fonts with large ascent
					// upward. For example, a 19.8 px Garamond gives 4.
					shiftUp = Math.round(0.2f*textSize);
					tv.setTypeface(tf);
				} else if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontFamily, "courier")) {
					if (DEBUG) Log.d(TAG, "courier");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/courier.ttf");
				    tv.setTypeface(tf);
				} else if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontFamily, "georgia")) {
					if (DEBUG) Log.d(TAG, "georgia");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/georgia.otf");
				    tv.setTypeface(tf);
				} else if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontFamily, "times new roman")) {
					if (DEBUG) Log.d(TAG, "times new roman");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/timesnewroman.ttf");
					tv.setTypeface(tf);
					// Times New Roman and Verdana lift by a tenth of the size: 19.79 px gives
					// round(1.979) = 2.
					shiftUp = Math.round(0.1f*textSize);
				} else if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontFamily, "arial")) {
					if (DEBUG) Log.d(TAG, "arial");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
				    tv.setTypeface(tf);
				} else if (StringUtils.equalsIgnoreCase(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mFontFamily, "verdana")) {
					if (DEBUG) Log.d(TAG, "verdana");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
				    tv.setTypeface(tf);
				    shiftUp = Math.round(0.1f*textSize);
				} else {
					// Family names match case-insensitively; any unmatched or null family uses
					// tinos.ttf with no lift.
					if (DEBUG) Log.d(TAG, "Default-garamond");
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tinos.ttf");
					tv.setTypeface(tf);
				}

				/*---------------------------------------------------------*/
				/*			Setting Margins & Padding & Add Text Views	   */
				/*---------------------------------------------------------*/
				RelativeLayout textHolder = new RelativeLayout(mContext); 
				// Each paragraph sits in its own holder whose margins and size place it over the
				// background image.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (DEBUG) {
					Log.d(TAG, "[screenWidth ["+screenWidth+"]]");
					Log.d(TAG, "[screenHeight ["+screenHeight+"]]");
					Log.d(TAG, "[BitmapWidth ["+myBitmap.getWidth()+"]]");
					Log.d(TAG, "[BitmapHeight ["+myBitmap.getHeight()+"]]");
					Log.d(TAG, "[scaleWidth ["+scaleWidth+"]]");
					Log.d(TAG, "[scaleHeight ["+scaleHeight+"]]");
					Log.d(TAG, "[Left Margin ["+mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mLeft+"]]");
					Log.d(TAG, "[Top Margin ["+mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mTop+"]]");
					Log.d(TAG, "[TextView Width ["+mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mWidth+"]]");
					Log.d(TAG, "[TextView Heigh ["+mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mHeight+"]]");
				}

				// Positions scale with the image: mTop 100 and mLeft 40 at 1.0417 give a top
				// margin of 104 and a left margin of round(90*1.0417) = 94; the mixed use of the
				// two scales gives the same result because they are equal.
				int topMargin = Math.round(mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mTop*scaleHeight) ;
				int leftMargin = Math.round((mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mLeft+50)*scaleWidth);
				params.topMargin = topMargin;
				params.leftMargin = leftMargin;
				
				// Size adds 10 before scaling: mWidth 300 and mHeight 80 give 323 by 94 px; the
				// text view is later given that exact height.
				int textWidth = Math.round((mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mWidth+10)*scaleHeight);
				int textHeight = Math.round((mKDP.mPageVector.elementAt(vecEle).mParagraphVector.elementAt(i).mHeight+10)*scaleWidth);
				params.width = textWidth;
				params.height = textHeight;

				// Padding is 5 source units scaled, so 5 px here; the top padding is reduced by
				// shiftUp, e.g. 5 - 4 = 1 for Garamond.
				int padding = Math.round(5.0f*scaleHeight);
				tv.setPadding(padding ,padding-shiftUp, padding ,0);
				// set the exact height of the TextView
				tv.setHeight(textHeight);
				if (DEBUG) {
					Log.d(TAG, "Final position: "+topMargin+","+leftMargin);
					Log.d(TAG, "Final size: "+textWidth+","+textHeight);
				}
				
				// The holder's background carries the paragraph's semi-transparent colour, while
				// the text view inside keeps the text colour.
				textHolder.setGravity(Gravity.TOP | Gravity.LEFT);
				textHolder.setLayoutParams(params);
				textHolder.addView(tv);

				// The alpha value is a fraction scaled by 255. For example, 0.5 gives 128 and 1 gives 255.
				textHolder.setBackgroundColor(Color.argb(Math.round(Float.parseFloat(bgColors[3].trim())*255.0f), Integer.parseInt(bgColors[0].trim()), Integer.parseInt(bgColors[1].trim()), Integer.parseInt(bgColors[2].trim())));
				
				// backImgLayout is the inner container sized to the image, so holders are placed
				// relative to it.
				backImgLayout.addView(textHolder);
		       
				// Removing and re-adding puts the text container last in mLayout, so it draws
				// above the background image and arrows.
				mLayout.removeView(backImgLayout);
				mLayout.addView(backImgLayout);
				
			}
			// Narration starts from currentSound, which a page change has reset to 0.
			playSound();
		} else if(currentPage==-1) {
			// Page -1 has no image; move back to the first page without redrawing.
			currentPage++;
			if (DEBUG) Toast.makeText(this, "Start of book. Current Page ["+currentPage+"]",Toast.LENGTH_LONG).show();
		} else {
			// Past the last page: step back without redrawing.
			currentPage--;
			if (DEBUG) Toast.makeText(this, "End of book. Current Page ["+currentPage+"]",Toast.LENGTH_LONG).show();
		}
		dismissProgressDialog();
		// Runs on every path, so the content view is set even when no page was drawn.
		setContentView(mLayout);
		
	}

	  /**
	   * Builds the tap handler for one word, capturing its text.
	   */
	  private ClickableSpan getClickableSpan(final String word) {
	        return new ClickableSpan() {
	            final String mWord;
	            {
	                mWord = word;
	            }
	            @Override
	            public void onClick(View widget) {
	            	if (DEBUG) Log.d(TAG, "[tapped on: "+mWord+ "]");
	            	// indexOf finds the first occurrence in the whole paragraph, so tapping the
	            	// second "the" in "the cat saw the dog" marks the one at index 0.
	            	String spanText = ((TextView) widget).getText().toString();
	            	int start = spanText.indexOf(mWord);
	            	int end = start + mWord.length();
	            	if (DEBUG){
	            		Log.d("Start index is: ", Integer.toString(start));
	            		Log.d("End index is: ", Integer.toString(end));
	            	}
	            	
	                Spannable spannable = (Spannable) ((TextView)widget).getText();
	                // Paints the whole paragraph transparent with its own text colour, then the
	                // tapped word in white on black with the underline.
	                spannable.setSpan(new BackgroundColorSpan(0),0,((TextView)widget).getText().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(((TextView)widget).getCurrentTextColor()),0,((TextView)widget).getText().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
	    		  	spannable.removeSpan(spanUnderline);
	   		  		spannable.setSpan(spanUnderline, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new BackgroundColorSpan(0xFF000000),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            	
	            	if (DEBUG) Toast.makeText(widget.getContext(), mWord, Toast.LENGTH_SHORT).show();
	            	
	            	// The lookup uses the tapped text as it stands, so case and punctuation must
	            	// match the word list keys.
	            	playWordSound(mWord);
	            }
	            // Left empty so the default link styling, link colour and underline, is not
	            // applied to every word.
	            @Override
	            public void updateDrawState(TextPaint ds) {
	            }
	        };
	    }
	
		/**
		 * Plays the cached sound of a word: it looks up the word, then the word with a trailing
		 * ".", and builds AllWords/<key>/<key> with ".wav" when the stored link mentions ".wav",
		 * else ".mp3".
		 */
		protected void playWordSound(String mWordClicked) {
			String link = null;
			String wordUrl = null;
			try {
				if (DEBUG) Log.d(TAG, "[Word clicked sound  ["+ mKDP.mAllWords.has(mWordClicked)+"]]");
				Object linkObj = null;
				// Lets a word at the end of a sentence, stored as "dog.", match a tap on "dog".
				String mWordClickedWithDot = mWordClicked+".";			
				if(mKDP.mAllWords.has(mWordClicked)){
				
					linkObj = mKDP.mAllWords.get(mWordClicked);
				}else if(mKDP.mAllWords.has(mWordClickedWithDot)){	
					Log.d(TAG, "[Checking for sound for mWordClicked with dot]");
					linkObj = mKDP.mAllWords.get(mWordClickedWithDot);
					mWordClicked=mWordClickedWithDot;
				} else {
					Log.e(TAG, "[No sound file available for ["+mWordClicked+"]");
				}
				if(linkObj != null)
					link = linkObj.toString();
				
				if(link != null){
					// This extension choice must match the one made when onApiTaskSuccess named
					// the downloaded file.
					if(link.contains(".wav"))
						wordUrl = Environment.getExternalStorageDirectory().getPath()+"/zalriria/.data/books/"+ id +"/AllWords/"+mWordClicked+"/"+mWordClicked +".wav";
					else
						wordUrl = Environment.getExternalStorageDirectory().getPath()+"/zalriria/.data/books/"+ id +"/AllWords/"+mWordClicked+"/"+mWordClicked +".mp3";
					// Only reached when a link was found; a word with no entry just logs.
					startWordSound(wordUrl);
				}
				if (DEBUG) {
					Log.d(TAG, "[ Link: "+link+"]");	
					Log.d(TAG, "[ wordUrl: "+wordUrl+"]");	
				}	
			} catch (JSONException e) {
				Log.e(TAG, "Exception [" + e.getMessage()+"]");	
				e.printStackTrace();
			}
		}
	
		/**
		 * Plays a local file asynchronously: playback begins in onPrepared once prepareAsync
		 * finishes.
		 */
		private void startWordSound(String mWordURL) {
			if (DEBUG) Log.d(TAG, "[Playing Sound [ "+mWordURL+"]]");

			mWordPlayer = new MediaPlayer();
			mWordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mWordPlayer.setDataSource(mWordURL);
				// If setting the source throws, the exception is printed and prepare is never
				// reached.
				mWordPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mWordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				  @Override
				  public void onPrepared(MediaPlayer mp) {
					if (DEBUG) Log.d(TAG, "[Sound file length ["+mp.getDuration()+"]]");
					mp.start();
				  }
				});
			// Returning false makes the player call the completion listener after an error, so the
			// player is still released.
			mWordPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					//Placeholder to handle error in case of streaming
					return false;
				}
			});
			mWordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if (mp != null) mp.release();
				}
			});
				
		}

	/**
	 * A new back button is built for every page, since page changes remove all views from mLayout.
	 */
	private void addBackButton() {
		if (DEBUG) Log.d(TAG, "[Adding backbutton...]");
		mBackButton = new BackButton(this);
		mBackButton.setDelegate(this);
		mBackButton.apply(mLayout);
	
	}
	/**
	 * Narrates paragraph currentSound of the page from
	 * pages/page_<currentPage>/paragraph_<n>/sound_<n>.mp3; once the index passes the last
	 * paragraph it resets to 0 and the chain stops.
	 */
	private void playSound() {
		
		if (DEBUG) Log.d(TAG, "[CurrentSound ["+currentSound+"]]");
		// This reads mPageVector by currentPage directly, while the layout chose its entry by
		// mOrder.
		if(currentSound < mKDP.mPageVector.elementAt(currentPage).mParagraphVector.size()){
			if (DEBUG) Log.d(TAG, "[Sentence Sound ["+mKDP.mPageVector.elementAt(currentPage).mParagraphVector.elementAt(currentSound).mSndUrl+"]]");
			String url = Environment.getExternalStorageDirectory().getPath()+"/zalriria/.data/books/"+ id +"/pages/page_"+currentPage+"/paragraph_"+currentSound+"/sound_"+currentSound+".mp3"; 
			if (DEBUG) Log.d(TAG, "[Opening soundfile ["+Environment.getExternalStorageDirectory().getPath()+"/zalriria/.data/books/"+ id +"/pages/page_"+currentPage+"/paragraph_"+currentSound+"/sound_"+currentSound+".mp3"+"]]");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The step time is computed from the real duration before playback starts, and the
			// highlight starts right after start so text and audio run together.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				  @Override
				  public void onPrepared(MediaPlayer mp) {
					  soundPlaying = true;
					  if (DEBUG) Log.d(TAG, "[Sound file length ["+mp.getDuration()+"]]");
					  int factor = calculateHighlight(mp.getDuration());
					  mp.start();
					  startSpan(factor);
				  }
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					//Placeholder for error handling
					return false;
				}
			});
			// A finished narration advances currentSound and hands off to checkSpan, which starts
			// the next paragraph only if the highlight is also done.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(mp!=null)
		            	mp.release();
					soundPlaying = false;
					
					currentSound++;
					checkSpan();
					
				}
			});
			
		}else{
			currentSound = 0;
		}
	}
	
	/**
	 * Called on audio completion; if the highlight is still running, endSpan will start the next
	 * paragraph instead.
	 */
	protected void checkSpan() {
		if(spanPlaying==false)
			playSound();
		
	}
	/**
	 * Returns milliseconds per highlight step: duration over text length plus spaces plus dashes,
	 * so those characters count twice. "Hi there" has length 8 and one space, so 1800 ms gives
	 * 1800/9 = 200 ms.
	 */
	protected int calculateHighlight(int duration) {
		
		if (DEBUG) {
			Log.d(TAG, "[Sound file duration ["+duration+"]]");
			Log.d(TAG, "[Text ["+tv.getText()+"]]");
			Log.d(TAG, "[Text length ["+tv.length()+"]]");
			Log.d(TAG, "[Number of spaces ["+(tv.getText().toString().length() - tv.getText().toString().replace(" ","").length())+"]]");
			Log.d(TAG, "[Number of dash ["+(tv.getText().toString().length() - tv.getText().toString().replace("-","").length())+"]]");	
		}
		
		// Measures tv, the last paragraph's text view, not the paragraph being narrated.
		int space = tv.getText().length() - tv.getText().toString().replace(" ","").length();
		int dash = tv.getText().length() - tv.getText().toString().replace("-","").length();
		int spaceDash = space + dash;
		
		if (DEBUG) {
			Log.d(TAG, "[SpaceDash ["+spaceDash+"]]");
			Log.d(TAG, "[Sound/character ["+duration/(tv.length()+spaceDash)+"]]");
		}
		return duration/(tv.length()+spaceDash);
	}

	/**
	 * Slides a four-character highlight across the current paragraph, one character per step every
	 * factor ms; the same two span objects are set again at each step, which moves them rather
	 * than adding new ones.
	 */
	protected void startSpan(final int factor) {
		start = 0;
		spanPlaying = true;
	
		// The Spannable for the paragraph being narrated, found by currentSound.
		final Spannable sp = spa.get(currentSound);
		final BackgroundColorSpan span = new BackgroundColorSpan(0xFF000000);
		final ForegroundColorSpan spanFore = new ForegroundColorSpan(0xFFFFFFFF);
		action = new Runnable() {
		
	        public void run() {
	        	if (DEBUG) Log.d(TAG, "[Running runnable on TextView [" + String.valueOf(sp)+"]]");
	        	// Texts of four characters or fewer get one window from 0 to length-1; e.g. a
	        	// length of 3 highlights 0 to 2, then the end branch runs on the next check.
	        	if(sp.length()<=4){
	        		sp.setSpan(span, start, sp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        	sp.setSpan(spanFore, start, sp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	}
	        	else{
		        	sp.setSpan(span, start, start+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        	sp.setSpan(spanFore, start, start+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	}
	        	start++;
	        	// For length 10 the window starts at 0 through 6, seven steps; after the step at
	        	// 6, start is 7 and the end branch runs.
	        	if(start<= sp.length()-4){
	        		if (DEBUG) Log.d(TAG, "[if statement inside run]");
	        		tv.postDelayed(this, factor);  
	        	} else{
	        		if (DEBUG) Log.d(TAG, "[else statement inside run]");
	        		// Restores the colours over the final window using the last laid-out
	        		// paragraph's colours; the earlier characters lost their highlight as the
	        		// window moved.
	        		final BackgroundColorSpan spanBack = new BackgroundColorSpan(Color.argb(Math.round(Float.parseFloat(bgColors[3].trim())*255.0f), Integer.parseInt(bgColors[0].trim()), Integer.parseInt(bgColors[1].trim()), Integer.parseInt(bgColors[2].trim())));
	        		final ForegroundColorSpan spanForeBack = new ForegroundColorSpan(Color.rgb(Integer.parseInt(txtColors[0].trim()), Integer.parseInt(txtColors[1].trim()), Integer.parseInt(txtColors[2].trim())));
	        		if(sp.length()<=4){
	        			sp.setSpan(spanBack, start-1, sp.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        			sp.setSpan(spanForeBack, start-1, sp.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		}else{
	        			sp.setSpan(spanBack, start-1, start-1+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        			sp.setSpan(spanForeBack, start-1, start-1+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		}
	        		
	        		// Ending the highlight hands off to checkSound, mirroring the audio side.
	        		endSpan();
	        	}
	        }
	     };

	     tv.postDelayed(action, 0 );
	}
	/**
	 * Clears spanPlaying and starts the next paragraph if the narration has also finished.
	 */
	protected void endSpan() {
		spanPlaying = false;
	
		checkSound();
	}
	/**
	 * Only starts the next paragraph when no narration is playing, so each paragraph is started
	 * once.
	 */
	private void checkSound() {
		if(soundPlaying==false)
			playSound();
	}
	@Override
	public void onFetchActivityError(FetchActivity aTask, Drawable aDrawable) {
		Log.e(TAG, "Error in fetching BG image");
		this.finish();
	}
	@Override
	public void onApiTaskSuccess(String aResult) {
		
		if (DEBUG) Log.d(TAG, "[Successfully retrieved JSON book feed result ["+aResult+"]]");	
		// Offline path: getSaveJSON returns null when no copy was stored, which ends in the
		// network error branch below.
		if (aResult == null) {
			aResult = getSaveJSON(CacheFilePath.localBookItemJson(id));
			if (DEBUG) Log.d(TAG, "Retriving stored JSON  for offline display [ "+aResult+"]");	
		} else {
			// An empty result is stored too but then rejected by the length check.
			putSaveJSON(aResult);
		}	
		if ((aResult != null) && (aResult.length() > 0)) {
		
			try{		
				mKDP = new KidbookDataParser();
				// Any exception from parsing or dump closes the activity before downloads start.
				mKDP.parse(aResult);	
				mKDP.dump();			
			
			}catch(Exception e){
				Log.e("MainActivity", "Trouble parsing media feed ["+e+"]");
				Toast.makeText(this,"[Error reading book data]",Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
			
			//BG Image
			if ((mKDP.mPages != null) && (mKDP.mPages.length() > 0)) {
				// The pending count comes from mPages length, while fetches are started per
				// mPageVector entry below.
				dCount = mKDP.mPages.length();
				if (DEBUG) Log.d(TAG, "[Number of pages ["+dCount+"]]");
				if (DEBUG) Log.d(TAG, "[Successfully parsed result]");
				if (DEBUG) Log.d(TAG, "[Starting Download activity]");
				if (DEBUG) Log.d(TAG, "[Downloading BG Images....]");

				// Backgrounds are stored under the parsed mId, the folder displayCurrentPage
				// reads, while sounds go under the URI id.
				File filename = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+mKDP.mId+"/backgrounds/");
					// Same containment check as in onCreate, here for an id taken from the JSON.
					if (!isInside(new File(CacheFilePath.localDir()+"/zalriria/.data/books/"), filename)) {
						Log.e(TAG, "[Unable to parse JSON]");
						Toast.makeText(this,"[Error reading book data]",Toast.LENGTH_LONG).show();
						this.finish();
						return;
					}
					if (!filename.exists()){
						filename.mkdir();
					}
					for (int i=0;i<mKDP.mPageVector.size();i++){				
						if (DEBUG) Log.d(TAG, "[BG url for Page ["+i+"] ["+ mKDP.mPageVector.elementAt(i).mBgUrl+"]]");	
						if (DEBUG) Log.d(TAG, "BG Page number ["+mKDP.mPageVector.elementAt(i).mOrder+"]");	
						
						// Each page folder is named from mOrder; displayCurrentPage looks for
						// page_<currentPage>, so mOrder values are expected to be the page
						// indexes.
						File pagename = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+mKDP.mId+"/backgrounds/"+"page_"+mKDP.mPageVector.elementAt(i).mOrder);
						if (!isInside(filename, pagename)) {
							Log.e(TAG, "[Skipping page ["+mKDP.mPageVector.elementAt(i).mOrder+"]]");
							continue;
						}
						if (!pagename.exists()){
							pagename.mkdir(); 
						}
						// Backgrounds are fetched every time, unlike the sounds below, which skip
						// existing files.
						String s = "bg_"+mKDP.mPageVector.elementAt(i).mOrder+ ".png";
						count++;
						File bg = new File(pagename.getAbsolutePath(),s);
						if (DEBUG) Log.d(TAG, "[Filename ["+bg.getAbsolutePath()+ "]]");
						bgImg = new FetchActivity(this,bg);	
						bgImg.setDelegate(this);
						bgImg.execute(mKDP.mPageVector.elementAt(i).mBgUrl);

						File pageSound = new File(CacheFilePath.localDir()+"/zalriria/.data"+"/books/"+id+"/pages/"+"page_"+mKDP.mPageVector.elementAt(i).mOrder);
						if (!pageSound.exists()){
							pageSound.mkdir();
						}

						// One folder and one "sound_<j>.mp3" per paragraph; this j is the index
						// playSound uses as currentSound.
						for(int j=0; j<mKDP.mPageVector.elementAt(i).mParagraphVector.size(); j++){
							File pageSoundParagraph = new File(CacheFilePath.localDir()+"/zalriria/.data"+"/books/"+id+"/pages/"+"page_"+mKDP.mPageVector.elementAt(i).mOrder+"/paragraph_"+j);
							if (!pageSoundParagraph.exists()){
								pageSoundParagraph.mkdir();
							}
							String soundName = "sound_"+j+ ".mp3";
							File pgSound = new File(pageSoundParagraph.getAbsolutePath(),soundName);
							if (DEBUG) Log.d(TAG, "[Filename ["+pgSound.getAbsolutePath()+ "]]");
							// Existing sound files are kept, so only new ones download.
							if (pgSound.exists()) {
								if (DEBUG) Log.d(TAG, "SoundFile file ["+pgSound.getAbsolutePath()+"] already downloaded!!");
							} else {
								if (DEBUG) Log.d(TAG, "[Executing sound download activity]");
								bgSound = new FetchSoundFile(this,pgSound);
								bgSound.setDelegate(this);
								bgSound.execute(mKDP.mPageVector.elementAt(i).mParagraphVector.elementAt(j).mSndUrl);
							}
						}
					}

					// Word sounds land in AllWords/<key>/<key>.wav or .mp3, the layout
					// playWordSound reads.
					File wordsDir = new File(CacheFilePath.localDir()+"/zalriria/.data/books/"+id+"/AllWords");
					if (!wordsDir.exists()){
						wordsDir.mkdir();
					}
					// Each key of the word list is a word and its value is the sound link.
					Iterator<?> keys = mKDP.mAllWords.keys();
				    while( keys.hasNext() ){
				        String key = (String)keys.next();
				        String value = null;
				        File wordSound = new File(CacheFilePath.localDir()+"/zalriria/.data"+"/books/"+id+"/AllWords/"+key);
						// Both the folder and the file name come from the key, so each is checked
						// before use.
						if (!isInside(wordsDir, wordSound)) {
							Log.e(TAG, "[Skipping word sound for key ["+key+"]]");
							continue;
						}
						if (!wordSound.exists()){
							wordSound.mkdir();
						}
				        try {
							value = mKDP.mAllWords.getString(key);
							String soundName;
							// The same ".wav" test as in playWordSound decides the extension, so
							// the two paths agree.
							if(value.contains(".wav"))
								soundName = key+ ".wav";
							else	
								soundName = key+ ".mp3";
							File wdSound = new File(wordSound.getAbsolutePath(),soundName);
							if (!isInside(wordsDir, wdSound)) {
								Log.e(TAG, "[Skipping word sound for key ["+key+"]]");
								continue;
							}
							if (DEBUG) Log.d(TAG, "[Filename ["+wdSound.getAbsolutePath()+ "]]");
							if (wdSound.exists()) {
								if (DEBUG) Log.d(TAG, "[Word SoundFile file ["+wdSound.getAbsolutePath()+"] already downloaded]");
							} else {
								wrdSound = new FetchSoundFile(this,wdSound);
								wrdSound.setDelegate(this);
								wrdSound.execute(value);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
				        
				        if (DEBUG) Log.d(TAG, "[Key ["+key+"] Value ["+value+"]]");	
				    }

				if (DEBUG) Log.d(TAG, "[Downloading BG Images....Done]");				

			} else {
				// Reached when the parsed data has no pages.
				Log.e(TAG, "[Unable to parse JSON]");
				Toast.makeText(this,"[Error reading book data]",Toast.LENGTH_LONG).show();
				this.finish();
			}

		} else {
			// Reached when there was no usable network result and no stored copy.
			Log.e("MainActivity", "[Trouble parsing media feed. Please check network connection]");
			Toast.makeText(this,"[Please check network connection]",Toast.LENGTH_LONG).show();
			this.finish();
		}		
		
	}
	/**-----------------------------------------------------------
	* Utility: returns true if aResult written to local file, false otherwise
	*
	* @param aResult	The JSON to store in the book's storage file
	* @return true 		aResult written to local file, false otherwise
	*/
	private boolean putSaveJSON(String aResult){
	
		// Stores the JSON at the path CacheFilePath gives for this id, which getSaveJSON reads
		// back.
		String fName = CacheFilePath.localBookItemJson(id);	
		Log.d(TAG, "[putSaveJSON fName = "+fName+"]");
		boolean success = false;
		File fh = new File(fName);
		// The old copy is removed before writing, so when the write then fails there is no stored
		// file for the offline path.
		if (fh.exists()) {
			boolean success2 = fh.delete();
			if (!success2) {
				Log.e(TAG, "Unable to delete file from storage [" + fName + "] cannot write out new file");
				return success;
			}
		}
		// Missing parent folders are created; failure to create them returns false without
		// writing.
		String parent = fh.getParent();
		if (parent != null) {
			File fhParent = new File(parent);
			if ((fhParent != null) && (!fhParent.exists())) {
				boolean success2 = fhParent.mkdirs();
				if (!success2) {
					Log.e(TAG, "Could not create directory or directories for file [" + parent + "]");
					return success;
				}
			}
		}
		// Writes the text as UTF-8. getSaveJSON reads it back as UTF-8, so the two must stay paired.
		byte[] buf = aResult.getBytes(Charset.forName("UTF-8"));

		FileOutputStream fileOut = null;
		try {
			// Writes the whole UTF-8 byte array in one call.
			fileOut = new FileOutputStream(fName);
			fileOut.write(buf);
			success = true;
		} catch (FileNotFoundException fnfe) {
			Log.e(TAG, "Cannot open file [" + fName + "] for writing [" + fnfe + "]");
			fnfe.printStackTrace();
		} catch (IOException ie) {
			Log.e(TAG, "Cannot write to file [" + fName + "] [" + ie + "]");
			ie.printStackTrace();
		} finally {
			try {
				if (fileOut != null) {
				fileOut.close();
				}
			} catch (IOException ioe) {
				// safe to ignore here
			}
		}
		return success;	
	}
	/**
	* Utility: returns JSON as String to populate mKDP
	* @return JSON-String 	JSON file as String
	* @param aString		The path to the storage file from which to retrieve the JSON
	*/
	private String getSaveJSON(String aString) {
		// Returns the stored JSON text, or null when the path is null, missing, unreadable or
		// reading fails.
		String json = null;
		
		if (aString == null) {
			Log.e(TAG, "Filename is null, cannot read from storage");
			return json;
		}
	
		File fh = new File(aString);
		if (fh.exists()) {
			if (!fh.canRead()) {
				Log.e(TAG, "Unable to read file from storage [" + aString + "]");
				return json;
			} else {
				FileInputStream fileIn = null;
				try {
					fileIn = new FileInputStream(aString);
					// The buffer is sized from the file length, so the whole file is read into
					// memory at once.
					byte[] buf = new byte[(int) fh.length()];
					fileIn.read(buf);
					// Decoded as UTF-8, matching putSaveJSON.
					json =  new String(buf, Charset.forName("UTF-8"));
				} catch (FileNotFoundException fnfe) {
					Log.e(TAG, "File [" + aString + "] not found [" + fnfe + "]");
					fnfe.printStackTrace();
				} catch (IOException ie) {
					Log.e(TAG, "Cannot read from file [" + aString + "] [" + ie + "]");
					ie.printStackTrace();
				} catch (Exception ex) {
					Log.e(TAG, "Malformed JSON in file [" + aString + "] [" + ex + "]");
					ex.printStackTrace();
				} finally {
					try {
						if (fileIn != null) {
							fileIn.close();
						}
					} catch(IOException ioe) {
						// safe to ignore
					}
				}
			}
		} else {
			Log.e(TAG, "File [" + aString + "] not found");
		}
		return json;
	}
	@Override
	public void onApiTaskError(String aResult) {
		Log.d(TAG, "Error in getting data..");
	}
	/**
	 * Requests a garbage collection after the activity is torn down.
	 */
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		this.finish();
	}
	@Override
	public void onFetchSoundFileSuccess(String aPath) {
		if (DEBUG) Log.d(TAG, "[Sound file successfully fetched]");

	}
	@Override
	public void onFetchSoundFileError(String aPath) {
		Log.e(TAG, "[Error in fetching sound file]");
		
	}
}
