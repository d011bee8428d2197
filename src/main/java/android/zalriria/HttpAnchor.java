/*
 * Keeps one process-wide Apache HttpClient, with its connection manager, params, scheme registry
 * and cookie context, in static fields. start() runs a background thread that builds all of them,
 * and it refuses to start while httpClient is already set. clear() shuts the manager down and
 * nulls every field, which lets start() run again. The fields are assigned on that thread, so a
 * caller reading httpClient right after start() may still see null.
 */
package android.zalriria;

import android.util.Log;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.apache.commons.lang.ClassUtils;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * This class holds the "current" HttpClient for this Application. 
 * The thread that runs the "anchor" is created to get a ThreadSafeClientConnManager
 * 
 */
public class HttpAnchor {
	
    public static ThreadSafeClientConnManager mManager;
    public static HttpClient httpClient;
    public static BasicHttpParams mParams;
    public static SchemeRegistry mRegistry;
    public static BasicHttpContext mHttpContext;
    public static CookieStore mCookieStore;

    private static final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(HttpAnchor.class);
    private static boolean DEBUG = true;



    /**
     * The thread object is created before the check, so when the check throws, it is dropped
     * without ever being started.
     */
    public static void start() {
    	APIAnchorThread apiAnchor = new APIAnchorThread();
    	if ( DEBUG )
    		Log.d(TAG,"Starting Anchor Thread Parent [" + Thread.currentThread().getId() + "]  Child [" + apiAnchor.getId() + "]");
    	
    	// refuse to start a second anchor when an httpClient already exists
    	if ( httpClient != null ) {
    		Log.e(TAG, " *ALERT* attempting to start an AnchorThread when httpClient already exists!");
    		throw new IllegalStateException("Attempting to start an AnchorThread when httpClient already exists");
    	}
    	apiAnchor.start();
    }

    /**
     * Call this before a second start(), otherwise start() throws because httpClient is still
     * non-null.
     */
    public static void clear() {
    	if(mManager!=null) {
    		mManager.shutdown();
    	}
    	mManager=null;			
    	httpClient=null;
    	mParams=null;
    	mRegistry=null;
    	mHttpContext=null;
    	mCookieStore=null;
    }

    /**
     * Replaces any earlier context and cookie store, and sets the JVM-wide default CookieHandler
     * to one that accepts every cookie.
     */
    public static void initCookies() {
    	// Create a local HTTP context and cookie store
    	mHttpContext  = new BasicHttpContext();
    	mCookieStore = new BasicCookieStore();
    	// Bind the cookie store to the HTTP context
    	mHttpContext.setAttribute("http.cookie-store", mCookieStore);
    	
    	/*
    	 * initialize cookie handler
    	 */
    	CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }
    

// ************************************* THREADS ***************************************************
    /**
     * THREAD to initialize the HTTPClient for the application
     */
    private static  class APIAnchorThread extends Thread {
    	public APIAnchorThread() {
    		// "default" constructor
    	}
    	@Override
    	public void run() {
        	Thread.currentThread().setName("API-Anchor");
        	if ( DEBUG )
        		Log.i(TAG,"Started API Anchor, httpClient is [" + httpClient + "]");
        	
        	mParams = new BasicHttpParams();
        	mRegistry = new SchemeRegistry();
    	
            if ( DEBUG ) 
    			Log.i(TAG, "Starting API Anchor Thread");
            // This only happens when clear() was not called: the old manager is shut down before
            // it is replaced.
            if ( mManager!=null )
            	mManager.shutdown();
            // The manager and client get the params and registry objects while they are still
            // empty; the lines below fill in those same objects.
            mManager = new ThreadSafeClientConnManager(mParams, mRegistry);
            httpClient = new DefaultHttpClient(mManager, mParams);

            HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(mParams, "utf-8");
            mParams.setBooleanParameter("http.protocol.expect-continue", false);
            // Only plain "http" on port 80 is registered here.
            mRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    		initCookies();
    		
    	}

    }
}
