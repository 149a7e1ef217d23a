/*
 * Decodes HTML character entities in a string into the text they stand for. It uses two static
 * lookup tables: one keyed by decimal code as text, one keyed by entity name. HtmlTransfer scans
 * the input once, cuts a candidate entity between '&' (or "&#") and a nearby ';', and asks
 * gethtmlChar or gethtmlChar2 for the replacement. Both getters fill the shared maps on first use
 * through inithtmlChar, which fills the code table and then calls inithtmlChar2 for the name
 * table. Plain characters are copied through in order.
 */
package com.zalratec;

import com.ts.ysdw.utility;

import java.util.HashMap;

public class HtmlTransfer {
	/**
	 * Maps a decimal code, without "&#" and ';', to its replacement text. Keys carry no leading
	 * zeros, so "&#060;" slices "060" and finds nothing.
	 */
	static HashMap<String, String> mmapHtmlChars = new HashMap<String, String>();
	/**
	 * Maps an entity name, without '&' and ';', to its replacement text. Lookups are
	 * case-sensitive: "THORN" and "thorn" are separate keys, and "&AMP;" matches nothing.
	 */
	static HashMap<String, String> mmapHtmlChars2 = new HashMap<String, String>();
	/**
	 * Turns true only at the end of inithtmlChar2, after both maps are filled. Both getters test
	 * it so the tables are filled before the first lookup.
	 */
	static boolean sbIsInit = false;

	// Replaces numeric (&#NNN;) and named (&name;) HTML entities with their characters
	public static String HtmlTransfer(String strText) {
		// A null input skips all work and yields null.
		if (strText != null) {
			StringBuffer sb = new StringBuffer();
			// Every charAt(i + k) below is guarded by i + k < nMaxLen, so a '&' near the end of
			// the text is copied rather than read past the end; the same guard keeps each
			// substring in range.
			int nMaxLen = strText.length();
			for (int i = 0; i < strText.length(); i++) {
				if (i + 1 < nMaxLen && strText.charAt(i) == '&'
						&& strText.charAt(i + 1) == '#') {
					String num = "";
					// Accepts "&#" plus 2 to 4 characters then ';', trying the nearest ';' first.
					// "&#60;" has ';' at i+4, giving "60"; "&#8212;" has it at i+6, giving "8212".
					// A five-digit code has no ';' in reach and falls to the else branch.
					if (i + 4 < nMaxLen && strText.charAt(i + 4) == ';') {
						num = strText.substring(i + 2, i + 4);
						// Leaving i on the ';' lets the loop's i++ resume at the character right
						// after the entity.
						i += 4;
					} else if (i + 5 < nMaxLen && strText.charAt(i + 5) == ';') {
						num = strText.substring(i + 2, i + 5);
						i += 5;
					} else if (i + 6 < nMaxLen && strText.charAt(i + 6) == ';') {
						num = strText.substring(i + 2, i + 6);
						i += 6;
					} else {
						// With no ';' in reach, only the '&' is copied here; the '#' is copied on
						// the next pass as an ordinary character.
						sb.append(strText.charAt(i));
						continue;
					}
					if (num != null && num.length() > 0) {
						utility.Log("", "HtmlTransfer1 " + num);
						// gethtmlChar returns "" for a missing key, so an unknown code vanishes
						// together with its "&#" and ';'. For example, "&#99;" adds nothing, and a
						// hex form such as "&#x3C;" slices "x3C", which is no key, so it also
						// vanishes.
						sb.append(gethtmlChar(num));
					}
				} else if (strText.charAt(i) == '&') {
					String name = "";
					// Names of 2 to 7 characters, shortest match first. The characters in between
					// are not checked, so in "a & b; c" the slice " b" is looked up; it is not a
					// name, so the '&' and what follows stay as they are.
					if (i + 3 < nMaxLen && strText.charAt(i + 3) == ';') {
						name = strText.substring(i + 1, i + 3);
						i += 3;
					} else if (i + 4 < nMaxLen && strText.charAt(i + 4) == ';') {
						name = strText.substring(i + 1, i + 4);
						i += 4;
					} else if (i + 5 < nMaxLen && strText.charAt(i + 5) == ';') {
						name = strText.substring(i + 1, i + 5);
						i += 5;
					} else if (i + 6 < nMaxLen && strText.charAt(i + 6) == ';') {
						name = strText.substring(i + 1, i + 6);
						i += 6;
					} else if (i + 7 < nMaxLen && strText.charAt(i + 7) == ';') {
						name = strText.substring(i + 1, i + 7);
						i += 7;
					} else if (i + 8 < nMaxLen && strText.charAt(i + 8) == ';') {
						name = strText.substring(i + 1, i + 8);
						i += 8;
					} else {
						// No ';' lies within seven characters after the '&', so the '&' is copied
						// and scanning goes on with the next character.
						sb.append(strText.charAt(i));
						continue;
					}
					if (name != null && name.length() > 0) {
						utility.Log("", "HtmlTransfer2 " + name);
						// This call runs the lazy fill. It must come before the containsKey test
						// below, which on the very first call would otherwise see an empty map and
						// reject every name.
						String strChar = gethtmlChar2(name);
						// Testing the key rather than the returned text matters because some names
						// map to "": an empty result alone cannot tell "&zwj;" (known, removed)
						// from an unknown name (kept).
						if (mmapHtmlChars2.containsKey(name)) {
							sb.append(strChar);
						} else {
							// Not a name: the '&' is copied and the loop goes on right after it.
							sb.append('&');
							// Moves i back onto the '&' so that i++ resumes just after it. In
							// "&x&lt;" the first '&' slices "x&lt", which is unknown. The scan
							// therefore restarts at 'x' and then decodes "&lt;", giving "&x<".
							i -= name.length() + 1;
						}
					}
				} else {
					sb.append(strText.charAt(i));
				}
			}
			// Logs output and input lengths once per non-null call, after the whole string is
			// scanned.
			utility.Log("", "HtmlTransfer " + sb.length() + " strText:"
					+ strText.length());
			return sb.toString();
		}
		return null;
	}

	/**
	 * Looks up a decimal code string, filling both tables first if sbIsInit is false; an unknown
	 * key yields "" rather than null.
	 */
	static String gethtmlChar(String n) {
		if (!sbIsInit)
			inithtmlChar();
		return mmapHtmlChars.containsKey(n) ? mmapHtmlChars.get(n) : "";
	}

	/**
	 * Same lazy fill as gethtmlChar, then looks up an entity name; an unknown name yields "", so
	 * HtmlTransfer checks the key separately.
	 */
	static String gethtmlChar2(String n) {
		if (!sbIsInit)
			inithtmlChar();
		return mmapHtmlChars2.containsKey(n) ? mmapHtmlChars2.get(n) : "";
	}

	/**
	 * Fills the code table, then calls inithtmlChar2, which sets sbIsInit. A key put twice keeps
	 * its last value; the repeated keys here, such as "62" and "215", carry the same text each
	 * time, so the repeats change nothing.
	 */
	static void inithtmlChar() {
		mmapHtmlChars.put("8194", " ");
		mmapHtmlChars.put("8195", " ");
		mmapHtmlChars.put("160", " ");
		mmapHtmlChars.put("60", "<");
		mmapHtmlChars.put("62", ">");
		mmapHtmlChars.put("38", "&");
		mmapHtmlChars.put("34", "\"");
		mmapHtmlChars.put("62", ">");
		mmapHtmlChars.put("169", "\u00a9");
		mmapHtmlChars.put("174", "\u00ae");
		mmapHtmlChars.put("8482", "\u2122");
		mmapHtmlChars.put("215", "\u00d7");
		mmapHtmlChars.put("247", "\u00f7");
		mmapHtmlChars.put("165", "\uffe5");
		mmapHtmlChars.put("170", "\u00aa");
		mmapHtmlChars.put("175", "\u00af");
		mmapHtmlChars.put("180", "\u00b4");
		mmapHtmlChars.put("185", "\u00b9");
		mmapHtmlChars.put("190", "\u00be");
		mmapHtmlChars.put("195", "\u00c3");
		mmapHtmlChars.put("200", "\u00c8");
		mmapHtmlChars.put("205", "\u00cd");
		mmapHtmlChars.put("210", "\u00d2");
		mmapHtmlChars.put("215", "\u00d7");
		mmapHtmlChars.put("220", "\u00dc");
		mmapHtmlChars.put("225", "\u00e1");
		mmapHtmlChars.put("230", "\u00e6");
		mmapHtmlChars.put("235", "\u00eb");
		mmapHtmlChars.put("240", "\u00f0");
		mmapHtmlChars.put("245", "\u00f5");
		mmapHtmlChars.put("250", "\u00fa");
		mmapHtmlChars.put("255", "\u00ff");
		mmapHtmlChars.put("161", "\u00a1");
		mmapHtmlChars.put("166", "\u00a6");
		mmapHtmlChars.put("171", "\u00ab");
		mmapHtmlChars.put("176", "\u00b0");
		mmapHtmlChars.put("181", "\u00b5");
		mmapHtmlChars.put("186", "\u00ba");
		mmapHtmlChars.put("191", "\u00bf");
		mmapHtmlChars.put("196", "\u00c4");
		mmapHtmlChars.put("201", "\u00c9");
		mmapHtmlChars.put("206", "\u00ce");
		mmapHtmlChars.put("211", "\u00d3");
		mmapHtmlChars.put("216", "\u00d8");
		mmapHtmlChars.put("221", "\u00dd");
		mmapHtmlChars.put("226", "\u00e2");
		mmapHtmlChars.put("231", "\u00e7");
		mmapHtmlChars.put("236", "\u00ec");
		mmapHtmlChars.put("241", "\u00f1");
		mmapHtmlChars.put("246", "\u00f6");
		mmapHtmlChars.put("251", "\u00fb");
		mmapHtmlChars.put("162", "\uffe0");
		mmapHtmlChars.put("167", "\u00a7");
		mmapHtmlChars.put("172", "\u00ac");
		mmapHtmlChars.put("177", "\u00b1");
		mmapHtmlChars.put("182", "\u00b6");
		mmapHtmlChars.put("187", "\u00bb");
		mmapHtmlChars.put("192", "\u00c0");
		mmapHtmlChars.put("197", "\u00c5");
		mmapHtmlChars.put("202", "\u00ca");
		mmapHtmlChars.put("207", "\u00cf");
		mmapHtmlChars.put("212", "\u00d4");
		mmapHtmlChars.put("217", "\u00d9");
		mmapHtmlChars.put("222", "\u00de");
		mmapHtmlChars.put("227", "\u00e3");
		mmapHtmlChars.put("232", "\u00e8");
		mmapHtmlChars.put("237", "\u00ed");
		mmapHtmlChars.put("242", "\u00f2");
		mmapHtmlChars.put("247", "\u00f7");
		mmapHtmlChars.put("252", "\u00fc");
		mmapHtmlChars.put("163", "\u00a3");
		mmapHtmlChars.put("168", "\u00a8");
		// Code 173 maps to a plain '-', so the entity always leaves a visible hyphen.
		mmapHtmlChars.put("173", "-");
		mmapHtmlChars.put("178", "\u00b2");
		mmapHtmlChars.put("183", "\u00b7");
		mmapHtmlChars.put("188", "\u00bc");
		mmapHtmlChars.put("193", "\u00c1");
		mmapHtmlChars.put("198", "\u00c6");
		mmapHtmlChars.put("203", "\u00cb");
		mmapHtmlChars.put("208", "\u00d0");
		mmapHtmlChars.put("213", "\u00d5");
		mmapHtmlChars.put("218", "\u00da");
		mmapHtmlChars.put("223", "\u00df");
		mmapHtmlChars.put("228", "\u00e4");
		mmapHtmlChars.put("233", "\u00e9");
		mmapHtmlChars.put("238", "\u00ee");
		mmapHtmlChars.put("243", "\u00f3");
		mmapHtmlChars.put("248", "\u00f8");
		mmapHtmlChars.put("253", "\u00fd");
		mmapHtmlChars.put("164", "\u00a4");
		mmapHtmlChars.put("169", "\u00a9");
		mmapHtmlChars.put("174", "\u00ae");
		mmapHtmlChars.put("179", "\u00b3");
		mmapHtmlChars.put("184", "\u00b8");
		mmapHtmlChars.put("189", "\u00bd");
		mmapHtmlChars.put("194", "\u00c2");
		mmapHtmlChars.put("199", "\u00c7");
		mmapHtmlChars.put("204", "\u00cc");
		mmapHtmlChars.put("209", "\u00d1");
		mmapHtmlChars.put("214", "\u00d6");
		mmapHtmlChars.put("219", "\u00db");
		mmapHtmlChars.put("224", "\u00e0");
		mmapHtmlChars.put("229", "\u00e5");
		mmapHtmlChars.put("234", "\u00ea");
		mmapHtmlChars.put("239", "\u00ef");
		mmapHtmlChars.put("244", "\u00f4");
		mmapHtmlChars.put("249", "\u00f9");
		mmapHtmlChars.put("254", "\u00fe");
		mmapHtmlChars.put("34", "\"");
		mmapHtmlChars.put("339", "\u0153");// 拉丁小写字母连字
		mmapHtmlChars.put("732", "\u02dc");
		// Codes mapped to "", here and for 8204, 8206 and 8207, remove the entity from the output
		// without leaving any character.
		mmapHtmlChars.put("8205", "");// zwj
		mmapHtmlChars.put("8216", "\u2018");
		mmapHtmlChars.put("8222", "\u201e");
		mmapHtmlChars.put("8250", "\u203a");
		mmapHtmlChars.put("38", "&");
		mmapHtmlChars.put("352", "\u0160");// 拉丁大写字母S上颚音
		mmapHtmlChars.put("8194", " ");// 半角空格（比常规空格宽）
		mmapHtmlChars.put("8206", "");// lrm
		mmapHtmlChars.put("8217", "\u2019");
		mmapHtmlChars.put("8224", "\u2020");
		mmapHtmlChars.put("8364", "\u20ac");
		mmapHtmlChars.put("60", "<");
		mmapHtmlChars.put("353", "\u0161");
		mmapHtmlChars.put("8195", " ");// 全角空格
		mmapHtmlChars.put("8207", "");// rlm
		mmapHtmlChars.put("8218", "\u201a");
		mmapHtmlChars.put("8225", "\u2021");
		mmapHtmlChars.put("62", ">");
		mmapHtmlChars.put("376", "\u0178");
		mmapHtmlChars.put("8201", " ");// 窄空格
		// 8211 maps to a plain '-' rather than to a separate dash character.
		mmapHtmlChars.put("8211", "-");// 短横线
		mmapHtmlChars.put("8220", "\u201c");
		mmapHtmlChars.put("8240", "\u2030");
		mmapHtmlChars.put("338", "\u0152");
		mmapHtmlChars.put("710", "\u02c6");
		mmapHtmlChars.put("8204", "");// 不连字
		mmapHtmlChars.put("8212", "\u2014");// 长破折号
		mmapHtmlChars.put("8221", "\u201d");
		mmapHtmlChars.put("8249", "\u2039");
		inithtmlChar2();
	}

	/**
	 * Fills the name table and then sets sbIsInit. Every key here is 2 to 6 characters long,
	 * inside the 2-to-7 window that HtmlTransfer can slice between '&' and ';'.
	 */
	static void inithtmlChar2() {
		mmapHtmlChars2.put("ensp", " ");// 半角空格（比常规空格宽）
		mmapHtmlChars2.put("emsp", " ");
		mmapHtmlChars2.put("nbsp", " ");
		mmapHtmlChars2.put("lt", "<");
		mmapHtmlChars2.put("gt", ">");
		mmapHtmlChars2.put("amp", "&");
		mmapHtmlChars2.put("quot", "\"");
		mmapHtmlChars2.put("copy", "\u00a9");
		mmapHtmlChars2.put("reg", "\u00ae");
		mmapHtmlChars2.put("times", "\u00d7");
		mmapHtmlChars2.put("divide", "\u00f7");
		mmapHtmlChars2.put("yen", "\uffe5");
		// "ordf" and "ordm" map to the plain letters "a" and "o".
		mmapHtmlChars2.put("ordf", "a");
		mmapHtmlChars2.put("macr", "\u02c9");
		mmapHtmlChars2.put("acute", "\u2032");
		mmapHtmlChars2.put("sup1", "\u00b9");
		mmapHtmlChars2.put("frac34", "\u00be");
		mmapHtmlChars2.put("Atilde", "\u00c3");
		mmapHtmlChars2.put("Egrave", "\u00c8");
		mmapHtmlChars2.put("Iacute", "\u00cd");
		mmapHtmlChars2.put("Ograve", "\u00d2");
		mmapHtmlChars2.put("times", "\u00d7");
		mmapHtmlChars2.put("Uuml", "\u00dc");
		mmapHtmlChars2.put("aacute", "\u00e1");
		mmapHtmlChars2.put("aelig", "\u00e6");
		mmapHtmlChars2.put("euml", "\u00eb");
		mmapHtmlChars2.put("eth", "\u00f0");
		mmapHtmlChars2.put("otilde", "\u00f5");
		mmapHtmlChars2.put("uacute", "\u00fa");
		mmapHtmlChars2.put("yuml", "\u00ff");
		mmapHtmlChars2.put("iexcl", "\u00a1");
		mmapHtmlChars2.put("brvbar", "\u00a6");
		mmapHtmlChars2.put("laquo", "\u00ab");
		mmapHtmlChars2.put("deg", "\u00b0");
		mmapHtmlChars2.put("micro", "\u03bc");// micro greek
		mmapHtmlChars2.put("ordm", "o");
		mmapHtmlChars2.put("iquest", "\u00bf");
		mmapHtmlChars2.put("Auml", "\u00c4");
		mmapHtmlChars2.put("Eacute", "\u00c9");
		mmapHtmlChars2.put("Icirc", "\u00ce");
		mmapHtmlChars2.put("Oacute", "\u00d3");
		mmapHtmlChars2.put("Oslash", "\u00d8");
		mmapHtmlChars2.put("Yacute", "\u00dd");
		mmapHtmlChars2.put("acirc", "\u00e2");
		mmapHtmlChars2.put("ccedil", "\u00e7");
		mmapHtmlChars2.put("igrave", "\u00ec");
		mmapHtmlChars2.put("ntilde", "\u00f1");
		mmapHtmlChars2.put("ouml", "\u00f6");
		mmapHtmlChars2.put("ucirc", "\u00fb");
		mmapHtmlChars2.put("cent", "\u00a2");// 分币符号
		mmapHtmlChars2.put("sect", "\u00a7");
		mmapHtmlChars2.put("not", "\u00ac");
		mmapHtmlChars2.put("plusmn", "\u00b1");
		mmapHtmlChars2.put("para", "\u00b6");// 段落符号
		mmapHtmlChars2.put("raquo", "\u00bb");
		mmapHtmlChars2.put("Agrave", "\u00c0");
		mmapHtmlChars2.put("Aring", "\u00c5");
		mmapHtmlChars2.put("Ecirc", "\u00ca");
		mmapHtmlChars2.put("Iuml", "\u00cf");
		mmapHtmlChars2.put("Ocirc", "\u00d4");
		mmapHtmlChars2.put("Ugrave", "\u00d9");
		mmapHtmlChars2.put("THORN", "\u00de");// Icelandic
		mmapHtmlChars2.put("atilde", "\u00e3");
		mmapHtmlChars2.put("egrave", "\u00e8");
		mmapHtmlChars2.put("iacute", "\u00ed");
		mmapHtmlChars2.put("ograve", "\u00f2");
		mmapHtmlChars2.put("divide", "\u00f7");
		mmapHtmlChars2.put("uuml", "\u00fc");
		mmapHtmlChars2.put("pound", "\uffe1");
		mmapHtmlChars2.put("uml", "\u00a8");
		mmapHtmlChars2.put("shy", "-");
		mmapHtmlChars2.put("sup2", "\u00b2");
		mmapHtmlChars2.put("middot", "\u00b7");
		mmapHtmlChars2.put("frac14", "\u00bc");
		mmapHtmlChars2.put("Aacute", "\u00c1");
		mmapHtmlChars2.put("AElig", "\u00c6");// Ash (Capital AE)
		mmapHtmlChars2.put("Euml", "\u00cb");
		mmapHtmlChars2.put("ETH", "\u00d0");// eth
		mmapHtmlChars2.put("Otilde", "\u00d5");
		mmapHtmlChars2.put("Uacute", "\u00da");
		mmapHtmlChars2.put("szlig", "\u00df");
		mmapHtmlChars2.put("auml", "\u00e4");
		mmapHtmlChars2.put("eacute", "\u00e9");
		mmapHtmlChars2.put("icirc", "\u00ee");
		mmapHtmlChars2.put("oacute", "\u00f3");
		mmapHtmlChars2.put("oslash", "\u00f8");
		mmapHtmlChars2.put("yacute", "\u00fd");
		mmapHtmlChars2.put("curren", "\u00a4");// 货币符号
		mmapHtmlChars2.put("copy", "\u00a9");
		mmapHtmlChars2.put("reg", "\u00ae");
		mmapHtmlChars2.put("sup3", "\u00b3");
		mmapHtmlChars2.put("cedil", "\u00b8");
		mmapHtmlChars2.put("frac12", "\u00bd");
		mmapHtmlChars2.put("Acirc", "\u00c2");
		mmapHtmlChars2.put("Ccedil", "\u00c7");
		mmapHtmlChars2.put("Igrave", "\u00cc");
		mmapHtmlChars2.put("Ntilde", "\u00d1");
		mmapHtmlChars2.put("Ouml", "\u00d6");
		mmapHtmlChars2.put("Ucirc", "\u00db");
		mmapHtmlChars2.put("agrave", "\u00e0");
		mmapHtmlChars2.put("aring", "\u00e5");
		mmapHtmlChars2.put("ecirc", "\u00ea");
		mmapHtmlChars2.put("iuml", "\u00ef");
		mmapHtmlChars2.put("ocirc", "\u00f4");
		mmapHtmlChars2.put("ugrave", "\u00f9");
		mmapHtmlChars2.put("thorn", "\u00fe");
		mmapHtmlChars2.put("quot", "\"");
		mmapHtmlChars2.put("oelig", "\u0153");// 拉丁小写字母连字 oe
		mmapHtmlChars2.put("tilde", "\u02dc");
		// Names mapped to "", such as zwj, lrm, rlm and zwnj, drop the entity entirely; only the
		// containsKey test in HtmlTransfer keeps them from being copied back as literal text.
		mmapHtmlChars2.put("zwj", "");// 零宽连接符
		mmapHtmlChars2.put("lsquo", "\u2018");// 单左引号
		mmapHtmlChars2.put("bdquo", "\u201e");// 双下9引号
		mmapHtmlChars2.put("rsaquo", "\u203a");// 右角括号
		mmapHtmlChars2.put("Scaron", "\u0160");// 带caron的大写S
		mmapHtmlChars2.put("ensp", " ");// 半角空格
		mmapHtmlChars2.put("lrm", "");// 从左到右标记
		mmapHtmlChars2.put("rsquo", "\u2019");
		mmapHtmlChars2.put("dagger", "\u2020");
		mmapHtmlChars2.put("euro", "\u20ac");// 欧元符
		mmapHtmlChars2.put("lt", "<");// 左角括号
		mmapHtmlChars2.put("scaron", "\u0161");// 带caron的小写s
		mmapHtmlChars2.put("emsp", " ");// 全角空格
		mmapHtmlChars2.put("rlm", "");// 从右到左标记
		mmapHtmlChars2.put("sbquo", "\u201a");// 单下9引号
		mmapHtmlChars2.put("Dagger", "\u2021");
		mmapHtmlChars2.put("gt", ">");// 右角括号
		mmapHtmlChars2.put("Yuml", "\u0178");// 带分音符的大写y
		mmapHtmlChars2.put("thinsp", " ");// 窄空格
		mmapHtmlChars2.put("ndash", "-");
		mmapHtmlChars2.put("ldquo", "\u201c");
		mmapHtmlChars2.put("permil", "\u2030");
		mmapHtmlChars2.put("OElig", "\u0152");// 拉丁大写字母OE
		mmapHtmlChars2.put("circ", "\u02c6");
		mmapHtmlChars2.put("zwnj", "");// 零宽不连字
		mmapHtmlChars2.put("mdash", "\u2014");
		mmapHtmlChars2.put("rdquo", "\u201d");
		mmapHtmlChars2.put("lsaquo", "\u2039");// 左角括号
		// Set last so that a getter seeing true finds both maps complete.
		sbIsInit = true;
	}
}
