/*
 * Runs the start screen from which a photo reaches ProcessPhotoTask. onCreate binds the views,
 * gives each button a listener that holds this activity, and deletes leftover files from the app's
 * files folder. onResume enables the buttons again and decides whether the last used photo is
 * shown. Camera and gallery results come back through onActivityResult, which builds photoUri and
 * starts the task, or sends gallery-provider URIs to the Oops screen. onBackPressed cancels a
 * running task, and onDestroy drops the cached bitmap and empties the cache directory.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;
import to.pho.visagelab.prefs.AppPreferences;
import to.pho.visagelab.services.VisageUploader;

public class MainActivity extends Activity {
    ImageButton cameraButton;
    /**
     * Set to true by onBackPressed when it cancels a running photoLoadTask.
     */
    boolean cancelled;
    Display display;
    ImageButton galleryButton;
    ImageButton girlModelButton;
    ImageButton guyModelButton;
    ImageButton infoButton;
    private TextView lastUsedLabel;
    ImageView lastUsedImage;
    boolean isWoman = false;
    ProgressBar progressBar;
    /**
     * Holds the most recently started ProcessPhotoTask; onBackPressed cancels it and sets it to
     * null.
     */
    ProcessPhotoTask photoLoadTask;
    Bitmap previewBitmap;
    /**
     * URI of the photo just returned; every onActivityResult call first resets it to null.
     */
    Uri photoUri;
    boolean isMan = false;
    AppPreferences settings;
    private ImageView mainScotchImage;

    /**
     * Deletes the cache directory, the directory itself included. Any exception is swallowed, so a
     * caller such as onDestroy cannot fail here.
     */
    public static void clearCache(Context context) {
        try {
            File file = context.getCacheDir();
            if (file != null && file.isDirectory()) {
                deleteRecursive(file);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: each child is deleted before its parent, because a directory can only be
     * deleted once it is empty. It returns false at the first child that fails, leaving the
     * remaining children in place. For a plain file it just returns file.delete().
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursive(new File(file, child))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the camera photo and request 2 is the gallery pick.
        this.photoUri = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // If there is no camera file, the camera temp file is looked up under the
                // fallback paths. The second path is used even if it does not exist.
                File dir = ImageUtils.getCameraFile();
                if (dir == null) {
                    Log.i("photo_null", "photo_null");
                    dir = new File("storage/sdcard0/Android/data/VisageLabPRO/files/temp_image.jpg");
                    if (!dir.exists()) {
                        dir = new File("/mnt/sdcard/Android/data/VisageLabPRO/files/temp_image.jpg");
                    }
                }
                if (dir != null) {
                    Log.i("photo_null", "photo_not_null");
                }
                this.photoUri = Uri.fromFile(dir);
            }
            if (requestCode == 2) {
                // The gallery result's data URI is used as is; if it is null, neither branch below
                // runs.
                this.photoUri = intent.getData();
            }
        }
        // On any result other than RESULT_OK, photoUri stays null and nothing is processed.
        if (!(this.photoUri == null || this.photoUri.toString().contains("content://com.sec.android.gallery3d.provider/"))) {
            // The task is kept in photoLoadTask so that onBackPressed can cancel it.
            this.photoLoadTask = new ProcessPhotoTask(this, this.photoUri, false, false, true);
            this.photoLoadTask.execute();
        } else if (this.photoUri != null && this.photoUri.toString().contains("content://com.sec.android.gallery3d.provider/")) {
            // URIs from that provider are rejected. The error text goes to ErrorCodeStore, the
            // Oops activity starts with FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes.
            Intent bad_intent = new Intent(getApplicationContext(), Oops.class);
            ErrorCodeStore.setCode("Bad image. Maybe it from your socia profile, such as Facebook");
            bad_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(bad_intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // cancelled is set before the task is cancelled. Clearing the reference makes a later back
        // press skip this block and go straight to the default handling.
        if (this.photoLoadTask != null) {
            this.cancelled = true;
            this.photoLoadTask.cancel(true);
            this.photoLoadTask = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Android requires requestWindowFeature to be called before setContentView, which comes a
        // few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        this.display.getMetrics(metrics);
        setContentView(R.layout.main);
        // Resets static values held in ImageUtils and AppConfig before any photo is chosen.
        // onResume later sets the pending result path to an empty string instead of null.
        ImageUtils.setProgress(1);
        AppConfig.setPendingResultPath(null);
        AppConfig.setPendingResultUrl(null);
        this.settings = new AppPreferences(getApplicationContext());

        this.infoButton = (ImageButton) findViewById(R.id.btnInfo);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.GONE);

        this.girlModelButton = (ImageButton) findViewById(R.id.btnGirlModel);
        this.guyModelButton = (ImageButton) findViewById(R.id.btnGuyModel);
        this.lastUsedImage = (ImageView) findViewById(R.id.imgLastUsed);
        this.mainScotchImage = (ImageView) findViewById(R.id.main_scotch);
        this.lastUsedLabel = (TextView) findViewById(R.id.Last_Used);
        // Each listener receives this activity so it can reach its buttons, as InfoButtonListener
        // does when it disables them.
        this.infoButton.setOnClickListener(new InfoButtonListener(this));
        this.cameraButton = (ImageButton) findViewById(R.id.btnCamera);
        this.cameraButton.setOnClickListener(new CameraClickListener(this));
        this.galleryButton = (ImageButton) findViewById(R.id.btnGallery);
        this.galleryButton.setOnClickListener(new GalleryClickListener(this));

        // Remove leftover working files, keeping the last used photo, the sent image and the camera temp file
        if (new File("/mnt/sdcard//Android/data/VisageLab/files/").exists()) {
            File fd = new File("/mnt/sdcard//Android/data/VisageLab/files/");
            if (fd != null) {
                File[] flist = fd.listFiles();
                if (flist != null) {
                    for (File f : flist) {
                        if (f.isFile()) {
                            String name = f.getName();
                            // A file is deleted only when its name matches none of the three kept
                            // names. Subdirectories are neither entered nor removed.
                            if (!name.equals("last_used_photo.jpeg") & !name.equals("send.png") & !name.equals("temp_image.jpg")) {
                                f.delete();
                            }
                        }
                    }
                }
            }
        }
        this.girlModelButton.setOnClickListener(new WomanModelClickListener(this));
        this.guyModelButton.setOnClickListener(new ManModelClickListener(this));
        this.lastUsedImage.setOnClickListener(new LastUsedPhotoClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static bitmap reference is cleared before the cache is emptied. System.gc() only
        // requests a collection.
        ImageUtils.setCachedBitmap(null);
        try {
            clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns: it stops the VisageUploader service and blanks the
        // AppConfig URLs and result paths.
        stopService(new Intent(this, VisageUploader.class));
        AppConfig.setTermsUrl("");
        AppConfig.setPendingResultPath("");
        AppConfig.setLicenseUrl("");
        AppConfig.setCurrentResultPath("");
        // Enables the buttons that InfoButtonListener disabled before opening InfoActivity.
        this.cameraButton.setEnabled(true);
        this.galleryButton.setEnabled(true);
        this.girlModelButton.setEnabled(true);
        this.guyModelButton.setEnabled(true);
        this.infoButton.setEnabled(true);
        this.lastUsedImage.setEnabled(true);
        this.settings.getLastUsed();
        // There are three cases. In the first, both last_used_photo.jpeg and send.png exist. In
        // the second, the photo is missing or the stored last-used value is empty. In the third,
        // the photo exists and the stored value is set, but send.png is missing. In the first and
        // third cases the thumbnail, its label and main_scotch are shown only if the photo
        // decodes; a null bitmap hides all three.
        if (new File("/mnt/sdcard//Android/data/VisageLab/files//last_used_photo.jpeg").exists() & new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").exists()) {
            Bitmap lastUsedBitmap = ImageUtils.decodeFileTo1024("/mnt/sdcard//Android/data/VisageLab/files//last_used_photo.jpeg");
            if (lastUsedBitmap != null) {
                this.lastUsedImage.setImageBitmap(lastUsedBitmap);
                this.mainScotchImage.setVisibility(View.VISIBLE);
                this.lastUsedLabel.setVisibility(View.VISIBLE);
                this.lastUsedImage.setVisibility(View.VISIBLE);
            } else {
                this.mainScotchImage.setVisibility(View.GONE);
                this.lastUsedLabel.setVisibility(View.GONE);
                this.lastUsedImage.setVisibility(View.GONE);
            }
        } else if (!new File("/mnt/sdcard//Android/data/VisageLab/files//last_used_photo.jpeg").exists() | this.settings.getLastUsed().equals("")) {
            this.mainScotchImage.setVisibility(View.GONE);
            this.lastUsedLabel.setVisibility(View.GONE);
            this.lastUsedImage.setVisibility(View.GONE);
        } else {
            Bitmap lastUsedBitmap = ImageUtils.decodeFileTo1024("/mnt/sdcard//Android/data/VisageLab/files//last_used_photo.jpeg");
            if (lastUsedBitmap != null) {
                this.lastUsedImage.setImageBitmap(lastUsedBitmap);
                this.mainScotchImage.setVisibility(View.VISIBLE);
                this.lastUsedLabel.setVisibility(View.VISIBLE);
                this.lastUsedImage.setVisibility(View.VISIBLE);
                return;
            }
            this.mainScotchImage.setVisibility(View.GONE);
            this.lastUsedLabel.setVisibility(View.GONE);
            this.lastUsedImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
