/*
 * Static text helpers that pull phone numbers from free text, test for Chinese characters and
 * e-mail format, and find listed words in text. For word search, non-blank lines read from a file
 * or stream are turned by makePattern into one alternation regex in which each word's characters
 * may be separated by whitespace. That compiled pattern is cached in the static sensitWordPattern
 * after the first successful load and reused by every later call, whatever source is passed.
 * doFilter returns all matches joined by newlines, or null when nothing matches.
 */
package com.belbetra.cm.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

	private static RegexHelper mRegexHelper;
	private static Pattern sensitWordPattern;

	private RegexHelper() {

	}

	/**
	 * Creates the instance lazily on first call; every other method in this class is static, so
	 * the instance holds no state.
	 */
	public static RegexHelper getInstance() {
		if (mRegexHelper == null) {
			mRegexHelper = new RegexHelper();
		}
		return mRegexHelper;
	}

	/**
	 * 匹配一些不规范的电话号码
	 * 区号为1-5个数字，区号与号码之间可以有连字符"-"，例如0371-10010；
	 * 没有连字符且不是11位的号码会补上找到的第一个区号
	 * @param sContent
	 *            要解析的内容
	 * @return 找到的号码，没有则返回null
	 */
	public static String[] parsePhoneNumbers(String sContent) {
		// Parentheses are stripped first, so "(0371)" becomes "0371" and the optional \( and \) in
		// the patterns below have nothing left to match.
		sContent = sContent.replaceAll("\\(|\\)", "");
		// Captures 1 to 5 digits that are not preceded by a digit and are followed by one or more
		// hyphens and more digits; for "tel 0371-10010" group 1 is "0371".
		Pattern oPattern = Pattern.compile("(?<=^|\\D)\\(?(\\d{1,5})\\)?(?=\\-+\\d+)");
		Matcher oMatcher = oPattern.matcher(sContent);

		String sAddCode = null;
		// 获取第一个匹配到的区域号码
		while (oMatcher.find()) {
			sAddCode = oMatcher.group(1);
			if (!TextUtils.isEmpty(sAddCode)) {
				System.out.println("find region : " + sAddCode);
				// Only the first area code found is kept and reused for every number below.
				break;
			}
		}

		// 重新匹配电话号码
		oPattern = Pattern.compile("(?<!\\d|\\-)\\(?\\d{1,5}\\)?(\\-+\\d+)+(?!\\d|\\-)|(?<!\\d|\\-)\\d+(?!\\d|\\-)");
		oMatcher = oPattern.matcher(sContent);

		List<String> lPhoneNumbers = new ArrayList<String>();
		String sNumberTmp = "";
		// Each match is either a hyphenated run of digit groups or a bare digit run with no digit
		// or hyphen on either side. Hyphens are removed, so "0371-10010" becomes "037110010". A
		// bare run that is not 11 long gets the area code prefixed, so "10086" with code "0371"
		// becomes "037110086"; an 11-digit run is kept as it is.
		while (oMatcher.find()) {
			sNumberTmp = oMatcher.group(0);
			if (sNumberTmp == null || sNumberTmp.trim().length() <= 0) {
				continue;
			}
			if (sNumberTmp.contains("-")) {
				sNumberTmp = sNumberTmp.replaceAll("-", "");
			} else if (!TextUtils.isEmpty(sAddCode) && sNumberTmp.trim().length() != 11) {
				// 非11位的号码补上区号
				sNumberTmp = sAddCode + sNumberTmp;
			}
			lPhoneNumbers.add(sNumberTmp);
		}

		if (lPhoneNumbers.size() > 0) {
			return lPhoneNumbers.toArray(new String[lPhoneNumbers.size()]);
		} else {
			System.out.println("no phone number!");
			// Returns null rather than an empty array when nothing is found.
			return null;
		}
	}

	/**
	 * Returns true at the first character that isChinese accepts; null or empty input gives false.
	 */
	public static boolean containsChinese(String s) {
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (isChinese(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEmailFormat(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// The local part is alphanumeric runs, each optionally followed by one of '-', '|' or '.',
		// and it must end on an alphanumeric. Each domain label may hold one inner hyphen, and the
		// last label must be 2 or more letters; matches() requires the whole string to fit.
		String RE = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		// Compile regular expression
		Pattern pattern = Pattern.compile(RE);

		// Match the given input against regular expression
		Matcher matcher = pattern.matcher(str);

		// Check if pattern matches
		if (matcher.matches())
			return true;
		else
			return false;
	}

	/**
	 * 构造正则表达式
	 * 
	 * @param s
	 *            输入的一个词组
	 * @return
	 */
	private static String makePattern(List<String> s) {
		// A null or empty list yields no pattern.
		if (s == null || s.size() <= 0) { 
			return null;
		}
		Iterator<String> it = s.iterator();
		StringBuffer pattern = new StringBuffer(1024);
		pattern.append("(");
		int index = 0;
		while (it.hasNext()) {
			String word = it.next();
			int len = word.length();
			// Each character is escaped and joined to the next with \s*, so ["ab","c"] becomes
			// "(a\s*b|c)", and "a b" also matches the first word.
			for (int i = 0; i < len; i++) {
				if (i == 0)
					pattern.append(quoteChar(word.charAt(i)));
				else {
					pattern.append("\\s*");
					pattern.append(quoteChar(word.charAt(i)));
				}
			}
			// The bar is added after every word except the last.
			if (pattern.length() > 0 && index != s.size() - 1) {
				pattern.append("|");
			}
			index++;
		}
		// A length of 1 means only "(" was written, for example a list holding one empty word;
		// then null is returned.
		if (pattern.length() > 1) {
			pattern.append(")");
		} else {
			return null;
		}
		return pattern.toString();
	}

	private static String quoteChar(char c) {
		// Regex metacharacters are prefixed with a backslash so that list words match literally.
		return "\\^$.|?*+()[]{}".indexOf(c) >= 0 ? "\\" + c : String.valueOf(c);
	}

	/**
	 * 执行过滤
	 * 
	 * @param sPattern
	 *            简单的正则表达式
	 * @param sContent
	 *            要处理的内容
	 * @return return 符合表达式的内容
	 */
	public static String doFilter(String sPattern, String sContent) {
		// Compiles on every call; callers that filter repeatedly can use the Pattern overload
		// instead.
		Pattern p = Pattern.compile(sPattern);
		return doFilter(p, sContent);
	}

	public static String doFilter(Pattern p, String sContent) {
		// 构造一个新的字符缓存实例到空
		StringBuffer buffer = new StringBuffer(1024);
		Matcher m = p.matcher(sContent);
		// Each match is followed by a newline; the trailing newline is then removed, and no match
		// at all gives null.
		while (m.find()) { // 逐个追加匹配到的内容
			buffer.append(m.group());
			buffer.append("\n");
		}
		if (buffer.length() > 0) {
			// delete the last enter
			int length = buffer.length();
			buffer.delete(length - 1, length);
		}
		if (buffer.length() > 0)
			return buffer.toString();
		else
			return null;
	}

	// 初始化违规文字的正则表达式
	private static void initSensitWordPattern(String filepath) {
		InputStream filestream = null;
		try {
			// Any exception, including a missing file, is printed and leaves the cached pattern
			// unset.
			filestream = new FileInputStream(filepath);
			initSensitWordPattern(filestream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (filestream != null) {
				try {
					filestream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 初始化违规文字的正则表达式
	private static void initSensitWordPattern(InputStream stream) {
		BufferedReader reader = null;
		try {
			// Lines are decoded as UTF-8. Blank lines are skipped, but other lines are kept
			// untrimmed, so surrounding spaces become part of the word. Closing the reader also
			// closes the caller's stream.
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String name = "";
			List<String> ltSensitWords = new ArrayList<String>();
			while ((name = reader.readLine()) != null) {
				if (name.trim().length() > 0)
					ltSensitWords.add(name);
			}
			String sPattern = makePattern(ltSensitWords);
			// With no usable words the cache stays null, so the next call tries to load again.
			if (sPattern != null && sPattern.length() > 0)
				sensitWordPattern = Pattern.compile(sPattern);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String containSensitiveWord(String filepath, String content) {
		if (content == null || content.length() == 0)
			return null;
		// Once the cache is set, filepath is ignored. The result is null for empty content, a
		// failed load, or no match.
		if (sensitWordPattern == null)
			initSensitWordPattern(filepath);
		if (sensitWordPattern == null)
			return null;
		return doFilter(sensitWordPattern, content);
	}

	public static String containSensitiveWord(InputStream stream, String content) {
		if (content == null || content.length() == 0)
			return null;
		// Shares its cache with the file overload, so whichever loads first decides the words for
		// both; the stream is read only while nothing is cached.
		if (sensitWordPattern == null)
			initSensitWordPattern(stream);
		if (sensitWordPattern == null)
			return null;
		return doFilter(sensitWordPattern, content);
	}

	/**
	 * Accepts only U+4E00 to U+9FA5 inclusive; any other character returns false.
	 */
	public static boolean isChinese(char strName) {
		return (strName >= 0x4E00 && strName <= 0x9FA5);
	}
}
