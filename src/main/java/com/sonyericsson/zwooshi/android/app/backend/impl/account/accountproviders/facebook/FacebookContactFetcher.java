/*
 * Matches the phone's contacts against the user's Facebook friends. getContacts builds an SDK
 * object from the token returned by the account provider's getAccessToken. loadFriends takes the
 * friend list from a cache file or from the network and indexes it by name.
 * removeDuplicateContacts drops contacts whose display name another phone contact shares, and
 * matchContacts pairs each remaining contact with exactly one friend. Names on both sides go
 * through normalize before any comparison. The cached JSON stays in the app cache directory until
 * deleteCache removes it.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

public final class FacebookContactFetcher
        implements FacebookContactSource {

    /**
     * Name of the cached file holding the friend list json.
     */
    private static final String CACHE_FACEBOOK_JSON = "facebook-cached-friendlist.json";

    /**
     * The char array containing all separators to remove from a name when comparing names.
     */
    private static final char[] SEPARATORS = ",;.".toCharArray();

    /**
     * The context of the application.
     */
    private final Context context;

    /**
     * Creates a new instance of this class.
     * @param context The context of this application.
     */
    public FacebookContactFetcher(final Context context) {
        this.context = context;
    }

    /**
     * Replaces separators with spaces and normalizes a name for comparison.
     * @param original The string to be normalized.
     * @return The normalized string.
     */
    public static String normalize(final String original) {
        String normalized = original;
        for (char separator : SEPARATORS) {
            // The separators are replaced one after another on the running result, so all three
            // are gone before StringUtils.normalizeSpace and then StringUtils.lowerCase run. That final form is what every name
            // comparison in this class uses.
            normalized = StringUtils.replaceChars(normalized, separator, ' ');
        }
        return StringUtils.lowerCase(
                StringUtils.normalizeSpace(normalized));
    }

    /**
     * Loads Facebook contacts the user is subscribed to.
     * If any doubled names is found they will be removed so they are only filtered once.
     * @param facebook Facebook instance used when connecting to Facebook.
     * @return the Facebook friends, or null if the access token was rejected.
     */
    private Collection loadFriends(final Facebook facebook) {
        // Reads the cache first and falls back to the network, then keys each friend by the raw
        // "first last" name. A name seen a second time is removed from the map and recorded in
        // dupeList. For example, three entries named Anna Berg go through put, then
        // remove-and-record, then skip, so the result holds no Anna Berg at all.
        Map<String, FacebookFriend> contacts = null;
        // Read the names and unique-ids of the user's friends from the cache if present:
        String jsonResponse = readCache(CACHE_FACEBOOK_JSON);
        if (StringUtils.isBlank(jsonResponse)) {
            // If there's no cached file with info on this, retrieve it from Facebook:
            jsonResponse = requestFriendList(facebook);
        }

        contacts = new HashMap<String, FacebookFriend>();
        // jsonResponse is null when neither the cache nor the request produced anything. The empty
        // map then yields an empty collection, and no cache file is written.
        if (jsonResponse != null) {
            // Holds the names already found twice. Without it, a third entry with a removed name
            // would be put back into the map.
            List<String> dupeList = new ArrayList<String>();

            try {
                // A failure reported as FacebookError, whether from this parse or below, is handled by
                // the second catch.
                JSONObject jsonObject = Util.parseJson(jsonResponse);

                JSONArray names = jsonObject.getJSONArray("data");
                int length = names.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject nameObject = names.getJSONObject(i);
                    // getString throws JSONException when any of the four keys is missing, which
                    // ends the whole loop. Friends parsed before that entry stay in the map, and
                    // they are still returned and cached.
                    String firstName = nameObject.getString("first_name");
                    String lastName = nameObject.getString("last_name");
                    String id = nameObject.getString("id");
                    String picture = nameObject.getString("picture");

                    // The key uses the raw, not the normalized, names. So "Anna Berg" and "anna
                    // berg" are two separate keys and do not count as a duplicate pair.
                    String name = firstName + " " + lastName;
                    if (!dupeList.contains(name)) {
                        if (contacts.containsKey(name)) {
                            dupeList.add(name);
                            contacts.remove(name);
                        } else {
                            // Only the decimal hashCode of the picture value is kept. A value
                            // whose hashCode is -42 is stored as "-42", so a changed picture
                            // yields a different hash.
                            contacts.put(name, new FacebookFriend(
                                    new FriendPicture(id, picture == null ? null : Integer.toString(
                                            picture.hashCode())),
                                    firstName, lastName, normalize(firstName),
                                    normalize(lastName)));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.w("ZWOOSHI-LOG",
                    "JSONException exception when getting contacts from Facebook.");
            } catch (FacebookError e) {
                Log.w("ZWOOSHI-LOG",
                    "FacebookError exception when getting contacts from Facebook.");
                // When e.getErrorType() is OAuthException, a broadcast goes out with the platform's
                // account-provider action and remote_account_provider set to "facebook". Returning
                // null makes getContacts return an empty list, and the cache write is skipped.
                if ("OAuthException".equals(e.getErrorType())) {
                    AccountProviderInfo accountProviderInfo =
                        ZwooshiApplication.getInstance(context).getPlatform().getActions();
                    Intent intent = new Intent(accountProviderInfo.loginRequiredAction());
                    intent.putExtra("remote_account_provider", "facebook");
                    context.sendBroadcast(intent);
                    return null;
                }
            }
        }

        // The cache is written only when at least one friend survived. An empty response, or one
        // where every name was a duplicate, leaves any existing file unchanged. A response that
        // came from the cache is written back as it was.
        Collection toReturn = contacts.values();
        if (toReturn != null && toReturn.size() > 0) {
            // Cache Facebook json if successful.
            byte[] data = jsonResponse.getBytes();

            String message = new StringBuilder().append("Caching Facebook json response as '")
                .append(CACHE_FACEBOOK_JSON).append("'.").toString();

            // Write out the cache:
            FileOutputStream fis = null;
            try {
                fis = new FileOutputStream(
                    context.getCacheDir().getAbsolutePath() + File.separator + CACHE_FACEBOOK_JSON);
                fis.write(data);
            } catch (FileNotFoundException e) {
                Log.e("ZWOOSHI-LOG",
                    "File not found when writing facebook json response to file.", e);
            } catch (IOException e) {
                Log.e("ZWOOSHI-LOG",
                    "Problem when writing facebook json response to file.", e);
            } finally {
                // Closing in finally releases the file even when write fails. A failed close is
                // only logged, because the data has already been handed over.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.w("Error closing Facebook json cache file.",  e);
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Removes duplicate contacts from the Android phone based on name (checking if there's more
     * than one phone contact with a particular name).
     * In theory, contacts with the same name can still be different people
     * (think 'Mark Johnson' and 'Mark Johnson jr'); so when scanning the Android phone's contacts
     * we should make sure we don't get fooled and match contacts against the
     * wrong Facebook contact.
     * We do this by checking whether there's more than one contact with the same name; those should
     * be treated as different people, and therefore skipped for images/download.
     * @param contacts The contacts to remove duplicates from. Cannot be null.
     * @param contentResolver Android contact resolver. Cannot be null.
     * @return a list of contacts without duplicates.
     */
    private static Collection removeDuplicateContacts(final Collection contacts,
            final ContentResolver contentResolver) {
        // Runs one content query per contact and keeps the input order. Contacts whose display
        // name is shared by another phone contact with a phone number are left out.
        List<Contact> prunedList = new ArrayList<Contact>();
        for (Contact contact : (Collection<Contact>)contacts) {
            if (hasDuplicateName(contentResolver, contact)) {
                String message =
                    "Duplicate contact found for '" + contact.getName().getDisplayName()
                        + "', not getting Facebook image for it.";
            } else {
                prunedList.add(contact);
            }
        }
        return prunedList;
    }

    /**
     * Matches contacts on the Android phone against a list of Facebook ID's.
     * Contacts matching more than one Facebook friend are skipped.
     * @param contacts List of contacts on the Android phone.
     * @param facebookFriends List of Facebook friends.
     * @return List of pairs associating contacts with Facebook ID's.
     */
    private static List matchContacts(final Collection contacts,
        final Collection facebookFriends) {
        String message = "Matching '" + facebookFriends.size()
            + "' Facebook contacts against '" + contacts.size()
            + "' Android contacts.";

        ArrayList matchedContacts = new ArrayList();

        // For each contact, the first pass applies one of three rules, chosen by StringUtils.isBlank on each
        // normalized name. A second matching friend in either pass skips the contact entirely
        // rather than picking one of them.
        for (Contact contact : (Collection<Contact>)contacts) {
            ContactName name = new ContactName(contact);
            FacebookFriend bestMatch = null;
            boolean skip = false;
            for (FacebookFriend facebookFriend : (Collection<FacebookFriend>)facebookFriends) {
                boolean matches;
                // With both names present, the contact's first name is compared with each friend's
                // normalizedFirstName and its last name with normalizedLastName, and StringUtils.equals must
                // accept both pairs.
                if (!StringUtils.isBlank(name.firstName) && !StringUtils.isBlank(name.lastName)) {
                    matches = StringUtils.equals(facebookFriend.normalizedFirstName,
                            name.firstName)
                        && StringUtils.equals(facebookFriend.normalizedLastName,
                            name.lastName);
                } else if (!StringUtils.isBlank(name.firstName)) {
                    // Only a first name: it may hold the full Facebook name.
                    matches = StringUtils.equals(name.firstName, (
                            facebookFriend.normalizedFirstName + " " + facebookFriend.normalizedLastName))
                        || StringUtils.equals(name.firstName, (
                            facebookFriend.normalizedLastName + " " + facebookFriend.normalizedFirstName));
                } else if (!StringUtils.isBlank(name.lastName)) {
                    // Only a last name: it may hold the full Facebook name.
                    matches = StringUtils.equals(name.lastName, (
                            facebookFriend.normalizedFirstName + " " + facebookFriend.normalizedLastName))
                        || StringUtils.equals(name.lastName, (
                            facebookFriend.normalizedLastName + " " + facebookFriend.normalizedFirstName));
                } else {
                    // A contact with neither name usable never matches here. The swap pass below
                    // compares its names too.
                    matches = false;
                }
                if (matches) {
                    if (bestMatch != null) { // Multiple matches - skip it and move on!
                        skip = true;
                        break;
                    }
                    bestMatch = facebookFriend;
                }
            }
            if (skip) {
                continue;
            }
            // Runs only when the first pass found nothing. A contact with first name "Berg" and
            // last name "Anna" can then pair with friend Anna Berg, again only if exactly one
            // friend fits.
            if (bestMatch == null) {
                // No match - look for mixups instead
                // (first/last name entered in different fields):
                for (FacebookFriend facebookFriend : (Collection<FacebookFriend>)facebookFriends) {
                    if (StringUtils.equals(facebookFriend.normalizedFirstName, name.lastName)
                        && StringUtils.equals(facebookFriend.normalizedLastName, name.firstName)) {
                        if (bestMatch != null) { // Multiple matches - skip it and move on!
                            skip = true;
                            break;
                        }
                        bestMatch = facebookFriend;
                    }
                }
                if (skip) {
                    continue;
                }
            }
            if (bestMatch != null) {
                String matchMessage = "Found match between Facebook contact '"
                    + bestMatch.firstName
                    + " "
                    + bestMatch.lastName  + "' and Android contact '"
                    + contact.getName().getDisplayName() + "'";

                // Sets the friend's id on the caller's own contact object as a side effect, in
                // addition to returning the pair.
                contact.setFacebookId(bestMatch.picture.id);
                matchedContacts.add(new MatchedContact(contact, bestMatch.picture));
            }
        }
        return matchedContacts;
    }

    /**
     * Delete the cache file.
     * @param context The context to get cache dir from.
     */
    public static void deleteCache(final Context context) {
        File jsonFile = new File(
                context.getCacheDir().getAbsolutePath() + File.separator + CACHE_FACEBOOK_JSON);
        // A missing file is not an error. A failed delete is only logged, and the stale file then
        // stays for readCache to find.
        if (jsonFile.exists() && !jsonFile.delete()) {
            Log.w("ZWOOSHI-LOG", "Could not delete cached json file "
                + jsonFile.getAbsolutePath());
        }
    }

    /**
     * Return true if there are more than one contact with the same name as for this contact (this
     * operation will just be done for contacts with a phone number, the other contacts
     * will be ignored).
     * In theory, contacts with the same name can still be different people
     * (think 'Mark Johnson' and 'Mark Johnson jr'); so when scanning the Android phone's contacts
     * we should make sure we don't get fooled and match contacts against the
     * wrong Facebook contact.
     * We do this by checking whether there's more than one contact with the same name;
     * those should be treated as different people, and therefore skipped for images/download.
     * @param contentResolver Android contact resolver.
     * @param contact {@link Contact} to check if there is more than one "person" with same name.
     * @return true if there is more than one person with the same name as this contact parameter.
     */
    private static boolean hasDuplicateName(final ContentResolver contentResolver,
            final Contact contact) {
        boolean anyDuplicatesFound = false;
        // Counts contacts with exactly this display name and HAS_PHONE_NUMBER equal to "1". Two
        // phone contacts named "Mark Johnson" give a count of 2, so both are skipped. A namesake
        // without a phone number does not count.
        Cursor dataCursor = contentResolver.query(
              ContactsContract.Contacts.CONTENT_URI,
              new String[] {
                  ContactsContract.Contacts._ID
              },
              ContactsContract.Contacts.DISPLAY_NAME + " = ? AND "
                      + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
              new String[] {contact.getName().getDisplayName(), "1"}, null);
        // A null cursor counts as no duplicate, so the contact is kept.
        if (dataCursor != null) {
            try {
                // If there's more than one contacts with that name,
                // it means it's a duplicate:
                anyDuplicatesFound = dataCursor.getCount() > 1;
            } finally {
                dataCursor.close();
            }
        }
        return anyDuplicatesFound;
    }

    /**
     * Requests a friendlist from Facebook.
     * @param facebook Facebook instance used when connecting to Facebook.
     * @return a friendlist as json.
     */
    private static String requestFriendList(final Facebook facebook) {
        // Retrieve the user's friends.
        String response = null;
        try {
            Bundle params = new Bundle();
            // These four fields are exactly the keys loadFriends reads with getString. If one is
            // dropped, parsing stops at the first friend.
            String fields = "id,first_name,last_name,picture";
            params.putString("fields", fields);
            response = facebook.request("me/friends", params, "GET");
            String message = "JSON response from Facebook is '" + response + "'";
        } catch (MalformedURLException e) {
            Log.w("ZWOOSHI-LOG",
                "Problem with url when requesting friendlist from Facebook.", e);
        } catch (IOException e) {
            Log.w("ZWOOSHI-LOG",
                "Problem when requesting friendlist from Facebook.", e);
        }
        // Stays null after a URL or IO failure, and loadFriends then returns an empty collection.
        return response;
    }

    /**
     * Reads the Facebook json response from the cache file.
     * @param fileName The name of the file to read.
     * @return The cached json or null if file could not be found or read.
     */
    private String readCache(final String fileName) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(
                context.getCacheDir().getAbsolutePath() + File.separator + fileName);
            String message = "Cached Facebook json response found: '" + fileName + "'.";

            ByteArrayOutputStream baos = null;
            byte[] result = null;
            try {
                baos = new ByteArrayOutputStream();
                IOUtils.copy(is, baos);
                result = baos.toByteArray();
            } catch (IOException ioe) {
                Log.e("ZWOOSHI-LOG", "Problem reading cached json response.", ioe);
                result = null;
            } finally {
                IOUtils.closeQuietly(baos);
            }

            // A zero-length file is treated like a missing one, so loadFriends falls back to the
            // network.
            if (result != null && result.length > 0) {
                return new String(result);
            }
        } catch (FileNotFoundException fnfe) {
            String message = "Cached Facebook json response not found: '" + fileName + "'.";
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    @Override
    public final Collection getContacts(final Collection contacts,
            final AccountProvider accountProvider) {
        // The token comes from getAccessToken on the account provider. When StringUtils.isEmpty holds for it, no
        // SDK object is built and nothing is requested.
        String accessToken = accountProvider.getAccessToken(context);
        if (StringUtils.isEmpty(accessToken)) {
            return new ArrayList();
        }
        // A new SDK object is built for each call, separate from the one in LoginFacebookActivity.
        Facebook facebook = new Facebook(context.getString(R.string.facebook_app_id));
        facebook.setAccessToken(accessToken);

        Collection facebookFriends = loadFriends(facebook);
        // null here means the token was rejected, and loadFriends has already sent its broadcast.
        if (facebookFriends == null || facebookFriends.size() <= 0) {
            return new ArrayList();
        }
        String message =
            "No of Facebook contacts to compare with is '" + facebookFriends.size() + "'";
        // Pruning waits until friends are loaded, so the per-contact queries run only when there
        // is something to match.
        Collection prunedList = removeDuplicateContacts(contacts, context.getContentResolver());
        String prunedMessage = "No of pruned contacts is '" + prunedList.size() + "'";
        return matchContacts(prunedList, facebookFriends);
    }
}
