package to.pho.visagelab;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import to.pho.visagelab.bitmap.BitmapLoader;
import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ErrorLogger;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.bitmaps.StreamUtils;
import to.pho.visagelab.prefs.AppPreferences;
import to.pho.visagelab.services.VisageUploader;

public class ResultActivity extends Activity{

    /**
     * Reference face points filled by parseFacePoints from tokens 2/3, 14/15, 22/23 and 58/59 of
     * the stored face-point string. They are static, so they keep the last parsed values across
     * calls and across activity instances, and a shorter string leaves the later points at their
     * older values. The zoom math in onCreate reads points one to three, and point four becomes
     * the face center.
     */
    private static int pointOneX;
    private static int pointOneY;
    private static int pointTwoX;
    private static int pointTwoY;
    private static int pointThreeX;
    private static int pointThreeY;
    private static int pointFourX;
    private static int pointFourY;
    /**
     * Crop bounds passed through to setZoomedBitmap from onCreate and onBackPressed. They are
     * static and package-visible, so a change made anywhere in the package applies to every
     * instance.
     */
    static int cropLeft = 0;
    static int cropTop = 0;
    static int cropRight = 0;
    static int cropBottom = 0;
    /**
     * Registry that isReceiverRegistered consults instead of asking the system. Each add in
     * startUpload or onResume is paired with a remove in onBackPressed or onDestroy. The list is
     * static and outlives a single activity instance, but contains() matches by receiver object
     * and every instance creates its own receiver, so one instance never sees another's entry as
     * its own.
     */
    private static List receiverList = new ArrayList();

    //////Progress bar/////
    LinearLayout progressLayout;
    /////////////////////
    Bitmap resultBitmap;
    /**
     * Image shown in originalImageView for comparison. onCreate picks it from name.png, then
     * send.png, then the bundled woman or man drawable, in that order of priority.
     */
    Bitmap modelBitmap;
    /**
     * Decoded from the plain-result path in prefs, which a fresh onCreate sets to the intent's
     * local result file; recycled in onDestroy.
     */
    Bitmap plainResultBitmap;
    Bitmap extraBitmap;
    /**
     * cropEffectBitmap holds the thumbnail decoded from crop_ef.jpeg. displayedCropBitmap is what
     * cropResultView shows: that thumbnail when the file exists, otherwise the plain crop.jpeg
     * thumbnail.
     */
    Bitmap cropEffectBitmap;
    Bitmap displayedCropBitmap;
    /**
     * Face center in result-bitmap pixels. onCreate takes it from the fourth face point or from
     * the model choice, stores it in prefs as strings, and divides it by the bitmap-to-screen
     * scale to get the zoom focus.
     */
    private int centerX;
    private int centerY;

    RelativeLayout galleryLayout;

    ImageButton adsButton;
    ImageButton sharesButton;
    Button effectsButton;
    Button faceButton;

    private Button styleButton1;
    private Button styleButton2;
    private Button styleButton3;
    private Button styleButton4;
    private Button styleButton5;
    private Button styleButton6;
    private Button styleButton7;
    private Button styleButton8;
    private Button styleButton9;
    private Button styleButton10;

    private Button backgroundButton0;
    private Button backgroundButton1;
    private Button backgroundButton2;
    private Button backgroundButton3;
    private Button backgroundButton4;
    private Button backgroundButton5;
    private Button backgroundButton6;
    private Button backgroundButton7;
    private Button backgroundButton8;
    private Button backgroundButton9;
    private Button backgroundButton10;
    private Button backgroundButton11;
    private Button backgroundButton12;
    private Button backgroundButton13;
    private Button backgroundButton14;

    private Button colorButton0;
    private Button colorButton1;
    private Button colorButton2;
    private Button colorButton3;
    private Button colorButton4;
    private Button colorButton5;
    private Button colorButton6;
    private Button colorButton7;
    private Button colorButton8;
    private Button colorButton9;
    private Button colorButton10;
    private Button colorButton11;

    private Button lightingButton0;
    private Button lightingButton1;
    private Button lightingButton2;
    private Button lightingButton3;
    private Button lightingButton4;
    private Button lightingButton5;
    private Button lightingButton6;
    private Button lightingButton7;

    private Bitmap cachedBitmap;

    /**
     * Parallel lists for the visible gallery: position i in each list names the same cell, namely
     * its button, its framing layout and its caption. Each gallery's show method clears and
     * refills all three in matching order, and every highlight loop relies on indexOf in one list
     * lining up with positions in the other two.
     */
    ArrayList<Button> currentButtons;
    ArrayList<LinearLayout> effectLayouts;
    ArrayList<TextView> effectLabels;

    /**
     * Name of the chosen effect, compared with each button's content description to find its cell,
     * and sent to the uploader as the "effect" extra. The value "None" makes the setup methods
     * highlight the "None" cell.
     */
    String currentEffect = "";

    Display screenDisplay;
    /**
     * Button size in dp, 55 by 38 by default. onCreate raises it to 65 by 48 on a display exactly
     * 480 px wide and to 75 by 55 on any wider display. dpToPx converts these values into
     * layout-parameter pixels, while the setup methods pass them unconverted to setWidth and
     * setHeight.
     */
    int buttonWidth = 55;
    int buttonHeight = 38;

    RelativeLayout buttonsLayout;
    LinearLayout sepiaContainer;
    LinearLayout emptyLayout;
    Animation fadeOutAnimation;
    private Animation fadeOutTextAnimation;

    RelativeLayout stylizeLayout;
    RelativeLayout backgroundLayout;
    RelativeLayout lightingLayout;
    RelativeLayout colorizeLayout;

    Display defaultDisplay;
    LinearLayout effectContainer;
    /**
     * Retouch options sent to the uploader as the skin, eye, teeth, shine, wrinkle and color
     * extras. A fresh start turns all six on, and a restore reads them back from the bundle.
     */
    boolean skinEnabled;
    boolean eyeEnabled;
    boolean teethEnabled;
    boolean shineEnabled;
    boolean wrinkleEnabled;
    boolean colorEnabled;

    private Matrix displayMatrix;

    Button appliedButton;
    Button skinButton;
    Button eyeButton;
    Button teethButton;
    Button shineButton;
    Button wrinkleButton;
    Button colorButton;
    Button stylizeTab;
    Button backgroundTab;
    Button lightingTab;
    Button colorizeTab;
    Bitmap cropBitmap;

    ImageViewTouch leftImageView;
    ImageViewTouch originalImageView;
    ImageView shadowView;
    ImageView cropOriginalView;
    ImageView cropResultView;
    ImageView toggleOriginalView;
    String effectPath = null;
    String modelPath;
    String extraPath;
    String extraText;
    int screenWidth;
    int screenHeight;

    RelativeLayout contextLayout;
    TextView popupText;
    public boolean pendingFlag = false;
    /**
     * Usage counter read from prefs in onCreate. Each fresh onCreate adds 3 to it and writes it
     * back.
     */
    int usageCount = 0;
    AppPreferences prefs;
    private int ratePromptThreshold;
    String resultLocalPath = null;
    String resultUrl;
    String resultString = null;
    HorizontalScrollView stylizeScroll;
    HorizontalScrollView backgroundScroll;
    HorizontalScrollView lightingScroll;
    HorizontalScrollView colorScroll;

    boolean optionsJustApplied;
    protected String tempPath;
    String pendingPath;
    /**
     * effectIndex is the cell the user picked last, and appliedEffectIndex is the cell of the
     * effect applied last. handleUploadError uses both to move the highlight back after a failed
     * upload. Both survive recreation under the "index" and "temp_index" keys.
     */
    int effectIndex = 0;
    int appliedEffectIndex = 0;
    boolean contextVisible;
    /**
     * Committed gallery flags saying which gallery the applied currentEffect belongs to. A
     * gallery's show method highlights the matching cell only when its own flag is set. A fresh
     * start commits the stylize gallery.
     */
    boolean backgroundFlag;
    boolean stylizeFlag;
    boolean lightingFlag;
    boolean colorizeFlag;

    /**
     * Snapshots of the committed flags, taken in onCreate after those flags are set or restored.
     */
    boolean stylizeFlagCopy;
    boolean backgroundFlagCopy;
    boolean lightingFlagCopy;
    boolean colorizeFlagCopy;

    /**
     * Snapshots of the six retouch options. onSaveInstanceState refreshes them while an upload
     * runs and saves them under the "_temp" keys, which only onRestoreInstanceState reads back.
     */
    boolean wrinkleEnabledTemp;
    boolean colorEnabledTemp;
    boolean skinEnabledTemp;
    boolean eyeEnabledTemp;
    boolean teethEnabledTemp;
    boolean shineEnabledTemp;
    protected String appliedEffect;

    /**
     * The gallery currently being browsed. Each show method sets its own flag and clears the other
     * three, and applyResult copies these over the committed flags, so browsing alone never
     * changes which gallery counts as applied.
     */
    boolean stylizeFlagTemp;
    boolean backgroundFlagTemp;
    boolean lightingFlagTemp;
    boolean colorizeFlagTemp;

    /**
     * Set on a fresh start when AppConfig already holds a result path. While it is set,
     * setZoomedBitmap also loads the model into originalImageView and onCreate runs the animated
     * face zoom; the zoom block then clears it.
     */
    private boolean needsZoom = false;
    /**
     * This activity's own belief that an upload is in flight. startUpload sets it, applyResult and
     * handleUploadError clear it, onResume re-syncs it with the running-service list, and
     * onSaveInstanceState and onBackPressed change their behaviour on it.
     */
    boolean serviceRunning;
    protected int uploadProgress;
    /**
     * One receiver per instance. It is registered under two action filters, and each registration
     * is recorded in receiverList.
     */
    private BroadcastReceiver receiver = new UploadResultReceiver(this);
    protected final IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    IntentFilter filter;
    /**
     * Saved under "flag_empty". onCreate uses it to decide whether emptyLayout is shown, and
     * onResume resets it to false whenever external storage is mounted.
     */
    boolean galleryOpen;
    private boolean progressVisible;

    protected Uri resultUri;

    private final String namePath = "/mnt/sdcard//Android/data/VisageLab/files//name.png";
    boolean resultShown = true;
    boolean resumedFlag = false;

    /**
     * Set when the intent asks for a bundled model image. The zoom code then centers on the middle
     * of the result for the woman model, or two thirds across for the man model, instead of the
     * parsed face point.
     */
    boolean isWoman;
    boolean isMan;

    /**
     * Multiplies by the display density and rounds to the nearest pixel. For example, 55 dp gives
     * 110 px at density 2.0, and 82.5 rounded to 83 px at density 1.5.
     */
    private int dpToPx(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Reads the comma separated face points, stores the reference points and
     * returns the x (flag set) or y coordinate of the fourth point.
     */
    public static int parseFacePoints(String points, boolean flag) {
        // Stripping parentheses and spaces turns "(10, 20), (30, 40)" into "10,20,30,40", so the
        // tokens alternate x and y and pair k sits at tokens 2k and 2k+1. On that reading, point
        // one is pair 1, point two pair 7, point three pair 11 and point four pair 29.
        Log.i("facePoints", points);

        points = points.replace("(", "");
        points = points.replace(")", "");
        points = points.replace(" ", "");
        String []pointsYX = points.split(",");

        int[] partsDigitsYX = new int[pointsYX.length];

        for (int y = 0; y < pointsYX.length; y++) {
            try{
                // A token that is not a number leaves its slot at 0 because the exception is
                // swallowed here. The loop therefore never stops on bad input, and an empty token
                // such as the one between ",," reads as 0.
                partsDigitsYX[y] = Integer.parseInt(pointsYX[y]);
            } catch(NumberFormatException e) {}

            // Only eight token positions are kept. A string with fewer than 60 tokens never
            // reaches positions 58 and 59, so the returned coordinate is whatever an earlier call
            // left in the static field, or 0 in a new process.
            if (y == 2) {
                pointOneX = partsDigitsYX[y];
            } else if (y == 3) {
                pointOneY = partsDigitsYX[y];
            } else if (y == 14) {
                pointTwoX = partsDigitsYX[y];
            } else if (y == 15) {
                pointTwoY = partsDigitsYX[y];
            } else if (y == 22) {
                pointThreeX = partsDigitsYX[y];
            } else if (y == 23) {
                pointThreeY = partsDigitsYX[y];
            } else if (y == 58) {
                pointFourX = partsDigitsYX[y];
            } else if (y == 59) {
                pointFourY = partsDigitsYX[y];
            }
        }

        // With at least 60 tokens and token 58 equal to "300", flag true returns 300 and flag
        // false returns the value of token 59.
        if(flag){
            System.out.println("coordinates X = "+0+" Y = "+0);
            return pointFourX;
        } else {
            System.out.println("coordinates X = "+0+" Y = "+0);
            return pointFourY;
        }
    }

    /**
     * With no network it only shows a toast and changes nothing. Otherwise it sets the
     * upload-finished pref to "no", which onResume reads, shows the progress layout, and disables
     * every control that could start another upload or leave the screen. handleUploadError or
     * onResume enables them again.
     */
    void startUpload(Uri uri, String timeUrl) {
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            progressVisible = true;
            prefs.setUploadFinished("no");
            progressLayout.setVisibility(View.VISIBLE);
            AppConfig.setResultUndecodable(false);
            for (Button button : currentButtons) {
                button.setEnabled(false);
            }
            sharesButton.setEnabled(false);
            faceButton.setEnabled(false);
            adsButton.setEnabled(false);
            effectsButton.setEnabled(false);
            stylizeTab.setEnabled(false);
            backgroundTab.setEnabled(false);
            colorizeTab.setEnabled(false);
            lightingTab.setEnabled(false);
            cropOriginalView.setEnabled(false);
            cropResultView.setEnabled(false);
            shadowView.setEnabled(false);
            // The same receiver is registered under two filters so that it hears both the result
            // action and the exception action; a single unregisterReceiver call later removes both
            // registrations. Recording it in receiverList keeps a second startUpload from
            // registering it again.
            if (!isReceiverRegistered(receiver)) {
                registerReceiver(receiver, new IntentFilter("result_tabgallery"));
                registerReceiver(receiver, new IntentFilter("exception_tabgellary"));
                receiverList.add(receiver);
            }
            // The service gets the image URI as intent data, plus the time URL, all six retouch
            // options, the current effect name and "send" set to false. These values are copied
            // into the intent now, so options changed afterwards do not reach this upload.
            Intent intent = new Intent(this, VisageUploader.class);
            intent.setData(uri);
            intent.putExtra("time_url", timeUrl);
            intent.putExtra("skin", skinEnabled);
            intent.putExtra("eye", eyeEnabled);
            intent.putExtra("teeth", teethEnabled);
            intent.putExtra("shine", shineEnabled);
            intent.putExtra("wrinkle", wrinkleEnabled);
            intent.putExtra("color", colorEnabled);
            intent.putExtra("effect", currentEffect);
            intent.putExtra("send", false);
            startService(intent);
            serviceRunning = true;
            leftImageView.setProcessing(true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the tree depth first. Each background drawable drops its callback, so it no longer
     * refers to its view. Children are released before their parent's removeAllViews, because
     * after removal getChildAt could no longer reach them. onDestroy calls it on the crop previews
     * and the result zoom view.
     */
    void releaseView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Marks the retouch Apply button as applied and disables it, then commits the browsed gallery
     * by copying the Temp flags over the committed ones. The new file is shown in the given view,
     * its path goes to AppConfig and prefs, the AppConfig downloaded flag is cleared, and the
     * upload-finished pref becomes "yes".
     */
    void applyResult(String newPath, boolean applied, ImageView view) {
        appliedButton.setText(getResources().getString(R.string.applied));
        appliedButton.setTextColor(Color.GRAY);
        appliedButton.setBackgroundResource(R.drawable.button_disabled);
        appliedButton.setEnabled(false);
        leftImageView.setProcessing(false);
        stylizeFlag = stylizeFlagTemp;
        backgroundFlag = backgroundFlagTemp;
        lightingFlag = lightingFlagTemp;
        colorizeFlag = colorizeFlagTemp;
        Log.i("resultBitmapPath", "broadcast  path_file  " + effectPath);
        // The old path has to be saved before effectPath is overwritten; swapping these two lines
        // would lose the previous result that prefs record. onResume passes effectPath itself, so
        // tempPath and effectPath end up equal in that case.
        tempPath = effectPath;
        effectPath = newPath;
        AppConfig.setCurrentResultPath(effectPath);
        // Decoded scaled to the width and height of screenDisplay, the same bounds onCreate uses
        // for the first result.
        resultBitmap = ImageUtils.decodeFileScaled(effectPath, screenDisplay.getWidth(), screenDisplay.getHeight());
        Log.i("resultBitmapPath", "broadcast   " + effectPath);
        view.setImageBitmap(resultBitmap);
        view.invalidate();
        Log.i("finish_receiver", "finish");
        progressLayout.setVisibility(View.GONE);
        // With the downloaded flag cleared and serviceRunning false, the next back press leaves
        // the screen instead of reloading from the AppConfig path.
        AppConfig.setResultDownloaded(false);
        prefs.setResultPath(effectPath);
        prefs.setPreviousResultPath(tempPath);
        progressVisible = false;
        serviceRunning = false;
        // "yes" here lets a later onResume re-apply the stored result path, even while the service
        // is still listed as running.
        prefs.setUploadFinished("yes");
    }

    /**
     * Any exception the uploader reports resets the screen: the service is stopped, progress is
     * hidden and the controls are re-enabled.
     */
    void handleUploadError(Throwable error) {
        // Logging under the tag "PP" comes first, so throwables that are not Exceptions, such as
        // OutOfMemoryError, are still recorded. Those are only logged and leave the controls as
        // startUpload disabled them.
        ErrorLogger.logError(getApplicationContext(), "PP", error);
        if (error instanceof Exception) {
            Toast.makeText(getApplicationContext(), "Not connection", Toast.LENGTH_LONG).show();
            // Once the service is stopped, onResume no longer finds the uploader running and takes
            // its enabling path as well.
            stopService(new Intent(this, VisageUploader.class));
            progressLayout.setVisibility(View.GONE);
            progressVisible = false;
            appliedEffect = null;
            // restore the highlight of the previously applied effect
            for (LinearLayout layout : effectLayouts) {
                // After both passes, the cell at appliedEffectIndex has the selected background
                // and a black caption, and the cell at effectIndex has the plain background and a
                // white caption. When the two indices are equal, the second pass runs last, so
                // that cell ends plain with a white caption.
                if (effectLayouts.indexOf(layout) == appliedEffectIndex) {
                    appliedEffectIndex = effectLayouts.indexOf(layout);
                    layout.setBackgroundResource(R.drawable.effects_selected);
                    for (TextView label : effectLabels) {
                        if (effectLabels.indexOf(label) == appliedEffectIndex) {
                            label.setTextColor(Color.BLACK);
                        }
                        if (effectLabels.indexOf(label) == effectIndex) {
                            label.setTextColor(Color.WHITE);
                        }
                    }
                }
                if (effectLayouts.indexOf(layout) == effectIndex) {
                    layout.setBackgroundResource(R.drawable.effects_background);
                    for (TextView label : effectLabels) {
                        if (effectLabels.indexOf(label) == effectIndex) {
                            label.setTextColor(Color.BLACK);
                        }
                        if (effectLabels.indexOf(label) == effectIndex) {
                            label.setTextColor(Color.WHITE);
                        }
                    }
                }
            }
            // Re-enables what startUpload disabled: the buttons currently in currentButtons, the
            // top buttons, the crop previews, the shadow view and the four tabs.
            for (Button button : currentButtons) {
                button.setEnabled(true);
            }
            serviceRunning = false;
            Log.i("service", "error " + Boolean.toString(serviceRunning));
            sharesButton.setEnabled(true);
            faceButton.setEnabled(true);
            adsButton.setEnabled(true);
            effectsButton.setEnabled(true);
            cropOriginalView.setEnabled(true);
            cropResultView.setEnabled(true);
            shadowView.setEnabled(true);
            stylizeTab.setEnabled(true);
            backgroundTab.setEnabled(true);
            colorizeTab.setEnabled(true);
            lightingTab.setEnabled(true);
        }
    }

    /**
     * Must run after showBackgroundGallery has filled currentButtons with the background buttons,
     * because it sizes and wires whatever the list holds. When currentEffect is "None", the "None"
     * cell is highlighted and its index becomes appliedEffectIndex.
     */
    final void setupBackgroundButtons() {
        // setWidth and setHeight take pixels, so the dp numbers in buttonWidth and buttonHeight
        // are used here without scaling. Each pass also gives the button a fresh
        // BackgroundEffectClickListener bound to that button, which replaces any earlier listener
        // because a view keeps only one click listener.
        for (Button button : currentButtons) {
            button.setWidth(buttonWidth);
            button.setHeight(buttonHeight);
            // Only the "None" cell is highlighted here and its index stored as appliedEffectIndex,
            // so handleUploadError can later restore the highlight to it. Highlights already on
            // other cells are left as they are.
            if (currentEffect.equals("None") && button.getContentDescription().toString().equals("None")) {
                int index = currentButtons.indexOf(button);
                for (LinearLayout layout : effectLayouts) {
                    if (effectLayouts.indexOf(layout) == index) {
                        appliedEffectIndex = effectLayouts.indexOf(layout);
                        layout.setBackgroundResource(R.drawable.effects_selected);
                        for (TextView label : effectLabels) {
                            if (effectLabels.indexOf(label) == index) {
                                label.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
            }
            button.setOnClickListener(new BackgroundEffectClickListener(this, button));
        }
        // Only the background tab gets the filled selected colour and white text. The other three
        // tabs go back to the tab drawable and the inactive text colour.
        stylizeTab.setBackgroundResource(R.drawable.tabs_background);
        stylizeTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        backgroundTab.setBackgroundColor(getResources().getColor(R.color.button_gallery_selected));
        backgroundTab.setTextColor(getResources().getColor(android.R.color.white));
        lightingTab.setBackgroundResource(R.drawable.tabs_background);
        lightingTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        colorizeTab.setBackgroundResource(R.drawable.tabs_background);
        colorizeTab.setTextColor(getResources().getColor(R.color.gal_item_active));
    }

    /**
     * Hides the other three panels, then rebuilds the parallel lists for the 15 background cells
     * in matching order: the bg to bg14 layouts, backgroundButton0 to 14, and the txt_bg to
     * txt_b14 captions. When backgroundFlag says the applied effect is a background, that cell is
     * selected and the rest are reset; otherwise every cell is drawn plain.
     */
    final void showBackgroundGallery() {
        stylizeLayout.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.VISIBLE);
        lightingLayout.setVisibility(View.GONE);
        colorizeLayout.setVisibility(View.GONE);
        // Clearing keeps the same list objects that onCreate created, so every method reading
        // these fields sees the new gallery.
        effectLayouts.clear();
        currentButtons.clear();
        effectLabels.clear();
        effectLayouts.add((LinearLayout) findViewById(R.id.bg));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg1));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg2));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg3));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg4));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg5));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg6));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg7));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg8));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg9));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg10));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg11));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg12));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg13));
        effectLayouts.add((LinearLayout) findViewById(R.id.bg14));
        currentButtons.add(backgroundButton0);
        currentButtons.add(backgroundButton1);
        currentButtons.add(backgroundButton2);
        currentButtons.add(backgroundButton3);
        currentButtons.add(backgroundButton4);
        currentButtons.add(backgroundButton5);
        currentButtons.add(backgroundButton6);
        currentButtons.add(backgroundButton7);
        currentButtons.add(backgroundButton8);
        currentButtons.add(backgroundButton9);
        currentButtons.add(backgroundButton10);
        currentButtons.add(backgroundButton11);
        currentButtons.add(backgroundButton12);
        currentButtons.add(backgroundButton13);
        currentButtons.add(backgroundButton14);
        effectLabels.add((TextView) findViewById(R.id.txt_bg));
        effectLabels.add((TextView) findViewById(R.id.txt_b1));
        effectLabels.add((TextView) findViewById(R.id.txt_b2));
        effectLabels.add((TextView) findViewById(R.id.txt_b3));
        effectLabels.add((TextView) findViewById(R.id.txt_b4));
        effectLabels.add((TextView) findViewById(R.id.txt_b5));
        effectLabels.add((TextView) findViewById(R.id.txt_b6));
        effectLabels.add((TextView) findViewById(R.id.txt_b7));
        effectLabels.add((TextView) findViewById(R.id.txt_b8));
        effectLabels.add((TextView) findViewById(R.id.txt_b9));
        effectLabels.add((TextView) findViewById(R.id.txt_b10));
        effectLabels.add((TextView) findViewById(R.id.txt_b11));
        effectLabels.add((TextView) findViewById(R.id.txt_b12));
        effectLabels.add((TextView) findViewById(R.id.txt_b13));
        effectLabels.add((TextView) findViewById(R.id.txt_b14));
        Log.i("name_effect", currentEffect);
        // Example: if currentEffect equals the fourth button's description, index 3 gets
        // effects_selected and a black caption, and the other 14 cells get the plain background
        // and white captions. If no description matches, nothing is changed and earlier highlights
        // stay.
        if (backgroundFlag) {
            for (Button button : currentButtons) {
                if (button.getContentDescription().equals(currentEffect)) {
                    int index = currentButtons.indexOf(button);
                    for (LinearLayout layout : effectLayouts) {
                        if (effectLayouts.indexOf(layout) == index) {
                            layout.setBackgroundResource(R.drawable.effects_selected);
                            continue;
                        }
                        layout.setBackgroundResource(R.drawable.effects_background);
                    }
                    for (TextView label : effectLabels) {
                        if (effectLabels.indexOf(label) == index) {
                            label.setTextColor(Color.BLACK);
                            continue;
                        }
                        label.setTextColor(Color.WHITE);
                    }
                }
            }
        } else {
            // Leaves every cell with the plain background and a white caption.
            for (Button button : currentButtons) {
                for (LinearLayout layout : effectLayouts) {
                    layout.setBackgroundResource(R.drawable.effects_background);
                }
                for (TextView label : effectLabels) {
                    label.setTextColor(Color.WHITE);
                }
            }
        }
        // These flags record the browsed gallery only. The committed backgroundFlag changes only
        // when applyResult copies them over.
        stylizeFlagTemp = false;
        backgroundFlagTemp = true;
        lightingFlagTemp = false;
        colorizeFlagTemp = false;
    }

    /**
     * Must follow showColorizeGallery, which loads the 12 colorize buttons into currentButtons;
     * otherwise ColorizeEffectClickListener would be attached to whichever gallery's buttons the
     * list holds. The "None" cell is handled as in the background version: it is selected and its
     * index saved as appliedEffectIndex.
     */
    final void setupColorizeButtons() {
        for (Button button : currentButtons) {
            button.setWidth(buttonWidth);
            button.setHeight(buttonHeight);
            if (currentEffect.equals("None") && button.getContentDescription().toString().equals("None")) {
                int index = currentButtons.indexOf(button);
                for (LinearLayout layout : effectLayouts) {
                    if (effectLayouts.indexOf(layout) == index) {
                        appliedEffectIndex = effectLayouts.indexOf(layout);
                        layout.setBackgroundResource(R.drawable.effects_selected);
                        for (TextView label : effectLabels) {
                            if (effectLabels.indexOf(label) == index) {
                                label.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
            }
            button.setOnClickListener(new ColorizeEffectClickListener(this, button));
        }
        stylizeTab.setBackgroundResource(R.drawable.tabs_background);
        stylizeTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        lightingTab.setBackgroundResource(R.drawable.tabs_background);
        lightingTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        backgroundTab.setBackgroundResource(R.drawable.tabs_background);
        backgroundTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        // Only the colorize tab gets the filled selected colour and white text.
        colorizeTab.setBackgroundColor(getResources().getColor(R.color.button_gallery_selected));
        colorizeTab.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Same steps as the background gallery, applied to the 12 colorize cells (the col to col11
     * layouts, colorButton0 to 11, and the txt_col to txt_c11 captions) and gated on colorizeFlag.
     * It ends by making colorize the browsed gallery.
     */
    final void showColorizeGallery() {
        stylizeLayout.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.GONE);
        lightingLayout.setVisibility(View.GONE);
        colorizeLayout.setVisibility(View.VISIBLE);
        effectLayouts.clear();
        currentButtons.clear();
        effectLabels.clear();
        effectLayouts.add((LinearLayout) findViewById(R.id.col));
        effectLayouts.add((LinearLayout) findViewById(R.id.col1));
        effectLayouts.add((LinearLayout) findViewById(R.id.col2));
        effectLayouts.add((LinearLayout) findViewById(R.id.col3));
        effectLayouts.add((LinearLayout) findViewById(R.id.col4));
        effectLayouts.add((LinearLayout) findViewById(R.id.col5));
        effectLayouts.add((LinearLayout) findViewById(R.id.col6));
        effectLayouts.add((LinearLayout) findViewById(R.id.col7));
        effectLayouts.add((LinearLayout) findViewById(R.id.col8));
        effectLayouts.add((LinearLayout) findViewById(R.id.col9));
        effectLayouts.add((LinearLayout) findViewById(R.id.col10));
        effectLayouts.add((LinearLayout) findViewById(R.id.col11));
        currentButtons.add(colorButton0);
        currentButtons.add(colorButton1);
        currentButtons.add(colorButton2);
        currentButtons.add(colorButton3);
        currentButtons.add(colorButton4);
        currentButtons.add(colorButton5);
        currentButtons.add(colorButton6);
        currentButtons.add(colorButton7);
        currentButtons.add(colorButton8);
        currentButtons.add(colorButton9);
        currentButtons.add(colorButton10);
        currentButtons.add(colorButton11);
        effectLabels.add((TextView) findViewById(R.id.txt_col));
        effectLabels.add((TextView) findViewById(R.id.txt_c1));
        effectLabels.add((TextView) findViewById(R.id.txt_c2));
        effectLabels.add((TextView) findViewById(R.id.txt_c3));
        effectLabels.add((TextView) findViewById(R.id.txt_c4));
        effectLabels.add((TextView) findViewById(R.id.txt_c5));
        effectLabels.add((TextView) findViewById(R.id.txt_c6));
        effectLabels.add((TextView) findViewById(R.id.txt_c7));
        effectLabels.add((TextView) findViewById(R.id.txt_c8));
        effectLabels.add((TextView) findViewById(R.id.txt_c9));
        effectLabels.add((TextView) findViewById(R.id.txt_c10));
        effectLabels.add((TextView) findViewById(R.id.txt_c11));
        Log.i("name_effect", currentEffect);
        if (colorizeFlag) {
            for (Button button : currentButtons) {
                if (button.getContentDescription().equals(currentEffect)) {
                    int index = currentButtons.indexOf(button);
                    for (LinearLayout layout : effectLayouts) {
                        if (effectLayouts.indexOf(layout) == index) {
                            layout.setBackgroundResource(R.drawable.effects_selected);
                            continue;
                        }
                        layout.setBackgroundResource(R.drawable.effects_background);
                    }
                    for (TextView label : effectLabels) {
                        if (effectLabels.indexOf(label) == index) {
                            label.setTextColor(Color.BLACK);
                            continue;
                        }
                        label.setTextColor(Color.WHITE);
                    }
                }
            }
        } else {
            for (Button button : currentButtons) {
                for (LinearLayout layout : effectLayouts) {
                    layout.setBackgroundResource(R.drawable.effects_background);
                }
                for (TextView label : effectLabels) {
                    label.setTextColor(Color.WHITE);
                }
            }
        }
        stylizeFlagTemp = false;
        backgroundFlagTemp = false;
        lightingFlagTemp = false;
        colorizeFlagTemp = true;
    }

    /**
     * Asks ActivityManager for the running services, up to Integer.MAX_VALUE entries, and compares
     * class names, so it reports the service's real state rather than serviceRunning. On newer
     * Android versions this call returns only the caller's own services, which still include
     * VisageUploader. Each call queries again, and onResume calls it three times.
     */
    private boolean isUploaderRunning() {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (VisageUploader.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same steps as the other galleries, applied to the 8 lighting cells (the lh to lh7 layouts,
     * lightingButton0 to 7, and the txt_lh to txt_lh7 captions) and gated on lightingFlag. It ends
     * with lighting as the browsed gallery.
     */
    final void showLightingGallery() {
        stylizeLayout.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.GONE);
        lightingLayout.setVisibility(View.VISIBLE);
        colorizeLayout.setVisibility(View.GONE);
        effectLayouts.clear();
        currentButtons.clear();
        effectLabels.clear();
        effectLayouts.add((LinearLayout) findViewById(R.id.lh));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh1));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh2));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh3));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh4));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh5));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh6));
        effectLayouts.add((LinearLayout) findViewById(R.id.lh7));
        currentButtons.add(lightingButton0);
        currentButtons.add(lightingButton1);
        currentButtons.add(lightingButton2);
        currentButtons.add(lightingButton3);
        currentButtons.add(lightingButton4);
        currentButtons.add(lightingButton5);
        currentButtons.add(lightingButton6);
        currentButtons.add(lightingButton7);
        effectLabels.add((TextView) findViewById(R.id.txt_lh));
        effectLabels.add((TextView) findViewById(R.id.txt_lh1));
        effectLabels.add((TextView) findViewById(R.id.txt_lh2));
        effectLabels.add((TextView) findViewById(R.id.txt_lh3));
        effectLabels.add((TextView) findViewById(R.id.txt_lh4));
        effectLabels.add((TextView) findViewById(R.id.txt_lh5));
        effectLabels.add((TextView) findViewById(R.id.txt_lh6));
        effectLabels.add((TextView) findViewById(R.id.txt_lh7));
        Log.i("name_effect", currentEffect);
        if (lightingFlag) {
            for (Button button : currentButtons) {
                if (button.getContentDescription().equals(currentEffect)) {
                    int index = currentButtons.indexOf(button);
                    for (LinearLayout layout : effectLayouts) {
                        if (effectLayouts.indexOf(layout) == index) {
                            layout.setBackgroundResource(R.drawable.effects_selected);
                            continue;
                        }
                        layout.setBackgroundResource(R.drawable.effects_background);
                    }
                    for (TextView label : effectLabels) {
                        if (effectLabels.indexOf(label) == index) {
                            label.setTextColor(Color.BLACK);
                            continue;
                        }
                        label.setTextColor(Color.WHITE);
                    }
                }
            }
        } else {
            for (Button button : currentButtons) {
                for (LinearLayout layout : effectLayouts) {
                    layout.setBackgroundResource(R.drawable.effects_background);
                }
                for (TextView label : effectLabels) {
                    label.setTextColor(Color.WHITE);
                }
            }
        }
        stylizeFlagTemp = false;
        backgroundFlagTemp = false;
        lightingFlagTemp = true;
        colorizeFlagTemp = false;
    }

    /**
     * Must follow showLightingGallery so that currentButtons holds the lighting buttons when
     * LightingEffectClickListener is attached. A "None" effect selects the "None" cell and records
     * its index as appliedEffectIndex.
     */
    final void setupLightingButtons() {
        for (Button button : currentButtons) {
            button.setWidth(buttonWidth);
            button.setHeight(buttonHeight);
            if (currentEffect.equals("None") && button.getContentDescription().toString().equals("None")) {
                int index = currentButtons.indexOf(button);
                for (LinearLayout layout : effectLayouts) {
                    if (effectLayouts.indexOf(layout) == index) {
                        appliedEffectIndex = effectLayouts.indexOf(layout);
                        layout.setBackgroundResource(R.drawable.effects_selected);
                        for (TextView label : effectLabels) {
                            if (effectLabels.indexOf(label) == index) {
                                label.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
            }
            button.setOnClickListener(new LightingEffectClickListener(this, button));
        }
        stylizeTab.setBackgroundResource(R.drawable.tabs_background);
        stylizeTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        // Only the lighting tab gets the filled selected colour and white text.
        lightingTab.setBackgroundColor(getResources().getColor(R.color.button_gallery_selected));
        lightingTab.setTextColor(getResources().getColor(android.R.color.white));
        backgroundTab.setBackgroundResource(R.drawable.tabs_background);
        backgroundTab.setTextColor(getResources().getColor(R.color.gal_item_active));
        colorizeTab.setBackgroundResource(R.drawable.tabs_background);
        colorizeTab.setTextColor(getResources().getColor(R.color.gal_item_active));
    }

    /**
     * Builds the rating prompt with a custom title view instead of a plain title, so the
     * medium-weight font from the app's assets, 16 sp white centered text and 37 by 15 px padding
     * apply. setCancelable(false) means back and outside touches cannot dismiss it, and the user
     * has to pick rate or later. The dialog is created but not shown; the caller shows it.
     */
    final Dialog createRateDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        title.setText(getResources().getString(R.string.rate_us_message));
        title.setPadding(37, 15, 37, 15);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(typeface);
        title.setTextSize(16.0F);
        title.setTextColor(Color.WHITE);
        builder.setCustomTitle(title).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.rate_us_rate),
                        new RateClickListener(this))
                .setNegativeButton(getResources().getString(R.string.rate_us_later),
                        new RateLaterClickListener(this));
        return builder.create();
    }

    /**
     * Same steps as the other galleries, applied to the 10 stylize cells (the st and ln_2 to ln_10
     * layouts, styleButton1 to 10, and the txt_st to txt_10 captions) and gated on stylizeFlag.
     * onCreate builds the same lists for the initial display.
     */
    final void showStylizeGallery() {
        stylizeLayout.setVisibility(View.VISIBLE);
        backgroundLayout.setVisibility(View.GONE);
        lightingLayout.setVisibility(View.GONE);
        colorizeLayout.setVisibility(View.GONE);
        effectLayouts.clear();
        currentButtons.clear();
        effectLabels.clear();
        effectLayouts.add((LinearLayout) findViewById(R.id.st));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_2));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_3));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_4));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_5));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_6));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_7));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_8));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_9));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_10));
        currentButtons.add(styleButton1);
        currentButtons.add(styleButton2);
        currentButtons.add(styleButton3);
        currentButtons.add(styleButton4);
        currentButtons.add(styleButton5);
        currentButtons.add(styleButton6);
        currentButtons.add(styleButton7);
        currentButtons.add(styleButton8);
        currentButtons.add(styleButton9);
        currentButtons.add(styleButton10);
        effectLabels.add((TextView) findViewById(R.id.txt_st));
        effectLabels.add((TextView) findViewById(R.id.txt_2));
        effectLabels.add((TextView) findViewById(R.id.txt_3));
        effectLabels.add((TextView) findViewById(R.id.txt_4));
        effectLabels.add((TextView) findViewById(R.id.txt_5));
        effectLabels.add((TextView) findViewById(R.id.txt_6));
        effectLabels.add((TextView) findViewById(R.id.txt_7));
        effectLabels.add((TextView) findViewById(R.id.txt_8));
        effectLabels.add((TextView) findViewById(R.id.txt_9));
        effectLabels.add((TextView) findViewById(R.id.txt_10));
        if (stylizeFlag) {
            for (Button button : currentButtons) {
                if (button.getContentDescription().equals(currentEffect)) {
                    int index = currentButtons.indexOf(button);
                    for (LinearLayout layout : effectLayouts) {
                        if (effectLayouts.indexOf(layout) == index) {
                            layout.setBackgroundResource(R.drawable.effects_selected);
                            continue;
                        }
                        layout.setBackgroundResource(R.drawable.effects_background);
                    }
                    for (TextView label : effectLabels) {
                        if (effectLabels.indexOf(label) == index) {
                            label.setTextColor(Color.BLACK);
                            continue;
                        }
                        label.setTextColor(Color.WHITE);
                    }
                }
            }
        } else {
            for (Button button : currentButtons) {
                for (LinearLayout layout : effectLayouts) {
                    layout.setBackgroundResource(R.drawable.effects_background);
                }
                for (TextView label : effectLabels) {
                    label.setTextColor(Color.WHITE);
                }
            }
        }
        stylizeFlagTemp = true;
        backgroundFlagTemp = false;
        lightingFlagTemp = false;
        colorizeFlagTemp = false;
    }

    /**
     * Runs in a fixed order: window flags and content view; path and flag state from AppConfig,
     * the intent, the saved bundle and prefs; bitmap decoding from external storage; model choice
     * and face center; the optional intro zoom; and finally view lookup and listeners for the
     * galleries, tabs and retouch checkboxes. The tabs, galleries, top buttons and progressLayout
     * are looked up only near the end, so earlier steps here cannot use them.
     */
    @Override
    protected void onCreate(Bundle saveIns) {
        super.onCreate(saveIns);

        // relaunched by bringing the task to the front: nothing to show
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);

        // setContentView triggers onContentChanged, which binds leftImageView and
        // originalImageView, so both can be used from here on even though the explicit
        // onContentChanged call comes much later.
        setContentView(R.layout.result);

        ImageUtils.setProgress(1);
        AppConfig.setStoreUrl("market://details?id=to.pho.visagelab");

        // The intent supplies the server result URL and the local result file, and
        // onSaveInstanceState saves both again.
        resultUrl = getIntent().getStringExtra("resultURL");
        resultLocalPath = getIntent().getStringExtra("resultLocal");

        prefs = new AppPreferences(getApplicationContext());

        // Fresh start: a non-empty AppConfig result path means a result already exists, so that
        // result is shown and needsZoom enables the intro zoom; otherwise the intent's local file
        // is used. Either way, the plain-result path in prefs becomes the intent's local file
        // here.
        if (saveIns == null) {
            if (AppConfig.getCurrentResultPath() != null && !AppConfig.getCurrentResultPath().equals("")) {
                effectPath = AppConfig.getCurrentResultPath();
                needsZoom = true;
            } else {
                needsZoom = false;
                effectPath = resultLocalPath;
            }
            prefs.setPlainResultPath(resultLocalPath);

            skinEnabled = true;
            eyeEnabled = true;
            teethEnabled = true;
            shineEnabled = true;
            wrinkleEnabled = true;
            colorEnabled = true;

            skinEnabledTemp = skinEnabled;
            eyeEnabledTemp = eyeEnabled;
            teethEnabledTemp = teethEnabled;
            shineEnabledTemp = shineEnabled;
            wrinkleEnabledTemp = wrinkleEnabled;
            colorEnabledTemp = colorEnabled;

            // The Temp flags are first cleared and then copied from the committed ones. The net
            // state is stylize committed and browsed, the other three galleries off, and no
            // options just applied.
            stylizeFlagCopy = true;
            backgroundFlagCopy = false;
            lightingFlagCopy = false;
            colorizeFlagCopy = false;
            stylizeFlag = true;
            backgroundFlag = false;
            lightingFlag = false;
            colorizeFlag = false;

            stylizeFlagTemp = false;
            backgroundFlagTemp = false;
            lightingFlagTemp = false;
            colorizeFlagTemp = false;
            optionsJustApplied = false;
            contextVisible = false;
            stylizeFlagTemp = stylizeFlag;
            backgroundFlagTemp = backgroundFlag;
            lightingFlagTemp = lightingFlag;
            colorizeFlagTemp = colorizeFlag;
            tempPath = resultLocalPath;
        } else {
            // Recreated with a bundle: these values come partly from the bundle and partly from
            // the launch intent's extras, and the bundle block further down overwrites most of
            // them again, so the bundle wins.
            progressVisible = saveIns.getBoolean("pr_bar");
            effectPath = getIntent().getStringExtra("pathEffect");
            skinEnabled = saveIns.getBoolean("skin");
            eyeEnabled = saveIns.getBoolean("eye");
            teethEnabled = saveIns.getBoolean("teeth");
            shineEnabled = saveIns.getBoolean("shine");
            wrinkleEnabled = saveIns.getBoolean("wrinkle");
            colorEnabled = saveIns.getBoolean("color");

            skinEnabledTemp = skinEnabled;
            eyeEnabledTemp = eyeEnabled;
            teethEnabledTemp = teethEnabled;
            shineEnabledTemp = shineEnabled;
            wrinkleEnabledTemp = wrinkleEnabled;
            colorEnabledTemp = colorEnabled;

            galleryOpen = getIntent().getBooleanExtra("flag_empty", galleryOpen);
            currentEffect = getIntent().getStringExtra("effect");
            appliedEffect = getIntent().getStringExtra("temp_effect");
            effectIndex = getIntent().getIntExtra("index", effectIndex);
            appliedEffectIndex = getIntent().getIntExtra("temp_index", appliedEffectIndex);
            stylizeFlag = getIntent().getBooleanExtra("stylize_flag", stylizeFlag);
            backgroundFlag = getIntent().getBooleanExtra("background_flag", backgroundFlag);
            lightingFlag = getIntent().getBooleanExtra("lighting_flag", lightingFlag);
            colorizeFlag = getIntent().getBooleanExtra("colorize_flag", colorizeFlag);

            stylizeFlagCopy = stylizeFlag;
            backgroundFlagCopy = backgroundFlag;
            lightingFlagCopy = lightingFlag;
            colorizeFlagCopy = colorizeFlag;
        }

        contextLayout = (RelativeLayout) findViewById(R.id.context);

        screenDisplay = getWindowManager().getDefaultDisplay();

        // Example: a display 720 px wide gives 75 by 55 dp, exactly 480 px gives 65 by 48, and 320
        // px keeps 55 by 38.
        if (screenDisplay.getWidth() == 480) {
            buttonWidth = 65;
            buttonHeight = 48;
        } else if (screenDisplay.getWidth() > 480) {
            buttonWidth = 75;
            buttonHeight = 55;
        }

        effectContainer = (LinearLayout) findViewById(R.id.LinearEffect);
        sepiaContainer = (LinearLayout) findViewById(R.id.LinSepia);

        screenWidth = screenDisplay.getWidth();
        screenHeight = screenDisplay.getHeight();

        shadowView = (ImageView) findViewById(R.id.imgShadow);
        // Touches on the shadow view go to ShadowTouchListener. cropResultView starts hidden, so
        // the original crop preview shows first.
        shadowView.setOnTouchListener(new ShadowTouchListener(this));

        cropOriginalView = (ImageView) findViewById(R.id.imageCropOriginal);
        cropResultView = (ImageView) findViewById(R.id.imageCropResult);
        cropResultView.setVisibility(View.GONE);

        // The usage counter loaded here is raised by 3 further down on a fresh start.
        usageCount = prefs.getRatePromptCount();
        ratePromptThreshold = prefs.getRatePromptThreshold();
        // A stored 0 counts as unset and is replaced by 20, so a threshold of 0 can never
        // persist.
        if (ratePromptThreshold == 0) {
            ratePromptThreshold = 20;
            prefs.setRatePromptThreshold(ratePromptThreshold);
        }

        // Bundle values override the intent values set above. effectPath and tempPath are saved
        // only when no upload was running, so a missing effectPath falls back to the paths
        // applyResult last stored in prefs.
        if (saveIns != null) {
            effectPath = saveIns.getString("pathEffect");
            tempPath = saveIns.getString("pathT");
            galleryOpen = saveIns.getBoolean("flag_empty");
            serviceRunning = saveIns.getBoolean("service");
            Log.i("service_upload", "saveIns not null " + Boolean.toString(serviceRunning));
            currentEffect = saveIns.getString("effect");
            appliedEffect = saveIns.getString("temp_effect");
            effectIndex = saveIns.getInt("index");
            appliedEffectIndex = saveIns.getInt("temp_index");
            stylizeFlag = saveIns.getBoolean("stylize_flag");
            backgroundFlag = saveIns.getBoolean("background_flag");
            lightingFlag = saveIns.getBoolean("lighting_flag");
            colorizeFlag = saveIns.getBoolean("colorize_flag");
            stylizeFlagTemp = saveIns.getBoolean("stylize_flag_temp");
            backgroundFlagTemp = saveIns.getBoolean("background_flag_temp");
            lightingFlagTemp = saveIns.getBoolean("lighting_flag_temp");
            colorizeFlagTemp = saveIns.getBoolean("colorize_flag_temp");

            stylizeFlagCopy = stylizeFlag;
            backgroundFlagCopy = backgroundFlag;
            lightingFlagCopy = lightingFlag;
            colorizeFlagCopy = colorizeFlag;

            if (effectPath == null) {
                effectPath = prefs.getResultPath();
                tempPath = prefs.getPreviousResultPath();
            }
        }

        toggleOriginalView = (ImageView) findViewById(R.id.imageView3);

        // If crop_ef.jpeg is missing, the current AppConfig result is decoded, center-cropped with
        // scaleAndCropCenter to a square of crop_size pixels per side, and passed to
        // saveProcessedImage. When decodeFileTo500 returns null, nothing is saved. The crop.jpeg
        // thumbnail is loaded in both branches.
        File cropEffectFile = new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
        if (!cropEffectFile.exists()) {
            Bitmap currentResult = ImageUtils.decodeFileTo500(AppConfig.getCurrentResultPath());
            if (currentResult != null) {
                Matrix matrix = new Matrix();
                Bitmap scaleAndCropCenterBitmap = ImageUtils.scaleAndCropCenter(matrix, currentResult, getResources().getInteger(R.integer.crop_size), getResources().getInteger(R.integer.crop_size), false);
                ImageUtils.saveProcessedImage(this, scaleAndCropCenterBitmap, "cropEffect", -9);
            }

            cropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files/crop.jpeg");
        } else {
            cropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files/crop.jpeg");
        }

        cropEffectBitmap = null;

        // exists() is asked of the file system again, so this check can differ from the first one
        // if the file appeared in between.
        if (!cropEffectFile.exists()) {
            displayedCropBitmap = cropBitmap;
        } else {
            cropEffectBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files/crop_ef.jpeg");
            displayedCropBitmap = cropEffectBitmap;
        }

        // Precedence for the shown result: a non-empty AppConfig path first, then what the intent
        // or bundle gave, then the prefs result path. tempPath falls back to the prefs previous
        // path.
        if (AppConfig.getCurrentResultPath() != null && !AppConfig.getCurrentResultPath().equals("")) {
            effectPath = AppConfig.getCurrentResultPath();
        }

        if(effectPath == null){
            effectPath = prefs.getResultPath();
        }

        if(tempPath == null){
            tempPath = prefs.getPreviousResultPath();
        }

        // finish() only schedules the activity to close, so onCreate keeps running with
        // resultBitmap still null.
        try {
            resultBitmap = ImageUtils.decodeFileScaled(effectPath, screenDisplay.getWidth(), screenDisplay.getHeight());
        } catch (NullPointerException ne) {
            finish();
            ne.printStackTrace();
        }

        cachedBitmap = ImageUtils.decodeFileScaled(pendingPath, screenDisplay.getWidth(), screenDisplay.getHeight());
        // Uses the plain-result path that a fresh start wrote to prefs above.
        plainResultBitmap = ImageUtils.decodeFileScaled(prefs.getPlainResultPath(), screenDisplay.getWidth(), screenDisplay.getHeight());

        File nameFile = new File("/mnt/sdcard//Android/data/VisageLab/files/name.png");
        File sendFile = new File("/mnt/sdcard//Android/data/VisageLab/files/send.png");

        // Model priority: name.png if it exists; send.png only when the intent asks for neither
        // bundled model; then the woman drawable; then the man drawable. If none applies,
        // modelBitmap stays null and the intro zoom is skipped.
        if (nameFile.exists()) {
            modelBitmap = ImageUtils.decodeFileScaled("/mnt/sdcard//Android/data/VisageLab/files//name.png", screenDisplay.getWidth(), screenDisplay.getHeight());
            modelPath = "/mnt/sdcard//Android/data/VisageLab/files//name.png";
        } else if (sendFile.exists() & !getIntent().getBooleanExtra("model_woman", false) & !getIntent().getBooleanExtra("model_man", false)) {
            modelBitmap = ImageUtils.decodeFileScaled("/mnt/sdcard//Android/data/VisageLab/files/send.png", screenDisplay.getWidth(), screenDisplay.getHeight());
            modelPath = "/mnt/sdcard//Android/data/VisageLab/files//send.png";
        } else if (getIntent().getBooleanExtra("model_woman", false)) {
            isWoman = true;
            // For bundled models, modelPath is set to a remote address while the bitmap itself
            // comes from resources. modelPath is what onSaveInstanceState saves as "pathOriginal".
            modelPath = "http://api.example/settings/visage_lab/models/woman.png";
            InputStream is = getResources().openRawResource(R.drawable.woman);

            // If decoding the full drawable runs out of memory, it is decoded again scaled to the
            // display size through loadResourceBitmap. The stream is closed either way.
            try {
                modelBitmap = BitmapFactory.decodeStream(is);
            } catch(OutOfMemoryError e) {
                modelBitmap = ImageUtils.loadResourceBitmap(getResources(), R.drawable.woman, defaultDisplay.getWidth(), defaultDisplay.getHeight());
                e.printStackTrace();
            }
            StreamUtils.close(is);
        } else if (getIntent().getBooleanExtra("model_man", false)) {
            isMan = true;
            modelPath = "http://api.example/settings/visage_lab/models/man.jpg";
            InputStream manStream = getResources().openRawResource(R.drawable.man);
            modelBitmap = BitmapFactory.decodeStream(manStream);
            StreamUtils.close(manStream);
        }

        // Only on a fresh start, the fourth face point becomes the face center. Half the zoom
        // view's size is the fallback if the first call throws NumberFormatException or the second
        // throws any exception; before the first layout pass getWidth and getHeight return 0, so
        // that fallback gives 0. Both values go to prefs as strings.
        if (saveIns == null) {
            try {
                centerX = parseFacePoints(prefs.getFacePoints(),true);
            } catch (NumberFormatException nfe) {
                centerX = leftImageView.getWidth()/2;
                nfe.printStackTrace();
            }
            try {
                centerY = parseFacePoints(prefs.getFacePoints(),false);
            } catch (Exception e) {
                centerY = leftImageView.getHeight()/2;
                e.printStackTrace();
            }
            prefs.setFaceCenterX(String.valueOf(centerX));
            prefs.setFaceCenterY(String.valueOf(centerY));

            usageCount += 3;
            prefs.setRatePromptCount(usageCount);
        }

        popupText = (TextView) findViewById(R.id.txtPopUp);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadeOutTextAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout_text);

        // The intro fade plays once: a fresh start animates the compare view and the popup text,
        // then the flag is set. onDestroy resets the flag, so the next new instance plays it
        // again. Instances started while the flag is set hide the popup text.
        if (!AppConfig.isIntroPlayed()) {
            if (saveIns == null) {
                originalImageView.setAnimation(fadeOutAnimation);
                popupText.startAnimation(fadeOutTextAnimation);
            }
            AppConfig.setIntroPlayed(true);
        } else {
            popupText.setVisibility(View.GONE);
        }

        // A fresh start goes through setZoomedBitmap, which keeps the view's current matrix and,
        // while needsZoom is set, also loads the model into originalImageView. A restore only sets
        // the result bitmap.
        if (saveIns == null) {
            setZoomedBitmap(null, resultBitmap, cropLeft, cropTop, cropRight, cropBottom);
        } else {
            leftImageView.setImageBitmap(resultBitmap);
        }

        // After a restore, the compare view and the popup stay hidden and zoom is limited to
        // between 1x and 10x.
        if (saveIns != null) {
            originalImageView.setVisibility(View.GONE);
            popupText.setVisibility(View.GONE);
            leftImageView.setZoomRange(1, 10);
        }

        fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(this));
        fadeOutTextAnimation.setAnimationListener(new FadeOutTextAnimationListener(this));

        // Intro zoom, run only when the result and model bitmaps both exist and needsZoom is set.
        // The & operators evaluate all three operands, none of which has side effects.
        if (resultBitmap != null & needsZoom & modelBitmap != null) {
            int w = resultBitmap.getWidth();
            int h = resultBitmap.getHeight();

            int modelSize;
            // From API 12, modelSize is getByteCount divided by 10240; a 1000 by 1000 ARGB_8888
            // model has 4,000,000 bytes and gives 390. Older platforms use rowBytes times height
            // without the division, so the same model gives 4,000,000. Either value is compared
            // with 70 below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                modelSize = modelBitmap.getByteCount() / 10240;
            } else {
                modelSize = modelBitmap.getRowBytes() * modelBitmap.getHeight();
            }

            // Choosing the center: the bundled woman model puts it in the middle of the result,
            // and the man model puts it two thirds across and halfway down. Otherwise a model over
            // 70 whose points three and one lie more than half the width apart is also centered in
            // the middle, and every other case keeps the parsed fourth face point.
            if (isWoman) {
                centerX = w / 2;
                centerY = h / 2;
            } else if (isMan) {
                centerX = w * 2 / 3;
                centerY = h / 2;
            } else {
                if (modelSize > 70) {
                    if (h > w && ((pointTwoY - pointOneY) * 2) / 3 < h) {
                    }

                    if ((pointThreeX - pointOneX) > (w / 2)) {
                        centerX = w / 2;
                        centerY = h / 2;
                    }
                } else if(modelSize > 70) {
                    centerX = w / 2;
                    centerY = h / 2;
                }
            }

            float scaleX = 1;
            float scaleY = 1;

            // Ratio of bitmap pixels to screen pixels. A result 1080 px wide on a screen 720 px
            // wide gives scaleX 1.5, and dividing bitmap coordinates by it yields screen
            // coordinates.
            scaleX = 1 * resultBitmap.getWidth() / (float) (1 * screenWidth);
            scaleY = 1 * resultBitmap.getHeight() / (float) (1 * screenHeight);

            // Screen-to-bitmap width ratio times bitmap height, divided by the vertical distance
            // between points one and two. Example: screen 720, bitmap 1080 by 1440, distance 240
            // gives 0.667 × 1440 / 240 = 4.0. The sign is dropped and landscape bitmaps add 1.
            // Equal y values make the float division infinite, and the check below then skips the
            // zoom.
            float faceScale = (screenWidth / (float) (resultBitmap.getWidth())) * (float) (resultBitmap.getHeight()) / (float) (pointTwoY - pointOneY);

            if (faceScale < 0) {
                faceScale = faceScale * (-1);
            }

            if (resultBitmap.getWidth() > resultBitmap.getHeight()) {
                faceScale += 1;
            }

            if (faceScale != Float.POSITIVE_INFINITY) {
                // Screen width divided by the on-screen distance from point two to point three,
                // capped at 5. Example: screen 720, scaleX 1.5, points 300 px apart gives 200
                // screen px and a zoom of 3.6; points 90 px apart give 60 px, 12, and a capped 5.
                float zoomScale = (float) (screenWidth) / (pointThreeX / scaleX - pointTwoX / scaleX);

                if (zoomScale >= 5) {
                    zoomScale = 5;
                }

                // Focus is the center in screen space, pushed away from the screen middle by a
                // third of its offset, and 70 px above the center. Example: centerX 450 and scaleX
                // 1.5 give 300; with the middle at 360, the focus is 300 − 60/3 = 280. Both views
                // get the same zoom, focus and 2500 ms duration, so result and model stay aligned.
                leftImageView.zoomTo(zoomScale, centerX / scaleX - ((float) (1 * screenWidth) / 2 - centerX / scaleX) / 3, centerY / scaleY - 70, 2500);
                originalImageView.zoomTo(zoomScale, centerX / scaleX - ((float) (1 * screenWidth) / 2 - centerX / scaleX) / 3, centerY / scaleY - 70, 2500);
            }
            // Cleared so that later setZoomedBitmap calls, such as the one in onBackPressed, no
            // longer touch originalImageView.
            needsZoom = false;
        }

        // Calling it again rebinds the same two zoom views and installs fresh tap and drawable
        // listeners on the result view.
        onContentChanged();

        cropOriginalView.setImageBitmap(cropBitmap);

        // The crop preview is chosen once more by checking crop_ef.jpeg, then handed to
        // cropResultView.
        File file = new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
        if (!file.exists()) {
            displayedCropBitmap = cropBitmap;
        } else {
            cropEffectBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files/crop_ef.jpeg");
            displayedCropBitmap = cropEffectBitmap;
        }
        cropResultView.setImageBitmap(displayedCropBitmap);

        cropOriginalView.setOnClickListener(new CompareToggleClickListener(this));
        cropResultView.setOnClickListener(new ToggleResultListener(this));

        // The top buttons are looked up only here. effectsButton gets its listener now, and the
        // face, upgrade and share buttons get theirs further down.
        adsButton = (ImageButton) findViewById(R.id.btnAds);
        sharesButton = (ImageButton) findViewById(R.id.btnShares);
        faceButton = (Button) findViewById(R.id.btnFace);
        effectsButton = (Button) findViewById(R.id.btnEffects);
        effectsButton.setOnClickListener(new EffectsButtonClickListener(this));

        // The stylize panel starts visible, matching the stylize lists built below.
        stylizeLayout = (RelativeLayout) findViewById(R.id.gal_ar_style);
        stylizeLayout.setVisibility(View.VISIBLE);
        backgroundLayout = (RelativeLayout) findViewById(R.id.gal_ar_bckg);
        backgroundLayout.setVisibility(View.GONE);
        lightingLayout = (RelativeLayout) findViewById(R.id.gal_ar_light);
        lightingLayout.setVisibility(View.GONE);
        colorizeLayout = (RelativeLayout) findViewById(R.id.gal_ar_colorize);
        colorizeLayout.setVisibility(View.GONE);

        emptyLayout = (LinearLayout) findViewById(R.id.empty);
        // When galleryOpen is true, emptyLayout is shown; its DismissListener is attached further
        // down.
        if (galleryOpen) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        galleryLayout = (RelativeLayout) findViewById(R.id.gal_ar1);
        buttonsLayout = (RelativeLayout) findViewById(R.id.buttonsLayout);

        // Each tab is a quarter of the display width minus one pixel, so a 720 px display gives
        // 179 px, and each is as tall as the tab drawable's minimum height.
        stylizeTab = (Button) findViewById(R.id.btnStylize);
        (stylizeTab).setLayoutParams(new LinearLayout.LayoutParams(screenDisplay.getWidth()/4 - 1, getResources().getDrawable(R.drawable.tabs_background).getMinimumHeight()));

        backgroundTab = (Button) findViewById(R.id.btnBackground);
        (backgroundTab).setLayoutParams(new LinearLayout.LayoutParams(screenDisplay.getWidth()/4 - 1, getResources().getDrawable(R.drawable.tabs_background).getMinimumHeight()));

        lightingTab = (Button) findViewById(R.id.btnLighting);
        (lightingTab).setLayoutParams(new LinearLayout.LayoutParams(screenDisplay.getWidth()/4 - 1, getResources().getDrawable(R.drawable.tabs_background).getMinimumHeight()));

        colorizeTab = (Button) findViewById(R.id.btnColorize);
        (colorizeTab).setLayoutParams(new LinearLayout.LayoutParams(screenDisplay.getWidth()/4 - 1, getResources().getDrawable(R.drawable.tabs_background).getMinimumHeight()));

        stylizeScroll    = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        stylizeScroll.setHorizontalScrollBarEnabled(false);
        backgroundScroll = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView01);
        backgroundScroll.setHorizontalScrollBarEnabled(false);
        lightingScroll   = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView02);
        lightingScroll.setHorizontalScrollBarEnabled(false);
        colorScroll      = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView03);
        colorScroll.setHorizontalScrollBarEnabled(false);

        // The initial lists hold the 10 stylize cells in the same order showStylizeGallery uses,
        // so index i matches styleButton(i+1).
        effectLayouts = new ArrayList();

        effectLayouts.add((LinearLayout) findViewById(R.id.st));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_2));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_3));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_4));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_5));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_6));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_7));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_8));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_9));
        effectLayouts.add((LinearLayout) findViewById(R.id.ln_10));

        effectLabels = new ArrayList();

        effectLabels.add((TextView) findViewById(R.id.txt_st));
        effectLabels.add((TextView) findViewById(R.id.txt_2));
        effectLabels.add((TextView) findViewById(R.id.txt_3));
        effectLabels.add((TextView) findViewById(R.id.txt_4));
        effectLabels.add((TextView) findViewById(R.id.txt_5));
        effectLabels.add((TextView) findViewById(R.id.txt_6));
        effectLabels.add((TextView) findViewById(R.id.txt_7));
        effectLabels.add((TextView) findViewById(R.id.txt_8));
        effectLabels.add((TextView) findViewById(R.id.txt_9));
        effectLabels.add((TextView) findViewById(R.id.txt_10));

        // Layout parameters in pixels converted from dp; 75 by 55 dp at density 2 gives 150 by 110
        // px.
        styleButton1 = (Button) findViewById(R.id.btn_st);
        (styleButton1).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton2 = (Button) findViewById(R.id.btn_2);
        (styleButton2).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton3 = (Button) findViewById(R.id.btn_3);
        (styleButton3).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton4 = (Button) findViewById(R.id.btn_4);
        (styleButton4).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton5 = (Button) findViewById(R.id.btn_5);
        (styleButton5).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton6 = (Button) findViewById(R.id.btn_6);
        (styleButton6).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton7 = (Button) findViewById(R.id.btn_7);
        (styleButton7).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton8 = (Button) findViewById(R.id.btn_8);
        (styleButton8).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton9 = (Button) findViewById(R.id.btn_9);
        (styleButton9).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        styleButton10 = (Button) findViewById(R.id.btn_10);
        (styleButton10).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton0 = (Button) findViewById(R.id.btn_bg);
        (backgroundButton0).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton1 = (Button) findViewById(R.id.btn_b1);
        (backgroundButton1).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton2 = (Button) findViewById(R.id.btn_b2);
        (backgroundButton2).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton3 = (Button) findViewById(R.id.btn_b3);
        (backgroundButton3).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton4 = (Button) findViewById(R.id.btn_b4);
        (backgroundButton4).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton5 = (Button) findViewById(R.id.btn_b5);
        (backgroundButton5).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton6 = (Button) findViewById(R.id.btn_b6);
        (backgroundButton6).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton7 = (Button) findViewById(R.id.btn_b7);
        (backgroundButton7).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton8 = (Button) findViewById(R.id.btn_b8);
        (backgroundButton8).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton9 = (Button) findViewById(R.id.btn_b9);
        (backgroundButton9).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton10 = (Button) findViewById(R.id.btn_b10);
        (backgroundButton10).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton11 = (Button) findViewById(R.id.btn_b11);
        (backgroundButton11).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton12 = (Button) findViewById(R.id.btn_b12);
        (backgroundButton12).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton13 = (Button) findViewById(R.id.btn_b13);
        (backgroundButton13).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        backgroundButton14 = (Button) findViewById(R.id.btn_b14);
        (backgroundButton14).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        lightingButton0 = (Button) findViewById(R.id.btn_lh);
        (lightingButton0).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        lightingButton1 = (Button) findViewById(R.id.btn_lh1);
        (lightingButton1).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton1.setBackgroundResource(R.drawable.lock_new_lh_rainbow_rays);

        lightingButton2 = (Button) findViewById(R.id.btn_lh2);
        (lightingButton2).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton2.setBackgroundResource(R.drawable.lh_mysterious_rays);

        lightingButton3 = (Button) findViewById(R.id.btn_lh3);
        (lightingButton3).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton3.setBackgroundResource(R.drawable.lock_lh_floodlights);

        lightingButton4 = (Button) findViewById(R.id.btn_lh4);
        (lightingButton4).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton4.setBackgroundResource(R.drawable.lh_dawn_light);

        lightingButton5 = (Button) findViewById(R.id.btn_lh5);
        (lightingButton5).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton5.setBackgroundResource(R.drawable.lh_evening_lite);

        lightingButton6 = (Button) findViewById(R.id.btn_lh6);
        (lightingButton6).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton6.setBackgroundResource(R.drawable.lh_romantic_landscape);

        lightingButton7 = (Button) findViewById(R.id.btn_lh7);
        (lightingButton7).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        lightingButton7.setBackgroundResource(R.drawable.lock_new_lh_moon_night);

        colorButton0 = (Button) findViewById(R.id.btn_col);
        (colorButton0).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));

        colorButton1 = (Button) findViewById(R.id.btn_col1);
        (colorButton1).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton1.setBackgroundResource(R.drawable.c_dreamy_retro);

        colorButton2 = (Button) findViewById(R.id.btn_col2);
        (colorButton2).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton2.setBackgroundResource(R.drawable.lock_c_sunny_retro);

        colorButton3 = (Button) findViewById(R.id.btn_col3);
        (colorButton3).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton3.setBackgroundResource(R.drawable.c_retro_sepia);

        colorButton4 = (Button) findViewById(R.id.btn_col4);
        (colorButton4).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton4.setBackgroundResource(R.drawable.c_caramel_haze);

        colorButton5 = (Button) findViewById(R.id.btn_col5);
        (colorButton5).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton5.setBackgroundResource(R.drawable.c_bronze_sepia);

        colorButton6 = (Button) findViewById(R.id.btn_col6);
        (colorButton6).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton6.setBackgroundResource(R.drawable.lock_c_fantasy_blue);

        colorButton7 = (Button) findViewById(R.id.btn_col7);
        (colorButton7).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton7.setBackgroundResource(R.drawable.lock_c_poster_look);

        colorButton8 = (Button) findViewById(R.id.btn_col8);
        (colorButton8).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton8.setBackgroundResource(R.drawable.lock_c_dramatic_look);

        colorButton9 = (Button) findViewById(R.id.btn_col9);
        (colorButton9).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton9.setBackgroundResource(R.drawable.c_hot_sunset);

        colorButton10 = (Button) findViewById(R.id.btn_col10);
        (colorButton10).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton10.setBackgroundResource(R.drawable.lock_c_hdr);

        colorButton11 = (Button) findViewById(R.id.btn_col11);
        (colorButton11).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(buttonWidth), dpToPx(buttonHeight)));
        colorButton11.setBackgroundResource(R.drawable.c_dramatic_retro);

        // currentButtons starts with the stylize buttons, so it lines up with effectLayouts and
        // effectLabels above.
        currentButtons = new ArrayList();

        currentButtons.add(styleButton1);
        currentButtons.add(styleButton2);
        currentButtons.add(styleButton3);
        currentButtons.add(styleButton4);
        currentButtons.add(styleButton5);
        currentButtons.add(styleButton6);
        currentButtons.add(styleButton7);
        currentButtons.add(styleButton8);
        currentButtons.add(styleButton9);
        currentButtons.add(styleButton10);

        // The first stylize buttons get StylizeEffectClickListener. Switching galleries installs the
        // gallery-specific listeners instead.
        for (Button currentButton : currentButtons) {
            (currentButton).setWidth(buttonWidth);
            (currentButton).setHeight(buttonHeight);
            currentButton.setOnClickListener(new StylizeEffectClickListener(this, currentButton));
        }

        // Each listener receives this activity. These cover dismissing the overlay, the retouch
        // panel, upgrade, share and the four gallery tabs.
        emptyLayout.setOnClickListener(new DismissListener(this));
        faceButton.setOnClickListener(new RetouchPanelClickListener(this));
        adsButton.setOnClickListener(new UpgradeButtonClickListener(this));
        sharesButton.setOnClickListener(new ShareButtonClickListener(this));
        stylizeTab.setOnClickListener(new StylizeTabClickListener(this));
        backgroundTab.setOnClickListener(new BackgroundTabClickListener(this));
        lightingTab.setOnClickListener(new LightingTabClickListener(this));
        colorizeTab.setOnClickListener(new ColorizeTabClickListener(this));

        skinButton = (Button) findViewById(R.id.btnSkin);
        eyeButton = (Button) findViewById(R.id.btnEye);
        shineButton = (Button) findViewById(R.id.btnShine);
        teethButton = (Button) findViewById(R.id.btnTeeth);
        wrinkleButton = (Button) findViewById(R.id.btnWrinkle);
        colorButton = (Button) findViewById(R.id.btnColor);

        // The Apply button starts disabled, and applyResult disables it again and labels it
        // applied.
        appliedButton = (Button) findViewById(R.id.btnApplied);
        appliedButton.setEnabled(false);

        // All six checkboxes start drawn checked, matching the fresh-start default of every option
        // on.
        skinButton.setBackgroundResource(R.drawable.checkbox_cheked);
        eyeButton.setBackgroundResource(R.drawable.checkbox_cheked);
        teethButton.setBackgroundResource(R.drawable.checkbox_cheked);
        shineButton.setBackgroundResource(R.drawable.checkbox_cheked);
        wrinkleButton.setBackgroundResource(R.drawable.checkbox_cheked);
        colorButton.setBackgroundResource(R.drawable.checkbox_cheked);

        skinButton.setOnClickListener(new SkinCheckboxListener(this));
        eyeButton.setOnClickListener(new EyeCheckboxListener(this));
        teethButton.setOnClickListener(new TeethCheckboxListener(this));
        shineButton.setOnClickListener(new ShineCheckboxListener(this));
        wrinkleButton.setOnClickListener(new WrinkleCheckboxListener(this));
        colorButton.setOnClickListener(new ColorCheckboxListener(this));
        appliedButton.setOnClickListener(new ApplyRetouchClickListener(this));

        // Bound last; onResume, which runs after onCreate, shows or hides it.
        progressLayout = (LinearLayout)findViewById(R.id.progressBarLayout);
    }

    /**
     * The framework calls this from setContentView, and onCreate calls it a second time. Each call
     * looks up both zoom views and sets FIT_IF_BIGGER, so images larger than the view are scaled
     * to fit and smaller ones keep their size. It installs new single-tap, double-tap and
     * drawable-changed listeners on the result view only.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        leftImageView = (ImageViewTouch) findViewById(R.id.imgViewL);
        originalImageView = (ImageViewTouch) findViewById(R.id.imgViewO);
        leftImageView.setDisplayType(it.sephiroth.android.library.imagezoom.DisplayType.FIT_IF_BIGGER);
        originalImageView.setDisplayType(it.sephiroth.android.library.imagezoom.DisplayType.FIT_IF_BIGGER);
        leftImageView.setSingleTapListener(new ResultSingleTapListener(this));
        leftImageView.setDoubleTapListener(new ResultDoubleTapListener(this));
        leftImageView.setOnDrawableChangedListener(new ResultDrawableChangedListener(this));
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The paths are written
     * only when no upload runs and both are set; in every other case onCreate falls back to prefs.
     * While an upload runs, the Temp retouch flags snapshot the current options and
     * progressVisible is forced to true, so the progress state is saved as visible.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("resultURL", resultUrl);
        outState.putString("resultLocal", resultLocalPath);

        outState.putString("pathOriginal", modelPath);
        if (!serviceRunning & effectPath != null & tempPath != null) {
            outState.putString("pathEffect", effectPath);
            outState.putString("pathT", tempPath);
        }

        if (serviceRunning) {
            skinEnabledTemp = skinEnabled;
            eyeEnabledTemp = eyeEnabled;
            teethEnabledTemp = teethEnabled;
            shineEnabledTemp = shineEnabled;
            wrinkleEnabledTemp = wrinkleEnabled;
            colorEnabledTemp = colorEnabled;
            progressVisible = true;
        }

        outState.putString("effect", currentEffect);
        outState.putString("temp_effect", appliedEffect);
        outState.putInt("index", effectIndex);
        outState.putInt("temp_index", appliedEffectIndex);
        outState.putBoolean("service", serviceRunning);
        outState.putBoolean("stylize_flag", stylizeFlag);
        outState.putBoolean("background_flag", backgroundFlag);
        outState.putBoolean("lighting_flag", lightingFlag);
        outState.putBoolean("colorize_flag", colorizeFlag);

        outState.putBoolean("stylize_flag_temp", stylizeFlagTemp);
        outState.putBoolean("background_flag_temp", backgroundFlagTemp);
        outState.putBoolean("lighting_flag_temp", lightingFlagTemp);
        outState.putBoolean("colorize_flag_temp", colorizeFlagTemp);

        outState.putBoolean("skin", skinEnabled);
        outState.putBoolean("eye", eyeEnabled);
        outState.putBoolean("teeth", teethEnabled);
        outState.putBoolean("shine", shineEnabled);
        outState.putBoolean("wrinkle", wrinkleEnabled);
        outState.putBoolean("color", colorEnabled);
        outState.putBoolean("pr_bar", progressVisible);

        outState.putBoolean("skin_temp", skinEnabledTemp);
        outState.putBoolean("eye_temp", eyeEnabledTemp);
        outState.putBoolean("teeth_temp", teethEnabledTemp);
        outState.putBoolean("shine_temp", shineEnabledTemp);
        outState.putBoolean("wrinkle_temp", wrinkleEnabledTemp);
        outState.putBoolean("color_temp", colorEnabledTemp);

        outState.putBoolean("flag_empty", galleryOpen);
    }

    /**
     * Runs after onStart, when onCreate has already read the same bundle, so these assignments
     * overwrite its results with the raw saved values. That includes the "_temp" retouch
     * snapshots, which onCreate does not read. The zoom range is the same one onCreate sets on a
     * restore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filter = savedInstanceState.getParcelable("filter");
        resultUrl = savedInstanceState.getString("resultURL");
        resultLocalPath = savedInstanceState.getString("resultLocal");
        modelPath = savedInstanceState.getString("pathOriginal");
        effectPath = savedInstanceState.getString("pathEffect");
        tempPath = savedInstanceState.getString("pathT");
        currentEffect = savedInstanceState.getString("effect");
        appliedEffect = savedInstanceState.getString("temp_effect");
        effectIndex = savedInstanceState.getInt("index");
        appliedEffectIndex = savedInstanceState.getInt("temp_index");
        serviceRunning = savedInstanceState.getBoolean("service");
        stylizeFlag = savedInstanceState.getBoolean("stylize_flag");
        backgroundFlag = savedInstanceState.getBoolean("background_flag");
        lightingFlag = savedInstanceState.getBoolean("lighting_flag");
        colorizeFlag = savedInstanceState.getBoolean("colorize_flag");

        stylizeFlagTemp = savedInstanceState.getBoolean("stylize_flag_temp");
        backgroundFlagTemp = savedInstanceState.getBoolean("background_flag_temp");
        lightingFlagTemp = savedInstanceState.getBoolean("lighting_flag_temp");
        colorizeFlagTemp = savedInstanceState.getBoolean("colorize_flag_temp");

        progressVisible = savedInstanceState.getBoolean("pr_bar");
        skinEnabled = savedInstanceState.getBoolean("skin");
        eyeEnabled = savedInstanceState.getBoolean("eye");
        teethEnabled = savedInstanceState.getBoolean("teeth");
        shineEnabled = savedInstanceState.getBoolean("shine");
        wrinkleEnabled = savedInstanceState.getBoolean("wrinkle");
        colorEnabled = savedInstanceState.getBoolean("color");

        skinEnabledTemp = savedInstanceState.getBoolean("skin_temp");
        eyeEnabledTemp = savedInstanceState.getBoolean("eye_temp");
        teethEnabledTemp = savedInstanceState.getBoolean("teeth_temp");
        shineEnabledTemp = savedInstanceState.getBoolean("shine_temp");
        wrinkleEnabledTemp = savedInstanceState.getBoolean("wrinkle_temp");
        colorEnabledTemp = savedInstanceState.getBoolean("color_temp");

        galleryOpen = savedInstanceState.getBoolean("flag_empty");

        leftImageView.setZoomRange(1, 10);
    }

    /**
     * The parameters come in height, width order. The image is scaled to cover the canvas,
     * centered horizontally and aligned to the top, so any vertical overflow is cut at the bottom.
     */
    public Bitmap scaleBitmapToFill(Bitmap sourceBitmap, int canvasHeight, int canvasWidth) {
        // Example: a 400 by 300 source into height 600 and width 600 gets scales 1.5 and 2.0. The
        // larger one, 2.0, draws it 800 by 600 at left −100, so 100 px are cut on each side. A 300
        // by 400 source is drawn 600 by 800 at left 0, and its bottom 200 px fall off the canvas.
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        float widthScale = (float) canvasWidth / sourceWidth;
        float heightScale = (float) canvasHeight / sourceHeight;

        // The larger scale guarantees that both dimensions reach the canvas edges, so no empty
        // border is left; the smaller scale would fit the image inside instead.
        float scaleFactor = Math.max(widthScale, heightScale);

        float scaledWidth = sourceWidth * scaleFactor;
        float scaledHeight = sourceHeight * scaleFactor;

        float left = (canvasWidth - scaledWidth) / 2;
        float top = 0;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // The output uses the source's pixel config. Drawing reads the source without changing or
        // recycling it.
        Bitmap dest = Bitmap.createBitmap(canvasWidth, canvasHeight,  sourceBitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(sourceBitmap, null, targetRect, null);

        return dest;
    }

    /**
     * A non-null uri replaces the passed bitmap with one loaded through BitmapLoader, with -1 for
     * both size arguments. The zoom view's current display matrix is passed as the starting matrix
     * unless it is the identity, in which case null is passed. The compare view gets the model
     * bitmap with the same matrix, but only while needsZoom is set.
     */
    public void setZoomedBitmap(Uri uri, Bitmap resultBitmap, float left, float top, float right, float bottom) {
        if (uri != null) {
            resultBitmap = BitmapLoader.loadBitmap(this, uri, -1, -1);
        }

        displayMatrix = leftImageView.getDisplayMatrix();

        if (needsZoom) {
            leftImageView.setImageBitmap(resultBitmap,
                    displayMatrix.isIdentity() ? null : displayMatrix, 1, 1);

        } else {
            leftImageView.setImageBitmap(resultBitmap,
                    displayMatrix.isIdentity() ? null : displayMatrix, 1, 1);

        }

        if (needsZoom) {
            originalImageView.setImageBitmap(modelBitmap,
                    displayMatrix.isIdentity() ? null : displayMatrix, 1, 1);
        }
    }

    /**
     * This checks the static receiverList, not the system, so only registrations recorded in
     * startUpload or onResume count.
     */
    public boolean isReceiverRegistered(BroadcastReceiver receiver) {
        boolean registered = receiverList.contains(receiver);
        Log.i(getClass().getSimpleName(), "is receiver " + receiver + " registered? " + registered);
        return registered;
    }

	/**
	 * Back closes the context overlay first. With no upload running and the AppConfig downloaded flag
	 * off, it unregisters the receiver, stops the service, clears the AppConfig result path, saves
	 * the current path to prefs and opens MainActivity. While an upload runs with that flag off,
	 * back does nothing.
	 */
	@Override
    public void onBackPressed() {
		if (contextLayout.getVisibility() == View.VISIBLE) {
			contextVisible = false;
			contextLayout.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
		} else {
			if (!serviceRunning & !AppConfig.isResultDownloaded()) {
				// Unregistering before the activity finishes keeps the receiver from staying
				// registered after it is gone, and removing the entry keeps receiverList in step
				// with the system.
				if (isReceiverRegistered(receiver)) {
			      unregisterReceiver(receiver);
			      receiverList.remove(receiver);
				}
				stopService(new Intent(this, VisageUploader.class));
				// Clearing the AppConfig path makes the next fresh ResultActivity fall back to the
				// intent's local result, while prefs keep this path under the exit key.
				AppConfig.setCurrentResultPath("");
				prefs.setExitResultPath(effectPath);
				Intent intent = new Intent(ResultActivity.this, MainActivity.class);
		        startActivity(intent);
		        finish();

			} else {
				// With the AppConfig downloaded flag on, back reloads the result from the AppConfig path,
				// switches the crop preview back to the result thumbnail, and clears the flag
				// instead of leaving.
				if (AppConfig.isResultDownloaded()) {

                    // The result bitmap and the crop_ef thumbnail are reloaded only when the
                    // AppConfig path is non-empty; otherwise the bitmaps already held are shown
                    // again.
                    if (!AppConfig.getCurrentResultPath().equals("")) {
                        effectPath = AppConfig.getCurrentResultPath();
                        resultBitmap = ImageUtils.decodeFileScaled(effectPath, screenDisplay.getWidth(), screenDisplay.getHeight());
                        displayedCropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files/crop_ef.jpeg");
                    }

					setZoomedBitmap(null, resultBitmap, cropLeft, cropTop, cropRight, cropBottom);
					cropResultView.setImageBitmap(displayedCropBitmap);
					// The toggle icon returns to the see-original drawable, and the original crop
					// preview replaces the result preview.
					toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);
					cropResultView.setVisibility(View.GONE);
					cropOriginalView.setVisibility(View.VISIBLE);
					AppConfig.setResultDownloaded(false);
				}
			}
		}
    }

		/**
		 * Only delegates to Activity; the orientation is already locked to portrait in onCreate.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }

	/**
	 * Recycles the bitmaps this activity decoded; after recycle() they must not be drawn. The view
	 * trees are released afterwards, and the undecodable and intro flags are reset so the next instance
	 * plays the intro fade again.
	 */
	@Override
	protected void onDestroy() {
		ImageUtils.isAlwaysFinishActivitiesEnabled(getApplicationContext());

		super.onDestroy();
		AppConfig.setResultUndecodable(false);
		AppConfig.setIntroPlayed(false);

		if (extraBitmap != null) {
			extraBitmap.recycle();
			extraBitmap = null;
		}

		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if (modelBitmap != null) {
			modelBitmap.recycle();
			modelBitmap = null;
		}
		if (plainResultBitmap != null) {
			plainResultBitmap.recycle();
			plainResultBitmap = null;
		}
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		// onCreate returned before looking up the views when the task was brought to the front
		if (cropOriginalView == null) {
			return;
		}
		// Covers an activity destroyed during an upload, because onBackPressed unregisters only
		// when no upload is running.
		if (isReceiverRegistered(receiver)) {
			unregisterReceiver(receiver);
			receiverList.remove(receiver);
		}
		// Releases the crop previews and the result zoom view after the receiver is gone, so no
		// broadcast reaches views that are being emptied.
		releaseView(cropOriginalView);
		releaseView(cropResultView);
        releaseView(leftImageView);

        // Only a request; the runtime may ignore it.
        System.gc();
    }

	@Override
	protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reconciles the upload state each time the activity comes to the front, then checks external
     * storage and sets every control's enabled state from the real service state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When the uploader is not running, or the pref says the last upload finished, the stored
        // result is re-applied through applyResult. serviceRunning is set true just before, and
        // applyResult sets it back to false. Otherwise the progress stays visible and the receiver
        // is registered once so that the broadcast can reach this instance.
        if (!isUploaderRunning() | prefs.getUploadFinished().equals("yes")) {
            progressLayout.setVisibility(View.VISIBLE);
            serviceRunning = true;
            // A null effectPath, for example after a restore that happened during an upload when
            // the paths were not saved, is filled from the paths applyResult last stored in prefs.
            if (effectPath == null) {
                for (int i = 0; i < 25; i++) {
                    Log.i("resume_path", "count is null");
                }
                Log.i("resume_path", "is null");
                effectPath = prefs.getResultPath();
                tempPath = prefs.getPreviousResultPath();
                Log.i("resume_path", "path_effect    " + effectPath);
            }
            applyResult(effectPath, true, leftImageView);
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            if (!isReceiverRegistered(receiver)) {
                registerReceiver(receiver, new IntentFilter("result_tabgallery"));
                registerReceiver(receiver, new IntentFilter("exception_tabgellary"));
                receiverList.add(receiver);
            }
            Log.i("resume_path", "rrr  " + effectPath);
        }
        resumedFlag = false;
        sharesButton.setEnabled(true);
        adsButton.setEnabled(true);
        // Without mounted external storage, the Oops screen opens with the no-SD-card message,
        // clearing activities above it, and this activity finishes. With storage mounted,
        // galleryOpen is reset to false.
        if (!ImageUtils.isExternalStorageMounted()) {
            Intent intent = new Intent(getApplicationContext(), Oops.class);
            intent.putExtra("check", getResources().getString(R.string.no_sd_card));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            galleryOpen = false;
        }
        // Controls follow the real service state: all enabled when the uploader is not running and
        // all disabled while it runs, including whichever gallery's buttons currentButtons holds
        // at the time.
        if (!isUploaderRunning()) {
            leftImageView.setEnabled(true);
            faceButton.setEnabled(true);
            effectsButton.setEnabled(true);
            sharesButton.setEnabled(true);
            adsButton.setEnabled(true);
            cropOriginalView.setEnabled(true);
            cropResultView.setEnabled(true);
            cropOriginalView.setEnabled(true);
            cropResultView.setEnabled(true);
            shadowView.setEnabled(true);
            stylizeTab.setEnabled(true);
            backgroundTab.setEnabled(true);
            colorizeTab.setEnabled(true);
            lightingTab.setEnabled(true);
            for (Button button : currentButtons) {
                button.setEnabled(true);
            }
        } else {
            leftImageView.setEnabled(false);
            faceButton.setEnabled(false);
            effectsButton.setEnabled(false);
            sharesButton.setEnabled(false);
            adsButton.setEnabled(false);
            cropOriginalView.setEnabled(false);
            cropResultView.setEnabled(false);
            cropOriginalView.setEnabled(false);
            cropResultView.setEnabled(false);
            shadowView.setEnabled(false);
            stylizeTab.setEnabled(false);
            backgroundTab.setEnabled(false);
            colorizeTab.setEnabled(false);
            lightingTab.setEnabled(false);
            for (Button button : currentButtons) {
                button.setEnabled(false);
            }
        }
        // Only a running uploader changes serviceRunning here; otherwise the value left by the
        // branches above stays.
        if (isUploaderRunning()) {
            serviceRunning = true;
            Log.i("service", "resume " + Boolean.toString(serviceRunning));
        } else {
            Log.i("service", "resume " + Boolean.toString(serviceRunning));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
