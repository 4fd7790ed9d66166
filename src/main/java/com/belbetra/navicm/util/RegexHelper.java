/*
 * Static regex helpers for pulling phone numbers out of free text, testing a character range,
 * checking an email shape and finding listed sensitive words. For sensitive words, the loader
 * reads one word per line and makePattern joins the words into a single alternation. The compiled
 * pattern is cached in a static field on first use, and doFilter returns each match on its own
 * line. Once the pattern is cached it is reused, and later path or stream arguments are ignored.
 * getInstance returns an object with no state; every helper is static.
 */
package com.belbetra.navicm.util;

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
	
	private static RegexHelper mRegexHelper = null;
	
	private RegexHelper() {
		
	}
	
	public static RegexHelper getInstance() {
		if (mRegexHelper == null) {
			mRegexHelper = new RegexHelper();
		}
		return mRegexHelper;
	}
	
	/**
	 * Parse phone number ignoring spaces
	 * @param phoneString
	 * @return
	 */
	public static String[] parsePhoneNumbers(String phoneString) {

       // Parentheses are stripped first, so the optional \( and \) in both patterns never meet a
       // literal parenthesis.
       String text = phoneString.replaceAll("\\(|\\)", "");
       
       // The first run of 1 to 5 digits, at the start or after a non-digit and followed by hyphens
       // and digits, becomes the region prefix; phoneString must not be null.
       String regionString = "(?<=^|\\D)\\(?(\\d{1,5})\\)?(?=\\-+\\d+)";
       Pattern pReg = Pattern.compile(regionString);
       Matcher mReg = pReg.matcher(text);
       
       String region = null;
       while (mReg.find()) {
       	region = mReg.group(1);
       	if (!TextUtils.isEmpty(region)) {
       		System.out.println("find region : " + region);
       		break;
       	}
       }

		// Two alternatives, each bounded by neither a digit nor a hyphen: a hyphenated number, or
		// a bare digit run.
		String telString = "(?<!\\d|\\-)\\(?\\d{1,5}\\)?(\\-+\\d+)+(?!\\d|\\-)|(?<!\\d|\\-)\\d+(?!\\d|\\-)";
		Pattern p = Pattern.compile(telString);
		Matcher m = p.matcher(text);
		String[] tel = null;

		List<String> phones = new ArrayList<String>();
		while (m.find()) {
			String phone = m.group(0);
			if (phone != null && phone.trim().length() > 0) {
				// For "010-12345678 or 87654321" the region is "010". The first match becomes
				// "01012345678". The second has 8 digits, not 11, so it becomes "01087654321".
				if (phone.contains("-")) {
					phone = phone.replaceAll("-", "");
				} else if (!TextUtils.isEmpty(region) && !(phone.trim().length() == 11)) {
					phone = region + phone;
				}

				phones.add(phone);
			}
		}

		// No match returns null, not an empty array.
		if (phones.size() > 0) {
			tel = new String[phones.size()];
			tel = phones.<String> toArray(tel);
		} else {
			System.out.println("no phone number!");
		}
		return tel;
	}

	/**
	 * Check whether incoming char is Chinese character
	 * @param ch
	 * @return
	 */
	public static boolean isChinese(char ch) {

		// Compares the char's UTF-16 value against inclusive bounds, one char at a time.
		return ((int) ch >= 19968 && (int) ch <= 40869);
	}
	
	public static boolean containsChinese (String str) {
		boolean isContain = false;
		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < str.length(); i++) {
	    		if(isChinese(str.charAt(i))) {
	    			isContain = true;
	    			break;
				}
	    	}
		}
		
		return isContain;
	}
	
	public static boolean isEmailFormat(String str){
		if (TextUtils.isEmpty(str)) {
			return false;
		}

		// matches() needs the whole string to fit. Before '@' it takes alphanumeric runs joined by
		// single '-', '|' or '.' and ending alphanumeric. After it come domain labels with at most
		// one hyphen each and a final label of two or more letters, so "a.b@x-y.com" passes.
		String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(str);
		return matcher.matches();
	}
	
	/**
	 * Make pattern string by passing keywords list
	 * @param keywords
	 * @return
	 */
	private static String makePattern(List<String> keywords)
	{
	    // Joins all keywords into one group and allows whitespace between characters, e.g.
	    // ["ab","c"] gives "(a\s*b|c)". Regex metacharacters in keywords are escaped.
	    String pattern = null;

	    if (keywords != null && keywords.size() > 0)
	    {
	        // for word pattern as 123, will change it to 1\s*2\s*3
	        int index = 0;
	        Iterator<String> it = keywords.iterator();
	        StringBuffer sbuf = new StringBuffer(1024);
	        sbuf.append("(");
	        while (it.hasNext())
	        {
	            String keyword = it.next();
	            int keywordLen = keyword.length();
	            for (int i = 0; i < keywordLen; i++)
	            {
	                if (i == 0)
	                {
	                    sbuf.append(quoteChar(keyword.charAt(i)));
	                }
	                else
	                {
	                    sbuf.append("\\s*");
	                    sbuf.append(quoteChar(keyword.charAt(i)));
	                }
	            }
	            
	            if(sbuf.length() > 0 && index != keywords.size() - 1) {
	            	sbuf.append("|");
	            }
	            
	            index++;
	        }

	        // The buffer starts with "(", so a length above 1 means some keyword added characters.
	        if (sbuf.length() > 1)
	        {
	            sbuf.append(")");
	            pattern = sbuf.toString();
	        }
	    }

	    return pattern;
	}

	private static String quoteChar(char c) {
		// Backslash-escapes the listed characters, so '.' becomes "\.", and passes every other
		// char through.
		return "\\^$.|?*+()[]{}".indexOf(c) >= 0 ? "\\" + c : String.valueOf(c);
	}
	
	/**
	 * Check input string value whether contains string of matched pattern
	 * @return
	 */
	public static String doFilter(String strPattern, String inputWords) {
		// Compiles on every call; the Pattern overload lets callers reuse a compiled pattern.
		Pattern pattern = Pattern.compile(strPattern);
		return doFilter(pattern, inputWords);
	}
	
	public static String doFilter(Pattern pattern, String inputWords) {
		StringBuffer sbuf = new StringBuffer(1024);
		Matcher matcher = pattern.matcher(inputWords);
		
		// Collects non-overlapping matches left to right, each as matched, so pattern "a\s*b" over
		// "xa bya b" gives "a b\na b".
		while (matcher.find()) {
			sbuf.append(matcher.group());
			sbuf.append("\n");
		}
		
		// delete last "\n"
		if (sbuf.length() > 0) {
			int start = sbuf.length() - "\n".length();
			int end = sbuf.length();
			sbuf.delete(start, end);
		}
		// Null when nothing matched.
		return sbuf.length() > 0 ? sbuf.toString() : null;
	}
	
	private static Pattern sensitWordPattern = null;
	private static void initSensitWordPattern(String path) {
		InputStream input = null;
		try {
			// An open failure is only printed and leaves the pattern null, so the next call tries
			// again.
			input = new FileInputStream(path);
			initSensitWordPattern(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	
	private static void initSensitWordPattern(InputStream input) {
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			List<String> list = new ArrayList<String>();
			String keyword = null;
			// Blank lines are skipped, but kept lines are not trimmed, so their edge spaces become
			// part of the keyword.
			while((keyword = reader.readLine()) != null) {
				if (keyword.trim().length() > 0)
					list.add(keyword);
			}
			
			String strPattern = makePattern(list);
			// An empty list makes makePattern return null, which leaves the cache null and the
			// caller's result null.
			if (strPattern != null && strPattern.length() > 0) {
				sensitWordPattern = Pattern.compile(strPattern);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Check input string words whether contains sensitive words defined in sensit word library,
	 * should init library file first
	 * @param inputWords
	 * @return result string contain sensitive words,each word will be put in new line
	 */
	public static String containSensitiveWord(String path, String inputWords) {
		String result = null;
		if (inputWords != null && inputWords.length() != 0) {
			if (sensitWordPattern == null) {
				initSensitWordPattern(path);
			}
			// library could not be loaded or is empty
			if (sensitWordPattern != null) {
				result = doFilter(sensitWordPattern, inputWords);
			}
		}
		
		return result;
	}
	
	public static String containSensitiveWord(InputStream is, String inputWords) {
		String result = null;
		if (inputWords != null && inputWords.length() != 0) {
			if (sensitWordPattern == null) {
				// The stream is read and closed only when no pattern is cached yet; otherwise it
				// is left untouched.
				initSensitWordPattern(is);
			}
			// library could not be loaded or is empty
			if (sensitWordPattern != null) {
				result = doFilter(sensitWordPattern, inputWords);
			}
		}
		
		return result;
	}
	
}
