/*
 * Converts between the backend's model objects and org.json values in both directions. The
 * serializing methods build JSONObjects field by field and compose them. For example, calls and
 * SMS reuse one shared interaction object and add a type string, and the user agent request nests
 * registration, app and device data. The parsing methods read server responses, going from an
 * account registration result down through the sync payload, contacts, phone numbers and ranked
 * ordering contexts. Most methods catch JSONException, log it and return null, while the array and
 * object helpers fall back to empty results instead.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.json;

import org.apache.commons.lang3.StringUtils;

import android.util.Log;

import com.google.common.collect.Collections2;
import com.sonyericsson.place.Place;
import com.sonyericsson.place.PlaceType;
import com.sonyericsson.zwooshi.android.app.backend.api.DateFormats;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccountCredentials;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AppInfo;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.DeviceDetails;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NumberedSyncRecord;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.PairedSyncRecord;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.AppUpdateInfo;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.RankedData;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.RegistrationResult;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncInfo;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.SyncPayload;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSerializer {
  /**
   * Filled once by the static initializer with INCOMING 1, OUTGOING 2 and MISSED 3, the same pairs
   * that callToJson switches on.
   */
  private static final Map callTypeCodes = new HashMap();

  /**
   * A missing or non-numeric pid, or a missing token, makes getLong or getString throw. That is
   * logged and turned into a null result, so callers must check for null.
   */
  public static AccessToken parseAccessData(JSONObject json) {
    try {
      return new AccessToken(json.getLong("pid"), json.getString("token"));
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when deserializing AccessData from JSON.", e);
    }
    return null;
  }

  /**
   * A null array gives an empty list, and contacts whose own parse returned null are left out. A
   * non-object element makes getJSONObject throw, and then the whole list is discarded and null is
   * returned.
   */
  private static List parseRemoteContacts(JSONArray contactsArray) {
    try {
      List contacts = new ArrayList();
      if (contactsArray != null)
        for (int i = 0; i < contactsArray.length(); i++) {
          RemoteContact contact = parseRemoteContact(contactsArray.getJSONObject(i));
          if (contact != null)
            contacts.add(contact);
        }
      return contacts;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when deserializing RemoteContacts from JSON.", e);
    }
    return null;
  }


  /**
   * Never returns null. An absent key yields a new empty array, and a value that is not an array
   * makes getJSONArray throw, which is logged and also replaced by an empty array.
   */
  public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
    try {
      if (jsonObject.has(key)) {
        return jsonObject.getJSONArray(key);
      } else {
        return new JSONArray();
      }
    } catch (Exception e) {
      Log.w("ZWOOSHI-LOG",
        "Returning empty JSONArray, because could not extract JSONArray named '" + key + "' from "
          + jsonObject.toString(), e);
    }
    return new JSONArray();
  }

  /**
   * Writes the same two keys that parseAccessData reads, so an AccessToken round-trips through pid
   * and token.
   */
  public static JSONObject accessDataToJson(AccessToken accessToken) {
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("pid", accessToken.getPrincipalId());
      jSONObject.put("token", accessToken.getAccessToken());
      return jSONObject;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing AccessToken to JSON.", e);
    }
    return null;
  }

  /**
   * userAgentToJson extends the object built here. The expiry date is formatted with the shared
   * ISO format, and isReregistration carries the value of isVerified.
   */
  private static JSONObject registrationToJson(AccountCredentials credentials) {
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("validUntil", DateFormats.getIsoFormat()
        .format(credentials.getExpiryDate()));
      jSONObject.put("remoteType", credentials.getAccountName());
      jSONObject.put("encryptedRemoteAccessToken", credentials.getToken());
      jSONObject.put("isReregistration", credentials.isVerified());
      return jSONObject;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing RemoteAccountRegistration to JSON.", e);
    }
    return null;
  }

  /**
   * Starts from the registration object and adds a nested useragent object with a fixed
   * application name, plus a device object. The model under useragent comes from AppInfo, while
   * device.model comes from DeviceDetails.
   */
  public static JSONObject userAgentToJson(AccountCredentials credentials,
    AppInfo appInfo,
    DeviceDetails deviceDetails) {
    try {
      JSONObject json = registrationToJson(credentials);
      JSONObject userAgent = new JSONObject();
      userAgent.put("applicationName", "Zwooshi");
      userAgent.put("applicationVersion", appInfo.getVersion());
      userAgent.put("deviceModel", appInfo.getModel());
      json.put("useragent", userAgent);
      json.put("device", deviceToJson(deviceDetails));
      return json;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing UserAgent to JSON.", e);
    }
    return null;
  }

  /**
   * The name parts are flattened to top-level keys. phoneNumbers is written only when there is at
   * least one number, so an empty collection leaves the key out. parseRemoteContact then reads
   * that absence back as an empty set.
   */
  private static JSONObject remoteContactToJson(RemoteContact contact) {
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("firstName", contact.getContactName().getFirstName());
      jSONObject.put("lastName", contact.getContactName().getLastName());
      jSONObject.put("middleName", contact.getContactName().getMiddleName());
      jSONObject.put("identifier", contact.getEntityName());
      jSONObject.put("serverId", contact.getServerId());
      jSONObject.put("starred", contact.isStarred());
      jSONObject.put("hidden", contact.isHidden());
      JSONArray numbers = phoneNumbersToJson(contact.getPhoneNumbers());
      if (numbers.length() > 0) {
        jSONObject.put("phoneNumbers", numbers);
      }
      return jSONObject;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing RemoteContact to JSON.", e);
    }
    return null;
  }

  /**
   * The NamedCount name becomes the number and its count becomes the numeric type, matching the
   * keys that parsePhoneNumber expects.
   */
  private static JSONObject phoneNumberToJson(NamedCount phoneNumber) {
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("number", phoneNumber.getName());
      jSONObject.put("type", phoneNumber.getCount());
      return jSONObject;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing PhoneNumber to JSON.", e);
    }
    return null;
  }

  /**
   * Adds to the shared interaction object. Number 1 maps to INCOMING and 2 to OUTGOING; any other
   * value, say 5, is logged and sent as UNKNOWN. If interactionToJson failed, null is returned and
   * the type is not added.
   */
  private static JSONObject smsToJson(NumberedSyncRecord smsRecord) {
    JSONObject jSONObject = interactionToJson(smsRecord);
    try {
      if (jSONObject != null) {
        String type = "UNKNOWN";
        switch (smsRecord.getType()) {
        case 1:
          type = "INCOMING";
          break;
        case 2:
          type = "OUTGOING";
          break;
        default:
          Log.w("ZWOOSHI-LOG", "Unknown sms type: " + smsRecord.getType());
          break;
        }
        jSONObject.put("type", type);
        jSONObject.put("message", smsRecord.getBody());
      }
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing Sms to JSON.", e);
    }
    return jSONObject;
  }

  /**
   * Shared base for calls and SMS: the receiving number, the ISO date, an optional embedded
   * contact, and the unhandled flag and count. The contact key is
   * omitted when no contact is attached.
   */
  private static JSONObject interactionToJson(SyncRecord record) {
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("receivingPhoneNumber", record.getNumber());
      jSONObject.put("date", DateFormats.getIsoFormat().format(record.getDate()));
      if (record.getRemoteContact() != null)
        jSONObject.put("contact", remoteContactToJson(record.getRemoteContact()));
      jSONObject.put("unhandled", record.isUnhandled());
      jSONObject.put("count", record.getCount());
      return jSONObject;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing Interaction to JSON.", e);
    }
    return null;
  }

  /**
   * Same pattern as smsToJson, but switching on the call type and with the extra code 3. For
   * example, type 3 yields MISSED, and type 0 logs a warning and yields UNKNOWN.
   */
  private static JSONObject callToJson(PairedSyncRecord callRecord) {
    JSONObject jSONObject = interactionToJson(callRecord);
    try {
      if (jSONObject != null) {
        String type = "UNKNOWN";
        switch (callRecord.getType()) {
        case 1:
          type = "INCOMING";
          break;
        case 2:
          type = "OUTGOING";
          break;
        case 3:
          type = "MISSED";
          break;
        default:
          Log.w("ZWOOSHI-LOG", "Unknown call type: " + callRecord.getType());
          break;
        }
        jSONObject.put("type", type);
      }
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing Call to JSON.", e);
    }
    return jSONObject;
  }

  /**
   * userAgentToJson nests the result under the device key, with each detail getter becoming one
   * field.
   */
  private static JSONObject deviceToJson(DeviceDetails deviceDetails) {
    try {
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("model", deviceDetails.getModel());
      jSONObject.put("identifier", deviceDetails.getIdentifier());
      jSONObject.put("manufacturer", deviceDetails.getManufacturer());
      jSONObject.put("countryCode", deviceDetails.getCountryCode());
      jSONObject.put("languageCode", deviceDetails.getLanguageCode());
      return jSONObject;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when serializing AccessToken to JSON.", e);
    }
    return null;
  }

  /**
   * Always returns a non-null object. When StringUtils.isBlank returns true for the string no parsing is tried,
   * and malformed text is logged and replaced by an empty object. Callers therefore cannot tell
   * malformed input from an empty response.
   */
  public static JSONObject parseJsonObject(String jsonText) {
    if (StringUtils.isBlank(jsonText))
      return new JSONObject();
    try {
      return new JSONObject(jsonText);
    } catch (Exception e) {
      Log.w("ZWOOSHI-LOG", "Returning empty JSONObject, because of error parsing JSON: "
        + jsonText, e);
    }
    return new JSONObject();
  }

  /**
   * Copies each entry as it is. Keys must be Strings or the cast throws ClassCastException, and a
   * JSONException from put reaches the caller. A null map gives an empty object.
   */
  public static JSONObject mapToJson(Map source) throws JSONException {
    JSONObject output = new JSONObject();
    if (source != null) {
      for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
        output.put((String) entry.getKey(), entry.getValue());
      }
    }
    return output;
  }

  /**
   * Compares two JSON values by structure. Two nulls are equal, but a single null is not. Boxed
   * numbers of different classes are compared by value: floating types as doubles, so Float 1.5f
   * equals Double 1.5, and integral types by parsing their text as Long, so Integer 7 equals Long
   * 7L. A floating value against an integral one, such as Double 7.0 against Integer 7, falls
   * through and is unequal because the classes differ.
   */
  public static boolean jsonEquals(Object value0, Object value1) {
    if (value0 == null && value1 == null) {
      return true;
    } else if (value0 == null || value1 == null) {
      return false;
    }

    Class c0 = value0.getClass();
    Class c1 = value1.getClass();

    if (Number.class.isAssignableFrom(c0) && Number.class.isAssignableFrom(c1) && c0 != c1) {
      final boolean double0 = Double.class.isAssignableFrom(c0);
      final boolean float0 = Float.class.isAssignableFrom(c0);
      final boolean double1 = Double.class.isAssignableFrom(c1);
      final boolean float1 = Float.class.isAssignableFrom(c1);

      if (((double0 || float0)) && ((double1 || float1))) {
        double d0 = double0 ? ((Double) value0).doubleValue() : ((Float) value0).floatValue();
        double d1 = double1 ? ((Double) value1).doubleValue() : ((Float) value1).floatValue();
        return Double.valueOf(d0).equals(Double.valueOf(d1));
      } else if (!double0 && !float0 && !double1 && !float1) {
        return Long.valueOf(value0.toString()).equals(Long.valueOf(value1.toString()));
      }
    }
    // From here on, only values of the identical class can match.
    if (c0 == c1) {
      if (JSONObject.class.isAssignableFrom(c0)) {
        JSONObject j0 = (JSONObject) value0;
        JSONObject j1 = (JSONObject) value1;
        boolean equals = false;
        // Objects with different key counts differ. Otherwise the keys of the first object are
        // walked, comparing each value with what opt gives for the same key in the second object;
        // opt yields null where that key is absent.
        if (j0.length() != j1.length()) {
          return false;
        }
        for (Iterator keyIter = j0.keys(); keyIter.hasNext(); ) {
          String key = (String) keyIter.next();
          equals = jsonEquals(j0.opt(key), j1.opt(key));
          if (!equals) {
            return equals;
          }
        }
        return true;
      } else if (JSONArray.class.isAssignableFrom(c0)) {
        JSONArray a0 = (JSONArray) value0;
        JSONArray a1 = (JSONArray) value1;
        int l0 = a0.length();
        int l1 = a1.length();
        // Arrays of different lengths fall through to the final false. Arrays of equal length are
        // compared element by element, in order.
        if (l0 == l1) {
          for (int i = 0; i < l0; i++) {
            boolean equals = jsonEquals(a0.opt(i), a1.opt(i));
            if (!equals) {
              return equals;
            }
          }
          return true;
        }
      } else {
        // Strings, Booleans and numbers of the same class use their own equals.
        return value0.equals(value1);
      }
    }
    return false;
  }

  /**
   * Missing parts get defaults: a soft interval of 180 minutes, a hard interval of 24*60 = 1440
   * minutes, an empty method name and no update hint. A null input gives the same defaults with an
   * empty contact list and an empty context map. A malformed element makes the contact or context
   * parser return null, and that null goes into the payload.
   */
  public static SyncPayload parseSyncResult(JSONObject json) {
    if (json != null) {
      List contactsList = parseRemoteContacts(json.optJSONArray("contacts"));
      Map orderingContexts = parseOrderingContexts(json.optJSONArray("contexts"));
      int softSyncMinutes = json.optInt("softSyncIntervalMinutes", 180);
      int hardSyncMinutes = json.optInt("hardSyncIntervalMinutes", 24 * 60);
      JSONObject syncInfo = json.optJSONObject("syncInfo");
      SyncInfo serverSyncInfo = null;
      if (syncInfo != null)
        serverSyncInfo = new SyncInfo(syncInfo.optString("methodName", ""));
      else
        serverSyncInfo = new SyncInfo("");
      JSONObject updateInfo = json.optJSONObject("updateHint");
      AppUpdateInfo updateHint = null;
      if (updateInfo != null)
        updateHint = new AppUpdateInfo(updateInfo.optString("url"), updateInfo.optString("version"));
      return new SyncPayload(contactsList, orderingContexts,
        softSyncMinutes, hardSyncMinutes, serverSyncInfo, updateHint);
    }
    return new SyncPayload(new ArrayList(), new HashMap(), 180, 24 * 60, new SyncInfo(""), null);
  }

  /**
   * Collects into a TreeSet, so the numbers are kept in NamedCount natural order and entries that
   * order as equal collapse into one. Elements that are not objects, or that lack number or type,
   * parse to null and are skipped with a warning.
   */
  private static Collection parsePhoneNumbers(JSONArray phoneNumbersJSONArray) {
    Collection phoneNumbers = new TreeSet();
    if (phoneNumbersJSONArray != null) {
      for (int i = 0; i < phoneNumbersJSONArray.length(); i++) {
        NamedCount phoneNumber = parsePhoneNumber(phoneNumbersJSONArray.optJSONObject(i));
        if (phoneNumber == null) {
          Log.w("ZWOOSHI-LOG",
            "JsonSerializer.fromJSONtoPhoneNumbers(): Excluding a null phone number.");
        } else {
          phoneNumbers.add(phoneNumber);
        }
      }
    }
    return phoneNumbers;
  }

  /**
   * Null contacts are skipped. If remoteContactToJson fails, its null result is still put into the
   * array.
   */
  public static JSONArray remoteContactsToJson(Collection remoteContacts) {
    JSONArray remoteContactsJSONArray = new JSONArray();
    if (remoteContacts != null) {
      for (Iterator i = remoteContacts.iterator(); i.hasNext(); ) {
        RemoteContact remoteContact = (RemoteContact) i.next();
        if (remoteContact != null) {
          remoteContactsJSONArray.put(remoteContactToJson(remoteContact));
        }
      }
    }
    return remoteContactsJSONArray;
  }

  /**
   * Builds one Place to RankedData entry per context object, with the name resolved through
   * PlaceType.parse. Absent rank or score arrays become empty arrays, and a repeated place
   * overwrites the earlier entry. A missing name or a non-object element discards everything and
   * returns null.
   */
  private static Map parseOrderingContexts(JSONArray contextsArray) {
    try {
      Map contexts = new HashMap();
      for (int i = 0; contextsArray != null && i < contextsArray.length(); i++) {
        JSONObject entryTuple = contextsArray.getJSONObject(i);
        Place place = PlaceType.parse(entryTuple.getString("name"));
        int[] topAll = parseIntArray(entryTuple.optJSONArray("all"));
        int[] topCalls = parseIntArray(entryTuple.optJSONArray("calls"));
        int[] topSms = parseIntArray(entryTuple.optJSONArray("sms"));
        float[] scoreAll = parseFloatArray(entryTuple.optJSONArray("allScore"));
        float[] scoreCalls = parseFloatArray(entryTuple.optJSONArray("callsScore"));
        float[] scoreSms = parseFloatArray(entryTuple.optJSONArray("smsScore"));
        contexts.put(place, new RankedData(topAll, scoreAll, topCalls, scoreCalls, topSms, scoreSms));
      }
      return contexts;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when deserializing OrderingContext from JSON.", e);
    }
    return null;
  }

  /**
   * serverId and identifier are required, so a missing one throws and the contact comes back as
   * null. Name parts default to empty strings and the flags to false. The fourth name part is
   * always empty, and the slot after the phone numbers is always null.
   */
  private static RemoteContact parseRemoteContact(JSONObject json) {
    try {
      RemoteContact remoteContact = new RemoteContact(json.getLong("serverId"),
        json.getString("identifier"),
        new ContactName(json.optString("firstName", ""), json.optString("lastName", ""),
          json.optString("middleName", ""), ""),
        parsePhoneNumbers(json.optJSONArray("phoneNumbers")),
        null,
        json.optBoolean("starred", false),
        json.optBoolean("hidden", false));
      return remoteContact;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when deserializing RemoteContact from JSON.", e);
    }
    return null;
  }

  /**
   * Each element is read as a double and narrowed to float. Any element that is not numeric gives
   * an empty array rather than a partial one; for example, [0.5, "x"] gives length 0.
   */
  private static float[] parseFloatArray(JSONArray jsonArray) {
    if (jsonArray != null)
      try {
        float[] arrayOfFloat = new float[jsonArray.length()];
        for (int i = 0; i < arrayOfFloat.length; i++)
          arrayOfFloat[i] = (float) jsonArray.getDouble(i);
        return arrayOfFloat;
      } catch (JSONException e) {
        Log.e("ZWOOSHI-LOG", "Error when deserializing float array from JSON.", e);
      }
    return new float[0];
  }

  /**
   * A null object, or a missing number or a missing or non-integer type, yields null, which
   * parsePhoneNumbers leaves out.
   */
  private static NamedCount parsePhoneNumber(JSONObject json) {
    try {
      if (json != null)
        return new NamedCount(json.getString("number"), json.getInt("type"));
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG", "Error when deserializing PhoneNumber from JSON.", e);
    }
    return null;
  }

  /**
   * Output order follows the collection's iterator, so a TreeSet from parsePhoneNumbers is written
   * back in sorted order.
   */
  private static JSONArray phoneNumbersToJson(Collection phoneNumbers) {
    JSONArray jSONArray = new JSONArray();
    if (phoneNumbers != null)
      for (Iterator iterator = phoneNumbers.iterator(); iterator.hasNext(); ) {
        NamedCount phoneNumber = (NamedCount) iterator.next();
        jSONArray.put(phoneNumberToJson(phoneNumber));
      }
    return jSONArray;
  }

  /**
   * Same all-or-nothing rule as parseFloatArray: a null input or any non-integer element gives an
   * empty array.
   */
  private static int[] parseIntArray(JSONArray jsonArray) {
    if (jsonArray != null)
      try {
        int[] arrayOfInt = new int[jsonArray.length()];
        for (int i = 0; i < arrayOfInt.length; i++)
          arrayOfInt[i] = jsonArray.getInt(i);
        return arrayOfInt;
      } catch (JSONException e) {
        Log.e("ZWOOSHI-LOG", "Error when deserializing integer array from JSON.", e);
      }
    return new int[0];
  }

  /**
   * Reads an array of key and value objects into a String map, where a later tuple with the same
   * key overwrites an earlier one. Errors propagate instead of being logged here, so
   * parseAccountRegistration fails as a whole.
   */
  private static Map parseStringMap(JSONArray jsonArray) throws JSONException {
    Map map = new HashMap();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject tuple = jsonArray.getJSONObject(i);
        map.put(tuple.getString("key"), tuple.getString("value"));
      }
    }
    return map;
  }

  /**
   * Each element must be a PairedSyncRecord or the cast throws. A null collection gives an empty
   * array.
   */
  public final JSONArray callsToJson(Collection calls) {
    JSONArray jSONArray = new JSONArray();
    if (calls != null)
      for (Iterator localIterator = calls.iterator(); localIterator
        .hasNext(); ) {
        PairedSyncRecord call = (PairedSyncRecord) localIterator
          .next();
        jSONArray.put(callToJson(call));
      }
    return jSONArray;
  }

  /**
   * Each last-synced date is parsed only when StringUtils.isEmpty returns false for its optString value. A
   * present but malformed date throws ParseException, and the whole result becomes null. A missing
   * authToken also gives null, while an invalid one passes on parseAccessData's null. Missing
   * settings give an empty map, and a missing syncResult gives the default payload.
   */
  public final RegistrationResult parseAccountRegistration(
    JSONObject json) {
    try {
      Date lastSyncedCallDate = null;
      if (!StringUtils.isEmpty(json.optString("lastSyncedCallDate")))
        lastSyncedCallDate = DateFormats.getIsoFormat().parse(json.getString("lastSyncedCallDate"));
      Date lastSyncedSmsDate = null;
      if (!StringUtils.isEmpty(json.optString("lastSyncedSmsDate")))
        lastSyncedSmsDate = DateFormats.getIsoFormat().parse(json.getString("lastSyncedSmsDate"));
      // Shift one second past the last synced entries.
      if (lastSyncedCallDate != null)
        lastSyncedCallDate = new Date(lastSyncedCallDate.getTime() + 1000L);
      // For example, a stored time of 12:00:00.000 becomes 12:00:01.000.
      if (lastSyncedSmsDate != null)
        lastSyncedSmsDate = new Date(lastSyncedSmsDate.getTime() + 1000L);
      JSONObject userSettings = json.optJSONObject("userSettings");
      JSONArray jSONArray = null;
      if (userSettings != null)
        jSONArray = userSettings.optJSONArray("settings");
      SyncPayload syncResult = parseSyncResult(json.optJSONObject("syncResult"));
      RegistrationResult accountRegistration = new RegistrationResult(
        parseAccessData(json.getJSONObject("authToken")),
        lastSyncedCallDate, lastSyncedSmsDate,
        parseStringMap(jSONArray),
        syncResult);
      return accountRegistration;
    } catch (JSONException e) {
      Log.e("ZWOOSHI-LOG",
        "Error when deserializing AccountRegistrationResult from JSON.", e);
    } catch (ParseException pe) {
      Log.e("ZWOOSHI-LOG", "Error when parsing date from JSON.", pe);
    }
    return null;
  }

  /**
   * Mirrors callsToJson for NumberedSyncRecord elements, each converted through smsToJson.
   */
  public final JSONArray smsListToJson(Collection smsList) {
    JSONArray jSONArray = new JSONArray();
    if (smsList != null)
      for (Iterator localIterator = smsList.iterator(); localIterator
        .hasNext(); ) {
        NumberedSyncRecord sms = (NumberedSyncRecord) localIterator
          .next();
        jSONArray.put(smsToJson(sms));
      }
    return jSONArray;
  }

  /**
   * Passes the collection to Collections2.transform together with a PhoneNumberToJsonFunction bound to this
   * serializer, whose b method casts each element to StringPair.
   */
  public final Collection transformToJson(Collection phoneNumbers) {
    return Collections2.transform(phoneNumbers, new PhoneNumberToJsonFunction(this));
  }

  static {
    callTypeCodes.put("INCOMING", 1);
    callTypeCodes.put("OUTGOING", 2);
    callTypeCodes.put("MISSED", 3);
  }
}
