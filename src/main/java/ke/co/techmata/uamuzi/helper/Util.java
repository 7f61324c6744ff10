/*
 * Static helpers for the app: a short toast, a connectivity check, a static-map image URL for
 * coordinates, JSON getters that return null instead of throwing, and a relative-time formatter
 * for "yyyy-MM-dd HH:mm:ss" timestamps.
 */
package ke.co.techmata.uamuzi.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static final String URL_STORAGE_REFERENCE = "gs://YOUR_STORAGE_BUCKET";
    public static final String FOLDER_STORAGE_IMG = "images";
    public static final String FOLDER_STORAGE_VID = "videos";

    /**
     * Used only by formatTime, to parse timestamps in this fixed pattern; the output format comes
     * from the caller.
     */
    private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static void initToast(Context context, String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns true only when an active network exists and reports both available and connected.
     */
    public static boolean isInternetConnected(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * lat and lng are inserted without encoding, both as the map centre and as a red marker, at
     * zoom 18 in a 280x280 image.
     */
    public static String local(String lat, String lng){
        return "https://maps.googleapis.com/maps/api/staticmap?center="+ lat + "," + lng + "&zoom=18&size=280x280&markers=color:red|" + lat + "," + lng;
    }

    /**
     * Returns null when the key is missing or not convertible, printing the exception. A null json
     * is not caught here.
     */
    public static String loadJSONString(JSONObject json,String parameter){
        String value=null;
        try {
            value=json.getString(parameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Also catches NullPointerException, so a null json returns null as well.
     */
    public static Integer loadJSONInt(JSONObject json,String parameter){
        Integer value=null;
        try {
            value=json.getInt(parameter);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Splits the time since the timestamp into whole days, hours and minutes. For example, 90
     * minutes ago gives 0 days and 1 hour, so "1 hour ago", and 3 days 5 hours gives "3 days ago".
     * At five or more days the date is formatted with sdf.
     */
    public static String formatTime(String timestamp, SimpleDateFormat sdf){
        Date d_date = null;
        try {
            d_date = sdfDateTime.parse(timestamp);
            Date l_Date = Calendar.getInstance().getTime();
            long diffMillis = l_Date.getTime() - d_date.getTime();
            long diffDays = diffMillis / (24 * 60 * 60 * 1000);
            diffMillis = diffMillis % (24 * 60 * 60 * 1000);
            long diffHours = diffMillis / (60 * 60 * 1000);
            diffMillis = diffMillis % (60 * 60 * 1000);
            long diffMinutes = diffMillis / (60 * 1000);
            diffMillis = diffMillis % (60 * 1000);
            long diffSeconds = diffMillis / 1000;
            if (diffDays < 1){
                if (diffHours == 0){
                    // 0 or 1 whole minutes both give "1 minute ago".
                    return (diffMinutes > 1 ? diffMinutes + " minutes ago" : "1 minute ago") ;
                }
                else if (diffHours == 1 ) {
                    return "1 hour ago";
                }
                return diffHours + " hours ago";
            }
            if (diffDays < 5) {
                return (diffDays == 1 ? "1 day ago" : diffDays + " days ago");
            }
            else return sdf.format(d_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException; the input string is returned unchanged.
        return timestamp;
    }
}
