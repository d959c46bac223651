/*
 * A store whose current user is always the same fixed name, so its purchases go to a preferences
 * file of that name; reinitStore does nothing.
 */
package com.tellenia.Mantis;

import android.app.Activity;

// The Amazon Appstore: never created, as MantisWrapper.getMarketPlace always returns GOOGLE.
public class AmazonStore extends AppStore {

	public AmazonStore(Activity activity)
	{
		super(activity);
	}

	public String getCurrentUser()
	{
		return("amazon");
	}

	@Override
	public void reinitStore() {}
}
