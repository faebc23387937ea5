// Stands in for Firebase Realtime Database's client: a copy of the backend stand-in's tree kept by its streaming REST API, with writes queued until the server has them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * One thread follows the server's event stream (GET .json with Accept: text/event-stream), the
 * other sends queued writes (PUT / PATCH) and this client's onDisconnect writes (PUT
 * .ondisconnect?session=...). Listeners see the server's tree with the unsent writes applied, and
 * are called on the main thread.
 */
public class FirebaseDatabase {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static FirebaseDatabase instance;

    final String url;
    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();
    private Object server;
    private Object local;
    private boolean synced;
    private boolean online = true;
    private boolean connected;
    private String session;
    private Call stream;
    private final LinkedList<Write> writes = new LinkedList<>();
    private final Map<String, Object> disconnectWrites = new LinkedHashMap<>();
    private boolean disconnectWritesSent = true;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        // The library reads the URL from the default app's options; this stub takes the
        // firebase.url system property or its fixed default.
        if (instance == null) instance = new FirebaseDatabase(System.getProperty("firebase.url", "http://localhost:8750/db/"));
        return instance;
    }

    private FirebaseDatabase(String url) {
        this.url = url.endsWith("/") ? url : url + "/";
        daemon(this::listen, "firebase-stream");
        daemon(this::send, "firebase-writes");
    }

    /** Accepted; this client keeps its copy in memory. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library sets its disk cache size and throws DatabaseException for values
     * outside 1 MB to 100 MB.
     */
    public void setPersistenceCacheSizeBytes(long bytes) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        // No check of the path here; the library throws DatabaseException for paths holding
        // characters such as '#', '$', '[' or ']'.
        return new DatabaseReference(this, Values.join("", path));
    }

    public synchronized void goOnline() {
        online = true;
        notifyAll();
    }

    public void goOffline() {
        Call call;
        synchronized (this) {
            online = false;
            call = stream;
        }
        if (call != null) call.cancel();
    }

    // ---- listeners

    synchronized void register(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration registration = new Registration(query, value, child, once);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void unregister(Query query, Object listener) {
        for (Iterator<Registration> i = registrations.iterator(); i.hasNext(); ) {
            Registration registration = i.next();
            if ((registration.value == listener || registration.child == listener) && registration.query.sameSpec(query)) {
                registration.active = false;
                i.remove();
            }
        }
    }

    private void refresh() {
        for (Registration registration : new ArrayList<>(registrations)) deliver(registration);
    }

    /**
     * Only onDataChange and the child callbacks are called here; unlike the library, this stub
     * never calls onCancelled, even where the server would refuse the read.
     */
    @SuppressWarnings("unchecked")
    private void deliver(Registration r) {
        boolean info = Values.contains(".info", r.query.path);
        if (!synced && !info) return;
        Object node = Values.get(info ? Collections.singletonMap(".info", Collections.singletonMap("connected", connected)) : local, r.query.path);
        if (r.fired && node == r.node) return;
        r.node = node;
        DatabaseReference ref = r.query.ref();
        if (r.value != null) {
            Object value = Values.view(node, r.query);
            if (r.fired && Objects.equals(value, r.last)) return;
            r.fired = true;
            r.last = value;
            if (r.once) registrations.remove(r);
            DataSnapshot snapshot = new DataSnapshot(ref, value);
            post(r, () -> r.value.onDataChange(snapshot));
            return;
        }
        Map<String, Object> before = r.fired ? (Map<String, Object>) r.last : Collections.emptyMap();
        Map<String, Object> now = Values.children(node, r.query);
        r.fired = true;
        r.last = now;
        List<Runnable> events = new ArrayList<>();
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (now.containsKey(entry.getKey())) continue;
            DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
            events.add(() -> r.child.onChildRemoved(snapshot));
        }
        List<String> beforeKeys = new ArrayList<>(before.keySet());
        String previous = null;
        for (Map.Entry<String, Object> entry : now.entrySet()) {
            String key = entry.getKey(), previousKey = previous;
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
            if (!before.containsKey(key)) {
                events.add(() -> r.child.onChildAdded(snapshot, previousKey));
            } else if (!before.get(key).equals(entry.getValue())) {
                events.add(() -> r.child.onChildChanged(snapshot, previousKey));
                int index = beforeKeys.indexOf(key);
                if (!Objects.equals(index > 0 ? beforeKeys.get(index - 1) : null, previousKey)) {
                    events.add(() -> r.child.onChildMoved(snapshot, previousKey));
                }
            }
            previous = key;
        }
        if (!events.isEmpty()) post(r, () -> events.forEach(Runnable::run));
    }

    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) event.run();
        });
    }

    // ---- writes

    synchronized void write(DatabaseReference ref, Object data, boolean patch, DatabaseReference.CompletionListener listener) {
        Write write = new Write(ref, data, patch, listener);
        writes.add(write);
        local = write.applyTo(local);
        refresh();
        notifyAll();
    }

    /** Sets (or, with cancel, drops at and below path) a write the server makes when this client disconnects. */
    synchronized void onDisconnect(String path, Object value, boolean cancel) {
        if (cancel) disconnectWrites.keySet().removeIf(p -> Values.contains(path, p));
        else disconnectWrites.put(path, value);
        disconnectWritesSent = false;
        notifyAll();
    }

    private void rebuild() {
        local = server;
        for (Write write : writes) local = write.applyTo(local);
        refresh();
    }

    // ---- the two threads

    private void listen() {
        while (true) {
            Call call;
            synchronized (this) {
                while (!online) pause(0);
                session = Values.pushKey();
                call = stream = http.newCall(new Request.Builder().url(url + ".json?session=" + session)
                        .header("Accept", "text/event-stream").build());
            }
            try (Response response = call.execute()) {
                BufferedSource source = response.body().source();
                String event = null;
                for (String line; (line = source.readUtf8Line()) != null; ) {
                    if (line.startsWith("event:")) event = line.substring(6).trim();
                    else if (line.startsWith("data:")) received(call, event, line.substring(5).trim());
                }
            } catch (IOException | RuntimeException e) {
                // dropped or refused: tried again below
            }
            synchronized (this) {
                if (stream == call) stream = null;
                if (connected) {
                    connected = false;
                    refresh();
                }
                pause(1000);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void received(Call call, String event, String data) {
        if (call != stream || !("put".equals(event) || "patch".equals(event))) return;
        Map<String, Object> message = (Map<String, Object>) Values.parse(data);
        String path = Values.join("", (String) message.get("path"));
        Object value = message.get("data");
        if ("put".equals(event)) {
            server = Values.set(server, path, Values.toTree(value));
        } else {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                server = Values.set(server, Values.join(path, entry.getKey()), Values.toTree(entry.getValue()));
            }
        }
        if (!connected) {
            // the first event of a stream is the whole tree
            connected = synced = true;
            disconnectWritesSent = disconnectWrites.isEmpty();
            notifyAll();
        }
        rebuild();
    }

    private void send() {
        while (true) {
            Write write = null;
            Map<String, Object> onDisconnect = null;
            String currentSession;
            synchronized (this) {
                while (!connected || (writes.isEmpty() && disconnectWritesSent)) pause(0);
                currentSession = session;
                if (!disconnectWritesSent) onDisconnect = new LinkedHashMap<>(disconnectWrites);
                else write = writes.getFirst();
            }
            try {
                if (onDisconnect != null) {
                    execute("PUT", url + ".ondisconnect?session=" + currentSession, onDisconnect);
                    synchronized (this) {
                        if (currentSession.equals(session) && onDisconnect.equals(disconnectWrites)) disconnectWritesSent = true;
                    }
                    continue;
                }
                int code = execute(write.patch ? "PATCH" : "PUT", Values.url(url, write.ref.path), write.data);
                DatabaseError error = code / 100 == 2 ? null : new DatabaseError("Writing " + write.ref.path + " failed: HTTP " + code);
                synchronized (this) {
                    writes.remove(write);
                    if (error == null) server = write.applyTo(server);
                    rebuild();
                    DatabaseReference.CompletionListener listener = write.listener;
                    DatabaseReference ref = write.ref;
                    if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(error, ref));
                }
            } catch (IOException e) {
                // the connection is gone: drop the stream too, and send again after reconnecting
                Call call;
                synchronized (this) {
                    call = stream;
                }
                if (call != null) call.cancel();
                synchronized (this) {
                    pause(1000);
                }
            }
        }
    }

    private int execute(String method, String requestUrl, Object data) throws IOException {
        RequestBody body = RequestBody.create(JSON, Values.GSON.toJson(data));
        try (Response response = http.newCall(new Request.Builder().url(requestUrl).method(method, body).build()).execute()) {
            return response.code();
        }
    }

    /** Waits on this object (0 = until notified); the caller holds its lock. */
    private void pause(long millis) {
        try {
            wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static final class Write {
        final DatabaseReference ref;
        final Object data;
        final boolean patch;
        final DatabaseReference.CompletionListener listener;

        Write(DatabaseReference ref, Object data, boolean patch, DatabaseReference.CompletionListener listener) {
            this.ref = ref;
            this.data = data;
            this.patch = patch;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        Object applyTo(Object tree) {
            if (!patch) return Values.set(tree, ref.path, data);
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) data).entrySet()) {
                tree = Values.set(tree, Values.join(ref.path, entry.getKey()), entry.getValue());
            }
            return tree;
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean active = true;
        boolean fired;
        Object node;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }
}
