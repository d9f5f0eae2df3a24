// Replacement for RxHttp's entry point: form POSTs (OkHttp) to a base address set by the app.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

public final class RxHttp {
    static final OkHttpClient client = new OkHttpClient();
    static final Gson gson = new Gson();
    static String baseUrl = "";

    /**
     * The address the request urls are appended to, e.g. "http://localhost:8080/".
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(baseUrl + url);
    }
}
