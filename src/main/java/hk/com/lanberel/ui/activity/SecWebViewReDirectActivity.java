/*
 * Shows a web page named in the launching intent and hands the page's downloads and image uploads
 * to system services. onCreate sets up the WebView and loads the URL only if it is http or https.
 * It adds a DownloadListener that queues files in DownloadManager, and FileChooserChromeClient for
 * uploads. On an upload request the chrome client stores the page's callback in filePathCallback,
 * prepares a camera photo file and starts a chooser with request code 1. onActivityResult then
 * gives the picked or captured Uri to that callback and clears it, so one callback is pending at a
 * time.
 */
package hk.com.lanberel.ui.activity;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.ui.ExtendedActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecWebViewReDirectActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener{


    WebView webView;
    RelativeLayout titleLayout;
    Button backButton;
    /**
     * Name of the newest temp photo file from createImageFile; onActivityResult rebuilds its Uri
     * in Pictures when the result intent has no data string.
     */
    private String imageFileName;
    private Uri cameraImageUri = null;
    /**
     * The WebView callback waiting for a chosen file: set in onShowFileChooser, answered once in
     * onActivityResult and then nulled.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The photo file's absolute path with a "file:" prefix, set before the chooser starts; used
     * when the result arrives with no intent at all.
     */
    private String cameraPhotoPath;




    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Builds a prefix of "JPEG_", the current time as yyyyMMdd_HHmmss and "_"; createTempFile adds
     * a unique part and ".jpg", so two calls in the same second still get different files. Throws
     * IOException when the Pictures directory cannot be written.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg",storageDir);
        this.imageFileName = imageFile.getName();
        return imageFile;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        int apiLevel = Build.VERSION.SDK_INT;
        // Handles only the chooser's request code 1 and only while a callback is pending; every
        // other result goes to the superclass.
        if (requestCode != 1 || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Stays null on cancel or failure; a null result tells the page that nothing was chosen.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data == null) { // If there is not data, then we may have taken a photo
                // If no photo file was prepared, results stays null.
                if (cameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
            } else {
                // A pick from gallery or files returns a content Uri as the data string, which is
                // passed on as is.
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else {
                    // Fallback: the last temp photo is used only if MediaStore can decode it as a
                    // bitmap; an IOException leaves results null.
                    Uri uri = Uri.fromFile(
                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    imageFileName));
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        if (bitmap != null) {
                            results = new Uri[]{uri};
                        } else {
                            results = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Always answered, even with null, and then cleared so that the next chooser request
        // starts with no stale callback.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }


    /**
     * WebChromeClient that answers the page's file input with a chooser offering a camera capture
     * next to an image picker.
     */
    public class FileChooserChromeClient extends  WebChromeClient {


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // A callback still pending from an earlier request is closed with null before it is
            // replaced.
            if (SecWebViewReDirectActivity.this.filePathCallback != null) {
                SecWebViewReDirectActivity.this.filePathCallback.onReceiveValue(null);
            }
            SecWebViewReDirectActivity.this.filePathCallback = filePathCallback;

            // Set up the take picture intent
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


            // The camera is offered only if some app handles ACTION_IMAGE_CAPTURE; if the photo
            // file cannot be created, the camera intent is dropped and only the picker remains.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("Sam", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Saved before the chooser starts, because a camera that writes to
                    // EXTRA_OUTPUT may return no intent and onActivityResult must locate the photo
                    // from this path.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            // The camera intent is placed next to the picker as an extra initial intent; the array
            // is empty when there is no camera.
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(chooserIntent, 1);

            // Returning true tells the WebView that the app will call filePathCallback itself.
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);





        this.webView = (WebView)findViewById(R.id.contentWebView);
        this.titleLayout = findViewById(R.id.sec_webview_title_layout);
        this.backButton = (Button)findViewById(R.id.sec_webview_backActionButton);

        // One package gets configureWebView and all others get the zoom variant;
        // setSupportZoom(false) below runs after either one.
        if(this.getPackageName().toString().equals("hk.com.lanberel.posang.trade")){

            UiHelper.configureWebView(this.webView);

        }else{

            UiHelper.configureWebViewWithZoom(this.webView, this);

        }


        // The title bar with its back button, which finishes the activity, is shown for one
        // package only and hidden for all others.
        if(this.getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")){

            this.titleLayout.setVisibility(View.VISIBLE);

            if(null != this.backButton){
                this.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                            finish();

                    }
                });
            }

        }else{

            this.titleLayout.setVisibility(View.GONE);

        }



        String strTargetURL_ORG = getIntent().getStringExtra(EXTRA_CONTENT_URL);
        String strTargetURL = getIntent().getStringExtra(EXTRA_CONTENT_URL);
        String strTargetURL_Extra = getIntent().getStringExtra(EXTRA_CONTENT_URL_EXTRA);

        String LOG_TAG_Add_header = "_targetURL = " + strTargetURL;
        String LOG_TAG_Add_header_org = "_targetURL_org = " + strTargetURL_ORG;
        String LOG_TAG_Add_header_Extra = "_targetURLExtra = " + strTargetURL_Extra;




        // The suffix is added to the WebView's current user agent, so every request from this view
        // carries it.
        String embeddedUserAgent = webView.getSettings().getUserAgentString() + ";EMBEDDED_AOS";
        webView.getSettings().setUserAgentString(embeddedUserAgent);
        //No Cache
        this.webView.clearCache(true);
        // Clearing cache and history before the first load means the page starts with no cached
        // files and an empty back stack.
        this.webView.clearHistory();
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowContentAccess(true);



        // A missing or non-web URL loads nothing and leaves the view blank.
        if (isWebUrl(strTargetURL)) {
            this.webView.loadUrl(strTargetURL);
        }


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeTypes, long contentLength) {
                //Code to work with url and begin download

                if (!isWebUrl(url)) {
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request( Uri.parse(url) );

                request.setMimeType( mimeTypes );

                // The WebView's cookies for this URL are sent with the request, so DownloadManager
                // uses the page's session.
                String cookies = CookieManager.getInstance().getCookie( url );
                request.addRequestHeader( "cookie", cookies );

                //Set standard http request headers
                request.addRequestHeader( "User-Agent", userAgent );
                request.setDescription( "Downloading file..." );
                request.setTitle( URLUtil.guessFileName( url, contentDisposition, mimeTypes ) );

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility( 1 );

                // Computed from the same inputs as the title, so the notification title matches
                // the file saved in the public Downloads directory.
                String fileName = URLUtil.guessFileName( url, contentDisposition, mimeTypes );

                request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, fileName );

                //Fire the request to download manager
                DownloadManager dm = (DownloadManager)getSystemService( DOWNLOAD_SERVICE );
                // enqueue returns at once; the system service runs the download.
                dm.enqueue( request );

            }
        });

        // Without this client, file inputs on the page would never reach onShowFileChooser.
        webView.setWebChromeClient(new FileChooserChromeClient());



    }



    @Override
    public void onPause(){

        super.onPause();

    }






    @Override
    public void initContent(Bundle savedInstanceState){
    }

    @Override
    public int getLayoutResourceId(){
        return R.layout.activity_sec_webview;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment){

    }
    @Override
    public boolean handleAction(int anActionId, int anActionType, Object aData){
        return false;
    }

    /**
     * Intent extra keys named after this class; callers put the page URL under EXTRA_CONTENT_URL.
     */
    public static String EXTRA_CONTENT_URL = SecWebViewReDirectActivity.class.getName() + ".CONTENT_URL";

    public static String EXTRA_CONTENT_URL_EXTRA = SecWebViewReDirectActivity.class.getName() + ".CONTENT_URL_EXTRA";

    @Override
    public void onResume(){

        super.onResume();

    }
}
