// Stand-in for the Tencent push SDK (not served on Maven Central): a pushed message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    final String title, content, customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }
}
