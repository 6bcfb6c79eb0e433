/*
 * Supplies a latitude/longitude pair to the rest of the app through broadcasts. When the OPENLAT
 * preference is "true" (the default), onCreate only rebroadcasts the stored USERLAT/USERLON values
 * and sets up nothing else, so onStartCommand and onDestroy find no provider or listener and do
 * nothing. Otherwise onCreate picks an enabled provider, preferring network over GPS, broadcasts
 * the last known fix if there is one, and builds a listener; onStartCommand registers that
 * listener for updates and onDestroy removes it. Each broadcast fix is also copied into
 * Contants.userLat/userLon, and isSuccessLocation stops the listener after the first one.
 */
package com.meltabex.bglast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.meltabex.bglast.Contants;

import java.util.List;

@SuppressWarnings("deprecation")
public class LocationService extends Service{

	/**
	 * Set only when OPENLAT is not "true"; it stays null otherwise, and onDestroy checks that
	 * before unregistering.
	 */
	private LocationManager locationManager;
	/**
	 * Built at the end of onCreate's location branch; stays null if onCreate took the preference
	 * branch or returned early for lack of a provider.
	 */
	private LocationListener mLocationListener;
	/**
	 * Last known fix read in onCreate; the listener's own parameter of the same name shadows this
	 * field.
	 */
	private Location location;
	/**
	 * Stays null when OPENLAT is "true" or no provider is enabled, and onStartCommand uses that
	 * null to skip registering for updates.
	 */
	private String locationProvider;
	/**
	 * Becomes true after the first fix is broadcast, from onCreate or from the listener; once
	 * true, onLocationChanged ignores further fixes.
	 */
	private boolean isSuccessLocation = false;
	@Override
	public void onCreate() {
		super.onCreate();
		/**判断设置中开启关闭**/
		if(Contants.getPerferencesKV("OPENLAT", "true").equals("true")){
			Intent intent = new Intent();
			// Falls back to the in-memory Contants.userLat/userLon when no USERLAT preference is
			// stored.
			intent.putExtra("lat", Contants.getPerferencesKV("USERLAT", Contants.userLat));
			intent.putExtra("lon", Contants.getPerferencesKV("USERLON", Contants.userLon));
			intent.setAction("action.user.GPSService");
			sendBroadcast(intent);
		}else{
			/**获取GPS地址**/
			locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			//查找可用的位置提供器
			List<String> prodiverList = locationManager.getProviders(true);
			// Only enabled providers are in the list, and network is tested first, so GPS is used
			// only when network is not enabled.
			if(prodiverList.contains(LocationManager.NETWORK_PROVIDER)){
				System.out.println("GPS");
				locationProvider = LocationManager.NETWORK_PROVIDER;
			}else if(prodiverList.contains(LocationManager.GPS_PROVIDER)){
				System.out.println("Network");
				locationProvider = LocationManager.GPS_PROVIDER;
			}else{
				System.out.println("没有可用的位置提供器");
				Intent intent = new Intent();
				intent.setAction("action.user.NoGPSService");
				sendBroadcast(intent);
				// Returning here leaves locationProvider and mLocationListener null, so
				// onStartCommand registers nothing and onDestroy skips removeUpdates.
				return;
			}
			// Without location permission this throws SecurityException, which is only printed;
			// location then stays null and the else branch below runs.
			try {
				location = locationManager.getLastKnownLocation(locationProvider);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			if (location != null) {
				Contants.userLat = ""+location.getLatitude();
				Contants.userLon = ""+location.getLongitude();
				Intent intent = new Intent();
				intent.putExtra("lat", location == null ? "" : "" + location.getLatitude());
				intent.putExtra("lon", location == null ? "" : "" + location.getLongitude());
				intent.setAction("action.user.GPSService");
				System.out.println("启动获取位置"+location.getLatitude()+"sdf:"+location.getLongitude());
				sendBroadcast(intent);
				isSuccessLocation = true;
			}else{
				isSuccessLocation = false;
				Intent intent = new Intent();
				sendBroadcast(intent);
			}
			//没有网络和GPS位置提供器时发送无定位广播
			if( locationManager.getProvider(LocationManager.NETWORK_PROVIDER)==null && 
				locationManager.getProvider(LocationManager.GPS_PROVIDER)==null) {
				Intent intent = new Intent();
				intent.setAction("action.user.NoGPSService");
				sendBroadcast(intent);
			}else{
				System.out.println("启动获取位置");
			}
			//位置变化监听
			mLocationListener = new LocationListener(){
				@Override
				public void onLocationChanged(Location location){
					//当坐标改变时触发此函数
					System.out.println("onLocationChanged");
					// Updates keep arriving after the first fix is sent, but they are ignored here
					// because the flag is already true.
					if(!isSuccessLocation){
						try {
							// If the platform passes a null location, the provider's last known
							// fix is used instead.
							if(location == null) location = locationManager.getLastKnownLocation(locationProvider);
						} catch (SecurityException e) {
							e.printStackTrace();
						}
						if(location != null){
							Contants.userLat = ""+location.getLatitude();
							Contants.userLon = ""+location.getLongitude();
							Intent intent = new Intent();
							intent.putExtra("lat", location == null ? "" : "" + location.getLatitude());
							intent.putExtra("lon", location == null ? "" : "" + location.getLongitude());
							intent.setAction("action.user.GPSService");
							System.out.println("监听中启动获取位置"+location.getLatitude()+"sdf:"+location.getLongitude());
							sendBroadcast(intent);
							isSuccessLocation = true;
						}else{
							Intent intent = new Intent();
							sendBroadcast(intent);
						}

					}
				}
				@Override
				public void onStatusChanged(String provider,int status,Bundle extras){
					System.out.println("onStatusChanged");
				}
				@Override
				public void onProviderEnabled(String provider){
					System.out.println("onProviderEnabled");
				}
				@Override
				public void onProviderDisabled(String provider){
					System.out.println("onProviderDisabled");
				}
			};
		
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(locationProvider != null){
			try {
				// Asks for updates at most once per 1000 ms and 1.0 m of movement; each start
				// command repeats this call with the same listener object.
				locationManager.requestLocationUpdates(locationProvider, 1000, 1.0f, mLocationListener);
				System.out.println("1秒一次");
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		System.out.println("服务结束1");
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	public void onDestroy() {
		System.out.println("服务结束2");
		// Both are non-null only when onCreate reached the listener setup, so the other paths skip
		// removeUpdates.
		if (locationManager != null && mLocationListener != null) {
			try {
				locationManager.removeUpdates(mLocationListener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();  
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start commands.
		return null;
	}

}
