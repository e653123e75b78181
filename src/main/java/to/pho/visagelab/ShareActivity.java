/*
 * The share screen shown after processing. It loads the effect image, builds two tilted previews
 * from the saved crop, and wires the download, pro, limit and five share buttons to their
 * listeners. Email, Facebook, Twitter and Pinterest each start a ShareTask stored in uploadTask,
 * which a back press cancels while it runs. Instagram and download act directly on effectPath and
 * thumbUrl. postToShare uploads thumbUrl to a share API and leaves webPath and shareLink for
 * callers to read. thumbUrl and effectPath come from the starting intent and survive recreation
 * through the saved instance state.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.BitmapCropper;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.parsers.LinkParser;
import to.pho.visagelab.prefs.AppPreferences;

public class ShareActivity extends Activity {

    private ImageView smallImage;
    private ImageView largeImage;

    /**
     * Decoded from effectPath in onCreate when the intent has extras; otherwise it stays null.
     */
    Bitmap effectBitmap = null;
    String effectPath;
    public String webPath;
    public String shareLink;
    AppPreferences prefs;

    /**
     * Remote URL of the result. It becomes the download intent's data and the images[src] field in
     * postToShare.
     */
    String thumbUrl;
    LinearLayout progressLayout;

    Button downloadButton;

    /**
     * The share task most recently started by a share listener; onBackPressed cancels it while its
     * status is RUNNING.
     */
    ShareTask uploadTask;

    Button facebookButton;
    Button twitterButton;
    Button emailButton;
    Button instagramButton;
    Button pinterestButton;

    final String savedTextKey = "saved_text";

    /**
     * Read from the rate prompt count preference in onCreate and logged there.
     */
    int activeCount = 0;
    /**
     * Read from preferences in onCreate; a stored 0 is replaced by 20.
     */
    private int ratePromptThreshold;

    /**
     * Full-size copies of the chosen crop file, recycled in onDestroy.
     */
    private Bitmap scaledBitmap = null;
    private Bitmap sourceBitmap = null;

    /**
     * Returns a new filtered bitmap rotated by degrees. createBitmap grows the output to the
     * rotated bounds, so a 100x100 image turned 19 degrees comes out about 127x127 (100 × (cos 19°
     * + sin 19°)).
     */
    private Bitmap rotateBitmap(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Posts thumbUrl with a caption to the share API and stores the returned page link and large
     * link. Any exception is logged and clears both links, so nothing is shared.
     */
    public void postToShare(Bitmap bitmap) {
        try {
            HttpClient client = new DefaultHttpClient();
            String postURL = "http://api.share.example/v1/images";
            HttpPost post = new HttpPost(postURL);

            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("app_key", new StringBody("YOUR_APP_KEY", utf8));
            reqEntity.addPart("images[src]", new StringBody(thumbUrl, utf8));
            reqEntity.addPart("images[src_type]", new StringBody("url", utf8));
            reqEntity.addPart("images[caption]", new StringBody(getResources().getString(R.string.enhancement) + " #visagelab", utf8));
            reqEntity.addPart("comment_enabled", new StringBody("1", utf8));

            // The multipart body is written into a buffer only so it can be logged as text; the
            // same entity is then attached to the post.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int) reqEntity.getContentLength());
            reqEntity.writeTo(baos);
            String postRequest = new String(baos.toByteArray());
            post.setEntity(reqEntity);

            Log.i("postRequest", postRequest);
            HttpResponse response = client.execute(post);

            Log.i("response", response.toString());

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;

            // The response lines are joined with no separators before parsing.
            while ((line = rd.readLine()) != null) {
                builder = builder.append(line);
            }
            rd.close();
            client.getConnectionManager().shutdown();

            LinkParser linkParser = new LinkParser();
            String mstr = builder.toString();

            // A response ending in "]" loses its first and last characters, so "[{...}]" becomes
            // "{...}" before LinkParser reads it. An empty response makes substring throw, and the
            // catch then leaves both links null.
            if (mstr.substring(mstr.length() - 1).equals("]")) {
                mstr = mstr.substring(1, mstr.length() - 1); // удаляем квадратные скобки
            }

            webPath = linkParser.parseWebOrDeletePage(mstr, false);
            shareLink = linkParser.parseLargeLink(mstr, false);

            Log.i("mstr", mstr);
            Log.i("web_path", webPath);
            System.out.println("Response: " + builder);

        } catch (Exception e) {
            webPath = null;
            shareLink = null;
            Log.e("class", e.getLocalizedMessage());
        }
    }



    /**
     * Scans every installed application for an exact package-name match and returns true on the
     * first hit; an empty list gives false.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean appInstalled = false;
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        for (ApplicationInfo ri : list) {
            if (ri.packageName.equals(uri)) {
                appInstalled = true;
                break;
            } else {
                appInstalled = false;
            }
        }
        return appInstalled;
    }

    @Override
    public void onBackPressed() {
        // A running share task is cancelled and its progress hidden, which consumes the back
        // press. The screen is left only on a press with no running task.
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadTask.cancel(true);
            uploadTask = null;
            progressLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share);

        prefs = new AppPreferences(getApplicationContext());
        progressLayout = (LinearLayout) findViewById(R.id.progressBarShareLayout);

        Button getProButton = (Button) findViewById(R.id.btnGetProVersion);
        // Writes the pro package's market link into AppConfig as the store URL before the pro
        // button gets its listener.
        AppConfig.setStoreUrl("market://details?id=to.pho.visagelab_pro");
        getProButton.setOnClickListener(new ShareGetProClickListener(this));

        final TextView limitTextView = (TextView) findViewById(R.id.txtLimit);
        limitTextView.setOnClickListener(new ShareLimitClickListener(this));

        // Without extras, thumbUrl and effectPath stay null and no effect bitmap is decoded.
        if (getIntent().getExtras() != null) {
            thumbUrl = getIntent().getExtras().getString("thumb_url");
            effectPath = getIntent().getExtras().getString("path_effect");
            // An intent without path_effect falls back to the result path stored in preferences.
            if (effectPath == null) {
                effectPath = prefs.getResultPath();
            }
            effectBitmap = ImageUtils.decodeFileSampled(new File(effectPath));
        }
        activeCount = prefs.getRatePromptCount();
        Log.i("activeC", "share start = " + String.valueOf(activeCount));
        ratePromptThreshold = prefs.getRatePromptThreshold();
        // A stored threshold of 0 counts as unset, so 20 is used and written back.
        if (ratePromptThreshold == 0) {
            ratePromptThreshold = 20;
            prefs.setRatePromptThreshold(ratePromptThreshold);
        }

        String filePath;
        String filePath1;
        // The effect crop crop_ef.jpeg is preferred over the plain crop.jpeg, and both path
        // variables name the same file.
        if ((new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg")).exists()) {
            filePath = "/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg";
            filePath1 = "/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg";
        } else {
            filePath = "/mnt/sdcard//Android/data/VisageLab/files//crop.jpeg";
            filePath1 = "/mnt/sdcard//Android/data/VisageLab/files//crop.jpeg";
        }
        try {
            // Scaling to the decoded width and height gives a same-size copy. A crop that cannot
            // be decoded leaves both previews empty.
            scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filePath),
                    BitmapFactory.decodeFile(filePath).getWidth(),
                    BitmapFactory.decodeFile(filePath).getHeight(), true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // sourceBitmap is a second same-size copy of the crop and is what the previews are built
        // from.
        if (scaledBitmap != null) {
            sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filePath),
                    BitmapFactory.decodeFile(filePath1).getWidth(),
                    BitmapFactory.decodeFile(filePath1).getHeight(), true);

            // The minimum widths of the frame drawables serve as square preview sizes, so the crop
            // is cut to match the large frame.
            int large_size = getResources().getDrawable(R.drawable.share_frame_large).getMinimumWidth();
            int small_size = getResources().getDrawable(R.drawable.share_frame_small).getMinimumWidth();

            Bitmap croppedBitmap = BitmapCropper.scaleAndCrop(sourceBitmap, large_size, large_size);

            largeImage = (ImageView) findViewById(R.id.imgLarge);
            smallImage = (ImageView) findViewById(R.id.imgSmall);
            // Rotation enlarges the bitmap, and scaling it back fits it to the frame. For example,
            // a 300-pixel crop turned 19 degrees grows to about 381 pixels and is squeezed back to
            // 300. The small preview is turned -1 degree and drawn 30 pixels smaller than its
            // frame.
            largeImage.setImageBitmap(Bitmap.createScaledBitmap(rotateBitmap(croppedBitmap, 19), large_size, large_size, false));
            smallImage.setImageBitmap(Bitmap.createScaledBitmap(rotateBitmap(croppedBitmap, -1), small_size - 30, small_size - 30, false));
        }

        // The listeners keep this activity and read its fields when clicked, such as thumbUrl,
        // effectPath, progressLayout and uploadTask.
        downloadButton = (Button) findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        facebookButton = (Button) findViewById(R.id.btnFacebook);
        twitterButton = (Button) findViewById(R.id.btnTwitter);
        emailButton = (Button) findViewById(R.id.btnEmail);
        instagramButton = (Button) findViewById(R.id.btnInstagramm);
        pinterestButton = (Button) findViewById(R.id.btnPinterest);

        facebookButton.setOnClickListener(new FacebookShareClickListener(this));
        twitterButton.setOnClickListener(new TwitterShareClickListener(this));
        emailButton.setOnClickListener(new EmailShareClickListener(this));
        instagramButton.setOnClickListener(new InstagramShareClickListener(this));
        pinterestButton.setOnClickListener(new PinterestShareClickListener(this));
    }


    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the two full-size crop copies and drops the references so they
        // are not used after destroy.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the values written in onSaveInstanceState under the same keys as the starting
        // intent's extras; effectBitmap is not decoded again here.
        thumbUrl = savedInstanceState.getString("thumb_url");
        effectPath = savedInstanceState.getString("path_effect");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two inputs so a recreated activity can restore them in onRestoreInstanceState.
        outState.putString("thumb_url", thumbUrl);
        outState.putString("path_effect", effectPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
