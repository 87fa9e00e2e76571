/*
 * Declares a toolbar-framed layout's binding, which exposes the content frame and holds a loading
 * flag that a subclass's setLoading assigns.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {
  public final FrameLayout contentFrame;

  protected boolean loading;

  protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView activityToolbarTitle, ImageButton backButton, FrameLayout contentFrame,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    // Only contentFrame is stored; the title, back button and toolbar arguments are not kept.
    this.contentFrame = contentFrame;
  }

  public abstract void setLoading(boolean loading);
}
