// Stand-in for the Kuguo push-ad SDK, which can't be had: it takes the calls the app makes and
// shows no ads.
package com.kuguo.push;

import android.content.Context;

public class KuguoAdsManager {
	private static final KuguoAdsManager INSTANCE = new KuguoAdsManager();

	public static void receivePushMessage(Context context) {
	}

	public static KuguoAdsManager getInstance() {
		return INSTANCE;
	}

	public void receivePushMessage(Context context, boolean show) {
	}
}
