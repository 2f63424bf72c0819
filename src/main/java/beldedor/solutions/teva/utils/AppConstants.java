/*
 * Holds the location-service notification id and its notification channel name.
 */
package beldedor.solutions.teva.utils;

public class AppConstants {
    public static int LOCATION_SERVICE_NOTIF_ID = 1337;
    public static String CHANNEL_ID = "LocationChannel";
}
