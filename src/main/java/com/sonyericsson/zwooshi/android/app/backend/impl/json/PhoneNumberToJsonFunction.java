/*
 * Adapts StringPair values for the h interface. Each element passed to b becomes a new JSONObject,
 * with the first value under number and the second under type.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.json;

import com.google.common.base.Function;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.StringPair;

import org.json.JSONException;
import org.json.JSONObject;

final class PhoneNumberToJsonFunction implements Function {
  private JsonSerializer serializer;

  PhoneNumberToJsonFunction(JsonSerializer serializer) {
    this.serializer = serializer;
  }

  private static JSONObject toJson(StringPair phoneNumber) {
    try {
      JSONObject phoneJSON = new JSONObject();
      phoneJSON.put("number", phoneNumber.getFirst());
      phoneJSON.put("type", phoneNumber.getSecond());
      return phoneJSON;
    } catch (JSONException e) {
      // b declares no checked exception, so a failure from put is wrapped in an unchecked
      // RuntimeException instead of returning null.
      throw new RuntimeException(e);
    }
  }

  @Override
  public final Object apply(Object obj) {
    return toJson((StringPair) obj);
  }
}
