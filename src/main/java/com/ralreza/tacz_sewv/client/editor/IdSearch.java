package com.ralreza.tacz_sewv.client.editor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Fuzzy search over ids and their display names. Better matches first: exact id, id prefix, id
 * path prefix (after {@code :}), name prefix, id substring, name substring, then the query's
 * letters in order within the id; ties go to the shorter id, then pool order.
 */
public final class IdSearch {
    private IdSearch() {}

    /** At most {@code limit} best matches of {@code query} in {@code pool}; an empty query lists the pool's head. */
    public static List<String> match(String query, List<String> pool, Function<String, String> nameOf, int limit) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return List.copyOf(pool.subList(0, Math.min(limit, pool.size())));
        record Hit(String id, int rank, int order) {}
        List<Hit> hits = new ArrayList<>();
        for (int i = 0; i < pool.size(); i++) {
            String id = pool.get(i);
            int rank = rank(q, id.toLowerCase(Locale.ROOT), nameOf.apply(id).toLowerCase(Locale.ROOT));
            if (rank >= 0) hits.add(new Hit(id, rank, i));
        }
        hits.sort(Comparator.comparingInt(Hit::rank).thenComparingInt(h -> h.id().length()).thenComparingInt(Hit::order));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Math.min(limit, hits.size()); i++) out.add(hits.get(i).id());
        return out;
    }

    /** Lower is better; -1 for no match. */
    private static int rank(String q, String id, String name) {
        if (id.equals(q)) return 0;
        if (id.startsWith(q)) return 1;
        int colon = id.indexOf(':');
        if (colon >= 0 && id.startsWith(q, colon + 1)) return 2;
        if (name.startsWith(q)) return 3;
        if (id.contains(q)) return 4;
        if (name.contains(q)) return 5;
        int at = 0;
        for (int i = 0; i < id.length() && at < q.length(); i++) {
            if (id.charAt(i) == q.charAt(at)) at++;
        }
        return at == q.length() ? 6 : -1;
    }
}
