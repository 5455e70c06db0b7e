/*
 * Works out once, at construction, whether the active network needs a proxy, and stores a host, a
 * port and a network-type label that the getters read back. The constructor checks two permissions
 * and then runs initNetworkType, which sends every non-wifi network through resolveProxy. That
 * method first matches the lowercased APN extra info against known prefixes and otherwise falls
 * back to the system default proxy. The static isNetworkAvailable is separate and keeps no state.
 */
package app.selranix;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public class NetworkProxyInfo {
	private boolean useProxy;
	private String proxyHost;
	private String proxyPort;
	private String apnName;
	private String networkType;

	public NetworkProxyInfo(Context context) {
		PermissionChecker.checkPermission(context, Manifest.permission.INTERNET);
		PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
		this.initNetworkType(context);
	}

	private void initNetworkType(Context context) {
		// These defaults stand when there is no connectivity service or no active network, so such
		// a device reports "connectionless" with no proxy.
		this.networkType = "connectionless";
		this.useProxy = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivityManager) {
			return;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (null != info) {
			// The type name is lowercased, so "WIFI" also matches; wifi never uses a proxy.
			if ("wifi".equals(info.getTypeName().toLowerCase())) {
				this.networkType = "wifi";
				this.useProxy = false;				
			} else {
				this.resolveProxy(context, info);
				// apnName is set only when the extra info matches a known prefix; otherwise it
				// stays null, and so does networkType.
				this.networkType = this.apnName;				
			}
		}
	}

	private void resolveProxy(Context context, NetworkInfo info) {
		if (info.getExtraInfo() != null) {
			String proxyName = info.getExtraInfo().toLowerCase();
			if (null != proxyName) {
				if (proxyName.startsWith("cmwap")
						|| proxyName.startsWith("uniwap")
						|| proxyName.startsWith("3gwap")) {
					/** 移动或联通的wap网络，走10.0.0.172:80代理 */
					this.useProxy = true;
					this.apnName = proxyName;
					this.proxyHost = "10.0.0.172";
					this.proxyPort = "80";
					return;
				} else if (proxyName.startsWith("ctwap")) {
					this.useProxy = true;
					this.apnName = proxyName;
					this.proxyHost = "10.0.0.200";
					this.proxyPort = "80";
					return;					
				} else if (proxyName.startsWith("cmnet")
						|| proxyName.startsWith("uninet")
						|| proxyName.startsWith("ctnet")
						|| proxyName.startsWith("3gnet")) {
					/* cmnet,uninet,ctnet,3gnet这几种net不走代理 */
					this.useProxy = false;
					this.apnName = proxyName;
					return;
				}
			}
		}

		// Reached when the extra info is null or matches no prefix; the system default proxy
		// decides.
		String hostFromCall = Proxy.getDefaultHost();
		int portFromCall = Proxy.getDefaultPort();
		if (null != hostFromCall && hostFromCall.length() > 0) {
			this.proxyHost = hostFromCall;
			// Either fixed host forces port "80" whatever port is reported; any other host keeps
			// the reported port, so 8080 gives "8080".
			if (("10.0.0.172").equals(hostFromCall.trim())) {
				this.useProxy = true;
				this.proxyPort = "80";
			} else if (("10.0.0.200").equals(this.proxyHost.trim())) {
				this.useProxy = true;
				this.proxyPort = "80";				
			} else {
				this.useProxy = false;
				this.proxyPort = Integer.toString(portFromCall);				
			}
		} else {			
			this.useProxy = false;
		}
	}

	public boolean isUseProxy() {
		return this.useProxy;
	}

	public String getProxyHost() {
		return this.proxyHost;
	}

	public String getProxyPort() {
		return this.proxyPort;
	}
	
	public String getNetworkType() {
		return this.networkType;
	}

	/**
	 * Returns true at the first success in this order: wifi connected, mobile connected, then any
	 * active network connected or still connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivityManager) {
			return false;
		}
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			boolean state = wifi.isConnected();
			if (state) {
				return true;
			}
		}
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) {
			boolean mstate = mobile.isConnected();
			if (mstate) {
				return true;
			}
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			boolean state = info.isConnectedOrConnecting();
			if (state) {
				return true;
			}
		}
		return false;
	}
}
