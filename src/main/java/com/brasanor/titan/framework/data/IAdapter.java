/*
 * Capability check that lets a dispatcher ask an implementation whether it handles a given key.
 */
package com.brasanor.titan.framework.data;

/**
 * @desp 数据处理框架主体接口
 */
public interface IAdapter<T> {

    boolean supports(T data);

}
