package to.pho.visagelab.bitmaps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * IntentUtils is a helper class for creating Intents that open
 * the store or a website.
 *
 */
public class IntentUtils {

    /**
     * Creates a store intent that can be used to send the device to
     * the configured store page or the Google Play store.
     *
     * @param context
     * @param checkAmazon if the store page cannot be opened, fall back to the Play Store web page of the pro package
     * @param useMarketIntent open the market page of this package instead of the configured store url
     * @return
     */
    public static Intent createStoreIntent(Context context, boolean checkAmazon, boolean useMarketIntent){
        String packageName = context.getPackageName();
        String proUrl = AppConfig.getStoreUrl();


        if(useMarketIntent){
            proUrl = "market://details?id="+packageName;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(proUrl));
        // If no activity can open the store page, fall back to the Play Store web page.
        if(!IntentUtils.canHandleIntent(context, intent) && checkAmazon){
            // The fallback uses this package name with "_pro" appended, e.g. a.b becomes a.b_pro.
            // It is used only when checkAmazon is true.
            proUrl = "https://play.google.com/store/apps/details?id="+packageName+"_pro";

            intent = createViewIntent(proUrl);
        }

        return intent;
    }


    /**
     * Creates an intent to view the given website.
     * @param urlString
     */
    public static Intent createViewIntent(String urlString){

        if (!TextUtils.isEmpty(urlString)) {
            if (!urlString.contains("://")) {
                urlString = "http://" + urlString;
            }
        }
        Uri uri = Uri.parse(urlString);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);


        return intent;
    }

    /**
     * Checks whether the given intent can be handled by some installed Activity.
     * @param context
     * @param intent
     * @return
     */
    public static boolean canHandleIntent(Context context, Intent intent){
        // checks if the intent can be handled by this device
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
