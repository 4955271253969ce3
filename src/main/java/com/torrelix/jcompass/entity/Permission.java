/*
 * Records whether one contact holds a named permission and until when. A Permission can be seeded
 * from a MessageLog, which supplies only the contact; name, status and expiry are set afterwards.
 * The expiry can come from a spoken-style choice string, which is turned into an absolute time or
 * one of two marker values.
 */
package com.torrelix.jcompass.entity;

import java.util.concurrent.TimeUnit;

public class Permission {
    public enum Status {
        Unknown,
        Allowed,
        Denied
    }

    private long mId;
    private String mContact;
    private String mName;
    private long mExpireDateTime;
    private Status mStatus;

    public Permission(){
        mContact = "";
        mName = "";
        // New permissions stay Unknown until setStatus is called.
        mStatus = Status.Unknown;
    }

    public Permission(MessageLog aMessageLog){
        mContact = aMessageLog.getContact();
        mName = "";
        mStatus = Status.Unknown;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getContact() {
        return mContact;
    }

    public void setContact(String mContact) {
        this.mContact = mContact;
    }

    public String getName() {
        return mName;
    }

    /**
     * mName must not be null. The two position names get fixed labels; any other name has every
     * "PERMISSION_" removed, so "PERMISSION_FOO" shows as "FOO".
     */
    public String getDisplayName(){
        if (mName.equals("PERMISSION_POSITION_SINGLE")){
            return "Position Single Query";
        } else if (mName.equals("PERMISSION_POSITION_PERIODIC")) {
            return "Position Multiple Query";
        } else {
            return mName.replace("PERMISSION_", "");
        }
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public long getExpireDateTime() {
        return mExpireDateTime;
    }

    public void setExpireDateTime(long mExpireDateTime) {
        this.mExpireDateTime = mExpireDateTime;
    }

    /**
     * The input must be non-null. It yields 0 for "Do it this time only" and for any unrecognised
     * text, -1 for "Remember choice forever", and otherwise the current epoch milliseconds plus
     * the chosen span; for example "Remember for next 5 minutes" adds 300000 ms.
     */
    public void setExpireDateTime(String permissionTiming) {
        if (permissionTiming.equals("Do it this time only")) {
            mExpireDateTime = 0;
        } else if (permissionTiming.equals("Remember for next 5 minutes")) {
            mExpireDateTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
        } else if (permissionTiming.equals("Remember for next 30 minutes")) {
            mExpireDateTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30);
        } else if (permissionTiming.equals("Remember for next 3 hours")) {
            mExpireDateTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(3);
        } else if (permissionTiming.equals("Remember for next 24 hours")) {
            mExpireDateTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
        } else if (permissionTiming.equals("Remember for next 7 days")) {
            mExpireDateTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
        } else if (permissionTiming.equals("Remember for next 30 days")) {
            mExpireDateTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
        } else if (permissionTiming.equals("Remember choice forever")){
            mExpireDateTime = -1;
        } else {
            mExpireDateTime = 0; // dont remember anything
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

}
