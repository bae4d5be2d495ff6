// Stand-in for the Tencent push SDK (not served on Maven Central): a notification made on the device.
package com.tencent.android.tpush;

public class XGLocalMessage {
    private String title, content;

    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
}
