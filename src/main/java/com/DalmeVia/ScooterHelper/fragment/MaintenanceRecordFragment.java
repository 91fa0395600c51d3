/*
 * Shows a form for adding or editing one scooter maintenance record and writes it through
 * ScooterDatabaseHelper. onCreateView binds the views and their click listeners, then
 * onActivityCreated calls loadData, which reads the arguments, opens a cursor and fills the form
 * in edit mode or sets defaults in add mode. The price, date and category dialogs report back
 * through onActivityResult under the request codes they were given, while the scooter is chosen in
 * an AlertDialog. Save and delete from the options menu reuse the cursor and recordPosition from
 * loadData, and onDestroy closes both cursor and helper.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.AppPrefs;
import app.util.CursorUtils;
import app.util2.DateUtils;
import app.util2.DisplayUtils;
import app.util2.DrawableUtils;
import app.util.ToastHelper;
import app.database.ScooterDatabaseHelper;
import app.adapter.CircleImageTextViewAdapter;
import app.dialog.CategoryPickerFragment;
import app.dialog.DatePickerFragment;
import app.dialog.NumberPadDialogFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.DalmeVia.ScooterHelper.BaseActivity;
import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.DalmeVia.ScooterHelper.model.CategoryItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class MaintenanceRecordFragment extends BaseFragment {

    /**
     * Holds a category key; in edit mode it first holds the list filter from the arguments, and
     * loadData then replaces it with the record's own category.
     */
    private String category;
    private String categoryUuid;
    /**
     * Set only from the loaded record and used only as the number pad's start value; saving parses
     * the price text instead.
     */
    private int price;
    /**
     * Row index in the cursor; update and delete pass it back to the helper with that cursor.
     */
    private int recordPosition;
    private boolean editMode;
    private ScooterDatabaseHelper dbHelper;
    /**
     * Stays open for the fragment's life because update and delete need the same rows that
     * recordPosition indexes.
     */
    private Cursor cursor;
    private String scooterKey;
    private List<CategoryItem> scooters;
    private List<CategoryItem> categories;
    private CircleImageTextViewAdapter scooterAdapter;
    private TextView scooterNameView;
    private CircleImageView scooterImage;
    private ImageView categoryIconView;
    private TextView categoryNameView;
    private TextView priceView;
    private EditText kmEdit;
    private CheckBox reminderCheck;
    private EditText reminderKmEdit;
    private EditText brandEdit;
    private EditText noteEdit;
    private EditText dateEdit;

    /**
     * Sets no arguments, so loadData keeps editMode false and takes the add path.
     */
    public static MaintenanceRecordFragment newInstance() {
        MaintenanceRecordFragment f = new MaintenanceRecordFragment();
        f.editMode = false;
        return f;
    }

    /**
     * recordPosition indexes the query chosen by category and categoryUuid in loadData, so the
     * caller must pass the same filter its list was built from, or another row is loaded. They go
     * in the arguments, which a fragment rebuilt by the system keeps; loadData reads them.
     */
    public static MaintenanceRecordFragment newInstanceForRecord(String category, String categoryUuid, int recordPosition) {
        MaintenanceRecordFragment f = new MaintenanceRecordFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("categoryUuid", categoryUuid);
        args.putInt("recordPosition", recordPosition);
        args.putBoolean("editMode", true);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views loadData fills are already bound.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes match those given to setTargetFragment: 0 for price, 1 for date, 1111 for
        // category. resultCode is not checked, and data is read at once.
        switch (requestCode) {
            case 0:
                // saveRecord later strips "$" and parses this text as an int, so the returned
                // string must be a whole number, with or without "$".
                priceView.setText(data.getStringExtra("NUMBER_DIALOG_INTENT_KEY"));
                break;
            case 1:
                dateEdit.setText(data.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY"));
                break;
            case 1111:
                // A missing extra falls back to 0, the first category.
                int position = data.getIntExtra("category_position", 0);
                showCategory(position);
                category = categories.get(position).key;
                categoryUuid = categories.get(position).uuid;
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance_record, container, false);

        priceView = view.findViewById(R.id.txt_dollar);
        priceView.setOnClickListener(this::showPriceDialog);

        scooterImage = view.findViewById(R.id.iv_scooter);
        scooterNameView = view.findViewById(R.id.txt_scooter);
        categoryIconView = view.findViewById(R.id.iv_category);
        categoryNameView = view.findViewById(R.id.txt_category);

        kmEdit = view.findViewById(R.id.et_km);
        reminderCheck = view.findViewById(R.id.cb_km_reminder);
        reminderKmEdit = view.findViewById(R.id.et_km_reminder);
        brandEdit = view.findViewById(R.id.et_brand);
        dateEdit = view.findViewById(R.id.et_date);
        dateEdit.setOnClickListener(this::showDateDialog);
        noteEdit = view.findViewById(R.id.et_note);

        View scooterContainer = view.findViewById(R.id.scooter_container);
        scooterContainer.setOnClickListener(this::showScooterDialog);

        View categoryContainer = view.findViewById(R.id.category_container);
        categoryContainer.setOnClickListener(this::showCategoryPicker);

        return view;
    }

    private void loadData() {
        Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;

        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            categoryUuid = args.getString("categoryUuid");
            recordPosition = args.getInt("recordPosition");
            editMode = args.getBoolean("editMode");
        }
        scooters = getSavedScooters();
        categories = getSavedCategories();
        // A rebuilt view keeps the helper it has and lets go of its earlier cursor.
        if (dbHelper == null) dbHelper = new ScooterDatabaseHelper(activity);
        if (cursor != null) cursor.close();
        // Built over the same scooters list, so a dialog's which index maps straight into
        // scooters.
        scooterAdapter = new CircleImageTextViewAdapter(activity, scooters);

        if (editMode) {
            // Edit mode
            if (category.equals(getString(R.string.all_categories))) {
                cursor = dbHelper.queryMaintainForCurrentScooter();
            } else if (!TextUtils.isEmpty(categoryUuid)) {
                cursor = dbHelper.queryMaintainByCategoryUuid(categoryUuid);
            } else {
                cursor = dbHelper.queryMaintainByCategory(category);
            }
            // The return value is not checked, so recordPosition must lie within the query's row
            // count.
            cursor.moveToPosition(recordPosition);

            price = CursorUtils.getIntValue(cursor, "dollar");
            // A stored 150 shows as "$150", the form saveRecord reverses by removing "$".
            priceView.setText(String.format(Locale.getDefault(), "$%d", price));

            scooterKey = CursorUtils.getStringValue(cursor, "scooter");
            showScooter(findScooterIndex());

            // A record opened from the "all" list then shows its real category; findCategoryIndex
            // falls back to 0 when the key is not found.
            category = CursorUtils.getStringValue(cursor, "category");
            categoryUuid = CursorUtils.getStringValue(cursor, "category_uuid");
            showCategory(findCategoryIndex());

            kmEdit.setText(DisplayUtils.formatFloat(CursorUtils.getFloatValue(cursor, "km")));
            // The reminder flag is stored as 1 or 0, matching hasReminder in saveRecord.
            reminderCheck.setChecked(CursorUtils.getIntValue(cursor, "reminder") == 1);
            reminderKmEdit.setText(String.valueOf(CursorUtils.getIntValue(cursor, "reminder_km")));
            brandEdit.setText(CursorUtils.getStringValue(cursor, "brand"));
            noteEdit.setText(CursorUtils.getStringValue(cursor, "note"));
            dateEdit.setText(CursorUtils.getStringValue(cursor, "date"));
        } else {
            // Add mode
            scooterKey = AppPrefs.getSelectedScooterName();
            // If the preferred scooter is not in the list, the first scooter is shown, so scooters
            // must not be empty.
            showScooter(findScooterIndex());

            // Add mode needs at least one saved category.
            category = categories.get(0).key;
            categoryUuid = categories.get(0).uuid;
            showCategory(0);

            dateEdit.setText(DateUtils.getToday());
        }
    }

    /**
     * Matches by key, not uuid, and returns 0 when nothing matches, so an unknown key shows the
     * first entry.
     */
    private int findCategoryIndex() {
        for (int i = 0; i < categories.size(); i++) {
            if (category.equals(categories.get(i).key)) return i;
        }
        return 0;
    }

    /**
     * Same linear search over scooters, with the same fallback to index 0.
     */
    private int findScooterIndex() {
        for (int i = 0; i < scooters.size(); i++) {
            if (scooterKey.equals(scooters.get(i).key)) return i;
        }
        return 0;
    }

    private void showPriceDialog(View view) {
        FragmentActivity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;

        // Edit mode starts from the price loaded from the record, not from any value typed since;
        // add mode starts from 0.
        NumberPadDialogFragment f = NumberPadDialogFragment.newInstance(editMode ? price : 0);
        f.setTargetFragment(this, 0);
        f.show(activity.getSupportFragmentManager(), NumberPadDialogFragment.class.getName());
    }

    private void showDateDialog(View view) {
        FragmentActivity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;

        // Passes 1 or 0 for the mode and the date text now shown.
        DatePickerFragment f = DatePickerFragment.newInstance(editMode ? 1 : 0, dateEdit.getText().toString());
        f.setTargetFragment(this, 1);
        f.show(activity.getSupportFragmentManager(), DatePickerFragment.class.getName());
    }

    private void showScooterDialog(View view) {
        Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setAdapter(scooterAdapter, (dialog, which) -> {
            scooterKey = scooters.get(which).key;
            showScooter(which);
            dialog.dismiss();
        });

        builder.show();
    }

    private void showCategoryPicker(View view) {
        FragmentActivity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;

        CategoryPickerFragment f = CategoryPickerFragment.newInstance(this.categories);
        // The returned category_position indexes this same categories list.
        f.setTargetFragment(this, 1111);
        f.show(activity.getSupportFragmentManager(), CategoryPickerFragment.class.getName());
    }

    private void showDeleteDialog() {
        Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete)
                .setMessage(R.string.delete_msg_record)
                .setIcon(R.drawable.ic_delete_blue)
                .setPositiveButton(R.string.delete, this::onDeleteConfirmed)
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int whichButton) {
        // The row is chosen by recordPosition within the cursor opened for the list's filter.
        dbHelper.deleteMaintainRecord(cursor, recordPosition);
        refreshMainScreen();
    }

    /**
     * Checks km first, then reminder km. With the reminder unchecked and that field empty or zero,
     * "0" is stored; with it checked, an error is shown and nothing is saved.
     */
    private void saveRecord() {
        String kmString = kmEdit.getText().toString();
        if (isEmptyOrZero(kmString)) {
            ToastHelper.showToast(getContext(), R.string.empty_msg_km);
            kmEdit.setError(getString(R.string.empty_msg_km));
            return;
        }

        String reminderString = reminderKmEdit.getText().toString();
        if (isEmptyOrZero(reminderString)) {
            if (reminderCheck.isChecked()) {
                ToastHelper.showToast(getContext(), R.string.empty_msg_reminder_km);
                reminderKmEdit.setError(getString(R.string.empty_msg_reminder_km));
                return;
            }
            reminderString = "0";
        }

        try {
            // "$150" becomes 150; a failed parse here or below jumps to the catch, so nothing is
            // written.
            int dollar = Integer.parseInt(priceView.getText().toString().replace("$", ""));
            float km = Float.parseFloat(kmString);
            int hasReminder = reminderCheck.isChecked() ? 1 : 0;
            String brand = brandEdit.getText().toString();
            String date = dateEdit.getText().toString();
            String note = noteEdit.getText().toString();
            // Parsed as float, though loadData shows the stored value through getIntValue.
            float reminderKm = Float.parseFloat(reminderString);

            // Edit mode rewrites the row at recordPosition; add mode inserts a new row with the
            // same fields.
            if (editMode)
                dbHelper.updateMaintainRecord(cursor, recordPosition, dollar, category, categoryUuid, km, brand, date, hasReminder, reminderKm, scooterKey, note);
            else
                dbHelper.insertMaintainRecord(dollar, category, categoryUuid, km, brand, date, hasReminder, reminderKm, scooterKey, note);

            refreshMainScreen();

            // Reminders are rechecked after a successful write so the new km and reminder values
            // count; this is skipped when no MainActivity is returned.
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.checkReminders();
            }
        } catch (Exception e) {
            ToastHelper.showToast(getContext(), R.string.toast_format_error);
        }
    }

    /**
     * position must be a valid index into categories.
     */
    private void showCategory(int position) {
        CategoryItem category = categories.get(position);
        // The stored icon name is resolved to a drawable resource id.
        categoryIconView.setImageResource(DrawableUtils.getDrawableId(getContext(), category.icon));
        categoryNameView.setText(category.title);
    }

    private void showScooter(int position) {
        CategoryItem item = scooters.get(position);
        BaseActivity.bindCategoryView(scooterNameView, scooterImage, item.key, item.icon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // done saves and trash asks before deleting; both also fall through to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case R.id.done:
                saveRecord();
                break;
            case R.id.trash:
                showDeleteDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the helper that created it.
        if (cursor != null) cursor.close();
        if (dbHelper != null) dbHelper.close();
    }
}
