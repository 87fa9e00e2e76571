/*
 * Declares the web view screen's binding. Of its views it exposes only the FrameLayout container.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class WebViewBinding extends ViewDataBinding {
  public final FrameLayout container;

  protected WebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, WebView detailedNewsWebview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}
