package com.velmefen.ypk.lib.sortlist;

/**
 * 黑名单列表模型
 * 
 */
public class BlackContactModel extends SortModel{
}
