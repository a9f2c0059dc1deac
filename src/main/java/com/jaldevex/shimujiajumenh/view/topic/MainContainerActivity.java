package com.jaldevex.shimujiajumenh.view.topic;

import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;

/**
 * 主题 6 的容器（GAPS.md 的合并：与 ECMainContainerActivity 相同，不另加内容）
 */
public class MainContainerActivity extends ECMainContainerActivity {
}
