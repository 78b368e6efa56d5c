// Stand-in for an analytics tracker SDK that no registry serves, under the names the app calls.
// It sends nothing anywhere: each hit and activity start or stop is only written to the log.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class p {
  private static p instance;

  /** The tracker instance. */
  public static synchronized p a(Context context) {
    if (instance == null) {
      instance = new p();
    }
    return instance;
  }

  /** An activity started. */
  public void a(Activity activity) {
    Log.d("Analytics", "start " + activity.getClass().getSimpleName());
  }

  /** An activity stopped. */
  public void b(Activity activity) {
    Log.d("Analytics", "stop " + activity.getClass().getSimpleName());
  }

  /** Sends a hit. */
  public void a(Map<String, String> hit) {
    Log.d("Analytics", "hit " + hit);
  }
}
