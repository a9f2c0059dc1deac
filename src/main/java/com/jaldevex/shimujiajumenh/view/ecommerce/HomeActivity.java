package com.jaldevex.shimujiajumenh.view.ecommerce;

/**
 * 首页（GAPS.md 的合并：与 HomeActivty_NewOne 相同，不另加内容）
 */
public class HomeActivity extends HomeActivty_NewOne {
}
