/*
 * Robolectric tests of the scan result screen and the scan history. Each scan() call fills the
 * App's resultInfo and bitmap first and then builds ScannerActivity, so the activity finds a
 * result ready when it starts. The tests then check the shown text, type and time, the entries
 * kept by SharedPreferencesManager, and the picture files in the public Pictures directory. They
 * also cover the storage permission round trip and the action buttons. The last test opens
 * HistoryActivity on two scans and reopens one row through its "path" extra. History and pictures
 * add up over the scans within one test.
 */
package per.dg.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.App;
import per.dg.scanqrcode.views.activities.HistoryActivity;
import per.dg.scanqrcode.views.activities.ScannerActivity;

/**
 * The scan result screen and the history: ScannerActivity opened as the scanner opens it, then
 * the history list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanResultTest {
    /**
     * The tests write this App's resultInfo and bitmap fields before each ScannerActivity is
     * built, and ScanTest checks the same fields after a camera scan.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    private ScannerActivity scan(String text) {
        return scan(text, BarcodeFormat.QR_CODE);
    }

    /**
     * The Result has no raw bytes and no result points, and a blank 64x64 ARGB bitmap stands for
     * the captured image. setup() runs the activity through create, start and resume, and
     * visible() attaches its window so that views can be found and clicked.
     */
    private ScannerActivity scan(String text, BarcodeFormat format) {
        app.resultInfo = new Result(text, null, null, format);
        app.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(ScannerActivity.class).setup().visible().get();
    }

    /**
     * The list is read back from preferences on each call, so it reflects whatever the activity
     * has saved by then.
     */
    private List<HistoryModel> history() {
        return SharedPreferencesManager.getInstance(app).getHistoryList();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * listFiles() returns null when the directory does not exist yet, and that case counts as zero
     * pictures.
     */
    private static int pictures() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void scanIsShownAndRecordedOncePerText() {
        // The grant comes before the activity is built, so the scan can be stored straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScannerActivity result = scan("https://example.com/item");
        assertEquals("https://example.com/item", text(result, R.id.tv_content));
        assertEquals("URI", text(result, R.id.tv_type));
        assertFalse(text(result, R.id.tv_time).isEmpty());
        assertEquals(1, history().size());
        assertTrue(new File(history().get(0).getUri()).isFile());

        // A text that differs only by a trailing space must not add a second history entry, yet a
        // picture is still written for it: two scans leave two files.
        scan("https://example.com/item ");
        assertEquals(1, history().size());
        assertEquals(2, pictures());
    }

    @Test
    public void withoutStoragePermissionTheScanWaitsForTheGrant() {
        // Without the grant nothing is stored, and the activity asks for WRITE_EXTERNAL_STORAGE
        // instead.
        ScannerActivity result = scan("978-3-16-148410-0");
        assertTrue(history().isEmpty());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(result).getLastRequestedPermission().requestedPermissions[0]);

        // A denial shows the "no permission" toast and still stores nothing.
        result.onRequestPermissionsResult(ScannerActivity.PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE,
                storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("no permission", ShadowToast.getTextOfLatestToast());
        assertTrue(history().isEmpty());

        // The shadow application must hold the grant before the GRANTED result is reported, and
        // that callback then stores the waiting scan as the one entry.
        shadowOf(app).grantPermissions(storage);
        result.onRequestPermissionsResult(ScannerActivity.PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE,
                storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, history().size());
    }

    @Test
    public void buttonsCopyEditSaveAndSearch() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An https VIEW filter on a made-up activity gives Robolectric's package manager something
        // that resolves browser intents.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        ComponentName browserActivity = new ComponentName("a.browser", "a.browser.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browserActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browserActivity, browser);

        ScannerActivity result = scan("blue shoes");
        result.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("blue shoes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The note field stays disabled until the edit button is tapped.
        assertFalse(result.findViewById(R.id.et_note).isEnabled());
        result.findViewById(R.id.img_edit).performClick();
        assertTrue(result.findViewById(R.id.et_note).isEnabled());

        // The download button saves the picture again, so with the picture the scan already wrote
        // there are two files.
        result.findViewById(R.id.img_down).performClick();
        assertEquals(2, pictures());

        // For plain text the web button starts a web search with the scanned text as its query.
        result.findViewById(R.id.line_web).performClick();
        Intent search = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("blue shoes", search.getStringExtra(SearchManager.QUERY));

        // The Amazon button starts an intent that wraps another in EXTRA_INTENT, and the inner
        // intent's data is the search URL with the space encoded as %20.
        result.findViewById(R.id.line_amazon).performClick();
        Intent amazon = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.amazon.com/s?k=blue%20shoes&tag=AMAZON_ASSOCIATE_TAG", amazon.getDataString());

        // For a URL scan the web button offers a chooser that views the URL itself instead of
        // searching for it.
        ScannerActivity link = scan("https://example.com/a");
        link.findViewById(R.id.line_web).performClick();
        Intent chooser = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void historyListsTheScansAndATapReopensOne() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan("first");
        ScannerActivity product = scan("4006381333931", BarcodeFormat.EAN_13);
        HistoryActivity list = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.rv_history);
        // Row index 1 holds the second scan, the EAN-13 one.
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(1);
        assertEquals("4006381333931", text(row, R.id.tv_content));
        // The row shows the same time string as the result screen of that scan.
        assertEquals(text(product, R.id.tv_time), text(row, R.id.tv_time));
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap());

        // With resultInfo cleared, the reopened screen can only get its content from the intent.
        app.resultInfo = null;
        row.performClick();
        Intent reopen = shadowOf(list).getNextStartedActivity();
        // The "path" extra carries the stored uri of the second history entry.
        assertEquals(history().get(1).getUri(), reopen.getStringExtra("path"));

        // The stored format comes back with the text: an EAN-13 scan is a product.
        ScannerActivity again = Robolectric.buildActivity(ScannerActivity.class, reopen).setup().get();
        assertEquals("4006381333931", text(again, R.id.tv_content));
        assertEquals("PRODUCT", text(again, R.id.tv_type));
        assertNotNull(((ImageView) again.findViewById(R.id.img)).getDrawable());
        // Reopening from history adds no entry and asks for no permission.
        assertEquals(2, history().size());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
