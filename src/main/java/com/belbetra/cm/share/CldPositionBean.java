package com.belbetra.cm.share;

/**
 * The shared position under its older package.
 */
public class CldPositionBean extends com.belbetra.cm.util.share.CldPositionBean {
}
