package com.ralreza.tacz_sewv.skin;

import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.PmcIdentityPreference;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketWebLogo;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Server-side fetch + cache of web logos for the {@code pmc_web} logo pool.
 *
 * Each URL is fetched once, re-encoded to a canonical 64px-fit PNG, cached in memory under a stable
 * {@code wXXXXXXXXXXXXXXXX} id (16 lowercase hex of a SHA-256 prefix), and served to clients via {@link
 * PacketWebLogo}. Nothing is written to disk.
 *
 * <p>Hardening:
 * <ul>
 *   <li>Re-encode every image to a fixed 64x64 PNG via ImageIO: a hostile or malformed file cannot be
 *       served verbatim, and every client gets an identical canonical texture from the same source.
 *   <li>Byte-capped download (before decode), https/http only, no userinfo, and a DNS SSRF guard that
 *       refuses any address that is not public unicast, checked on the original host and on every
 *       redirect. Redirects are followed manually so each hop is re-checked.
 *   <li>Dimensions are checked from the header before decoding so a decompression bomb cannot allocate
 *       a huge raster.
 *   <li>The feature sits behind the {@code WEB_LOGOS_ENABLED} config flag.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class WebLogoCache {
    private WebLogoCache() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Logo pool id for web logos. */
    public static final String POOL = "pmc_web";

    public static final int MAX_URL = 256;
    public static final int SIZE = 64;
    private static final int MAX_DOWNLOAD = 4 << 20;
    private static final int MAX_SOURCE_DIM = 4096;
    private static final int MAX_REDIRECTS = 3;
    private static final int MAX_ENTRIES = 128;
    private static final Pattern ID = Pattern.compile("^w[0-9a-f]{16}$");

    // Failure reasons sent back to the client.
    public static final String ERR_DISABLED = "disabled";
    public static final String ERR_BAD_URL = "bad_url";
    public static final String ERR_BLOCKED = "blocked";
    public static final String ERR_HTTP = "http";
    public static final String ERR_TOO_BIG = "too_big";
    public static final String ERR_FORMAT = "format";
    public static final String ERR_TIMEOUT = "timeout";

    /**
     * Sent when the player already has a fetch in flight. Kept apart from {@link #ERR_HTTP}: nothing
     * was fetched, so this is not a failure of the remote host.
     */
    public static final String ERR_BUSY = "busy";

    private record Entry(String url, byte[] png) { }

    private static final Map<String, Entry> BY_ID = new ConcurrentHashMap<>();

    /**
     * Players with a fetch in flight on their behalf, so a flood of requests cannot start an
     * unbounded number of fetches. Cleared when the server stops.
     */
    private static final Set<UUID> BUSY = ConcurrentHashMap.newKeySet();
    private static volatile int generation;

    /**
     * Two daemon threads: further fetches queue behind them, and the pool never keeps the JVM
     * alive.
     */
    private static final ExecutorService EXEC = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "sewv-web-logo");
        t.setDaemon(true);
        return t;
    });
    private static final HttpClient HTTP = clientBuilder().build();

    /**
     * The connect timeout is 5 s, and the whole request has 8 s per hop (set on the request).
     */
    private static HttpClient.Builder clientBuilder() {
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .followRedirects(HttpClient.Redirect.NEVER);
    }

    /** Live config read; false if the config is not loaded yet. */
    public static boolean enabled() {
        // Reading the value before the config loads throws IllegalStateException. That case counts
        // as disabled.
        try {
            return SewvConfig.WEB_LOGOS_ENABLED.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean isId(String id) {
        return id != null && ID.matcher(id).matches();
    }

    /** Stable id for a URL: {@code w} + 16 lowercase hex of the SHA-256 of the URL. */
    public static String idFor(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest(url.getBytes(StandardCharsets.UTF_8));
            // Only the first 8 digest bytes are used, giving 16 hex digits. With the w prefix that
            // makes 17 characters, the shape isId accepts.
            return "w" + HexFormat.of().formatHex(h, 0, 8);
        } catch (Exception e) { // SHA-256 is mandatory on the JVM; this never runs.
            // A long formatted with %016x always gives 16 hex digits, and negative hash codes are
            // sign-extended, so this id still matches the ID pattern.
            return "w" + String.format("%016x", (long) url.hashCode());
        }
    }

    /** Is the logo cached? */
    public static boolean has(String id) {
        return BY_ID.containsKey(id);
    }

    /** Fresh stream over a cached logo's PNG, or null if absent. */
    @Nullable
    public static InputStream open(String id) {
        Entry e = BY_ID.get(id);
        // Each call gets its own stream over the shared array, so readers do not share a position.
        return e == null ? null : new ByteArrayInputStream(e.png());
    }

    // ---------------------------------------------------------------- fetch trigger

    /**
     * Called when {@code player} has selected a web logo by URL. Replies on the game thread with the
     * PNG (cache hit / fetched ok), or with the URL plus a failure reason.
     */
    public static void request(ServerPlayer player, String rawUrl) {
        // A null URL becomes empty, and stripping makes whitespace variants share one id.
        String url = rawUrl == null ? "" : rawUrl.strip();
        if (!enabled()) {
            reply(player, url, ERR_DISABLED);
            return;
        }

        // A cache hit is answered before the syntax check. Only URLs that passed checkSyntax are
        // ever fetched, so every cached id came from a valid URL.
        String id = idFor(url);
        Entry cached = BY_ID.get(id);
        if (cached != null) {
            send(PacketDistributor.PLAYER.with(() -> player), cached, id);
            return;
        }
        String bad = checkSyntax(url);
        if (bad != null) {
            reply(player, url, bad);
            return;
        }
        // Admit one fetch per player at a time. Malformed URLs are answered above without a thread.
        if (!BUSY.add(player.m_20148_())) {
            reply(player, url, ERR_BUSY);
            return;
        }
        MinecraftServer server = player.f_8924_;
        UUID who = player.m_20148_();
        fetch(url).whenComplete((result, err) -> server.execute(() -> {
            // Cleared before the player lookup, so the slot frees even when the player has logged
            // off.
            BUSY.remove(who);
            ServerPlayer p = server.m_6846_().m_11259_(who);
            if (p == null) {
                return;
            } // logged off
            if (result instanceof Entry e) {
                send(PacketDistributor.PLAYER.with(() -> p), e, idFor(e.url()));
            } else {
                // download never throws, so a non-String result is only possible if the future
                // failed some other way. That case is reported as ERR_HTTP.
                reply(p, url, result instanceof String s ? s : ERR_HTTP);
            }
        }));
    }

    /** Broadcast a cached logo to everyone. */
    public static void publish(String id) {
        Entry e = BY_ID.get(id);
        if (e != null) send(PacketDistributor.ALL.noArg(), e, id);
    }

    private static void reply(ServerPlayer player, String url, String reason) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), PacketWebLogo.error(url, reason));
    }

    // ---------------------------------------------------------------- lifecycle / sync

    private static void send(PacketDistributor.PacketTarget target, Entry e, String id) {
        NetworkHandler.CHANNEL.send(target, PacketWebLogo.ok(e.url(), id, e.png()));
    }

    /**
     * Warm the cache with every web logo referenced by a stored identity. When a logo arrives it is
     * broadcast, and each online player whose identity points at it gets their helmet and vehicle
     * logos restamped.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (!enabled()) return;
        MinecraftServer server = event.getServer();
        // Snapshot the identities once.
        Map<UUID, PmcIdentityPreference.PmcIdentity> all = PmcIdentityPreference.all(server);
        Set<String> urls = new HashSet<>();
        for (PmcIdentityPreference.PmcIdentity id : all.values()) {
            if (POOL.equals(id.logoPool()) && !id.logoUrl().isEmpty()) urls.add(id.logoUrl());
        }
        for (String url : urls) {
            if (checkSyntax(url) != null) continue; // skip invalid URLs
            // Startup fetches bypass BUSY, so every distinct URL is queued at once on the two
            // worker threads.
            fetch(url).whenComplete((result, err) -> server.execute(() -> {
                if (result instanceof Entry e) {
                    String id = idFor(e.url());
                    // Clear the encoder cache before restamping so the new logo is picked up.
                    PmcLogoEncoder.invalidateCache();
                    publish(id);
                    // Walks the snapshot taken at startup, not the identities as they stand when
                    // the logo arrives.
                    for (var owner : all.entrySet()) {
                        // Owners are matched by their stored logoId, so an identity is restamped
                        // only if that id equals idFor of the fetched URL.
                        if (!id.equals(owner.getValue().logoId())) continue;
                        ServerPlayer p = server.m_6846_().m_11259_(owner.getKey());
                        if (p == null) continue;
                        HelmetLogoSupport.restampOwned(p);
                        PmcVehicleLogoSupport.restampOwned(p);
                    }
                } else {
                    LOGGER.warn("[sewv-web-logo] could not load {}: {}", url, result != null ? result : err);
                }
            }));
        }
        if (!urls.isEmpty()) LOGGER.info("[sewv-web-logo] loading {} web logo(s)", urls.size());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        generation++; // an in-flight fetch from the stopping server is not cached
        BY_ID.clear();
        BUSY.clear();
    }

    /** Send the joining player every cached web logo referenced by a stored identity. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Dedupe: several identities can share a logo, so send each referenced logo id once.
        Set<String> used = new HashSet<>();
        for (PmcIdentityPreference.PmcIdentity id : PmcIdentityPreference.all(sp.f_8924_).values()) {
            // Ids are collected whether or not they are cached. Uncached ones are filtered out
            // below.
            if (POOL.equals(id.logoPool())) used.add(id.logoId());
        }
        for (String id : used) {
            // Only push a logo that is already cached.
            Entry e = BY_ID.get(id);
            if (e != null) send(PacketDistributor.PLAYER.with(() -> sp), e, id);
        }
    }

    // ---------------------------------------------------------------- fetch pipeline

    private static CompletableFuture<Object> fetch(String url) {
        // The generation is captured before the async work. If the server stops in between, the
        // result is still returned but is not cached.
        int gen = generation;
        return CompletableFuture.supplyAsync(() -> {
            Object result = download(url);
            if (result instanceof Entry e && gen == generation) {
                // Crude cap: drop an arbitrary entry; it just re-fetches on next request.
                if (BY_ID.size() >= MAX_ENTRIES) evictOne();
                BY_ID.put(idFor(url), e);
            }
            return result;
        }, EXEC);
    }

    private static void evictOne() {
        // ConcurrentHashMap iteration order is unspecified, so the dropped entry is arbitrary and
        // not the oldest.
        Iterator<String> it = BY_ID.keySet().iterator();
        if (it.hasNext()) { it.next(); it.remove(); }
    }

    @Nullable
    private static String checkSyntax(String url) {
        // The length is checked before parsing, so no oversized string reaches URI.
        if (url.isEmpty() || url.length() > MAX_URL) return ERR_BAD_URL;
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme == null || (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http"))) return ERR_BAD_URL;
            // getHost is null when the authority cannot be parsed as a server name. Userinfo is
            // refused outright.
            if (uri.getHost() == null || uri.getUserInfo() != null) return ERR_BAD_URL;
            return null;
        } catch (Exception e) {
            return ERR_BAD_URL;
        }
    }

    /**
     * Fetch + hardening pipeline. Returns the canonical {@link Entry} on success or a {@code ERR_*}
     * reason string on failure -- it never throws.
     */
    private static Object download(String url) {
        try {
            URI uri = new URI(url);
            // Hop 0 is the original request, so up to 3 redirects are followed, 4 requests in all.
            // A fourth redirect falls out of the loop.
            for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
                // Each hop is checked again, because a Location header can switch the scheme, add
                // userinfo or drop the host.
                String bad = checkSyntax(uri.toString());
                if (bad != null) return bad;
                // DNS is checked per hop, after the syntax check, so a redirect to a private
                // address is refused before any request goes to it.
                InetAddress checked = publicHost(uri.getHost());
                if (checked == null) return ERR_BLOCKED;
                // Plain http is sent to the checked address as its proxy hop, so a second DNS
                // answer at connect time cannot move it; https is bound to the name by its
                // certificate.
                HttpClient client = uri.getScheme().equalsIgnoreCase("http") ? clientBuilder()
                        .proxy(ProxySelector.of(new InetSocketAddress(checked, uri.getPort() < 0 ? 80 : uri.getPort())))
                        .build() : HTTP;

                HttpRequest req = HttpRequest.newBuilder(uri)
                        .timeout(Duration.ofSeconds(8))
                        .header("User-Agent", "Minecraft-mod-logo-fetch")
                        .header("Accept", "image/png,image/jpeg,image/gif,image/bmp,image/*;q=0.8")
                        .GET().build();
                // The client never follows redirects, so every 3xx reaches the branch below.
                HttpResponse<InputStream> resp = client.send(req, HttpResponse.BodyHandlers.ofInputStream());
                int code = resp.statusCode();

                if (code >= 300 && code < 400) {
                    // The body is closed unread so the connection is released before the next hop.
                    resp.body().close();
                    String loc = resp.headers().firstValue("Location").orElse(null);
                    if (loc == null) return ERR_HTTP;
                    // A relative Location is resolved against the current hop, not the original
                    // URL.
                    uri = uri.resolve(loc); // re-checked at the loop top
                    continue;
                }
                if (code != 200) { resp.body().close(); return ERR_HTTP; }

                byte[] body;
                AtomicBoolean late = new AtomicBoolean();
                try (InputStream in = resp.body()) {
                    // The request timeout ends once headers arrive, so the body read has its own
                    // 8 s deadline: a timer closes the stream if the read has not finished.
                    CompletableFuture<Void> cutoff = CompletableFuture.runAsync(() -> {
                        late.set(true);
                        try { in.close(); } catch (Exception ignored) { }
                    }, CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS));
                    // Reads at most one byte past the cap, so a body of exactly 4,194,304 bytes (4
                    // MiB) passes while a larger one shows up as 4,194,305 bytes without reading
                    // the rest.
                    try {
                        body = in.readNBytes(MAX_DOWNLOAD + 1);
                    } catch (Exception ex) {
                        if (late.get()) return ERR_TIMEOUT;
                        throw ex;
                    } finally {
                        cutoff.cancel(false);
                    }
                }
                if (late.get()) return ERR_TIMEOUT;
                if (body.length > MAX_DOWNLOAD) return ERR_TOO_BIG;
                byte[] png = reencode(body);
                // The entry keeps the URL as requested, not the final redirect target, so its id
                // matches idFor of what the player sent.
                return png == null ? ERR_FORMAT : new Entry(url, png);
            }
            return ERR_HTTP; // too many redirects
        } catch (HttpTimeoutException e) {
            return ERR_TIMEOUT;
        } catch (TooBig e) {
            return ERR_TOO_BIG;
        } catch (Exception e) {
            LOGGER.debug("[sewv-web-logo] {} failed: {}", url, e.toString());
            return ERR_HTTP;
        }
    }

    /** The first resolved address, only if every one is a public unicast IPv4/IPv6 -- no loopback /
     * link-local / RFC1918 / CGNAT / benchmarking / unique-local ranges, else null. Reserved &
     * multicast are refused. */
    @Nullable
    private static InetAddress publicHost(String host) {
        try {
            // Every resolved address must pass, so a single private address blocks the host. A
            // lookup failure also lands in the catch and counts as blocked.
            InetAddress[] all = InetAddress.getAllByName(host);
            for (InetAddress a : all) {
                if (a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress()
                        || a.isSiteLocalAddress() || a.isMulticastAddress()) return null;
                byte[] b = a.getAddress();
                if (a instanceof Inet4Address) {
                    // Masking gives unsigned octets, since Java bytes are signed.
                    int b0 = b[0] & 0xFF, b1 = b[1] & 0xFF;
                    if (b0 == 0                                  // 0.0.0.0/8
                            || (b0 == 100 && b1 >= 64 && b1 < 128) // CGNAT 100.64/10
                            || (b0 == 198 && (b1 == 18 || b1 == 19)) // benchmarking 198.18/15
                            || b0 >= 224) return null;            // multicast/reserved
                } else if (a instanceof Inet6Address) {
                    if ((b[0] & 0xFE) == 0xFC) return null;       // fc00::/7 unique-local
                }
            }
            return all[0];
        } catch (Exception e) {
            return null;
        }
    }

    private static final class TooBig extends Exception { }

    /**
     * Re-encode raw image bytes to a fixed {@link #SIZE}px PNG: fit the whole source (preserving its
     * aspect ratio) and center it on a transparent canvas, so tall, wide, and square logos all show in
     * full rather than being squashed to a square or cropped. Source dimensions are header-checked before
     * decode so a decompression bomb can't allocate a huge raster. Returns {@code null} if the data
     * can't be decoded or encoded.
     */
    @Nullable
    private static byte[] reencode(byte[] data) throws Exception {
        BufferedImage src;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            if (in == null) return null;
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                // Forward-only and ignoring metadata, so only the header is parsed before the size
                // check.
                reader.setInput(in, true, true);
                int w = reader.getWidth(0), h = reader.getHeight(0);
                if (w <= 0 || h <= 0) return null;
                // TooBig is caught in download and becomes ERR_TOO_BIG.
                if (w > MAX_SOURCE_DIM || h > MAX_SOURCE_DIM) throw new TooBig();
                src = reader.read(0);
            } finally {
                reader.dispose();
            }
        }
        if (src == null) return null;

        // Fit the whole image inside SIZE x SIZE (aspect preserved); while the source is more than twice
        // the target size, step it down by halving first so the reduction stays smooth.
        int w = src.getWidth(), h = src.getHeight();
        float scale = Math.min(((float) SIZE) / w, ((float) SIZE) / h);
        // A logo that already fits at 1:1 is treated as pixel art -- integer-step it and copy with
        // nearest-neighbour so every pixel stays crisp.
        boolean pixelArt = w <= SIZE && h <= SIZE;
        // Integer scale only. A 20x10 logo has a fit scale of 3.2, takes 3, and is drawn 60x30 at
        // (2, 17). A 64x64 logo stays at 1.
        if (pixelArt) scale = Math.max(1, (int) scale);

        BufferedImage cur = toArgb(src);
        if (!pixelArt) {
            // Halves only while both axes would still shrink by more than half. A 1000x500 logo
            // (scale 0.064) steps to 500x250, 250x125 and then 125x62 with scale 0.512, and lands
            // as 64x32 centered at (0, 16).
            while (cur.getWidth() * scale < cur.getWidth() / 2f && cur.getHeight() * scale < cur.getHeight() / 2f) {
                int nw = Math.max(1, cur.getWidth() / 2), nh = Math.max(1, cur.getHeight() / 2);
                cur = draw(cur, nw, nh, 0, 0, nw, nh, false);
                scale *= 2f;
            }
        }
        // The floor of 1 keeps extreme aspect ratios drawable: a 4096x1 strip still ends as one
        // row 64 pixels wide.
        int dw = Math.max(1, Math.round(cur.getWidth() * scale));
        int dh = Math.max(1, Math.round(cur.getHeight() * scale));
        // Integer division centers the image, and an odd gap puts the extra pixel on the right or
        // bottom.
        BufferedImage out = draw(cur, SIZE, SIZE, (SIZE - dw) / 2, (SIZE - dh) / 2, dw, dh, pixelArt);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // write returns false when no PNG writer is available.
        if (!ImageIO.write(out, "png", bytes)) return null;
        return bytes.toByteArray();
    }

    private static BufferedImage toArgb(BufferedImage src) {
        // A source that is already ARGB is reused as is. Other types are copied 1:1, where
        // nearest-neighbour loses nothing.
        if (src.getType() == BufferedImage.TYPE_INT_ARGB) return src;
        return draw(src, src.getWidth(), src.getHeight(), 0, 0, src.getWidth(), src.getHeight(), true);
    }

    private static BufferedImage draw(BufferedImage src, int cw, int ch, int x, int y, int w, int h, boolean nearest) {
        // A new ARGB canvas starts fully transparent, so everything outside the drawn rectangle
        // stays clear.
        BufferedImage out = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    nearest ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                            : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(src, x, y, w, h, null);
        } finally {
            g.dispose();
        }
        return out;
    }
}
