/*
 * Pairs a text label with a boxed Float value; only the value can be read back.
 */
package com.dalnezo.makefont.product.image.crop;

public class LabeledValue {

	private String label;
	private Float value;

	public LabeledValue(String label, Float value) {
		super();
		this.label = label;
		this.value = value;
	}
	/**
	 * @return the value
	 */
	public Float getValue() {
		return value;
	}
   
}
