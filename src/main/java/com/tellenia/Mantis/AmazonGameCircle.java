/*
 * A game-services variant that takes three feature flags but ignores them, passing only the
 * activity up and keeping every inherited default.
 */
package com.tellenia.Mantis;

import android.app.Activity;

// Amazon GameCircle: never created, as MantisWrapper.getMarketPlace always returns GOOGLE.
public class AmazonGameCircle extends GameServices {

	public AmazonGameCircle(Activity activity, boolean useAchievements, boolean useWhispersync, boolean useLeaderboards)
	{
		super(activity);
	}

	@Override
	public String getName () {
		return "AMAZON_GAMECIRCLE";
	}
}
