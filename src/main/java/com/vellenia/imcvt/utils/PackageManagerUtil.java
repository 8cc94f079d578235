/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package com.vellenia.imcvt.utils;

public class PackageManagerUtil {
}
