package com.renrotia.boxspring.layers;

// package private
enum Op
{
	/**
	 * Add the new elements after the existing ones.
	 */
	APPEND,

	/**
	 * Add the new elements before the existing ones where order is kept.
	 */
	PREPEND,

	/**
	 * Remove the matching elements or map keys.
	 */
	REMOVE
}
