/*
 * Resolves dotted expressions against a map of named root objects, calling JavaBean accessors by
 * reflection. The first segment picks a root from the map and each later segment calls a public
 * getX or isX method. setValue walks all segments but the last and calls setX on the last one;
 * callMethod walks the same way but invokes a no-argument method. A name without dots reads or
 * writes the map directly.
 */
package net.sf.evraro;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MiniExpressionLanguage {

	private Map<String, Object> context = new HashMap<String, Object>();
	
	public MiniExpressionLanguage put(String key, Object value) {
		context.put(key, value);
		return this;
	}
	
	/**
	 * E.g. "user.address.city" returns context.get("user").getAddress().getCity(); a missing root
	 * throws, but a single name absent from the map returns null.
	 */
	public Object getValue(String expr) throws Exception {
		Object value;
		
		if(getReferenceCount(expr) > 1) {
			value = context.get(getFirstReference(expr));
			if(value == null) {
				throw new NullPointerException("Object " + getFirstReference(expr) + " not found!");
			}
			
			String[] methods = removeFirstReference(expr).split("\\.");
			for(String method : methods) {
				value = get(value, method);
			}
		} else {
			value = context.get(expr);
		}
		
		System.out.println("returned " + value + " from " + expr);
		return value;
	}

	public void setValue(String expr, Object value) throws Exception {
		// value must be non-null because its class picks the setter overload; setValueAsNull
		// covers null.
		setValue(expr, value.getClass(), value);
	}
	
	public void setValueAsNull(String expr) throws Exception {
		setValue(expr, null, null);
	}
	
	public void setValueAsNull(String expr, Class<?> type) throws Exception {
		setValue(expr, type, null);
	}
		
	/**
	 * type selects the setter overload; when it is null, it comes from the property's declared
	 * field.
	 */
	private void setValue(String expr, Class<?> type, Object value) throws Exception {
		if(getReferenceCount(expr) > 1) {
			Object v = context.get(getFirstReference(expr));
			
			String[] methods = removeFirstReference(expr).split("\\.");
			
			for(int i=0; i < methods.length - 1; i++) {
				v = get(v, methods[i]);
			}
			
			set(v, methods[methods.length - 1], type, value);
			
		} else {
			// A single name can only be replaced, never added: it must already map to a non-null
			// value, so put must come first.
			if(context.get(expr) == null) {
				throw new Exception("property \"" + expr + "\"not found");
			}
			context.put(expr, value);
		}
		
		System.out.println(expr + " = " + value);
	}
	
	public void callMethod(String expr) throws Exception {
		System.out.println("calling " + expr);
		if(getReferenceCount(expr) > 1) {
			Object v = context.get(getFirstReference(expr));
			
			String[] methods = removeFirstReference(expr).split("\\.");
			
			for(int i=0; i < methods.length - 1; i++) {
				v = get(v, methods[i]);
			}
			
			// A trailing () is removed, so "user.save()" calls user.save(); a name without dots
			// throws.
			call(v, methods[methods.length - 1].replaceAll("\\(\\)", ""));
			
		} else {
			throw new Exception("property \"" + expr + "\"not found");
		}
	}
	
	/**
	 * The first letter is capitalized, so "active" tries getActive and, if that fails for any
	 * reason, prints the stack trace and tries isActive.
	 */
	private Object get(Object instance, String method) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String methodName = null;
		
		if(method.length() > 0)
			methodName = method.substring(0, 1).toUpperCase();
		
		if(method.length() > 1)
			methodName += method.substring(1, method.length());
		
		try {
			return instance.getClass().getMethod("get" + methodName).invoke(instance);
		} catch(Exception e) {
			e.printStackTrace();
			return instance.getClass().getMethod("is" + methodName).invoke(instance);
		}
	}
	
	private void set(Object instance, String method, Class<?> type, Object value) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
		String methodName = null;
		
		if(method.length() > 0)
			methodName = method.substring(0, 1).toUpperCase();
		
		if(method.length() > 1)
			methodName += method.substring(1, method.length());

		
		// Looks for a field named exactly like the property, then one prefixed with _, declared in
		// the instance's own class only.
		if(type == null) {
			try {
				type = instance.getClass().getDeclaredField(method)
						.getType();
			} catch (NoSuchFieldException e) {
				type = instance.getClass().getDeclaredField("_" + method)
						.getType();
			}
		}
		Method setter;
		try {
			setter = instance.getClass().getMethod("set" + methodName, type);
		} catch (NoSuchMethodException e) {
			// Retries with the primitive type, so an Integer value can reach setAge(int).
			Class<?> primitive = toPrimitive(type);
			if(primitive == null) {
				throw e;
			}
			setter = instance.getClass().getMethod("set" + methodName, primitive);
		}
		setter.invoke(instance, value);

	}
	
	private static Class<?> toPrimitive(Class<?> type) {
		if(type == Boolean.class) return boolean.class;
		if(type == Byte.class) return byte.class;
		if(type == Character.class) return char.class;
		if(type == Short.class) return short.class;
		if(type == Integer.class) return int.class;
		if(type == Long.class) return long.class;
		if(type == Float.class) return float.class;
		if(type == Double.class) return double.class;
		return null;
	}
	
	private void call(Object instance, String method) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		instance.getClass().getMethod(method).invoke(instance);
	}
	
	public static String getFirstReference(String expr) {
		return expr.substring(0, expr.indexOf('.'));
	}
	
	public static String removeFirstReference(String expr) {
		return expr.substring(expr.indexOf('.')+1, expr.length());
	}
	
	/**
	 * Counts dots plus one: "a.b.c" gives 3 and "a" gives 1. getFirstReference and
	 * removeFirstReference need a dot, so callers use them only when this count exceeds 1.
	 */
	public static int getReferenceCount(String expr) {
		int count = 1;
		
		for(char c : expr.toCharArray()) {
			if(c == '.')
				count++;
		}
		
		return count;
	}
}
