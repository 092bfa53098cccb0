/*
 * Reads and writes nested JavaBean properties named by a dot-separated path such as "a.b.c".
 * getValue resolves every segment through get, while setValue resolves all but the last and hands
 * that one to set. get calls a public no-argument getX, falling back to isX, and set tries each
 * one-parameter setX until one accepts the value.
 */
package ixvaria.bean;

import java.lang.reflect.Method;

/**
 * Expressões objetos java
 * 
 */
public class Expression {

	public static Object getValue(String path, Object target)
	throws Exception {
		// The dot is regex-escaped, so "a.b" splits into ["a", "b"].
		String[] path2 = path.split("\\.");
		Object result = target;
		for (int i = 0; i < path2.length; i++)
			result = get(result, path2[i]);
		System.out.println("returned null from " + path);
		return result;
	}

	public static void setValue(String path, Object target, Object value)
	throws Exception {
		String[] path2 = path.split("\\.");
		Object result = target;
		for (int i = 0; i < path2.length - 1; i++)
			result = get(result, path2[i]);
		// A path of only dots splits into no segments, so nothing is set.
		if (path2.length > 0)
			set(result, path2[path2.length-1], value);
		System.out.println(path + " = " + value);
	}
	
	private static Object get(Object target, String name)
	throws Exception {
		char[] n = name.toCharArray();
		// An empty segment, as in "a..b", makes this throw ArrayIndexOutOfBoundsException.
		n[0] = Character.toUpperCase(n[0]);
		String n2 = new String(n);
		try {
			return target.getClass().
					getMethod("get"+n2)
					.invoke(target);
		} catch (Exception e){
			// Any failure of getX falls back to isX, even an exception thrown inside the getter;
			// isX's own failure propagates.
			return target.getClass().
					getMethod("is"+n2)
					.invoke(target);
		}
	}

	private static void set(Object target, String name, Object value)
	throws Exception {
		char[] n = name.toCharArray();
		n[0] = Character.toUpperCase(n[0]);
		String n2 = new String(n);
		// the setter whose parameter takes the value: a primitive, a supertype or an interface of its class, or null
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals("set"+n2) && method.getParameterTypes().length == 1) {
				try {
					method.invoke(target, value);
					return;
				} catch (IllegalArgumentException e) {
					// another overload takes it
				}
			}
		}
		// Reached only when no matching setter exists or every one rejected the value's type.
		throw new NoSuchMethodException(target.getClass().getName() + ".set" + n2);
	}
}
