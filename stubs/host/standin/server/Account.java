/*
 * Host stand-in, part of the backend server replacement: one registered account in memory. It holds
 * the tokens issued to it, its user settings, the contacts it knows (uploaded, or embedded in calls
 * and SMS) and the calls and SMS it received, and builds the sync payload from them: every contact,
 * and a DEFAULT context that ranks every contact by recency-decayed counts of its calls ("calls"),
 * its SMS ("sms") and both ("all").
 */
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A registered account and its data. Callers hold the server's lock.
 */
final class Account
{
    /** An interaction counts half after this age, measured back from the newest one received. */
    private static final double HALF_LIFE_MS = 14d * 24 * 60 * 60 * 1000;
    private static final AtomicLong SERVER_IDS = new AtomicLong();

    final long pid;
    final String remoteType;
    /** The remote account: the provider's user, or for Google the token that stands for it. */
    String remoteUser;
    final Set<String> tokens = new HashSet<String>();
    final Map<String, String> settings = new LinkedHashMap<String, String>();

    private final List<Contact> contacts = new ArrayList<Contact>();
    private final Map<String, Contact> byIdentifier = new HashMap<String, Contact>();
    private final List<Interaction> interactions = new ArrayList<Interaction>();
    private final Set<String> received = new HashSet<String>();
    private Long lastCall;
    private Long lastSms;

    Account(long pid, String remoteType, String remoteUser)
    {
        this.pid = pid;
        this.remoteType = remoteType;
        this.remoteUser = remoteUser;
        settings.put("send_email_on_missed_interaction", "false");
    }

    /** A contact the server knows. */
    private static final class Contact
    {
        final long serverId = SERVER_IDS.incrementAndGet();
        String identifier;
        String firstName = "";
        String lastName = "";
        String middleName = "";
        boolean starred;
        boolean hidden;
        final List<Object[]> phones = new ArrayList<Object[]>();

        String name()
        {
            return (firstName + " " + middleName + " " + lastName).replaceAll("\\s+", " ").trim();
        }
    }

    /** A call or SMS received. */
    private static final class Interaction
    {
        boolean sms;
        long date;
        String number;
        String identifier;
        double weight;
    }

    /**
     * Stores a contact as an upload or an interaction carries it, matched by its identifier (the
     * lookup key) or else by the server id it carries; a new one gets a server id. Only an upload
     * changes the hidden flag of a known contact.
     *
     * @param json the contact object
     * @param upload true for an uploaded contact, false for one embedded in a call or SMS
     * @return the identifier, or null when the object has none
     */
    String putContact(Object json, boolean upload)
    {
        if (!(json instanceof Map))
        {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) json;
        String identifier = string(map.get("identifier"));
        if (identifier == null || identifier.isEmpty())
        {
            return null;
        }
        Contact contact = byIdentifier.get(identifier);
        if (contact == null && map.get("serverId") instanceof Number)
        {
            long serverId = ((Number) map.get("serverId")).longValue();
            for (Contact other : contacts)
            {
                if (other.serverId == serverId)
                {
                    contact = other;
                    byIdentifier.remove(other.identifier);
                    break;
                }
            }
        }
        boolean known = contact != null;
        if (!known)
        {
            contact = new Contact();
            contacts.add(contact);
        }
        contact.identifier = identifier;
        byIdentifier.put(identifier, contact);
        contact.firstName = orEmpty(map.get("firstName"));
        contact.lastName = orEmpty(map.get("lastName"));
        contact.middleName = orEmpty(map.get("middleName"));
        contact.starred = Boolean.TRUE.equals(map.get("starred"));
        if (upload || !known)
        {
            contact.hidden = Boolean.TRUE.equals(map.get("hidden"));
        }
        if (map.get("phoneNumbers") instanceof List)
        {
            contact.phones.clear();
            for (Object phone : (List<?>) map.get("phoneNumbers"))
            {
                if (phone instanceof Map && string(((Map<?, ?>) phone).get("number")) != null)
                {
                    Object type = ((Map<?, ?>) phone).get("type");
                    int code = 0;
                    if (type instanceof Number)
                    {
                        code = ((Number) type).intValue();
                    }
                    else if (type != null)
                    {
                        try
                        {
                            code = Integer.parseInt(type.toString().trim());
                        }
                        catch (NumberFormatException e)
                        {
                            code = 0;
                        }
                    }
                    contact.phones.add(new Object[] { string(((Map<?, ?>) phone).get("number")), Integer.valueOf(code) });
                }
            }
        }
        return identifier;
    }

    /**
     * Stores a call or SMS and the contact it carries. One already received (same kind, date,
     * number and type) is not counted again; one without a readable date is left out.
     *
     * @param json the call or SMS object
     * @param sms true for an SMS
     */
    void addInteraction(Object json, boolean sms)
    {
        if (!(json instanceof Map))
        {
            return;
        }
        Map<?, ?> map = (Map<?, ?>) json;
        Date date = parseDate(string(map.get("date")));
        if (date == null)
        {
            return;
        }
        String number = orEmpty(map.get("receivingPhoneNumber"));
        String type = orEmpty(map.get("type"));
        String identifier = putContact(map.get("contact"), false);
        if (!received.add((sms ? "sms|" : "call|") + date.getTime() + "|" + number + "|" + type))
        {
            return;
        }
        Interaction interaction = new Interaction();
        interaction.sms = sms;
        interaction.date = date.getTime();
        interaction.number = number;
        interaction.identifier = identifier;
        int count = map.get("count") instanceof Number ? ((Number) map.get("count")).intValue() : 1;
        interaction.weight = Math.max(1, count) * ("MISSED".equals(type) ? 0.5 : 1.0);
        interactions.add(interaction);
        if (sms)
        {
            lastSms = lastSms == null ? interaction.date : Math.max(lastSms, interaction.date);
        }
        else
        {
            lastCall = lastCall == null ? interaction.date : Math.max(lastCall, interaction.date);
        }
    }

    /**
     * @return the date of the newest call received, ISO, or null if none
     */
    String lastCallDate()
    {
        return lastCall == null ? null : formatDate(lastCall);
    }

    /**
     * @return the date of the newest SMS received, ISO, or null if none
     */
    String lastSmsDate()
    {
        return lastSms == null ? null : formatDate(lastSms);
    }

    /**
     * The number of interactions received.
     *
     * @return calls and SMS counted once each
     */
    int interactionCount()
    {
        return interactions.size();
    }

    /**
     * Builds the sync payload over everything the account holds.
     *
     * @param updateHint the update hint to send, or null for none
     * @param hardSyncIntervalMinutes the hard sync interval to send
     * @return the payload object
     */
    Map<String, Object> payload(Map<String, Object> updateHint, int hardSyncIntervalMinutes)
    {
        int n = contacts.size();
        double[] all = new double[n];
        double[] calls = new double[n];
        double[] sms = new double[n];
        long newest = Math.max(lastCall == null ? Long.MIN_VALUE : lastCall, lastSms == null ? Long.MIN_VALUE : lastSms);
        for (Interaction interaction : interactions)
        {
            int index = indexOf(interaction);
            if (index < 0)
            {
                continue;
            }
            double score = interaction.weight * Math.pow(0.5, (newest - interaction.date) / HALF_LIFE_MS);
            all[index] += score;
            (interaction.sms ? sms : calls)[index] += score;
        }
        List<Object> contactList = new ArrayList<Object>();
        for (Contact contact : contacts)
        {
            contactList.add(toJson(contact));
        }
        Map<String, Object> context = new LinkedHashMap<String, Object>();
        context.put("name", "DEFAULT");
        rank(context, "all", all);
        rank(context, "calls", calls);
        rank(context, "sms", sms);
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("contacts", contactList);
        payload.put("contexts", Collections.singletonList(context));
        payload.put("softSyncIntervalMinutes", Integer.valueOf(180));
        payload.put("hardSyncIntervalMinutes", Integer.valueOf(hardSyncIntervalMinutes));
        Map<String, Object> syncInfo = new LinkedHashMap<String, Object>();
        syncInfo.put("methodName", "decayedCount");
        payload.put("syncInfo", syncInfo);
        if (updateHint != null)
        {
            payload.put("updateHint", updateHint);
        }
        return payload;
    }

    /** Puts every contact index, best first, and the parallel scores under key and key+"Score". */
    private void rank(Map<String, Object> context, String key, final double[] scores)
    {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < scores.length; i++)
        {
            order.add(Integer.valueOf(i));
        }
        Collections.sort(order, (a, b) -> {
            int byScore = Double.compare(scores[b], scores[a]);
            if (byScore != 0)
            {
                return byScore;
            }
            Contact ca = contacts.get(a);
            Contact cb = contacts.get(b);
            if (ca.starred != cb.starred)
            {
                return ca.starred ? -1 : 1;
            }
            int byName = ca.name().compareToIgnoreCase(cb.name());
            return byName != 0 ? byName : a.compareTo(b);
        });
        List<Object> rounded = new ArrayList<Object>();
        for (Integer index : order)
        {
            rounded.add(Double.valueOf(Math.round(scores[index] * 10000d) / 10000d));
        }
        context.put(key, order);
        context.put(key + "Score", rounded);
    }

    /** The contact index of an interaction: its contact's, else the one with its number, else -1. */
    private int indexOf(Interaction interaction)
    {
        if (interaction.identifier != null && byIdentifier.containsKey(interaction.identifier))
        {
            return contacts.indexOf(byIdentifier.get(interaction.identifier));
        }
        String digits = interaction.number.replaceAll("[^0-9]", "");
        if (digits.length() < 3)
        {
            return -1;
        }
        for (int i = 0; i < contacts.size(); i++)
        {
            for (Object[] phone : contacts.get(i).phones)
            {
                String known = ((String) phone[0]).replaceAll("[^0-9]", "");
                if (known.equals(digits) || (Math.min(known.length(), digits.length()) >= 7
                    && (known.endsWith(digits) || digits.endsWith(known))))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    private static Map<String, Object> toJson(Contact contact)
    {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("serverId", Long.valueOf(contact.serverId));
        json.put("identifier", contact.identifier);
        json.put("firstName", contact.firstName);
        json.put("lastName", contact.lastName);
        json.put("middleName", contact.middleName);
        json.put("starred", Boolean.valueOf(contact.starred));
        json.put("hidden", Boolean.valueOf(contact.hidden));
        if (!contact.phones.isEmpty())
        {
            List<Object> phones = new ArrayList<Object>();
            for (Object[] phone : contact.phones)
            {
                Map<String, Object> number = new LinkedHashMap<String, Object>();
                number.put("number", phone[0]);
                number.put("type", phone[1]);
                phones.add(number);
            }
            json.put("phoneNumbers", phones);
        }
        return json;
    }

    private static SimpleDateFormat isoFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static String formatDate(long date)
    {
        return isoFormat().format(new Date(date));
    }

    private static Date parseDate(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            return isoFormat().parse(text);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    private static String string(Object value)
    {
        return value instanceof String ? (String) value : value == null ? null : value.toString();
    }

    private static String orEmpty(Object value)
    {
        String text = string(value);
        return text == null ? "" : text;
    }
}
