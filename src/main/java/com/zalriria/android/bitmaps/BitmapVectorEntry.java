/*
 * Holds a bitmap and its name along with a set of weak references to the objects protecting it.
 * Protection lasts only while at least one protector is still reachable. Lookups compare each
 * referent by identity. Counting drops references whose objects have been garbage collected, so
 * the count can fall without any call to removeProtector.
 */
package com.zalriria.android.bitmaps;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A named bitmap kept by the BitmapManager, together with weak references
 * to the objects protecting it.
 *
 */

public class BitmapVectorEntry {
	public Bitmap bm = null;
	public String name = null;
    
    /**
     * WeakReference does not override equals, so duplicates are kept out only by the identity
     * check in addProtector.
     */
    private Set<WeakReference<Object>> protectors =
            new HashSet<WeakReference<Object>>();
    
    public int countProtectors() {
    	// Cleared references are removed through the iterator, which is the only way to modify the
    	// set while looping over it.
    	Iterator<WeakReference<Object>> iter = protectors.iterator();
    	while (iter.hasNext()) {
    		WeakReference<Object> cur = iter.next();
    		if (cur.get() == null) {
    			iter.remove();
    		}
    	}
    	return protectors.size();
    }
    
    public boolean isProtected() {
    	int pcount = countProtectors();
    	return pcount > 0;
    }
    
    public boolean isProtectedBy(Object target) {
    	WeakReference<Object> ref = getReference(target);
    	return ref != null;
    }
    
    private WeakReference<Object> getReference(Object target) {
    	Iterator<WeakReference<Object>> iter = protectors.iterator();
    	WeakReference<Object> reference = null;
    	while (iter.hasNext()) {
    		reference = iter.next();
    		// This compares by identity, not equals. A cleared reference returns null here, so
    		// passing null as the target can match a reference whose object was collected.
    		if (reference.get() == target) {
    			return reference;
    		}
    	}
    	return null;
    }
    
    public void addProtector(Object newProt) {
    	if (getReference(newProt) == null) {
    		WeakReference<Object> ref = new WeakReference<Object>(newProt);
    		protectors.add(ref);
    	}
    }
    
    public boolean removeProtector(Object target) {
    	WeakReference<Object> ref = getReference(target);
    	boolean result = false;
    	if (ref != null) {
    		protectors.remove(ref);
    		result = true;
    	}
    	return result;
    }
    
    public void removeAllProtectors() {
    	// This swaps in a fresh set instead of clearing the old one.
    	protectors = new HashSet<WeakReference<Object>>();
    }
    
    
}
