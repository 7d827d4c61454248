/*
 * Holds a device's address, name, connection status and a registering flag; only the flag can
 * change after construction.
 */
package com.cybedex.model;

import com.welreza.mylesdk.TapConnectionStatus;

public class MyleDevice {
	
	private String mAddress;
	private String mName;
	/**
	 * Boxed, so although the constructor always stores a value, setRegistering can store null and
	 * isRegistering returns it unchanged.
	 */
	private Boolean isRegistering;
	private TapConnectionStatus mStatus;

	public MyleDevice(String address, String name, boolean isRegistering, TapConnectionStatus status) {
		mAddress = address;
		mName = name;
		this.isRegistering = isRegistering;
		mStatus = status;
	}
	
	public String getAddress() {
		return mAddress;
	}

	public String getName() {
		return mName;
	}

	public TapConnectionStatus getStatus() {
		return mStatus;
	}

	public Boolean isRegistering() {
		return isRegistering;
	}

	public void setRegistering(Boolean isRegistering) {
		this.isRegistering = isRegistering;
	}

}
