package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 活动详情. Built by ActionParser (data); no screen reads a member yet, so it has none.
 */
public class Action implements Serializable {
}
