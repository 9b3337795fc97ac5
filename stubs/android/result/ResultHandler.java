package android.result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Small replacement for the result handler of zxing's Android client, which no registry serves.
 * It holds what zxing core's ResultParser makes of a scan and tells its type.
 */
public class ResultHandler {
    private final ParsedResult result;

    ResultHandler(ParsedResult result) {
        this.result = result;
    }

    public ParsedResultType getType() {
        return result.getType();
    }
}
