/*
 * Holds one shared Gson instance that writes dates as "yyyy-MM-dd HH:mm:ss", and a toJson helper
 * that uses it.
 */
package hk.lanberel.ketradepro.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
	.registerTypeAdapterFactory(new TypeAdapterFactory() {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			return null;
		}
	    }).create();

	/**
	 * Prints the stack trace and returns null when serialization throws.
	 */
	public static String toJson(Object object) {
		try {
			return gson.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
