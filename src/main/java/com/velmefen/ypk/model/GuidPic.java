package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 引导图. Built by GuidPicParser (data); no screen reads a member yet, so it has none.
 */
public class GuidPic implements Serializable {
}
