// Stand-in for the app's backend server: service bookings, their status changes and timelines, payment (billing).
package com.talriren.backend;

import com.talriren.backend.BackendServer.Call;
import com.talriren.backend.BackendServer.Failure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles service bookings held in the Store. bookTable takes its services either from an offer or
 * from a workshop plus a comma list, and requires an appointment date of today or later. It copies
 * the client's car when Vehicles finds one. It prices the booking only when no quotation was asked
 * for and the workshop lists a price for every chosen service; that price is the sum of the
 * service prices less the discount percent. Status changes go through setStatus, and timelineRows
 * turns a timeline list into app rows in which only the latest step is active until the booking is
 * finished. A client may cancel from status 1, 2, 10 or 11, approve the quotation (3) once the
 * booking is approved (2), or choose to pay at the workshop (11) from 2 or 6. setBookingStatus
 * lets the workshop set a status, and status 2 carries the quotation. total adds 5 percent to the
 * cost, then adds the spare parts cost and rounds to cents. payment never succeeds.
 */
final class Bookings {
    private Bookings() {
    }

    /** Timeline text of each status code (Constants.BOOKING_PLACED .. QUICK_SERVICE). */
    static String step(int status) {
        switch (status) {
            case 1: return "Booking placed";
            case 2: return "Approved by the workshop";
            case 3: return "You approved the quotation";
            case 4: return "Car delivered to the workshop";
            case 5: return "Repair started";
            case 6: return "Repair finished";
            case 7: return "Full payment received";
            case 8: return "Car received";
            case 9: return "Rejected by the workshop";
            case 10: return "Advance paid at the workshop";
            case 11: return "You chose to pay at the workshop";
            case 12: return "Quick service";
            default: throw new Failure("Unknown status " + status);
        }
    }

    static int status(Call c) {
        try {
            return Integer.parseInt(c.p("status"));
        } catch (NumberFormatException e) {
            throw new Failure("Unknown status " + c.p("status"));
        }
    }

    /** Timeline rows as the app reads them: earlier steps completed, the latest active (completed once finished). */
    static List<Object> timelineRows(List<Map<String, Object>> timeline, boolean finished) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < timeline.size(); i++) {
            Map<String, Object> t = timeline.get(i);
            boolean last = i == timeline.size() - 1;
            rows.add(Json.obj("message", t.get("message"), "date_created", t.get("date_created"),
                    "status", last && !finished ? "active" : "completed"));
        }
        return rows;
    }

    static double total(Store.Booking b) {
        return Math.round((b.cost * 1.05 + b.spareCost) * 100) / 100.0;
    }

    static String statusText(Store.Booking b) {
        switch (b.status) {
            case 1: return "pending";
            case 2: return "approved";
            case 8: return "finished";
            case 9: return b.cancelledByClient ? "cancelled" : "rejected";
            default: return "ongoing";
        }
    }

    static Store.Booking booking(Call c, Store.Client client) {
        Store.Booking b = c.store.bookings.get(c.p("booking_id"));
        if (b == null || (client != null && !b.clientId.equals(client.id))) throw new Failure("No such booking");
        return b;
    }

    static Object bookTable(Call c) {
        Store.Client client = c.client();
        Map<String, Object> offer = null;
        Map<String, Object> w;
        List<String> serviceIds = new ArrayList<>();
        if (c.has("offer_id")) {
            offer = Catalogue.offer(c, c.p("offer_id"));
            w = c.store.workshop((String) offer.get("workshop"));
            for (Object id : Json.list(offer.get("services"))) serviceIds.add((String) id);
        } else {
            w = Catalogue.workshop(c, c.p("merchant_id"));
            for (String id : c.list("services")) {
                if (c.store.service(id) == null) throw new Failure("Unknown service " + id);
                serviceIds.add(id);
            }
        }
        String date;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            in.setLenient(false);
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(in.parse(c.p("appointment_date")));
        } catch (ParseException e) {
            throw new Failure("Please choose a date");
        }
        if (date.compareTo(LocalDate.now().toString()) < 0) throw new Failure("Please choose a date from today on");

        Store.Car car = Vehicles.clientCar(c, client);
        Store.Booking b = c.store.addBooking();
        b.clientId = client.id;
        b.merchantId = (String) w.get("id");
        b.appointmentDate = date;
        b.notes = c.p("notes");
        b.phone = c.p("contact_phone");
        if (!b.phone.isEmpty()) client.phone = b.phone;
        if (car != null) {
            b.fromCar(car);
        } else {
            b.make = c.p("make");
            b.model = c.p("model");
            b.year = c.p("year");
            b.engine = c.p("engine_capacity_liter");
        }
        List<String> names = new ArrayList<>();
        for (String id : serviceIds) names.add(Catalogue.serviceName(c.store, id));
        b.servicesText = String.join(", ", names);
        Map<String, Object> prices = Catalogue.prices(w);
        b.needQuotation = "true".equals(c.p("need_quotation")) || !prices.keySet().containsAll(serviceIds) || serviceIds.isEmpty();
        if (!b.needQuotation) {
            double sum = 0;
            for (String id : serviceIds) sum += Catalogue.num(prices.get(id));
            double discount = Catalogue.num(offer != null ? offer.get("discount") : w.get("discount"));
            b.cost = Math.round(sum * (100 - discount)) / 100.0;
        }
        b.setStatus(1, step(1) + (b.needQuotation ? ", waiting for the workshop's quotation" : ""));
        return BackendServer.ok("Booking placed", b.id);
    }

    static Object getUserBookings(Call c) {
        Store.Client client = c.client(new ArrayList<>());
        List<Object> rows = new ArrayList<>();
        for (Store.Booking b : c.store.bookings.values()) {
            if (!b.clientId.equals(client.id)) continue;
            Map<String, Object> w = c.store.workshop(b.merchantId);
            rows.add(Json.obj("booking_id", b.id, "merchant_id", b.merchantId, "appointment_date", b.appointmentDate,
                    "merchant_name", w.get("name"), "email", w.get("email"), "mobile", w.get("phone"),
                    "booking_notes", b.notes, "services", b.servicesText, "status", statusText(b),
                    "date_created", b.created, "date_modified", b.modified));
        }
        return BackendServer.ok(rows.isEmpty() ? "No bookings yet" : rows.size() + " bookings", rows);
    }

    static Object getBookingDetails(Call c) {
        Store.Booking b = booking(c, c.client());
        Map<String, Object> w = c.store.workshop(b.merchantId);
        return BackendServer.ok("Booking details", Json.obj(
                "booking_id", b.id,
                "serial_no", "BK-" + b.id,
                "merchant_id", b.merchantId,
                "merchant_name", w.get("name"),
                "location", w.get("address"),
                "rating", Catalogue.ratingText(w),
                "latitude", w.get("lat"),
                "lontitude", w.get("lng"),
                "services", b.servicesText,
                "appointment_date", b.appointmentDate,
                "notes", b.notes,
                "contact_phone", b.phone,
                "make", b.make,
                "model", b.model,
                "year", b.year,
                "engine_capacity_liter", b.engine,
                "trim", b.engine.isEmpty() ? b.year : b.engine + " L, " + b.year,
                "need_quotation", String.valueOf(b.needQuotation),
                "spare_parts", new ArrayList<Object>(b.spareParts),
                "cost", Catalogue.money(b.cost),
                "spare_parts_cost", Catalogue.money(b.spareCost),
                "payment_advance", Catalogue.money(b.paid),
                "payment_balance", Catalogue.money(Math.max(0, total(b) - b.paid)),
                "current_status_code", String.valueOf(b.status),
                "status", statusText(b)));
    }

    static Object cancelBooking(Call c) {
        Store.Booking b = booking(c, c.client());
        if (!Arrays.asList(1, 2, 10, 11).contains(b.status)) throw new Failure("This booking can no longer be cancelled");
        b.cancelledByClient = true;
        b.setStatus(9, "Booking cancelled by you");
        return BackendServer.ok("Booking cancelled", null);
    }

    /** The client's own steps: 3 approve the quotation (need_spare_parts), 11 pay at the workshop. */
    static Object bookingChangeStatus(Call c) {
        Store.Booking b = booking(c, c.client());
        int status = status(c);
        if (status == 3 && b.status == 2) {
            boolean parts = !"false".equals(c.p("need_spare_parts"));
            if (!parts) {
                b.spareParts.clear();
                b.spareCost = 0;
            }
            b.setStatus(3, step(3) + (parts ? "" : " without spare parts"));
        } else if (status == 11 && (b.status == 2 || b.status == 6)) {
            b.setStatus(11, step(11));
        } else {
            throw new Failure("This step is not open now");
        }
        return BackendServer.ok("Status changed", Json.obj("current_status_code", String.valueOf(b.status)));
    }

    /** type = booking_services (id_type = booking id) | booking_accident (id_type = quotation id). */
    static Object getStatusDetails(Call c) {
        Store.Client client = c.client(new ArrayList<>());
        if (c.p("type").equals("booking_accident")) {
            Store.Accident a = Accidents.byQuotation(c, client, c.p("id_type"));
            return BackendServer.ok("Timeline", timelineRows(a.timeline, a.finished()));
        }
        Store.Booking b = c.store.bookings.get(c.p("id_type"));
        if (b == null || !b.clientId.equals(client.id)) throw new Failure("No such booking", new ArrayList<>());
        return BackendServer.ok("Timeline", timelineRows(b.timeline, b.finished()));
    }

    /** Paying through the app is billing, which this stand-in does not do: the answer is always unpaid. */
    static Object payment(Call c) {
        Store.Client client = c.client();
        if (c.p("booking_type").equals("2")) {
            Accidents.byQuotation(c, client, c.p("booking_id"));
        } else {
            booking(c, client);
        }
        throw new Failure("Payment was not completed: paying in the app is not available",
                Json.obj("paid", false, "amount", c.p("cost")));
    }

    /** Workshop side: status (1..12); with 2 also cost, spare_parts (comma list), spare_parts_cost; optional message. */
    static Object setBookingStatus(Call c) {
        Store.Booking b = booking(c, null);
        int status = status(c);
        String message = c.has("message") ? c.p("message") : step(status);
        if (status == 2) {
            if (c.has("cost")) b.cost = Double.parseDouble(c.p("cost"));
            else if (b.needQuotation) throw new Failure("A quotation needs a cost");
            if (c.has("spare_parts")) b.spareParts = c.list("spare_parts");
            if (c.has("spare_parts_cost")) b.spareCost = Double.parseDouble(c.p("spare_parts_cost"));
            if (!c.has("message")) message = step(2) + ", quotation AED " + Catalogue.money(total(b));
        }
        if (status == 9) b.cancelledByClient = false;
        b.pay(status, total(b));
        b.setStatus(status, message);
        return BackendServer.ok("Booking status set", Json.obj("booking_id", b.id,
                "current_status_code", String.valueOf(b.status), "status", statusText(b)));
    }
}
