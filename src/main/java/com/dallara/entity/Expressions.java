/*
 * Maps chat emoticons between their text codes and their drawable images through two parallel
 * arrays of 108 entries each. Index i links the image in expressionImgs to the bracketed code in
 * expressionImgNames. To convert either way, find the index in one array and read the same index
 * in the other. The arrays must keep the same length and order, so a new emoticon must be appended
 * to both at the same index.
 */
package com.dallara.entity;

import com.norveren.activity.R;

/**
 * 表情：第i个表情的代码为f000~f107中的第i个，两个数组下标一一对应
 */
public class Expressions {

	/**
	 * Image side of the pair: drawable ids in index order, so expressionImgs[0] is f000 and
	 * expressionImgs[107] is f107, matching "[f107]" at index 107 of the code array. Resource ids
	 * are generated at build time and may change between builds. Store or send the bracketed code
	 * and look the id up by index; never keep the id itself. A lookup past index 107 in either
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] expressionImgs = new int[] {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005,
			R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
			R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017,
			R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
			R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029,
			R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,
			R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041,
			R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047,
			R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053,
			R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059,
			R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065,
			R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071,
			R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077,
			R.drawable.f078, R.drawable.f079, R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083,
			R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087, R.drawable.f088, R.drawable.f089,
			R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094, R.drawable.f095,
			R.drawable.f096, R.drawable.f097, R.drawable.f098, R.drawable.f099, R.drawable.f100, R.drawable.f101,
			R.drawable.f102, R.drawable.f103, R.drawable.f104, R.drawable.f105, R.drawable.f106, R.drawable.f107 };

	/** 去掉首尾的方括号即为表情代码，如"[f012]" → "f012" */
	public static String[] expressionImgNames = new String[] {
			"[f000]", "[f001]", "[f002]", "[f003]", "[f004]", "[f005]",
			"[f006]", "[f007]", "[f008]", "[f009]", "[f010]", "[f011]",
			"[f012]", "[f013]", "[f014]", "[f015]", "[f016]", "[f017]",
			"[f018]", "[f019]", "[f020]", "[f021]", "[f022]", "[f023]",
			"[f024]", "[f025]", "[f026]", "[f027]", "[f028]", "[f029]",
			"[f030]", "[f031]", "[f032]", "[f033]", "[f034]", "[f035]",
			"[f036]", "[f037]", "[f038]", "[f039]", "[f040]", "[f041]",
			"[f042]", "[f043]", "[f044]", "[f045]", "[f046]", "[f047]",
			"[f048]", "[f049]", "[f050]", "[f051]", "[f052]", "[f053]",
			"[f054]", "[f055]", "[f056]", "[f057]", "[f058]", "[f059]",
			"[f060]", "[f061]", "[f062]", "[f063]", "[f064]", "[f065]",
			"[f066]", "[f067]", "[f068]", "[f069]", "[f070]", "[f071]",
			"[f072]", "[f073]", "[f074]", "[f075]", "[f076]", "[f077]",
			"[f078]", "[f079]", "[f080]", "[f081]", "[f082]", "[f083]",
			"[f084]", "[f085]", "[f086]", "[f087]", "[f088]", "[f089]",
			"[f090]", "[f091]", "[f092]", "[f093]", "[f094]", "[f095]",
			"[f096]", "[f097]", "[f098]", "[f099]", "[f100]", "[f101]",
			"[f102]", "[f103]", "[f104]", "[f105]", "[f106]", "[f107]" };
}
