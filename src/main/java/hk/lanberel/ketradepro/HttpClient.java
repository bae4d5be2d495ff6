package hk.lanberel.ketradepro;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

/**
 * Singleton wrapper around one OkHttpClient for the market-info REST calls. Calls are queued and
 * answered on OkHttp's threads through the given callback.
 */
public class HttpClient {

    private static HttpClient instance = new HttpClient();
    private OkHttpClient client;

    private HttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        } catch (Throwable e) {
            client = new OkHttpClient();
        }
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public void get(String url, Callback callback) throws Exception {
        Request req = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(req);
        call.enqueue(callback);
    }

    public static void post(String url, RequestBody body, Callback callback) throws Exception {
        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = instance.client.newCall(req);
        call.enqueue(callback);
    }
}
