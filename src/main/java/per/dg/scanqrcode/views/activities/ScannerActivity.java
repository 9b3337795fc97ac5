/*
 * Shows one decoded scan: the result and image are read from the application object or the path
 * extra, and the type, text and time are filled into the views. The image is saved to storage,
 * which needs write permission; once saved, the scan is added to a history list kept by
 * SharedPreferencesManager. Saving without permission only starts a permission request, and
 * onRequestPermissionsResult finishes the save and history step. The click handlers copy the text,
 * toggle note editing, save the image again, or open a shop search, the link itself or a web
 * search. An interstitial ad is shown on every resume.
 */
package per.dg.scanqrcode.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.result.ResultHandler;
import android.result.ResultHandlerFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import per.dg.scanqrcode.HistoryModel;
import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.ImageUtil;
import per.dg.scanqrcode.utils.MopubManager;
import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.App;

public class ScannerActivity extends AppCompatActivity {
    ImageView img;
    TextView tvContent, tvType, tvTime;
    EditText etNote;

    /**
     * Taken from the application object in getData; getData, the copy handler, both search
     * handlers and saveHistory all call getText on it.
     */
    Result resultInfo;
    /**
     * Either decoded from the file named by the path extra or taken from the application object;
     * the save button and the permission callback both write this bitmap.
     */
    Bitmap bitmap;

    /**
     * One listener shared by every clickable view that initView registers, dispatching on the view
     * id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_copy:
                    copy(ScannerActivity.this, resultInfo.getText());
                    break;
                case R.id.img_edit:
                    // Flips note editing on and off; initView starts the field disabled.
                    etNote.setEnabled(!etNote.isEnabled());
                    break;
                case R.id.img_down:
                    download(bitmap);
                    break;
                case R.id.line_amazon:
                    searchOnAmazon();
                    break;
                case R.id.line_web:
                    go(resultInfo);
                    break;

            }
        }
    };


    MopubManager mopubManager;

    /**
     * Absolute path of the image file behind this scan; onRequestPermissionsResult treats an empty
     * value as "not saved yet" and saves then.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        initView();
        getData();
        // Set up after the views exist and before onResume, which uses it to show the
        // interstitial.
        mopubManager = MopubManager.getInstance(this)
                .setContext(this)
                .setMoPubView(findViewById(R.id.ad));
    }

    /**
     * Picks the image source: with a path extra the file is decoded and recorded; without one the
     * bitmap is saved first, and its file path comes from the returned Uri.
     */
    private void getData() {
        App app = (App) getApplication();
        Intent intent = getIntent();
        resultInfo = app.resultInfo;
        path = intent.getStringExtra("path");
        if (path != null) {
            try {
                // Decodes with the shorter side near 612 pixels; a failure is only logged, leaving
                // bitmap null, and saveHistory still runs.
                bitmap = getBitmapNearestSize(new File(path), 612);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            saveHistory();
        } else {
            bitmap = app.bitmap;
            // Without write permission this only requests it and returns null, so no path is set
            // and history waits for the permission callback.
            Uri uri = download(bitmap);
            File file = uri == null ? null : convertUriToFile(this, uri);
            if (file != null) {
                path = file.getAbsolutePath();
                saveHistory();
            }
        }
        float scale = intent.getFloatExtra("scale", 1f);
        handleDecode(resultInfo, bitmap, scale);
        img.setImageBitmap(bitmap);
        tvContent.setText(resultInfo.getText());
        DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        tvTime.setText(dtf.format(resultInfo.getTimestamp()));
    }

    /**
     * Only the type label is set here, from the handler that ResultHandlerFactory picks for the
     * raw result.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
                this, rawResult);
        tvType.setText(resultHandler.getType().toString());
    }

    private void initView() {
        findViewById(R.id.img_back).setOnClickListener(onClickListener);
        findViewById(R.id.img_copy).setOnClickListener(onClickListener);
        findViewById(R.id.img_edit).setOnClickListener(onClickListener);
        findViewById(R.id.img_down).setOnClickListener(onClickListener);
        findViewById(R.id.line_amazon).setOnClickListener(onClickListener);
        findViewById(R.id.line_web).setOnClickListener(onClickListener);
        img = findViewById(R.id.img);
        tvContent = findViewById(R.id.tv_content);
        tvType = findViewById(R.id.tv_type);
        tvTime = findViewById(R.id.tv_time);
        etNote = findViewById(R.id.et_note);
        etNote.setEnabled(false);
    }

    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1000;
    /**
     * 存储图片
     */
    private Uri download(Bitmap bitmap) {
        // Saves only when permission is already granted, returning the Uri from
        // ImageUtil.savePicToLocal.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return ImageUtil.savePicToLocal(bitmap, this);
        }
        //每次执行check检测一次该权限有没有被打开
        //若没有打开，就是用 ActivityCompat.requestPermissions 申明该权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        // Null tells the callers in getData and the permission callback that nothing was written
        // yet.
        return null;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above.
        if (requestCode == PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager
                    .PERMISSION_GRANTED) {
                // An empty path means the save in getData was blocked, so save now, resolve the
                // file and record history; otherwise the bitmap is only saved again.
                if (TextUtils.isEmpty(path)) {
                    Uri uri = download(bitmap);
                    File file = uri == null ? null : convertUriToFile(this, uri);
                    if (file != null) {
                        path = file.getAbsolutePath();
                        saveHistory();
                    }
                }else{
                    download(bitmap);
                }
            } else {
                Toast.makeText(this, "no permission", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void searchOnAmazon() {
        // The trimmed scan text is URL-encoded, so spaces and ampersands stay inside the query
        // parameter.
        String url = "https://www.amazon.com/s?k=" + Uri.encode(resultInfo.getText().trim()) + "&tag=AMAZON_ASSOCIATE_TAG";
        openBrowser(url);
    }

    private void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Nothing happens when no installed app handles the URL; otherwise the user picks one from
        // a chooser.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    private void go(Result resultInfo) {
        // Case-sensitive prefix check: "http" and "https" text opens as a link, anything else
        // becomes a web search with the trimmed text.
        if (resultInfo.getText().startsWith("http")) {
            openBrowser(resultInfo.getText().trim());
        } else {
            webSearch(resultInfo.getText().trim());
        }
    }

    final void webSearch(String query) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        launchIntent(intent);
    }

    /**
     * Tries to launch the given intent
     *
     * @param intent the intent to be launched
     */
    final void launchIntent(Intent intent) {
        // A missing search app is ignored silently rather than crashing the screen.
        try {
            rawLaunchIntent(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Tries to launch the given intent
     *
     * @param intent the intent to be launched
     */
    final void rawLaunchIntent(Intent intent) {
        // A null intent is skipped.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Puts the text on the clipboard as a plain-text clip with a null label.
     */
    public static void copy(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager)
                ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        mopubManager.showInterstitial();
    }

    /**
     * Appends the current scan to the stored history unless an entry with the same trimmed text
     * exists, and only when the image file at path is present.
     */
    private void saveHistory() {
        SharedPreferencesManager instance = SharedPreferencesManager.getInstance(this);
        List<HistoryModel> list = instance.getHistoryList();
        boolean exists = false;
        if (list == null) {
            list = new ArrayList<>();
        }
        if (path == null) {
            return;
        }
        if (path != null && new File(path).exists()) {
            // Duplicates are judged by trimmed result text alone, so the same content scanned
            // again from another image is not added.
            for (HistoryModel model : list) {
                if (model.getResult().getText().trim().equals(resultInfo.getText().trim())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                list.add(new HistoryModel(path, resultInfo));
                instance.putHistoryList(list);
                Log.e("saveHistory: ", "111");
            }
        }else{
            Log.e("saveHistory: ","222");
        }


    }
    /**
     * Resolves a content Uri to a file through the MediaStore data column, falling back to reading
     * the Uri as a file URI; any exception yields whatever file was built so far, possibly null.
     */
    public static File convertUriToFile(Activity activity, Uri uri) {
        File file = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            if (cursor != null) {
                int actual_image_column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                // Only the first row is read.
                cursor.moveToFirst();
                String img_path = cursor
                        .getString(actual_image_column_index);
                if (!TextUtils.isEmpty(img_path)) {
                    file = new File(img_path);
                }
            } else {
                // No cursor: the Uri string is parsed as a java.net.URI, which only a file URI
                // turns into a File.
                file = new File(new URI(uri.toString()));
            }
            try {
                // When the data column was empty, file is null here; the exception that follows is
                // caught and null is returned.
                if (file.exists())
                    return file;
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return file;
    }
    /**
     * Decodes in two passes: bounds first, then the pixels with a sample size chosen so the
     * shorter side lands near size.
     */
    public Bitmap getBitmapNearestSize(File file, int size) {
        Bitmap bitmap = null;

        try {
            if (file != null && file.exists()) {
                //文件大小为0，直接删掉。
                if(file.length()==0) {
                    file.delete();
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Uses the shorter side; if the bounds pass failed, the negative size gives a
                // sample size of 1.
                options.inSampleSize = getSampleSize(Math.min(options.outHeight, options.outWidth), size);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Log.e("getBitmapNearestSize: ",""+ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    /**
     * Picks the divisor whose integer quotient is closest to size: srcSize 2000 and size 612 try 1
     * to 4 (quotients 2000, 1000, 666, 500) and pick 3, off by 54; sizes 613 to 1224 give 2, and
     * smaller sizes give 1.
     */
    private static int getSampleSize(int srcSize, int size) {
        int inSampleSize = 1;
        if (srcSize > size * 2)
        {
            // 如果图片较大，多次调整大小比较容易得到zui佳图
            int samples = 0;
            // Counts up to the first divisor whose quotient is no longer above size, which bounds
            // the search below.
            do {
                samples++;
            }while( ( srcSize / samples) > size);

            int nBestSampleSize = 1;
            for(int i = 1; i <= samples; i++){
                // With <=, a tie goes to the larger divisor, giving the smaller image.
                if(Math.abs((srcSize / i) - size) <= Math.abs((srcSize / nBestSampleSize) - size))
                    nBestSampleSize = i;
            }
            inSampleSize = nBestSampleSize;
        }else
            if (srcSize > size){
                inSampleSize = 2;
            }

        return inSampleSize;
    }
}
