/*
 * Wraps one shared OkHttp client built with 10-second connect, write and read timeouts and queues
 * asynchronous GET, POST and multipart upload requests on it. Every method enqueues and returns at
 * once, and results reach the caller's Callback on an OkHttp worker thread. Variants with other
 * timeouts are derived with newBuilder, which keeps the shared client's connection pool and
 * dispatcher while changing only the timeouts set.
 */
package hk.com.lanberel.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient2 {


    private static final MediaType jpegMediaType
            = MediaType
            .parse("image/jpg");

    /**
     * Built eagerly at class load; the static post method reaches the client through this field.
     */
    private static HttpClient2 instance = new HttpClient2();
    private OkHttpClient client;

    private HttpClient2() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);

            client = builder.build();
        } catch (Throwable e) {
            // If building with custom timeouts throws, a client with OkHttp's default settings is
            // used.
            client = new OkHttpClient();
        }
    }

    public static HttpClient2 getInstance() {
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
        instance.client.newCall(req).enqueue(callback);
    }

    /**
     * The derived client uses an 11-second connect and a 5-second read timeout, while the write
     * timeout stays at the shared 10 seconds.
     */
    public void getWithTimeout(String url, Callback callback) throws Exception {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(11000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        OkHttpClient clientWithTimeout = builder.build();

        Request req = new Request.Builder()
                .url(url)
                .build();
        Call call = clientWithTimeout.newCall(req);
        call.enqueue(callback);
    }

    /**
     * Sends a multipart form POST with one part per params entry, then an optional JPEG part.
     * params must be non-null; an empty map gives a body holding only the image part, and with
     * neither, MultipartBody.Builder.build throws IllegalStateException.
     */
    public void uploadFile(String url, Callback callback, String key, byte[] data, HashMap<String, String> params) {

        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.build();

        // Client used for the upload, derived from the shared one with 15-second timeouts.
        OkHttpClient timeoutSetterClient2;

        final boolean POSANGFileUploadTrustAllEnabledAndroid = SessionManager.getInstance().getUserSetting().POSANGFileUploadTrustAllEnabledAndroid();
        if (POSANGFileUploadTrustAllEnabledAndroid) {
            builder = client.newBuilder();

            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);
            timeoutSetterClient2 = builder.build();
        } else {
            builder = client.newBuilder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);
            timeoutSetterClient2 = builder.build();
        }


        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Text fields are sent as UTF-8 bytes with no content type and no filename.
            multipartBuilder.addPart(MultipartBody.Part.createFormData(entry.getKey(),
                    null,
                    RequestBody.create(null, entry.getValue().getBytes(Util.UTF_8))));
        }
        // The image part is added only when both key and data are present; its filename is the key
        // plus ".jpg", e.g. key "photo" becomes "photo.jpg".
        if (key != null) {
            if (data != null) {
                multipartBuilder.addPart(MultipartBody.Part.createFormData(key, key + ".jpg",
                        RequestBody.create(jpegMediaType, data)));
            }
        }
        MultipartBody requestBody = multipartBuilder
                .build();


        Request req = null;
        // A non-empty referer from the user settings supplies both Origin and Referer; otherwise
        // both headers take a fixed value chosen by the app's environment.
        if (SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer() != null && !SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer().isEmpty()) {

            req = new Request.Builder()
                    .addHeader("Origin", SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer())
                    .addHeader("Referer", SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer())
                    .url(url)
                    .post(requestBody)
                    .build();
        } else {
            if (ExtendedApplication.getInstance().environment == ExtendedApplication.Environment2.UAT || ExtendedApplication.getInstance().environment == ExtendedApplication.Environment2.SYSTEM_TEST) {
                req = new Request.Builder()
                        .addHeader("Origin", "https://securitiesuat.broker.example/")
                        .addHeader("Referer", "https://securitiesuat.broker.example/")
                        .url(url)
                        .post(requestBody)
                        .build();
            } else if (ExtendedApplication.getInstance().environment == ExtendedApplication.Environment2.PRODUCTION) {
                req = new Request.Builder()
                        .addHeader("Origin", "https://securities.broker.example/")
                        .addHeader("Referer", "https://securities.broker.example/")
                        .url(url)
                        .post(requestBody)
                        .build();
            }
        }

        Call call = timeoutSetterClient2.newCall(req);
        call.enqueue(callback);
    }

}
