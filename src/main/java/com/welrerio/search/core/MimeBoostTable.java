/*
 * Keeps a process-wide map from MIME string to boost factor, filled through the add overloads and
 * read by getBoostFactor, which falls back to 1 for unregistered types. The RANK_CATEGORY
 * constants step down by a factor of ten, from 10,000,000 for category 1 to 0.1 for category 9.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.Pair;

import java.util.HashMap;

public class MimeBoostTable {
	private static final HashMap<String, Float> mimeBoostTable = new HashMap<String, Float>();
	
	/**
	 * 排名 = RANK_CATEGORY_1 > RANK_CATEGORY_2 > RANK_CATEGORY_3
	 * > RANK_CATEGORY_4... >RANK_CATEGORY_9.
	 */
	public static final float RANK_CATEGORY_1 = 10000000F;      
	public static final float RANK_CATEGORY_2 = 1000000F;     
	public static final float RANK_CATEGORY_3 = 100000F;       
	public static final float RANK_CATEGORY_4 = 10000F;  	
	public static final float RANK_CATEGORY_5 = 1000F;    
	public static final float RANK_CATEGORY_6 = 100F;    
	public static final float RANK_CATEGORY_7 = 10F;    
	public static final float RANK_CATEGORY_8 = 1F;
	public static final float RANK_CATEGORY_9 = 0.1F;
	
	/**
	 * Returns mime boost factor.
	 * Default is 1 if no boost factor specified.
	 * @param mime the mime
	 * @return boost factor, default is 1F
	 */
	public static float getBoostFactor(String mime){
		Float factor = mimeBoostTable.get(mime);
		// For example, a MIME never passed to add yields 1F.
		return factor == null ? 1F : factor.floatValue();
	}
	
	public static void add(String mime, float boostFactor){
		// Re-adding a MIME replaces its earlier factor.
		mimeBoostTable.put(mime, new Float(boostFactor));
	}
	
	public static void add(Pair<String,Float> mimeBoost){
		add(mimeBoost.key, mimeBoost.value.floatValue());
	}
	
	public static void add(Pair<String,Float>[] mimeBoosts){
		// Entries are applied in array order, so a later duplicate wins.
		for(Pair<String,Float> mimeBoost : mimeBoosts)
			add(mimeBoost);
	}
}
