/*
 * Lets the user add an account either by scanning a QR code with the camera or by opening a screen
 * for entering a key by hand. Scanning replaces the page content with a ZXingScannerView. A
 * decoded result is parsed into a URI and passed to AuthenticatorActivity, which builds the intent
 * that is started. The camera is stopped whenever the activity pauses.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.zxing.Result;

import hk.com.lanberel.LanberelAuthenticator.wizard.WizardPageActivity;
import hk.com.lanberel.boa.trade.R;

import java.io.Serializable;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AddOtherAccountActivity extends WizardPageActivity<Serializable> implements ZXingScannerView.ResultHandler {

    /**
     * Created once in onCreate and reused for every scan; once scanning starts it becomes the
     * whole content view.
     */
    private ZXingScannerView scanner;

    private void openEnterKeyActivity()
    {
        Intent enterKeyActivity = new Intent(Intent.ACTION_VIEW);
        enterKeyActivity.setClass(AddOtherAccountActivity.this, EnterKeyActivity.class);
        startActivity(enterKeyActivity);
    }

    /**
     * The View argument is not used. The result handler is registered before the camera starts, so
     * decoded frames reach handleResult.
     */
    public void QrScanner(View v) {
        setContentView(scanner);
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageContentView(R.layout.add_other_account);
        scanner = new ZXingScannerView(this);
        findViewById(R.id.scan_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrScanner(findViewById(android.R.id.content));
            }
        });

        findViewById(R.id.manually_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEnterKeyActivity();
            }
        });

        rightButton.setVisibility((View.INVISIBLE));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(scanner != null)
            scanner.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("Handler", "Scan result received");
        Log.e("Handler", rawResult.getBarcodeFormat().toString());

        // The raw decoded text becomes a URI, and AuthenticatorActivity builds the intent that
        // handles it.
        Intent intent = AuthenticatorActivity.createScanResultIntent(this, Uri.parse(rawResult.getText()));

        startActivity(intent);
    }
}
