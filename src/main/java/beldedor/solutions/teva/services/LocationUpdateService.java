/*
 * Runs a started service that requests high-accuracy fused location updates and posts each fix,
 * with latitude, longitude and speed, as a LocationUpdateEvent on the default EventBus. The
 * request and client are built in onCreate and updates start in onStartCommand, which the system
 * calls after onCreate. Updates stop when the service is destroyed, and removing the app's task
 * stops the service.
 */
package beldedor.solutions.teva.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import beldedor.solutions.teva.model.LocationDTO;
import beldedor.solutions.teva.utils.Almacen;

import org.greenrobot.eventbus.EventBus;

public class LocationUpdateService extends Service
{
    /**
     * Used by createLocationRequest; 3000 ms between fixes.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;

    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private Almacen almacen;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initData, which needs it to get the location client.
        almacen = (Almacen) getApplication();
        initData();
    }







    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLocationUpdates();
        // Asks the system to recreate the service after it is killed; onStartCommand runs again
        // then and restarts updates.
        return START_STICKY;
    }

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the most recent fix in the batch is used.
            Location location = locationResult.getLastLocation();
            Log.i("TevaDebug", location.getLatitude() + "," + location.getLongitude());
            LocationDTO locationDTO = new LocationDTO();
            locationDTO.latitude = location.getLatitude();
            locationDTO.longitude = location.getLongitude();
            locationDTO.speed = location.getSpeed();
            // Subscribers registered on the default bus receive the event.
            EventBus.getDefault().post(new LocationUpdateEvent(locationDTO));
        }
    };

    @SuppressLint("MissingPermission")
    private void startLocationUpdates()
    {
        // Looper.myLooper() is the looper of the thread calling onStartCommand, the main thread,
        // so the callback runs there.
        mFusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());
    }



    private void initData()
    {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(5);
        // This call replaces the request built above, so the one in use has a 3000 ms interval and
        // no minimum displacement.
        createLocationRequest();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(almacen.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Uses the same callback object that was registered, which is what removeLocationUpdates
        // matches on.
        mFusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // Stopping here leads to onDestroy, which removes the location updates.
        stopSelf();
    }
}
