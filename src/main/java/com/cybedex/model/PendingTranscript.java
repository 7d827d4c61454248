/*
 * Holds one transcript text tied to a pending action through its action id. createObject reads it
 * from a cursor row, and MyleRestAdapter.sendRecord sends the texts of an action's transcripts as
 * the texts of the uploaded record.
 */
package com.cybedex.model;

import android.database.Cursor;

/**
 * One transcript text queued with a pending action. A transcript not yet stored has id 0.
 */
public class PendingTranscript {
	
	private long mId;
	/**
	 * Id of the pending action this transcript belongs to.
	 */
	private long mActionId;
	private String mText;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getActionId() {
		return mActionId;
	}

	public void setActionId(long actionId) {
		mActionId = actionId;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public static PendingTranscript createObject(Cursor c) {
		PendingTranscript pendingTranscript = new PendingTranscript();
		pendingTranscript.setId(c.getLong(c.getColumnIndex("transcriptid")));
		pendingTranscript.setActionId(c.getLong(c.getColumnIndex("actionid")));
		pendingTranscript.setText(c.getString(c.getColumnIndex("text")));
		return pendingTranscript;
	}

}
