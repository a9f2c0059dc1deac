package com.jaldevex.shimujiajumenh.main;

import com.jaldevex.shimujiajumenh.view.ecommerce.HomeActivty_NewOne;

/**
 * 主题 0 的首页
 */
public class IndexerActivity extends HomeActivty_NewOne {
}
