/*
 * Declares a RecyclerView item decoration with no body, so it adds no offsets and draws nothing.
 */
package com.renvora.mpos.ui.log;

import androidx.recyclerview.widget.RecyclerView;

public class LogDecoration extends  RecyclerView.ItemDecoration{
}
