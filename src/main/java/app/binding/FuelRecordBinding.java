/*
 * Gives typed access to the fuel-record form in fragment_fuel_record: seven EditText inputs, a
 * floating action button, image and label views, and the LinearLayout containers that hold some of
 * the images. inflate creates the tree and then calls bind, adding the root to parent only when
 * asked; bind can also wrap a tree created elsewhere. bind looks up all twenty-one children one at
 * a time in a fixed order, continues only while each lookup succeeds, and then builds the binding
 * in one constructor call. Any missing child aborts binding with a NullPointerException that names
 * its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.DalmeVia.ScooterHelper.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;

public final class FuelRecordBinding implements ViewBinding {
  /**
   * Returned by getRoot, and it is the view that every child lookup in bind searches beneath.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etDate;

  @NonNull
  public final EditText etDiscount;

  @NonNull
  public final EditText etDollar;

  @NonNull
  public final EditText etGasPrice;

  @NonNull
  public final EditText etGasVolume;

  @NonNull
  public final EditText etKm;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView gasTypeText;

  @NonNull
  public final ImageView ivGasStation;

  /**
   * Holds the LinearLayout found under iv_gas_station_container, which is a separate view from the
   * ImageView ivGasStation inside it.
   */
  @NonNull
  public final LinearLayout ivGasStationContainer;

  @NonNull
  public final ImageView ivGasType;

  @NonNull
  public final LinearLayout ivGasTypeContainer;

  /**
   * Typed as ShapeableImageView, so the view carrying iv_scooter must be that class or a subclass,
   * or bind throws ClassCastException at that lookup.
   */
  @NonNull
  public final ShapeableImageView ivScooter;

  @NonNull
  public final LinearLayout scooterContainer;

  @NonNull
  public final TextView txtDiscount;

  @NonNull
  public final TextView txtGasStation;

  @NonNull
  public final TextView txtGasType;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtScooter;

  @NonNull
  public final TextView txtVolume;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private FuelRecordBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etDate,
      @NonNull EditText etDiscount, @NonNull EditText etDollar, @NonNull EditText etGasPrice,
      @NonNull EditText etGasVolume, @NonNull EditText etKm, @NonNull EditText etNote,
      @NonNull FloatingActionButton fab, @NonNull TextView gasTypeText,
      @NonNull ImageView ivGasStation, @NonNull LinearLayout ivGasStationContainer,
      @NonNull ImageView ivGasType, @NonNull LinearLayout ivGasTypeContainer,
      @NonNull ShapeableImageView ivScooter, @NonNull LinearLayout scooterContainer,
      @NonNull TextView txtDiscount, @NonNull TextView txtGasStation, @NonNull TextView txtGasType,
      @NonNull TextView txtPrice, @NonNull TextView txtScooter, @NonNull TextView txtVolume) {
    this.rootView = rootView;
    this.etDate = etDate;
    this.etDiscount = etDiscount;
    this.etDollar = etDollar;
    this.etGasPrice = etGasPrice;
    this.etGasVolume = etGasVolume;
    this.etKm = etKm;
    this.etNote = etNote;
    this.fab = fab;
    this.gasTypeText = gasTypeText;
    this.ivGasStation = ivGasStation;
    this.ivGasStationContainer = ivGasStationContainer;
    this.ivGasType = ivGasType;
    this.ivGasTypeContainer = ivGasTypeContainer;
    this.ivScooter = ivScooter;
    this.scooterContainer = scooterContainer;
    this.txtDiscount = txtDiscount;
    this.txtGasStation = txtGasStation;
    this.txtGasType = txtGasType;
    this.txtPrice = txtPrice;
    this.txtScooter = txtScooter;
    this.txtVolume = txtVolume;
  }

  /**
   * Narrows the View return type of ViewBinding to ConstraintLayout, so callers need no cast to
   * use layout-specific methods.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FuelRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand below; with attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.fragment_fuel_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuelRecordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The order of these lookups decides which id the error names: if both et_km and txt_volume
      // are absent, the break happens at et_km and the message names et_km.
      id = R.id.et_date;
      // findChildViewById searches below rootView and returns null when no view has the id; a view
      // with the right id but the wrong class fails with ClassCastException here instead of being
      // treated as missing.
      EditText etDate = ViewBindings.findChildViewById(rootView, id);
      if (etDate == null) {
        break missingId;
      }

      id = R.id.et_discount;
      EditText etDiscount = ViewBindings.findChildViewById(rootView, id);
      if (etDiscount == null) {
        break missingId;
      }

      id = R.id.et_dollar;
      EditText etDollar = ViewBindings.findChildViewById(rootView, id);
      if (etDollar == null) {
        break missingId;
      }

      id = R.id.et_gas_price;
      EditText etGasPrice = ViewBindings.findChildViewById(rootView, id);
      if (etGasPrice == null) {
        break missingId;
      }

      id = R.id.et_gas_volume;
      EditText etGasVolume = ViewBindings.findChildViewById(rootView, id);
      if (etGasVolume == null) {
        break missingId;
      }

      id = R.id.et_km;
      EditText etKm = ViewBindings.findChildViewById(rootView, id);
      if (etKm == null) {
        break missingId;
      }

      id = R.id.et_note;
      EditText etNote = ViewBindings.findChildViewById(rootView, id);
      if (etNote == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // This id is camel-case in the layout, unlike the snake-case ids around it, and the constant
      // must be written exactly that way.
      id = R.id.gasTypeText;
      TextView gasTypeText = ViewBindings.findChildViewById(rootView, id);
      if (gasTypeText == null) {
        break missingId;
      }

      id = R.id.iv_gas_station;
      ImageView ivGasStation = ViewBindings.findChildViewById(rootView, id);
      if (ivGasStation == null) {
        break missingId;
      }

      id = R.id.iv_gas_station_container;
      LinearLayout ivGasStationContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivGasStationContainer == null) {
        break missingId;
      }

      id = R.id.iv_gas_type;
      ImageView ivGasType = ViewBindings.findChildViewById(rootView, id);
      if (ivGasType == null) {
        break missingId;
      }

      id = R.id.iv_gas_type_container;
      LinearLayout ivGasTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivGasTypeContainer == null) {
        break missingId;
      }

      id = R.id.iv_scooter;
      ShapeableImageView ivScooter = ViewBindings.findChildViewById(rootView, id);
      if (ivScooter == null) {
        break missingId;
      }

      id = R.id.scooter_container;
      LinearLayout scooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (scooterContainer == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txt_gas_station;
      TextView txtGasStation = ViewBindings.findChildViewById(rootView, id);
      if (txtGasStation == null) {
        break missingId;
      }

      id = R.id.txt_gas_type;
      TextView txtGasType = ViewBindings.findChildViewById(rootView, id);
      if (txtGasType == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_scooter;
      TextView txtScooter = ViewBindings.findChildViewById(rootView, id);
      if (txtScooter == null) {
        break missingId;
      }

      id = R.id.txt_volume;
      TextView txtVolume = ViewBindings.findChildViewById(rootView, id);
      if (txtVolume == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups succeeded; the cast requires the layout root to
      // be a ConstraintLayout, otherwise ClassCastException is thrown here.
      return new FuelRecordBinding((ConstraintLayout) rootView, etDate, etDiscount, etDollar,
          etGasPrice, etGasVolume, etKm, etNote, fab, gasTypeText, ivGasStation,
          ivGasStationContainer, ivGasType, ivGasTypeContainer, ivScooter, scooterContainer,
          txtDiscount, txtGasStation, txtGasType, txtPrice, txtScooter, txtVolume);
    }
    // id still holds the last id tried, which is the one that failed; getResourceName turns it
    // into a readable name of the form package:id/et_note, and throws Resources.NotFoundException
    // if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException from here means the layout lacks a required view, not that a caller
    // passed null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
