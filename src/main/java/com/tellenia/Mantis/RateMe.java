/*
 * Shows a rating dialog unless the user earlier chose to rate or never be asked, which is kept as
 * the dontshowagain flag in the apprater preferences. promptUser checks that flag and posts
 * showRateDialog to the UI thread with an editor for those preferences, and the dialog's buttons
 * use that editor to set the flag.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellenia.PurePoolPaid.R;

public class RateMe {
	private final static String TAG = "RateMe";
	
	private final static String GOOGLE_URL = "market://details?id=";
	private final static String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p="; 
	
	public static void promptUser(final Activity activity, final boolean googleInstalled) {
		SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Returns early, without building an editor or posting to the UI thread, once the flag has
		// been set.
		if (prefs.getBoolean("dontshowagain", false)) {
			Log.d(TAG, "exiting as dontshowagain is set"); 
			return ; 
		}
		final SharedPreferences.Editor editor = prefs.edit();
		activity.runOnUiThread(
			new Runnable() {					
				public void run()
				{
					showRateDialog (activity, editor, googleInstalled);
				}
			});
		editor.commit();
	}

	public static void showRateDialog(final Activity activity,
			final SharedPreferences.Editor editor, final boolean googleInstalled) {
		final String APP_TITLE = activity.getString(R.string.Pool_Activity);
		final String APP_PNAME = activity.getString(R.string.Package_Name);
		final String strRateQuestion = activity.getString(R.string.RateQuestion);
		final String strRateLater = activity.getString(R.string.RateLater);
		final String strRateNever = activity.getString(R.string.RateNever);
		final String strRate = activity.getString(R.string.Rate)+ " " + APP_TITLE;
		// The store link uses the market scheme when Google Play is installed and the web store
		// URL otherwise, with the package name from resources appended.
		final String storeUrlPrefix = (googleInstalled==true)?GOOGLE_URL:AMAZON_URL;
		
		Log.d(TAG, "showRateDialog..");
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final Dialog dialog = new Dialog(activity);

		dialog.setTitle(strRate);

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText(strRateQuestion);
		// The question text is half the screen width in pixels, for example 540 on a display 1080
		// pixels wide.
		tv.setWidth(dm.widthPixels / 2);
		tv.setPadding(10, 0, 10, 10);
		ll.addView(tv);

		Button b1 = new Button(activity);
		b1.setText(strRate);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(storeUrlPrefix + APP_PNAME)));
				// Both the rate and never buttons set the flag and commit it so promptUser returns
				// early next time; the later button only dismisses, so the dialog can appear
				// again.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(activity);
		b2.setText(strRateLater);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(activity);
		b3.setText(strRateNever);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}
}
