/*
 * Fills the price preferences from the cells that FuelPriceFetcher.fetchPriceTable returns. It
 * picks which rows to keep by comparing their dates with the current time, and puts each row into
 * one of the two key sets by the name in that row. saveDefaults is the path taken when the page
 * can't be used, and both paths stamp fuel_update_date and cpc_need_update when they store
 * anything. onPostExecute passes the outcome to whichever listener method matches the constructor
 * used.
 */
package quameza;

import app.util.RemoteConfigManager;
import app.util.TimeUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.DalmeVia.ScooterHelper.model.FuelItem;

import org.jsoup.select.Elements;

import prefs.PreferenceStore;

/**
 * Background task that stores two sets of fuel prices in PreferenceStore. They come from the price
 * table, or from RemoteConfigManager when the table is missing, has fewer than 35 cells or is older
 * than gasPriceDate. A true result means the update date was stamped.
 */
public class FuelPriceUpdater extends AsyncTask<String, Integer, Boolean> {

    private RemoteViews views;
    private Context context;
    private FuelUpdateListener listener;

    public interface FuelUpdateListener {
        void onWidgetUpdated(Context context, RemoteViews views, boolean success);
        void onWidgetFallback(boolean success);
    }

    public FuelPriceUpdater(FuelUpdateListener listener) {
        this.listener = listener;
    }

    public FuelPriceUpdater(Context context, RemoteViews views, FuelUpdateListener listener) {
        this.context = context;
        this.views = views;
        this.listener = listener;
    }

    /**
     * Rows are seven cells wide. Cells index to index+4 give the name and four prices, index+5 is
     * skipped, and index+6 is the date with its last four characters removed; for index 28 the
     * last cell read is 34.
     */
    private FuelItem parseFuelItem(Elements tds, int index) {
        String date = FuelPriceFetcher.trimDateSuffix(tds.get(index + 6).text());
        return new FuelItem(
                tds.get(index).text(),
                tds.get(index + 1).text(),
                tds.get(index + 2).text(),
                tds.get(index + 3).text(),
                tds.get(index + 4).text(),
                date
        );
    }

    /**
     * Writes the four price fields under unprefixed keys; saveFpcFuelItem below writes the same
     * fields under fpc_-prefixed keys.
     */
    private void saveFuelItem(FuelItem fuelItem) {
        PreferenceStore.putString("fuel_98", fuelItem.fuel98);
        PreferenceStore.putString("fuel_95", fuelItem.fuel95);
        PreferenceStore.putString("fuel_92", fuelItem.fuel92);
        PreferenceStore.putString("fuel_super_diesel", fuelItem.fuelSD);
    }

    private void saveFpcFuelItem(FuelItem fuelItem) {
        PreferenceStore.putString("fpc_fuel_98", fuelItem.fuel98);
        PreferenceStore.putString("fpc_fuel_95", fuelItem.fuel95);
        PreferenceStore.putString("fpc_fuel_92", fuelItem.fuel92);
        PreferenceStore.putString("fpc_fuel_super_diesel", fuelItem.fuelSD);
    }

    /**
     * An empty or null fuel98 is taken to mean the whole remote item is absent. Returns true and
     * stamps the date if at least one of the two remote items was saved, and false if neither was.
     */
    private boolean saveDefaults(long currentTimeMillis) {
        boolean cpcMissing = true;
        boolean fpccMissing = true;

        if (!TextUtils.isEmpty(RemoteConfigManager.cpcFuelItem.fuel98)) {
            saveFuelItem(RemoteConfigManager.cpcFuelItem);
            cpcMissing = false;
        }
        if (!TextUtils.isEmpty(RemoteConfigManager.fpccFuelItem.fuel98)) {
            saveFpcFuelItem(RemoteConfigManager.fpccFuelItem);
            fpccMissing = false;
        }
        if (!cpcMissing || !fpccMissing) {
            PreferenceStore.putString("fuel_update_date", String.valueOf(currentTimeMillis));
            PreferenceStore.putString("cpc_need_update", "2.8.3");
            return true;
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        Elements tdList = FuelPriceFetcher.fetchPriceTable();
        long currentTimeMillis = TimeUtils.getCurrentTimeMillis();

        // Row starts 7, 14, 21 and 28 plus the date offset of 6 reach cell 34, so fewer than 35
        // cells falls back to the remote values.
        if (tdList == null || tdList.size() < 35) {
            return saveDefaults(currentTimeMillis);
        }

        FuelItem item1 = parseFuelItem(tdList, 7);
        FuelItem item2 = parseFuelItem(tdList, 14);
        FuelItem item3 = parseFuelItem(tdList, 21);
        FuelItem item4 = parseFuelItem(tdList, 28);

        String name1 = item1.name;
        String name2 = item2.name;
        String name3 = item3.name;
        String name4 = item4.name;

        long date1 = item1.date;
        long date2 = item2.date;

        // Remote prices win only when gasPriceDate is later than both of the first two row dates.
        if (RemoteConfigManager.gasPriceDate > date1 && RemoteConfigManager.gasPriceDate > date2) {
            return saveDefaults(currentTimeMillis);
        }

        // Use the rows whose effective date has already been reached
        if (currentTimeMillis >= date1 && currentTimeMillis >= date2) {
            // When both rows carry the same name, only that name's key set is written and the
            // other keeps its old values.
            if (name1.equals("台塑石化") && name2.equals("台灣中油")) {
                saveFpcFuelItem(item1);
                saveFuelItem(item2);
            } else if (name1.equals("台灣中油") && name2.equals("台塑石化")) {
                saveFpcFuelItem(item2);
                saveFuelItem(item1);
            } else if (name1.equals("台塑石化") && name2.equals("台塑石化")) {
                saveFpcFuelItem(item1);
            } else if (name1.equals("台灣中油") && name2.equals("台灣中油")) {
                saveFuelItem(item1);
            }
        } else if (currentTimeMillis < date1 && currentTimeMillis >= date2) {
            if (name2.equals("台塑石化") && name3.equals("台灣中油")) {
                saveFpcFuelItem(item2);
                saveFuelItem(item3);
            } else if (name2.equals("台灣中油") && name3.equals("台塑石化")) {
                saveFpcFuelItem(item3);
                saveFuelItem(item2);
            } else if (name2.equals("台塑石化") && name3.equals("台塑石化")) {
                saveFpcFuelItem(item2);
                saveFuelItem(item4);
            } else if (name2.equals("台灣中油") && name3.equals("台灣中油")) {
                saveFuelItem(item2);
                saveFpcFuelItem(item4);
            }
        } else {
            if (name3.equals("台塑石化") && name4.equals("台灣中油")) {
                saveFpcFuelItem(item3);
                saveFuelItem(item4);
            } else if (name3.equals("台灣中油") && name4.equals("台塑石化")) {
                saveFpcFuelItem(item4);
                saveFuelItem(item3);
            } else if (name3.equals("台塑石化") && name4.equals("台塑石化")) {
                saveFpcFuelItem(item3);
            } else if (name3.equals("台灣中油") && name4.equals("台灣中油")) {
                saveFuelItem(item3);
            }
        }

        // A name pair that matches none of the cases above saves no prices, yet this stamp and the
        // true result still happen.
        PreferenceStore.putString("fuel_update_date", String.valueOf(currentTimeMillis));
        PreferenceStore.putString("cpc_need_update", "2.8.3");

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The listener is called without a null check, so both constructors need a non-null
        // listener.
        if (views == null) {
            listener.onWidgetFallback(result);
        } else {
            listener.onWidgetUpdated(context, views, result);
        }
    }
}
