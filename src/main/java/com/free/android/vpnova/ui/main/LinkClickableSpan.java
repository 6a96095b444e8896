/*
 * Defines a clickable text span that draws its text as a fixed-colour underlined link and hands
 * each tap to an optional listener; the stored url is only kept on the span.
 */
package com.free.android.vpnova.ui.main;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

public final class LinkClickableSpan extends android.text.style.ClickableSpan{
  private OnLinkClickListener listener;
  private String url;
  public LinkClickableSpan(String url, OnLinkClickListener listener) {
    this.url = url;
    this.listener = listener;
  }

  @Override
  public final void onClick(View widget) {
    // A null listener is allowed, so the tap is then silently ignored.
    if(null != listener) {
      listener.onLinkClick(widget);
    }
  }

  @Override
  public final void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    // The super call comes first so this colour and underline replace the default link styling.
    ds.setColor(Color.parseColor("#506aa5"));
    ds.setUnderlineText(true);
  }

  public interface OnLinkClickListener {
    void onLinkClick(View widget);
  }
}
