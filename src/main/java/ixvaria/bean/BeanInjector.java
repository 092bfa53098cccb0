/*
 * Indexes a class's public methods by property name once. inject then calls setters and extract
 * calls getters by reflection, pairing names with values by array position.
 */
package ixvaria.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class BeanInjector {
	
	private Class<? extends Object> klass;
	private Map<String, Method> setMethods;
	private Map<String, Method> getMethods;
	
	public BeanInjector(Class<? extends Object> klass) {
		this.klass = klass;
		setMethods = new Hashtable<String, Method>();
		getMethods = new Hashtable<String, Method>();
		
		// getMethods includes inherited public methods, so getClass is indexed as the getter of
		// property class.
		Method[] methods = klass.getMethods();
		for(Method method : methods) {
			char[] s = method.getName().toCharArray();
			// Names of four or more characters starting with s or g take this branch; anything
			// else falls through to the is check. Example: setNome becomes nome, and isAtivo
			// becomes ativo.
			if (s.length >= 4 && (s[0] == 's' || s[0] == 'g')) {
				if (s[0] == 's') {
					if (s[1] == 'e' && s[2] == 't') {
						s[3] = Character.toLowerCase(s[3]);
						// Overloaded setters share one key, so only the last one returned by
						// getMethods is kept, and that order is unspecified.
						setMethods.put(new String(s, 3, s.length - 3), method);
					}
				}
				else if (s[0] == 'g') {
					if (s[1] == 'e' && s[2] == 't') {
						s[3] = Character.toLowerCase(s[3]);
						getMethods.put(new String(s, 3, s.length - 3), method);
					}
				}
			}
			else if (s.length >= 3) {
				if (s[0] == 'i') {
					if (s[1] == 's') {
						s[2] = Character.toLowerCase(s[2]);
						getMethods.put(new String(s, 2, s.length - 2), method);
					}
				}
			}
		}
	}
	
	public Class<? extends Object> getKlass() {
		return klass;
	}
	
	/**
	 * The arrays must have equal length. values[i] goes to the setter indexed for properties[i].
	 */
	public void inject(Object target, String [] properties, Object [] values) 
	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		
		if (properties.length != values.length)
			throw new IllegalArgumentException("properties is not equals to values length!");
		
		for (int i = 0; i < properties.length; i++) {
			setMethods.get(properties[i]).invoke(target, values[i]);
		}
	}
	
	public Object [] extract(Object target, String [] properties) 
	throws Exception {
		Object [] values = new Object[properties.length];
		Method getMethod;
		
		for (int i = 0; i < properties.length; i++) {
			getMethod = getMethods.get(properties[i]);
			
			// A missing getter is reported as NoSuchMethodException naming the property.
			if (getMethod == null) throw new NoSuchMethodException("getter for " + properties[i]);
			
			values[i] = getMethod.invoke(target);
		}
		
		return values;
	}
	
	public Method getSetter(String propertyName) {
		Method method = setMethods.get(propertyName);
		if (method == null) {
			System.out.println(setMethods);
			throw new RuntimeException("Setter not found for property " + propertyName + " at class " + klass.getSimpleName() + "!");
		}
		return method;
	}
	
	/**
	 * Returns null when no getter is indexed, whereas getSetter throws.
	 */
	public Method getGetter(String propertyName) {
		return getMethods.get(propertyName);
	}

}
