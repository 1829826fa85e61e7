/*
 * Holds the ad unit ids that SecongPage reads and two Play Store addresses, all as non-final
 * static strings.
 */
package arrow.talking.baby;

public class arrowconst {

	public static String BANNER_AD_PUB_ID  = "ca-app-pub-0000000000000000/0000000000";
	public static String INTRESTITIAL_AD_PUB_ID  = "ca-app-pub-0000000000000000/0000000001";

	public static String MORE_APPS_LINK  = "https://play.google.com/store/apps/developer?id=Example+Developer";
	public static String RATE_APP_LINK  = "https://play.google.com/store/apps/details?id=arrow.talking.baby";

}
