/*
 * Plain record of one message exchanged with a contact: its text, direction, retry count,
 * processed and approved flags, a type string and a timestamp, all read and changed through
 * getters and setters.
 */
package com.torrelix.jcompass.entity;

import java.util.Map;

public class MessageLog {

	public enum Direction {
		In,
		Out,
		Internal
	}
	
	private long mId = 0;
	private String mContact;
	private String mMessage;
	private Map<String,String> mMessageData;
	private int  mTries;
	private Direction mDirection;
	private Boolean mProcessed;
	private Boolean mApproved;
	private long mDateTime;
	private String mType;
	
	public MessageLog() {
		// The default record is an empty incoming message from an empty contact, with the usual
		// starting flags and timestamp.
		this("", "", Direction.In);
	}
	
	public MessageLog(String aContact, String aMessage, Direction aDirection) {
		mContact  = aContact;
		mMessage  = aMessage;
		// Both flags start as boxed false values and stay so until the setters change them.
		mProcessed = false;
		mApproved = false;
		mDirection = aDirection;
		// Wall-clock milliseconds since the epoch at construction; setDateTime can overwrite it.
		mDateTime = System.currentTimeMillis();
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

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
		// Clears mMessageData each time the text is replaced, so no map tied to the earlier text
		// remains.
		mMessageData  = null;
	}
	
	public Direction getDirection() {
		return mDirection;
	}

	public void setDirection(Direction mDirection) {
		this.mDirection = mDirection;
	}
	
	public Boolean getProcessed() {
		return mProcessed;
	}

	public void setProcessed(Boolean mProcessed) {
		this.mProcessed = mProcessed;
	}
	
	public Boolean getApproved() {
		return mApproved;
	}

	public void setApproved(Boolean mApproved) {
		this.mApproved = mApproved;
	}
	
	public long getDateTime() {
		return mDateTime;
	}

	public void setDateTime(long mDateTime) {
		this.mDateTime = mDateTime;		
	}
	
	public int getTries() {
		return mTries;
	}

	public void setTries(int mTries) {
		this.mTries = mTries;		
	}
	
	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
}
