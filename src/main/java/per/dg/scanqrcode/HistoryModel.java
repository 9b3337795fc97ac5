package per.dg.scanqrcode;

import com.google.zxing.Result;

/**
 * One saved scan: the path of its picture on disk and the decoded result.
 */
public class HistoryModel {
    private final String uri;
    private final Result result;

    public HistoryModel(String uri, Result result) {
        this.uri = uri;
        this.result = result;
    }

    public String getUri() {
        return uri;
    }

    public Result getResult() {
        return result;
    }
}
