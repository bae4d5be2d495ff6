/*
 * Routes the splash screen to the branded before-login main activity, then finishes the splash so
 * it leaves the back stack.
 */
package hk.com.lanberel.ui.activity;

import android.content.Intent;

public class BOASplashActivity extends SplashActivity {


    @Override
    public void goToBeforeLogin(){
        Intent intent = new Intent(BOASplashActivity.this, BOABeforeLoginMainActivity.class);
        startActivity(intent);

        BOASplashActivity.this.finish();
    }


}
