package com.selverel.app.aeon.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * 接口返回对象的基类，JSON 由 fastjson 按字段名（getter/setter）解析。
 * Unknown keys are ignored and missing keys leave the field at its default.
 */
public class GsonObj implements Serializable {

	/**
	 * Kept fixed so that serialized subclass objects still read back after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 把 JSON 文本解析为 clazz 的对象。空文本返回 null，格式错误抛出 com.alibaba.fastjson.JSONException。
	 * A non-static inner class (such as one declared inside an Activity) is also filled: it is
	 * created without an outer instance, so it must not touch the outer object.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		// A non-static member class has no no-arg constructor. Its implicit constructor takes the
		// outer instance, so fastjson cannot build it and it is built here instead.
		if (clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers())) {
			return fromJsonInner(json, clazz);
		}
		return JSON.parseObject(json, clazz);
	}

	private static <T> T fromJsonInner(String json, Class<T> clazz) {
		T obj;
		try {
			// This fails if the class declares only constructors with other parameters; that case
			// surfaces as a JSONException.
			Constructor<T> ctor = clazz.getDeclaredConstructor(clazz.getDeclaringClass());
			ctor.setAccessible(true);
			// The outer instance is passed as null.
			obj = ctor.newInstance((Object) null);
		} catch (Exception e) {
			throw new com.alibaba.fastjson.JSONException("can't create " + clazz.getName(), e);
		}
		DefaultJSONParser parser = new DefaultJSONParser(json);
		try {
			parser.parseObject(obj);
		} finally {
			// The parser is closed in finally, so it is released even when parsing throws.
			parser.close();
		}
		return obj;
	}
}
