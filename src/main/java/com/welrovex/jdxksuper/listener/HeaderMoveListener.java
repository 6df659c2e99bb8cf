package com.welrovex.jdxksuper.listener;

import com.scwang.smartrefresh.layout.c.OnMultiPurposeListener;

/**
 * Follows the pull-to-refresh header as it moves (SmartRefreshLayout's multi-purpose listener).
 * The book home uses it to let its scrollable layout take touches only while the header is hidden.
 */
public abstract class HeaderMoveListener implements OnMultiPurposeListener {
}
