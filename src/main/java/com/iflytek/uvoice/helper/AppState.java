/*
 * Holds shared counters and flags in one lazily created instance; callers read and write the
 * public fields directly.
 */
package com.iflytek.uvoice.helper;

public class AppState
{

    private static AppState instance;
    public int retryCount;
    public int pendingCount;
    public boolean active;
    public boolean locked;

    public static AppState getInstance()
    {
        if(instance == null)
        {
            instance = new AppState();
        }
        return instance;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Clamps at zero, so extra calls leave pendingCount at 0 and hasPending false.
     */
    public void decrementPending()
    {
        pendingCount--;
        if(pendingCount < 0)
        {
            pendingCount = 0;
        }
    }

    public boolean hasPending()
    {
        return pendingCount > 0;
    }

}
