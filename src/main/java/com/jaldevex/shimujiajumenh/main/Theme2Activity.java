package com.jaldevex.shimujiajumenh.main;

import com.jaldevex.shimujiajumenh.view.ecommerce.HomeActivty_NewOne;

/**
 * 首页（GAPS.md 的合并：与 HomeActivty_NewOne 相同，不另加内容）
 */
public class Theme2Activity extends HomeActivty_NewOne {
}
