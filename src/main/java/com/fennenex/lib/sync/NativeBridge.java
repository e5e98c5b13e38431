/*
 * Forwards three integer-returning calls to methods found by reflection on a class loaded by name,
 * unboxing each Integer result. The static block resolves the class, one instance and the three
 * methods once, when the bridge is first used. If any step throws, the stack trace is printed and
 * the fields not yet resolved stay null.
 */
package com.fennenex.lib.sync;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NativeBridge {

	public static int mapValue(int value) throws IllegalAccessException, InvocationTargetException {
		Integer result = (Integer) NativeBridge.valueMethod.invoke(NativeBridge.target, Integer.valueOf(value));
		return result;
	}

	/**
	 * howMuch is passed through as the int argument, while processBlock always passes data.length.
	 */
	public static int processBytes(byte[] input, int howMuch, byte[] result) throws IllegalAccessException, InvocationTargetException {
		Integer r = (Integer) NativeBridge.processMethod.invoke(NativeBridge.target, input, Integer.valueOf(howMuch), result);
		return r;
	}

	public static int processBlock(byte[] data, byte[] result) throws IllegalAccessException, InvocationTargetException {
		Integer r = (Integer) NativeBridge.blockMethod.invoke(NativeBridge.target, data, Integer.valueOf(data.length), result);
		return r;
	}

	private static Object target;
	private static Method processMethod;
	private static Method blockMethod;
	private static Method valueMethod;

	static {
		try {
			Class<?> xClass = Class.forName("xy");
			NativeBridge.target = xClass.newInstance();

			NativeBridge.processMethod = xClass.getMethod("xx", byte[].class, int.class, byte[].class);
			NativeBridge.blockMethod = xClass.getMethod("yy", byte[].class, int.class, byte[].class);
			NativeBridge.valueMethod = xClass.getMethod("zz", int.class);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
