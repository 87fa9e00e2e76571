package app.databinding2;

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
  public final TextView stateText;
  public final TextView infoTitle;
  public final TextView infoSubtitle;

  protected Pump state;

  protected ChargingStation info;

  protected RefuellingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout cardViewFrame, Button chargingStopButton, ConstraintLayout constraintLayout,
      FrameLayout frameLayout2, ImageView imageView, ConstraintLayout mainLayoutRefCl,
      TextView pumpNumberText, ImageView refuellingIcon, TextView refuellingInfo,
      TextView refuellingState, TextView stationAddressText, TextView stationNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stateText = pumpNumberText;
    this.infoTitle = stationAddressText;
    this.infoSubtitle = stationNameText;
  }

  public abstract void setState(Pump state);

  public abstract void setInfo(ChargingStation info);
}
