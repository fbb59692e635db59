// Stand-in for the Youmi offer-wall points service, which can't be had: no points are ever
// earned, so the account is always unpaid.
package net.youmi.android.appoffers;

import android.content.Context;

public class YoumiPointsManager {
	public static int queryPoints(Context context) {
		return 0;
	}
}
