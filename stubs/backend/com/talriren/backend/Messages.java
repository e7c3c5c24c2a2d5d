// Stand-in for the app's backend server: message threads between a client and a workshop, one per booking or accident quotation.
package com.talriren.backend;

import com.talriren.backend.BackendServer.Call;
import com.talriren.backend.BackendServer.Failure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Threads are keyed by booking type and id. owner reads type "1" as a booking and type "2" as a
 * quotation, reached through its accident, and gives {workshop, car, client}; it fails on an
 * unknown type or id, or, when a client is given, on one not theirs. The list shows the caller's
 * non-empty threads, latest last message first. Details read one thread, and add appends to it as
 * the client or, in addReply, as the workshop, which also returns the client's devices.
 */
final class Messages {
    private Messages() {
    }

    /** booking_type "1": booking_id is a booking; "2": booking_id is an accident quotation. Gives {workshop, car, client}. */
    private static String[] owner(Call c, Store.Client client, String type, String id) {
        if (type.equals("2")) {
            Store.Quotation q = c.store.quotations.get(id);
            Store.Accident a = q == null ? null : c.store.accidents.get(q.accidentId);
            if (a == null || (client != null && !a.clientId.equals(client.id))) throw new Failure("No such conversation");
            return new String[]{q.merchantId, a.car(), a.clientId};
        }
        if (!type.equals("1")) throw new Failure("Unknown booking type " + type);
        Store.Booking b = c.store.bookings.get(id);
        if (b == null || (client != null && !b.clientId.equals(client.id))) throw new Failure("No such conversation");
        return new String[]{b.merchantId, b.car(), b.clientId};
    }

    private static String type(Call c) {
        return c.has("booking_type") ? c.p("booking_type") : "1";
    }

    private static Map<String, Object> row(Call c, Store.Message m, Map<String, Object> w) {
        return Json.obj("message", m.text, "sender", m.sender, "sender_id", m.senderId, "sender_name", m.senderName,
                "date_created", m.created,
                "logo", m.sender.equals("workshop") ? c.image((String) w.get("logo")) : c.image("avatar-" + m.senderId));
    }

    static Object getMessageList(Call c) {
        Store.Client client = c.client(new ArrayList<>());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Store.Message>> e : c.store.threads.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            String[] key = e.getKey().split(":", 2);
            String[] owner = owner(c, null, key[0], key[1]);
            if (!owner[2].equals(client.id)) continue;
            Map<String, Object> w = c.store.workshop(owner[0]);
            Store.Message last = e.getValue().get(e.getValue().size() - 1);
            rows.add(Json.obj("sender_name", w.get("name"), "booking_id", key[1], "booking_type", key[0],
                    "last_message", last.text, "date_created", last.created, "car", owner[1],
                    "logo", c.image((String) w.get("logo"))));
        }
        rows.sort((a, b) -> ((String) b.get("date_created")).compareTo((String) a.get("date_created")));
        return BackendServer.ok(rows.isEmpty() ? "No messages yet" : rows.size() + " conversations", new ArrayList<Object>(rows));
    }

    static Object getMessageDetails(Call c) {
        Store.Client client = c.client(new ArrayList<>());
        String[] owner = owner(c, client, type(c), c.p("booking_id"));
        Map<String, Object> w = c.store.workshop(owner[0]);
        List<Object> rows = new ArrayList<>();
        for (Store.Message m : c.store.thread(type(c), c.p("booking_id"))) rows.add(row(c, m, w));
        return BackendServer.ok(rows.isEmpty() ? "No messages yet" : rows.size() + " messages", rows);
    }

    private static Map<String, Object> add(Call c, Store.Client client) {
        String type = type(c);
        String[] owner = owner(c, client, type, c.p("booking_id"));
        if (c.p("message").isEmpty()) throw new Failure("Please write a message");
        Map<String, Object> w = c.store.workshop(owner[0]);
        Store.Message m = new Store.Message();
        m.sender = client != null ? "client" : "workshop";
        m.senderId = client != null ? client.id : owner[0];
        m.senderName = client != null ? client.name() : (String) w.get("name");
        m.text = c.p("message");
        m.created = Store.now();
        c.store.thread(type, c.p("booking_id")).add(m);
        return BackendServer.ok("Message sent", row(c, m, w));
    }

    static Object addMessage(Call c) {
        return add(c, c.client());
    }

    /** Workshop side: booking_id, booking_type, message. Also gives push_to: the client's registered devices. */
    static Object addReply(Call c) {
        Map<String, Object> reply = add(c, null);
        String clientId = owner(c, null, type(c), c.p("booking_id"))[2];
        reply.put("push_to", new ArrayList<Object>(c.store.clients.get(clientId).devices));
        return reply;
    }
}
