package com.belbetra.utils;

/** The older name of {@link CldDigit2Cnchars}. */
public class Digit2Cnchars extends CldDigit2Cnchars {
}
