// Stand-in for the com.zhudi.develop developer library: the second base activity. It shares every
// helper with ZhudiActivity and adds nothing of its own.
package com.zhudi.develop.view;

import com.zhudi.develop.ZhudiActivity;

/**
 * Activity基类（ShaunTemplateActivity一系使用），常用操作见ZhudiActivity
 */
public abstract class ShaunActivity extends ZhudiActivity {
}
