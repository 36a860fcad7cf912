/*
 * Declares an empty public class with no fields or methods.
 */
package com.sytedor.widcst.utils;

public class PacketsWifi {
}
