package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * Store.dp element (点评). No caller reads a member yet, so it has none.
 */
public class Db implements Serializable {
}
