/*
 * Subclass of L with an empty body; it adds or overrides nothing.
 */
package com.bradavan.shengmasi.utils;

public class KL extends L {

}
