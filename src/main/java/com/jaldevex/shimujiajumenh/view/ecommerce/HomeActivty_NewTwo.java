package com.jaldevex.shimujiajumenh.view.ecommerce;

/**
 * ecmodel 为 8 时的首页
 */
public class HomeActivty_NewTwo extends HomeActivty_NewOne {
}
