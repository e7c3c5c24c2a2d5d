// Stand-in for the app's backend server: HTTP front (JDK com.sun.net.httpserver), routing, placeholder images.
package com.talriren.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public final class BackendServer {

    interface Handler {
        Object handle(Call call);
    }

    /** An app-level failure: answered with HTTP 200 and {"status":0,"msg":...}. */
    static final class Failure extends RuntimeException {
        final Object details;

        Failure(String msg) {
            this(msg, null);
        }

        Failure(String msg, Object details) {
            super(msg);
            this.details = details;
        }
    }

    /** One request: its form fields, the server's base URL as the client reached it, and the store. */
    static final class Call {
        final Store store;
        final Map<String, String> params;
        final String base;

        Call(Store store, Map<String, String> params, String base) {
            this.store = store;
            this.params = params;
            this.base = base;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return !p(name).isEmpty();
        }

        /** The items of a comma list, trimmed, empty ones left out. */
        List<String> list(String name) {
            List<String> items = new ArrayList<>();
            for (String item : p(name).split(",")) if (!item.trim().isEmpty()) items.add(item.trim());
            return items;
        }

        String image(String name) {
            return base + "images/" + name + ".png";
        }

        Store.Client client() {
            return client(null);
        }

        /** Resolves client_token; an unknown token fails with the given details (e.g. an empty list). */
        Store.Client client(Object detailsOnFailure) {
            Store.Client c = store.clientByToken(p("client_token"));
            if (c == null) throw new Failure("Invalid client Token", detailsOnFailure);
            return c;
        }
    }

    static Map<String, Object> ok(String msg, Object details) {
        Map<String, Object> m = Json.obj("status", 1, "msg", msg);
        if (details != null) m.put("details", details);
        return m;
    }

    private static final String API = "/mobileapp/api/";
    private static final String WORKSHOP = "/mobileapp/workshop/";

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Handler> api = new HashMap<>();
    private final Map<String, Handler> workshopApi = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private BackendServer(int port) throws IOException {
        api.put("Login", Accounts::login);
        api.put("SignUp", Accounts::signUp);
        api.put("registerUsingGoogle", Accounts::registerUsingGoogle);
        api.put("registerUsingFb", Accounts::registerUsingFb);
        api.put("registerMobile", Accounts::registerMobile);
        api.put("saveProfile", Accounts::saveProfile);
        api.put("AddFeedback", Accounts::addFeedback);

        api.put("GetVehicleDetails", Vehicles::getVehicleDetails);
        api.put("AddCarClient", Vehicles::addCarClient);
        api.put("GetCarClient", Vehicles::getCarClient);
        api.put("DeleteCarClient", Vehicles::deleteCarClient);

        api.put("GetCuisine", Catalogue::getCuisine);
        api.put("GetAllServices", Catalogue::getAllServices);
        api.put("Search", Catalogue::search);
        api.put("GetMerchantInfo", Catalogue::getMerchantInfo);
        api.put("MerchantReviews", Catalogue::merchantReviews);
        api.put("AddReview", Catalogue::addReview);
        api.put("GetOfferList", Catalogue::getOfferList);
        api.put("GetOfferDetails", Catalogue::getOfferDetails);
        api.put("GetLocations", Catalogue::getLocations);
        api.put("SearchWorkshops", Catalogue::searchWorkshops);
        api.put("GetIssues", Catalogue::getIssues);
        api.put("GetAnswer", Catalogue::getAnswer);

        api.put("BookTable", Bookings::bookTable);
        api.put("GetUserBookings", Bookings::getUserBookings);
        api.put("GetBookingDetails", Bookings::getBookingDetails);
        api.put("CancelBooking", Bookings::cancelBooking);
        api.put("BookingChangeStatus", Bookings::bookingChangeStatus);
        api.put("GetStatusDetails", Bookings::getStatusDetails);
        api.put("Payment", Bookings::payment);

        api.put("AddAccidentDetails", Accidents::addAccidentDetails);
        api.put("GetAccidentList", Accidents::getAccidentList);
        api.put("GetAccidentDetails", Accidents::getAccidentDetails);
        api.put("GetAccidentQuotations", Accidents::getAccidentQuotations);
        api.put("GetAccidentQuotationDetails", Accidents::getAccidentQuotationDetails);
        api.put("AccidentChangeStatus", Accidents::accidentChangeStatus);
        api.put("AcceptAccidentQuotation", Accidents::acceptAccidentQuotation);

        api.put("GetMessageList", Messages::getMessageList);
        api.put("GetMessageDetails", Messages::getMessageDetails);
        api.put("AddMessage", Messages::addMessage);

        workshopApi.put("SetBookingStatus", Bookings::setBookingStatus);
        workshopApi.put("AddQuotation", Accidents::addQuotation);
        workshopApi.put("SetAccidentStatus", Accidents::setAccidentStatus);
        workshopApi.put("AddReply", Messages::addReply);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base of the app's endpoints, for Constants.URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + API;
    }

    /** Base of the make logos, for Constants.LOGO_BASE_URL (the app appends "<make>.jpg"). */
    public String getLogoBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/upload/make_logos/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
            if (path.startsWith(API) || path.startsWith(WORKSHOP)) {
                boolean isApi = path.startsWith(API);
                String name = path.substring((isApi ? API : WORKSHOP).length());
                Map<String, String> params = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                parseForm(readAll(ex.getRequestBody()), params);
                Handler h = (isApi ? api : workshopApi).get(name);
                Object reply;
                try {
                    if (h == null) throw new Failure("Unknown endpoint " + name);
                    synchronized (store) {
                        reply = h.handle(new Call(store, params, base));
                    }
                } catch (Failure f) {
                    reply = Json.obj("status", 0, "msg", f.getMessage());
                    if (f.details != null) Json.map(reply).put("details", f.details);
                } catch (RuntimeException e) {
                    reply = Json.obj("status", 0, "msg", "Bad request: " + e);
                }
                send(ex, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, null, image(path));
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    /** The whole stream as UTF-8 text. */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (type == null) {
            boolean jpeg = body.length > 1 && (body[0] & 0xff) == 0xff && (body[1] & 0xff) == 0xd8;
            type = jpeg ? "image/jpeg" : "image/png";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An uploaded accident photo if the path names one, else a solid-colour PNG made from the file name. */
    private byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        synchronized (store) {
            byte[] uploaded = Accidents.uploadedImage(store, name);
            if (uploaded != null) return uploaded;
        }
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                float hue = (name.hashCode() & 0xffff) / 65536f;
                int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
                for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                images.put(name, png);
            }
            return png;
        }
    }
}
