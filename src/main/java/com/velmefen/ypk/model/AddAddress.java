package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * Reply to adding or changing an address: data is true on success.
 */
public class AddAddress implements Serializable {
	private boolean data;

	public boolean getData() {
		return data;
	}
}
