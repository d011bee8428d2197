/*
 * Builds a square back-arrow Button, sizes it from the screen, and places it either in a host
 * layout or over the activity's content, passing clicks to a BackButtonDelegate. Each constructor
 * hands an Activity to createBackButton(), which only sets the shared static size. The first
 * apply() then creates the button and its three state bitmaps through newButton(). apply() records
 * where the button went, so release() can take it out again and return its bitmaps to
 * BitmapManager. remove() only detaches it from a layout and keeps it for reuse.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalriria.android.R;
import com.zalriria.android.activities.PhotoActivity;
import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.book.BookActivity;
import com.zalriria.android.dialogs.AlertDialogFragment;
import com.zalriria.android.gallery.GalleryActivity;
import com.zalriria.android.kidbook.KidbookActivity;
import com.zalriria.android.playground.PlaygroundActivity;
import com.zalriria.android.registration.RegistrationActivity;
import com.zalriria.android.search.SearchActivity;
import com.zalriria.android.video.VideoActivity;
import com.zalriria.android.vimeo.VimeoActivity;
import com.zalriria.android.web.WebActivity;
import com.zalriria.android.youtube.YouTubeActivity;

import org.apache.commons.lang.ClassUtils;

///////////////
//
// A button that has a "<-" symbol on it
// to go back to whatever activity is before the current one
//
///////////////
public class BackButton 
{
    private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName( getClass() );

    /**
     * Each BackButton has its own three slots, filled by its newButton() call and recycled by its
     * release(). Slot 0 is the pressed image, 1 the off image and 2 the focused image.
     */
    Bitmap[]                    mBitmaps = new Bitmap[3];
    /**
     * Static, so every BackButton shares one size. Each constructor and each setSize() call
     * overwrites it for all instances, but a button already placed keeps its old layout params
     * until its next apply().
     */
    public static int           mWidth  = 50;
    public static int           mHeight = 50;

    /**
     * Read at click time, so it may be set before or after apply(). While it is null, clicks do
     * nothing.
     */
    BackButtonDelegate         mDelegate = null;
    /**
     * Set by the LinearLayout, FrameLayout and RelativeLayout overloads of apply(). release() and
     * remove() use it to detach the button.
     */
    public ViewGroup            mBase     = null;
    /**
     * Set by the WebView and VideoView overloads, which add the button over the activity content
     * rather than into this view.
     */
    View                        mViewBase = null;
    Drawable                    mArrowDrawable = null;

    Context                     mContext  = null;
    public Button               mButton   = null;
    int screenWidth;
    Display display = null;

    public BackButton( PhotoActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( BookActivity aContext ) {
        createBackButton(aContext);
    }

    /**
     * The fragment's mContext must be an Activity, because createBackButton casts it. Without one,
     * the fragment's own activity is used.
     */
    public BackButton( AlertDialogFragment aContext ) {
        createBackButton(aContext.mContext != null ? aContext.mContext : aContext.getActivity());
    }

    public BackButton( GalleryActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( KidbookActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( PlaygroundActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( RegistrationActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( SearchActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( VideoActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( VimeoActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( WebActivity aContext ) {
        createBackButton(aContext);
    }

    public BackButton( YouTubeActivity aContext ) {
        createBackButton(aContext);
    }

    @SuppressLint("NewApi")
    public void createBackButton( Context aContext )
    {
        // mContext must be an Activity: the display lookup below, the WebView and VideoView
        // placement, and release() all cast it.
        mContext = aContext;

        // This is deprecated
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();

        // Handle both API 11 and below
        SDKConfig sdk = new SDKConfig(mContext);
        Point size = new Point();

        // Below Honeycomb the deprecated width and height getters fill the point; from Honeycomb
        // on, getSize() fills it.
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
        // Worked through on a 1280x800 display: the longer side 1280 is divided by 3 in integer
        // arithmetic to 426, times 0.22 gives 93.72, cast down to 93, plus 10 gives 103. The
        // height copies it, so the button stays square.
        mHeight = mWidth;
    }

    public void setContext( PlaygroundActivity aContext )
    {
        // Only swaps the context. The static size is not recomputed, and a button already built
        // keeps the context it was created with.
        mContext = aContext;
    }

    public void setDelegate( BackButtonDelegate aDelegate ) {
        mDelegate = aDelegate;
    }

    public void setSize( int aWidth, int aHeight ) {
        // Writes the shared static fields, so every BackButton picks up the new size on its next
        // apply(). Constructing another BackButton overwrites it again.
        mWidth = aWidth;
        mHeight = aHeight;
    }


    /**
     * Removes the button from either placement: a layout base, or the activity content view used
     * by the WebView and VideoView overloads. The final loop recycles this button's images, so
     * the button is dropped too and the next apply builds a new one.
     */
    public void release() 
    {
        if (mBase != null) {
            mBase.removeView(mButton);
            mBase = null;
        }

        if (mViewBase != null) 
        {
            ViewGroup rootView = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);

            // The button is removed from the content root only when the recorded WebView or
            // VideoView is a direct child of that root.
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
                BitmapManager.recycleBitmap(b);
            }
        }
        mButton = null;
    }

    /**
     * Only detaches the button from a layout base. The button, its bitmaps and mBase are kept, so
     * a later apply() re-adds the same button. The content-view placement made by the WebView and
     * VideoView overloads is not touched here.
     */
    public void remove() {
        if (mBase != null) {
            mBase.removeView(mButton);
        }
    }

    /**
     * Builds the button on first use, then adds it as a weighted child aligned to the bottom. The
     * shared size replaces the wrap-content values, with a 20 px right margin and a 5 px bottom
     * margin.
     */
    public void apply(LinearLayout base)
    {
        if ( mButton == null ) {
            mButton = newButton();
        }

        mBase = base;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.BOTTOM;

        layoutParams.height = mHeight;
        layoutParams.width  = mWidth;
        layoutParams.setMargins(0, 0, 20, 5 );

        mButton.setLayoutParams( layoutParams );

        // Remove it from any previous parent
        if ( mButton.getParent()!= null) {
            ((ViewGroup)mButton.getParent()).removeView(mButton);
        }

        // The detach above is needed because addView() throws IllegalStateException for a view
        // that already has a parent.
        base.addView(mButton);
    }

    /**
     * Same steps as the LinearLayout form, but gravity pins the button to the frame's bottom-right
     * corner.
     */
    public void apply(FrameLayout base) 
    {
        if ( mButton == null ) {
            mButton = newButton();
        }

        mBase = base;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.height = mHeight;
        layoutParams.width  = mWidth;
        layoutParams.setMargins(0, 0, 20, 5 );

        mButton.setLayoutParams( layoutParams );

        // Remove it from any previous parent
        if ( mButton.getParent()!= null ) {
            ((ViewGroup)mButton.getParent()).removeView(mButton);
        }

        base.addView(mButton);
    }

    public void apply(RelativeLayout base) 
    {
        // Defaults to a 20 px right margin and a 5 px margin below the button.
        apply(base, 20, 5);
    }

    /**
     * paddingRight becomes the right margin and paddingTop is passed as the bottom margin, next to
     * the right and bottom alignment rules.
     */
    public void apply(RelativeLayout base, int paddingRight, int paddingTop) 
    {
        if ( mButton == null ) {
            mButton = newButton();
        }

        mBase = base;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layoutParams.height = mHeight;
        layoutParams.width  = mWidth;
        layoutParams.setMargins(0, 0, paddingRight, paddingTop );

        mButton.setLayoutParams( layoutParams );

        // Remove it from any previous parent
        if ( mButton.getParent()!= null ) {
            ((ViewGroup)mButton.getParent()).removeView(mButton);
        }

        base.addView(mButton);
    }


    /**
     * The button is not added to the WebView itself. addContentView() lays it over the activity's
     * content at the bottom right, and the WebView is only recorded in mViewBase, so release() can
     * match it against the content root's children.
     */
    public void apply(WebView base)
    {
        if ( mButton == null ) {
            mButton = newButton();
        }

        mViewBase = base;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.height = mHeight;
        layoutParams.width  = mWidth;
        layoutParams.setMargins(0, 0, 20, 5 );

        mButton.setLayoutParams( layoutParams );

        // Remove it from any previous parent
        if ( mButton.getParent()!= null) {
            ((ViewGroup)mButton.getParent()).removeView(mButton);
        }

        ((Activity)mContext).addContentView(mButton, layoutParams );
    }

    /**
     * Same steps as the WebView overload, with a VideoView as the recorded view.
     */
    public void apply(VideoView base)
    {
        if ( mButton == null ) {
            mButton = newButton();
        }

        mViewBase = base;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.height = mHeight;
        layoutParams.width  = mWidth;
        layoutParams.setMargins(0, 0, 20, 5 );

        mButton.setLayoutParams( layoutParams );

        // Remove it from any previous parent
        if ( mButton.getParent()!= null) {
            ((ViewGroup)mButton.getParent()).removeView(mButton);
        }

        ((Activity)mContext).addContentView(mButton, layoutParams );
    }



    /**
     * A slot can be null when decoding failed in newButton(); each slot is passed on as it is.
     */
    public void protectBitmaps()
    {
		BitmapManager.protectBitmap(mBitmaps[0]);
		BitmapManager.protectBitmap(mBitmaps[1]);
		BitmapManager.protectBitmap(mBitmaps[2]);
    }

    public void unprotectBitmaps()
    {
		BitmapManager.unProtectBitmap(mBitmaps[0]);
		BitmapManager.unProtectBitmap(mBitmaps[1]);
		BitmapManager.unProtectBitmap(mBitmaps[2]);
    }


    private Button newButton()
    {
        // Sets the field directly as well as returning it, so mButton is already assigned inside
        // this method.
        mButton = new Button(mContext);

        try
        {
            // Set the sampler
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled      = true;
            // A sample size of 2 halves each dimension, so a 200x200 resource decodes to 100x100,
            // a quarter of the pixels.
            options.inSampleSize  = 2;      // 1/4 the size
            options.inPurgeable   = true;

            mBitmaps[0] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.symbol_back_down, options);
            BitmapManager.registerBitmap("BackButton - 0", mBitmaps[0], false);

            mBitmaps[1] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.symbol_back_off, options);
            BitmapManager.registerBitmap("BackButton - 1", mBitmaps[1], false);

            mBitmaps[2] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.symbol_back_over, options);
            BitmapManager.registerBitmap("BackButton - 2", mBitmaps[2], false);
            // The three bitmaps are protected only after all three are registered. release()
            // unprotects them before recycling.
            protectBitmaps();

			StateListDrawable slb = new StateListDrawable();
            final int stateFocused  = android.R.attr.state_focused;
            final int statePressed  = android.R.attr.state_pressed;

			// StateListDrawable uses the first entry that matches, so the order matters. Pressed
			// shows slot 0 even while focused, focused but not pressed shows slot 2, and any other
			// unpressed state shows slot 1.
			slb.addState(new int[]{statePressed},                         new BitmapDrawable(mContext.getResources(), mBitmaps[0]));
			slb.addState(new int[]{stateFocused},                         new BitmapDrawable(mContext.getResources(), mBitmaps[2]));
			slb.addState(new int[]{-statePressed},                        new BitmapDrawable(mContext.getResources(), mBitmaps[1]));
            mButton.setBackgroundDrawable( slb );
        }
        catch(Exception e)
        {
            // After a failure the button keeps its default background and still gets the click
            // listener below. Slots decoded before the failure stay in mBitmaps, and release()
            // still recycles them.
            Log.e(TAG, "OUT OF MEMORY EXCEPTION IN BACK BUTTON ["+e+"]");
        }
        catch(OutOfMemoryError e)
        {
            Log.e(TAG, "OUT OF MEMORY ERROR IN BACK BUTTON!!! ["+e+"]");
        }

        mButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                if (mDelegate != null) {
                    mDelegate.onBackButton();
                }
            }
        });


        return mButton;
    }
}
