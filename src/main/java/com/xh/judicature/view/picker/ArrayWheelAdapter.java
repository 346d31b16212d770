/*
 * Wraps an array for WheelView so that a null array counts as empty and a bad index or null entry
 * reads as an empty string instead of throwing.
 */
package com.xh.judicature.view.picker;

/**
 * Items of a WheelView taken from an array; each item shows as its toString (null shows empty).
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
