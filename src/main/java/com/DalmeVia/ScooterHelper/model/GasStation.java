/*
 * Firestore document model for a gas station, stored in the "gas_stations" collection. Firestore
 * fills and writes the public fields and the getter/setter pairs, while the @Exclude members stay
 * out of stored documents. The static getQuery builds the list query for one city, optionally
 * narrowed by station type, so the caller's city array and selector index must match the stored
 * "city" values and type codes.
 */
package com.DalmeVia.ScooterHelper.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class GasStation {
    @Exclude
    public static final String COLLECTION = "gas_stations";

    @Exclude
    public static final String KEY_TYPE = "type";
    @Exclude
    public static final String KEY_CITY = "city";
    @Exclude
    public static final String KEY_COUNTY = "county";

    /**
     * These codes are the values stored in the "type" field and compared by getQuery, so changing
     * a number breaks filtering of existing documents.
     */
    @Exclude
    public static final int TYPE_CPC_DIRECT = 0;
    @Exclude
    public static final int TYPE_CPC_FRANCHISE = 1;
    @Exclude
    public static final int TYPE_FPC = 2;

    public int type;// 0：台灣中油直營加油站  1：中油認證加盟站  2：台塑油站
    public String name;
    public String city;
    public String county;
    public String address;
    public String tel;
    public boolean fuel_98;
    public boolean fuel_95;
    public boolean fuel_92;
    public boolean fuel_super_diesel;
    public boolean self_gas;
    public boolean self_diesel;
    public double latitude;
    public double longitude;
    public String opening;

    /**
     * Firestore needs this public no-argument constructor to build instances from documents before
     * filling the fields.
     */
    public GasStation() {
    }

    public GasStation(int type, String name, String city, String county, String address, String tel, boolean fuel_98, boolean fuel_95, boolean fuel_92, boolean fuel_super_diesel, boolean self_gas, boolean self_diesel, double latitude, double longitude, String opening) {
        this.type = type;
        this.name = name;
        this.city = city;
        this.county = county;
        this.address = address;
        this.tel = tel;
        this.fuel_98 = fuel_98;
        this.fuel_95 = fuel_95;
        this.fuel_92 = fuel_92;
        this.fuel_super_diesel = fuel_super_diesel;
        this.self_gas = self_gas;
        this.self_diesel = self_diesel;
        this.latitude = latitude;
        this.longitude = longitude;
        this.opening = opening;
    }

    /**
     * selectedFormat 0 adds no type filter, 1 keeps types 0 and 1, and 2, 3 and 4 keep one type
     * each. Any other value adds no type filter, just like 0. Example: selectedCity 3 with
     * selectedFormat 3 gives city == cityEName[3] and type == 1, ordered by county descending.
     */
    @Exclude
    public static Query getQuery(FirebaseFirestore db, String[] cityEName, int selectedCity, int selectedFormat) {
        // An index outside cityEName throws ArrayIndexOutOfBoundsException before any query is
        // built.
        Query query = db.collection(COLLECTION).whereEqualTo(KEY_CITY, cityEName[selectedCity]);

        // Each branch reassigns query because Firestore Query objects are immutable and every
        // filter returns a new query.
        if (selectedFormat == 0) {
            // do nothing

        } else if (selectedFormat == 1) {

            // every type below TYPE_FPC
            query = query.whereLessThan(KEY_TYPE, TYPE_FPC)
                    .orderBy(KEY_TYPE, Query.Direction.ASCENDING);

        } else if (selectedFormat == 2) {
            query = query.whereEqualTo(KEY_TYPE, TYPE_CPC_DIRECT);

        } else if (selectedFormat == 3) {
            query = query.whereEqualTo(KEY_TYPE, TYPE_CPC_FRANCHISE);

        } else if (selectedFormat == 4) {
            query = query.whereEqualTo(KEY_TYPE, TYPE_FPC);
        }
        // For format 1 the results are sorted by type first and then by county descending; for the
        // other formats they are sorted by county alone.
        return query.orderBy(KEY_COUNTY, Query.Direction.DESCENDING);
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public boolean isFuel_98() {
        return fuel_98;
    }

    public boolean isFuel_95() {
        return fuel_95;
    }

    public boolean isFuel_92() {
        return fuel_92;
    }

    public boolean isFuel_super_diesel() {
        return fuel_super_diesel;
    }

    public boolean isSelf_gas() {
        return self_gas;
    }

    public boolean isSelf_diesel() {
        return self_diesel;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOpening() {
        return opening;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setFuel_98(boolean fuel_98) {
        this.fuel_98 = fuel_98;
    }

    public void setFuel_95(boolean fuel_95) {
        this.fuel_95 = fuel_95;
    }

    public void setFuel_92(boolean fuel_92) {
        this.fuel_92 = fuel_92;
    }

    public void setFuel_super_diesel(boolean fuel_super_diesel) {
        this.fuel_super_diesel = fuel_super_diesel;
    }

    public void setSelf_gas(boolean self_gas) {
        this.self_gas = self_gas;
    }

    public void setSelf_diesel(boolean self_diesel) {
        this.self_diesel = self_diesel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOpening(String opening) {
        this.opening = opening;
    }
}
