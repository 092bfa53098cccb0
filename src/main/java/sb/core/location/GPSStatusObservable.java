/*
 * Reports GPS state to java.util.Observer listeners as a JSON object holding gpsEnabled and
 * locationMode. The constructor registers for GPS updates every 2000 ms or 10 m. Each listener
 * callback, and each newly added observer, rereads whether the GPS provider is enabled and the
 * secure location mode setting, then notifies all observers. If location permission is missing,
 * the SecurityException is printed and no updates arrive, but adding an observer still triggers
 * one notification.
 */
package sb.core.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSStatusObservable extends Observable implements LocationListener {
	
	private Context context;
	private LocationManager locationManager;
	private boolean gpsEnabled = false;
	private int locationMode = 0;
	
	public GPSStatusObservable(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
		} catch (SecurityException e) { e.printStackTrace(); }
	}
	
	@Override
	public synchronized void addObserver(Observer observer) {
		super.addObserver(observer);
		try {
			// Publishes the current state at once so a new observer gets a value without waiting
			// for a location event; the existing observers receive it too.
			updateGpsStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setGpsEnabled(boolean enabled) {
		gpsEnabled = enabled;
	}
	
	private boolean isGpsEnabled() {
		return gpsEnabled; 
	}
	
	private int getLocationMode() {
		return locationMode;
	}
	
	private void setLocationMode(int locationMode) {
		this.locationMode = locationMode;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void updateGpsStatus() throws JSONException {
		setGpsEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		
		try {
			// If the setting is not found, the previous mode is kept (0 at start) and still
			// published.
			setLocationMode(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE));
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("gpsEnabled", isGpsEnabled());
		jsonObject.put("locationMode", getLocationMode());
		
		// Without setChanged, notifyObservers would send nothing.
		setChanged();
		notifyObservers(jsonObject);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		try {
			updateGpsStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		try {
			updateGpsStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		try {
			updateGpsStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		try {
			updateGpsStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
