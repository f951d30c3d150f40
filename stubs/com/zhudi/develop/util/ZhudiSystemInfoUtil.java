// Stand-in for the com.zhudi.develop developer library: the device's IP address.
package com.zhudi.develop.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 系统信息工具
 */
public class ZhudiSystemInfoUtil {

	/**
	 * 本机IP地址（非回环地址）
	 * @param type 1为IPv4，其他为IPv6
	 * @return 找不到时IPv4返回"127.0.0.1"，IPv6返回"::1"
	 */
	public static String getIpAddress(Context context, int type) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr.isLoopbackAddress()) {
						continue;
					}
					if (type == 1 && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
					if (type != 1 && addr instanceof Inet6Address) {
						String host = addr.getHostAddress();
						int zone = host.indexOf('%');
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			// 取不到网卡时用回环地址
		}
		return type == 1 ? "127.0.0.1" : "::1";
	}
}
