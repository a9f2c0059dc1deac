package com.jaldevex.shimujiajumenh.main;

import com.jaldevex.shimujiajumenh.view.ecommerce.HomeActivty_NewOne;

/**
 * 主题 3 的首页
 */
public class Theme3Activity extends HomeActivty_NewOne {
}
