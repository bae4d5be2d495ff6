/*
 * Builds a wizard page in code: a content frame takes all the height left above a bar of two
 * equal-width buttons, cancel on the left and OK on the right. The wizard state is read in
 * onCreate from the saved bundle when the activity is recreated, and otherwise from the launching
 * intent's extras. onSaveInstanceState writes it back so it survives recreation. Subclasses fill
 * the frame with setPageContentView and override the button hooks; the left button defaults to
 * going back.
 */
package hk.com.lanberel.LanberelAuthenticator.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.Serializable;

/**
 * A page of a wizard: the page's content above a bar with a left (back) and a right (next)
 * button. The state of the wizard travels between pages as the Serializable extra "state".
 */
public class WizardPageActivity<T extends Serializable> extends Activity {

    public static final String KEY_WIZARD_STATE = "state";

    protected T wizardState;
    protected View leftButton;
    protected View rightButton;
    private FrameLayout pageContent;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle is preferred over the intent. If there is neither, wizardState stays
        // null.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null) {
            // The cast to T is unchecked. A value of another type stored under the key only fails
            // later, where it is used as T.
            wizardState = (T) source.getSerializable(KEY_WIZARD_STATE);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pageContent = new FrameLayout(this);
        // A height of 0 with weight 1 lets the content take whatever space the button bar leaves.
        root.addView(pageContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        Button left = new Button(this);
        left.setText(android.R.string.cancel);
        Button right = new Button(this);
        right.setText(android.R.string.ok);
        buttonBar.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttonBar.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftButton = left;
        rightButton = right;

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonPressed();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonPressed();
            }
        });
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_WIZARD_STATE, wizardState);
    }

    /** Puts the layout in the page's content area. */
    protected void setPageContentView(int layoutId) {
        // The frame is cleared first, so a second call replaces the page content instead of adding
        // to it. It must only be called after onCreate, because pageContent is created there.
        pageContent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, pageContent, true);
    }

    /** Puts the view in the page's content area. */
    protected void setPageContentView(View view) {
        pageContent.removeAllViews();
        pageContent.addView(view);
    }

    protected void onLeftButtonPressed() {
        onBackPressed();
    }

    protected void onRightButtonPressed() {
    }
}
