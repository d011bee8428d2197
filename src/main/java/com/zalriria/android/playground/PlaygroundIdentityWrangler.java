/*
 * Works out which build variant the app is from the last three digits of the stored version name.
 * It picks login credentials from string resources for that variant, and can vary them by device
 * family. setDeviceKey reads the Build fields and stores a device key in Preferences. The username
 * and password lookups read that key back, so setDeviceKey must run before them for a
 * device-specific credential to be chosen. The only shared state is the Preferences instance,
 * which holds the version name and device key, and a Context that is used only to resolve string
 * resources.
 */
package com.zalriria.android.playground;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalriria.android.R;
import com.zalriria.android.preferences.Preferences;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no state of its own beyond the two collaborators. Every method rereads the version name or
 * device key from Preferences on each call, so a change to either takes effect on the next call
 * without rebuilding the object.
 */
public class PlaygroundIdentityWrangler {
	
	/**
	 * Log tag for the Build dumps and the branch messages written by setDeviceKey.
	 */
	private static final String TAG = "DEBUG--PlaygroundIdentityWrangler";
	/**
	 * Public, static and mutable, so setting it affects every instance. When true, setDeviceKey
	 * logs each Build field at error level before classifying the device.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Used only by getPlaygroundUsername and getPlaygroundPassword to resolve string resources. It
	 * stays null when the Preferences-only constructor is used.
	 */
	Context mContext;
	/**
	 * Source of the version name that selects the variant and of the device key that selects the
	 * credential flavour. setDeviceKey also writes the device key here.
	 */
	Preferences mPrefs;
	
	/**
	 * Use this constructor when credentials are needed, because the username and password lookups
	 * dereference mContext whenever the version suffix matches.
	 */
	public PlaygroundIdentityWrangler(Context cContext, Preferences cPrefs){
		mContext = cContext;
		mPrefs = cPrefs;
	}
	
	/**
	 * Leaves mContext null. getPlaygroundIdentity, versionCodeHelper and setDeviceKey never touch
	 * the Context, so they work from this constructor; the credential getters do not once a suffix
	 * matches.
	 */
	public PlaygroundIdentityWrangler(Preferences cPrefs){
		mPrefs = cPrefs;
	}
	
	/**
	 * Returns true when the version name ends in any three-digit suffix from 334 through 393
	 * inclusive. That is the same range versionCodeHelper maps, so this is true exactly when
	 * versionCodeHelper returns something other than -1.
	 */
	public boolean getPlaygroundIdentity() {
    	// The suffix test is a plain endsWith, with no separator required. For example, "2.0.334"
    	// and "1334" both match 334, and "3.4" matches nothing and gives false. The OR chain stops
    	// at the first suffix that matches.
    	boolean bPlaygroundIdentity = 
    			mPrefs.versionName().endsWith("334") 
    	||	mPrefs.versionName().endsWith("335") 
    	||	mPrefs.versionName().endsWith("336") 
    	||	mPrefs.versionName().endsWith("337") 
    	||	mPrefs.versionName().endsWith("338") 
    	||	mPrefs.versionName().endsWith("339") 
    	||	mPrefs.versionName().endsWith("340") 
    	||	mPrefs.versionName().endsWith("341") 
    	||	mPrefs.versionName().endsWith("342") 
    	||	mPrefs.versionName().endsWith("343") 
    	||	mPrefs.versionName().endsWith("344") 

    	||	mPrefs.versionName().endsWith("345") 
    	||	mPrefs.versionName().endsWith("346") 
    	||	mPrefs.versionName().endsWith("347") 
    	||	mPrefs.versionName().endsWith("348") 

    	||	mPrefs.versionName().endsWith("349") 
    	||	mPrefs.versionName().endsWith("350") 
    	||	mPrefs.versionName().endsWith("351") 
    	||	mPrefs.versionName().endsWith("352") 
    	||	mPrefs.versionName().endsWith("353") 
    	||	mPrefs.versionName().endsWith("354") 
    	||	mPrefs.versionName().endsWith("355") 
    	||	mPrefs.versionName().endsWith("356") 
    	||	mPrefs.versionName().endsWith("357") 
    	||	mPrefs.versionName().endsWith("358") 
    	||	mPrefs.versionName().endsWith("359") 
    	||	mPrefs.versionName().endsWith("360") 
    	||	mPrefs.versionName().endsWith("361") 
    	||	mPrefs.versionName().endsWith("362")
    	||	mPrefs.versionName().endsWith("363")
    	||	mPrefs.versionName().endsWith("364")
    	||	mPrefs.versionName().endsWith("365")
    	||	mPrefs.versionName().endsWith("366")
    	||	mPrefs.versionName().endsWith("367")
    	||	mPrefs.versionName().endsWith("368")
    	||	mPrefs.versionName().endsWith("369")
    	||	mPrefs.versionName().endsWith("370")
    	||	mPrefs.versionName().endsWith("371")
    	||	mPrefs.versionName().endsWith("372")
    	||	mPrefs.versionName().endsWith("373")
    	||	mPrefs.versionName().endsWith("374")
    	||	mPrefs.versionName().endsWith("375")
    	||	mPrefs.versionName().endsWith("376") 
    	||	mPrefs.versionName().endsWith("377") 
    	||	mPrefs.versionName().endsWith("378")
    	||	mPrefs.versionName().endsWith("379") 
    	||	mPrefs.versionName().endsWith("380") 
    	||	mPrefs.versionName().endsWith("381") 
    	||	mPrefs.versionName().endsWith("382") 
    	||	mPrefs.versionName().endsWith("383") 
    	||	mPrefs.versionName().endsWith("384")
    	||	mPrefs.versionName().endsWith("385") 
    	||	mPrefs.versionName().endsWith("386")
    	||	mPrefs.versionName().endsWith("387") 
    	||	mPrefs.versionName().endsWith("388") 
    	||	mPrefs.versionName().endsWith("389")
    	||	mPrefs.versionName().endsWith("390")
    	||	mPrefs.versionName().endsWith("391")
    	||	mPrefs.versionName().endsWith("392")
    	||	mPrefs.versionName().endsWith("393");
    	
		// A true result does not guarantee credentials. The username and password getters only
		// cover suffixes 334 through 350 and return null for 351 through 393.
		return bPlaygroundIdentity;
	}
	
	/**
	 * Picks the username resource in two steps: first by version suffix, then by device key. The
	 * device key is matched with a case-insensitive contains, so the bracketed keys that
	 * setDeviceKey stores still match their lowercase markers.
	 */
	public String getPlaygroundUsername() {
    	// Each nested ternary first tests the suffix and then the device key. For example, version
    	// "1.0.342" with the key stored by setDeviceKey's first branch gives the first-marker
    	// variant of that suffix's resource. The second-branch key gives the second variant. Any
    	// other key, including the third and fourth branch keys or no key at all, gives the plain
    	// resource. Only some suffixes have device variants: 344, 346, 347, 348 and 350 always use
    	// one resource. containsIgnoreCase returns false for a null device key, so a null key
    	// falls to the default. Any suffix outside 334 through 350 ends at null.
    	String strPlaygroundUsername = mPrefs.versionName().endsWith("334") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.baby_animals_user_email_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.baby_animals_user_email_tabeo) : mContext.getString(R.string.baby_animals_user_email) : //Baby Animals
    	mPrefs.versionName().endsWith("335") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.funny_animals_user_email_kurio) : mContext.getString(R.string.funny_animals_user_email) : //Funny Animals
    	mPrefs.versionName().endsWith("336") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.pirates_user_email_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.pirates_user_email_tabeo) : mContext.getString(R.string.pirates_user_email) : //Pirates
    	mPrefs.versionName().endsWith("337") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.princesses_user_email_kurio) : mContext.getString(R.string.princesses_user_email) : //Princesses
    	mPrefs.versionName().endsWith("338") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.monsters_user_email_kurio) : mContext.getString(R.string.monsters_user_email) : //Monsters
    	mPrefs.versionName().endsWith("339") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.ponies_user_email_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.ponies_user_email_tabeo) : mContext.getString(R.string.ponies_user_email) : //Ponies
    	mPrefs.versionName().endsWith("340") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.fairies_user_email_kurio) : mContext.getString(R.string.fairies_user_email) : //Fairies
    	mPrefs.versionName().endsWith("341") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.cars_user_email_kurio) : mContext.getString(R.string.cars_user_email) : //Cars
    	mPrefs.versionName().endsWith("342") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.cats_user_email_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.cats_user_email_tabeo) : mContext.getString(R.string.cats_user_email) : //Cats
    	mPrefs.versionName().endsWith("343") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.robots_user_email_kurio) : mContext.getString(R.string.robots_user_email) : //Robots
    	mPrefs.versionName().endsWith("344") ? mContext.getString(R.string.dr_user_email) :
    	mPrefs.versionName().endsWith("345") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.mowgli_user_email_tabeo) : mContext.getString(R.string.mowgli_user_email) : //Mowgli
    	mPrefs.versionName().endsWith("346") ? mContext.getString(R.string.farm_animals_user_email) : //Farm Animals
    	mPrefs.versionName().endsWith("347") ? mContext.getString(R.string.under_the_sea_user_email) : //Under The Sea
    	mPrefs.versionName().endsWith("348") ? mContext.getString(R.string.firefighters_user_email) : //Firefighters
    	mPrefs.versionName().endsWith("349") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.christmas_user_email_tabeo) : mContext.getString(R.string.christmas_user_email) : //Christmas
    	mPrefs.versionName().endsWith("350") ? mContext.getString(R.string.oceantales_user_email) : //Ocean Tales
    	null;
    	
		// Can be null. Callers must treat null as "no credential for this variant", which covers
		// every suffix that getPlaygroundIdentity accepts above 350.
		return strPlaygroundUsername;
	}
	
	/**
	 * Mirrors getPlaygroundUsername branch for branch, so a username and the password it returns
	 * for the same version name and device key always come from the same suffix and device-variant
	 * pair.
	 */
	public String getPlaygroundPassword() {
    	// Uses the same suffix-then-device-key nesting as the username chain, and the same set of
    	// suffixes has device variants. Any change to one chain has to be made in the other, or a
    	// username could be paired with a password from a different variant. As before, a suffix
    	// that does not match ends at null, and a null or unrecognised device key takes the plain
    	// resource.
    	String strPlaygroundPassword = mPrefs.versionName().endsWith("334") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.baby_animals_user_pw_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.baby_animals_user_pw_tabeo) : mContext.getString(R.string.baby_animals_user_pw) : //Baby Animals
    	mPrefs.versionName().endsWith("335") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.funny_animals_user_pw_kurio) : mContext.getString(R.string.funny_animals_user_pw) : //Funny Animals
    	mPrefs.versionName().endsWith("336") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.pirates_user_pw_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.pirates_user_pw_tabeo) : mContext.getString(R.string.pirates_user_pw) : //Pirates
    	mPrefs.versionName().endsWith("337") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.princesses_user_pw_kurio) : mContext.getString(R.string.princesses_user_pw) : //Princesses
    	mPrefs.versionName().endsWith("338") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.monsters_user_pw_kurio) : mContext.getString(R.string.monsters_user_pw) : //Monsters
    	mPrefs.versionName().endsWith("339") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.ponies_user_pw_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.ponies_user_pw_tabeo) : mContext.getString(R.string.ponies_user_pw) : //Ponies
    	mPrefs.versionName().endsWith("340") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.fairies_user_pw_kurio) : mContext.getString(R.string.fairies_user_pw) : //Fairies
    	mPrefs.versionName().endsWith("341") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.cars_user_pw_kurio) : mContext.getString(R.string.cars_user_pw) : //Cars
    	mPrefs.versionName().endsWith("342") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.cats_user_pw_kurio) : StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.cats_user_pw_tabeo) : mContext.getString(R.string.cats_user_pw) : //Cats
    	mPrefs.versionName().endsWith("343") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "kurio") ? mContext.getString(R.string.robots_user_pw_kurio) : mContext.getString(R.string.robots_user_pw) : //Robots
    	mPrefs.versionName().endsWith("344") ? mContext.getString(R.string.dr_user_pw) :
    	mPrefs.versionName().endsWith("345") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.mowgli_user_pw_tabeo) : mContext.getString(R.string.mowgli_user_pw) : //Mowgli
    	mPrefs.versionName().endsWith("346") ? mContext.getString(R.string.farm_animals_user_pw) : //Farm Animals
    	mPrefs.versionName().endsWith("347") ? mContext.getString(R.string.under_the_sea_user_pw) : //Under The Sea
    	mPrefs.versionName().endsWith("348") ? mContext.getString(R.string.firefighters_user_pw) : //Firefighters
    	mPrefs.versionName().endsWith("349") ? StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo") ? mContext.getString(R.string.christmas_user_pw_tabeo) : mContext.getString(R.string.christmas_user_pw) : //Christmas
    	mPrefs.versionName().endsWith("350") ? mContext.getString(R.string.oceantales_user_pw) : //Ocean Tales
    	null;
    	
		// Null for any version suffix outside 334 through 350, or whenever the Context-free
		// constructor was used and no suffix matched.
		return strPlaygroundPassword;
	}
	
	/**
	 * @return int The Version Code taken from the end of the version name, or -1 if none matches
	 */
	public int versionCodeHelper() {
		// Evaluated from 334 upward, and the first match wins. Since every tested suffix has
		// exactly three digits, at most one can match a given version name, so the order never
		// changes the result. For example, "5.2.361" returns 361, and "5.2.394" falls through to
		// -1.
		int nPlaygroundVersionCode = mPrefs.versionName().endsWith("334") ? 334 : //Baby Animals
			mPrefs.versionName().endsWith("335") ? 335 : //Funny Animals
			mPrefs.versionName().endsWith("336") ? 336 : //Pirates
			mPrefs.versionName().endsWith("337") ? 337 : //Princesses
			mPrefs.versionName().endsWith("338") ? 338 : //Monsters
			mPrefs.versionName().endsWith("339") ? 339 : //Ponies
			mPrefs.versionName().endsWith("340") ? 340 : //Fairies
			mPrefs.versionName().endsWith("341") ? 341 : //Cars
			mPrefs.versionName().endsWith("342") ? 342 : //Cats
			mPrefs.versionName().endsWith("343") ? 343 : //Robots
			mPrefs.versionName().endsWith("344") ? 344 :
			mPrefs.versionName().endsWith("345") ? 345 : //Mowgli
			mPrefs.versionName().endsWith("346") ? 346 : //Farm Animals
			mPrefs.versionName().endsWith("347") ? 347 : //Under the Sea
			mPrefs.versionName().endsWith("348") ? 348 : //Firefighters
			mPrefs.versionName().endsWith("349") ? 349 : //Christmas
			mPrefs.versionName().endsWith("350") ? 350 : //Ocean Tales
			mPrefs.versionName().endsWith("351") ? 351 :
			mPrefs.versionName().endsWith("352") ? 352 :
			mPrefs.versionName().endsWith("353") ? 353 :
			mPrefs.versionName().endsWith("354") ? 354 :
			mPrefs.versionName().endsWith("355") ? 355 :
			mPrefs.versionName().endsWith("356") ? 356 :
			mPrefs.versionName().endsWith("357") ? 357 :
			mPrefs.versionName().endsWith("358") ? 358 :
			mPrefs.versionName().endsWith("359") ? 359 :
			mPrefs.versionName().endsWith("360") ? 360 :
			mPrefs.versionName().endsWith("361") ? 361 :
			mPrefs.versionName().endsWith("362") ? 362 :
			mPrefs.versionName().endsWith("363") ? 363 :
			mPrefs.versionName().endsWith("364") ? 364 :
			mPrefs.versionName().endsWith("365") ? 365 :
			mPrefs.versionName().endsWith("366") ? 366 :
			mPrefs.versionName().endsWith("367") ? 367 :
			mPrefs.versionName().endsWith("368") ? 368 :
			mPrefs.versionName().endsWith("369") ? 369 :
			mPrefs.versionName().endsWith("370") ? 370 :
			mPrefs.versionName().endsWith("371") ? 371 :
			mPrefs.versionName().endsWith("372") ? 372 :
			mPrefs.versionName().endsWith("373") ? 373 :
			mPrefs.versionName().endsWith("374") ? 374 :
			mPrefs.versionName().endsWith("375") ? 375 :
			mPrefs.versionName().endsWith("376") ? 376 :
			mPrefs.versionName().endsWith("377") ? 377 :
			mPrefs.versionName().endsWith("378") ? 378 :
			mPrefs.versionName().endsWith("379") ? 379 :
			mPrefs.versionName().endsWith("380") ? 380 :
			mPrefs.versionName().endsWith("381") ? 381 :
			mPrefs.versionName().endsWith("382") ? 382 :
			mPrefs.versionName().endsWith("383") ? 383 :
			mPrefs.versionName().endsWith("384") ? 384 :
			mPrefs.versionName().endsWith("385") ? 385 :
			mPrefs.versionName().endsWith("386") ? 386 :
			mPrefs.versionName().endsWith("387") ? 387 :
			mPrefs.versionName().endsWith("388") ? 388 :
			mPrefs.versionName().endsWith("389") ? 389 :
			mPrefs.versionName().endsWith("390") ? 390 :
			mPrefs.versionName().endsWith("391") ? 391 :
			mPrefs.versionName().endsWith("392") ? 392 :
			mPrefs.versionName().endsWith("393") ? 393 :
				-1; 
								
		// The value is the numeric form of the matched suffix itself, not the platform's package
		// version code.
		return nPlaygroundVersionCode;
	}
	
	/**
	 * Classifies the device by doing case-insensitive substring searches over MODEL, PRODUCT,
	 * MANUFACTURER, DEVICE and BRAND, then stores the result as the device key. The branches are
	 * tried in order and only the first match writes, so a device that matches several markers
	 * gets the earliest one.
	 */
	public void setDeviceKey(){
		// Dumps the raw Build values so you can see which field triggered a branch, or why none
		// did.
		if(DEBUG){
			Log.e(TAG,"Device Model ["+Build.MODEL+"]");
			Log.e(TAG,"Device Product ["+Build.PRODUCT+"]");
			Log.e(TAG,"Device Manufacturer ["+Build.MANUFACTURER+"]");
			Log.e(TAG,"Device Device ["+Build.DEVICE+"]");
			Log.e(TAG,"Device Brand ["+Build.BRAND+"]");
		}
		
		// Tested first, so a device carrying both the first and second markers is always keyed
		// with the first.
		if (StringUtils.containsIgnoreCase(Build.MODEL, "kurio") 
			||	StringUtils.containsIgnoreCase(Build.PRODUCT, "kurio")	
			||	StringUtils.containsIgnoreCase(Build.MANUFACTURER, "kurio")	
			||	StringUtils.containsIgnoreCase(Build.DEVICE, "kurio")	
			||	StringUtils.containsIgnoreCase(Build.BRAND, "kurio") ) {
			// The bracketed, capitalised key still satisfies the lowercase containsIgnoreCase
			// checks in the credential getters, which selects the first device variant.
			mPrefs.deviceKey("[Kurio]");
		} else if (StringUtils.containsIgnoreCase(Build.MODEL, "tabeo") 
				||	StringUtils.containsIgnoreCase(Build.PRODUCT, "tabeo")	
				||	StringUtils.containsIgnoreCase(Build.MANUFACTURER, "tabeo")	
				||	StringUtils.containsIgnoreCase(Build.DEVICE, "tabeo")	
				||	StringUtils.containsIgnoreCase(Build.BRAND, "tabeo") ) {
			// Selects the second device variant for the suffixes that define one. Suffixes with
			// only a first-marker variant fall back to their default resource.
			mPrefs.deviceKey("[Tabeo]");
		} else if (StringUtils.containsIgnoreCase(Build.MODEL, "kindle") 
				||	StringUtils.containsIgnoreCase(Build.PRODUCT, "kindle")	
				||	StringUtils.containsIgnoreCase(Build.MANUFACTURER, "amazon")	
				||	StringUtils.containsIgnoreCase(Build.DEVICE, "kindle")	
				||	StringUtils.containsIgnoreCase(Build.BRAND, "amazon") ) {
				// In this branch MODEL, PRODUCT and DEVICE are compared against one string, while
				// MANUFACTURER and BRAND are compared against another. The stored key contains
				// neither credential marker, so the credential getters use the default resources
				// for it.
				mPrefs.deviceKey("kindle-fire");
				// This branch and the next log at debug level whatever DEBUG is set to, unlike the
				// dump above.
				Log.d(TAG,"[Kindle]");
		} else if (StringUtils.containsIgnoreCase(Build.MODEL, "cr7045B") 
				||	StringUtils.containsIgnoreCase(Build.PRODUCT, "cr7045B")	
				||	StringUtils.containsIgnoreCase(Build.MANUFACTURER, "rockchip")	
				||	StringUtils.containsIgnoreCase(Build.DEVICE, "cr7045B")	
				||	StringUtils.containsIgnoreCase(Build.BRAND, "cr7045B") ) {
				// This branch also splits its fields: MANUFACTURER is matched against a different
				// string than the other four. The key again contains neither credential marker, so
				// default credentials apply.
				mPrefs.deviceKey("hottcorp");
				// If no branch matches, nothing is written, and the previously stored device key,
				// if any, stays in Preferences and keeps steering the credential lookups.
				Log.d(TAG,"[HottCorp]");
		}
	}

}
