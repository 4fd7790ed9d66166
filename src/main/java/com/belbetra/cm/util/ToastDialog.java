package com.belbetra.cm.util;

/**
 * The same toast under the older package name.
 */
public class ToastDialog extends com.belbetra.cm.util.api.ToastDialog {
}
