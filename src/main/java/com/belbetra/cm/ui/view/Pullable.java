/*
 * The pull-to-refresh contract for whether content may be pulled down or up.
 */
package com.belbetra.cm.ui.view;

public interface Pullable {

	boolean canPullUp();

	boolean canPullDown();
}
