package cnv.hf.widgets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native HF layout loader behind HFJniLoader. It reads a mode's layout from the
 * plain data file named like the loaded path's file name (e.g. "A.lay") under lay/ on the class
 * path (src/main/resources/lay). One entry a line: "type id left top width height name [ids]",
 * with "-" for no name. The first line (type 20) is the mode; each layer line (type 14, trailing
 * id: parent layer, 0 or none for a top-level layer) is followed by its widgets; a list (10) or
 * page control (18) lists its item or page layer ids, a text widget (button, label) may give its
 * word.
 */
@Implements(HFJniLoader.class)
public class ShadowHFJniLoader {

	@RealObject
	private HFJniLoader mLoader;

	/** The loaded entries, or null when nothing is loaded. */
	private List<String[]> mLines;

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
					lines.add(line.split("\\s+"));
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
		layer.setParent(num(l, 7));
		layer.setSubType((short) (num(l, 7) > 0 ? 2 : 1));
		int widgets = 0;
		while (line + 1 + widgets < mLines.size() && num(mLines.get(line + 1 + widgets), 0) != 14) {
			widgets++;
		}
		layer.setNumOfWidgets(widgets);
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
				data = widgetData(mLines.get(next));
				mCursors.put(layerId, next);
				ptr = next;
			}
		}
		set(HFJniLoader.class, mLoader, "widgetData", data);
		return ptr;
	}

	/** Sets a field that the native loader sets. */
	private static void set(Class<?> cls, Object target, String name, Object value) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object widgetData(String[] l) {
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
			text.getFont().setSize(height / 2);
			if (l.length > 7) {
				set(HFWidgetStorage.HFTextItemStorage.class, text, "text", l[7].toCharArray());
				set(HFWidgetStorage.HFTextItemStorage.class, text, "textLength", l[7].length());
			}
		}
		if (data instanceof HFWidgetStorage.HFExpandableListStorage) {
			HFWidgetStorage.HFExpandableListStorage list = (HFWidgetStorage.HFExpandableListStorage) data;
			list.setListStyle(1);
			for (int i = 7; i < l.length; i++) {
				// "3:id" is a header item, "4:id" a footer item, a plain id the rows' item.
				String[] item = l[i].split(":");
				HFWidgetStorage.HFExpandableListItemStorage storage =
						(HFWidgetStorage.HFExpandableListItemStorage) list.createItem(i - 7);
				storage.setListItemType(item.length > 1 ? num(item, 0) : 1);
				storage.setGrouplayerId(num(item, item.length - 1));
				storage.setChildLayerId(num(item, item.length - 1));
			}
		}
		if (data instanceof HFWidgetStorage.HFPageControlStorage) {
			HFWidgetStorage.HFPageControlStorage pages = (HFWidgetStorage.HFPageControlStorage) data;
			int[] ids = new int[Math.max(0, l.length - 7)];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = num(l, 7 + i);
			}
			pages.setNumOfPages(ids.length);
			pages.settPageLayerId(ids);
		}
		return data;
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
