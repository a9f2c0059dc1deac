package com.jaldevex.shimujiajumenh.main;

import com.jaldevex.shimujiajumenh.view.ecommerce.HomeActivty_NewOne;

/**
 * 主题 2 的首页
 */
public class Theme2Activity extends HomeActivty_NewOne {
}
