/*
 * Gives typed access to the fragment_garage_record form: four EditText inputs, a floating action
 * button, gas-station, gas-type and scooter images each with a LinearLayout container, and three
 * TextView labels. inflate builds the tree detached, optionally adds it to parent, and delegates
 * to bind. bind resolves the fourteen children one after another, stops at the first one missing
 * and turns its id into a NullPointerException message; on success it passes all of them to the
 * private constructor together with the cast root. Several ids, such as fab, gasTypeText and
 * iv_gas_station, match those in the fuel-record binding.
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

public final class GarageRecordBinding implements ViewBinding {
  /**
   * Returned by getRoot and used as the starting point of every lookup in bind; it must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etBrand;

  @NonNull
  public final EditText etLicense;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etProductDate;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView gasTypeText;

  @NonNull
  public final ImageView ivGasStation;

  @NonNull
  public final LinearLayout ivGasStationContainer;

  @NonNull
  public final ImageView ivGasType;

  @NonNull
  public final LinearLayout ivGasTypeContainer;

  @NonNull
  public final ShapeableImageView ivScooter;

  /**
   * Found under iv_scooter_container, whereas the fuel-record layout names the matching container
   * scooter_container; the two ids are not interchangeable.
   */
  @NonNull
  public final LinearLayout ivScooterContainer;

  @NonNull
  public final TextView txtGasStation;

  @NonNull
  public final TextView txtGasType;

  /**
   * Private, so it receives arguments only from bind, after each one has been found.
   */
  private GarageRecordBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etBrand,
      @NonNull EditText etLicense, @NonNull EditText etName, @NonNull EditText etProductDate,
      @NonNull FloatingActionButton fab, @NonNull TextView gasTypeText,
      @NonNull ImageView ivGasStation, @NonNull LinearLayout ivGasStationContainer,
      @NonNull ImageView ivGasType, @NonNull LinearLayout ivGasTypeContainer,
      @NonNull ShapeableImageView ivScooter, @NonNull LinearLayout ivScooterContainer,
      @NonNull TextView txtGasStation, @NonNull TextView txtGasType) {
    this.rootView = rootView;
    this.etBrand = etBrand;
    this.etLicense = etLicense;
    this.etName = etName;
    this.etProductDate = etProductDate;
    this.fab = fab;
    this.gasTypeText = gasTypeText;
    this.ivGasStation = ivGasStation;
    this.ivGasStationContainer = ivGasStationContainer;
    this.ivGasType = ivGasType;
    this.ivGasTypeContainer = ivGasTypeContainer;
    this.ivScooter = ivScooter;
    this.ivScooterContainer = ivScooterContainer;
    this.txtGasStation = txtGasStation;
    this.txtGasType = txtGasType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GarageRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent but not attached, so the root gets layout params that suit the parent;
    // addView below then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_garage_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GarageRecordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before its lookup, so when a break happens id names exactly the
      // view that was not found: with et_license absent, the message names et_license and the
      // later lookups never run.
      id = R.id.et_brand;
      EditText etBrand = ViewBindings.findChildViewById(rootView, id);
      if (etBrand == null) {
        break missingId;
      }

      id = R.id.et_license;
      EditText etLicense = ViewBindings.findChildViewById(rootView, id);
      if (etLicense == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_product_date;
      EditText etProductDate = ViewBindings.findChildViewById(rootView, id);
      if (etProductDate == null) {
        break missingId;
      }

      id = R.id.fab;
      // A found view whose class is not FloatingActionButton throws ClassCastException here rather
      // than reaching the missing-id branch.
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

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
      // The view under iv_scooter must be a ShapeableImageView or a subclass for this assignment
      // to succeed.
      ShapeableImageView ivScooter = ViewBindings.findChildViewById(rootView, id);
      if (ivScooter == null) {
        break missingId;
      }

      id = R.id.iv_scooter_container;
      LinearLayout ivScooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivScooterContainer == null) {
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

      // All fourteen children are non-null here; the cast fails with ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new GarageRecordBinding((ConstraintLayout) rootView, etBrand, etLicense, etName,
          etProductDate, fab, gasTypeText, ivGasStation, ivGasStationContainer, ivGasType,
          ivGasTypeContainer, ivScooter, ivScooterContainer, txtGasStation, txtGasType);
    }
    // getResourceName converts the failing id to a name such as package:id/et_name for the
    // message; an id with no resource name throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
