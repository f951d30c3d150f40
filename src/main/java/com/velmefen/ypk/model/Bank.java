package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 银行. Built by BankParser (values.data, a list); no screen reads a member yet, so it has none.
 */
public class Bank implements Serializable {
}
