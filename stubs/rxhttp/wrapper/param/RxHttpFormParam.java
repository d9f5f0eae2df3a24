// Replacement for RxHttp's form request: collects the fields, then POSTs them and parses the JSON answer with Gson.
package rxhttp.wrapper.param;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public final class RxHttpFormParam {
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    /**
     * The request runs on an io thread when subscribed; a non-2xx answer is an error.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(url).post(form.build()).build();
            try (Response response = RxHttp.client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return RxHttp.gson.fromJson(response.body().string(), type);
            }
        }).subscribeOn(Schedulers.io());
    }
}
