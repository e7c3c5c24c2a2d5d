// Stand-in for the app's backend server: accident reports, workshop quotations, their status changes and timelines.
package com.talriren.backend;

import com.talriren.backend.BackendServer.Call;
import com.talriren.backend.BackendServer.Failure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Accidents {
    private Accidents() {
    }

    static String statusText(Store.Accident a) {
        switch (a.status) {
            case 1:
            case 2:
                return "pending";
            case 8: return "finished";
            case 9: return "cancelled";
            default: return "ongoing";
        }
    }

    static double vat(Store.Quotation q) {
        return Math.round(q.serviceAmount * 5) / 100.0;
    }

    static double total(Store.Quotation q) {
        return Math.round((q.serviceAmount + q.spareCost + vat(q)) * 100) / 100.0;
    }

    static Store.Accident accident(Call c, Store.Client client, String id) {
        Store.Accident a = c.store.accidents.get(id);
        if (a == null || (client != null && !a.clientId.equals(client.id))) throw new Failure("No such accident report");
        return a;
    }

    static Store.Quotation quotation(Call c, Store.Client client, String id) {
        Store.Quotation q = c.store.quotations.get(id);
        if (q == null) throw new Failure("No such quotation");
        accident(c, client, q.accidentId);
        return q;
    }

    static Store.Accident byQuotation(Call c, Store.Client client, String quotationId) {
        return c.store.accidents.get(quotation(c, client, quotationId).accidentId);
    }

    /** Bytes of an uploaded accident photo named "accident-<id>-<n>", or null. */
    static byte[] uploadedImage(Store store, String name) {
        if (!name.startsWith("accident-")) return null;
        String[] part = name.split("-");
        Store.Accident a = part.length == 3 ? store.accidents.get(part[1]) : null;
        try {
            return a == null ? null : a.images.get(Integer.parseInt(part[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Object addAccidentDetails(Call c) {
        Store.Client client = c.client();
        String[] ll = c.p("location_coordinates").split(",");
        try {
            Double.parseDouble(ll[0].trim());
            Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            throw new Failure("Please choose the accident location");
        }
        Store.Car car = Vehicles.clientCar(c, client);
        Store.Accident a = c.store.addAccident();
        a.clientId = client.id;
        a.phone = c.p("contact_phone");
        a.location = c.p("location");
        a.coordinates = ll[0].trim() + "," + ll[1].trim();
        a.details = c.p("accident_details");
        if (car != null) a.fromCar(car);
        String images = c.p("accident_images").replaceAll("^\\[|\\]$", "");
        for (String b64 : images.split(",")) {
            String clean = b64.replaceAll("\\s", "");
            if (clean.isEmpty()) continue;
            try {
                a.images.add(Base64.getDecoder().decode(clean));
            } catch (IllegalArgumentException notBasic) {
                try {
                    a.images.add(Base64.getUrlDecoder().decode(clean));
                } catch (IllegalArgumentException ignored) {
                    // not base64: no photo kept
                }
            }
        }
        a.setStatus(1, "Accident reported");
        return BackendServer.ok("Accident details added", a.id);
    }

    static Object getAccidentList(Call c) {
        Store.Client client = c.client(new ArrayList<>());
        List<Object> rows = new ArrayList<>();
        for (Store.Accident a : c.store.accidents.values()) {
            if (!a.clientId.equals(client.id)) continue;
            rows.add(Json.obj("id", a.id, "date_created", a.created, "date_modified", a.modified,
                    "make", a.make, "model", a.model, "engine_capacity_liter", a.engine,
                    "location", a.location, "status", statusText(a)));
        }
        return BackendServer.ok(rows.isEmpty() ? "No accident reports" : rows.size() + " accident reports", rows);
    }

    private static List<Object> spareRows(Store.Quotation q) {
        List<Object> rows = new ArrayList<>();
        for (String p : q.spareParts) rows.add(Json.obj("spare_part", p));
        return rows;
    }

    static Object getAccidentDetails(Call c) {
        Store.Accident a = accident(c, c.client(), c.p("id"));
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < a.images.size(); i++) images.add(c.base + "images/accident-" + a.id + "-" + i + ".jpg");
        Map<String, Object> d = Json.obj(
                "id", a.id,
                "status", a.status,
                "status_text", statusText(a),
                "make", a.make,
                "model", a.model,
                "engine_capacity_liter", a.engine,
                "year", a.year,
                "location", a.location,
                "location_coordinates", a.coordinates,
                "contact_phone", a.phone,
                "accident_details", a.details,
                "date_created", a.created,
                "accident_images", images);
        Store.Quotation q = a.quotationId == null ? null : c.store.quotations.get(a.quotationId);
        if (q == null) {
            d.put("services", new ArrayList<>());
            d.put("spare_parts", new ArrayList<>());
            d.put("quotation_id", "");
        } else {
            Map<String, Object> w = c.store.workshop(q.merchantId);
            double total = total(q);
            d.put("services", new ArrayList<Object>(q.services));
            d.put("spare_parts", spareRows(q));
            d.put("spare_parts_cost", q.spareCost);
            d.put("service_amount", q.serviceAmount);
            d.put("vat", vat(q));
            d.put("advance", Math.round(total * 50) / 100.0);
            d.put("amount_to_pay", Math.max(0, Math.round((total - a.paid) * 100) / 100.0));
            d.put("merchant_id", q.merchantId);
            d.put("workshop_name", w.get("name"));
            d.put("workshop_location", w.get("address"));
            d.put("workshop_rating", Catalogue.ratingText(w));
            d.put("quotation_id", q.id);
        }
        return BackendServer.ok("Accident details", d);
    }

    static Object getAccidentQuotations(Call c) {
        Store.Accident a = accident(c, c.client(new ArrayList<>()), c.p("accident_id"));
        List<Object> rows = new ArrayList<>();
        for (Store.Quotation q : c.store.quotations.values()) {
            if (!q.accidentId.equals(a.id)) continue;
            rows.add(Json.obj("id", q.id, "qoutation_notes", q.notes, "service_amount", Catalogue.money(q.serviceAmount),
                    "services", new ArrayList<Object>(q.services), "status_client", q.statusClient,
                    "merchant_id", q.merchantId, "workshop_name", c.store.workshop(q.merchantId).get("name"),
                    "date_created", q.created));
        }
        return BackendServer.ok(rows.isEmpty() ? "No quotations yet" : rows.size() + " quotations", rows);
    }

    static Object getAccidentQuotationDetails(Call c) {
        Store.Quotation q = quotation(c, c.client(), c.p("quotation_id"));
        Map<String, Object> w = c.store.workshop(q.merchantId);
        return BackendServer.ok("Quotation details", Json.obj(
                "id", q.id,
                "accident_id", q.accidentId,
                "serial_no", "QT-" + q.id,
                "merchant_id", q.merchantId,
                "workshop_name", w.get("name"),
                "location", w.get("address"),
                "location_coordinates", w.get("lat") + "," + w.get("lng"),
                "workshop_rating", Catalogue.rating(w),
                "date_created", q.created,
                "qoutation_notes", q.notes,
                "status_client", q.statusClient,
                "services", new ArrayList<Object>(q.services),
                "spare_parts", spareRows(q),
                "service_amount", q.serviceAmount,
                "spare_parts_cost", q.spareCost,
                "vat", vat(q)));
    }

    private static void accept(Call c, Store.Accident a, Store.Quotation q, boolean parts) {
        if (a.status != 2 || !q.statusClient.equals("pending")) throw new Failure("This quotation can not be accepted now");
        for (Store.Quotation other : c.store.quotations.values()) {
            if (other.accidentId.equals(a.id) && other != q) other.statusClient = "rejected";
        }
        q.statusClient = "accepted";
        if (!parts) {
            q.spareParts.clear();
            q.spareCost = 0;
        }
        a.quotationId = q.id;
        a.setStatus(3, "You accepted the quotation of " + c.store.workshop(q.merchantId).get("name")
                + (parts ? "" : " without spare parts"));
    }

    /** The client's steps, by quotation: 3 accept (need_spare_parts), 9 cancel, 11 pay at the workshop. */
    static Object accidentChangeStatus(Call c) {
        Store.Client client = c.client();
        Store.Quotation q = quotation(c, client, c.p("quotation_id"));
        Store.Accident a = c.store.accidents.get(q.accidentId);
        int status = Bookings.status(c);
        if (status == 3) {
            accept(c, a, q, !"false".equals(c.p("need_spare_parts")));
        } else if (status == 9 && Arrays.asList(1, 2, 3, 10, 11).contains(a.status)) {
            a.setStatus(9, "Cancelled by you");
        } else if (status == 11 && (a.status == 3 || a.status == 6)) {
            a.setStatus(11, Bookings.step(11));
        } else {
            throw new Failure("This step is not open now");
        }
        return BackendServer.ok("Status changed", Json.obj("status", a.status));
    }

    static Object acceptAccidentQuotation(Call c) {
        Store.Client client = c.client();
        Store.Quotation q = quotation(c, client, c.p("qoutation_id"));
        Store.Accident a = c.store.accidents.get(q.accidentId);
        if ("true".equals(c.p("accept"))) {
            accept(c, a, q, true);
            return BackendServer.ok("Quotation accepted", null);
        }
        if (!q.statusClient.equals("pending")) throw new Failure("This quotation can not be declined now");
        q.statusClient = "rejected";
        return BackendServer.ok("Quotation declined", null);
    }

    /** Workshop side: accident_id, merchant_id, service_amount, services and spare_parts (comma lists), spare_parts_cost, notes. */
    static Object addQuotation(Call c) {
        Store.Accident a = accident(c, null, c.p("accident_id"));
        Map<String, Object> w = Catalogue.workshop(c, c.p("merchant_id"));
        if (a.status != 1 && a.status != 2) throw new Failure("This accident report takes no more quotations");
        Store.Quotation q = c.store.addQuotation();
        q.accidentId = a.id;
        q.merchantId = (String) w.get("id");
        q.notes = c.p("notes");
        q.serviceAmount = Double.parseDouble(c.p("service_amount"));
        q.spareCost = c.has("spare_parts_cost") ? Double.parseDouble(c.p("spare_parts_cost")) : 0;
        for (String s : c.list("services")) q.services.add(Catalogue.serviceName(c.store, s));
        q.spareParts.addAll(c.list("spare_parts"));
        a.setStatus(2, "Quotation received from " + w.get("name"));
        return BackendServer.ok("Quotation added", q.id);
    }

    /** Workshop side: accident_id (or quotation_id), status 1..11, optional message. */
    static Object setAccidentStatus(Call c) {
        Store.Accident a = c.has("accident_id") ? accident(c, null, c.p("accident_id"))
                : c.store.accidents.get(quotation(c, null, c.p("quotation_id")).accidentId);
        int status = Bookings.status(c);
        Store.Quotation q = a.quotationId == null ? null : c.store.quotations.get(a.quotationId);
        if (q == null && status > 2 && status != 9) throw new Failure("No quotation accepted yet");
        String message = c.has("message") ? c.p("message") : Bookings.step(status);
        if (q != null) a.pay(status, total(q));
        a.setStatus(status, message);
        return BackendServer.ok("Accident status set", Json.obj("id", a.id, "status", a.status, "status_text", statusText(a)));
    }
}
