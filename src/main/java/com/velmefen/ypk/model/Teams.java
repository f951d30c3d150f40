package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * Store.teams element (团购). No caller reads a member yet, so it has none.
 */
public class Teams implements Serializable {
}
