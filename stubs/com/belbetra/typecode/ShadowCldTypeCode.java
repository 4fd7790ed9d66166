// Stands in (under Robolectric) for the native type-code library behind CldTypeCode: answers from
// a small type-code table (type_codes.csv beside this file) with the car or truck set of names,
// second-level names, colours and the codes a name stands for.
package com.belbetra.typecode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CldTypeCode.class)
public class ShadowCldTypeCode {
	/** The list of first-level names (the nearby page's categories). */
	private static final int LIST_FIRST_LEVEL = 4;

	/** A first-level type: its colour and its second-level names in order. */
	private static class Level1 {
		long colour;
		final List<String> children = new ArrayList<String>();
	}

	private static List<String[]> sRows;
	private static int sType;

	@Implementation
	protected static void setType(int type) {
		sType = type;
	}

	@Implementation
	protected static String getTypeName(int list) {
		if (list == LIST_FIRST_LEVEL) {
			return join(new ArrayList<String>(level1().keySet()));
		}
		for (String[] r : rows("L")) {
			if (Integer.parseInt(r[2]) == list) {
				return r[3].replace('|', ',');
			}
		}
		return "";
	}

	@Implementation
	protected static String getLevel2TypeName(int index) {
		Level1 l = level1At(index);
		return l != null ? join(l.children) : "";
	}

	@Implementation
	protected static long getLevel1TextColor(int index) {
		Level1 l = level1At(index);
		return l != null ? l.colour : 0;
	}

	/** The codes a name stands for (a first-level name: those of its second-level types). */
	@Implementation
	protected static String getCodeName(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		if (name.matches("[0-9]+(,[0-9]+)*")) {
			return name;
		}
		Level1 l = level1().get(name);
		List<String> codes = new ArrayList<String>();
		for (String[] r : rows("S")) {
			if (l != null && r[2].equals(name) || r[3].equals(name)) {
				add(codes, r[4]);
			}
		}
		for (String[] r : rows("N")) {
			if (r[2].equals(name)) {
				add(codes, r[3]);
			}
		}
		return join(codes);
	}

	/** Metro lines are not in the table. */
	@Implementation
	protected static long getMetroColor(int typeCode) {
		return 0;
	}

	private static void add(List<String> codes, String field) {
		for (String c : field.split("\\|")) {
			if (!codes.contains(c)) {
				codes.add(c);
			}
		}
	}

	private static String join(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String s : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private static Level1 level1At(int index) {
		List<Level1> all = new ArrayList<Level1>(level1().values());
		return index >= 0 && index < all.size() ? all.get(index) : null;
	}

	private static Map<String, Level1> level1() {
		Map<String, Level1> map = new LinkedHashMap<String, Level1>();
		for (String[] r : rows("C")) {
			Level1 l = new Level1();
			l.colour = Long.parseLong(r[3], 16);
			map.put(r[2], l);
		}
		for (String[] r : rows("S")) {
			Level1 l = map.get(r[2]);
			if (l != null) {
				l.children.add(r[3]);
			}
		}
		return map;
	}

	/** The rows of that kind in the current set. */
	private static List<String[]> rows(String kind) {
		String set = sType == 1 ? "truck" : "car";
		List<String[]> result = new ArrayList<String[]>();
		for (String[] r : load()) {
			if (r[0].equals(kind) && (r[1].equals("*") || r[1].equals(set))) {
				result.add(r);
			}
		}
		return result;
	}

	private static synchronized List<String[]> load() {
		if (sRows != null) {
			return sRows;
		}
		List<String[]> rows = new ArrayList<String[]>();
		InputStream in = ShadowCldTypeCode.class.getResourceAsStream("type_codes.csv");
		if (in != null) {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						rows.add(line.split(","));
					}
				}
				r.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		sRows = rows;
		return rows;
	}
}
