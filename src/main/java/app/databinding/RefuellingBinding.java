/*
 * Declares the refuelling screen's binding, which exposes the pump number text and the station
 * name and address texts. It holds a Pump state and a ChargingStation info, which subclass setters
 * assign and the bindings read.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.model.ChargingStation;
import app.model.Pump;

public abstract class RefuellingBinding extends ViewDataBinding {
  public final TextView pumpNumberText;
  public final TextView infoTitle;
  public final TextView infoSubtitle;

  /**
   * state supplies the pump number; info supplies the station name and full address.
   */
  protected Pump state;

  protected ChargingStation info;

  protected RefuellingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout cardViewFrame, Button chargingStopButton, ConstraintLayout constraintLayout,
      FrameLayout frameLayout2, ImageView imageView, ConstraintLayout mainLayoutRefCl,
      TextView pumpNumberText, ImageView refuellingIcon, TextView refuellingInfo,
      TextView refuellingState, TextView stationNameText, TextView stationAddressText) {
    super(_bindingComponent, _root, _localFieldCount);
    // stationNameText is exposed as infoTitle and stationAddressText as infoSubtitle. The other
    // nine view arguments are not stored.
    this.pumpNumberText = pumpNumberText;
    this.infoTitle = stationNameText;
    this.infoSubtitle = stationAddressText;
  }

  public abstract void setState(Pump state);

  public abstract void setInfo(ChargingStation info);
}
