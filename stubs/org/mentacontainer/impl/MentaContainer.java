// Stand-in for the org.mentacontainer library (not served by any registry): a small working replacement with only the members this project calls.
package org.mentacontainer.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.mentacontainer.ConfigurableFactory;
import org.mentacontainer.Container;
import org.mentacontainer.Factory;
import org.mentacontainer.Scope;

/**
 * Map based implementation of {@link Container}: components are factories kept by key,
 * singletons are cached per container and THREAD instances per thread.
 */
public class MentaContainer implements Container {
	/** Returned by convert() when a value does not fit a parameter type. */
	private static final Object NO_MATCH = new Object();

	private final Map<String, Factory> factories = new HashMap<String, Factory>();
	private final Map<String, Scope> scopes = new HashMap<String, Scope>();
	private final Map<String, Object> singletons = new HashMap<String, Object>();
	private final Map<String, ThreadLocal<Object>> threadInstances = new HashMap<String, ThreadLocal<Object>>();
	private final Set<String> autowired = new LinkedHashSet<String>();

	@Override
	public ConfigurableFactory ioc(String key, Class<?> clazz, Scope scope) {
		ClassFactory factory = new ClassFactory(clazz);
		ioc(key, factory, scope);
		return factory;
	}

	@Override
	public synchronized void ioc(String key, Factory factory, Scope scope) {
		factories.put(key, factory);
		scopes.put(key, scope != null ? scope : Scope.NONE);
		singletons.remove(key);
		threadInstances.remove(key);
	}

	@Override
	public void ioc(String key, Factory factory) {
		ioc(key, factory, Scope.NONE);
	}

	@Override
	public synchronized void autowire(String key) {
		autowired.add(key);
	}

	@Override
	public Object get(CharSequence key) {
		return get(key.toString());
	}

	@Override
	public <T> T get(Object key) {
		return get(String.valueOf(key));
	}

	@Override
	@SuppressWarnings("unchecked")
	@kotlin.Deprecated(message = "Java callers only", level = kotlin.DeprecationLevel.HIDDEN)
	public <T> T get(String key) {
		Factory factory;
		Scope scope;
		ThreadLocal<Object> local = null;
		synchronized (this) {
			factory = factories.get(key);
			scope = scopes.get(key);
			if (factory == null)
				return null;
			if (scope == Scope.SINGLETON) {
				// created under the lock so that every caller sees the same instance; when creating it created the
				// same key again (a static initializer asking the container), the first one finished is kept
				if (!singletons.containsKey(key)) {
					Object instance = factory.getInstance();
					if (!singletons.containsKey(key))
						singletons.put(key, instance);
				}
				return (T) singletons.get(key);
			}
			if (scope == Scope.THREAD) {
				local = threadInstances.get(key);
				if (local == null) {
					local = new ThreadLocal<Object>();
					threadInstances.put(key, local);
				}
			}
		}
		if (local == null)
			return (T) factory.getInstance();
		Object instance = local.get();
		if (instance == null) {
			instance = factory.getInstance();
			local.set(instance);
		}
		return (T) instance;
	}

	@Override
	public void inject(Object bean) {
		for (Method method : bean.getClass().getMethods()) {
			String property = propertyOf(method);
			if (property == null)
				continue;
			Class<?> type = method.getParameterTypes()[0];
			String key;
			synchronized (this) {
				key = factories.containsKey(property) ? property : autowiredFor(property, type);
			}
			if (key != null)
				invokeIfFits(bean, method, get(key));
		}
	}

	/** Gives the autowired components to the setters of bean whose type accepts them. */
	private void autowireSetters(Object bean) {
		for (Method method : bean.getClass().getMethods()) {
			String property = propertyOf(method);
			if (property == null)
				continue;
			String key;
			synchronized (this) {
				key = autowiredFor(property, method.getParameterTypes()[0]);
			}
			if (key != null)
				invokeIfFits(bean, method, get(key));
		}
	}

	/**
	 * Autowired component for a parameter of the given type: the one named like the
	 * property if its type fits, otherwise the only one whose type fits (null if none or several).
	 */
	private String autowiredFor(String property, Class<?> type) {
		if (type == Object.class || type.isPrimitive())
			return null;
		String found = null;
		int count = 0;
		for (String key : autowired) {
			Factory factory = factories.get(key);
			if (factory == null || factory.getType() == null || !type.isAssignableFrom(factory.getType()))
				continue;
			if (key.equals(property))
				return key;
			found = key;
			count++;
		}
		return count == 1 ? found : null;
	}

	private static void invokeIfFits(Object bean, Method method, Object value) {
		if (value == null || !box(method.getParameterTypes()[0]).isInstance(value))
			return;
		try {
			method.invoke(bean, value);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Failed to inject " + method, e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Failed to inject " + method, e);
		}
	}

	/** Property name of a public one-argument setter (setName -> name), or null. */
	private static String propertyOf(Method method) {
		String name = method.getName();
		if (name.length() < 4 || !name.startsWith("set") || method.getParameterTypes().length != 1
				|| Modifier.isStatic(method.getModifiers()))
			return null;
		return Character.toLowerCase(name.charAt(3)) + name.substring(4);
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == long.class)
			return Long.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == double.class)
			return Double.class;
		if (type == float.class)
			return Float.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		if (type == char.class)
			return Character.class;
		return Void.class;
	}

	/**
	 * Converts value to something that can be passed as a parameter of the given type:
	 * numbers are converted between number types (integral ones only when exact), anything
	 * becomes its text for a String parameter, lists become arrays. NO_MATCH when impossible.
	 */
	private static Object convert(Object value, Class<?> type) {
		Class<?> boxed = box(type);
		if (value == null)
			return type.isPrimitive() ? NO_MATCH : null;
		if (boxed.isInstance(value))
			return value;
		if (value instanceof Number && Number.class.isAssignableFrom(boxed)) {
			Number number = (Number) value;
			if (boxed == Double.class)
				return number.doubleValue();
			if (boxed == Float.class)
				return number.floatValue();
			Object result;
			if (boxed == Long.class)
				result = number.longValue();
			else if (boxed == Integer.class)
				result = number.intValue();
			else if (boxed == Short.class)
				result = number.shortValue();
			else if (boxed == Byte.class)
				result = number.byteValue();
			else
				return NO_MATCH;
			return ((Number) result).doubleValue() == number.doubleValue() ? result : NO_MATCH;
		}
		if (boxed == String.class)
			return String.valueOf(value);
		if (type.isArray() && value instanceof List) {
			List<?> list = (List<?>) value;
			Object array = Array.newInstance(type.getComponentType(), list.size());
			for (int i = 0; i < list.size(); i++) {
				Object item = convert(list.get(i), type.getComponentType());
				if (item == NO_MATCH)
					return NO_MATCH;
				Array.set(array, i, item);
			}
			return array;
		}
		return NO_MATCH;
	}

	/** Sets property name of bean through its setter, or the field of that name. */
	private static void setProperty(Object bean, String name, Object value) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				Object arg = convert(value, method.getParameterTypes()[0]);
				if (arg != NO_MATCH) {
					method.invoke(bean, arg);
					return;
				}
			}
		}
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				Object arg = convert(value, field.getType());
				if (arg != NO_MATCH) {
					field.setAccessible(true);
					field.set(bean, arg);
					return;
				}
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No setter or field '" + name + "' in "
				+ bean.getClass().getName() + " accepting " + value);
	}

	/** Reference to another component, resolved when the instance is created. */
	private static final class Dependency {
		final String key;

		Dependency(String key) {
			this.key = key;
		}
	}

	/** Constructor argument that must go to a primitive parameter. */
	private static final class Primitive {
		final Object value;

		Primitive(Object value) {
			this.value = value;
		}
	}

	/** Factory of a component given by its class. */
	private class ClassFactory implements ConfigurableFactory {
		private final Class<?> clazz;
		private final List<Object> initArgs = new ArrayList<Object>();
		private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
		private final Map<String, TreeMap<Integer, Object>> listProperties = new LinkedHashMap<String, TreeMap<Integer, Object>>();
		private boolean zeroArgumentConstructor;

		ClassFactory(Class<?> clazz) {
			this.clazz = clazz;
		}

		@Override
		public Class<?> getType() {
			return clazz;
		}

		@Override
		public void addInitDependency(String key) {
			initArgs.add(new Dependency(key));
		}

		@Override
		public void addInitPrimitive(Object value) {
			initArgs.add(new Primitive(value));
		}

		@Override
		public void addInitValue(Object value) {
			initArgs.add(value);
		}

		@Override
		public void addPropertyDependency(String name, String key) {
			properties.put(name, new Dependency(key));
		}

		@Override
		public void addPropertyValue(String name, Object value) {
			properties.put(name, value);
		}

		@Override
		public void addPropertyListValue(String name, int index, Object value) {
			listFor(name).put(index, value);
		}

		@Override
		public void addPropertyListDependency(String name, int index, String key) {
			listFor(name).put(index, new Dependency(key));
		}

		@Override
		public void useZeroArgumentConstructor() {
			zeroArgumentConstructor = true;
		}

		private TreeMap<Integer, Object> listFor(String name) {
			TreeMap<Integer, Object> list = listProperties.get(name);
			if (list == null) {
				list = new TreeMap<Integer, Object>();
				listProperties.put(name, list);
			}
			return list;
		}

		private Object resolve(Object value) {
			if (value instanceof Dependency)
				return get(((Dependency) value).key);
			if (value instanceof Primitive)
				return ((Primitive) value).value;
			return value;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getInstance() {
			try {
				Object bean = construct();
				autowireSetters(bean);
				for (Map.Entry<String, Object> entry : properties.entrySet())
					setProperty(bean, entry.getKey(), resolve(entry.getValue()));
				for (Map.Entry<String, TreeMap<Integer, Object>> entry : listProperties.entrySet()) {
					List<Object> list = new ArrayList<Object>();
					for (Map.Entry<Integer, Object> item : entry.getValue().entrySet()) {
						while (list.size() < item.getKey())
							list.add(null);
						list.add(resolve(item.getValue()));
					}
					setProperty(bean, entry.getKey(), list);
				}
				return (T) bean;
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Cannot create " + clazz.getName(), e.getCause());
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException("Cannot create " + clazz.getName(), e);
			}
		}

		private Object construct() throws Exception {
			if (!initArgs.isEmpty()) {
				Object[] values = new Object[initArgs.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = resolve(initArgs.get(i));
				for (Constructor<?> constructor : clazz.getConstructors()) {
					Object[] args = match(constructor.getParameterTypes(), values);
					if (args != null)
						return constructor.newInstance(args);
				}
				throw new NoSuchMethodException("No public constructor of " + clazz.getName()
						+ " accepts " + java.util.Arrays.asList(values));
			}
			if (!zeroArgumentConstructor) {
				// constructor autowiring: the longest public constructor whose parameters are all autowired components
				Constructor<?> best = null;
				String[] bestKeys = null;
				synchronized (MentaContainer.this) {
					for (Constructor<?> constructor : clazz.getConstructors()) {
						Class<?>[] types = constructor.getParameterTypes();
						if (types.length == 0 || (best != null && types.length <= bestKeys.length))
							continue;
						String[] keys = new String[types.length];
						for (int i = 0; i < types.length && keys != null; i++) {
							keys[i] = autowiredFor(null, types[i]);
							if (keys[i] == null)
								keys = null;
						}
						if (keys != null) {
							best = constructor;
							bestKeys = keys;
						}
					}
				}
				if (best != null) {
					Object[] args = new Object[bestKeys.length];
					for (int i = 0; i < args.length; i++)
						args[i] = get(bestKeys[i]);
					return best.newInstance(args);
				}
			}
			return clazz.getConstructor().newInstance();
		}

		/** Constructor arguments converted to the parameter types, or null if they do not fit. */
		private Object[] match(Class<?>[] types, Object[] values) {
			if (types.length != values.length)
				return null;
			Object[] args = new Object[values.length];
			for (int i = 0; i < values.length; i++) {
				if (initArgs.get(i) instanceof Primitive && !types[i].isPrimitive())
					return null;
				args[i] = convert(values[i], types[i]);
				if (args[i] == NO_MATCH)
					return null;
			}
			return args;
		}
	}
}
