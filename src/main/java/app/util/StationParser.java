/*
 * Converts server JSON into the app's station, pump, product and charging-point models, and
 * manages the header entries that split a station list into favorites and other stations.
 * parseStationList builds the full list and then calls addSectionHeaders, which uses
 * indexOfFirstStation to place the second header; removeHeaders strips those headers again.
 * parseStation reads a single-station document made of a data object and an included array, and
 * parseChargePoints reads an array of charging points. Each parser catches JSONException, prints
 * the stack trace and returns null instead of a partial result.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.genol.genolgcard.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ChargeOutlet;
import app.model.ChargingPoint;
import app.model.ChargingStation;
import app.model.FuelProduct;
import app.model.Pump;
import app.model.VehicleItem;

public class StationParser {
    /**
     * Returns the index of the first entry that is neither a favorite nor a header, or -1 when
     * every entry is one of those.
     */
    private static int indexOfFirstStation(ArrayList<ChargingStation> list) {
        for (int i = 0; i < list.size(); i++) {
            ChargingStation station = list.get(i);
            if (!station.isFavorite() && !station.isSectionHeader()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Expects the station under data.attributes and its fuel prices as included items of type
     * fuelPrice. If a required key such as id, the address fields, latitude or stationName is
     * missing, the whole call returns null.
     */
    public static ChargingStation parseStation(Context c, String json) {
        ChargingStation cs = new ChargingStation();
        try {
            ArrayList<FuelProduct> products = new ArrayList<>();
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.getJSONObject("data");
            // Type and EnviromentInUse fall back to fixed defaults when absent. The type default
            // here differs from the one parseStationList uses.
            String type = data.has("Type") ? data.getString("Type") : "PaceStation";
            String enviromentInUse = data.has("EnviromentInUse") ? data.getString("EnviromentInUse") : "Outdoor";
            String guid = data.getString("id");
            JSONObject attributes = data.getJSONObject("attributes");
            JSONObject addressObject = attributes.getJSONObject("address");
            // City, street and station name go through Latin1ToUtf8, while houseNo and postalCode
            // are used as read.
            String city = Latin1ToUtf8.convert(addressObject.getString("city"));
            addressObject.getString("countryCode");
            String houseNo = addressObject.getString("houseNo");
            String postCode = addressObject.getString("postalCode");
            String street = Latin1ToUtf8.convert(addressObject.getString("street"));
            attributes.getString("brand");
            double latitude = attributes.getDouble("latitude");
            double longitude = attributes.getDouble("longitude");
            String stationName = Latin1ToUtf8.convert(attributes.getString("stationName"));
            cs.setName(stationName);
            cs.setGpsLong(longitude);
            cs.setGpsLat(latitude);
            cs.setGuid(guid);
            cs.setType(type);
            cs.setEnviromentInUse(enviromentInUse);
            cs.setTown(city);
            cs.setPostCode(postCode);
            // Street and house number are joined with one space; for example, "Ring" and "5" give
            // "Ring 5".
            cs.setStreet1(street + " " + houseNo);
            JSONArray array = obj.getJSONArray("included");
            int i = 0;
            while (i < array.length()) {
                JSONObject jobj = array.getJSONObject(i);
                // The station's own id was already stored by setGuid above, so reusing guid here
                // for each included item's id leaves the station unchanged.
                guid = jobj.getString("id");
                String unit = jobj.getString("type");
                // Included items of any other type are skipped.
                if (unit.equals("fuelPrice")) {
                    JSONObject fuelAttributes = jobj.getJSONObject("attributes");
                    String currency = fuelAttributes.has("currency") ? fuelAttributes.getString("currency") : "";
                    if (fuelAttributes.has("fuelType")) {
                        fuelAttributes.getString("fuelType");
                    }
                    // The price is kept as text, converted through a double. A JSON 1.5 becomes
                    // "1.5", an integer 2 becomes "2.0", and a missing price becomes "0".
                    String price = fuelAttributes.has("price") ? String.valueOf(fuelAttributes.getDouble("price")) : "0";
                    String productName = fuelAttributes.has("productName") ? fuelAttributes.getString("productName") : "";
                    products.add(new FuelProduct(productName, guid, currency, price, null, null));
                }
                i++;
            }
            // Every fuel product goes onto a single pump with identifier "1", number 1 and an
            // empty workstation id, because this document carries no pump data of its own.
            Pump pump = new Pump();
            pump.setProducts(products);
            pump.setPumpIdentifier("1");
            pump.setPumpNumber(1);
            pump.setWorkstationId("");
            ArrayList<Pump> pumps = new ArrayList<>();
            pumps.add(pump);
            cs.setPumps(pumps);
            return cs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Mutates and returns the same list. Headers are added only when the first entry is a
     * favorite, so favorites are assumed to come first. For example, [F1, F2, S1] becomes
     * [favorites header, F1, F2, S1], and then the stations header goes in at index 3, before S1.
     * An all-favorite list gets only the first header, and an empty list or one starting with a
     * non-favorite is returned untouched.
     */
    public static ArrayList<ChargingStation> addSectionHeaders(Context c, ArrayList<ChargingStation> list) {
        if (!list.isEmpty()) {
            if (list.get(0).isFavorite()) {
                list.add(0, new ChargingStation(c.getString(R.string.favorites_stations_header)));
                // Runs after the first insertion, so the index already reflects the shifted
                // positions. indexOfFirstStation skips the new header entry.
                int firstNonFavoriteIndex = indexOfFirstStation(list);
                if (firstNonFavoriteIndex > -1) {
                    list.add(firstNonFavoriteIndex, new ChargingStation(c.getString(R.string.stations_header)));
                }
            }
        }
        return list;
    }
    /**
     * Each array element becomes one ChargingPoint whose address is taken from the guid field.
     * OpeningTimes, Plugs and ChargingFacilities must be present as arrays, or the whole result is
     * null.
     */
    public static ArrayList<ChargingPoint> parseChargePoints(String json) {
        ArrayList<ChargingPoint> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.getJSONObject(i);
                String address = jobj.getString("guid");
                String name = jobj.getString("Name");
                // get().toString() accepts strings, numbers or JSON null. A null value becomes the
                // text "null" instead of failing.
                String evseId = jobj.get("EvseID").toString();
                String status = jobj.get("Status").toString();
                String providerName = jobj.get("ProviderName").toString();
                boolean is24Hours = false;
                // Is24Hours defaults to false when it is absent or null.
                if (jobj.has("Is24Hours") && !jobj.isNull("Is24Hours")) {
                    is24Hours = jobj.getBoolean("Is24Hours");
                }
                JSONArray openingTimesArr = jobj.getJSONArray("OpeningTimes");
                ArrayList<String> openingTimes = new ArrayList<>();
                for (int i1 = 0; i1 < openingTimesArr.length(); i1++) {
                    openingTimes.add(openingTimesArr.getString(i1));
                }
                JSONArray plugsArr = jobj.getJSONArray("Plugs");
                ArrayList<String> plugs = new ArrayList<>();
                for (int i2 = 0; i2 < plugsArr.length(); i2++) {
                    plugs.add(plugsArr.getString(i2));
                }
                JSONArray chargingFacilities = jobj.getJSONArray("ChargingFacilities");
                ArrayList<ChargeOutlet> connectors = new ArrayList<>();
                for (int i3 = 0; i3 < chargingFacilities.length(); i3++) {
                    JSONObject facilityObj = chargingFacilities.getJSONObject(i3);
                    String guid = facilityObj.getString("guid");
                    String powerType = facilityObj.getString("PowerType");
                    // Voltage, Amperage and Power each default to 0 when absent or null. getInt
                    // truncates a decimal value, so 22.5 becomes 22.
                    int voltage = 0;
                    if (facilityObj.has("Voltage")) {
                        if (!facilityObj.isNull("Voltage")) {
                            voltage = facilityObj.getInt("Voltage");
                        }
                    }
                    int ampere = 0;
                    if (facilityObj.has("Amperage")) {
                        if (!facilityObj.isNull("Amperage")) {
                            ampere = facilityObj.getInt("Amperage");
                        }
                    }
                    int power = 0;
                    if (facilityObj.has("Power")) {
                        if (!facilityObj.isNull("Power")) {
                            power = facilityObj.getInt("Power");
                        }
                    }
                    // ChargingModes yields an empty list when it is absent or null.
                    ArrayList<String> modes = new ArrayList<>();
                    if (facilityObj.has("ChargingModes")) {
                        if (!facilityObj.isNull("ChargingModes")) {
                            JSONArray modesObj = facilityObj.getJSONArray("ChargingModes");
                            for (int i4 = 0; i4 < modesObj.length(); i4++) {
                                modes.add(modesObj.getString(i4));
                            }
                        }
                    }
                    connectors.add(new ChargeOutlet(guid, powerType, voltage, ampere, power, modes));
                }
                ChargingPoint chargingPoint = new ChargingPoint();
                chargingPoint.setAddress(address);
                chargingPoint.setProviderName(providerName);
                chargingPoint.setName(name);
                chargingPoint.setEvseId(evseId);
                chargingPoint.setStatus(status);
                chargingPoint.setOpen24Hour(is24Hours);
                chargingPoint.setOpeningTimes(openingTimes);
                chargingPoint.setPlugs(plugs);
                chargingPoint.setConnectors(connectors);
                list.add(chargingPoint);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Each element becomes a ChargingStation with nested pumps, fuel products and per-vehicle
     * mappings, and after the loop the two headers are inserted. This must run on the main thread
     * whenever a station has MandatorLogo, because Picasso's into() checks that it is called from
     * the main thread.
     */
    public static ArrayList<ChargingStation> parseStationList(Context c, String jsonResponse) {
        ArrayList<ChargingStation> chargingStations = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonResponse);
            for (int i = 0; i < array.length(); i++) {
                int preauthAmount;
                JSONObject jobj = array.getJSONObject(i);
                String guid = jobj.getString("Guid");
                String name = jobj.get("Name").toString();
                String street1 = jobj.get("Street1").toString();
                String cardAcceptorId = jobj.get("CardAcceptorID").toString();
                String protocol = jobj.get("Protocol").toString();
                String ceWpPoiId = jobj.get("CeWpPOIID").toString();
                String ceWProviderId = jobj.get("CeWProviderId").toString();
                String town = jobj.get("Town").toString();
                String postCode = jobj.get("PostCode").toString();

                // MandatorCurrency is required and is copied into every FuelProduct of the
                // station.
                String mandatorCurrency = jobj.getString("MandatorCurrency");
                // PreAuthAmount and Currency default to 0 and an empty string when the key is
                // absent.
                if (jobj.has("PreAuthAmount")) {
                    preauthAmount = jobj.getInt("PreAuthAmount");
                } else {
                    preauthAmount = 0;
                }

                String currency = "";
                if (jobj.has("Currency")) {
                    currency = jobj.getString("Currency");
                }

                boolean isFavorite = false;
                // IsFavorite counts only when it is present and true. The flag later decides where
                // addSectionHeaders places the headers.
                if (jobj.has("IsFavorite")) {
                    if (jobj.getBoolean("IsFavorite")) {
                        isFavorite = true;
                    }
                }

                double gpsLat = 0;

                // Coordinates default to 0 when absent or null, which places such a station at
                // latitude 0, longitude 0 for DistanceUtils filtering.
                if (jobj.has("GPSLat")) {
                    if (!jobj.isNull("GPSLat")) {
                        gpsLat = jobj.getDouble("GPSLat");
                    }
                }

                double gpsLong = 0;

                if (jobj.has("GPSLong")) {
                    if (!jobj.isNull("GPSLong")) {
                        gpsLong = jobj.getDouble("GPSLong");
                    }
                }

                JSONArray pumpsArray;
                // isNull is true both for a missing key and for JSON null, so either case yields a
                // station without pumps.
                if (jobj.isNull("Pumps")) {
                    pumpsArray = new JSONArray();
                } else {
                    pumpsArray = (JSONArray) jobj.get("Pumps");
                }

                ArrayList<Pump> pumps = new ArrayList<>();

                for (int j = 0; j < pumpsArray.length(); j++) {
                    JSONObject tmp = pumpsArray.getJSONObject(j);
                    int pumpNumber = tmp.getInt("PumpNumber");

                    String pumpIdentifier = tmp.get("PumpIdentifier").toString();
                    String workstationId = "";
                    if (tmp.has("WorkstationId")) {
                        workstationId = tmp.get("WorkstationId").toString();
                    }

                    JSONArray productsArray = tmp.getJSONArray("Products");
                    ArrayList<FuelProduct> products = new ArrayList<>();

                    for (int k = 0; k < productsArray.length(); k++) {
                        JSONObject product = productsArray.getJSONObject(k);

                        // VehicleProductMappings is required on every product.
                        JSONArray vehicleProductMappingsArray = product.getJSONArray("VehicleProductMappings");

                        ArrayList<VehicleItem> vehicleProductMappings = new ArrayList<>();

                        for (int l = 0; l < vehicleProductMappingsArray.length(); l++) {
                            JSONObject vehicle = vehicleProductMappingsArray.getJSONObject(l);
                            String vehicleType = vehicle.getString("VehicleType");
                            String productCode = vehicle.getString("ProductCode");
                            String additionalProductText = vehicle.getString("AdditionalProductText");
                            String logoVehicle = vehicle.getString("LogoVehicle");
                            String stationGuid = vehicle.getString("StationGuid");
                            // VPMGuid comes from the enclosing product, not from the vehicle
                            // entry, so all mappings of one product share the same value.
                            String VPMGuid = product.getString("Guid");

                            ArrayList<String> videoPaths = new ArrayList<>();
                            // A missing or null VideoPath gives an empty list.
                            if (!vehicle.isNull("VideoPath")) {
                                JSONArray videoArray = vehicle.getJSONArray("VideoPath");

                                for (int m = 0; m < videoArray.length(); m++) {
                                    videoPaths.add(videoArray.getString(m));
                                }
                            }

                            VehicleItem v = new VehicleItem(vehicleType, productCode, additionalProductText,
                                    logoVehicle, stationGuid, VPMGuid, videoPaths);

                            vehicleProductMappings.add(v);
                        }

                        // Unit and price stay as the strings read from the JSON; getString also
                        // turns a numeric UnitPrice into text.
                        FuelProduct fp = new FuelProduct(product.getString("AdditionalProductText"),
                                product.getString("ProductCode"),
                                product.getString("UnitMeasure"),
                                product.getString("UnitPrice"),
                                mandatorCurrency,
                                vehicleProductMappings);

                        products.add(fp);
                    }
                    Pump p = new Pump();
                    p.setPumpIdentifier(pumpIdentifier);
                    p.setPumpNumber(pumpNumber);
                    p.setWorkstationId(workstationId);
                    p.setProducts(products);
                    pumps.add(p);
                }

                String type = jobj.has("Type") ? jobj.getString("Type") : "StandardStation";
                String enviromentInUse = jobj.has("EnviromentInUse") ? jobj.getString("EnviromentInUse") : "Outdoor";
                final String mandatorLogo;
                if (jobj.has("MandatorLogo")) {
                    mandatorLogo = jobj.getString("MandatorLogo");
                    // The Target callbacks are empty, so the only effect of the load is Picasso
                    // fetching the image. The logo URL is stored on the station whether or not the
                    // download succeeds.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    RequestCreator posterImageRequestBuilder = Picasso.get().load(mandatorLogo);
                    // noFade turns off Picasso's fade-in animation for this request.
                    posterImageRequestBuilder.noFade();
                    posterImageRequestBuilder.into(target);
                } else {
                    mandatorLogo = null;
                }
                ChargingStation cs = new ChargingStation();

                cs.setGuid(guid);
                cs.setName(name);
                cs.setStreet1(street1);
                cs.setCardAcceptorId(cardAcceptorId);
                cs.setProtocol(protocol);
                cs.setCeWpPoiId(ceWpPoiId);
                cs.setCeWProviderId(ceWProviderId);
                cs.setPumps(pumps);
                cs.setFavorite(isFavorite);
                cs.setType(type);
                cs.setEnviromentInUse(enviromentInUse);
                cs.setMandatorLogo(mandatorLogo);
                cs.setTown(town);
                cs.setPostCode(postCode);
                cs.setGpsLat(gpsLat);
                cs.setGpsLong(gpsLong);
                cs.setPreAuthAmount(preauthAmount);
                cs.setCurrency(currency);
                chargingStations.add(cs);
            }
            // Headers are added only once every station has parsed without error.
            addSectionHeaders(c, chargingStations);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return chargingStations;
    }
    /**
     * Expects a non-empty list, since get(0) throws on an empty one. When the first entry is a
     * header, it is removed along with the next header found, which reverses addSectionHeaders:
     * [favorites header, F1, F2, stations header, S1] becomes [F1, F2, S1]. A list that does not
     * start with a header comes back unchanged, and the list itself is modified.
     */
    public static ArrayList<ChargingStation> removeHeaders(ArrayList<ChargingStation> list) {
        if (list.get(0).isSectionHeader()) {
            list.remove(0);

            for (int i = 0; i < list.size(); i++) {
                ChargingStation station = list.get(i);
                if (station.isSectionHeader()) {
                    // Returns right after the second removal, so at most two headers are removed.
                    list.remove(i);
                    return list;
                }
            }
            return list;
        }
        return list;
    }
    /**
     * Re-decodes text whose UTF-8 bytes were read as Latin-1. Each char becomes one byte and the
     * bytes are then decoded as UTF-8, so "Ã¼" turns back into "ü". Characters above U+00FF become
     * '?' in the Latin-1 step, and a null text throws.
     */
    public static class Latin1ToUtf8 {
        public static String convert(String text) {
            return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
    }
}
