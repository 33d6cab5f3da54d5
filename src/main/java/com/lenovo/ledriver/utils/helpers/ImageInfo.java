/*
 * Declares an empty class that holds no fields or methods.
 */
package com.lenovo.ledriver.utils.helpers;

public class ImageInfo {
}
