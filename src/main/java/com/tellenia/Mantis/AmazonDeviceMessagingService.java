/*
 * Adds nothing to the base messaging service: it passes the activity to the base constructor and
 * inherits its empty lifecycle hooks.
 */
package com.tellenia.Mantis;

import android.app.Activity;

// Amazon Device Messaging: never created, as MantisWrapper.getMarketPlace always returns GOOGLE.
public class AmazonDeviceMessagingService extends DeviceMessagingService {

	public AmazonDeviceMessagingService(Activity activity)
	{
		super(activity);
	}
}
