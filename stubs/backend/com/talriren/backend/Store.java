// Stand-in for the app's backend server: the in-memory store, seeded from data.json on the class path.
package com.talriren.backend;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the backend's state in memory. The constructor reads data.json once, and list, find and
 * its wrappers look up its fixed lists by id or name. Clients, tokens, cars, bookings, accidents,
 * quotations, threads and feedback start empty and last only as long as the Store. Each add method
 * takes its id from a per-kind counter (clients from 1, cars 101, bookings 1001, accidents 2001,
 * quotations 3001) and registers the record at once, so callers fill in fields on the returned
 * object. signIn maps a random 32-hex-digit token to the client id. thread creates a thread's list
 * on first use.
 */
public final class Store {

    public static final class Client {
        String id, email, password, firstName, lastName = "", phone = "", lang = "en";
        final List<String> devices = new ArrayList<>();

        String name() {
            return lastName.isEmpty() ? firstName : firstName + " " + lastName;
        }
    }

    public static final class Car {
        String id, clientId, make, model, year, engine, body;
    }

    /** What a booking and an accident report share: the client's car, a status with its timeline, and payments. */
    abstract static class Job {
        String id, clientId, phone, created, modified;
        String make = "", model = "", year = "", engine = "";
        int status;
        double paid;
        final List<Map<String, Object>> timeline = new ArrayList<>();

        /** Sets the status and appends a dated timeline entry. */
        void setStatus(int status, String message) {
            this.status = status;
            modified = now();
            timeline.add(Json.obj("status_code", status, "message", message, "date_created", modified));
        }

        void fromCar(Car car) {
            make = car.make;
            model = car.model;
            year = car.year;
            engine = car.engine;
        }

        String car() {
            return (make + " " + model + " " + year).trim();
        }

        /** Car received (8) or cancelled/rejected (9). */
        boolean finished() {
            return status == 8 || status == 9;
        }

        /** Status 10 is the advance (half the total) paid at the workshop, 7 the full payment. */
        void pay(int status, double total) {
            if (status == 10) paid = Math.round(total * 50) / 100.0;
            if (status == 7) paid = total;
        }
    }

    public static final class Booking extends Job {
        String merchantId, servicesText, appointmentDate, notes;
        boolean needQuotation, cancelledByClient;
        double cost, spareCost;
        List<String> spareParts = new ArrayList<>();
    }

    public static final class Accident extends Job {
        String location, coordinates, details, quotationId;
        final List<byte[]> images = new ArrayList<>();
    }

    public static final class Quotation {
        String id, accidentId, merchantId, notes, statusClient = "pending", created;
        double serviceAmount, spareCost;
        List<String> services = new ArrayList<>();
        List<String> spareParts = new ArrayList<>();
    }

    public static final class Message {
        String sender, senderId, senderName, text, created;
    }

    final Map<String, Object> data;
    final Map<String, Client> clients = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, Accident> accidents = new LinkedHashMap<>();
    final Map<String, Quotation> quotations = new LinkedHashMap<>();
    /** Message threads keyed by booking type and id, e.g. "1:1001" or "2:3001". */
    final Map<String, List<Message>> threads = new LinkedHashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextClient = 1, nextCar = 101, nextBooking = 1001, nextAccident = 2001, nextQuotation = 3001;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/com/talriren/backend/data.json")) {
            if (in == null) throw new IllegalStateException("data.json not on the class path");
            data = Json.map(Json.parse(BackendServer.readAll(in)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    Client addClient(String email, String firstName) {
        Client c = new Client();
        c.id = String.valueOf(nextClient++);
        c.email = email;
        c.firstName = firstName;
        clients.put(c.id, c);
        return c;
    }

    Client clientByEmail(String email) {
        for (Client c : clients.values()) if (c.email.equalsIgnoreCase(email)) return c;
        return null;
    }

    String signIn(Client c) {
        String token = newToken();
        tokens.put(token, c.id);
        return token;
    }

    Client clientByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : clients.get(id);
    }

    Car addCar(String clientId) {
        Car car = new Car();
        car.id = String.valueOf(nextCar++);
        car.clientId = clientId;
        cars.put(car.id, car);
        return car;
    }

    Booking addBooking() {
        Booking b = new Booking();
        b.id = String.valueOf(nextBooking++);
        b.created = b.modified = now();
        bookings.put(b.id, b);
        return b;
    }

    Accident addAccident() {
        Accident a = new Accident();
        a.id = String.valueOf(nextAccident++);
        a.created = a.modified = now();
        accidents.put(a.id, a);
        return a;
    }

    Quotation addQuotation() {
        Quotation q = new Quotation();
        q.id = String.valueOf(nextQuotation++);
        q.created = now();
        quotations.put(q.id, q);
        return q;
    }

    List<Message> thread(String type, String id) {
        List<Message> t = threads.get(type + ":" + id);
        if (t == null) {
            t = new ArrayList<>();
            threads.put(type + ":" + id, t);
        }
        return t;
    }

    List<Object> list(String key) {
        return Json.list(data.get(key));
    }

    Map<String, Object> find(String listKey, String id) {
        return find(list(listKey), id);
    }

    private static Map<String, Object> find(List<Object> list, String id) {
        if (id == null) return null;
        for (Object o : list) {
            Map<String, Object> m = Json.map(o);
            if (id.equals(m.get("id"))) return m;
        }
        return null;
    }

    Map<String, Object> workshop(String id) {
        return find("workshops", id);
    }

    Map<String, Object> service(String id) {
        return find("services", id);
    }

    Map<String, Object> offer(String id) {
        return find("offers", id);
    }

    Map<String, Object> parent(String id) {
        return find("parents", id);
    }

    Map<String, Object> node(String id) {
        return find(Json.list(Json.map(data.get("fault_finding")).get("nodes")), id);
    }

    Map<String, Object> place(String name) {
        for (Object o : list("places")) {
            Map<String, Object> m = Json.map(o);
            if (((String) m.get("name")).equalsIgnoreCase(name.trim())) return m;
        }
        return null;
    }
}
