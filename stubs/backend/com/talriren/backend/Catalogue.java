// Stand-in for the app's backend server: services, workshop search and details, reviews, offers, places, fault finding.
package com.talriren.backend;

import com.talriren.backend.BackendServer.Call;
import com.talriren.backend.BackendServer.Failure;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Catalogue {
    private static final int PAGE_SIZE = 4;

    private Catalogue() {
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    private static Set<String> ids(Call c, String name) {
        return new LinkedHashSet<>(c.list(name));
    }

    static Map<String, Object> serviceRow(Map<String, Object> service) {
        return Json.obj("cuisine_id", service.get("id"), "cuisine_name", service.get("name"));
    }

    static String serviceName(Store store, String id) {
        Map<String, Object> s = store.service(id);
        return s == null ? id : (String) s.get("name");
    }

    static Map<String, Object> prices(Map<String, Object> workshop) {
        return Json.map(workshop.get("prices"));
    }

    /** Average rating (one decimal) and number of reviews, from the stored reviews. */
    static double rating(Map<String, Object> workshop) {
        List<Object> reviews = Json.list(workshop.get("reviews"));
        if (reviews.isEmpty()) return 0;
        double sum = 0;
        for (Object r : reviews) sum += num(Json.map(r).get("rating"));
        return Math.round(sum / reviews.size() * 10) / 10.0;
    }

    static String ratingText(Map<String, Object> workshop) {
        return String.format(Locale.ROOT, "%.1f", rating(workshop));
    }

    static String votes(Map<String, Object> workshop) {
        return String.valueOf(Json.list(workshop.get("reviews")).size());
    }

    static boolean isOpen(Map<String, Object> w) {
        if (Json.list(w.get("closed_on")).contains(LocalDate.now().getDayOfWeek().name())) return false;
        LocalTime t = LocalTime.now();
        return !t.isBefore(LocalTime.parse((String) w.get("opens"))) && t.isBefore(LocalTime.parse((String) w.get("closes")));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Object getCuisine(Call c) {
        Set<String> parents = ids(c, "cuisine_parent_id");
        List<Object> rows = new ArrayList<>();
        for (Object o : c.store.list("services")) {
            Map<String, Object> s = Json.map(o);
            if (parents.contains(s.get("parent"))) rows.add(serviceRow(s));
        }
        return BackendServer.ok(rows.size() + " services", rows);
    }

    static Object getAllServices(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Object o : c.store.list("services")) rows.add(serviceRow(Json.map(o)));
        return BackendServer.ok(rows.size() + " services", rows);
    }

    /** Logbook: of the interval services in these parents, the longest interval passed between the two mileages (else the shortest). */
    private static List<String> logbookServices(Call c, Set<String> parents) {
        long current = c.has("mileage_current") ? Long.parseLong(c.p("mileage_current")) : 0;
        long previous = c.has("mileage_previous") ? Long.parseLong(c.p("mileage_previous")) : 0;
        List<String> plain = new ArrayList<>();
        String due = null, shortest = null;
        long dueInterval = 0, shortestInterval = Long.MAX_VALUE;
        for (Object o : c.store.list("services")) {
            Map<String, Object> s = Json.map(o);
            if (!parents.contains(s.get("parent"))) continue;
            if (s.get("interval_km") == null) {
                plain.add((String) s.get("id"));
                continue;
            }
            long k = (Long) s.get("interval_km");
            if (k < shortestInterval) {
                shortestInterval = k;
                shortest = (String) s.get("id");
            }
            if (current / k > previous / k && k > dueInterval) {
                dueInterval = k;
                due = (String) s.get("id");
            }
        }
        if (due == null) due = shortest;
        if (due != null) plain.add(due);
        return plain;
    }

    static Object search(Call c) {
        Store store = c.store;
        List<String> required = null;
        String superParent = "";
        List<Object> logbook = null;
        if (c.has("service_parent_ids")) {
            required = logbookServices(c, ids(c, "service_parent_ids"));
            logbook = new ArrayList<>();
            for (String id : required) logbook.add(serviceRow(store.service(id)));
        } else if (c.has("service_ids")) {
            required = new ArrayList<>(ids(c, "service_ids"));
        } else {
            superParent = c.p("service_super_parent_id");
        }

        Double lat = null, lng = null;
        if (c.has("street")) {
            Map<String, Object> place = store.place(c.p("street"));
            if (place != null) {
                lat = num(place.get("lat"));
                lng = num(place.get("lng"));
            }
        } else if (c.p("coordinates").contains(",")) {
            try {
                String[] ll = c.p("coordinates").split(",");
                lat = Double.parseDouble(ll[0].trim());
                lng = Double.parseDouble(ll[1].trim());
            } catch (NumberFormatException ignored) {
                lat = lng = null;
            }
        }

        Map<String, Object> sorting = c.has("sorting") ? Json.map(Json.parse(c.p("sorting"))) : Json.obj();
        boolean openNow = Boolean.TRUE.equals(sorting.get("open_now"));

        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : store.list("workshops")) {
            Map<String, Object> w = Json.map(o);
            Map<String, Object> prices = prices(w);
            double cost = 0;
            if (required != null) {
                if (required.isEmpty() || !prices.keySet().containsAll(required)) continue;
                for (String id : required) cost += num(prices.get(id));
            } else if (!superParent.isEmpty() && !superParent.equals("0")) {
                boolean offers = false;
                for (String id : prices.keySet()) {
                    Map<String, Object> parent = store.parent((String) store.service(id).get("parent"));
                    if (superParent.equals(parent.get("super_parent"))) offers = true;
                }
                if (!offers) continue;
            }
            boolean open = isOpen(w);
            if (openNow && !open) continue;
            double discount = cost > 0 ? num(w.get("discount")) : 0;
            double distance = lat == null ? 0 : km(lat, lng, num(w.get("lat")), num(w.get("lng")));
            found.add(Json.obj(
                    "merchant_id", w.get("id"),
                    "workshop_name", w.get("name"),
                    "merchant_logo", c.image((String) w.get("logo")),
                    "address", w.get("address"),
                    "cost", money(cost),
                    "discount", money(discount),
                    "discount_cost", money(Math.round(cost * (100 - discount)) / 100.0),
                    "ratings", ratingText(w),
                    "votes", votes(w),
                    "price_range", w.get("price_range"),
                    "distance", Math.round(distance * 1000) / 1000.0,
                    "open", String.valueOf(open),
                    "talriren_certified", String.valueOf(w.get("certified"))));
        }

        Comparator<Map<String, Object>> byDistance = Comparator.comparingDouble(m -> (Double) m.get("distance"));
        Comparator<Map<String, Object>> order = Boolean.TRUE.equals(sorting.get("distance"))
                ? byDistance : Comparator.comparingDouble(m -> 0);
        if (Boolean.TRUE.equals(sorting.get("recommended"))) {
            order = order.thenComparing(m -> !"true".equals(m.get("talriren_certified")))
                    .thenComparing(m -> -Double.parseDouble((String) m.get("ratings")));
        }
        if (Boolean.TRUE.equals(sorting.get("rating"))) {
            order = order.thenComparing(m -> -Double.parseDouble((String) m.get("ratings")));
        }
        if (Boolean.TRUE.equals(sorting.get("cost"))) {
            order = order.thenComparing(m -> Double.parseDouble((String) m.get("discount_cost")));
        }
        order = order.thenComparing(byDistance);
        found.sort(order);

        int page = c.has("page_number") ? Integer.parseInt(c.p("page_number")) : 1;
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 1 || page > pages) return BackendServer.ok("No workshops found", Json.obj());
        List<Object> merchants = new ArrayList<>(found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE)));
        Map<String, Object> details = Json.obj("page_count", pages, "workshop_count", found.size(), "merchants", merchants);
        if (logbook != null) details.put("services", logbook);
        return BackendServer.ok(found.size() + " workshops", details);
    }

    static Map<String, Object> workshop(Call c, String id) {
        Map<String, Object> w = c.store.workshop(id);
        if (w == null) throw new Failure("No such workshop");
        return w;
    }

    private static List<Object> reviewRows(Map<String, Object> w) {
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (Object o : Json.list(w.get("reviews"))) sorted.add(0, Json.map(o));
        sorted.sort((a, b) -> ((String) b.get("date_created")).compareTo((String) a.get("date_created")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : sorted) {
            rows.add(Json.obj("client_name", r.get("client_name"), "date_created", r.get("date_created"),
                    "rating", money(num(r.get("rating"))), "review", r.get("review")));
        }
        return rows;
    }

    static Object getMerchantInfo(Call c) {
        Map<String, Object> w = workshop(c, c.p("merchant_id"));
        List<Object> gallery = new ArrayList<>();
        for (Object name : Json.list(w.get("gallery"))) gallery.add(c.image((String) name));
        List<Object> cuisine = new ArrayList<>();
        for (String id : prices(w).keySet()) cuisine.add(serviceName(c.store, id));
        long[] counts = new long[5];
        for (Object o : Json.list(w.get("reviews"))) {
            int stars = (int) Math.max(1, Math.min(5, Math.round(num(Json.map(o).get("rating")))));
            counts[stars - 1]++;
        }
        List<Object> ratingEach = new ArrayList<>();
        for (long n : counts) ratingEach.add(Json.obj("count", String.valueOf(n)));
        Map<String, Object> info = Json.obj(
                "merchant_id", w.get("id"),
                "restaurant_name", w.get("name"),
                "address", w.get("address"),
                "talriren_certified", String.valueOf(w.get("certified")),
                "open", String.valueOf(isOpen(w)),
                "logo", c.image((String) w.get("logo")),
                "contact_phone", w.get("phone"),
                "merchant_gallery", gallery,
                "ratings", Json.obj("ratings", ratingText(w), "votes", votes(w)),
                "facilities", w.get("facilities"),
                "cuisine", cuisine,
                "rating_each", ratingEach);
        return BackendServer.ok("Workshop details", Json.obj(
                "merchant_info", info,
                "opening_hours", "<b>" + w.get("days") + "</b> " + w.get("opens") + " - " + w.get("closes"),
                "maps", Json.obj("merchant_latitude", String.valueOf(w.get("lat")), "merchant_longtitude", String.valueOf(w.get("lng"))),
                "reviews", reviewRows(w)));
    }

    static Object merchantReviews(Call c) {
        Map<String, Object> w = workshop(c, c.p("merchant_id"));
        List<Object> rows = reviewRows(w);
        return BackendServer.ok(rows.isEmpty() ? "No reviews yet" : rows.size() + " reviews", rows);
    }

    static Object addReview(Call c) {
        Store.Client client = c.client();
        Map<String, Object> w = workshop(c, c.p("merchant_id"));
        double rating;
        try {
            rating = Double.parseDouble(c.p("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) throw new Failure("Please give one to five stars");
        if (c.p("review").isEmpty()) throw new Failure("Please write a review");
        Json.list(w.get("reviews")).add(Json.obj("client_name", client.name(), "client_id", client.id, "rating", rating,
                "review", c.p("review"), "date_created", Store.now()));
        return BackendServer.ok("Review added", Json.obj("ratings", ratingText(w), "votes", votes(w)));
    }

    static Object getOfferList(Call c) {
        String today = LocalDate.now().toString();
        List<Object> rows = new ArrayList<>();
        for (Object o : c.store.list("offers")) {
            Map<String, Object> offer = Json.map(o);
            if (((String) offer.get("valid_to")).compareTo(today) < 0) continue;
            rows.add(Json.obj("id", offer.get("id"), "discount", offer.get("discount"), "valid_to", offer.get("valid_to"),
                    "images", c.image((String) offer.get("image")), "title", offer.get("title")));
        }
        return BackendServer.ok(rows.size() + " offers", rows);
    }

    static Map<String, Object> offer(Call c, String id) {
        Map<String, Object> offer = c.store.offer(id);
        if (offer == null) throw new Failure("No such offer");
        return offer;
    }

    /** The offer's services with the workshop's prices, before the discount. */
    static List<Object> offerServices(Call c, Map<String, Object> offer) {
        Map<String, Object> prices = prices(c.store.workshop((String) offer.get("workshop")));
        List<Object> rows = new ArrayList<>();
        for (Object id : Json.list(offer.get("services"))) {
            rows.add(Json.obj("service_id", id, "service_name", serviceName(c.store, (String) id),
                    "cost", money(num(prices.get(id)))));
        }
        return rows;
    }

    static Object getOfferDetails(Call c) {
        Map<String, Object> offer = offer(c, c.p("id"));
        Map<String, Object> w = c.store.workshop((String) offer.get("workshop"));
        Map<String, Object> details = Json.obj(
                "id", offer.get("id"),
                "conditions_apply", offer.get("conditions_apply"),
                "title", offer.get("title"),
                "discount", offer.get("discount"),
                "valid_to", offer.get("valid_to"),
                "images", c.image((String) offer.get("image")),
                "workshop_info", Json.obj("merchant_id", w.get("id"), "restaurant_name", w.get("name"),
                        "address", w.get("address"), "logo", c.image((String) w.get("logo")),
                        "ratings", Json.obj("votes", votes(w), "ratings", rating(w))),
                "all_services", offer.get("all_services"),
                "custom_services", offerServices(c, offer));
        if (offer.get("tiers") != null) details.put("tiers", offer.get("tiers"));
        if (offer.get("vehicle_details") != null) details.put("vehicle_details", offer.get("vehicle_details"));
        return BackendServer.ok("Offer details", details);
    }

    /** Workshops whose name holds the typed text, ignoring case. */
    static Object searchWorkshops(Call c) {
        String name = c.p("name").trim().toLowerCase();
        List<Object> rows = new ArrayList<>();
        for (Object o : c.store.list("workshops")) {
            Map<String, Object> w = Json.map(o);
            if (!((String) w.get("name")).toLowerCase().contains(name)) continue;
            rows.add(Json.obj("merchant_id", w.get("id"), "workshop_name", w.get("name"),
                    "merchant_logo", c.image((String) w.get("logo"))));
        }
        return BackendServer.ok(rows.size() + " workshops", rows);
    }

    static Object getLocations(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Object o : c.store.list("places")) {
            Map<String, Object> p = Json.map(o);
            rows.add(Json.obj("name", p.get("name"), "lat", p.get("lat"), "lng", p.get("lng")));
        }
        return BackendServer.ok(rows.size() + " places", rows);
    }

    private static Map<String, Object> nodeRow(Call c, Map<String, Object> n) {
        Map<String, Object> row = Json.obj("id", n.get("id"), "index", n.get("id"), "type", n.get("type"),
                "question", n.get("question"), "arabic", n.get("arabic"),
                "yes", n.get("yes") == null ? "" : n.get("yes"), "no", n.get("no") == null ? "" : n.get("no"));
        if ("answer".equals(n.get("type"))) {
            List<Object> services = new ArrayList<>();
            for (Object id : Json.list(n.get("services"))) services.add(serviceRow(c.store.service((String) id)));
            row.put("solution", n.get("question"));
            row.put("services", services);
        }
        return row;
    }

    static Object getIssues(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Object id : Json.list(Json.map(c.store.data.get("fault_finding")).get("issues"))) {
            rows.add(nodeRow(c, c.store.node((String) id)));
        }
        return BackendServer.ok(rows.size() + " issues", rows);
    }

    /** id = the issue or question answered, answer = yes | no; gives the next question or the answer. Without answer, the node itself. */
    static Object getAnswer(Call c) {
        Map<String, Object> n = c.store.node(c.p("id"));
        if (n == null) throw new Failure("No such question");
        if (c.has("answer")) {
            String answer = c.p("answer").toLowerCase(Locale.ROOT);
            if (!Arrays.asList("yes", "no").contains(answer) || "answer".equals(n.get("type"))) {
                throw new Failure("Answer yes or no to a question");
            }
            n = c.store.node((String) n.get(answer));
            if (n == null) throw new Failure("No such question");
        }
        return BackendServer.ok("answer".equals(n.get("type")) ? "Possible cause found" : "Next question", nodeRow(c, n));
    }
}
