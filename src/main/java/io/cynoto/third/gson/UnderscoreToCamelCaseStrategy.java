package io.cynoto.third.gson;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * Maps a camelCase Java field to the server's underscore JSON key (userId <-> user_id); names that
 * already hold underscores (is_freee_area, video_vip) are kept as they are.
 */
public class UnderscoreToCamelCaseStrategy implements FieldNamingStrategy {

	@Override
	public String translateName(Field f) {
		String name = f.getName();
		StringBuilder sb = new StringBuilder(name.length() + 4);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isUpperCase(c)) {
				if (i > 0) {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
