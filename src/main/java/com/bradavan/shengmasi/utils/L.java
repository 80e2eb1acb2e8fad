package com.bradavan.shengmasi.utils;

/**
 * 日志工具; KL extends it, and nothing calls it.
 */
public class L {

}
