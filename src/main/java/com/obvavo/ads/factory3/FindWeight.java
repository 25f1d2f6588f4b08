package com.obvavo.ads.factory3;

/**
 * 查找权重接口
 *
 * @param <D> 泛型D用来接收外部实参，来进行比如区别中国用户权重,海外用户的权重
 */
public interface FindWeight<D> {
    /**
     * 查找权重，参数 D 可以传国家信息等，依据这些信息来设置不同权重比例，方便工厂选择广告类型
     */
    AdWeight find(D data);
}
