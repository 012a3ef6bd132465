/*
 * Static readers that take typed values out of ksoap2 SoapObject trees. The string readers are the
 * base: a property counts only when it is a SoapPrimitive, an attribute is cast to String, and
 * both are trimmed. The Boolean, Integer and Long readers parse that string, and when parsing
 * throws they log a warning and return the caller's default. getInnerSoapObject and
 * getSoapObjectForPath walk nested objects by index, name or dotted path, and dates treat
 * 1900-01-01 00:00:00 as absent.
 */
package com.zenbero.android.mconnectv3.common.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapHelper {
	private static final String TAG = SoapHelper.class.getSimpleName();
	/**
	 * Moves one key at a time: a Number picks a child by index, a String picks a named child
	 * property. It returns null as soon as a step is out of range, lands on a non-SoapObject, or
	 * meets a key of another type.
	 */
	public static SoapObject getInnerSoapObject(SoapObject parent, Object... keys) {
		if(keys == null || keys.length == 0) {
			throw new NullPointerException("Invalid parameters");
		}
		
		SoapObject currentNode = parent;
		for(int i = 0; i < keys.length; i ++) {
			if(currentNode == null) {
				return null;
			}
			
			if(keys[i] instanceof Number) {
				int index = ((Number) keys[i]).intValue();
				if(index < 0 || index >= currentNode.getPropertyCount()) {
					return null;
				}
				
				if(currentNode.getProperty(index) instanceof SoapObject) {
					currentNode = (SoapObject)currentNode.getProperty(index);
				} else {
					return null;
				}
			} else if (keys[i] instanceof String) {
				String key = keys[i].toString();
				if(currentNode.hasProperty(key) && currentNode.getProperty(key) instanceof SoapObject) {
					currentNode = (SoapObject)currentNode.getProperty(key);
				} else {
					// A name that is not a child but equals the current node's own name resets to
					// the original parent. With a root named Job, the keys ("Job", "Detail")
					// therefore return the Detail child of that root.
					if(!currentNode.getName().equals(key)) {
						return null;
					}
					currentNode = parent;
				}
			} else {
				return null;
			}
		}
		
		return currentNode;
	}
	
	/**
	 * An absent or non-primitive property gives the default, and so does a parsed date equal to
	 * the 1900 placeholder.
	 */
	public static Date getDateProperty(SoapObject parent, String key, String format, Date defaultValue) {
		if(parent.hasProperty(key)) {
			Object prop = parent.getProperty(key);
			if(prop instanceof SoapPrimitive) {
				Date date = DateTimeHelper.parseDateStr(prop.toString(), format, defaultValue);
				if(date != null && isDefaultDate(date)) {
					date = defaultValue;
				}
				return date;
			}
		}
		
		return defaultValue;
	}

	/**
	 * The check uses the default time zone of Calendar.getInstance and ignores milliseconds, and
	 * null counts as the placeholder.
	 */
	public static boolean isDefaultDate(Date date) {
		if(date == null) {
			return true;
		}
		
		// The default date is 1900-01-01 00:00:00
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// compare the date
		return 
			(cal.get(Calendar.YEAR) == 1900 && 
			cal.get(Calendar.MONTH) == 0 &&
			cal.get(Calendar.DAY_OF_MONTH) == 1 &&
			cal.get(Calendar.HOUR_OF_DAY) == 0 &&
			cal.get(Calendar.MINUTE) == 0 &&
			cal.get(Calendar.SECOND) == 0);
	}
	
	/**
	 * Milliseconds are zeroed as well, so isDefaultDate(getDefaultDate()) is true in the same time
	 * zone.
	 */
	public static Date getDefaultDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 1900);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	/**
	 * A property that exists but holds a nested SoapObject also yields the default.
	 */
	public static String getStringProperty(SoapObject parent, String key, String defaultValue) {
		if(parent.hasProperty(key)) {
			Object prop = parent.getProperty(key);
			if(prop instanceof SoapPrimitive) {
				return prop.toString().trim();
			}
		}
		
		return defaultValue;
	}
	
	public static String getStringProperty(Object prop, String defaultValue) {
		if(prop instanceof SoapPrimitive) {
			return prop.toString().trim();
		}
		
		return defaultValue;
	}
	
	public static String getStringAttribute(SoapObject parent, String key, String defaultValue) {
		if (parent.hasAttribute(key)) {
			// A non-String attribute value makes this cast throw ClassCastException. The numeric
			// and Boolean attribute readers catch it and return their default.
			String prop = (String) parent.getAttribute(key);
			if(prop != null) {
				return prop.trim();
			}
		}
		return defaultValue;
	}
	
	public static Boolean getBooleanProperty(SoapObject parent, String key, Boolean defaultValue) {
		Boolean value = null;
		try {
			// Boolean.valueOf never throws, so any text other than "true" in any case gives false.
			// A null default throws inside the try and is returned as null.
			value = Boolean.valueOf(getStringProperty(parent, key, defaultValue.toString()));
		} catch(Exception ex) {
			Log.w(TAG, "getBooleanProperty:" + key);
			value = defaultValue;
		}
		return value;
	}

	public static Boolean getBooleanAttribute(SoapObject parent, String key, Boolean defaultValue) {
		Boolean value = null;
		try {
			value = Boolean.valueOf(getStringAttribute(parent, key, defaultValue.toString()));
		} catch(Exception ex) {
			Log.w(TAG, "getBooleanAttribute:" + key);
			value = defaultValue;
		}
		return value;
	}

	public static Integer getIntegerProperty(SoapObject parent, String key, Integer defaultValue) {
		Integer value = null;
		try {
			// The default goes in as text, so a missing key parses back to it. Text such as "12.5"
			// or "" throws NumberFormatException and is replaced by the default.
			value = Integer.valueOf(getStringProperty(parent, key, defaultValue.toString()));
		} catch(Exception ex) {
			Log.w(TAG, "getIntegerProperty:" + key);
			value = defaultValue;
		}
		return value;
	}
	/**
	 * The key is a dotted path resolved by getSoapObjectForPath. The result is -1 when the final
	 * value is not a primitive number or when any step resolves to null, because the resulting
	 * exception is caught.
	 */
	public static Integer getIntegerProperty(SoapObject parent, String key) {
		Integer value = null;
		try {
			value = Integer.valueOf(getStringProperty(getSoapObjectForPath(parent, key), "-1"));
		} catch(Exception ex) {
			Log.w(TAG, "getIntegerProperty:" + key);
			value = -1;
		}
		return value;
	}

	public static Integer getIntegerAttribute(SoapObject parent, String key, Integer defaultValue) {
		Integer value = null;
		try {
			value = Integer.valueOf(getStringAttribute(parent, key, defaultValue.toString()));
		} catch(Exception ex) {
			Log.w(TAG, "getIntegerAttribute:" + key);
			value = defaultValue;
		}
		return value;
	}
	
	public static Long getLongProperty(SoapObject parent, String key, Long defaultValue) {
		Long value = null;
		try {
			value = Long.valueOf(getStringProperty(parent, key, defaultValue.toString()));
		} catch(Exception ex) {
			Log.w(TAG, "getLongProperty:" + key);
			value = defaultValue;
		}
		return value;
	}

	public static Long getLongAttribute(SoapObject parent, String key, Long defaultValue) {
		Long value = null;
		try {
			value = Long.valueOf(getStringAttribute(parent, key, defaultValue.toString()));
		} catch(Exception ex) {
			Log.w(TAG, "getLongAttribute:" + key);
			value = defaultValue;
		}
		return value;
	}
	
	public static String getPropertyName(SoapObject soapObject, int index) {
		PropertyInfo propertyinfo = new PropertyInfo();
		soapObject.getPropertyInfo(index, propertyinfo);
		return propertyinfo.name;
	}

	/**
	 * Splits at the first dot, resolves the head through getInnerSoapObject and recurses on the
	 * rest. For "Job.Detail.Status" the path resolves Job, then Detail, then reads the Status
	 * property, and a null step ends in a NullPointerException from getProperty.
	 */
	public static Object getSoapObjectForPath(SoapObject parent, String path){
		int index = path.indexOf(".");
		if(index < 0){
			return parent.getProperty(path);
		}else{
			return getSoapObjectForPath(getInnerSoapObject(parent, path.substring(0,index)), path.substring(index + 1));
		}
	}
}
