// Stand-in for the app's backend server: the vehicle lookup (make, model, year, engine, body, gearbox) and the client's cars.
package com.talriren.backend;

import com.talriren.backend.BackendServer.Call;
import com.talriren.backend.BackendServer.Failure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * getVehicleDetails answers one step of a make, model, year, engine, body or gearbox choice from
 * the makes in data.json. Each step after make needs the earlier choices in set, matched without
 * regard to case, and fails on an unknown make or model. Years expand the model's [first, last]
 * pair, so [2010, 2012] gives "2010", "2011", "2012". Cars are added, listed, deleted and looked
 * up in the store's cars map, each checked against the caller's client id.
 */
final class Vehicles {
    private Vehicles() {
    }

    private static Map<String, Object> find(List<Object> list, String key, String value) {
        for (Object o : list) {
            Map<String, Object> m = Json.map(o);
            if (String.valueOf(m.get(key)).equalsIgnoreCase(value)) return m;
        }
        return null;
    }

    private static List<Object> rows(String key, List<Object> values) {
        List<Object> rows = new ArrayList<>();
        for (Object v : values) rows.add(Json.obj(key, String.valueOf(v)));
        return rows;
    }

    /** get = make | model | year | engine_capacity_liter | car_body | transmission_type; set = JSON of the choices so far. */
    static Object getVehicleDetails(Call c) {
        String get = c.p("get");
        Map<String, Object> set = c.has("set") ? Json.map(Json.parse(c.p("set"))) : Json.obj();
        List<Object> makes = c.store.list("makes");
        if (get.equals("make")) {
            List<Object> names = new ArrayList<>();
            for (Object o : makes) names.add(Json.map(o).get("make"));
            return BackendServer.ok(names.size() + " makes", rows("make", names));
        }
        Map<String, Object> make = find(makes, "make", String.valueOf(set.get("make")));
        if (make == null) throw new Failure("Unknown make " + set.get("make"));
        List<Object> models = Json.list(make.get("models"));
        if (get.equals("model")) {
            List<Object> names = new ArrayList<>();
            for (Object o : models) names.add(Json.map(o).get("model"));
            return BackendServer.ok(names.size() + " models", rows("model", names));
        }
        Map<String, Object> model = find(models, "model", String.valueOf(set.get("model")));
        if (model == null) throw new Failure("Unknown model " + set.get("model"));
        switch (get) {
            case "year": {
                List<Object> range = Json.list(model.get("years"));
                List<Object> years = new ArrayList<>();
                for (long y = (Long) range.get(0); y <= (Long) range.get(1); y++) years.add(String.valueOf(y));
                return BackendServer.ok(years.size() + " years", Json.obj("years", years));
            }
            case "engine_capacity_liter":
            case "car_body":
            case "transmission_type":
                return BackendServer.ok(model.get("model") + " " + get, rows(get, Json.list(model.get(get))));
            default:
                throw new Failure("Unknown lookup " + get);
        }
    }

    static Object addCarClient(Call c) {
        Store.Client client = c.client();
        if (!c.has("make") || !c.has("model") || !c.has("year") || !c.has("engine_capacity_liter")) {
            throw new Failure("Please choose the make, model, year and engine capacity");
        }
        Store.Car car = c.store.addCar(client.id);
        car.make = c.p("make");
        car.model = c.p("model");
        car.year = c.p("year");
        car.engine = c.p("engine_capacity_liter");
        car.body = c.p("car_body");
        return BackendServer.ok("Car added", car.id);
    }

    static Map<String, Object> carRow(Store.Car car) {
        return Json.obj("client_vehicle_id", car.id, "make", car.make, "model", car.model,
                "year", car.year, "car_production_year", car.year,
                "engine_capacity_liter", car.engine, "car_body", car.body);
    }

    static Object getCarClient(Call c) {
        Store.Client client = c.client(new ArrayList<>());
        List<Object> rows = new ArrayList<>();
        for (Store.Car car : c.store.cars.values()) if (car.clientId.equals(client.id)) rows.add(carRow(car));
        return BackendServer.ok(rows.isEmpty() ? "No cars added yet" : rows.size() + " cars", rows);
    }

    static Object deleteCarClient(Call c) {
        Store.Client client = c.client();
        Iterator<Store.Car> it = c.store.cars.values().iterator();
        while (it.hasNext()) {
            Store.Car car = it.next();
            if (car.id.equals(c.p("client_vehicle_id")) && car.clientId.equals(client.id)) {
                it.remove();
                return BackendServer.ok("Car deleted", null);
            }
        }
        throw new Failure("No such car");
    }

    /** The client's saved car, or null when the id is empty; an id not of this client fails. */
    static Store.Car clientCar(Call c, Store.Client client) {
        if (!c.has("client_vehicle_id")) return null;
        Store.Car car = c.store.cars.get(c.p("client_vehicle_id"));
        if (car == null || !car.clientId.equals(client.id)) throw new Failure("No such car");
        return car;
    }
}
