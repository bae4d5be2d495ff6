/*
 * Shows one news item fetched by the id passed in the intent. onCreate sizes the web view and
 * calls refreshMarketInfo, whose success callback stores the first result and calls reloadData.
 * reloadData shows the story in the web view, either as a URL or as HTML. If the story ends in a
 * document extension, reloadData hides the web view and shows a button instead. That button opens
 * a cached copy named from the story's MD5 hash, or starts DownloadAttachmentTask, which saves the
 * file and then opens it. The news field is shared state read by reloadData, onClick and the path
 * and type helpers.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.FileUtils;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsesRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceActivity;
import hk.com.lanberel.boa.trade.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The click listener reacts only to the attachment button.
 */
public class NewsDetailActivity extends BaseSpiceActivity implements View.OnClickListener{

    private TextView titleView;
    private WebView webView;
    private View contentLayout;
    private TextView attachmentButton;

    /**
     * Set only by a successful request and null until then, which reloadData treats as nothing to
     * show.
     */
    private News news;

    /**
     * Both values come from the launching intent's "newsID" and "newsTitle" extras; the title is
     * the fallback when the fetched item has none.
     */
    private String newsId;
    private String newsTitle;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        titleView = (TextView) findViewById(R.id.title_textview);
        contentLayout = findViewById(R.id.content_layout);
        webView = (WebView) findViewById(R.id.webview);
        attachmentButton = (TextView) findViewById(R.id.button_textview);
        attachmentButton.setOnClickListener(this);


        this.newsId = getIntent().getStringExtra("newsID");
        this.newsTitle = getIntent().getStringExtra("newsTitle");

        // Stays hidden until reloadData has a loaded item to show.
        contentLayout.setVisibility(View.INVISIBLE);

        // Initial web view zoom in percent, chosen by screen width in pixels: a width of 480 falls
        // in the >450 band and gets 140, while a width of 300 or less keeps 100.
        int scale = 100;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if(size.x > 650){ scale = 190; }
        else if(size.x > 520){ scale = 160; }
        else if(size.x > 450){ scale = 140; }
        else if(size.x > 300){ scale = 120;}

        webView.setInitialScale(scale);
        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Makes sure a temp directory exists on external storage; any failure is swallowed so the
        // screen still loads.
        String dicPath = FileUtils.getSDCardPath()+"/mobileapp/temp/";
        try{
            File dic = new File(dicPath);
            if(!dic.exists() || !dic.isDirectory()){
                dic.mkdirs();
            }
        }
        catch (Exception e)
        {

        }
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        // On failure nothing changes, so the content stays hidden. On success only the first item
        // is used, and a null or empty list is ignored.
        getSpiceManager().execute(new NewsesRequest(newsId), new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException e) {
            }

            @Override
            public void onRequestSuccess(Object o) {
                ArrayList<News> newses = (Newses) o;
                if(newses != null && newses.size() > 0){
                    NewsDetailActivity.this.news = newses.get(0);
                    reloadData();
                }
            }
        });
    }

    @Override
    public void reloadData() {

        // With no item, the title and page are cleared and the content is hidden.
        if(this.news == null) {
            titleView.setText("");
            webView.loadUrl("");
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);


        // Uses the fetched title unless it is blank, then the intent title; nullToEmpty covers the
        // case where both are null.
        String title = TextFormat.nullToEmpty(StringUtils.isNotBlank(news.getTitle()) ? news.getTitle() : this.newsTitle);
        titleView.setText(title);

        String content = news.getStory().toLowerCase();

        boolean isAttachment = false;

        if(this.news!=null)
        {
            // The story counts as an attachment when its lowercased text ends in one of seven
            // document extensions, for example a story ending "Q1.XLSX".
            String extension =news.getStory().toLowerCase();
            isAttachment=(extension.endsWith(".pdf")||extension.endsWith(".doc")||extension.endsWith(".xls")||extension.endsWith(".ppt")|| extension.endsWith(".docx") ||extension.endsWith(".xlsx")||extension.endsWith(".pptx"));
        }


        if (isAttachment)
        {
            webView.setVisibility(View.INVISIBLE);
            updateAttachmentButton();
        }
        else{
            attachmentButton.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            // A story starting with "http" in any letter case is loaded as a page; anything else
            // is rendered as inline HTML with an empty base URL.
            if(content.startsWith("http")){
                webView.loadUrl(news.getStory());
            }else {

                webView.loadDataWithBaseURL("", news.getStory(), "text/html", "UTF-8", "");
            }
        }

    }

    @Override
    public void onClick(View v) {

        if (v == attachmentButton){

            // There are three cases: without mounted external storage a toast is shown, without a
            // cached copy a download to the same path starts, and otherwise the cached file is
            // opened.
            String localFile = getAttachmentPath();

            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                AppContext.showToast(getString(R.string.sdcard_not_found));
            }
            else if(!FileUtils.fileExists(localFile))
            {
                new DownloadAttachmentTask(news.getStory(), getAttachmentPath()).execute();
            }
            else{
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri mUri = Uri.fromFile(new File(localFile));
                // From API 24 on, plain file URIs can't be handed to other apps, so the file is
                // wrapped in a content URI from the FileProvider registered under the package name
                // plus ".provider".
                if (Build.VERSION.SDK_INT >= 24) {
                    File  newFile = new File(mUri.getPath());
                    mUri = FileProvider.getUriForFile(this.getApplicationContext(),  this.getApplicationContext().getPackageName() + ".provider",
                            newFile);
                }

                intent.setDataAndType(mUri, getApplicationType());
                // The viewer is launched without history and given read access to the URI; if no
                // app handles the MIME type, the exception is only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent.createChooser(intent,"");

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the cache path in the external storage root from the MD5 hex of the lowercased story
     * plus its suffix from the last dot, so a story always maps to the same file; a story ending
     * ".pdf" gives the root, the hash, then ".pdf". The story must contain a dot, which every
     * attachment story does.
     */
    private String getAttachmentPath()
    {
        String story = news.getStory().toLowerCase();
        String dirPath = Environment.getExternalStorageDirectory() + "/";
        // Create directory if not exists;
        File dir = new File(dirPath);
        // If the directory doesn't exists create it
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dirPath+ TextFormat.md5Hex(story)+story.substring(story.lastIndexOf("."));
    }

    /**
     * The button is shown either way; its label says download or open depending on whether the
     * cached file exists.
     */
    private void updateAttachmentButton()
    {
        String localFile = getAttachmentPath();

        if (!FileUtils.fileExists(localFile))
        {
            attachmentButton.setVisibility(View.VISIBLE);
            attachmentButton.setText(R.string.news_detail_download_attachment);
        }
        else
        {
            attachmentButton.setVisibility(View.VISIBLE);
            attachmentButton.setText(R.string.news_detail_open_attachment);
        }
    }
    /**
     * Maps the attachment extension to a MIME type for the viewer; any other extension yields "".
     */
    public String getApplicationType (){
        // Each branch compares the suffix after the last dot, so ".doc" and ".docx" share one
        // type.
        String ret = "";
        String story=news.getStory().toLowerCase();
        if  (story.substring(story.lastIndexOf(".")).equals(".pdf")){
            ret = "application/pdf";
        } else if (story.substring(story.lastIndexOf(".")).equals(".doc")||story.substring(story.lastIndexOf(".")).equals(".docx")){
            ret = "application/msword";
        } else if (story.substring(story.lastIndexOf(".")).equals(".xls")||story.substring(story.lastIndexOf(".")).equals(".xlsx")) {
            ret = "application/vnd.ms-excel";
        } else if (story.substring(story.lastIndexOf(".")).equals(".ppt")||story.substring(story.lastIndexOf(".")).equals(".pptx")){
            ret = "application/vnd.ms-powerpoint";
        }

        return ret;
    }
    /**
     * Layout passed to setContentView in onCreate; it is protected, so a subclass can return
     * another layout.
     */
    protected int getLayoutId()
    {
        return R.layout.activity_news_detail;
    }

    /**
     * Downloads the attachment off the main thread and opens it when done. The execute arguments
     * are ignored because the URL and target path are fixed at construction.
     */
    private class DownloadAttachmentTask extends AsyncTask<String, Integer, Boolean>
    {
        private String url;
        private String filePath;

        public DownloadAttachmentTask(String url, String filePath)
        {
            this.url = url;
            this.filePath = filePath;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            InputStream input = null;
            OutputStream output = null;
            boolean succeed = false;

            try
            {
                // The connection is opened before the target is checked: if the file is already
                // present, the task reports failure without writing anything.
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                input = connection.getInputStream();

                File file = new File(filePath);
                if(file.exists()) return false;

                file.createNewFile();
                output = new FileOutputStream(file);
                // Copies the stream in 512-byte chunks until read returns -1.
                byte[] buffer = new byte[512];
                int read;
                while ((read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }

                output.flush();
                output.close();
                // Clearing output after a clean close marks the copy as complete, so the finally
                // block leaves the file in place.
                output = null;

                succeed = true;
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // output is still set only when an exception broke off the copy. In that case
                    // it is closed and the partial file deleted, so a later tap downloads again
                    // rather than opening a truncated file.
                    if(output != null)
                    {
                        try { output.close(); } finally { new File(filePath).delete(); }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            return succeed;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created once per activity and reused by later downloads. Cancelling it
            // cancels the task with interruption, and a cancelled AsyncTask skips onPostExecute.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(NewsDetailActivity.this);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.news_detail_downloading_attachment));
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DownloadAttachmentTask.this.cancel(true);
                    }
                });
            }
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            super.onPostExecute(succeed);

            progressDialog.dismiss();
            // Refreshes the button label first, so it reads open once the file has been saved.
            updateAttachmentButton();

            if(succeed)
            {
                // Opens the new file the same way as onClick's cached-file branch, including the
                // content URI on API 24 and up.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri mUri = Uri.fromFile(new File(this.filePath));
                if (Build.VERSION.SDK_INT >= 24) {
                    File  newFile = new File(mUri.getPath());
                    mUri = FileProvider.getUriForFile(NewsDetailActivity.this.getApplicationContext(),  NewsDetailActivity.this.getApplicationContext().getPackageName() + ".provider",
                            newFile);
                }
                intent.setDataAndType(mUri, getApplicationType());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );

                Intent.createChooser(intent,"");
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A toast is the only report of a failed download; the button keeps its download
                // label for a retry.
                AppContext.showToast(getString(R.string.news_detail_download_attachment_fail));
            }
        }
    }
}
