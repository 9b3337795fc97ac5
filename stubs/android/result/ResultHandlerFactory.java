package android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Small replacement for the result handler factory of zxing's Android client, which no registry
 * serves. zxing core's ResultParser works out what kind of content the scan holds.
 */
public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(ResultParser.parseResult(rawResult));
    }
}
