/*
 * Holds two shared Gson instances, reached through the single DEFAULT constant. Both map field
 * names with UnderscoreToCamelCaseStrategy and differ only in their date pattern: date only, or
 * date plus time.
 */
package io.cynoto.third.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum Builder {
	DEFAULT;
	
	private Gson defaultGson = new GsonBuilder().setFieldNamingStrategy(new UnderscoreToCamelCaseStrategy()).setDateFormat("yyyy-MM-dd").create();
	private Gson datetimeGson = new GsonBuilder().setFieldNamingStrategy(new UnderscoreToCamelCaseStrategy()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	public Gson getDefaultInstance() {
		return defaultGson;
	}
	
	public Gson getDateTimeInstance() {
		return datetimeGson;
	}
	
	
}
