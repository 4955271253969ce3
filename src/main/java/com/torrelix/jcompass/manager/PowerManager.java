package com.torrelix.jcompass.manager;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

/**
 * Hands out integer ids for wake locks so that another component can release them by id.
 */
public class PowerManager {

    private static final SparseArray<android.os.PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<android.os.PowerManager.WakeLock>();
    private static int mNextId = 1;

    public static int acquireWakeLock(Context context, long timeout){
    	synchronized (mActiveWakeLocks) {
            int lockId = mNextId;
            mNextId++;
            // Wraps to 1 after int overflow, so ids are never 0 or negative. releaseWakeLock
            // treats 0 as "no lock".
            if (mNextId <= 0) {
                mNextId = 1;
            }
    		
	        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        android.os.PowerManager.WakeLock wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "wake-lock:" + mNextId);
	        // Not reference counted, so a single release ends it. The timeout also ends it on its
	        // own.
	        wakeLock.setReferenceCounted(false);
	        wakeLock.acquire(timeout);
	        mActiveWakeLocks.put(lockId, wakeLock);
	        return lockId;
    	}
    }
    
    public static boolean releaseWakeLock(int lockId) {
        // 0 means no lock was acquired.
        if (lockId == 0) {
            return false;
        }
        synchronized (mActiveWakeLocks) {
            android.os.PowerManager.WakeLock wakeLock = mActiveWakeLocks.get(lockId);
            if (wakeLock != null) {
                wakeLock.release();
                mActiveWakeLocks.remove(lockId);
                return true;
            }
            Log.w("PowerManager", "No active wake lock id #" + lockId);
            return true; // Assume already released.
        }
    }
    
}
