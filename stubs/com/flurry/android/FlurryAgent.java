// Stand-in for the Flurry analytics SDK, an analytics service that isn't rebuilt here: the
// session calls run and send nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
