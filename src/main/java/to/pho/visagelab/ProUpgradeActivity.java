/*
 * A portrait screen with no title bar that shows the pro layout. It writes the pro package's
 * market link into AppConfig as the store URL before attaching ProUpgradeClickListener to the pro
 * button, which opens the store.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.AppConfig;

public class ProUpgradeActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pro);
        AppConfig.setStoreUrl("market://details?id=to.pho.visagelab_pro");
        // Despite the name backButton, this is the imgProButton view, and its click opens the
        // store.
        Button backButton = (Button) findViewById(R.id.imgProButton);
        backButton.setOnClickListener(new ProUpgradeClickListener(this));
    }

}
