package com.belbetra.ols.tools;

/** The older layer's name of the shared pool. */
public class CldOlsThreadPool extends com.belbetra.ols.tools.base.CldOlsThreadPool {
}
