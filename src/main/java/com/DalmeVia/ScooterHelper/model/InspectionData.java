/*
 * Holds one motorcycle's emission-inspection record, with every value kept as text exactly as
 * supplied. isPass reads only the last result string. shouldUseLast converts the Gregorian year at
 * the start of the last inspection date to a Taiwan (Minguo) year, by subtracting 1911, and
 * compares it with the current inspection year. toString dumps every field for logging.
 */
package com.DalmeVia.ScooterHelper.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class InspectionData {
    public String licensePlateNumber;
    public String brand;
    public String engineDisplacement;
    public String strokeMotorcycle;
    public String manufacturingDate;
    public String issuedDate;
    public String lastInspectionTaiwanYear;
    public String lastInspectionDate;
    public String lastInspectionTime;
    public String lastInspectionResult;
    public String lastInspectionHC;
    public String lastInspectionCO;
    public String lastInspectionCO2;
    public String currentInspectionTaiwanYear;
    public String currentInspectionResult;

    /**
     * All fifteen parameters are Strings, so arguments passed in the wrong order still compile and
     * silently land in the wrong fields.
     */
    public InspectionData(String licensePlateNumber, String brand, String engineDisplacement, String strokeMotorcycle, String manufacturingDate, String issuedDate, String lastInspectionTaiwanYear, String lastInspectionDate, String lastInspectionTime, String lastInspectionResult, String lastInspectionHC, String lastInspectionCO, String lastInspectionCO2, String currentInspectionTaiwanYear, String currentInspectionResult) {
        this.licensePlateNumber = licensePlateNumber;
        this.brand = brand;
        this.engineDisplacement = engineDisplacement;
        this.strokeMotorcycle = strokeMotorcycle;
        this.manufacturingDate = manufacturingDate;
        this.issuedDate = issuedDate;
        this.lastInspectionTaiwanYear = lastInspectionTaiwanYear;
        this.lastInspectionDate = lastInspectionDate;
        this.lastInspectionTime = lastInspectionTime;
        this.lastInspectionResult = lastInspectionResult;
        this.lastInspectionHC = lastInspectionHC;
        this.lastInspectionCO = lastInspectionCO;
        this.lastInspectionCO2 = lastInspectionCO2;
        this.currentInspectionTaiwanYear = currentInspectionTaiwanYear;
        this.currentInspectionResult = currentInspectionResult;
    }

    /**
     * Only the exact strings "合格" (pass) and "合格邊緣" (borderline pass) count as passing. Any other
     * text, including extra whitespace, returns false.
     */
    public boolean isPass() {
        // TextUtils.isEmpty covers both null and "", so a missing result counts as a fail without
        // a NullPointerException.
        if (TextUtils.isEmpty(lastInspectionResult)) return false;
        else
            return lastInspectionResult.equals("合格") || lastInspectionResult.equals("合格邊緣");
    }

    /**
     * Returns true when the last inspection happened in a later Taiwan year than
     * currentInspectionTaiwanYear. Example: a date starting "2023" gives 2023 - 1911 = 112;
     * against "111" this returns true, and against "112" it returns false.
     */
    public boolean shouldUseLast() {
        // An empty date returns false. Past that check, the date must start with four digits and
        // currentInspectionTaiwanYear must be a numeric string. Otherwise substring or
        // Integer.valueOf throws.
        if (TextUtils.isEmpty(lastInspectionDate)) return false;
        else
            return (Integer.valueOf(lastInspectionDate.substring(0, 4)) - 1911) > Integer.valueOf(currentInspectionTaiwanYear);
    }

    @NonNull
    @Override
    public String toString() {
        // Writes one "name: value" line per field with no trailing newline. A null field prints as
        // the text "null".
        return String.format(
                "licensePlateNumber: %s\n" +
                        "brand: %s\n" +
                        "engineDisplacement: %s\n" +
                        "strokeMotorcycle: %s\n" +
                        "manufacturingDate: %s\n" +
                        "issuedDate: %s\n" +
                        "lastInspectionTaiwanYear: %s\n" +
                        "lastInspectionDate: %s\n" +
                        "lastInspectionTime: %s\n" +
                        "lastInspectionResult: %s\n" +
                        "lastInspectionHC: %s\n" +
                        "lastInspectionCO: %s\n" +
                        "lastInspectionCO2: %s\n" +
                        "currentInspectionTaiwanYear: %s\n" +
                        "currentInspectionResult: %s",
                licensePlateNumber,
                brand,
                engineDisplacement,
                strokeMotorcycle,
                manufacturingDate,
                issuedDate,
                lastInspectionTaiwanYear,
                lastInspectionDate,
                lastInspectionTime,
                lastInspectionResult,
                lastInspectionHC,
                lastInspectionCO,
                lastInspectionCO2,
                currentInspectionTaiwanYear,
                currentInspectionResult);
    }
}
