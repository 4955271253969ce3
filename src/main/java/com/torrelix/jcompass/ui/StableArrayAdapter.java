/*
 * Declares a contract for reporting item ids by position and swapping two elements.
 */
package com.torrelix.jcompass.ui;

public interface StableArrayAdapter
{
    public static final int INVALID_ID = -1;

    boolean hasStableIds ();
    long getItemId(int position);
    void swapElements (int first, int second);
}
