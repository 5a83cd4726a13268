/*
 * Provides static JSON helpers backed by one mapper chosen at class load. An instance of a named
 * class is created reflectively, and a plain ObjectMapper with lenient parsing and empty-bean
 * serialization is built only if that fails. All methods share this mapper, so whichever of the
 * two setups is active decides how every conversion behaves. Parse and write failures are printed
 * and answered with null, except in mapToBean, which lets Jackson's exception through.
 * formatToJson re-serializes a JSON object compactly.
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
public final class JsonUtilsEx {

	
	private static ObjectMapper mapper = null;
	
	static{
	    // A missing class, a failing constructor, or an instance that is not an ObjectMapper each
	    // throws here. The exception is swallowed and mapper stays null, which triggers the
	    // fallback below.
	    try{
	        Class<?> mapClz = Class.forName("com.solmenia.modules.web.mvc.support.json.JacksonXssObjectMapper");
	        mapper = (ObjectMapper)mapClz.newInstance();
	        
	    }catch(Exception e){}
	    // The four lenient settings are applied only to this fallback mapper; a reflectively
	    // created mapper keeps whatever configuration its own class gives it.
	    if(mapper==null){
	        mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);//兼容json中包含bean中未定义的属性
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);//允许使用没有引号的字段名
            mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);//允许使用单引号
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS,false);   //兼容没有任何属性的bean的属性 
	    }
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
			// A new default JsonFactory supplies the generator, so generator features on the
			// mapper's own factory do not apply to this output.
			gen = new JsonFactory().createGenerator(sw);
			getMapper().writeValue(gen, obj);
			return sw.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (gen != null) {
				try {
					// The result string was already captured, so a failing close is ignored and
					// does not change what the method returns.
					gen.close();
				} catch (IOException e) {
					gen = null;
				}
			}
		}
	}
	
	/**
	 * An input like "{a:1}" becomes {"a":1} only if the active mapper accepts unquoted names,
	 * which the fallback mapper does. Non-object or unparsable input comes back unchanged.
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
		T t = null;
		try {
			// Null input skips parsing and returns null, the same result as a failed parse.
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
		// Conversion errors are not caught and surface as Jackson's IllegalArgumentException.
		return getMapper().convertValue(map, clazz);
	}
	/**
	 * JSON转成Map<String,Object>
	 * 
	 * @param jsonString
	 * @return Map<String,Object>
	 */
	public static Map<String,Object> fromJson(String jsonString,boolean ignoreError) {
		try {
			// The return sits inside the try, so any exception, null input included, ends in the
			// catch and yields null; ignoreError only suppresses the printout.
			return getMapper().readValue(jsonString, new TypeReference<Map<String,Object>>(){});
		} catch (Exception e) {
			if (!ignoreError)
				e.printStackTrace();
			return null;
		}
	}
}
