/*
 * Starts the two toolbar actions that leave the app: rateApp views the store page built from this
 * package's name, and shareApp sends that same store link, after the app name, as plain text
 * through a chooser titled with the share string.
 */
package st.dimlightscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import st.dimnightmode.R;

/**
 * Actions of the toolbar menu that leave the app: the store page and a share of it.
 */
public class MenuActions{
    private static final String STORE_PAGE = "market://details?id=";
    
    public void rateApp(Activity activity){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + activity.getPackageName()));
        activity.startActivity(rateIntent);
    }
    
    public void shareApp(Activity activity){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + ": "
                + STORE_PAGE + activity.getPackageName());
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
    }
}
