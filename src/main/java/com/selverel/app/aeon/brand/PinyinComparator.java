/*
 * Orders brands in two tiers: first by the index letter from getSortLetter, with A to Z ascending
 * and # after every letter, then by the lowercase pinyin of the whole name. toPinyin turns each
 * non-ASCII character into the first reading pinyin4j returns, without tone digits, and lowercases
 * the rest. Full-name pinyin is cached per comparator instance, while the static getSortLetter is
 * also used by SortAdapter so its headers match this order.
 */
package com.selverel.app.aeon.brand;

import com.selverel.app.aeon.model.ShopBrand;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 品牌按拼音首字母排序：A 到 Z，非字母开头的（"#"）排在最后；同一字母内按名称拼音排序。
 */
public class PinyinComparator implements Comparator<ShopBrand> {

	/** 名称到拼音的缓存，排序时每个名称只转换一次 */
	private Map<String, String> mPinyinCache = new HashMap<String, String>();

	@Override
	public int compare(ShopBrand o1, ShopBrand o2) {
		String l1 = getSortLetter(o1);
		String l2 = getSortLetter(o2);
		// Example: B against # returns -1 from the second check, so B sorts before #.
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		// Only reached for brands with the same letter; a null name becomes "" and so sorts first
		// within its letter.
		return getPinyin(o1.getShopname()).compareTo(getPinyin(o2.getShopname()));
	}

	private String getPinyin(String name) {
		if (name == null) {
			return "";
		}
		// Each distinct name is converted once and then served from the map for later comparisons.
		String pinyin = mPinyinCache.get(name);
		if (pinyin == null) {
			pinyin = toPinyin(name);
			mPinyinCache.put(name, pinyin);
		}
		return pinyin;
	}

	/**
	 * 品牌的索引字母："A"-"Z" 或 "#"。接口给了字母就用接口的，否则取名称首字的拼音首字母。
	 */
	public static String getSortLetter(ShopBrand brand) {
		if (brand == null) {
			return "#";
		}
		String letter = brand.getSortLetters();
		// A letter from the source is used uppercased as given; a "#" from it falls through, so
		// the name may still yield a letter.
		if (letter != null && !"#".equals(letter)) {
			return letter.toUpperCase(Locale.ENGLISH);
		}
		String name = brand.getShopname();
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		// Only the first character of the trimmed name matters here. Example: "Apple" gives "a"
		// and so "A"; "123" gives "1" and so "#".
		String pinyin = toPinyin(name.trim().substring(0, 1));
		if (pinyin.length() > 0) {
			char c = Character.toUpperCase(pinyin.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/**
	 * 汉字转为拼音（取第一个读音，不带声调数字），其余字符转小写原样保留
	 */
	private static String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyins = null;
			// Only characters outside ASCII are looked up; any lookup error falls back to the
			// lowercased character.
			if (c > 127) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
				} catch (Exception e) {
					pinyins = null;
				}
			}
			if (pinyins != null && pinyins.length > 0 && pinyins[0] != null) {
				for (int j = 0; j < pinyins[0].length(); j++) {
					char p = pinyins[0].charAt(j);
					// Drops the tone number, so a reading such as "zhong1" is appended as "zhong".
					if (!Character.isDigit(p)) {
						sb.append(p);
					}
				}
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
