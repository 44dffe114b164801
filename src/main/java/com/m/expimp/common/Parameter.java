package com.m.expimp.common;

/**
 * One named parameter. getValue returns only a value that was set (null otherwise); callers fall
 * back to getDefaultValue themselves.
 */
public class Parameter {
	private String name;
	private String value;
	private String defaultValue;

	public Parameter(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
