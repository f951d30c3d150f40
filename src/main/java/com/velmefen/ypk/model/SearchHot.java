package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 热门搜索. Built by SearchHotParser (data, a list); no screen reads a member yet, so it has none.
 */
public class SearchHot implements Serializable {
}
