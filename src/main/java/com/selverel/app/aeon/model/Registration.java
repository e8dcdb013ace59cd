/*
 * Plain holder for two strings, label_text and label_name, with getters and setters only; nothing
 * is validated and unset values read null.
 */
package com.selverel.app.aeon.model;

public class Registration {
	
	private String label_text;

	public String getLabel_text() {
		return label_text;
	}

	public void setLabel_text(String label_text) {
		this.label_text = label_text;
	}
	
	
	private String label_name;

	public String getLabel_name() {
		return label_name;
	}

	public void setLabel_name(String label_name) {
		this.label_name = label_name;
	}
	
}
