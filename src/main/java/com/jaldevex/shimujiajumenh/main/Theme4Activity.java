package com.jaldevex.shimujiajumenh.main;

import com.jaldevex.shimujiajumenh.view.ecommerce.HomeActivty_NewOne;

/**
 * 主题 4 的首页
 */
public class Theme4Activity extends HomeActivty_NewOne {
}
