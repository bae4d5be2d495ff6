/*
 * Hosts a WebView that loads the URL passed in the intent and supports file downloads and image
 * uploads from the page. Downloads of http and https links go to the system DownloadManager with
 * the page's cookies and user agent. When the page asks for a file, FileChooserChromeClient keeps
 * the WebView's callback, prepares a camera output file and launches a chooser. onActivityResult
 * turns the photo or picked content into a URI and always answers the callback, with null on
 * cancel. Only one chooser request is pending at a time.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UOBOWebViewActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {
    /**
     * Assigned in onCreate from the layout; the download listener and chrome client are attached
     * to it there.
     */
    WebView webView;
    /**
     * The keys are built from Class.toString(), which is "class " plus the full class name, so
     * callers must use these constants and not literal strings.
     */
    public static String contentUrlKey = UOBOWebViewActivity.class.toString() + ".CONTENT_URL";
    public static String contentUrlExtraKey = UOBOWebViewActivity.class.toString() + ".CONTENT_URL_EXTRA";

    /**
     * Name of the latest camera temp file; onActivityResult rebuilds its path in the public
     * Pictures directory when the camera returns an intent without a data URI.
     */
    private String tempFileName;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_uobo_webview;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    /**
     * Callback from the WebView for the open file chooser; it is non-null only while a chooser is
     * pending and is cleared after every answer.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * file: URI of the camera output file, used when the camera result carries no intent at all.
     */
    private String cameraOutputPath;

    // Creates an empty, timestamped JPEG file in the public pictures directory for the camera to write to
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir;
        storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a unique number between the prefix and the suffix, so two photos
        // taken in the same second still get distinct names.
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Only the name is kept; onActivityResult recomputes the directory the same way.
        tempFileName = image.getName();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Uri[] uris = null;
        // Request code 1 is the chooser launched by FileChooserChromeClient. Results with other
        // codes, or with no pending callback, go to the superclass.
        if (requestCode == 1 && filePathCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                // A camera that wrote to EXTRA_OUTPUT can return no intent, so the prepared output
                // path is used.
                if (intent == null) {
                    if (cameraOutputPath != null) {
                        uris = new Uri[]{Uri.parse(cameraOutputPath)};
                    }
                } else {
                    String dataURI = intent.getDataString();
                    if (dataURI != null) {
                        uris = new Uri[]{Uri.parse(dataURI)};
                    } else {
                        // For an intent with no data string, the temp file is looked up by name
                        // and accepted only if it decodes as a bitmap; otherwise uris stays null.
                        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), tempFileName));
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            if (bitmap != null) {
                                uris = new Uri[]{imageUri};
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
            // The callback is answered even when uris is null, so the page learns the selection
            // ended. Clearing the field lets the next chooser start.
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        } else super.onActivityResult(requestCode, resultCode, intent);
    }

    private Uri pendingUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.contentWebView);

        UiHelper.configureWebViewWithZoom(webView, this);
        String orgUrl;
        String targetURL;
        String targetURLExtra;
        orgUrl = getIntent().getStringExtra(UOBOWebViewActivity.contentUrlKey);
        targetURL = getIntent().getStringExtra(UOBOWebViewActivity.contentUrlKey);
        targetURLExtra = getIntent().getStringExtra(UOBOWebViewActivity.contentUrlExtraKey);

        String targetUrlMessage = "_targetURL = " + targetURL;
        String orgUrlMessage = "_targetURL_org = " + orgUrl;
        String targetUrlExtraMessage = "_targetURLExtra = " + targetURLExtra;


        String currentUA = webView.getSettings().getUserAgentString();
        // The suffix is appended to the WebView's default agent rather than replacing it;
        // downloads then pass this agent on as a header.
        webView.getSettings().setUserAgentString(currentUA + ";" + "EMBEDDED_AOS");
        // Cache and history are wiped before the first load, so each opening starts with no stored
        // pages and no back history.
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // This runs after configureWebViewWithZoom, so it overrides any zoom support the helper
        // enabled.
        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);


        webView.loadUrl(targetURL);


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Only http and https URLs go to DownloadManager; other schemes, such as data: or
                // blob:, are ignored.
                if (!URLUtil.isNetworkUrl(url)) {
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                // Sending the WebView's cookies and user agent with the download lets it reuse the
                // page's session.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                // The file is saved under the public Downloads directory with the same guessed
                // name used as the title.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });

        webView.setWebChromeClient(new UOBOWebViewActivity.FileChooserChromeClient());

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean handleAction(int actionId, int resultCode, Object parameter) {
        return false;
    }


    @Override
    public void onFragmentViewCreated(Fragment fragmentA) {

    }

    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The WebView waits for every callback to be answered, so a still-pending one gets
            // null before it is replaced.
            if (UOBOWebViewActivity.this.filePathCallback != null) {
                UOBOWebViewActivity.this.filePathCallback.onReceiveValue(null);
            }
            // The outer field is named in full because the parameter of the same name shadows it.
            UOBOWebViewActivity.this.filePathCallback = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Camera setup runs only when some app can handle ACTION_IMAGE_CAPTURE. Inside this
            // branch, failing to create the output file drops the camera intent, so only the image
            // picker is offered.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraOutputPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("Alex", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with a file: prefix so onActivityResult can parse it straight back
                    // into a URI.
                    cameraOutputPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // The chooser offers the openable image picker, plus the camera intent as an extra
            // initial choice when it is present.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, 1);

            // Returning true tells the WebView this activity will answer filePathCallback itself,
            // from onActivityResult.
            return true;
        }
    }
}
