/*
 * Adds a FriendContact reference to SortModel. It is null until setContact is called, so rows need
 * not carry a contact.
 */
package com.velmefen.ypk.lib.sortlist;

import com.velmefen.ypk.shaun.entity.FriendContactList;

/**
 * 列表模型
 * 
 */
public class ContactModel extends SortModel{
	
	private FriendContactList.FriendContact contact;

	public FriendContactList.FriendContact getContact() {
		return contact;
	}

	public void setContact(FriendContactList.FriendContact contact) {
		this.contact = contact;
	}
	
}
