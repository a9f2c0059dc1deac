package com.jaldevex.shimujiajumenh.view.topic;

import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;

/**
 * 主题 6 的容器
 */
public class MainContainerActivity extends ECMainContainerActivity {
}
