/*
 * Downloads the fuel price page, takes the cells of its second table and pulls a start and an end
 * date from fixed cell positions, then hands them to a FetchCallback as epoch milliseconds.
 * fetchPriceTable and trimDateSuffix are static, and FuelPriceUpdater uses them too. The network
 * work runs in doInBackground. onPostExecute parses the two strings and calls the widget callback
 * when RemoteViews were supplied, else the plain one.
 */
package quameza;

import app.util.TimeUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import prefs.PreferenceStore;

public class FuelPriceFetcher extends AsyncTask<String, Integer, Void> {

    private String periodStart;
    private String periodEnd;
    private RemoteViews views;
    private FetchCallback listener;
    private Context context;

    public interface FetchCallback {
        void onWidgetPricesReady(Context context, RemoteViews views, long periodStartMillis, long periodEndMillis);
        void onPricesReady(long periodStartMillis, long periodEndMillis);
    }

    public FuelPriceFetcher(FetchCallback listener) {
        this.listener = listener;
    }

    public FuelPriceFetcher(Context context, RemoteViews views, FetchCallback listener) {
        this.context = context;
        this.views = views;
        this.listener = listener;
    }

    /**
     * Drops the last four characters, so text shorter than four characters makes substring throw.
     */
    public static String trimDateSuffix(String text) {
        return text.substring(0, text.length() - 4);
    }

    /**
     * Returns null when the page has fewer than two tables or the download fails, so callers must
     * check for null; 8000 is the Jsoup timeout in milliseconds.
     */
    public static Elements fetchPriceTable() {
        try {
            Elements priceTables = Jsoup.parse(
                    new URL(PreferenceStore.getString("fuel_price_url", "https://www2.moeaboe.gov.tw/oil102/oil2017/A01/A0108/tablesprices.asp")),
                    8000
            ).select("table");

            if (priceTables.size() < 2) {
                return null;
            }
            return priceTables.get(1).select("td");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        Elements tdList = fetchPriceTable();
        // Cell 20 is the highest index read, so at least 21 cells are needed; otherwise both
        // fields stay null.
        if (tdList != null && tdList.size() >= 21) {
            periodStart = trimDateSuffix(tdList.get(13).text());
            periodEnd = trimDateSuffix(tdList.get(20).text());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A missing or empty date means no callback is made at all.
        if (periodStart == null || periodEnd == null || periodStart.isEmpty() || periodEnd.isEmpty()) {
            return;
        }

        long periodStartMillis = TimeUtils.parseDate(periodStart);
        long periodEndMillis = TimeUtils.parseDate(periodEnd);

        if (views == null) {
            listener.onPricesReady(periodStartMillis, periodEndMillis);
        } else {
            listener.onWidgetPricesReady(context, views, periodStartMillis, periodEndMillis);
        }
    }
}
