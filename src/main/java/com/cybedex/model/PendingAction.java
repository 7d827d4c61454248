/*
 * Holds one queued action row: the action string, when it was added, a busy value, a retry count,
 * a delay, and the ids of the record, association and key phrase it refers to. createObject copies
 * nine columns from the current Cursor row, while the pending transcript list is kept only in
 * memory.
 */
package com.cybedex.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PendingAction {

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public long getAddedTime() {
		return addedTime;
	}
	public void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}
	public long getActionId() {
		return actionId;
	}
	public void setActionId(long actionId) {
		this.actionId = actionId;
	}
	public int getBusy() {
		return busy;
	}
	public void setBusy(int busy) {
		this.busy = busy;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public long getRecordId() {
		return recordId;
	}
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	public long getAssociationId() {
		return associationId;
	}
	public void setAssociationId(long associationId) {
		this.associationId = associationId;
	}
	public long getKeyphraseId() {
		return keyphraseId;
	}
	public void setKeyphraseId(long keyphraseId) {
		this.keyphraseId = keyphraseId;
	}
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}

	private long actionId;
	private String action;
	private int busy;
	private long addedTime;
	/**
	 * Starts at 0 for actions built with new; createObject overwrites it with the retrycount
	 * column.
	 */
	private int retryCount = 0;
	private long recordId;
	private long associationId;
	private long keyphraseId;
	private long delay = 0;
	/**
	 * Starts as an empty list; createObject never fills it, so cursor-built actions have no
	 * transcripts until they are added or set.
	 */
	private List<PendingTranscript> pendingTranscript = new ArrayList<PendingTranscript>();
	
	/**
	 * Returns the live list, so changes made by callers change this action.
	 */
	public List<PendingTranscript> getPendingTranscript() {
		return pendingTranscript;
	}
	/**
	 * Replaces the list reference itself; any list held earlier is no longer linked to this
	 * action.
	 */
	public void setPendingTranscript(List<PendingTranscript> pendingTranscript) {
		this.pendingTranscript = pendingTranscript;
	}
	
	/**
	 * Columns are looked up by name, and every id is read as a long even when the row does not
	 * refer to that kind of item.
	 */
	public static PendingAction createObject(Cursor c) {
		PendingAction item = new PendingAction();
		item.setActionId(c.getLong(c.getColumnIndex("actionid")));
		item.setAction(c.getString(c.getColumnIndex("action")));
		item.setBusy(c.getInt(c.getColumnIndex("busy")));
		item.setAddedTime(c.getLong(c.getColumnIndex("addedtime")));
		item.setRetryCount(c.getInt(c.getColumnIndex("retrycount")));
		item.setRecordId(c.getLong(c.getColumnIndex("recordid")));
		item.setAssociationId(c.getLong(c.getColumnIndex("associationid")));
		item.setKeyphraseId(c.getLong(c.getColumnIndex("keyphraseid")));
		item.setDelay(c.getLong(c.getColumnIndex("delay")));
		return item;
	}

}
