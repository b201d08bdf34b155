/*
 * Single-method callback taking one int index; implementers decide what the selection does.
 */
package com.obvilio.gameUtil;

public interface SelectionListener {
	void onIndexSelected(int index);
}
