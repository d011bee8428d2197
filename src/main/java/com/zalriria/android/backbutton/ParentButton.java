/*
 * Builds a Button showing the parent-button image, sizes it from the screen, and pins it to the
 * top-right corner of a RelativeLayout in the playground. Clicks go, with the clicked view, to a
 * ParentButtonDelegate. The constructor records the activity and sets the shared static size. The
 * first apply() creates the button and its three bitmaps, and skips placement altogether when the
 * playground preferences report no network speed or "none". release() detaches the button and
 * recycles the bitmaps, while remove() only detaches it for later reuse.
 */
package com.zalriria.android.backbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.zalriria.SDKConfig;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalriria.android.R;
import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.playground.PlaygroundActivity;

import org.apache.commons.lang.ClassUtils;

///////////////
//
// A parent button placed at the top right of a RelativeLayout
// in the playground
//
///////////////
public class ParentButton
{
    private final  String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

    /**
     * Separate from BackButton's array. Each ParentButton keeps its own, filled by its newButton()
     * call and recycled by its release().
     */
    Bitmap[]                    mBitmaps = new Bitmap[3];
    /**
     * This static size is shared by every ParentButton and set by createParentButton() or setSize().
     */
    public static int           mWidth  = 50;
    public static int           mHeight = 50;

    /**
     * Read at click time, so it may be set before or after apply(). While it is null, clicks do
     * nothing.
     */
    ParentButtonDelegate        mDelegate = null;
    Context                     mContext  = null;
    public ViewGroup            mBase     = null;
    View                        mViewBase = null;
    Drawable                    mArrowDrawable = null;
    public Button               mButton   = null;
    int screenWidth;
    Display display = null;

    public ParentButton( PlaygroundActivity aContext )
    {
        createParentButton(aContext);
    }

    @SuppressLint("NewApi")
    private void createParentButton( Context aContext )
    {
        // mContext must be an Activity: the display lookup below and release() both cast it.
        mContext = aContext;

        // This is deprecated
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();

        // Handle both API 11 and below
        SDKConfig sdk = new SDKConfig(mContext);
        Point size = new Point();

        if(sdk.sdkVersion() < Build.VERSION_CODES.HONEYCOMB)
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        else
        {
            display.getSize(size);
        }

        // Use 22% of a third of the longer screen side, plus 10, as the button size
        mWidth = (int)(((size.x > size.y ) ? size.x : size.y)/3 * 0.22) + 10;
        // Worked through on a 1080x1920 display: the longer side 1920 divided by 3 gives 640,
        // times 0.22 gives 140.8, cast down to 140, plus 10 gives 150 for both sides.
        mHeight = mWidth;
    }

    public void setContext( PlaygroundActivity aContext )
    {
        // Only swaps the context. The size is not recomputed, and an existing button keeps the
        // context it was built with.
        mContext = aContext;
    }

    public void setSize( int aWidth, int aHeight ) {
        // Changes the size shared by all ParentButtons; BackButton keeps separate static size
        // fields. The next apply() uses the new values.
        mWidth = aWidth;
        mHeight = aHeight;
    }
    
    public void remove() 
    {
        // Keeps the button, its bitmaps and mBase, so a later apply() re-adds the same button.
        if (mBase != null) {
            Log.e( TAG, "Removing from mBase" );
            mBase.removeView(mButton);
        }
    }

    /**
     * The final loop recycles this button's bitmaps, so the button is dropped too and the next
     * apply builds a new one. Within this class only apply() sets mBase.
     */
    public void release() 
    {
        Log.i(TAG, "  ~~~~~~~~~~~~~~~~~~~~~~~  Release ParentButton ");

        if (mBase != null)
        {
            mBase.removeView(mButton);
            mBase = null;
        }

        if (mViewBase != null) 
        {
            Log.e( TAG, "Removing from root" );
            ViewGroup rootView = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);

            for (int i=0; i < rootView.getChildCount(); i++)
            {
                if ( rootView.getChildAt(i) == mViewBase  )
                {
                    rootView.removeView(mButton);
                    mButton = null;
                    mBase   = null;
                }
            }
        }

        // Pairs with the protectBitmaps() call in newButton(), and comes before the recycle loop.
        unprotectBitmaps();

        for(Bitmap b: mBitmaps)
        {
            if (b != null) {
                Log.i(TAG, "  ~~~~~~~~~~~~         Recycling the Back Arrow Bitmap [" + b + "]");
                BitmapManager.recycleBitmap(b);
            }
        }
        mButton = null;
    }


    public void apply(RelativeLayout base) 
    {
        // The null check comes first so that equalsIgnoreCase() never runs on null. With no speed,
        // or one equal to "none" in any letter case, nothing is built or placed and mBase is left
        // as it was.
        if ( PlaygroundActivity.mPrefs.networkSpeed() == null ) return;
        if ( PlaygroundActivity.mPrefs.networkSpeed().equalsIgnoreCase("none") ) return;
        apply(base, 20, 5);
    }

    /**
     * Pins the button to the top right. Here paddingTop becomes the top margin and paddingRight
     * the right margin, with no bottom margin.
     */
    private void apply(RelativeLayout base, int paddingRight, int paddingTop)
    {
        if ( mButton == null ) {
            mButton = newButton();
        }
        
        mBase = base;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layoutParams.height = mHeight;
        layoutParams.width  = mWidth;
        layoutParams.setMargins(0, paddingTop, paddingRight, 0 );

        mButton.setLayoutParams( layoutParams );

        // Remove it from any previous parent
        if ( mButton.getParent()!= null ) {
            ((ViewGroup)mButton.getParent()).removeView(mButton);
        }
        
        // The detach above is needed because addView() throws IllegalStateException for a view
        // that already has a parent.
        base.addView(mButton);
    }

    public void setDelegate( ParentButtonDelegate aDelegate ) {
        mDelegate = aDelegate;
    }
    

    public void protectBitmaps()
    {
        // A slot can be null when decoding failed; each slot is passed on as it is.
        Log.v( TAG, "Protecting search bitmap " + mBitmaps[0] );

        BitmapManager.protectBitmap(mBitmaps[0]);
        BitmapManager.protectBitmap(mBitmaps[1]);
        BitmapManager.protectBitmap(mBitmaps[2]);
    }

    public void unprotectBitmaps()
    {
        Log.v( TAG, "Unprotecting search bitmap " + mBitmaps[0] );

        BitmapManager.unProtectBitmap(mBitmaps[0]);
        BitmapManager.unProtectBitmap(mBitmaps[1]);
        BitmapManager.unProtectBitmap(mBitmaps[2]);
    }
    
    private Button newButton()
    {
        mButton = new Button(mContext);

        try {
            // Set the sampling
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled      = true;
            options.inSampleSize  = 2;      // 1/4 the size
            options.inPurgeable   = true;

            // All three slots decode the same parent_button resource, so the pressed, off and
            // focused states look alike. They are still three separate bitmaps, each registered,
            // protected and later recycled on its own.
            mBitmaps[0] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.parent_button, options);
            BitmapManager.registerBitmap("ParentButton - 0", mBitmaps[0], false);

            mBitmaps[1] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.parent_button, options);
            BitmapManager.registerBitmap("ParentButton - 1", mBitmaps[1], false);

            mBitmaps[2] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.parent_button, options);
            BitmapManager.registerBitmap("ParentButton - 2", mBitmaps[2], false);
            protectBitmaps();

            StateListDrawable slb = new StateListDrawable();
            final int stateFocused  = android.R.attr.state_focused;
            final int statePressed  = android.R.attr.state_pressed;

            // The first matching entry wins: pressed shows slot 0, focused but not pressed shows
            // slot 2, and any other unpressed state shows slot 1.
            slb.addState(new int[]{statePressed},                         new BitmapDrawable(mContext.getResources(), mBitmaps[0]));
            slb.addState(new int[]{stateFocused},                         new BitmapDrawable(mContext.getResources(), mBitmaps[2]));
            slb.addState(new int[]{-statePressed},                        new BitmapDrawable(mContext.getResources(), mBitmaps[1]));
            mButton.setBackgroundDrawable( slb );
        }
        catch(Exception e) {
            // After a failure the button keeps its default background and still gets the click
            // listener. Slots decoded before the failure are still recycled by release().
            Log.e(TAG, "OUT OF MEMORY EXCEPTION IN CHILD BUTTON [" + e + "]");
        }
        catch(OutOfMemoryError e) {
            Log.e(TAG, "OUT OF MEMORY ERROR IN CHILD BUTTON!!! [" + e + "]");
        }

        mButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                if (mDelegate != null) {
                    // Unlike BackButton's delegate call, this one passes on the clicked view.
                    mDelegate.onParentButton( v );
                }
            }
        });

        return mButton;
    }

}
