/*
 * Finds a MAC address string: first from the Wi-Fi connection info, then, if that is null or
 * empty, from the hardware address of the interface holding the first non-loopback, non-link-local
 * IP, rendered as lowercase hex without separators.
 */
package com.iflytek.system;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtils {

	private static Object lock = new Object();
	private static MacAddressUtils instance = null;
	
	/**
	 * Any exception on this path, including no matching interface or no hardware address, is
	 * printed, and the empty string is returned.
	 */
	public static String getMacFromLocalIp() {
		String m = "";
		try {
			NetworkInterface network = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIp()));
			byte[] datas = network.getHardwareAddress();
			m = bytesToHex(datas);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	public static String getDeviceMac(Context context) {
		String mac = getWifiMac(context);

		// isEmpty covers both a null and an empty Wi-Fi result before falling back.
		if (TextUtils.isEmpty(mac))
			mac = getMacFromLocalIp();

		return mac;
	}
	
	private static String bytesToHex(byte bytes[]) {
		StringBuffer sb = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops sign extension; without it, byte -1 would print as
			// "ffffffff" instead of "ff".
			int intV = bytes[i] & 0xFF;
			String hexStr = Integer.toHexString(intV);
			// Single digits get a leading zero, so bytes {0x0A, 0xFF} give "0a" + "ff" = "0aff".
			if (hexStr.length() == 1) {
				sb = sb.append("0").append(hexStr);
			} else {
				sb = sb.append(hexStr);
			}
		}
		return String.valueOf(sb);
	}
	
	
	 /**
	  * Returns the first address, in interface enumeration order, that is neither loopback nor
	  * link-local, IPv4 or IPv6 alike; it returns null when none exists or when listing the
	  * interfaces throws SocketException.
	  */
	 private static String getLocalIp() {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        if (!inetAddress.isLinkLocalAddress())
                        {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            return null;
        }
		return null;
    }
	
	/**
     * 获取设备WiFi的Mac地址
     */
    public static String getWifiMac(Context context) {
        // Stays null when the Wi-Fi service or its connection info is unavailable.
        String macAddr = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(null != wifiMgr){
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if(null != wifiInfo){
                macAddr = wifiInfo.getMacAddress();
            }
        }
        return macAddr;
    }
	
}
