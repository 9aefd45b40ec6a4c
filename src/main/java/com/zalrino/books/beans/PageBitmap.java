package com.zalrino.books.beans;

/**
 * <p>Title: PageBitmap</p>
 * <p>Description: 页面图片（JazzyViewPagerAdapter 只声明了它的列表）</p>
 */
public class PageBitmap {
}
