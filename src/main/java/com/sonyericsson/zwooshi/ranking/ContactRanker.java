/*
 * Ranks contacts by summing weighted call records. rank takes the newest record's date and asks
 * the CutoffPolicy for a cutoff. It then walks the records until one predates the cutoff,
 * multiplying each record's InteractionWeight factors and adding the product to that contact's
 * total. The totals become ContactScores, ScoreComparator sorts them highest first, and
 * appendLimited copies them into the caller's list up to limit.
 */
package com.sonyericsson.zwooshi.ranking;

import com.google.common.collect.Collections2;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.calllog.ContactKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactRanker {

    private static final Logger logger = LoggerFactory
            .getLogger(ContactRanker.class);
    private CutoffPolicy cutoff;
    private final int limit;

    public ContactRanker(CutoffPolicy cutoffPolicy, int limit) {
        super();
        cutoff = cutoffPolicy;
        this.limit = limit;
    }

    /**
     * Appends elements of rated to list, stopping once list holds limit elements.
     *
     * @param list
     *            the list to append to.
     * @param rated
     *            the Collection to truncate.
     */
    private void appendLimited(List<ContactScore> list, List<ContactScore> rated) {
        // limit counts entries already in list: with 3 present and limit 5, at most 2 are
        // appended.
        for (ContactScore cs : rated) {
            if (list.size() >= limit) {
                break;
            }
            list.add(cs);
        }
    }

    /**
     * Rank the contacts since the cutoff. Appends at most {@link #limit} entries to the supplied
     * list.
     *
     * @param out
     *            the list supplied. The list may be non-empty.
     * @param weights
     *            contains the weights to use.
     * @param interactions
     *            the CallRecords to consider. The elements are assumed to be ordered in descending
     *            chronological order.
     *
     */
    public final void rank(final List<ContactScore> out, final Collection<InteractionWeight> weights,
            final Iterable<CallRecord> interactions) {

        final List<ContactScore> ranked;
        // interactions is iterated three times, so it must yield a fresh iterator from its start
        // on each call.
        if(interactions.iterator().hasNext()) {

            final Map<ContactKey, Float> scores = new LinkedHashMap<ContactKey, Float>();
            // calculate the weighted sum for all contacts:
            int processed = 0;
            // Because records come newest first, the first one's date is the reference for the
            // cutoff and for every weight.
            final Date today = interactions.iterator().next().getDate();
            final Date cutoffDate = cutoff.cutoffFor(today);
            interactionLoop:
            for (CallRecord interaction : interactions) {
                // A record exactly at the cutoff is kept; the first older one ends the loop, since
                // all following records are older still.
                if (cutoffDate.after(interaction.getDate())) {
                    break;
                }
                ++processed;
                final ContactKey key = interaction.getContact();
                // Records without a contact key contribute no score.
                if (key == null) {
                    continue;
                }

                // Weights multiply: factors 0.5 and 2 give 1.0, and with no weights every record
                // scores 1.
                float score = 1.0f;
                if (weights != null) {
                    for (InteractionWeight iw : weights) {
                        score *= iw.weight(today, interaction);
                        // Once the product is zero no later factor can change it, so the record is
                        // dropped; a contact whose records all weigh zero never enters the map.
                        if (score == 0) {
                            // a zero weight excludes this interaction
                            continue interactionLoop;
                        }
                    }
                }
                if (scores.containsKey(key)) {
                    final float total = scores.get(key);
                    scores.put(key, total + score);
                } else {
                    scores.put(key, score);
                }
            }

            final String summary = "Used " + processed
                    +
                    " interactions to aggregate. Number of unique contacts: "
                    + scores.size();
            // convert to list entries:
            ranked = new ArrayList<ContactScore>(Collections2
                    .transform(scores.entrySet(),
                            new ScoreEntryFunction(this)));
        } else {
            // With no records nothing is appended, so out is left as it was.
            ranked = new ArrayList<ContactScore>();
        }

        // sort them:
        Collections.sort(ranked, new ScoreComparator(this));
        appendLimited(out, ranked);
    }

}
