package cnv.hf.widgets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native HF layout loader behind HFJniLoader. It reads a mode's layout from the
 * plain data file named like the loaded path's file name (e.g. "A.lay") under lay/ on the class
 * path (src/main/resources/lay). One entry a line: "type id left top width height name [ids]
 * [flags] [=word]", with "-" for no name. The first line (type 20) is the mode; each layer line
 * (type 14, trailing id: parent layer, 0 or none for a top-level layer) is followed by its
 * widgets; a list (10) or page control (18) lists its item or page layer ids ("5/6": group rows
 * from layer 5, child rows from 6). The flag "hide" starts a widget hidden; "bg" gives a layer a
 * light background, "dark" a dark one with light texts; "lines=N" sizes a text for N lines of its
 * height. The word after "=" is the text of a button or label.
 * <p>As a layout gives them, texts are dark in each state and each button and image has a
 * placeholder picture of its own (a picture number whose code the picture library draws in a
 * hue of its own, its state in its shade).
 */
@Implements(HFJniLoader.class)
public class ShadowHFJniLoader {

	@RealObject
	private HFJniLoader mLoader;

	/** The loaded entries, or null when nothing is loaded. */
	private List<String[]> mLines;

	/** Text colours of the normal, click, focus and disabled states; on a dark layer, the second row. */
	private static final int[][] TEXT_COLOURS = { { 0xFF212121, 0xFF0D47A1, 0xFF0D47A1, 0xFF5F5F5F },
			{ 0xFFFFFFFF, 0xFFB3E5FC, 0xFFB3E5FC, 0xFF90A4AE } };

	/** The background of a layer flagged "bg", and of one flagged "dark". */
	private static final int[] LAYER_COLOURS = { 0xFFF2F2F2, 0xFF37474F };

	/** Per layer id, the line of the widget handed out last. */
	private final Map<Integer, Integer> mCursors = new HashMap<Integer, Integer>();

	@Implementation
	protected long load(String path) {
		mLines = null;
		mCursors.clear();
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		InputStream in = ShadowHFJniLoader.class.getClassLoader().getResourceAsStream("lay/" + name);
		if (in == null) {
			return 0;
		}
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					String[] parts = line.split(" =", 2);
					String[] tokens = parts[0].trim().split("\\s+");
					if (parts.length > 1) {
						tokens = Arrays.copyOf(tokens, tokens.length + 1);
						tokens[tokens.length - 1] = "=" + parts[1].trim();
					}
					lines.add(tokens);
				}
			}
			reader.close();
		} catch (Exception e) {
			return 0;
		}
		mLines = lines;
		return 1;
	}

	@Implementation
	protected void close(long pData) {
		mLines = null;
	}

	@Implementation
	protected int getNumOfLayers(long pData) {
		int count = 0;
		if (mLines != null) {
			for (String[] l : mLines) {
				if (num(l, 0) == 14) {
					count++;
				}
			}
		}
		return count;
	}

	@Implementation
	protected int getOrientation(long pData) {
		String[] mode = mLines == null ? null : mLines.get(0);
		return mode != null && num(mode, 4) > num(mode, 5) ? 1 : 2;
	}

	@Implementation
	protected int hfGetModeData(long pData, Object tModeData) {
		if (mLines == null || num(mLines.get(0), 0) != 20) {
			return 1;
		}
		String[] l = mLines.get(0);
		HFWidgetStorage.HFModeStorage mode = (HFWidgetStorage.HFModeStorage) tModeData;
		mode.setModeId(num(l, 1));
		mode.setWidth(num(l, 4));
		mode.setHeight(num(l, 5));
		mode.setModeName(name(l));
		return 0;
	}

	@Implementation
	protected int hfGetLayerData(long pData, int index, Object tLayerData) {
		int line = layerLine(index, -1);
		if (line < 0) {
			return 1;
		}
		String[] l = mLines.get(line);
		HFWidgetStorage.HFLayerStorage layer = (HFWidgetStorage.HFLayerStorage) tLayerData;
		fill(layer, l);
		List<String> parent = ids(l);
		layer.setParent(parent.isEmpty() ? 0 : Integer.parseInt(parent.get(0)));
		layer.setSubType((short) (layer.getParent() > 0 ? 2 : 1));
		int widgets = 0;
		while (line + 1 + widgets < mLines.size() && num(mLines.get(line + 1 + widgets), 0) != 14) {
			widgets++;
		}
		layer.setNumOfWidgets(widgets);
		if (has(l, "bg") || has(l, "dark")) {
			layer.getDefaultDrawable().setEffect(1);
			layer.getDefaultDrawable().setColor(LAYER_COLOURS[has(l, "dark") ? 1 : 0]);
		}
		return 0;
	}

	/**
	 * Hands out the next widget of the layer whose id is layerId and returns the new cursor; ptr 0
	 * starts the layer again. Each layer keeps its own place, so a layer loaded while another one
	 * is being read (a list's header) does not lose the other's.
	 */
	@Implementation
	protected long getNextWidgetData(long pData, int layerId, long ptr) {
		Object data = null;
		int line = layerLine(-1, layerId);
		if (line >= 0) {
			Integer last = mCursors.get(layerId);
			int next = ptr == 0 || last == null ? line + 1 : last + 1;
			if (next < mLines.size() && num(mLines.get(next), 0) != 14) {
				data = widgetData(mLines.get(next), next, has(mLines.get(line), "dark") ? 1 : 0);
				mCursors.put(layerId, next);
				ptr = next;
			}
		}
		setField(HFJniLoader.class, mLoader, "widgetData", data);
		return ptr;
	}

	private Object widgetData(String[] l, int line, int shade) {
		int type = num(l, 0);
		Object data = mLoader.createWidgetData(type);
		if (data == null) {
			return null;
		}
		fill((HFWidgetStorage.HFBaseStorage) data, l);
		int left = num(l, 2), top = num(l, 3), width = num(l, 4), height = num(l, 5);
		if (data instanceof HFWidgetStorage.HFTextItemStorage) {
			// Text fills the bound, in a size that fits its height.
			HFWidgetStorage.HFTextItemStorage text = (HFWidgetStorage.HFTextItemStorage) data;
			text.getMargin().setLeft(left);
			text.getMargin().setTop(top);
			text.getMargin().setRight(left + width - 1);
			text.getMargin().setBottom(top + height - 1);
			text.getFont().setSize(height / 2 / Math.max(1, flag(l, "lines=")));
			text.setNormalColor(TEXT_COLOURS[shade][0]);
			text.setClickColor(TEXT_COLOURS[shade][1]);
			text.setFocusColor(TEXT_COLOURS[shade][2]);
			text.setDisableColor(TEXT_COLOURS[shade][3]);
			String word = word(l);
			if (word != null) {
				setField(HFWidgetStorage.HFTextItemStorage.class, text, "text", word.toCharArray());
				setField(HFWidgetStorage.HFTextItemStorage.class, text, "textLength", word.length());
			}
		}
		if (has(l, "hide")) {
			((HFWidgetStorage.HFBaseStorage) data).setVisible(0);
		}
		if (type == 1 || type == 8) {
			// The picture's code comes from the mode and the line; a picture number is its code times 10 plus the state.
			int code = 1 + ((mLines.get(0)[6] + "/" + line).hashCode() & 0xFFFFF);
			HFWidgetStorage.HFBaseStorage base = (HFWidgetStorage.HFBaseStorage) data;
			picture(base.getDefaultDrawable(), code, 0, width, height);
			if (data instanceof HFWidgetStorage.HFButtonStorage) {
				HFWidgetStorage.HFButtonStorage button = (HFWidgetStorage.HFButtonStorage) data;
				picture(button.getClickDrawable(), code, 1, width, height);
				picture(button.getFocusDrawable(), code, 2, width, height);
				picture(button.getDisableDrawable(), code, 3, width, height);
			}
		}

		if (data instanceof HFWidgetStorage.HFExpandableListStorage) {
			HFWidgetStorage.HFExpandableListStorage list = (HFWidgetStorage.HFExpandableListStorage) data;
			List<String> items = ids(l);
			int rows = 0;
			for (String item : items) {
				rows += item.indexOf(':') < 0 ? 1 : 0;
			}
			// One row layer: every row is built from it; several: the adapter's row type picks one.
			list.setListStyle(rows > 1 ? 2 : 1);
			for (int i = 7; i < 7 + items.size(); i++) {
				// "3:id" is a header item, "4:id" a footer item, a plain id the rows' item.
				String[] item = items.get(i - 7).split(":");
				HFWidgetStorage.HFExpandableListItemStorage storage =
						(HFWidgetStorage.HFExpandableListItemStorage) list.createItem(i - 7);
				storage.setListItemType(item.length > 1 ? num(item, 0) : 1);
				// "5/6": group rows from layer 5, their child rows from layer 6.
				String[] layers = item[item.length - 1].split("/");
				storage.setGrouplayerId(Integer.parseInt(layers[0]));
				storage.setChildLayerId(Integer.parseInt(layers[layers.length - 1]));
			}
		}
		if (data instanceof HFWidgetStorage.HFPageControlStorage) {
			HFWidgetStorage.HFPageControlStorage pages = (HFWidgetStorage.HFPageControlStorage) data;
			List<String> items = ids(l);
			int[] ids = new int[items.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = Integer.parseInt(items.get(i));
			}
			pages.setNumOfPages(ids.length);
			pages.settPageLayerId(ids);
		}
		return data;
	}

	private static void picture(HFWidgetStorage.HFDrawableStorage drawable, int code, int state, int width, int height) {
		drawable.setEffect(2);
		drawable.setBitmap(code * 10 + state);
		drawable.setWidth(width);
		drawable.setHeight(height);
	}

	private static void setField(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The item or page ids after the name: the tokens that are neither a flag nor the word. */
	private static List<String> ids(String[] l) {
		List<String> ids = new ArrayList<String>();
		for (int i = 7; i < l.length; i++) {
			if (Character.isDigit(l[i].charAt(0))) {
				ids.add(l[i]);
			}
		}
		return ids;
	}

	private static boolean has(String[] l, String flag) {
		for (int i = 7; i < l.length; i++) {
			if (flag.equals(l[i])) {
				return true;
			}
		}
		return false;
	}

	/** The number after a flag such as "lines=2", or 0 when the line has none. */
	private static int flag(String[] l, String name) {
		for (int i = 7; i < l.length; i++) {
			if (l[i].startsWith(name)) {
				return Integer.parseInt(l[i].substring(name.length()));
			}
		}
		return 0;
	}

	private static String word(String[] l) {
		String last = l[l.length - 1];
		return l.length > 7 && last.startsWith("=") ? last.substring(1) : null;
	}

	private static void fill(HFWidgetStorage.HFBaseStorage storage, String[] l) {
		storage.setType((short) num(l, 0));
		storage.setId(num(l, 1));
		storage.setBound(num(l, 2), num(l, 3), num(l, 4), num(l, 5));
		storage.setName(name(l));
		storage.setVisible(1);
	}

	/** The line of the index-th layer, or of the layer with the given id when index is -1. */
	private int layerLine(int index, int id) {
		if (mLines == null) {
			return -1;
		}
		int n = 0;
		for (int i = 0; i < mLines.size(); i++) {
			String[] l = mLines.get(i);
			if (num(l, 0) != 14) {
				continue;
			}
			if (index >= 0 ? n == index : num(l, 1) == id) {
				return i;
			}
			n++;
		}
		return -1;
	}

	private static String name(String[] l) {
		return l.length > 6 && !"-".equals(l[6]) ? l[6] : "";
	}

	private static int num(String[] l, int i) {
		return i < l.length ? Integer.parseInt(l[i]) : 0;
	}
}
