/*
 * Binds the fragment_report layout, a NestedScrollView root holding thirty-one required views: two
 * CardViews, seven ImageViews, a LineChart, a PieChartEx and twenty TextViews. inflate builds the
 * tree and passes its root to bind. bind resolves every view by id in a fixed sequence and
 * constructs the binding only when all are present. Otherwise it throws a NullPointerException
 * naming the first missing id, so a layout change that drops or renames any of these ids fails at
 * binding time rather than when a field is first used. All fields are final and public, and
 * callers read them directly after binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.DalmeVia.ScooterHelper.R;
import com.github.mikephil.charting.charts.LineChart;
import com.qualevo.ui.chart.PieChartEx;

/**
 * View binding for the fragment_report layout.
 */
public final class ReportBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as NestedScrollView, so callers can use its scrolling methods
   * without a cast. bind casts the supplied view to this type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Filled from R.id.cv_end_date; the field name does not follow the id's name, so trace it in the
   * layout under cv_end_date.
   */
  @NonNull
  public final CardView cardEndDate;

  /**
   * Filled from R.id.cv_start_date, the same naming mismatch as cardEndDate.
   */
  @NonNull
  public final CardView cardStartDate;

  @NonNull
  public final ImageView imgEndDateIcon;

  @NonNull
  public final ImageView imgStartDateIcon;

  @NonNull
  public final ImageView ivDollar;

  @NonNull
  public final ImageView ivFuelConsumption;

  @NonNull
  public final ImageView ivKm;

  @NonNull
  public final ImageView ivLineChart;

  @NonNull
  public final ImageView ivPieChart;

  /**
   * The layout's line_chart view must be a LineChart or subclass; the typed assignment in bind
   * throws ClassCastException otherwise.
   */
  @NonNull
  public final LineChart lineChart;

  /**
   * Typed as PieChartEx, so the pie_chart view in the layout must be that class or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final PieChartEx pieChart;

  @NonNull
  public final TextView txtDollar;

  @NonNull
  public final TextView txtDollarTitle;

  @NonNull
  public final TextView txtEndDate;

  @NonNull
  public final TextView txtEndDateTitle;

  @NonNull
  public final TextView txtFuelConsumption;

  /**
   * A TextView distinct from txtFuelConsumption, found under its own id
   * txt_fuel_consumption_chart; the two are never the same view unless the layout reuses an id.
   */
  @NonNull
  public final TextView txtFuelConsumptionChart;

  @NonNull
  public final TextView txtFuelConsumptionTitle;

  @NonNull
  public final TextView txtFuelConsumptionUnit;

  @NonNull
  public final TextView txtFuelDollar;

  @NonNull
  public final TextView txtFuelDollarTitle;

  @NonNull
  public final TextView txtKm;

  @NonNull
  public final TextView txtKmMax;

  @NonNull
  public final TextView txtKmMaxUnit;

  @NonNull
  public final TextView txtKmMin;

  @NonNull
  public final TextView txtKmMinUnit;

  @NonNull
  public final TextView txtKmTitle;

  @NonNull
  public final TextView txtMaintenanceDollar;

  @NonNull
  public final TextView txtMaintenanceDollarTitle;

  @NonNull
  public final TextView txtStartDate;

  @NonNull
  public final TextView txtStartDateTitle;

  /**
   * Private, so bind is the only caller and has already rejected null for every argument. Twenty
   * parameters are TextViews and seven are ImageViews, matched by position only: swapping two
   * names here or in bind's call compiles cleanly but wires the wrong view to a field.
   */
  private ReportBinding(@NonNull NestedScrollView rootView, @NonNull CardView cardEndDate,
      @NonNull CardView cardStartDate, @NonNull ImageView imgEndDateIcon,
      @NonNull ImageView imgStartDateIcon, @NonNull ImageView ivDollar,
      @NonNull ImageView ivFuelConsumption, @NonNull ImageView ivKm,
      @NonNull ImageView ivLineChart, @NonNull ImageView ivPieChart, @NonNull LineChart lineChart,
      @NonNull PieChartEx pieChart, @NonNull TextView txtDollar, @NonNull TextView txtDollarTitle,
      @NonNull TextView txtEndDate, @NonNull TextView txtEndDateTitle,
      @NonNull TextView txtFuelConsumption, @NonNull TextView txtFuelConsumptionChart,
      @NonNull TextView txtFuelConsumptionTitle, @NonNull TextView txtFuelConsumptionUnit,
      @NonNull TextView txtFuelDollar, @NonNull TextView txtFuelDollarTitle,
      @NonNull TextView txtKm, @NonNull TextView txtKmMax, @NonNull TextView txtKmMaxUnit,
      @NonNull TextView txtKmMin, @NonNull TextView txtKmMinUnit, @NonNull TextView txtKmTitle,
      @NonNull TextView txtMaintenanceDollar, @NonNull TextView txtMaintenanceDollarTitle,
      @NonNull TextView txtStartDate, @NonNull TextView txtStartDateTitle) {
    this.rootView = rootView;
    this.cardEndDate = cardEndDate;
    this.cardStartDate = cardStartDate;
    this.imgEndDateIcon = imgEndDateIcon;
    this.imgStartDateIcon = imgStartDateIcon;
    this.ivDollar = ivDollar;
    this.ivFuelConsumption = ivFuelConsumption;
    this.ivKm = ivKm;
    this.ivLineChart = ivLineChart;
    this.ivPieChart = ivPieChart;
    this.lineChart = lineChart;
    this.pieChart = pieChart;
    this.txtDollar = txtDollar;
    this.txtDollarTitle = txtDollarTitle;
    this.txtEndDate = txtEndDate;
    this.txtEndDateTitle = txtEndDateTitle;
    this.txtFuelConsumption = txtFuelConsumption;
    this.txtFuelConsumptionChart = txtFuelConsumptionChart;
    this.txtFuelConsumptionTitle = txtFuelConsumptionTitle;
    this.txtFuelConsumptionUnit = txtFuelConsumptionUnit;
    this.txtFuelDollar = txtFuelDollar;
    this.txtFuelDollarTitle = txtFuelDollarTitle;
    this.txtKm = txtKm;
    this.txtKmMax = txtKmMax;
    this.txtKmMaxUnit = txtKmMaxUnit;
    this.txtKmMin = txtKmMin;
    this.txtKmMinUnit = txtKmMinUnit;
    this.txtKmTitle = txtKmTitle;
    this.txtMaintenanceDollar = txtMaintenanceDollar;
    this.txtMaintenanceDollarTitle = txtMaintenanceDollarTitle;
    this.txtStartDate = txtStartDate;
    this.txtStartDateTitle = txtStartDateTitle;
  }

  /**
   * Always the same NestedScrollView that bind received; no lookup happens here.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that bind receives the NestedScrollView root itself and not parent.
    // Attaching is done afterwards only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The sequence starts with the two cards and then the icons, charts and text views. Only the
      // earliest missing id in this order is reported, even if later ones are absent too.
      id = R.id.cv_end_date;
      CardView cardEndDate = ViewBindings.findChildViewById(rootView, id);
      if (cardEndDate == null) {
        break missingId;
      }

      id = R.id.cv_start_date;
      CardView cardStartDate = ViewBindings.findChildViewById(rootView, id);
      if (cardStartDate == null) {
        break missingId;
      }

      id = R.id.img_end_date_icon;
      ImageView imgEndDateIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgEndDateIcon == null) {
        break missingId;
      }

      id = R.id.img_start_date_icon;
      ImageView imgStartDateIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgStartDateIcon == null) {
        break missingId;
      }

      id = R.id.iv_dollar;
      ImageView ivDollar = ViewBindings.findChildViewById(rootView, id);
      if (ivDollar == null) {
        break missingId;
      }

      id = R.id.iv_fuel_consumption;
      ImageView ivFuelConsumption = ViewBindings.findChildViewById(rootView, id);
      if (ivFuelConsumption == null) {
        break missingId;
      }

      id = R.id.iv_km;
      ImageView ivKm = ViewBindings.findChildViewById(rootView, id);
      if (ivKm == null) {
        break missingId;
      }

      id = R.id.iv_line_chart;
      ImageView ivLineChart = ViewBindings.findChildViewById(rootView, id);
      if (ivLineChart == null) {
        break missingId;
      }

      id = R.id.iv_pie_chart;
      ImageView ivPieChart = ViewBindings.findChildViewById(rootView, id);
      if (ivPieChart == null) {
        break missingId;
      }

      id = R.id.line_chart;
      // The generic lookup is assigned to a LineChart local, so a view of another class under
      // line_chart fails here with ClassCastException, not NullPointerException.
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.pie_chart;
      // Same typed check for PieChartEx: a mismatched class throws ClassCastException before the
      // remaining text views are looked up.
      PieChartEx pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.txt_dollar;
      TextView txtDollar = ViewBindings.findChildViewById(rootView, id);
      if (txtDollar == null) {
        break missingId;
      }

      id = R.id.txt_dollar_title;
      TextView txtDollarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDollarTitle == null) {
        break missingId;
      }

      id = R.id.txt_end_date;
      TextView txtEndDate = ViewBindings.findChildViewById(rootView, id);
      if (txtEndDate == null) {
        break missingId;
      }

      id = R.id.txt_end_date_title;
      TextView txtEndDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtEndDateTitle == null) {
        break missingId;
      }

      id = R.id.txt_fuel_consumption;
      TextView txtFuelConsumption = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelConsumption == null) {
        break missingId;
      }

      id = R.id.txt_fuel_consumption_chart;
      TextView txtFuelConsumptionChart = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelConsumptionChart == null) {
        break missingId;
      }

      id = R.id.txt_fuel_consumption_title;
      TextView txtFuelConsumptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelConsumptionTitle == null) {
        break missingId;
      }

      id = R.id.txt_fuel_consumption_unit;
      TextView txtFuelConsumptionUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelConsumptionUnit == null) {
        break missingId;
      }

      id = R.id.txt_fuel_dollar;
      TextView txtFuelDollar = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelDollar == null) {
        break missingId;
      }

      id = R.id.txt_fuel_dollar_title;
      TextView txtFuelDollarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelDollarTitle == null) {
        break missingId;
      }

      id = R.id.txt_km;
      TextView txtKm = ViewBindings.findChildViewById(rootView, id);
      if (txtKm == null) {
        break missingId;
      }

      id = R.id.txt_km_max;
      TextView txtKmMax = ViewBindings.findChildViewById(rootView, id);
      if (txtKmMax == null) {
        break missingId;
      }

      id = R.id.txt_km_max_unit;
      TextView txtKmMaxUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtKmMaxUnit == null) {
        break missingId;
      }

      id = R.id.txt_km_min;
      TextView txtKmMin = ViewBindings.findChildViewById(rootView, id);
      if (txtKmMin == null) {
        break missingId;
      }

      id = R.id.txt_km_min_unit;
      TextView txtKmMinUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtKmMinUnit == null) {
        break missingId;
      }

      id = R.id.txt_km_title;
      TextView txtKmTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtKmTitle == null) {
        break missingId;
      }

      id = R.id.txt_maintenance_dollar;
      TextView txtMaintenanceDollar = ViewBindings.findChildViewById(rootView, id);
      if (txtMaintenanceDollar == null) {
        break missingId;
      }

      id = R.id.txt_maintenance_dollar_title;
      TextView txtMaintenanceDollarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMaintenanceDollarTitle == null) {
        break missingId;
      }

      id = R.id.txt_start_date;
      TextView txtStartDate = ViewBindings.findChildViewById(rootView, id);
      if (txtStartDate == null) {
        break missingId;
      }

      id = R.id.txt_start_date_title;
      TextView txtStartDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStartDateTitle == null) {
        break missingId;
      }

      // Reached only after all thirty-one lookups succeed. The argument order must match the
      // constructor's parameter order exactly, since most neighbours share a type.
      return new ReportBinding((NestedScrollView) rootView, cardEndDate, cardStartDate,
          imgEndDateIcon, imgStartDateIcon, ivDollar, ivFuelConsumption, ivKm, ivLineChart,
          ivPieChart, lineChart, pieChart, txtDollar, txtDollarTitle, txtEndDate, txtEndDateTitle,
          txtFuelConsumption, txtFuelConsumptionChart, txtFuelConsumptionTitle,
          txtFuelConsumptionUnit, txtFuelDollar, txtFuelDollarTitle, txtKm, txtKmMax, txtKmMaxUnit,
          txtKmMin, txtKmMinUnit, txtKmTitle, txtMaintenanceDollar, txtMaintenanceDollarTitle,
          txtStartDate, txtStartDateTitle);
    }
    // The id left by the failing lookup becomes a package:id/entry name; if only txt_km_min_unit
    // is absent, the message ends in id/txt_km_min_unit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
