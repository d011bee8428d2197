/*
 * Shows a picture book one page at a time. onCreate takes a book folder name from the intent and
 * parses that folder's JSON file into a Kidbook of pages, paragraphs and sentences. It then builds
 * the arrow and back buttons and shows the first page. Each page change fades the page out,
 * rebuilds the paragraph text boxes over the scaled background, fades back in, and then schedules
 * each sentence's sound in turn through the shared Handler and MediaPlayer. currentPage is 1-based
 * and is shared by navigation, display, arrow visibility and audio.
 */
package com.zalriria.android.kidbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.playrific.file.FetchFileTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriria.android.R;
import com.zalriria.android.backbutton.BackButton;
import com.zalriria.android.backbutton.BackButtonDelegate;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.server.ServerSessionSingletonDelegate;
import com.zalriria.android.server.Singleton;
import com.zalriria.common.item.Item;
import com.zalriria.common.item.ItemDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.ClassUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class KidbookActivity extends FragmentActivity  implements ServerSessionSingletonDelegate, ItemDelegate, BackButtonDelegate {
	
	//DEBUGGING STUFF LIES HERE
	private final String TAG					= "DEBUG -- " + ClassUtils.getShortClassName(getClass());
	
	/**
	 * Subfolders and file name inside one book folder; background and sound names from the JSON
	 * are resolved against these folders and must stay inside them.
	 */
	public static final String BACKGROUNDS = "backgrounds/";
	public static final String SOUNDS = "sounds/";
	public static final String KIDBOOK_JSON = "_book.json";
	
	/**
	 * Static, so one Singleton is shared by every instance of the activity; recheckSingleton
	 * creates it on first use and points its delegate at the current activity.
	 */
	static public Singleton mSingleton				= null;
	public Preferences  mPrefs                      = null;
	public ExecutorService                          mImagePipelineTask 	= null;
	public static InputStream is = null;
    /**
     * Holds the most recently parsed book JSON, shared across instances because it is static.
     */
    public static JSONObject jObj = null;
    public FetchFileTask							mFetchFileTask									= null;
    public Handler	                                mHandler                = null;
	
	public Context mContext;
	public String kidbookLocation;
	public Kidbook kidbook;
	public ImageButton pageLeft;
	public ImageButton pageRight;
	/**
	 * 1-based index of the page on screen; it stays -1 until a loader sets it to 1, and the page
	 * is fetched with getPage(currentPage-1).
	 */
	public int currentPage;
	public Runnable monitor;
	public Runnable initBitmaps;
	/**
	 * Display size in pixels, filled by setupListeners and read by displayCurrentPage, so
	 * setupListeners must run before any page is shown.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Ratio of screen size to background image size, recomputed for each page and reused to scale
	 * paragraph positions and box sizes.
	 */
	public float scaleWidth;
	public float scaleHeight;
	
	public MediaPlayer mediaPlayer;
	/**
	 * Set true when a sentence sound starts, and false when that sound completes or the page
	 * changes.
	 */
	public Boolean soundPlaying;
	
	public BackButton					mBackButton 					= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kidbook);
		mContext = this;
        mPrefs = new Preferences(this);
		mPrefs.serverSessionState("stateSplash");
		
        //HERE WE CREATE ALL THE GUTS
        mImagePipelineTask = Executors.newSingleThreadExecutor();
        mFetchFileTask = new FetchFileTask(this);
        mHandler = new Handler();
        
        this.soundPlaying = false;
        
        mediaPlayer = new MediaPlayer();
		
		currentPage = -1;

		// getExtras is null when the intent carries no extras, and then the no-argument loader
		// runs; if extras exist but lack "kidbookFolder", no loader runs and kidbook stays null.
		Bundle extras = getIntent().getExtras();
		
		//get the kidbook name and load the appropriate book
        if(extras !=null)
        {
            String kbPackage = extras.getString("kidbookFolder");
            if (kbPackage != null) {
            	this.loadKidbook(kbPackage);
            }
        }
        else {
    		this.loadKidbook();
        }
		//no book or no page could be loaded (no folder given, book file unreadable or bad): leave
		if (this.kidbook == null || this.kidbook.getPageLength() == 0) {
			finish();
			return;
		}
		
		// setupListeners must come before hideArrows and displayCurrentPage, because it creates
		// the arrow buttons hideArrows touches and stores the screen size that displayCurrentPage
		// scales with.
		recheckSingleton(); 
        // Deal with the arrows and the back button
        setupListeners();   
        
        //hide arrows initially
        hideArrows();
        
        this.displayCurrentPage();
	}
    
	/**
	 * Builds a book with no file behind it: the same empty Page object is added twice, so the page
	 * count is 2; its Background has no path and kidbookLocation is left unset.
	 */
	public void loadKidbook() {
        this.currentPage = 1;
		Kidbook kb = new Kidbook();
		Page pg = new Page();
		kb.addPage(pg);
		kb.addPage(pg);
		this.kidbook = kb;
	}

	public void loadKidbook(String kbName) {
		// For the name "bears" the folder is KIDBOOKS_LOCATION + "bears/", and the book is read
		// from "_book.json" inside it.
		this.kidbookLocation = KidbookDownloadActivity.KIDBOOKS_LOCATION + kbName + "/";
		File file = new File(this.kidbookLocation, KIDBOOK_JSON);
		Log.v(TAG, "Loading book file: " + this.kidbookLocation + file);
		StringBuilder jsonText = new StringBuilder();

        String line;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	        while ((line = br.readLine()) != null) {
	        	jsonText.append(line); 
	        	jsonText.append('\n');
	        }
		} catch (IOException e) {
			Log.e(TAG, "Cannot read book file: " + file, e);
			return;
		}
		
		loadKidbookJSON(jsonText.toString(), this.kidbookLocation);

	}
	
	/**
	 * Expects {"title", "pages":[{"background", "paragraphs":[{"sentence":{"text"?,
	 * "attachment_id"?}, optional style and box keys}]}]}; "title", "pages", each page's
	 * "background" and "paragraphs", and each paragraph's "sentence" are required, and a missing
	 * one raises JSONException.
	 */
	private void loadKidbookJSON(String jsonText, String kbLocation) {
        this.currentPage = 1;
        // Instantiates the book type.
		Kidbook kb = new Kidbook();
		
		// Parses the JSON file.
		try {
			jObj = new JSONObject(jsonText);
			String title = jObj.getString("title");
			kb.setTitle(title);
			JSONArray pages = jObj.getJSONArray("pages");
			Log.v(TAG, "Length: " + pages.length());
			for(int i = 0; i<pages.length(); i++) {
				Page pg = new Page();
				Background bg;

				JSONObject pageObject;
				pageObject = pages.getJSONObject(i);
				String background = pageObject.getString("background");
				// A background name resolving outside backgrounds/ is thrown into the same catch
				// as malformed JSON, so that page and every page after it are dropped.
				if(!isInsideFolder(kbLocation + BACKGROUNDS, background)){
					throw new JSONException("Background outside of book folder: " + background);
				}
				bg = new Background(kbLocation + BACKGROUNDS + background);
				pg.setBackground(bg);

				JSONArray paragraphs = pageObject.getJSONArray("paragraphs");
	
				for(int j = 0; j<paragraphs.length(); j++){
					JSONObject paragraph;
					paragraph = paragraphs.getJSONObject(j);
					JSONObject sentence = paragraph.getJSONObject("sentence");
					Sentence s = new Sentence();
					if(sentence.has("text")){
						s.setText(sentence.getString("text"));
					}
					if(sentence.has("attachment_id")){
						// Only the file name is stored, for example id "12" gives "12.wav";
						// playPageAudio adds kidbookLocation + SOUNDS in front of it when the
						// sound is played.
						String attachment = sentence.getString("attachment_id") + ".wav";
						if(!isInsideFolder(kbLocation + SOUNDS, attachment)){
							throw new JSONException("Attachment outside of book folder: " + attachment);
						}
						s.setAttachment(attachment);
					}
					Paragraph p = new Paragraph(s);
					// Each optional key is applied only when present; when it is absent, the
					// Paragraph keeps whatever value it was constructed with.
					if(paragraph.has("background_color")){
						p.setBackgroundColor(paragraph.getString("background_color"));
					}
					if(paragraph.has("color")){
						p.setColor(paragraph.getString("color"));
					}
					if(paragraph.has("font_family")){
						p.setFontFamily(paragraph.getString("font_family"));
					}
					if(paragraph.has("font_size")){
						p.setFontSize(paragraph.getInt("font_size"));
					}
					if(paragraph.has("line_height")){
						p.setLineHeight(paragraph.getInt("line_height"));
					}
					if(paragraph.has("height")){
						p.setHeight(paragraph.getInt("height"));
					}
					if(paragraph.has("width")){
						p.setWidth(paragraph.getInt("width"));
					}
					if(paragraph.has("top")){
						p.setTop(paragraph.getInt("top"));
					}
					if(paragraph.has("left")){
						p.setLeft(paragraph.getInt("left"));
					}
					pg.addParagraph(p);
				}
				kb.addPage(pg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.kidbook = kb;

	}
	
	/**
	 * Canonical paths resolve ".." and links, so "../x.png" against ".../bears/backgrounds"
	 * becomes ".../bears/x.png" and fails the prefix test. Appending the separator keeps a sibling
	 * such as ".../backgrounds2/a.png" from matching ".../backgrounds". A name that resolves to
	 * the folder itself also fails, and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String basePath = new File(folder).getCanonicalPath();
			String path = new File(folder, name).getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void setupListeners() {
		RelativeLayout screenWrapper = (RelativeLayout) findViewById(R.id.wrapper);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout sFrame = (RelativeLayout) inflater.inflate(R.layout.pg_lr_arrows, null);
		
		//Get the current device's resolution for arrows.
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
	    
		//hold our display size and set a point to it
		Point size = new Point();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
              size.x = display.getWidth();
              size.y = display.getHeight();
		}else{
			display.getSize(size);
		} 
		//assign point to width and height.
		int width = size.x;
		int height = size.y;
		
		screenWidth = width;
		screenHeight = height;
		
		//arrow size is derived from the screen width: 0.22 of a third of the screen, scaled by 0.86
	    width = (int) (0.86 * ((width)/3 * 0.22));
	    //derive height from width because it's 1:1 ratio
	    height = width;
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, 
    			RelativeLayout.LayoutParams.MATCH_PARENT
    	);
    		
        pageLeft = (ImageButton) sFrame.findViewById(R.id.leftButton);
        pageRight = (ImageButton) sFrame.findViewById(R.id.rightButton);
      
        //getLayoutParams does not return resolution based, this needs to be set programmatically
        pageLeft.getLayoutParams().height = height;
        pageLeft.getLayoutParams().width = width;
        pageRight.getLayoutParams().height = height;
        pageRight.getLayoutParams().width = width;
      
        // The frame fills the whole wrapper and is centred in it, leaving the layout file to place
        // the arrows within the frame.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
	    screenWrapper.addView(sFrame, params);
	    
	    mBackButton = new BackButton(this);
	    mBackButton.setDelegate(this);
	    mBackButton.apply(screenWrapper);
	    // Paired with unprotectBitmaps in onBackPressed.
	    mBackButton.protectBitmaps();
	    
	    pageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPrevPage();
			}
		});

	    pageRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNextPage();
			}
		});
	}
	
	private void goToNextPage(){
		// With 3 pages, pages 1 and 2 advance by one, and page 3 stays because 3 < 3 is false.
		if(currentPage<this.kidbook.getPageLength()){
			
			//reset our sound playing checker
			this.soundPlaying = false;
			
			//set up the next page
			this.currentPage++;
			Log.v(TAG, "Current Page: " + currentPage);
			
			//show the next page
			this.displayCurrentPage();
			
			//hide needed arrows
			this.hideArrows();
		}
	}
	
	private void goToPrevPage(){
		// The left arrow that calls this is hidden on page 1 by hideArrows, so through the arrows
		// the lowest page reached is 1.
		if(currentPage>0){
			//reset our sound playing checker
			this.soundPlaying = false;
			
			//set up the previous page
			this.currentPage--;
			Log.v(TAG, "Current Page: " + currentPage);
			
			//show the current page
			this.displayCurrentPage();
			
			//hide needed arrows
			this.hideArrows();
		}
	}
	
	private void displayCurrentPage(){
		//stop the sound playing and the sounds scheduled for the page shown before
		mHandler.removeCallbacksAndMessages(null);
		mediaPlayer.reset();
		//get the page, paragraphs, background and the relative layout holder
		final Page pg = this.kidbook.getPage(this.currentPage-1);
		final Bitmap b = pg.getBackgroundBitmap();
		final RelativeLayout page = (RelativeLayout) findViewById(R.id.page);
		final ImageView background = (ImageView) findViewById(R.id.background);
		
		//Check to change the height and width of the image 
		ViewGroup.LayoutParams params = page.getLayoutParams();
		// A 1024x768 image on a 2058x1546 screen gives scales of 2048/1024 = 2.0 and 1536/768 =
		// 2.0. Because each axis is scaled on its own, the page ends up about screenWidth-10 by
		// screenHeight-10 whatever the image's proportions.
		scaleWidth = (float) (screenWidth-10)/b.getWidth();
		scaleHeight = (float) (screenHeight-10)/b.getHeight();
		Log.d(TAG, "BG: " + b.getWidth() + "x" + b.getHeight());
		Log.d(TAG, "SCREEN: " + screenWidth + "x" + screenHeight);
		Log.d(TAG, "SCALE: " + scaleWidth + "x" + scaleHeight);
		
		params.height = Math.round(b.getHeight() * scaleHeight);
		params.width =  Math.round(b.getWidth() * scaleWidth);
		Log.d(TAG, "params: " + params.width + "x" + params.height);
	    
	    //prepare animations
	    Animation anim_fadeout = AnimationUtils.loadAnimation(mContext, R.anim.fade_out); 
	    anim_fadeout.setRepeatCount(0);
	    anim_fadeout.setDuration(500);
	    final Animation anim_fadein = AnimationUtils.loadAnimation(mContext, R.anim.fade_in); 
	    anim_fadein.setRepeatCount(0);
	    anim_fadein.setDuration(500);
	    	    
	    //when the fade out is finished, add paragraphs onto page
	    anim_fadeout.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation arg0) {
				//loop through children in page and kill them
				int i;
				// Children are collected first and removed afterwards, because removing inside the
				// index loop would shift later children down and skip some. Only RelativeLayout
				// children, the paragraph holders added below, are removed; children of other
				// types are kept.
				Stack<RelativeLayout> removeUs = new Stack<RelativeLayout>();
				for(i = 0; i<page.getChildCount(); i++){
					View v = page.getChildAt(i);
					if(v instanceof RelativeLayout){
						removeUs.push((RelativeLayout) v);
					}
				}
				
				while(!removeUs.isEmpty()){
					page.removeView(removeUs.pop());
				}
				
				//get the paragraphs, loop through and display
				ArrayList<Paragraph> paragraphs = pg.getParagraphs();
				for(i = 0; i<paragraphs.size(); i++){
					Paragraph currentParagraph = paragraphs.get(i);
					//set up the new textview & stylize
					TextView t = new TextView(mContext);
					t.setText(currentParagraph.getSentence().getText());
					Log.d(TAG, "Paragraph text: " + currentParagraph.getSentence().getText());
					// Assumes "rgba(r, g, b, a)" for the background and "rgb(r, g, b)" for the
					// text, cutting the prefix and the closing bracket: "rgba(255, 255, 255, 128)"
					// gives alpha 128. Every value must be a whole number from 0 to 255, because
					// parseInt rejects a fraction such as 0.5.
					String bgColor = currentParagraph.getBackgroundColor().substring(5, currentParagraph.getBackgroundColor().length()-1);
					String bgColors[] = bgColor.split(",");
					String txtColor = currentParagraph.getColor().substring(4, currentParagraph.getColor().length()-1);
					String txtColors[] = txtColor.split(",");
					Log.v(TAG, "BG: " + bgColor);
					Log.v(TAG, "BG: " + txtColor);
					t.setBackgroundColor(Color.argb(Integer.parseInt(bgColors[3].trim()), Integer.parseInt(bgColors[0].trim()), Integer.parseInt(bgColors[1].trim()), Integer.parseInt(bgColors[2].trim())));
					t.setTextColor(Color.rgb(Integer.parseInt(txtColors[0].trim()), Integer.parseInt(txtColors[1].trim()), Integer.parseInt(txtColors[2].trim())));
					// The one-argument setTextSize takes scaled pixels (sp), and the font size is
					// not multiplied by the page scale.
					t.setTextSize(currentParagraph.getFontSize());
					
					RelativeLayout textHolder = new RelativeLayout(mContext);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// With scaleHeight 2.0 and scaleWidth 2.0, a paragraph at top 100 and left 40
					// sits at margins 200 and 80, and a 300x50 box becomes 625x125 because the 25
					// is added after scaling.
					params.topMargin = Math.round(currentParagraph.getTop()*scaleHeight);
					params.leftMargin = Math.round(currentParagraph.getLeft()*scaleWidth);
					params.width = Math.round(currentParagraph.getWidth()*scaleWidth)+25;
					params.height = Math.round(currentParagraph.getHeight()*scaleHeight)+25;
					Log.d(TAG, "Margins: left:" + params.leftMargin + ", top:" + params.topMargin);
					Log.d(TAG, "Size: width:" + params.width + ", height:" + params.height);
					textHolder.setGravity(Gravity.CENTER);
					textHolder.setLayoutParams(params);
					textHolder.addView(t);
					page.addView(textHolder);
				}
				
				background.setImageBitmap(b);
				page.startAnimation(anim_fadein);
				
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {}

	        @Override
	        public void onAnimationStart(Animation animation) {}
	    });
		
	    //once page is all set up, play the page audio
	    anim_fadein.setAnimationListener(new Animation.AnimationListener() {
	    	@Override
	    	public void onAnimationEnd(Animation arg0) {
	    		playPageAudio();
	    	}
	        @Override
	        public void onAnimationRepeat(Animation animation) {}

	        @Override
	        public void onAnimationStart(Animation animation) {}
	    });
		
		page.startAnimation(anim_fadeout);
	}
	
	/*
	 * Schedules each paragraph's sound one after another, delayed by the
	 * duration of the previous sounds plus a pause.
	 */
	private void playPageAudio(){
		// Reads currentPage when the fade-in ends, which is the page just displayed.
		Page pg = kidbook.getPage(currentPage-1);
		int duration = 0;
		ArrayList<Paragraph> paragraphs = pg.getParagraphs();
		for(int i = 0; i<paragraphs.size(); i++){
			String sndLocation = this.kidbookLocation + SOUNDS;
	    	final Sentence s = paragraphs.get(i).getSentence();
	    	// A sentence without an attachment still builds a path ending in "null". The runnable
	    	// skips playback for it, but its duration lookup fails to 0, so it still adds the 1000
	    	// ms pause.
	    	final String soundPath = sndLocation + s.getAttachment();
			Runnable r = new Runnable() {
			     @Override
			     public void run() {
						if(s.getAttachment()!=null){
						   playAudio(soundPath);
						   soundPlaying = true;
						}
			     }
			};
			Log.v(TAG, "Delay: " + duration);
			mHandler.postDelayed(r, duration);
			// Delays add up: with sounds of 2500 ms and 3000 ms, the first plays at 0, the second
			// at 3500 and a third at 7500.
			duration += getAudioDuration(soundPath) + 1000;//Adding space between sentences
		}

	}
	
	private void playAudio(String audioFilename) {
		// MediaPlayer allows the descriptor to be closed once setDataSource returns, so closing
		// the stream at the end of this block does not cut the sound off.
		try (FileInputStream fis = new FileInputStream(audioFilename)) {
			// Get FileDescriptor 
			FileDescriptor fd = fis.getFD(); 
			if (fd != null) { 
				// Set data source to MediaPlayer 
				mediaPlayer.setDataSource(fd);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// Resetting on completion returns the player to idle, ready for the next sentence
				// scheduled after the 1000 ms gap.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mediaPlayer.reset();
						soundPlaying = false;
					}
				});
			} 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		
	}
	
	/**
	 * Uses a separate, always-released player, so measuring a duration never disturbs the shared
	 * one; any failure, such as a missing file, yields 0.
	 */
	private int getAudioDuration(String audioFilename) {
		int duration = 0;
		try (FileInputStream fis = new FileInputStream(audioFilename)) {
			// Get FileDescriptor 
			FileDescriptor fd = fis.getFD(); 
			if (fd != null) { 
				// a separate player is used only to read the duration
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(fd);
					mp.prepare();
					duration = mp.getDuration();
				} finally {
					mp.release();
				}
			} 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		// getDuration returns -1 when no duration is available, which is treated as 0.
		if(duration==-1){
			duration = 0;
		}
		return duration;
	}
	
	private void hideArrows(){		
		// INVISIBLE keeps the arrow's layout space. A one-page book hides both arrows, because
		// page 1 is also the last page.
		if(currentPage == 1){
			pageLeft.setVisibility(View.INVISIBLE);
		}else{
			pageLeft.setVisibility(View.VISIBLE);
		}
		
		if(currentPage == this.kidbook.getPageLength()){
			pageRight.setVisibility(View.INVISIBLE);
		}else{
			pageRight.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Recheck to make sure the Singleton exists, if not restart one
	 */
    private void recheckSingleton() 
    {
        if(mSingleton==null)
        {
            mSingleton = new Singleton(this);
        }
        mSingleton.delegate(this);
    }
    
	@Override
	public void onDrawableRequest(Item aItem, Drawable aDrawable) 
    {
        
		
	}

	@Override
	public void onSuccess(int aFunction, Object aData) 
    {
       
	}

	@Override
	public void onError(String aError) 
    {
	}

	@Override
	public void onBackPressed() 
    {
		mBackButton.unprotectBitmaps();
        this.finish();
	}

	@Override
	protected void onDestroy()
    {
		super.onDestroy();
		// Pending sentence runnables are removed before the player is released, so none of them
		// can call playAudio on a released player.
		mHandler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
	}

	@Override
	public void onBackButton()
    {
        onBackPressed();
	}

	@Override
	public void showMediaItem(Item aItem) {
		
	}
}
