package com.velmefen.ypk.model;

/**
 * 登录结果: apiToken, oldUser, payCodeState and loginState, the same object as
 * NewEditCardMobile.UserMapEntity.
 */
public class LoginToken extends NewEditCardMobile.UserMapEntity {
}
