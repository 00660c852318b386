/*
 * Builds a Gson instance whose Date handling reads and writes the /Date(ms)/ string form instead
 * of Gson's default. createGson registers one deserializer and one serializer for Date, so every
 * Date field of a bean passes through these two nested classes, one for each direction.
 */
package com.jallario.campusstory.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 工具类
 */
public class GsonUtils {

	/**
	 * 创建Gson对象,用以兼容把从.NET Webservice的json转换为Java bean.
	 */
	public static Gson createGson() {
		GsonBuilder gb = new GsonBuilder();
		gb.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
		gb.registerTypeAdapter(Date.class, new DotNetDateSerializer());
		Gson gson = gb.create();
		return gson;
	}

	/**
	 * DotNet Date Deserializer
	 */
	public static class DotNetDateDeserializer implements
			JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			Date returnDate = null;
			try {
				// Strips the wrapper in three passes, e.g. /Date(1000+0800)/ and /Date(1000)/ both
				// become 1000 and give new Date(1000); text that still fails parseLong is logged
				// and yields null.
				String dateStr = json.getAsString();
				if (dateStr != null)
					dateStr = dateStr.replace("/Date(", "");
				if (dateStr != null)
					dateStr = dateStr.replace("+0800)/", "");
				if (dateStr != null)
					dateStr = dateStr.replace(")/", "");
				long ms = Long.parseLong(dateStr);
				returnDate = new Date(ms);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return returnDate;
		}
	}

	/**
	 * DotNet Date Serializer
	 */
	public static class DotNetDateSerializer implements JsonSerializer<Date> {
		@Override
		public JsonElement serialize(Date date, Type typeOfT,
				JsonSerializationContext context) {
			JsonPrimitive jp = null;
			if (date == null)
				jp = null;
			else {
				// Writes the epoch milliseconds in the same wrapper, e.g. Date(1000) gives
				// /Date(1000)/, with no offset suffix.
				String dateStr = "/Date(" + date.getTime() + ")/";
				jp = new JsonPrimitive(dateStr);
			}
			return jp;
		}
	}
}
