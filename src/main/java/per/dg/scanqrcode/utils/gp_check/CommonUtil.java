package per.dg.scanqrcode.utils.gp_check;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Named string settings, each name a SharedPreferences file of the app.
 */
public class CommonUtil {

    /**
     * Returns the stored string, or null when none is stored.
     */
    public static String getSettingNote(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveSettingNote(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
