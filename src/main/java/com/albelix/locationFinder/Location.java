package com.albelix.locationFinder;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One place of a location finder module: its address and contact details, and how far it is from
 * the device.
 */
@Parcel
public class Location {

    String id;
    String name;
    String street;
    String city;
    String postCode;
    String phone;
    String websiteUrl;
    String email;
    double latitude;
    double longitude;
    /** Metres from the device's last known position, null when there is none. */
    Float distance;

    public Location() {
    }

    public Location(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("name", null);
        street = json.optString("street", null);
        city = json.optString("city", null);
        postCode = json.optString("postCode", null);
        phone = json.optString("phone", null);
        websiteUrl = json.optString("websiteUrl", null);
        email = json.optString("email", null);
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
    }

    /** The fields the JSON constructor reads, as it reads them. */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("id", id).putOpt("name", name).putOpt("street", street).putOpt("city", city)
                .putOpt("postCode", postCode).putOpt("phone", phone).putOpt("websiteUrl", websiteUrl)
                .putOpt("email", email).put("latitude", latitude).put("longitude", longitude);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getEmail() {
        return email;
    }

    /** "street, city" of the parts there are; null with neither. */
    public String getAddress() {
        return join(street, city);
    }

    /** "street, postCode city" of the parts there are; null with none. */
    public String getFullAddressWithPostCode() {
        return join(street, join(postCode, city, " "));
    }

    /** Measures the distance from the device's position, or forgets it when there is none. */
    public void setDistanceFrom(android.location.Location device) {
        if (device == null) {
            distance = null;
            return;
        }
        float[] results = new float[1];
        android.location.Location.distanceBetween(device.getLatitude(), device.getLongitude(), latitude, longitude, results);
        distance = results[0];
    }

    /** "350 m" below a kilometre, "2.4 km" from there; empty without the device's position. */
    public String getPrintableDistance() {
        if (distance == null) {
            return "";
        }
        if (distance < 1000) {
            return String.format(Locale.ENGLISH, "%d m", Math.round(distance));
        }
        return String.format(Locale.ENGLISH, "%.1f km", distance / 1000);
    }

    private static String join(String first, String second) {
        return join(first, second, ", ");
    }

    private static String join(String first, String second, String separator) {
        ArrayList<String> parts = new ArrayList<>();
        if (first != null && !first.isEmpty())
            parts.add(first);
        if (second != null && !second.isEmpty())
            parts.add(second);
        return parts.isEmpty() ? null : TextUtils.join(separator, parts);
    }
}
