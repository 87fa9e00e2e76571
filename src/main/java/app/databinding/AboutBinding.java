/*
 * Declares the about screen's binding, which keeps the version text view and an authorName value
 * that a generated subclass sets and binds. Of the views the constructor receives, it stores only
 * the version text view in a field.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

public abstract class AboutBinding extends ViewDataBinding {
  public final TextView versionNameView;

  /**
   * Written by the subclass's setAuthorName and read later when the bindings are executed.
   */
  protected String authorName;

  protected AboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView authorLabelTv, TextView authorNameTv, AppCompatImageView bottomLogoIv,
      TextView copyrightTextTv, TextView descriptionLabelTv, TextView descriptionTextTv,
      AppCompatImageView hecTopLogoIv, Barrier labelsRightBarrier, TextView versionLabelTv,
      TextView versionTv, TextView weblinksLabelTv, TextView weblinksLinkTv) {
    super(_bindingComponent, _root, _localFieldCount);
    // Only the versionTv argument is kept, as versionNameView; the other view arguments pass
    // through unstored.
    this.versionNameView = versionTv;
  }

  public abstract void setVersion(String version);

  public abstract void setAuthorName(String authorName);
}
