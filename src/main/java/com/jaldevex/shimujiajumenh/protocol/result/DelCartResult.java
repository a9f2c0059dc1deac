package com.jaldevex.shimujiajumenh.protocol.result;

/**
 * DelShopCar 的应答：{"flag":1}。调用者只关心是否成功（失败由 action 交给 onError）。
 */
public class DelCartResult {
}
