package com.belbetra.utils;

/** The older name of {@link CldGBK2Alpha}. */
public class GBK2Alpha extends CldGBK2Alpha {
}
