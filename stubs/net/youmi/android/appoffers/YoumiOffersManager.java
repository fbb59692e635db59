// Stand-in for the Youmi offer-wall SDK, which can't be had: init and showOffers do nothing.
package net.youmi.android.appoffers;

import android.content.Context;

public class YoumiOffersManager {
	public static void init(Context context, String appId, String appSecret) {
	}

	public static void showOffers(Context context, int type) {
	}
}
