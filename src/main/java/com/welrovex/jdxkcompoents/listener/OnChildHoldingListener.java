/*
 * Reports when a child view starts or stops holding.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnChildHoldingListener {
	public void onChildHoldingStatusChanged(boolean isHolding);
}
