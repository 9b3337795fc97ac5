/*
 * Stores the scan history as one JSON array string under the key "history", and four boolean
 * switches, in a private preferences file named "scanqrcode". getHistoryList parses the array back
 * into HistoryModel objects, rebuilding each zxing Result from its text, format name and
 * timestamp. putHistoryList writes the whole list back over the stored one. Every instance is
 * built on the application context, so managers made from any screen or from a test read and write
 * the same file. Writes use apply(), so they show in memory at once and reach disk later.
 */
package per.dg.scanqrcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import per.dg.scanqrcode.HistoryModel;

/**
 * Keeps the scan history and the menu drawer's switches in the app's SharedPreferences.
 */
public class SharedPreferencesManager {

    private final SharedPreferences preferences;

    /**
     * Every call builds a new, light manager over the same preferences file.
     */
    public static SharedPreferencesManager getInstance(Context context) {
        return new SharedPreferencesManager(context);
    }

    private SharedPreferencesManager(Context context) {
        // The application context is used rather than the caller's, so a manager made from an
        // activity and one made from the application open the same file; DrawerTest relies on this
        // when it reads the drawer's switches.
        preferences = context.getApplicationContext().getSharedPreferences("scanqrcode", Context.MODE_PRIVATE);
    }

    /**
     * The history is stored as one JSON array; each Result comes back with its text, format and
     * timestamp.
     */
    public List<HistoryModel> getHistoryList() {
        List<HistoryModel> list = new ArrayList<>();
        try {
            // With nothing stored, the default "[]" gives an empty list rather than an exception.
            JSONArray array = new JSONArray(preferences.getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The format is stored by its enum name (for example "QR_CODE"), which valueOf
                // maps back. Raw bytes and result points are not stored, so they come back null.
                Result result = new Result(item.getString("text"), null, null,
                        BarcodeFormat.valueOf(item.getString("format")), item.getLong("timestamp"));
                list.add(new HistoryModel(item.getString("uri"), result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putHistoryList(List<HistoryModel> list) {
        JSONArray array = new JSONArray();
        try {
            for (HistoryModel model : list) {
                Result result = model.getResult();
                array.put(new JSONObject()
                        .put("uri", model.getUri())
                        .put("text", result.getText())
                        .put("format", result.getBarcodeFormat().name())
                        .put("timestamp", result.getTimestamp()));
            }
        } catch (JSONException e) {
            // A failure is raised unchecked to the caller, and nothing is stored because the edit
            // below is never reached.
            throw new IllegalArgumentException(e);
        }
        // The whole array replaces the stored one, so callers pass the full history, for example
        // the list from getHistoryList with one entry added.
        preferences.edit().putString("history", array.toString()).apply();
    }

    // The defaults match the switches' defaults in fragment_navigation_view.

    public boolean getSound() {
        // Until a switch is first stored, sound, vibrate and save read as on and copy reads as
        // off.
        return preferences.getBoolean("sound", true);
    }

    public void putSound(boolean sound) {
        preferences.edit().putBoolean("sound", sound).apply();
    }

    public boolean getVibrate() {
        return preferences.getBoolean("vibrate", true);
    }

    public void putVibrate(boolean vibrate) {
        preferences.edit().putBoolean("vibrate", vibrate).apply();
    }

    public boolean getSave() {
        return preferences.getBoolean("save", true);
    }

    public void putSave(boolean save) {
        preferences.edit().putBoolean("save", save).apply();
    }

    public boolean getCopy() {
        return preferences.getBoolean("copy", false);
    }

    public void putCopy(boolean copy) {
        preferences.edit().putBoolean("copy", copy).apply();
    }
}
