// Part of the stand-in for the native navigation engine's Java binding: copies the engine's
// structures field by field, as the engine does when it fills an out-parameter.
package hmi.packages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class HPStructs {
	private HPStructs() {
	}

	/** Copies every instance field of src into dst; nested engine structures are copied into. */
	public static void copy(Object src, Object dst) {
		if (src == null || dst == null) {
			return;
		}
		try {
			for (Class<?> c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				if (!c.isInstance(dst)) {
					continue;
				}
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || f.isSynthetic()) {
						continue;
					}
					f.setAccessible(true);
					Object v = f.get(src);
					Object old = f.get(dst);
					if (v != null && old != null && old != v && isStruct(f.getType()) && !Modifier.isFinal(mod)) {
						copy(v, old);
					} else if (!Modifier.isFinal(mod)) {
						f.set(dst, v);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isStruct(Class<?> type) {
		return type.getName().startsWith("hmi.") && !type.isInterface();
	}
}
