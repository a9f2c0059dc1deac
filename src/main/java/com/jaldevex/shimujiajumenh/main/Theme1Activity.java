package com.jaldevex.shimujiajumenh.main;

import com.jaldevex.shimujiajumenh.view.ecommerce.HomeActivty_NewOne;

/**
 * 主题 1 的首页
 */
public class Theme1Activity extends HomeActivty_NewOne {
}
