package com.m.expimp.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Product bundle read from a static initializer: a missing bundle or key gives null instead of an
 * exception.
 */
public class MResourceBundle {
	private ResourceBundle bundle;

	public MResourceBundle(String baseName) {
		try {
			bundle = ResourceBundle.getBundle(baseName);
		} catch (MissingResourceException e) {
			bundle = null;
		}
	}

	public String getValue(String key) {
		if (bundle == null)
			return null;
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
