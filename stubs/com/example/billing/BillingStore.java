// Stand-in for an app store's billing service, which cannot be reached here. It never takes a
// payment: every purchase answers unpaid, unless a test itself has called setPaid(true).
package com.example.billing;

import android.app.Activity;

public class BillingStore {
  private static boolean paid;

  /** For tests only: the answer the next purchases give. */
  public static void setPaid(boolean value) {
    paid = value;
  }

  /** Asks the store to buy the product; true only when it was paid for. */
  public static boolean purchase(Activity activity, String productId) {
    return paid;
  }
}
