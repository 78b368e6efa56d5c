// Stand-in for the event builder of an analytics SDK that no registry serves (see p).
package com.google.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class au {
  private final Map<String, String> hit = new LinkedHashMap<>();

  /** An event: category, action, label and value. */
  public static au a(String category, String action, String label, Long value) {
    au builder = new au();
    builder.hit.put("category", category);
    builder.hit.put("action", action);
    builder.hit.put("label", label);
    builder.hit.put("value", value == null ? null : value.toString());
    return builder;
  }

  /** The hit's fields. */
  public Map<String, String> a() {
    return hit;
  }
}
