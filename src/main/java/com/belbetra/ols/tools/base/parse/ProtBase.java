package com.belbetra.ols.tools.base.parse;

/** Reply head under the name some modules import. */
public class ProtBase extends com.belbetra.olsbase.parse.ProtBase {
}
