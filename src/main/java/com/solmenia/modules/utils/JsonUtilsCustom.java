/*
 * Converts between Java objects, JSON text and maps through one static Jackson mapper. The mapper
 * is configured once at class load to ignore unknown properties, accept unquoted names and single
 * quotes, and serialize beans that have no properties. Each public method hands its input straight
 * to that mapper. IOException-based failures are printed to standard error and turned into a null
 * result rather than thrown, except in mapToBean. formatToJson chains fromJson and toJson to
 * rewrite a JSON object in compact form.
 */
package com.solmenia.modules.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/**
 * Description: JSON格式转换工具类
 */
public final class JsonUtilsCustom {

	
	/**
	 * Configured once in the static block and only read after that, which is how Jackson lets one
	 * mapper be shared across threads.
	 */
	private static ObjectMapper mapper = null;
	
	static{
		mapper = new JacksonDateObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);//兼容json中包含bean中未定义的属性
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);//允许使用没有引号的字段名
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);//允许使用单引号
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS,false);	//兼容没有任何属性的bean的属性
	}
	
	private static ObjectMapper getMapper() {
		return mapper;
	}

	/**
	 * 对象转JSON
	 * 
	 * @param obj
	 * @return String
	 */
	public static String toJson(Object obj) {
		StringWriter sw = new StringWriter();
		JsonGenerator gen = null;
		try {
			// The generator comes from a new default JsonFactory rather than the mapper's own
			// factory, so generator features set on the mapper's factory do not shape this output.
			gen = new JsonFactory().createGenerator(sw);
			getMapper().writeValue(gen, obj);
			return sw.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The returned string is taken before this close runs, so a failing close is ignored
			// without changing the result.
			if (gen != null) {
				try {
					gen.close();
				} catch (IOException e) {
					gen = null;
				}
			}
		}
	}
	
	/**
	 * For example, "{'a':1}" parses because single quotes are allowed and comes back as {"a":1}.
	 * Input that is not a JSON object, such as "[1]", fails to map, so the original string is
	 * returned unchanged, and null input returns null.
	 */
	public static String formatToJson(String jsonString){
	    Map<String,Object> map = fromJson(jsonString);
	    if (map!=null){
	        return toJson(map);
	    }
	    return jsonString;
	}

	/**
	 * JSON转成对象
	 * 
	 * @param <T>
	 * @param jsonString
	 * @param clazz
	 * @return T
	 */
	public static <T> T fromJson(String jsonString, Class<T> clazz) {
		// Null input skips parsing and yields null, the same result as a parse failure.
		T t = null;
		try {
			if (jsonString != null)
				t = getMapper().readValue(jsonString, clazz);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * JSON转成Map<String,Object>
	 * 
	 * @param jsonString
	 * @return Map<String,Object>
	 */
	public static Map<String,Object> fromJson(String jsonString) {
		Map<String,Object> map = null;
		try {
			if (jsonString != null)
				map = getMapper().readValue(jsonString, new TypeReference<Map<String,Object>>(){});
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Map转成Bean
	 * 
	 * @param map
	 * @param clazz
	 * @return T
	 */
	public static <T> T mapToBean(Map<?,?> map, Class<T> clazz) {
		// Unlike the other methods, a failed conversion is not caught here and reaches the caller
		// as Jackson's IllegalArgumentException.
		return getMapper().convertValue(map, clazz);
	}
	/**
	 * JSON转成Map<String,Object>
	 * 
	 * @param jsonString
	 * @return Map<String,Object>
	 */
	public static Map<String,Object> fromJson(String jsonString,boolean ignoreError) {
		Map<String,Object> map = null;
		try {
			// There is no null guard here. Any exception, including one raised for null input, is
			// caught and yields null; ignoreError only controls whether it is printed.
			map = getMapper().readValue(jsonString, new TypeReference<Map<String,Object>>(){});
		} catch (Exception e) {
			if (!ignoreError)
				e.printStackTrace();
		}
		return map;
	}
}
