/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.bradavan.shengmasi.utils;

public class MIUIUtils {

}
