/*
 * Base activity for screens with a toolbar: setContentView makes the layout's toolbar the action
 * bar, and title changes are shown in a text view inside that toolbar.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;

public class NavigationBarActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView titleView;

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView stays null until setContentView runs, so title changes made before then are
        // skipped.
        if(titleView != null){
            titleView.setText(title);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        toolbar = (Toolbar) findViewById(R.id.navigationbar_toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.navigationbar_toolbar_textview);

        // Hides the action bar's own title so the title appears only in the custom text view.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
