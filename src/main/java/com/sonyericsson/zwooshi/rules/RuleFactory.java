/*
 * Builds named lists of InteractionWeight rules for ranking interactions with one Place.
 * getRuleSets fills three lists, "all", "calls" and "sms", and each holds the address, age and
 * missed-call rules in that order. The "calls" and "sms" lists first add a type rule, which pairs
 * their filter with the weights 1.0 and 0.01. Each builder creates new objects on every call, so
 * no rule instance is shared between lists.
 */
package com.sonyericsson.zwooshi.rules;

import com.sonyericsson.place.Place;
import com.sonyericsson.zwooshi.curve.ConditionalFunction;
import com.sonyericsson.zwooshi.curve.ConstantFunction;
import com.sonyericsson.zwooshi.curve.CurveDecayFunction;
import com.sonyericsson.zwooshi.curve.ValueCurve;
import com.sonyericsson.zwooshi.ranking.InteractionWeight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class RuleFactory {

	/**
	 * Pairs FavoriteFilter with two decay curves: the first falls to 0.5 at point 20, the second
	 * already at point 4.
	 */
	private InteractionWeight buildAgeRule() {
		InteractionWeight favoriteDecay = new CurveDecayFunction(new ValueCurve()
				.addPoint(0, 1.0f)
				.addPoint(20, 0.5f)
				.addPoint(30, 0.1f));
		
		InteractionWeight shortDecay = new CurveDecayFunction(new ValueCurve()
				.addPoint(0, 1.0f)
				.addPoint(4, 0.5f)
				.addPoint(30, 0.05f));
		
		return new ConditionalFunction(new FavoriteFilter(this), favoriteDecay, shortDecay);
	}
	
	/**
	 * Pairs MissedCallFilter with a steep curve, from 1.0 to 0.1 by point 1, and with a constant
	 * 1.0.
	 */
	private InteractionWeight buildMissedCallRule() {
		InteractionWeight missedCallWeight = new CurveDecayFunction(new ValueCurve()
			.addPoint(0, 1.0f)
			.addPoint(1, 0.1f)
			.addPoint(30, 0.01f));
		
		InteractionWeight defaultWeight = new ConstantFunction(1.0f);
		
		return new ConditionalFunction(new MissedCallFilter(this), missedCallWeight, defaultWeight);
	}
	
	/**
	 * Pairs AddressFilter with the constants 1.0 and 0.01, a hundredfold gap.
	 */
	private InteractionWeight buildAddressRule(Place address) {	
		return new ConditionalFunction(new AddressFilter(this, address), new ConstantFunction(1.0f), new ConstantFunction(0.01f));
	}

	public final Map getRuleSets(Place forAddress) {
		// The map is a HashMap, so the three sets come back in no fixed iteration order.
		Map ruleSets = new HashMap();
		
		{
			Collection all = new ArrayList();		
			all.add(buildAddressRule(forAddress));
			all.add(buildAgeRule());
			all.add(buildMissedCallRule());
			ruleSets.put("all", all);
		}
		
		{
			Collection calls = new ArrayList();	
			calls.add(new ConditionalFunction(new CallFilter(this), new ConstantFunction(1.0f), new ConstantFunction(0.01f)));
			calls.add(buildAddressRule(forAddress));
			calls.add(buildAgeRule());
			calls.add(buildMissedCallRule());
			ruleSets.put("calls", calls);
		}
		
		{
			Collection sms = new ArrayList();
			sms.add(new ConditionalFunction(new SmsFilter(this), new ConstantFunction(1.0f), new ConstantFunction(0.01f)));
			sms.add(buildAddressRule(forAddress));
			sms.add(buildAgeRule());
			sms.add(buildMissedCallRule());
			ruleSets.put("sms", sms);
		}
		
		return ruleSets;
	}
}
