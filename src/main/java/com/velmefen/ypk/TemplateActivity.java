package com.velmefen.ypk;

/**
 * 页面基类：网络请求、加载框与结果分发都在ShaunTemplateActivity中
 */
public abstract class TemplateActivity extends ShaunTemplateActivity {

}
