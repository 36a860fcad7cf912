package com.ixmeno.lib.adv;

/**
 * Stand-in for the ad SDK's ad modes.
 */
public class AdvancedAd {

	public enum AdConnState { ONLINE, OFFLINE }

	public enum AdNotifMode { NOTIBAR_ONCONN, OPEN_GP_ONCONN }

	/** how a clicked offline ad is opened; none is set here */
	public static AdNotifMode eOpenMode = null;
}
