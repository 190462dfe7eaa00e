package com.selverel.libs.math.types;

/**
 * Value type with in-place arithmetic; each method returns the instance it changed
 */
public interface Integral<T> {

	T set(T value);

	T add(T value);

	T sub(T value);

	T mult(T value);

	T div(T value);

	T mult(double value);

	T div(double value);

	/**
	 * @return new instance holding the same value
	 */
	T newCopy();
}
