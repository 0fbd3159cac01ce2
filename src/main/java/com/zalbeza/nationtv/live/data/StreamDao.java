package com.zalbeza.nationtv.live.data;

/**
 * Gson model of the live stream answer of ntv_chlink.php (HttpService.getStream), for example
 * {"status":true,"url":"http://.../playlist.m3u8"}. A missing key leaves status false and url null.
 */
public class StreamDao {
	private boolean status;
	private String url;

	public boolean isStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
