/*
 * Looks up a vehicle's inspection record on a web form by car number and returns it as
 * InspectionData, or null on any failure. doInBackground first fetches the form with GET to read
 * its hidden state fields and cookies. It then POSTs them back with the car number and scrapes
 * labels and a test table from the reply. A CountDownTimer started in the constructor races the
 * task: if 8 seconds pass first, it reports null and cancels the task. Otherwise onPostExecute
 * stops the timer before reporting. Because a cancelled AsyncTask skips onPostExecute, the
 * listener is called once either way.
 */
package quameza;

import app.log.Logger;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.DalmeVia.ScooterHelper.model.InspectionData;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import prefs.PreferenceStore;

public class InspectionFetcher extends AsyncTask<String, Integer, InspectionData> {

    public interface InspectionCallback {
        void onInspectionResult(InspectionData inspectionData);
    }

    private InspectionCallback listener;
    private CountDownTimer timer;

    public InspectionFetcher(InspectionCallback listener) {
        this.listener = listener;
        // The countdown starts at construction, not at execute(), so any time before execute()
        // counts against the 8000 ms; the 2000 ms ticks do nothing.
        timer = new CountDownTimer(8000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (InspectionFetcher.this.listener != null) {
                    InspectionFetcher.this.listener.onInspectionResult(null);
                }
                // cancel(true) may interrupt doInBackground, and a cancelled task does not run
                // onPostExecute, so this null is the only report.
                InspectionFetcher.this.cancel(true);
            }
        };
        timer.start();
    }

    @Override
    protected InspectionData doInBackground(String... params) {
        // params[0] is the car number, so calling execute() with no arguments throws here.
        String carNo = params[0];

        if (TextUtils.isEmpty(carNo)) {
            return null;
        }

        try {
            Jsoup.connect(PreferenceStore.getString("inspection_url", "https://motor.epa.gov.tw/query/Query_Check.aspx")).method(
                    Connection.Method.GET).execute();
            // Only this second response is kept; its page and cookies feed the POST below.
            Connection.Response res = Jsoup.connect(PreferenceStore.getString("inspection_url", "https://motor.epa.gov.tw/query/Query_Check.aspx")).method(
                    Connection.Method.GET).execute();

            Document doc = res.parse();
            // The three hidden fields carry the form's server-side state; if any one is absent,
            // null is returned and no POST is sent.
            Element eventValidation = doc.select("input[name=__EVENTVALIDATION]").first();
            if (eventValidation == null) {
                return null;
            }

            Element viewstate = doc.select("input[name=__VIEWSTATE]").first();
            if (viewstate == null) {
                return null;
            }

            Element viewStateGenerator = doc.select("input[name=__VIEWSTATEGENERATOR]").first();
            if (viewStateGenerator == null) {
                return null;
            }

            // The POST sends back the three hidden values and the GET's cookies, along with the
            // car number and the query button's value, and follows redirects.
            Document resultDoc = Jsoup
                    .connect(PreferenceStore.getString("inspection_url", "https://motor.epa.gov.tw/query/Query_Check.aspx"))
                    .data("ctl00$MainContent$txtCarNo", carNo)
                    .data("ctl00$MainContent$btnQuery", "查詢")
                    .data("__VIEWSTATE", viewstate.attr("value"))
                    .data("__VIEWSTATEGENERATOR", viewStateGenerator.attr("value"))
                    .data("__EVENTVALIDATION", eventValidation.attr("value"))
                    .cookies(res.cookies())
                    .followRedirects(true)
                    .post();

            String carNoString = resultDoc.select("#ctl00_MainContent_lblCarNo").text();
            String brandNameString = resultDoc.select("#ctl00_MainContent_lblBrandName").text();
            String ccString = resultDoc.select("#ctl00_MainContent_lblCc").text();
            String cycleString = resultDoc.select("#ctl00_MainContent_lblCycle").text();
            String opDateString = resultDoc.select("#ctl00_MainContent_lblOpDate").text();
            String issueDtString = resultDoc.select("#ctl00_MainContent_lblIssueDt").text();

            // An empty car number label is taken to mean no record was found.
            if (TextUtils.isEmpty(carNoString)) {
                return null;
            }

            String exhaustTest1String = "";
            String idlingTest2String = "";
            String testDateString = "";
            String testResultString = "";
            String testSourceString = "";
            String resultSourceString = "";
            String testRemarkString = "";


            Element testTable = resultDoc.select("#scroll-table").first();
            Elements testTableRows = testTable == null ? null : testTable.select("tbody > tr");


            // Row 0 is skipped, and only row 1 is read, and only when it has at least ten cells.
            // Otherwise, or when the page has no test table, every test field stays "".
            if (testTableRows == null || testTableRows.size() <= 1) {

            } else {


                Elements columns = testTableRows.get(1).select("td");
                if (columns == null || columns.size() < 10) {

                } else {

                    // Column 5 is not read. The remark keeps only the text before its first "-",
                    // or all of it when there is none.
                    testSourceString = columns.get(2).text();
                    resultSourceString = columns.get(3).text();
                    testDateString = columns.get(4).text();
                    exhaustTest1String = columns.get(6).text();
                    idlingTest2String = columns.get(7).text();
                    testResultString = columns.get(8).text();
                    testRemarkString = columns.get(9).text().split("-")[0];
                }

            }

            String nextTestStatusStr = resultDoc.select("#ctl00_MainContent_lblTestStatus > center > font").text();
            String nextInspectionDateNumString = "";
            String nextInspectionDateString = "";
            // The status needs at least two space-separated parts, the second holding "年度：". It
            // is split on that, so "A年度：B" gives "A" as the number and "B" as the date.
            if (!TextUtils.isEmpty(nextTestStatusStr)) {
                String[] split = nextTestStatusStr.split(" ");
                if (!TextUtils.isEmpty(nextTestStatusStr) && split.length >= 2 && split[1].contains("年度：")) {
                    String[] statusParts = split[1].split("年度：");
                    nextInspectionDateNumString = statusParts[0];
                    nextInspectionDateString = statusParts[1];
                }
            }

            // Any label missing from the page is passed as an empty string, since Jsoup's text()
            // on an empty selection returns "".
            InspectionData result = new InspectionData(
                    carNoString,
                    brandNameString,
                    ccString,
                    cycleString,
                    opDateString,
                    issueDtString,
                    testRemarkString,
                    idlingTest2String,
                    testResultString,
                    exhaustTest1String,
                    testSourceString,
                    resultSourceString,
                    testDateString,
                    nextInspectionDateNumString,
                    nextInspectionDateString
            );

            Logger.debug(result.toString());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(InspectionData inspectionData) {
        // Stops the timer so it cannot report a second, null result after this one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener != null) {
            listener.onInspectionResult(inspectionData);
        }
    }
}
