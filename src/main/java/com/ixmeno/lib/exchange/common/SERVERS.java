/*
 * Lists the server endpoints as base URLs built once from scheme, host, port and path. Each
 * endpoint also has a flag for whether its certificate is treated as trusted. Callers read the
 * base URL, with or without a query string added, and can ask whether it uses HTTPS.
 */
package com.ixmeno.lib.exchange.common;

import android.text.TextUtils;

/**
 * список используемых серверов
 */
public enum SERVERS {

	SRV_COMMON("https", "core.service-a.example", 443, "api"),
	
        SRV_AD("https", "ads.service-a.example", 443, "api"),
        SRV_AD_SPEC("https", "ads.service-a.example", 443, "api"),
        SRV_AD_PIC("http", "adpics.service-a.example", 8080, ""),
        SRV_WIFI("https", "net.service-a.example", 443, "api"),
        SRV_WIFI_PIC("http", "net.service-a.example", 8080, "images"),
        SRV_WIFI_CITY_DB("http", "netdata.service-a.example", 80, "city"),
        SRV_WADA_MARKET_VI("https", "store-b.example", 443, "api"),
        SRV_WADA_MARKET_ID("http", "region2.store-b.example", 80, "api"),
        SRV_WADA_MARKET_TST("https", "staging.host-c.example", 443, "api", true),
        SRV_WADA_MARKET_PIC_VI("http", "store-b.example", 80, ""),
        SRV_WADA_MARKET_PIC_ID("http", "region2.store-b.example", 80, ""),
        SRV_WADA_MARKET_AD("https", "promo.host-d.example", 443, "mobile-sdk-api.php"),
        SRV_WADA_MARKET_PARTNER_TST("http", "panel.store-b.example", 80, "api/partners/"),
        SRV_WADA_MARKET_PARTNER("https", "panel.store-b.example", 443, "api/partners/"),
        SRV_WADA_MARKET_PARTNER_PIC("http", "panel.store-b.example", 80, "/");
	
	private final String url;
	/**
	 * Defaults to true; only the five-argument constructor can clear it.
	 */
	private boolean bTrusted = true;
	
	private SERVERS(String sScheme, String sAddr, int nPort, String sPath) {
		this.url = String.format("%s://%s:%d/%s", sScheme, sAddr, nPort, sPath);
	}

	private SERVERS(String sScheme, String sAddr, int nPort, String sPath, boolean trustedSert) {
		this(sScheme, sAddr, nPort, sPath);
		this.bTrusted = trustedSert;
	}
	
	public boolean isHTTPS() {
		return !TextUtils.isEmpty(url) && url.startsWith("https:" );
	}
	
	public boolean isHTTPS_Trusted() {
		return bTrusted;
	}

	public String get() {
		return url;
	}

	/**
	 * The query is added as given after a "?", with no encoding.
	 */
	public String get(String sQuery) {
		return url + "?" + sQuery;
	}
}
