package com.jaldevex.shimujiajumenh.view.ecommerce;

/**
 * ecmodel 为 5 时的首页
 */
public class HomeActivity extends HomeActivty_NewOne {
}
