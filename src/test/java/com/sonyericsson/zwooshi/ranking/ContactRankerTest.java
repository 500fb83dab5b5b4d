/*
 * The ranking rules the widgets' offline list rests on: the "all" rule set (age curves, slower for starred
 * contacts, missed-call weight), the 30-day rolling window, the fixed cutoff of the online list and the
 * ranker's limit.
 */
package com.sonyericsson.zwooshi.ranking;

import static org.junit.Assert.assertEquals;

import com.sonyericsson.place.Place;
import com.sonyericsson.place.PlaceType;
import com.sonyericsson.zwooshi.calllog.CallDirection;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.CallType;
import com.sonyericsson.zwooshi.calllog.ContactKey;
import com.sonyericsson.zwooshi.rules.RuleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ContactRankerTest
{
    /**
     * One day in milliseconds, typed long so daysAgo * DAY in Call can't overflow int: 31 days is
     * 2,678,400,000 ms, above Integer.MAX_VALUE.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The fixed instant that every Call's date counts back from, so the records' dates are the
     * same on every run.
     */
    private static final long NOW = 1800000000000L;

    /**
     * The default place's "all" rule set, cast unchecked to the collection type that rank takes;
     * both tests rank with it.
     */
    @SuppressWarnings("unchecked")
    private static final Collection<InteractionWeight> ALL =
        (Collection<InteractionWeight>) new RuleFactory().getRuleSets(PlaceType.DEFAULT).get("all");

    @Test
    public void starredDecaySlowerMissedCallsWeighLessAndOldRecordsDropOut()
    {
        Contact anchor = new Contact("anchor", false);
        Contact plain = new Contact("plain", false);
        Contact starred = new Contact("starred", true);
        Contact missed = new Contact("missed", false);
        Contact old = new Contact("old", false);
        List<ContactScore> out = new ArrayList<ContactScore>();

        // Limit 10 is above the four contacts that score, so only the window and the weights
        // decide who shows: old's call at day 31 falls outside the 30-day window and leaves no
        // entry.
        new ContactRanker(new RollingWindowCutoffPolicy(), 10).rank(out, ALL, Arrays.<CallRecord>asList(
            new Call(anchor, 0, CallType.SMS, CallDirection.INCOMING),
            new Call(missed, 1, CallType.CALL, CallDirection.MISSED),
            new Call(plain, 4, CallType.CALL, CallDirection.OUTGOING),
            new Call(starred, 4, CallType.CALL, CallDirection.INCOMING),
            new Call(starred, 20, CallType.SMS, CallDirection.OUTGOING),
            new Call(old, 31, CallType.CALL, CallDirection.INCOMING)));

        // fast curve: day 4 = .5; slow curve: day 4 = .9, day 20 = .5; missed: day 1 = .875 (age) x .1
        assertEquals("[starred 1.4, anchor 1.0, plain 0.5, missed 0.0875]", describe(out));
    }

    @Test
    public void limitCountsWhatTheListAlreadyHoldsAndAFixedCutoffHolds()
    {
        Contact a = new Contact("a", false);
        Contact b = new Contact("b", false);
        List<CallRecord> log = Arrays.<CallRecord>asList(new Call(a, 0, CallType.CALL, CallDirection.INCOMING),
            new Call(b, 1, CallType.CALL, CallDirection.INCOMING));
        // The list starts with one entry, so the ranker's limit counts it as a place already
        // filled.
        List<ContactScore> out = new ArrayList<ContactScore>(
            Arrays.asList(new ContactScore(new Contact("earlier", false), 9f)));

        // Limit 2 with one place taken leaves room for one: a (day 0, 1.0) goes in after earlier
        // and b is left out; the cutoff at the epoch drops neither record.
        new ContactRanker(new FixedCutoffPolicy(new Date(0)), 2).rank(out, ALL, log);
        assertEquals("[earlier 9.0, a 1.0]", describe(out));

        out.clear();
        // Limit 0 adds nothing to the emptied list, even though both records pass the cutoff.
        new ContactRanker(new FixedCutoffPolicy(new Date(0)), 0).rank(out, ALL, log);
        assertEquals("[]", describe(out));

        // The list is still empty here; the cutoff half a day before NOW lets a (at NOW) through
        // and drops b (a day before NOW), and a keeps its full 1.0.
        new ContactRanker(new FixedCutoffPolicy(new Date(NOW - DAY / 2)), 5).rank(out, ALL, log);
        assertEquals("[a 1.0]", describe(out));
    }

    private static String describe(List<ContactScore> scores)
    {
        List<String> out = new ArrayList<String>();
        for (ContactScore score : scores)
        {
            // Rounds to four decimals so float sums print short: starred's 0.9 + 0.5 prints as
            // 1.4, while missed's 0.0875 keeps all its digits.
            out.add(score.getContact() + " " + Math.round(score.getScore() * 10000) / 10000.0);
        }
        return out.toString();
    }

    /** A contact key; starred ones report themselves favorites, as the app's entries do. */
    private static final class Contact implements ContactKey
    {
        private final String name;
        private final boolean starred;

        Contact(String name, boolean starred)
        {
            this.name = name;
            this.starred = starred;
        }

        @Override
        public boolean isFavorite()
        {
            // This flag puts starred on the slower curve: its day-4 call scores 0.9 where plain's
            // scores 0.5.
            return starred;
        }

        @Override
        public String toString()
        {
            // describe prints this name ahead of each score.
            return name;
        }
    }

    /** One call or SMS, some days before NOW. */
    private static final class Call implements CallRecord
    {
        private final Contact contact;
        private final Date date;
        private final CallType type;
        private final CallDirection direction;

        Call(Contact contact, int daysAgo, CallType type, CallDirection direction)
        {
            this.contact = contact;
            this.date = new Date(NOW - daysAgo * DAY);
            this.type = type;
            this.direction = direction;
        }

        @Override
        public Place getAddress()
        {
            // Every record is at the default place, the same place the rule set was fetched for.
            return PlaceType.DEFAULT;
        }

        @Override
        public CallType getType()
        {
            return type;
        }

        @Override
        public CallDirection getDirection()
        {
            return direction;
        }

        @Override
        public ContactKey getContact()
        {
            return contact;
        }

        @Override
        public Date getDate()
        {
            return date;
        }
    }
}
