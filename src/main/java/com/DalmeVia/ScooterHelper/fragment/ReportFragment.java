/*
 * Shows a spending and mileage report for the selected scooter over a date range kept in
 * PreferenceStore. onCreateView binds the views, then onActivityCreated restores the saved dates
 * and calls loadScooter, which opens the database, binds the selected scooter and calls
 * reloadRecords. reloadRecords requeries the maintenance and fuel cursors, has updateSummary fill
 * the text fields and the two spending totals, and posts initCharts half a second later, which
 * draws the line and pie charts from the same cursor and totals. Picking a date or another scooter
 * ends in reloadRecords again; onDestroy drops a pending chart build and closes the cursors and
 * database.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.CursorUtils;
import app.util2.DateUtils;
import app.util.AppPrefs;
import app.util2.DisplayUtils;
import app.database.ScooterDatabaseHelper;
import app.adapter.CircleImageTextViewAdapter;
import app.dialog.DatePickerFragment;

import prefs.PreferenceStore;
import app.util.PriceFormatKtKt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.DalmeVia.ScooterHelper.BaseActivity;
import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.DalmeVia.ScooterHelper.model.CategoryItem;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.qualevo.ui.chart.PieChartEx;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends BaseFragment {

    /**
     * Request codes handed to the date picker through setTargetFragment; onActivityResult uses
     * them to tell which end of the range a returned date belongs to, and ignores any other code.
     */
    private static final int REPORT_START_DATE_RQ = 5001;
    private static final int REPORT_END_DATE_RQ = 5002;

    private ScooterDatabaseHelper database;
    /**
     * Both cursors are replaced by every reloadRecords and read by updateSummary and later by
     * updateLineChart; each of those methods repositions the cursor first, so neither depends on
     * where the other left it.
     */
    private Cursor maintenanceCursor;
    private Cursor fuelCursor;

    private EditText startDateInput;
    private EditText endDateInput;
    private TextView dollarText;

    private CircleImageView scooterImage;
    private TextView scooterName;

    private TextView kmDiffText;
    private TextView kmMaxText;
    private TextView kmMinText;

    private ImageView fuelIcon;
    private TextView consumptionTitle;
    private TextView consumptionValue;
    private TextView consumptionUnit;
    private TextView consumptionChartTitle;

    private TextView fuelDollarTitle;
    private TextView fuelDollarText;
    private TextView maintenanceDollarText;

    private LineChart lineChart;
    private ImageView lineChartEmpty;
    /**
     * Filled together by updateLineChart, one label per entry at the same index; the x-axis
     * formatter reads the labels when the chart draws.
     */
    private final List<String> chartLabels = new ArrayList<>();
    private final List<Entry> chartEntries = new ArrayList<>();

    private PieChartEx pieChart;
    private ImageView pieChartEmpty;
    /**
     * Spending totals summed by updateSummary from the "dollar" column; updatePieChart reads them,
     * and reloadRecords calls updateSummary before posting the delayed chart build so they are
     * ready in time.
     */
    private int maintenanceTotal = 0;
    private int fuelTotal = 0;

    private List<CategoryItem> categories;
    private CircleImageTextViewAdapter categoryAdapter;
    /**
     * Set in onActivityCreated and used as the Context for the database, dialogs, colors and
     * drawables; the rest of the code expects it to be non-null, which holds only once that method
     * passed its null check.
     */
    private MainActivity activity;
    // Builds the charts after a reload; onDestroy drops a build still pending.
    private final Handler chartHandler = new Handler();


    /**
     * Popup drawn over a touched line-chart point, showing that point's y value.
     */
    private static class ChartMarker extends MarkerView {
        private final TextView contentText;

        public ChartMarker(Context context, int layoutResource) {
            super(context, layoutResource);
            this.contentText = super.findViewById(R.id.tvContent);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the marker left by half its width and up by its full height so it sits
            // centered above the point; a 120-pixel-wide, 40-pixel-high marker gets the offset
            // (-60, -40).
            return new MPPointF(-(getWidth() / 2f), -getHeight());
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // e.getY() is the two-decimal consumption value built in updateLineChart, shown as
            // plain float text.
            this.contentText.setText(String.valueOf(e.getY()));
            super.refreshContent(e, highlight);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getMainActivity();
        // Without a MainActivity nothing in the report can be built, so loading is skipped after
        // refreshMainScreen.
        if (activity == null) {
            refreshMainScreen();
            return;
        }

        // retrieve report date range
        startDateInput.setText(PreferenceStore.getString("report_start_date", DateUtils.getMonthsAgo(1)));
        endDateInput.setText(PreferenceStore.getString("report_end_date", DateUtils.getToday()));

        // load scooters
        loadScooter();
        activity.showNativeAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result with no intent or an empty date leaves the range and records untouched.
        if (data == null) {
            return;
        }
        String date = data.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY");
        if (TextUtils.isEmpty(date)) {
            return;
        }

        // The date is stored as well as shown so the next onActivityCreated restores it; the text
        // is set before reloadRecords because that method reads the range from the inputs.
        if (requestCode == REPORT_START_DATE_RQ) {
            PreferenceStore.putString("report_start_date", date);
            startDateInput.setText(date);
            reloadRecords();
        } else if (requestCode == REPORT_END_DATE_RQ) {
            PreferenceStore.putString("report_end_date", date);
            endDateInput.setText(date);
            reloadRecords();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        //init scooter
        this.scooterImage = view.findViewById(R.id.iv_scooter);
        this.scooterName = view.findViewById(R.id.txt_scooter);

        //init date inputs
        this.startDateInput = view.findViewById(R.id.et_start_date);
        // Each input opens a picker seeded with its current text; the chosen date comes back
        // through onActivityResult.
        this.startDateInput.setOnClickListener(this::showStartDatePicker);
        this.endDateInput = view.findViewById(R.id.et_end_date);
        this.endDateInput.setOnClickListener(this::showEndDatePicker);

        this.kmDiffText = view.findViewById(R.id.txt_km);
        this.kmMaxText = view.findViewById(R.id.txt_km_max);
        this.kmMinText = view.findViewById(R.id.txt_km_min);

        this.fuelIcon = view.findViewById(R.id.iv_fuel_consumption);
        this.consumptionTitle = view.findViewById(R.id.txt_fuel_consumption_title);
        this.consumptionValue = view.findViewById(R.id.txt_fuel_consumption);
        this.consumptionUnit = view.findViewById(R.id.txt_fuel_consumption_unit);

        this.dollarText = view.findViewById(R.id.txt_dollar);
        this.fuelDollarTitle = view.findViewById(R.id.txt_fuel_dollar_title);
        this.fuelDollarText = view.findViewById(R.id.txt_fuel_dollar);
        this.maintenanceDollarText = view.findViewById(R.id.txt_maintenance_dollar);

        this.consumptionChartTitle = view.findViewById(R.id.txt_fuel_consumption_chart);
        this.lineChart = view.findViewById(R.id.line_chart);
        this.lineChartEmpty = view.findViewById(R.id.iv_line_chart);

        this.pieChart = view.findViewById(R.id.pie_chart);
        this.pieChartEmpty = view.findViewById(R.id.iv_pie_chart);

        //bind click
        view.findViewById(R.id.scooter_container).setOnClickListener(this::showCategoryDialog);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.chartHandler.removeCallbacksAndMessages(null);

        // Only the most recently queried cursors are held here (a reload closes the earlier
        // ones), and they are closed before the database.
        if (this.maintenanceCursor != null) {
            this.maintenanceCursor.close();
        }
        if (this.fuelCursor != null) {
            this.fuelCursor.close();
        }
        if (this.database != null) {
            this.database.close();
        }
    }

    //////////////////////////////////////////////

    private void loadScooter() {
        // The helper is created only here, so reloadRecords must not run before loadScooter.
        this.database = new ScooterDatabaseHelper(activity);

        this.categories = getSavedScooters();
        this.categoryAdapter = new CircleImageTextViewAdapter(activity, this.categories);

        // The header shows the stored selection; the fuel labels are then matched by comparing the
        // stored name with each scooter's key, and are left unchanged when no name is stored or no
        // key matches.
        String name = AppPrefs.getSelectedScooterName();
        String icon = AppPrefs.getSelectedScooterIcon();
        BaseActivity.bindCategoryView(this.scooterName, this.scooterImage, name, icon);
        reloadRecords();

        if (!TextUtils.isEmpty(name)) {
            for (CategoryItem item: categories) {
                if (item.key.equals(name)) {
                    updateFuelLabels(item.gasStation);
                    break;
                }
            }
        }
    }

    /**
     * Runs from the handler after a reload and rebuilds both charts from the current cursor and
     * totals. updatePieChart always labels the second slice as fuel, so the selected scooter's
     * type is applied again afterwards to switch it to electricity where needed.
     */
    private void initCharts() {
        setupLineChart();
        setupPieChart();

        String name = AppPrefs.getSelectedScooterName();
        if (!TextUtils.isEmpty(name)) {
            for (CategoryItem item: categories) {
                if (item.key.equals(name)) {
                    updatePieLabels(item.gasStation);
                    break;
                }
            }
        }
    }

    private void showStartDatePicker(View view) {
        // The picker opens on the date currently shown; setTargetFragment routes its result back
        // here with the start-date request code.
        DatePickerFragment datePicker = DatePickerFragment.newInstance(1, this.startDateInput.getText().toString());
        datePicker.setTargetFragment(this, REPORT_START_DATE_RQ);
        datePicker.show(getFragmentManager(), DatePickerFragment.class.getName());
    }

    private void showEndDatePicker(View view) {
        DatePickerFragment datePicker = DatePickerFragment.newInstance(1, this.endDateInput.getText().toString());
        datePicker.setTargetFragment(this, REPORT_END_DATE_RQ);
        datePicker.show(getFragmentManager(), DatePickerFragment.class.getName());
    }

    private void showCategoryDialog(View view) {
        // The dialog lists the same categories list the adapter was built from, so the clicked
        // position indexes straight into categories in onCategorySelected.
        new AlertDialog.Builder(activity).setAdapter(this.categoryAdapter, this::onCategorySelected).show();
    }

    private void onCategorySelected(DialogInterface dialog, int which) {
        // The new selection is stored and passed to the drawer and database before reloadRecords
        // requeries. The pie relabel only touches the chart already shown; the rebuild posted by
        // reloadRecords relabels again through initCharts.
        CategoryItem item = this.categories.get(which);
        AppPrefs.setSelectedScooter(item.key, item.icon);
        activity.refreshDrawer("battery".equals(item.gasStation));
        database.selectScooter(item.id);
        BaseActivity.bindCategoryView(this.scooterName, this.scooterImage, item.key, item.icon);
        updateFuelLabels(item.gasStation);
        updatePieLabels(item.gasStation);
        reloadRecords();
    }

    private void reloadRecords() {
        // The range is read back from the inputs, so callers set the text before calling this.
        String startDate = startDateInput.getText().toString();
        String endDate = endDateInput.getText().toString();

        // Earlier cursors are closed before being replaced, so only the current pair stays open,
        // which is what onDestroy relies on.
        if (this.maintenanceCursor != null) this.maintenanceCursor.close();
        if (this.fuelCursor != null) this.fuelCursor.close();
        this.maintenanceCursor = this.database.queryMaintainInDateRange(startDate, endDate);
        this.fuelCursor = this.database.queryFuelInDateRange(startDate, endDate);
        // The summary is computed at once so the totals exist before initCharts reads them; the
        // charts are built 500 ms later.
        updateSummary();

        this.chartHandler.postDelayed(this::initCharts, 500);
    }

    /**
     * Makes one pass over each cursor: maintenance rows add to the maintenance total and their own
     * kilometre range, fuel rows add to the fuel total, their own range and the volume used for
     * average consumption. The two ranges are merged only after consumption is worked out, so
     * consumption covers fuel rows alone while the shown distance spans both kinds.
     */
    private void updateSummary() {
        this.maintenanceTotal = 0;
        this.fuelTotal = 0;

        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so any
        // reading above it replaces this seed and an empty side keeps a value just above zero.
        float maxKm = Float.MIN_VALUE;
        // Any real reading replaces this seed. If it is still Float.MAX_VALUE after the merge,
        // there were no rows of either kind, and the check after the merge turns it into 0.
        float minKm = Float.MAX_VALUE;
        float maxMaintainKm = Float.MIN_VALUE;
        float minMaintainKm = Float.MAX_VALUE;
        float currentKm;
        int totalRecord;
        float consumption = 0F;

        // Moving to before the first row lets moveToNext visit every row once, wherever an earlier
        // pass left the cursor.
        this.maintenanceCursor.moveToPosition(-1);
        while (this.maintenanceCursor.moveToNext()) {
            this.maintenanceTotal += CursorUtils.getIntValue(this.maintenanceCursor, "dollar");
            currentKm = CursorUtils.getFloatValue(this.maintenanceCursor, "km");
            if (currentKm > maxMaintainKm) {
                maxMaintainKm = currentKm;
            }
            if (currentKm < minMaintainKm) {
                minMaintainKm = currentKm;
            }
        }

        // The row count is needed inside the loop to know which position is the last one.
        totalRecord = this.fuelCursor.getCount();
        this.fuelCursor.moveToPosition(-1);
        float totalFuel = 0;
        while (this.fuelCursor.moveToNext()) {
            this.fuelTotal += CursorUtils.getIntValue(this.fuelCursor, "dollar");
            currentKm = CursorUtils.getFloatValue(this.fuelCursor, "km");
            if (currentKm > maxKm) {
                maxKm = currentKm;
            }
            if (currentKm < minKm) {
                minKm = currentKm;
            }
            // the formula decides whether the last or the first record's volume is left out
            if (this.fuelCursor.getPosition() != (PreferenceStore.getInt("formula") == 0 ? (totalRecord - 1) : 0)) {
                totalFuel += CursorUtils.getFloatValue(this.fuelCursor, "volume");
            }
        }
        // An empty side keeps its Float.MAX_VALUE seed so that it drops out of the merge below.
        if (minMaintainKm < 0) {
            minMaintainKm = 0F;
        }
        if (maxMaintainKm < 0) {
            maxMaintainKm = 0F;
        }

        if (minKm < 0) {
            minKm = 0F;
        }
        if (maxKm < 0) {
            maxKm = 0F;
        }

        int dollar = this.maintenanceTotal + this.fuelTotal;
        // Consumption needs at least two fill-ups: with fuel rows at 400, 250 and 100 km and 13
        // units counted, it is (400 - 100) / 13, about 23.08. With fewer rows it stays 0 and "0"
        // is shown; a counted volume of 0 makes float division give Infinity, or NaN when the span
        // is also 0.
        if (totalRecord > 1) {
            consumption = ((maxKm - minKm) / totalFuel);
        }

        // The merged range spans both record kinds; an empty side's seeds lose to the other side's
        // values.
        maxKm = Math.max(maxMaintainKm, maxKm);
        minKm = Math.min(minMaintainKm, minKm);
        // Only when both cursors were empty does minKm still hold its seed, so it is shown as 0.
        if (minKm >= Float.MAX_VALUE) {
            minKm = 0F;
        }
        this.kmDiffText.setText(DisplayUtils.formatFloat(maxKm - minKm));
        this.kmMaxText.setText(DisplayUtils.formatFloat(maxKm));
        this.kmMinText.setText(DisplayUtils.formatFloat(minKm));

        this.consumptionValue.setText(totalRecord > 1 ? DisplayUtils.formatFloat(consumption) : "0");
        this.dollarText.setText(PriceFormatKtKt.formatPriceWithUnit(dollar, activity));
        this.fuelDollarText.setText(PriceFormatKtKt.formatPriceWithUnit(this.fuelTotal, activity));
        this.maintenanceDollarText.setText(PriceFormatKtKt.formatPriceWithUnit(this.maintenanceTotal, activity));
    }

    /**
     * Sets the line chart's look and touch handling on each build, then fills it through
     * updateLineChart.
     */
    private void setupLineChart() {
        this.lineChart.setDrawBorders(false);
        this.lineChart.getDescription().setEnabled(false);

        // show value marker
        ChartMarker markerView = new ChartMarker(activity, R.layout.view_fuel_chart_marker);
        this.lineChart.setMarker(markerView);

        // enable touch gestures
        this.lineChart.setTouchEnabled(true);
        // allow drag
        this.lineChart.setDragEnabled(true);
        // enable scaling
        this.lineChart.setScaleEnabled(true);
        // disable pinch zoom
        this.lineChart.setPinchZoom(false);
        this.lineChart.setDrawGridBackground(false);
        this.lineChart.getLegend().setEnabled(false);

        // x axis
        XAxis x = this.lineChart.getXAxis();
        x.setAxisLineColor(Color.LTGRAY);
        x.setLabelCount(6, false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextSize(12f);
        x.setTextColor(ContextCompat.getColor(activity, R.color.chartTextColor));
        // Maps an x value to its label; the int cast and modulo keep any x inside the list, so x 7
        // with 5 labels shows label 2. An empty list gives blank labels.
        x.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (chartLabels != null && chartLabels.size() > 0) {
                    return chartLabels.get(((int) value) % chartLabels.size());
                }

                return "";
            }
        });

        // Both y axes draw their labels in the transparent color, so the values are hidden while
        // the grid lines stay visible.
        int transparent = ContextCompat.getColor(activity, R.color.transparent);

        // set y axis
        YAxis y = this.lineChart.getAxisRight();
        y.setDrawLabels(true);
        y.setGridColor(Color.LTGRAY);
        y.setTextColor(transparent);

        y = this.lineChart.getAxisLeft();
        y.setDrawLabels(true);
        y.setGridColor(Color.LTGRAY);
        y.setTextColor(transparent);

        updateLineChart();
    }

    private void setupPieChart() {
        // Percent mode together with the PercentFormatter set in updatePieChart shows each slice
        // as its share of the total, not the money amount.
        this.pieChart.setUsePercentValues(true);
        this.pieChart.getDescription().setEnabled(false);
        this.pieChart.getLegend().setEnabled(false);
        this.pieChart.setDragDecelerationFrictionCoef(0.95f);

        this.pieChart.setTransparentCircleColor(Color.WHITE);
        this.pieChart.setTransparentCircleAlpha(110);

        this.pieChart.setTransparentCircleRadius(60f);
        this.pieChart.setDrawCenterText(false);

        this.pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        this.pieChart.setRotationEnabled(true);
        this.pieChart.setHighlightPerTapEnabled(true);

        this.pieChart.setHoleColor(Color.TRANSPARENT);
        this.pieChart.animateY(1400, Easing.EaseInOutQuad);

        // set entry label color
        this.pieChart.setEntryLabelColor(ContextCompat.getColor(activity, R.color.chartTextColor));

        // set entry label text size
        this.pieChart.setEntryLabelTextSize(12f);

        updatePieChart();
    }

    private void updateLineChart() {
        // formula picks which fill-up's volume divides each distance, matching the volume skipped
        // in updateSummary.
        int formula = PreferenceStore.getInt("formula");

        chartLabels.clear();
        chartEntries.clear();

        // walk the records from the second last back to the first
        fuelCursor.moveToLast();
        fuelCursor.moveToPrevious();
        float nextKm;
        float currentKm;
        // The loop runs count - 1 times, so fewer than two rows give no points and the empty image
        // is shown. At step i the cursor is at position count - 2 - i, so entry 0 comes from the
        // second-to-last row and x grows toward position 0.
        for (int i = 0; i < fuelCursor.getCount() - 1; ++i) {
            // The label drops the first five characters of the date string.
            this.chartLabels.add(CursorUtils.getStringValue(fuelCursor, "date").substring(5));
            currentKm = CursorUtils.getFloatValue(fuelCursor, "km");
            float oil = CursorUtils.getFloatValue(this.fuelCursor, "volume");
            float nextOil;
            float distance = 0f;

            if (this.fuelCursor.getPosition() != (this.fuelCursor.getCount() - 1)) {
                this.fuelCursor.moveToNext();
                nextKm = CursorUtils.getFloatValue(this.fuelCursor, "km");
                nextOil = CursorUtils.getFloatValue(this.fuelCursor, "volume");
                this.fuelCursor.moveToPrevious();
                // Each point pairs a row with the one at the next position: the distance is this
                // row's km minus that row's km, divided by this row's volume when formula is 0, or
                // by the next row's otherwise.
                distance = currentKm - nextKm;
            } else {
                nextOil = 0f;
            }

            if (formula != 0) {
                oil = nextOil;
            }

            // Rounded to two decimals: 150 km over 7 units gives 21.428..., times 100 rounds to
            // 2143, so 21.43.
            double val = Math.round(distance / oil * 100.0) / 100.0;
            this.chartEntries.add(new Entry(i, (float) val));
            // The peek ahead was undone by its own moveToPrevious, so this step lands on the row
            // before, ready for the next iteration.
            this.fuelCursor.moveToPrevious();
        }

        // No labels means no entries, so the empty image takes the chart's place.
        if (this.chartLabels.size() == 0) {
            this.lineChart.setVisibility(View.GONE);
            this.lineChartEmpty.setVisibility(View.VISIBLE);
            return;
        } else {
            this.lineChart.setVisibility(View.VISIBLE);
            this.lineChartEmpty.setVisibility(View.GONE);
        }

        int currentColor = ContextCompat.getColor(activity, R.color.chart);

        LineDataSet dataSet = new LineDataSet(this.chartEntries, ReportFragment.class.getName());
        dataSet.setCircleColor(currentColor);
        dataSet.setCircleRadius(5f);
        dataSet.setCircleHoleColor(Color.WHITE);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(currentColor);
        dataSet.setCubicIntensity(0.2F);
        dataSet.setDrawFilled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setFillAlpha(100);
        dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.chart_background));
        dataSet.setHighLightColor(Color.CYAN);
        dataSet.setLineWidth(0f);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setValueTextSize(16f);

        LineData data = new LineData(dataSet);
        this.lineChart.setData(data);
        this.lineChart.animateY(600);
    }

    private void updatePieChart() {
        // With both totals at zero the pie would have nothing to split, so the empty image is
        // shown instead.
        if (this.maintenanceTotal == 0 && this.fuelTotal == 0) {
            this.pieChart.setVisibility(View.GONE);
            this.pieChartEmpty.setVisibility(View.VISIBLE);
            return;
        } else {
            this.pieChart.setVisibility(View.VISIBLE);
            this.pieChartEmpty.setVisibility(View.GONE);
        }

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Slice order is fixed: index 0 is maintenance and index 1 is fuel, which updatePieLabels
        // relies on when it relabels.
        entries.add(new PieEntry(this.maintenanceTotal, getString(R.string.maintenance_dollar), ContextCompat.getDrawable(activity, R.drawable.ic_menu_maintenance)));
        entries.add(new PieEntry(this.fuelTotal, getString(R.string.fuel_dollar), ContextCompat.getDrawable(activity, R.drawable.ic_menu_fuel)));

        PieDataSet dataSet = new PieDataSet(entries, getString(R.string.expense_pie_chart));
        dataSet.setDrawIcons(true);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(8f);

        // Colors apply in slice order, the first to maintenance and the second to fuel.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(activity, R.color.chart));
        colors.add(ContextCompat.getColor(activity, R.color.colorAccent));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(ContextCompat.getColor(activity, R.color.chartTextColor));
        this.pieChart.setData(data);

        // undo all highlights
        this.pieChart.highlightValues(null);

        this.pieChart.invalidate();
    }

    private void updatePieLabels(String type) {
        // Relabels the second slice for the scooter type without rebuilding the data; before the
        // first build the chart has no data and this returns.
        PieData data = this.pieChart.getData();
        if (data == null) {
            return;
        }

        IDataSet dataSet = data.getDataSet();
        if (dataSet == null) {
            return;
        }

        PieEntry entry = (PieEntry) dataSet.getEntryForIndex(1);
        if (entry == null) {
            return;
        }

        // "battery" switches to the electricity label and icon; any other type, null included,
        // gets the fuel ones.
        if ("battery".equals(type)) {
            entry.setLabel(getString(R.string.electricity_dollar));
            entry.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_menu_electricity));
        } else {
            entry.setLabel(getString(R.string.fuel_dollar));
            entry.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_menu_fuel));
        }
    }

    private void updateFuelLabels(String type) {
        // Only a "battery" type switches the icon, consumption, unit and cost texts to their
        // electricity forms; any other value, null included, sets the fuel forms, so switching
        // scooters always overwrites the previous labels.
        if ("battery".equals(type)) {
            this.fuelIcon.setImageResource(R.drawable.ic_battery);
            this.consumptionTitle.setText(R.string.energy_consumption);
            this.consumptionUnit.setText(R.string.kmpah);
            this.fuelDollarTitle.setText(R.string.electricity_dollar);
            this.consumptionChartTitle.setText(R.string.energy_consumption_line_chart);
        } else {
            this.fuelIcon.setImageResource(R.drawable.ic_cat_gas_station);
            this.consumptionTitle.setText(R.string.fuel_consumption);
            this.consumptionUnit.setText(R.string.kmpl);
            this.fuelDollarTitle.setText(R.string.fuel_dollar);
            this.consumptionChartTitle.setText(R.string.fuel_consumption_line_chart);
        }
    }

}
