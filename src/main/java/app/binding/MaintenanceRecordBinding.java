/*
 * Binds the fragment_maintenance_record view tree, a ConstraintLayout root holding fourteen
 * required children: two LinearLayout containers, a CheckBox, six EditText fields, a
 * FloatingActionButton, two image views and two TextViews. inflate creates the tree and hands its
 * root to bind. bind resolves each child by id in a fixed order and builds the instance only when
 * every one is present; otherwise it throws a NullPointerException naming the first missing id.
 * Because the fields are final and set once in the private constructor, a binding keeps pointing
 * at the views of the tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

/**
 * View binding for the fragment_maintenance_record layout.
 */
public final class MaintenanceRecordBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete type. bind casts the supplied view to ConstraintLayout,
   * so a differently rooted layout fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout categoryContainer;

  @NonNull
  public final CheckBox cbReminder;

  @NonNull
  public final EditText etBrand;

  @NonNull
  public final EditText etDate;

  @NonNull
  public final EditText etDollar;

  @NonNull
  public final EditText etKm;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final EditText etReminder;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageView ivCategory;

  /**
   * Declared as ShapeableImageView rather than ImageView, and the lookup in bind assigns to the
   * same type, so the layout's iv_scooter view must be that class or a subclass or the assignment
   * throws ClassCastException.
   */
  @NonNull
  public final ShapeableImageView ivScooter;

  @NonNull
  public final LinearLayout scooterContainer;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtScooter;

  /**
   * Private, so bind is the only way to get an instance, and bind has already checked every
   * argument against null before calling it. Parameters are matched by position, and many share a
   * type (six EditTexts, two TextViews), so reordering them here or in the call would swap fields
   * without a compile error.
   */
  private MaintenanceRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout categoryContainer, @NonNull CheckBox cbReminder,
      @NonNull EditText etBrand, @NonNull EditText etDate, @NonNull EditText etDollar,
      @NonNull EditText etKm, @NonNull EditText etNote, @NonNull EditText etReminder,
      @NonNull FloatingActionButton fab, @NonNull ImageView ivCategory,
      @NonNull ShapeableImageView ivScooter, @NonNull LinearLayout scooterContainer,
      @NonNull TextView txtCategory, @NonNull TextView txtScooter) {
    this.rootView = rootView;
    this.categoryContainer = categoryContainer;
    this.cbReminder = cbReminder;
    this.etBrand = etBrand;
    this.etDate = etDate;
    this.etDollar = etDollar;
    this.etKm = etKm;
    this.etNote = etNote;
    this.etReminder = etReminder;
    this.fab = fab;
    this.ivCategory = ivCategory;
    this.ivScooter = ivScooter;
    this.scooterContainer = scooterContainer;
    this.txtCategory = txtCategory;
    this.txtScooter = txtScooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaintenanceRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root that bind expects.
    // Attaching happens only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_maintenance_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaintenanceRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this fixed sequence starting with category_container. If several views are
      // missing, only the earliest in the sequence is reported; for example, with both et_km and
      // fab absent the message names et_km.
      id = R.id.category_container;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

      id = R.id.cb_reminder;
      CheckBox cbReminder = ViewBindings.findChildViewById(rootView, id);
      if (cbReminder == null) {
        break missingId;
      }

      id = R.id.et_brand;
      EditText etBrand = ViewBindings.findChildViewById(rootView, id);
      if (etBrand == null) {
        break missingId;
      }

      id = R.id.et_date;
      EditText etDate = ViewBindings.findChildViewById(rootView, id);
      if (etDate == null) {
        break missingId;
      }

      id = R.id.et_dollar;
      EditText etDollar = ViewBindings.findChildViewById(rootView, id);
      if (etDollar == null) {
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

      id = R.id.et_reminder;
      EditText etReminder = ViewBindings.findChildViewById(rootView, id);
      if (etReminder == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.iv_category;
      ImageView ivCategory = ViewBindings.findChildViewById(rootView, id);
      if (ivCategory == null) {
        break missingId;
      }

      id = R.id.iv_scooter;
      // The generic lookup is assigned to a ShapeableImageView local, so a plain ImageView under
      // iv_scooter throws ClassCastException here rather than later.
      ShapeableImageView ivScooter = ViewBindings.findChildViewById(rootView, id);
      if (ivScooter == null) {
        break missingId;
      }

      id = R.id.scooter_container;
      LinearLayout scooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (scooterContainer == null) {
        break missingId;
      }

      id = R.id.txt_category;
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txt_scooter;
      TextView txtScooter = ViewBindings.findChildViewById(rootView, id);
      if (txtScooter == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views.
      return new MaintenanceRecordBinding((ConstraintLayout) rootView, categoryContainer,
          cbReminder, etBrand, etDate, etDollar, etKm, etNote, etReminder, fab, ivCategory,
          ivScooter, scooterContainer, txtCategory, txtScooter);
    }
    // Turns the numeric id left by the failed lookup into its resource name, of the form
    // package:id/entry. If only et_note is absent, the message ends in id/et_note instead of
    // showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
