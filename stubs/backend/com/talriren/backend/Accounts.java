// Stand-in for the app's backend server: accounts, sign-in tokens, profile, device tokens, feedback.
package com.talriren.backend;

import com.talriren.backend.BackendServer.Call;
import com.talriren.backend.BackendServer.Failure;

import java.util.Map;

/**
 * Handles account requests against the shared Store. Login and sign-up check the e-mail and
 * password, while the Google and Facebook paths find or create a client by e-mail without checking
 * a password; each returns a new token through signedIn. Device registration, profile edits and
 * feedback first resolve client_token through Call.client, and fail with Failure otherwise.
 */
final class Accounts {
    private Accounts() {
    }

    /** The sign-in reply every login path gives: a fresh token for the client. */
    private static Map<String, Object> signedIn(Call c, Store.Client client, String msg) {
        String token = c.store.signIn(client);
        return BackendServer.ok(msg, Json.obj(
                "client_id", client.id,
                "token", token,
                "client_name_cookie", client.name(),
                "first_name", client.firstName,
                "last_name", client.lastName,
                "email", client.email,
                "avatar", c.image("avatar-" + client.id),
                "contact_phone", client.phone,
                "is_verified_mobile", !client.phone.isEmpty()));
    }

    static Object login(Call c) {
        Store.Client client = c.store.clientByEmail(c.p("email"));
        if (client == null || client.password == null || !client.password.equals(c.params.get("password"))) {
            throw new Failure("Wrong e-mail or password");
        }
        return signedIn(c, client, "Welcome back");
    }

    static Object signUp(Call c) {
        String email = c.p("email");
        if (!email.contains("@") || c.p("password").isEmpty()) throw new Failure("Please enter an e-mail and a password");
        if (c.store.clientByEmail(email) != null) throw new Failure("This e-mail is already registered");
        String first = c.has("first_name") ? c.p("first_name") : email.substring(0, email.indexOf('@'));
        Store.Client client = c.store.addClient(email, first);
        client.lastName = c.p("last_name");
        client.phone = c.p("contact_phone");
        client.password = c.params.get("password");
        return signedIn(c, client, "Account created");
    }

    private static Store.Client socialClient(Call c, String first, String last) {
        String email = c.p("email");
        if (email.isEmpty()) throw new Failure("The account gave no e-mail");
        Store.Client client = c.store.clientByEmail(email);
        if (client == null) {
            client = c.store.addClient(email, first.isEmpty() ? email.split("@")[0] : first);
            client.lastName = last;
        }
        return client;
    }

    static Object registerUsingGoogle(Call c) {
        Store.Client client = socialClient(c, c.p("first_name"), "");
        return signedIn(c, client, "Signed in with Google");
    }

    static Object registerUsingFb(Call c) {
        Store.Client client = socialClient(c, c.p("first_name"), c.p("last_name"));
        return signedIn(c, client, "Signed in with Facebook");
    }

    static Object registerMobile(Call c) {
        Store.Client client = c.client();
        String id = c.p("registrationId");
        if (id.isEmpty()) throw new Failure("No registration id");
        if (!client.devices.contains(id)) client.devices.add(id);
        return BackendServer.ok("Device registered", null);
    }

    static Object saveProfile(Call c) {
        Store.Client client = c.client();
        if (c.has("lang")) client.lang = c.p("lang");
        if (c.has("first_name")) client.firstName = c.p("first_name");
        if (c.has("last_name")) client.lastName = c.p("last_name");
        if (c.has("contact_phone")) client.phone = c.p("contact_phone");
        return BackendServer.ok("Profile updated", null);
    }

    static Object addFeedback(Call c) {
        Store.Client client = c.client();
        if (c.p("feedback").isEmpty()) throw new Failure("Please write your feedback");
        c.store.feedback.add(Json.obj("client_id", client.id, "title", c.p("title"), "feedback", c.p("feedback"),
                "ratings", c.p("ratings"), "date_created", Store.now()));
        return BackendServer.ok("Thank you for your feedback", null);
    }
}
