/*
 * A singleton around a GoogleApiClient that requests fused location updates and saves every
 * received fix through DBManager. init must supply the context before the first get, because the
 * constructor builds the client from it. Starting builds a LocationRequest from getCurrentAccuracy
 * and connects; onConnected then saves the last known location and requests updates with that
 * request. The stored mode sets priority and intervals, and a temporary high-accuracy mode
 * overrides it until the first fix arrives, after which the stored settings are restored.
 */
package com.cybedex.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.LogUtils;

import kotlin.Triple;

public class LocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = LocationService.class.getSimpleName();
    private static final Object INIT_LOCK = new Object();
    private static LocationService instance;
    /**
     * Read only by the constructor, so it must be set through init before the first get.
     */
    private static Context context;

    /**
     * Values stored through LocalStorage.setLocationServiceMode; ACCURACY_NONE gives no request,
     * so no updates.
     */
    public static final int ACCURACY_NONE = 0;
    public static final int ACCURACY_HIGH = 1;
    public static final int ACCURACY_LOW = 2;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private boolean isTempHighMode = false;

    private LocationService() {
        mGoogleApiClient =
                new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
    }

    public static LocationService get() {
        if (instance == null) {
            synchronized (INIT_LOCK) {
                if (instance == null) {
                    instance = new LocationService();
                }
            }
        }
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public void startLocationUpdates() {
        Triple<Integer, Integer, Integer> accuracy = getCurrentAccuracy();
        // Returns early when the mode gives null or the client is already connecting or connected,
        // so a repeat call does not rebuild the request; changing settings needs a stop first.
        if (accuracy == null || mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
            return;
        }
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(accuracy.component1());
        mLocationRequest.setInterval(accuracy.component2());
        mLocationRequest.setFastestInterval(accuracy.component3());
        // Updates are requested only in onConnected, once connect completes, using the request
        // built here.
        mGoogleApiClient.connect();
        LogUtils.mLogD(TAG, "Started location updates " + accuracy);
    }

    public void stopLocationUpdates() {
        // Clearing the flag here means any stop, including a mode switch, also ends temporary high
        // accuracy.
        isTempHighMode = false;
        if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
            // Updates are only requested once connected; removing them earlier throws.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Stops, stores the new mode and restarts, so the new priority and intervals take effect.
     */
    public void startLocationUpdates(int newMode) {
        stopLocationUpdates();
        LocalStorage.setLocationServiceMode(newMode);
        startLocationUpdates();
    }

    public void startTempHighAccuracyLocationUpdates() {
        enableTempHighAccuracyLocationUpdates(true);
    }

    public void stopTempHighAccuracyLocationUpdates() {
        enableTempHighAccuracyLocationUpdates(false);
    }

    public void saveLastLocation() {
        // getLastLocation can return null when no fix is known, and then nothing is saved.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            DBManager.get().saveLocation(lastLocation);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        saveLastLocation();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtils.logD(TAG, connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtils.mLogD(TAG, "Received location " + location.toString());
        DBManager.get().saveLocation(location);
        // In temporary mode the first fix ends it, and updates restart with the stored mode's
        // settings.
        if (isTempHighMode) {
            stopTempHighAccuracyLocationUpdates();
        }
    }

    private void enableTempHighAccuracyLocationUpdates(boolean enable) {
        // A repeated call with the same flag does nothing, so a second start does not restart the
        // client.
        if (isTempHighMode == enable) {
            return;
        }
        stopLocationUpdates();
        // Set after stopLocationUpdates, which resets the flag to false, and before the restart
        // reads it in getCurrentAccuracy.
        isTempHighMode = enable;
        LogUtils.mLogD(TAG, "Temporary high accuracy mode is " + (enable ? "on" : "off"));
        startLocationUpdates();
    }

    /**
     * Returns priority, interval and fastest interval in ms: temporary 10 s and 5 s, HIGH 60 s and
     * 10 s, LOW 30 and 10 minutes (1800000 and 600000); temporary mode overrides the stored mode,
     * even NONE.
     */
    private Triple<Integer, Integer, Integer> getCurrentAccuracy() {
        if (isTempHighMode) {
            return new Triple<>(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000, 5000);
        }
        int mode = LocalStorage.getLocationServiceMode();
        switch (mode) {
            case ACCURACY_HIGH:
                return new Triple<>(LocationRequest.PRIORITY_HIGH_ACCURACY, 60000, 10000);
            case ACCURACY_LOW:
                return new Triple<>(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 1800000, 600000);
            // Any unknown stored value falls here too and is treated like NONE.
            case ACCURACY_NONE:
            default:
                return null;
        }
    }
}
