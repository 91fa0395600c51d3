/*
 * Maps one Firestore document onto public fields that Firestore fills by name through the
 * no-argument constructor, and builds the query that selects stations by city and by the epa flag.
 */
package com.DalmeVia.ScooterHelper.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * A repair shop (epa false) or an inspection station (epa true), read from Firestore.
 */
public class MotorStation {
    /**
     * COLLECTION names the collection getQuery reads, and KEY_CITY and KEY_EPA must equal the
     * field names city and epa so that the filters match the stored keys.
     */
    @Exclude
    public static final String COLLECTION = "motor_stations";

    @Exclude
    public static final String KEY_CITY = "city";
    @Exclude
    public static final String KEY_EPA = "epa";

    public String name;
    public String city;
    public String address;
    public String tel;
    public boolean epa;
    public double latitude;
    public double longitude;

    /**
     * Firestore needs this empty constructor to build instances from documents.
     */
    public MotorStation() {
    }

    /**
     * Stations in the city cityNames[selectedCity] of the one kind.
     */
    @Exclude
    public static Query getQuery(FirebaseFirestore db, String[] cityNames, int selectedCity, boolean epa) {
        // Both filters are equalities, so each result has exactly cityNames[selectedCity] as city
        // and the given epa. A selectedCity outside the array throws
        // ArrayIndexOutOfBoundsException before any query exists.
        return db.collection(COLLECTION).whereEqualTo(KEY_CITY, cityNames[selectedCity])
                .whereEqualTo(KEY_EPA, epa);
    }
}
