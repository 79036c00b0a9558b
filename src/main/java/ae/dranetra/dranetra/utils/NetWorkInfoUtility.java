package ae.dranetra.dranetra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;

/**
 * Caches the Wi-Fi and mobile states found by the last isNetWorkAvailableNow call; the getters
 * return those cached values until the next check.
 */
public class NetWorkInfoUtility {

	/** Whether wifi is enabled or not */
	private boolean isWifiEnable = false;

	/** Whether mobile network is enabled or not */
	private boolean isMobileNetworkAvailable = false;

	/**
	 * Method to return wifi is enable or not
	 * 
	 * @return True - if wifi enables, false otherwise
	 */
	public boolean isWifiEnable() {

		return isWifiEnable;
	}

	/**
	 * Method to set the status whether wifi is connected or not
	 * 
	 * @param isWifiEnable
	 *            Value indicate the network state
	 */
	public void setIsWifiEnable(boolean isWifiEnable) {

		this.isWifiEnable = isWifiEnable;
	}

	/**
	 * Method to return mobile data network is available or not
	 * 
	 * @return True - if mobile data network enables, false otherwise
	 */
	public boolean isMobileNetworkAvailable() {

		return isMobileNetworkAvailable;
	}

	/**
	 * Method to set the status whether mobile data network is connected or not
	 * 
	 * @param isMobileNetworkAvailable
	 *            Value indicate the network state
	 */
	public void setIsMobileNetworkAvailable(boolean isMobileNetworkAvailable) {

		this.isMobileNetworkAvailable = isMobileNetworkAvailable;
	}

	/**
	 * Method to get whether active network (wi-fi or mobile network) available
	 * or not
	 * 
	 * @param act Context
	 * @return True if active network available, false otherwise
	 */
	public boolean isNetWorkAvailableNow(Context act) {

		// Get reference to Connectivity Manager
		ConnectivityManager connectivityManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check whether wifi is enable or not
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null when the device lacks this network type; that counts as not
		// connected.
		setIsWifiEnable(wifiInfo != null && wifiInfo.isConnected());

		// Check whether mobile network is enable or not
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		setIsMobileNetworkAvailable(mobileInfo != null && mobileInfo.isConnected());

		// A connected network is not enough: isOnline must also resolve a host, which can block,
		// so call this off the main thread.
		return (isWifiEnable() || isMobileNetworkAvailable()) ? isOnline()
				: false;
	}

	/**
	 * Check to see that internet is available or not
	 * 
	 * @return True - If it is available, false otherwise
	 */
	public boolean isOnline() {

		// Elapsed time is logged in finally, so it is recorded whether the lookup succeeds or
		// fails.
		long before = Calendar.getInstance().getTimeInMillis();

		String host = "www.connectivity-check.example";

		try {

			// Fails with an exception when the host cannot be resolved
			InetAddress.getByName(host);
			if (host.equals("")) {

				return false;
			} else {

				return true;
			}

		} catch (IOException e) {
			// A failed lookup falls through to false below; only IOException is caught, so other
			// exceptions propagate to the caller.
			e.printStackTrace();

		} finally {
			long after = Calendar.getInstance().getTimeInMillis();
			Log.i("NetWork check Time", after - before + "");
		}

		return false;
	}

}
